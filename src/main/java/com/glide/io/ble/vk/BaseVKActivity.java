package com.glide.io.ble.vk;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;

import com.glide.io.utils.analytics.TrackingUtils;

import fr.pelderio.sop.vk.VirtualKey;
import fr.pelderio.sop.vk.VirtualKeyManager;
import fr.pelderio.sop.vk.VirtualKeyfob;

/**
 * Base of the Virtual Key screens: opens a virtual keyfob on the VK service while the screen lives (resumed while
 * the screen is in front), receives its callbacks, and sends the commands to the car picked with
 * setCurrentCarIdentifier.
 */
public class BaseVKActivity extends Activity implements VirtualKeyfob.Callback {

    private VirtualKeyfob virtualKeyfob;
    private String currentCarIdentifier;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // createInstance runs before getInstance each time a screen is created.
        VirtualKeyManager.createInstance(this);
        // Each screen instance opens its own keyfob and destroys it in onDestroy.
        virtualKeyfob = VirtualKeyManager.getInstance().openVirtualKeyfob(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        virtualKeyfob.resume();
        TrackingUtils.trackScreenView(getScreenName());
    }

    @Override
    protected void onPause() {
        // Paused before super.onPause, and destroyed before super.onDestroy, so the keyfob stops
        // while the screen is still intact.
        virtualKeyfob.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        virtualKeyfob.destroy();
        super.onDestroy();
    }

    /** The layout's toolbar is the action bar; its own back button closes the screen. */
    public void setUpActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * Tracking parameters sent on each onResume; subclasses can override them for their own
     * screen.
     */
    public Bundle getScreenName() {
        Bundle bundle = new Bundle();
        bundle.putString("pageTopCategory", "Booking");
        bundle.putString("screenName", "VirtualKey");
        return bundle;
    }

    public String getCurrentCarIdentifier() {
        return currentCarIdentifier;
    }

    /**
     * The identifier is kept here and passed to the keyfob; the lock, unlock and start commands go
     * to this car.
     */
    public void setCurrentCarIdentifier(String carIdentifier) {
        currentCarIdentifier = carIdentifier;
        virtualKeyfob.setCurrentCar(carIdentifier);
    }

    /** Unlocks the doors; the engine start is authorized apart (sendAuthorizeStartEngineCommand). */
    public void sendUnlockCommand() {
        virtualKeyfob.unlockNoStartEngine();
    }

    public void sendLockCommand() {
        virtualKeyfob.lock();
    }

    public void sendAuthorizeStartEngineCommand() {
        virtualKeyfob.authorizeStartEngine();
    }

    /**
     * Asks about the given car, which need not be the current one.
     */
    public boolean isInStartArea(String carIdentifier) {
        return virtualKeyfob.isInStartArea(carIdentifier);
    }

    /**
     * These callbacks do nothing here; subclasses override the ones they need.
     */
    @Override
    public void onChannelBuilt(String carId) {
    }

    @Override
    public void onCarIsProvisioning(String carId, boolean isProvisioning) {
    }

    @Override
    public void onCarInProximity(String carId, String carName) {
    }

    @Override
    public void onEnterStartArea(String carId, String carName) {
    }

    @Override
    public void onLeavingStartArea(String carId, String carName) {
    }

    @Override
    public void onCarNotInRange(String carId, String carName) {
    }

    @Override
    public void onCommandFail(String carId) {
    }

    @Override
    public void onCommandRun(String carId, VirtualKey.Command cmd) {
    }
}
