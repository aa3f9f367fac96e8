package com.jallazo.inblue.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;

import com.jallazo.inblue.communication.vehicle.sdk.crypto.CryptedIdRandom;
import com.jallazo.inblue.communication.vehicle.sdk.crypto.CryptedIdResponse;
import com.jallazo.inblue.utils.sdk.Utils;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.security.SecureRandom;
import java.util.Arrays;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for a vehicle's InBlue transceiver, on Robolectric's Bluetooth shadows: it advertises
 * (protocol v4, manufacturer 0x01EE) a crypted id made from its CIDPU with a fresh random, and
 * its lock state encrypted with the CIDPU's first 16 bytes.
 */
class VehicleStandIn {
    final String cidpu;
    final String address;
    boolean locked = true;
    private final SecureRandom random = new SecureRandom();

    VehicleStandIn(String cidpu, String address) {
        this.cidpu = cidpu;
        this.address = address;
    }

    /** Manufacturer data: version, antenna/channel, resynchro, mode, random (8), crypted id (4), status (16), OEM id. */
    byte[] manufacturerData() throws Exception {
        byte[] key = Utils.hexStringToByteArray(cidpu);
        byte[] data = new byte[34];
        data[0] = 4;
        data[1] = (byte) 0x80;
        byte[] nonce = new byte[8];
        random.nextBytes(nonce);
        System.arraycopy(nonce, 0, data, 5, 8);
        System.arraycopy(CryptedIdResponse.createResponse(key, new CryptedIdRandom(nonce)).getResponse(), 0, data, 13, 4);
        byte[] status = new byte[16];
        random.nextBytes(status);
        status[4] = (byte) (locked ? 0x01 : 0x00);
        Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key, 16), "AES"));
        System.arraycopy(aes.doFinal(status), 0, data, 17, 16);
        return data;
    }

    /** One advertisement, as the phone's BLE scanner reports it. */
    void advertise() throws Exception {
        byte[] data = manufacturerData();
        byte[] record = new byte[3 + 2 + 2 + data.length];
        record[0] = 2;
        record[1] = 0x01;
        record[2] = 0x06;
        record[3] = (byte) (data.length + 3);
        record[4] = (byte) 0xFF;
        record[5] = (byte) 0xEE;
        record[6] = 0x01;
        System.arraycopy(data, 0, record, 7, data.length);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(record), -50, System.nanoTime());
        // The radio hands each advertisement once to the scans whose filters it passes.
        for (ShadowBluetoothLeScanner.ScanParams scan : shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getActiveScans()) {
            boolean passes = scan.scanFilters().isEmpty();
            for (ScanFilter filter : scan.scanFilters()) passes |= filter.matches(result);
            if (passes && scan.scanCallback() != null) {
                scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }
    }
}
