/*
 * Screen for unlocking the booked vehicle over BLE. On creation it chooses the scooter-unlock or
 * open-doors command from the vehicle type and starts the shared BLE journey. For a scooter
 * already recorded as unlocked, the unlock sequence first re-locks it, then runs the inherited
 * unlock.
 */
package com.glide.io.ble.invers;

import android.os.Bundle;

import com.glide.io.R;
import com.glide.io.utils.PreferenceHelper;
import com.glide.io.utils.analytics.TrackingUtils;

/**
 * BLE unlock of the booked vehicle
 */

public class BleUnlockActivity extends BleCustomerJourneyActivity
{

	@Override
	public void onUnlockSucceeded()
	{
		super.onUnlockSucceeded();
		// The unlock is tracked only after the inherited success handling has run.
		TrackingUtils.trackUnlockVehicleBLEEvent(booking, false);
	}

	@Override
	public void runUnlockSequence()
	{
		// already unlocked: lock the scooter again before running the unlock sequence
		if (checkPreviousUnlock && booking.isVehicleScooter() && PreferenceHelper.getInstance().isBookingVehicleUnlocked(booking.getId()))
		{
			bleCommand = null;
			// The steps nest so that central-lock close, then immobilizer lock, then the inherited
			// unlock each start only after the previous step's delay has elapsed.
			runDelayed(() -> {
				sendCommand(Command.CENTRAL_LOCK_CLOSE);
				runDelayed(() -> {
					sendCommand(Command.IMMOBILIZER_LOCK);
					runDelayed(() -> super.runUnlockSequence(), 3.0F);
				}, 1.0F);
			}, 1.0F);
		}
		else
		{
			super.runUnlockSequence();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ble_unlock);

		// Set before startBleJourney is called.
		bleCommand = booking.isVehicleScooter() ? BLE_COMMAND.UNLOCK_SCOOTER : BLE_COMMAND.OPEN_DOORS;
		startBleJourney();
	}
}
