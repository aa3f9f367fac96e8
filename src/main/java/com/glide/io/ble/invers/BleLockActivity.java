package com.glide.io.ble.invers;

import android.os.Bundle;

import com.glide.io.R;
import com.glide.io.utils.PreferenceHelper;
import com.glide.io.utils.analytics.TrackingUtils;

/**
 * BLE lock of the booked vehicle: during the trip (extra lock_only) or to finish the booking, when the booking then
 * counts as closed with BLE.
 */
public class BleLockActivity extends BleCustomerJourneyActivity
{

	public static final String KEY_LOCK_ONLY = "lock_only";

	public boolean lockOnly;

	@Override
	public void onLockSucceeded()
	{
		// Only a lock that ends the booking marks it as closed with BLE; a lock during the trip
		// (lock_only) leaves that flag as it was.
		if (!lockOnly)
		{
			PreferenceHelper.getInstance().setBookingClosedWithBLE(true, booking.getId());
		}
		super.onLockSucceeded();
		TrackingUtils.trackLockVehicleBLEEvent(booking, true);
	}

	@Override
	public void onJourneyFailed(String message)
	{
		super.onJourneyFailed(message);
		TrackingUtils.trackLockVehicleBLEEvent(booking, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ble_unlock);

		lockOnly = getIntent().getBooleanExtra(KEY_LOCK_ONLY, false);
		// Scooters have their own lock command; any other vehicle locks by closing its doors.
		bleCommand = booking.isVehicleScooter() ? BLE_COMMAND.LOCK_SCOOTER : BLE_COMMAND.CLOSE_DOORS;
		startBleJourney();
	}
}
