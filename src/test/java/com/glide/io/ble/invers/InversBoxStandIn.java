/*
 * Plays the box's end of the phone's Bluetooth exchange. The constructor names a shadowed remote
 * device after the booking's device id and intercepts GATT connections to it, advertise hands that
 * device to whatever LE scans are running, and accept then builds the box's service and wraps the
 * phone's callback. Token writes go through receiveToken and command writes through execute, after
 * which the readable state checks are refreshed and the one-byte answer is notified on the
 * response characteristic. doorsOpen, immobilizerUnlocked and the assembled token are the state
 * these steps share, and execute refuses every command until a whole token equal to the booking's
 * has arrived.
 */
package com.glide.io.ble.invers;

import static com.glide.io.ble.invers.BleCustomerJourneyActivity.CLIENT_CHARACTERISTIC_CONFIG_UUID;
import static com.glide.io.ble.invers.BleCustomerJourneyActivity.COMMAND_CHARACTERISTIC_UUID;
import static com.glide.io.ble.invers.BleCustomerJourneyActivity.RESPONSE_CHARACTERISTIC_UUID;
import static com.glide.io.ble.invers.BleCustomerJourneyActivity.SERVICE_UUID;
import static com.glide.io.ble.invers.BleCustomerJourneyActivity.STATE_CHECKS_CHARACTERISTIC_UUID;
import static com.glide.io.ble.invers.BleCustomerJourneyActivity.TOKEN_CHARACTERISTIC_UUID;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import com.glide.io.models.booking.BluetoothToken;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Stand-in for an Invers box, on Robolectric's Bluetooth shadows: it answers to its device name in LE scans, takes the
 * booking's token in chunks, checks each command's HMAC-SHA1 signature (token as data, session key as key), carries
 * it out and acknowledges it (first byte 0, else an error code), and reports its lock state on the state checks.
 */
public class InversBoxStandIn {
    /**
     * Set as the remote device's name in the constructor, so it is the name the phone's scans see.
     */
    final String deviceId;
    /**
     * Decoded from the booking token; the uploaded token must equal it byte for byte, and it is
     * the tail of each command's signed body.
     */
    final byte[] token;
    final byte[] sessionKey;
    /**
     * Volatile so a reader on another thread sees what execute last set; the test asserts on both.
     */
    volatile boolean doorsOpen;
    volatile boolean immobilizerUnlocked;
    /** Told the doors' state (true: open) when a command changes it, as the box reports it to the backend. */
    public java.util.function.Consumer<Boolean> reportDoors = open -> { };
    private final BluetoothDevice device;
    /**
     * Posts run on the main looper after the current GATT callback returns, so the connection and
     * each answer reach the phone as separate, later events.
     */
    private final Handler radio = new Handler(Looper.getMainLooper());
    /**
     * Collects token chunks until the last one arrives, then is reset for the next upload.
     */
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    /**
     * Null until a whole token has arrived, so execute answers 3 before then; each later complete
     * upload replaces it.
     */
    private byte[] tokenReceived;

    /** The box of the booking whose Bluetooth token (device name, token, session key) the backend issued. */
    public InversBoxStandIn(BluetoothToken bookingToken) {
        deviceId = bookingToken.getDeviceId();
        token = BleTools.decodeBase64(bookingToken.getToken());
        sessionKey = BleTools.decodeBase64(bookingToken.getSessionKey());
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("0C:1C:57:00:01:02");
        shadowOf(device).setName(deviceId);
        // From here on, a phone's GATT connection to this device calls accept with its
        // BluetoothGatt.
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    /** One advertisement, handed to the phone's running LE scans. */
    public void advertise() {
        // A copy is walked, so a callback that stops its scan inside onLeScan cannot alter the
        // collection mid-loop.
        for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
            scan.onLeScan(device, -50, new byte[] {2, 0x01, 0x06});
        }
    }

    private void accept(BluetoothGatt gatt) {
        BluetoothGattService service = new BluetoothGattService(SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic tokenIn = characteristic(service, TOKEN_CHARACTERISTIC_UUID, BluetoothGattCharacteristic.PROPERTY_WRITE);
        BluetoothGattCharacteristic commandIn = characteristic(service, COMMAND_CHARACTERISTIC_UUID, BluetoothGattCharacteristic.PROPERTY_WRITE);
        BluetoothGattCharacteristic response = characteristic(service, RESPONSE_CHARACTERISTIC_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        // The client configuration descriptor lets the phone turn on notifications of the answers.
        response.addDescriptor(new BluetoothGattDescriptor(CLIENT_CHARACTERISTIC_CONFIG_UUID, BluetoothGattDescriptor.PERMISSION_WRITE));
        BluetoothGattCharacteristic stateChecks = characteristic(service, STATE_CHECKS_CHARACTERISTIC_UUID, BluetoothGattCharacteristic.PROPERTY_READ);
        // Value set now, so a read before any command reports the starting state.
        stateChecks.setValue(stateChecks());
        ShadowBluetoothGatt link = shadowOf(gatt);
        link.addDiscoverableService(service);
        link.allowCharacteristicNotification(response);
        // The phone's own callback, taken before it is replaced below; every event reaches the
        // phone through it.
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
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                phone.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                phone.onCharacteristicRead(g, characteristic, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                // Cloned before the phone's callback runs, so the frame handled below is the one
                // written even if the characteristic's value changes meanwhile.
                byte[] frame = characteristic.getValue().clone();
                phone.onCharacteristicWrite(g, characteristic, status);
                if (TOKEN_CHARACTERISTIC_UUID.equals(characteristic.getUuid())) {
                    receiveToken(frame);
                } else if (COMMAND_CHARACTERISTIC_UUID.equals(characteristic.getUuid())) {
                    byte[] answer = {execute(frame)};
                    // Refreshed before the answer is posted, so a read made on receiving the
                    // answer already shows the command's effect.
                    stateChecks.setValue(stateChecks());
                    // Posted, so the phone sees its write acknowledged before the answer arrives.
                    radio.post(() -> {
                        response.setValue(answer);
                        phone.onCharacteristicChanged(g, response);
                    });
                }
            }
        });
        // getGattCallback now returns the wrapper, so the connection event passes through it like
        // every later one.
        radio.post(() -> link.getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED));
    }

    private static BluetoothGattCharacteristic characteristic(BluetoothGattService service, UUID uuid, int property) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, property,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(characteristic);
        return characteristic;
    }

    /** Chunks: the length still to come (2 bytes, little endian), then up to 18 bytes of the token. */
    private void receiveToken(byte[] chunk) {
        // Example: a 40-byte token comes as chunks headed 40, 22 and 4, carrying 18, 18 and 4
        // bytes; only the last has remaining equal to its payload length and completes the token.
        int remaining = (chunk[0] & 0xFF) | (chunk[1] & 0xFF) << 8;
        received.write(chunk, 2, chunk.length - 2);
        if (remaining == chunk.length - 2) {
            tokenReceived = received.toByteArray();
            received.reset();
        }
    }

    /** Checks the token and the command's signature, then carries it out: 0, else 3 (TOKEN_ERROR_HMAC). */
    private byte execute(byte[] frame) {
        try {
            // Answers 3 for a frame that is not 20 bytes long, or while the received token is
            // missing or differs from the booking's.
            if (frame.length != 20 || !Arrays.equals(token, tokenReceived)) return 3;
            // Signed body: the frame's first 10 bytes, then the token; the frame's last 10 bytes
            // must equal the first 10 bytes of its HMAC-SHA1 under the session key.
            byte[] body = new byte[10 + token.length];
            System.arraycopy(frame, 0, body, 0, 10);
            System.arraycopy(token, 0, body, 10, token.length);
            byte[] signature = Arrays.copyOf(BleTools.hmacSha1(body, sessionKey), 10);
            if (!Arrays.equals(signature, Arrays.copyOfRange(frame, 10, 20))) return 3;
        } catch (Exception e) {
            // A failing HMAC computation fails the test instead of producing an answer.
            throw new IllegalStateException(e);
        }
        // Byte 0 is the command: 1 and 2 open and close the doors, 3 and 4 unlock and lock the
        // immobilizer; any other, even correctly signed, returns 5 and changes nothing.
        switch (frame[0]) {
            case 0x01: doorsOpen = true; break;
            case 0x02: doorsOpen = false; break;
            case 0x03: immobilizerUnlocked = true; break;
            case 0x04: immobilizerUnlocked = false; break;
            default: return 5;
        }
        // Called after every accepted command, immobilizer ones included, with the doors' current
        // state.
        reportDoors.accept(doorsOpen);
        return 0;
    }

    /** Engine, -, immobilizer, doors, windows, -, handbrake ... charger adapter, cruising range: 1 OK, 2 not OK. */
    private byte[] stateChecks() {
        // Bytes 0 to 12 start at 1 and bytes 13 and 14 stay 0; byte 12 is always 2. After commands
        // 1 and 3 the array is 1,1,2,2,1,1,1,1,1,1,1,1,2,0,0.
        byte[] checks = new byte[15];
        Arrays.fill(checks, 0, 13, (byte) 0x01);
        checks[2] = (byte) (immobilizerUnlocked ? 0x02 : 0x01);
        checks[3] = (byte) (doorsOpen ? 0x02 : 0x01);
        checks[12] = 0x02;
        return checks;
    }
}
