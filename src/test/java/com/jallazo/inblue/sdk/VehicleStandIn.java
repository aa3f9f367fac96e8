/*
 * Plays a vehicle for the SDK's Bluetooth tests. advertise builds a scan record from the current
 * lock and key-holder flags and hands it to the active scans of Robolectric's scanner shadow.
 * attach intercepts the phone's GATT connection, offers write and notify characteristics, and
 * passes each written frame to receive. receive runs a two-step exchange: a parameters frame
 * (0x01) sets counter, nonce and trailer, and only a later response frame (0x03) matching them is
 * accepted. Answers and connection events are posted to the main looper, so they reach the phone
 * only when the test idles it.
 */
package com.jallazo.inblue.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;

import android.os.Handler;
import android.os.Looper;

import com.jallazo.inblue.communication.vehicle.sdk.ble.GattAttributes;
import com.jallazo.inblue.communication.vehicle.sdk.crypto.CryptedIdRandom;
import com.jallazo.inblue.communication.vehicle.sdk.crypto.CryptedIdResponse;
import com.jallazo.inblue.utils.sdk.Utils;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for a vehicle's InBlue transceiver, on Robolectric's Bluetooth shadows: it advertises
 * (protocol v4, manufacturer 0x01EE) a crypted id made from its CIDPU with a fresh random, and
 * its lock state encrypted with the CIDPU's first 16 bytes. Over GATT it checks the key's
 * derivation parameters, sends a challenge, finds the action the response was made for with the
 * secret it shares with the key, carries it out and answers with the result, insync and
 * diagnostic messages. The ignition is off; keyFixed tells whether the key is in its holder (MIB cars).
 */
public class VehicleStandIn {
    /**
     * First byte of every frame receive accepts and of every frame it answers.
     */
    static final byte ACCESS = 0x01;
    final String cidpu;
    final String address;
    final byte[] secret;
    /**
     * Starts locked; only action codes 1 and 2 change it, and each advertisement and insync frame
     * reports it.
     */
    public volatile boolean locked = true;
    /**
     * -1 until a response matches an action.
     */
    public volatile int lastAction = -1;
    public volatile boolean keyFixed;
    private final SecureRandom random = new SecureRandom();
    /**
     * Main-looper handler: posted answers run only when the looper is idled.
     */
    private final Handler radio = new Handler(Looper.getMainLooper());
    /**
     * Steps once per accepted parameters frame. As a Java byte it wraps from 127 to -128, and the
     * check against frame[18] compares bytes, so it still matches.
     */
    private byte counter;
    /**
     * Set by each challenge and cleared after one matched or unmatched response, so a response
     * with no fresh challenge is ignored.
     */
    private byte[] nonce;
    /**
     * Two random bytes the response must echo at offsets 19 and 20.
     */
    private byte[] trailer;

    public VehicleStandIn(String cidpu, String address, byte[] secret) {
        this.cidpu = cidpu;
        this.address = address;
        this.secret = secret;
    }

    /** Accepts the phone's GATT connections. */
    public void attach() {
        // Same address that advertise uses, so the device the scan reports is the one whose
        // connections are intercepted.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        // Runs when the phone connects to this device and builds the service the phone will
        // discover.
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            BluetoothGattService service = new BluetoothGattService(UUID.fromString(GattAttributes.SERVICE_UUID),
                    BluetoothGattService.SERVICE_TYPE_PRIMARY);
            BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(UUID.fromString(GattAttributes.WRITE_CHARACTERISTIC_UUID),
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
            BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(UUID.fromString(GattAttributes.NOTIFY_CHARACTERISTIC_UUID),
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
            // Client configuration descriptor the phone writes to enable notifications; such
            // writes are only forwarded back.
            notify.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(GattAttributes.CLIENT_CHARACTERISTIC_CONFIG_UUID),
                    BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(write);
            service.addCharacteristic(notify);
            ShadowBluetoothGatt link = shadowOf(gatt);
            link.addDiscoverableService(service);
            // The phone's own callback is kept and wrapped: every event is forwarded, and writes
            // also drive the vehicle.
            BluetoothGattCallback phone = link.getGattCallback();
            link.setGattCallback(new BluetoothGattCallback() {
                @Override
                public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                    phone.onConnectionStateChange(g, status, newState);
                }

                @Override
                public void onServicesDiscovered(BluetoothGatt g, int status) {
                    phone.onServicesDiscovered(g, status);
                }

                @Override
                public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
                    phone.onMtuChanged(g, mtu, status);
                }

                @Override
                public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                    phone.onDescriptorWrite(g, descriptor, status);
                }

                @Override
                public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                    // Copied before the phone's callback runs, so receive sees the frame as
                    // written even if the characteristic is reused.
                    byte[] frame = characteristic.getValue().clone();
                    phone.onCharacteristicWrite(g, characteristic, status);
                    // Each answer is posted separately and in order; the shared notify
                    // characteristic gets its value just before each delivery, so a pending answer
                    // is never overwritten.
                    for (byte[] answer : receive(frame)) {
                        radio.post(() -> {
                            notify.setValue(answer);
                            phone.onCharacteristicChanged(g, notify);
                        });
                    }
                }
            });
            // Posted, so the phone learns of the connection only after connectGatt has returned
            // and the looper is idled.
            radio.post(() -> link.getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED));
        });
    }

    /** The frames the vehicle answers a frame of the phone with. */
    synchronized List<byte[]> receive(byte[] frame) {
        // Synchronized because counter, nonce and trailer are shared by the two steps; an unknown
        // or malformed frame gets an empty list.
        List<byte[]> answers = new ArrayList<>();
        try {
            // Parameters frame: 68 bytes, ACCESS then 0x01, with 64 bytes of parameters from
            // offset 4; bytes 2 and 3 are not checked.
            if (frame.length == 1 + 67 && frame[0] == ACCESS && frame[1] == 0x01) {
                // trans: derivation parameters of a key for this vehicle
                byte[] parameters = Arrays.copyOfRange(frame, 4, 4 + 64);
                // The first 16 parameter bytes, AES-encrypted with the secret, must equal the next
                // 16, which shows the key holds the same secret; otherwise there is no answer.
                if (!Arrays.equals(aes(Arrays.copyOf(parameters, 16)), Arrays.copyOfRange(parameters, 16, 32))) {
                    return answers;
                }
                counter++;
                nonce = new byte[16];
                random.nextBytes(nonce);
                trailer = new byte[2];
                random.nextBytes(trailer);
                // Challenge of 21 bytes: ACCESS, 0x02, counter, 16-byte nonce, 2-byte trailer.
                answers.add(concat(new byte[] {ACCESS, 0x02, counter}, nonce, trailer));
            } else if (frame.length == 2 + 16 + 1 + 2 && frame[0] == ACCESS && frame[1] == 0x03 && nonce != null) {
                // response: made for one action, with the counter and the tag of the challenge
                byte[] response = Arrays.copyOfRange(frame, 2, 18);
                // Response frame of 21 bytes: ACCESS, 0x03, 16-byte response, counter, trailer. A
                // stale counter or a different trailer gets no answer and leaves the nonce for a
                // retry.
                if (frame[18] != counter || !Arrays.equals(trailer, Arrays.copyOfRange(frame, 19, 21))) {
                    return answers;
                }
                Integer action = null;
                // Tries each action code from 0 to 0x12. The expected response is AES with the
                // secret over the first 16 bytes of SHA-256(nonce, code, counter), and the first
                // code that matches wins; a trunk response matches at 0x0D, so lastAction becomes
                // 13.
                for (int code = 0; code <= 0x12 && action == null; code++) {
                    MessageDigest digest = MessageDigest.getInstance("SHA-256");
                    digest.update(nonce);
                    digest.update((byte) code);
                    digest.update(counter);
                    if (Arrays.equals(response, aes(Arrays.copyOf(digest.digest(), 16)))) action = code;
                }
                // The challenge is spent whatever the outcome.
                nonce = null;
                if (action == null) {
                    // No code matched: one result frame ending in 0xF1, and the car's state is
                    // untouched.
                    answers.add(new byte[] {ACCESS, 0x04, 0x00, (byte) 0xF1});
                    return answers;
                }
                lastAction = action;
                if (action == 1) locked = true;
                if (action == 2) locked = false;
                // Accepted: a success result, then an insync frame whose byte after 0x04 carries
                // 0x40 when locked, then a diagnostic frame; they are 4, 24 and 22 bytes long.
                answers.add(new byte[] {ACCESS, 0x04, 0x00, 0x00});
                byte[] insync = new byte[22];
                insync[0] = 0x04;
                insync[1] = (byte) (locked ? 0x40 : 0x00);
                answers.add(concat(new byte[] {ACCESS, 0x04}, insync));
                byte[] diagnostic = new byte[20];
                diagnostic[0] = 0x07;
                answers.add(concat(new byte[] {ACCESS, 0x04}, diagnostic));
            }
        } catch (Exception e) {
            // Checked crypto exceptions are rethrown unchecked, so receive needs no throws clause.
            throw new IllegalStateException(e);
        }
        return answers;
    }

    /**
     * One AES block under the shared secret, ECB without padding, so the input must be 16 bytes,
     * as every caller passes.
     */
    private byte[] aes(byte[] block) throws Exception {
        Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(secret, "AES"));
        return aes.doFinal(block);
    }

    /**
     * Joins arrays in order; for example, 3 + 16 + 2 bytes give the 21-byte challenge.
     */
    private static byte[] concat(byte[]... parts) {
        int length = 0;
        for (byte[] part : parts) length += part.length;
        byte[] out = new byte[length];
        int offset = 0;
        for (byte[] part : parts) {
            System.arraycopy(part, 0, out, offset, part.length);
            offset += part.length;
        }
        return out;
    }

    /** Manufacturer data: version, antenna/channel, resynchro, mode, random (8), crypted id (4), status (16), OEM id. */
    byte[] manufacturerData() throws Exception {
        // The CIDPU's 32 bytes: the whole id feeds the crypted id, and its first 16 bytes key the
        // status encryption.
        byte[] key = Utils.hexStringToByteArray(cidpu);
        // 34 bytes; offsets 2 to 4 and the last byte stay zero.
        byte[] data = new byte[34];
        data[0] = 4;
        data[1] = (byte) 0x80;
        byte[] nonce = new byte[8];
        random.nextBytes(nonce);
        // A fresh 8-byte random at offsets 5 to 12 each time, so the crypted id differs per
        // advertisement.
        System.arraycopy(nonce, 0, data, 5, 8);
        // First 4 bytes of the response computed from the CIDPU and that random, placed at offsets
        // 13 to 16.
        System.arraycopy(CryptedIdResponse.createResponse(key, new CryptedIdRandom(nonce)).getResponse(), 0, data, 13, 4);
        // Random fill makes the encrypted status change each time; byte 4 carries the lock flag
        // and byte 5 the key-in-holder flag.
        byte[] status = new byte[16];
        random.nextBytes(status);
        status[4] = (byte) (locked ? 0x01 : 0x00);
        status[5] = (byte) (keyFixed ? 0x80 : 0x00);
        Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key, 16), "AES"));
        // Encrypted status at offsets 17 to 32.
        System.arraycopy(aes.doFinal(status), 0, data, 17, 16);
        return data;
    }

    /** One advertisement, as the phone's BLE scanner reports it. */
    public void advertise() throws Exception {
        byte[] data = manufacturerData();
        // Flags structure (3 bytes), manufacturer structure header (length, type, two-byte company
        // id), then the data: 41 bytes for 34 of data.
        byte[] record = new byte[3 + 2 + 2 + data.length];
        record[0] = 2;
        record[1] = 0x01;
        record[2] = 0x06;
        // The length counts the type byte, the two company-id bytes and the data: 37 here.
        record[3] = (byte) (data.length + 3);
        record[4] = (byte) 0xFF;
        // Company id 0x01EE, low byte first.
        record[5] = (byte) 0xEE;
        record[6] = 0x01;
        System.arraycopy(data, 0, record, 7, data.length);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        // Signal strength fixed at -50 dBm; the timestamp comes from nanoTime.
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(record), -50, System.nanoTime());
        // The radio hands each advertisement once to the scans whose filters it passes.
        for (ShadowBluetoothLeScanner.ScanParams scan : shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getActiveScans()) {
            // A scan with no filters takes every result; otherwise any one matching filter
            // suffices.
            boolean passes = scan.scanFilters().isEmpty();
            for (ScanFilter filter : scan.scanFilters()) passes |= filter.matches(result);
            // Called directly on the caller's thread, not posted, so the library sees the result
            // before advertise returns.
            if (passes && scan.scanCallback() != null) {
                scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }
    }
}
