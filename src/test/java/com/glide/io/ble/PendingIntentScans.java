package com.glide.io.ble;

import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;

import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowContextWrapper;

/**
 * The phone system's part in LE scans that hand their results to a PendingIntent, which Robolectric only records: an
 * advertisement goes to each such scan whose filters it passes, as the scan's broadcast, and the service starts its
 * receiver asks for are run on the running service (the starts recorded for other services are let go: none runs
 * here). Called on the main thread (it runs the main looper).
 */
public final class PendingIntentScans {
    /**
     * Static and never reset, so start ids keep rising across calls and tests.
     */
    private static int startId;

    private PendingIntentScans() {
    }

    /**
     * Hands the scan result to the PendingIntent scans it passes; the service then gets the starts made meanwhile.
     * @return whether a scan took it (false while none runs)
     */
    public static boolean deliver(ScanResult result, Service service) {
        boolean delivered = false;
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        for (ShadowBluetoothLeScanner.ScanParams scan : shadowOf(scanner).getActiveScans()) {
            // A scan without filters takes every result; otherwise one matching filter is enough.
            boolean passes = scan.scanFilters().isEmpty();
            for (ScanFilter filter : scan.scanFilters()) passes |= filter.matches(result);
            // Scans that report to a callback instead of a PendingIntent are skipped.
            if (passes && scan.pendingIntent() != null) {
                Intent results = new Intent()
                        .putParcelableArrayListExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT, new ArrayList<>(Collections.singletonList(result)))
                        .putExtra(BluetoothLeScanner.EXTRA_CALLBACK_TYPE, ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
                delivered = true;
                try {
                    // The extras are filled into the PendingIntent's own intent, with the service
                    // as the sending context.
                    scan.pendingIntent().send(service, 0, results);
                } catch (PendingIntent.CanceledException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        // Runs the receivers; their service starts are only recorded.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowContextWrapper system = shadowOf(service.getApplication());
        Intent start;
        // Drains every recorded start, dropping those for other classes.
        while ((start = system.getNextStartedService()) != null) {
            if (start.getComponent() != null && start.getComponent().getClassName().equals(service.getClass().getName())) {
                // Each delivered start gets the next id.
                service.onStartCommand(start, 0, ++startId);
            }
        }
        return delivered;
    }
}
