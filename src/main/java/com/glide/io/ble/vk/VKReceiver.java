/*
 * Reads the car name, car id and virtual-key id extras from each broadcast, then passes them to
 * startService with true for the in-proximity action and false for the not-in-range action.
 */
package com.glide.io.ble.vk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class VKReceiver extends BroadcastReceiver {

    public VKReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String carName = intent.getStringExtra("fr.pelderio.sop.vk.EXTRA_CAR_NAME");
        String carId = intent.getStringExtra("fr.pelderio.sop.vk.EXTRA_CAR_ID");
        // Defaults to -1 when the extra is absent.
        long vkIdentifier = intent.getLongExtra("fr.pelderio.sop.vk.EXTRA_VIRTUAL_KEY_ID", -1L);
        // Broadcasts with any other action are ignored.
        if ("fr.pelderio.sop.vk.ACTION_CAR_IN_PROXIMITY".equals(intent.getAction())) {
            startService(context, true, carName, vkIdentifier, carId);
        } else if ("fr.pelderio.sop.vk.ACTION_CAR_NOT_IN_RANGE".equals(intent.getAction())) {
            startService(context, false, carName, vkIdentifier, carId);
        }
    }

    private void startService(Context context, boolean isInProximity, String carName, long vkIdentifier,String carId) {
        // No service is started
    }
}
