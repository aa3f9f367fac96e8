/*
 * Relays broadcasts to the key service: each alarm, scan-result or boot broadcast becomes the
 * matching service intent and is started, as a foreground service on Android O and later.
 * getIntent builds explicit intents aimed at this receiver.
 */
package fr.pelderio.sop.vk.internal;

import android.bluetooth.le.BluetoothLeScanner;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class VirtualKeyReceiver extends BroadcastReceiver {

    public static Intent getIntent(final Context context, final String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.setClass(context, VirtualKeyReceiver.class);
        return intent;
    }

    public static void startService(final Context context, final Intent intent) {
        // From O on, apps in the background may not start ordinary services, so the service is
        // started in the foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if ("fr.pelderio.sop.vk.ACTION_REPO_ALARM".equals(intent.getAction()))
            startService(context, VirtualKeyService.getRepoAlarmIntent(context));
        else if ("fr.pelderio.sop.vk.ACTION_SCAN_ALARM".equals(intent.getAction()))
            startService(context, VirtualKeyService.getScanAlarmIntent(context));
        else if ("fr.pelderio.sop.vk.ACTION_SCAN_RESULT".equals(intent.getAction())) {
            // The Bluetooth LE scan results carried by the broadcast are forwarded as a list;
            // broadcasts with any other action are ignored.
            startService(context, VirtualKeyService.getScanResultIntent(context,
                    intent.getParcelableArrayListExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT)));
        }
        else if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()))
            startService(context, VirtualKeyService.getIntent(context));
    }
}
