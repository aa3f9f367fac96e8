/*
 * Runs the Invers unlock end to end under Robolectric: a backend serves an in-progress booking,
 * the booking screen stores its Bluetooth token in preferences, and a box built from that token
 * answers the unlock screen that the button starts. The box has to be built from the stored token,
 * and it advertises only after the unlock activity is set up, because advertise reaches only the
 * scans running at that moment.
 */
package com.glide.io.ble.invers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.glide.io.ble.InProgressBookings.await;
import static com.glide.io.ble.InProgressBookings.backendFor;
import static com.glide.io.ble.InProgressBookings.bluetoothAndLocationOn;
import static com.glide.io.ble.InProgressBookings.inProgressBookingOf;
import static com.glide.io.ble.InProgressBookings.resetStatic;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidkeystore.AndroidKeyStoreProvider;
import com.glide.io.R;
import com.glide.io.activities.MyBookingDetailsActivity;
import com.glide.io.backend.CarSharingBackend;
import com.glide.io.fragments.booking.MyBookingDetailsFragment;
import com.glide.io.models.SessionData;
import com.glide.io.models.booking.BluetoothToken;
import com.glide.io.models.booking.Booking;
import com.glide.io.network.ApiService;
import com.glide.io.utils.PreferenceHelper;
import com.google.android.gms.maps.model.LatLng;

import fr.pelderio.sop.vk.internal.security.SecureStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The booking screen of an Invers car gets its Bluetooth token; unlock finds the box, hands it the token and the signed commands. */
@RunWith(RobolectricTestRunner.class)
public class InversUnlockJobTest {

    /**
     * Location given to the in-progress booking.
     */
    private static final LatLng MONTPARNASSE = new LatLng(48.840, 2.3195);

    private CarSharingBackend backend;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = backendFor(app);
        // The booking screen asks the VK SDK's store for its token (made for another test's application).
        SecureStore.sInstance = null;
        AndroidKeyStoreProvider.install();
        bluetoothAndLocationOn(app);
    }

    @After
    public void tearDown() {
        backend.stop();
        // Clears ApiService's base URL property so it does not carry over to the next test.
        System.clearProperty(ApiService.BASE_URL_PROPERTY);
    }

    @Test
    public void unlockHandsTheBoxTheTokenAndTheSignedCommands() {
        Booking booking = inProgressBookingOf(app, "v-clio-1", MONTPARNASSE);
        SessionData.getInstance().setCurrentBooking(booking);

        MyBookingDetailsActivity screen = Robolectric.buildActivity(MyBookingDetailsActivity.class).setup().get();
        // Waits until the booking counts as an Invers one; only then is its token read from
        // preferences.
        await(() -> booking.isInversBooking());
        BluetoothToken token = PreferenceHelper.getInstance().getBluetoothTokenForBooking(booking.getId());
        // The box takes this device name, so it is the name the unlock scan sees.
        assertEquals("INV-00102", token.getDeviceId());
        InversBoxStandIn box = new InversBoxStandIn(token);

        MyBookingDetailsFragment fragment =
                (MyBookingDetailsFragment) screen.getSupportFragmentManager().findFragmentByTag("BookingFragment");
        fragment.lockUnlockContainer.btnUnlock.performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(BleUnlockActivity.class.getName(), next.getComponent().getClassName());
        // Built from the started intent, so the unlock activity gets the extras the booking screen
        // set.
        BleUnlockActivity unlock = Robolectric.buildActivity(BleUnlockActivity.class, next).setup().get();
        // Advertised only now: advertise reaches only the LE scans already running, and the set-up
        // unlock activity is what runs them.
        box.advertise();
        await(() -> shadowOf(unlock).getResultCode() == Activity.RESULT_OK);

        // Both commands reached the box: doors open and immobilizer unlocked.
        assertTrue(box.doorsOpen);
        assertTrue(box.immobilizerUnlocked);
        // The fourth child of the connection view shows the unlocked text.
        assertEquals(unlock.getString(R.string.ble_connection_unlocked), ((TextView) unlock.viewBLEConnection.getChildAt(3)).getText().toString());
        assertTrue(PreferenceHelper.getInstance().isBookingVehicleUnlocked(booking.getId()));
        // The booking's start info records both the doors and the immobilizer as unlocked.
        assertFalse(unlock.booking.getBluetoothInfoStart().lockedDoors);
        assertFalse(unlock.booking.getBluetoothInfoStart().lockedImmobilizer);
    }
}
