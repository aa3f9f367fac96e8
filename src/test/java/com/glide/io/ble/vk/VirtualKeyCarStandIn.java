package com.glide.io.ble.vk;

import static fr.pelderio.sop.vk.internal.ble.VksGattService.UUID_CHAR_COMMAND;
import static fr.pelderio.sop.vk.internal.ble.VksGattService.UUID_CHAR_RESPONSE;
import static fr.pelderio.sop.vk.internal.ble.VksGattService.UUID_CHAR_TOKEN_CTRL;
import static fr.pelderio.sop.vk.internal.ble.VksGattService.UUID_CHAR_TOKEN_DATA;
import static fr.pelderio.sop.vk.internal.ble.VksGattService.UUID_CHAR_TOKEN_RESP;
import static fr.pelderio.sop.vk.internal.ble.VksGattService.UUID_SERVICE;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.kamereon.KamereonServer;
import com.nimbusds.jose.crypto.RSASSAVerifier;
import com.nimbusds.jose.util.Base64URL;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Date;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Stand-in for a car's Virtual Key module, on Robolectric's Bluetooth shadows, provisioned by the Kamereon stand-in.
 * It advertises (manufacturer 0x07FC) the hour's access code: HMAC-SHA256 of the hour's index under the identity key
 * of its period. Over the VKS GATT service it takes a PoP token, checks its RS256 signature by the car key, its vin and
 * validity, and sends back the response token Kamereon made with the token's device key and PIN. It then runs the
 * 20-byte command frames (sequence, opcode, params, MAC) whose sequence rises and whose MAC, HMAC-SHA256 under the
 * device key, is right, and refuses the others (0xFF); each answer is a frame of its own sequence and MAC. It tells
 * the phone when the phone enters or leaves its start area (0x91, 0x92).
 */
public class VirtualKeyCarStandIn {
    /**
     * Written into the advertisement low byte first.
     */
    public static final int MANUFACTURER_ID = 0x07FC;
    /** The car keeps the default ATT MTU: 20 bytes of data a packet. */
    static final int ATT_MTU = 23;
    /**
     * The standard Client Characteristic Configuration descriptor; notifyPhone reads it to see
     * whether the phone enabled notifications.
     */
    static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final String vin;
    /**
     * Starts locked; unlock (0x02, 0x06) clears it and lock (0x03) sets it.
     */
    public volatile boolean locked = true;
    public volatile boolean engineStartAuthorized;
    public volatile boolean phoneInStartArea;
    /** Radio interference: while set, the command frames reach the car with their MAC's last byte changed. */
    public volatile boolean interference;
    private final KamereonServer kamereon;
    private final BluetoothDevice device;
    private final Handler radio = new Handler(Looper.getMainLooper());
    private final SecureRandom random = new SecureRandom();
    private BluetoothGatt link;
    private BluetoothGattCallback phone;
    private BluetoothGattCharacteristic tokenCtrl;
    private BluetoothGattCharacteristic tokenResp;
    private BluetoothGattCharacteristic response;
    /**
     * Filled by the TOKEN_DATA packets; null while no upload is in progress.
     */
    private ByteBuffer tokenIn;
    private int headerSize;
    private int payloadSize;
    /**
     * The response token, read packet by packet as the phone asks for it.
     */
    private ByteBuffer tokenOut;
    /**
     * Set by an accepted PoP token; until then command frames and start-area events are ignored.
     */
    private byte[] deviceKey;
    /**
     * Last accepted phone sequence; a frame must carry a greater one.
     */
    private int phoneSequence;
    /**
     * Last sequence the car sent; each answer takes the next.
     */
    private int sequence;

    public VirtualKeyCarStandIn(KamereonServer kamereon, String vin, String address) {
        this.kamereon = kamereon;
        this.vin = vin;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        // From now on, connectGatt on this address reaches accept.
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    /** This hour's advertisement, as the phone's scanner reports it. */
    public ScanResult advertisement() {
        // Hours since the epoch; the same number is the HMAC input below.
        int hour = (int) (System.currentTimeMillis() / 1000 / 3600);
        KamereonServer.Car car = kamereon.getCar(vin);
        // Each period has a 16-byte key in identityKeys: an hour starting 2.5 periods after
        // identityKeyStartTime takes bytes 32 to 47. The product is a long because seconds since
        // the epoch come close to Integer.MAX_VALUE.
        int offset = (int) ((hour * 3600L - car.identityKeyStartTime) / KamereonServer.IDENTITY_KEY_PERIOD_S) * 16;
        // The hour's index as 4 little-endian bytes.
        byte[] index = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(hour).array();
        byte[] code = hmac(Arrays.copyOfRange(car.identityKeys, offset, offset + 16), index);
        // Two AD structures: flags (length 2), then manufacturer data (length 9 = type byte +
        // 2-byte id, low byte first + the first 6 bytes of the code).
        byte[] record = {2, 0x01, 0x06, 9, (byte) 0xFF, (byte) MANUFACTURER_ID, (byte) (MANUFACTURER_ID >> 8),
                code[0], code[1], code[2], code[3], code[4], code[5]};
        // A fixed RSSI of -50, timestamped on the elapsed-realtime clock the scanner uses.
        return new ScanResult(device, ScanRecord.parseFromBytes(record), -50, SystemClock.elapsedRealtimeNanos());
    }

    /** The phone is put in (or taken out of) the car's start area. */
    public synchronized void setPhoneInStartArea(boolean in) {
        phoneInStartArea = in;
        // Only once a channel is built, because the event frame needs the device key for its MAC;
        // before that, only the flag changes.
        if (deviceKey != null) answer((byte) (in ? 0x91 : 0x92), new byte[7]);
    }

    /**
     * Builds the VKS service on the phone's new GATT and puts a wrapper between that GATT and the
     * phone's callback, so the car sees every write.
     */
    private synchronized void accept(BluetoothGatt gatt) {
        BluetoothGattService service = new BluetoothGattService(UUID_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        tokenCtrl = characteristic(service, shadow, UUID_CHAR_TOKEN_CTRL, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE);
        characteristic(service, shadow, UUID_CHAR_TOKEN_DATA, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE);
        tokenResp = characteristic(service, shadow, UUID_CHAR_TOKEN_RESP, 0);
        characteristic(service, shadow, UUID_CHAR_COMMAND, BluetoothGattCharacteristic.PROPERTY_WRITE);
        response = characteristic(service, shadow, UUID_CHAR_RESPONSE, 0);
        shadow.addDiscoverableService(service);
        link = gatt;
        // The phone's own callback; notifications go to it directly, not through the wrapper.
        phone = shadow.getGattCallback();
        BluetoothGattCallback toPhone = phone;
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                toPhone.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                toPhone.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                toPhone.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
                // Always reports the default MTU, whatever the phone asked for, so its packets
                // stay at 20 bytes.
                toPhone.onMtuChanged(g, ATT_MTU, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                // Copied before the phone's callback runs, so a write the phone starts from that
                // callback cannot change what the car reads.
                byte[] value = characteristic.getValue().clone();
                toPhone.onCharacteristicWrite(g, characteristic, status);
                // The car handles the write only after the phone has been told it completed.
                receive(characteristic.getUuid(), value);
            }
        });
        // Posted to the main looper, so the connection is reported after connectGatt returns, and
        // through the wrapper just set.
        radio.post(() -> shadow.getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED));
    }

    /** A characteristic the phone writes with these properties, or (none) one the car notifies. */
    private static BluetoothGattCharacteristic characteristic(BluetoothGattService service, ShadowBluetoothGatt shadow,
            UUID uuid, int writeProperty) {
        // TOKEN_DATA and COMMAND are write-only; every other characteristic also notifies and gets
        // a configuration descriptor.
        int properties = writeProperty | (uuid.equals(UUID_CHAR_TOKEN_DATA) || uuid.equals(UUID_CHAR_COMMAND)
                ? 0 : BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CHARACTERISTIC_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
            shadow.allowCharacteristicNotification(characteristic);
        }
        service.addCharacteristic(characteristic);
        return characteristic;
    }

    private synchronized void receive(UUID uuid, byte[] value) {
        // 9 bytes with [0] and [2] equal to 1; a new start drops any half-received token.
        if (UUID_CHAR_TOKEN_CTRL.equals(uuid) && value.length == 9 && value[0] == 1 && value[2] == 1) {
            // start of a PoP token upload: header, payload and signature sizes
            headerSize = decode16(value, 3);
            payloadSize = decode16(value, 5);
            tokenIn = ByteBuffer.allocate(headerSize + payloadSize + decode16(value, 7));
            // {2, 0}: ready for the token's data.
            notifyPhone(tokenCtrl, new byte[] {2, 0});
        } else if (UUID_CHAR_TOKEN_DATA.equals(uuid) && tokenIn != null && value.length <= tokenIn.remaining()) {
            // A packet with no upload started, or one that would overrun the announced size, falls
            // through every branch and is dropped.
            tokenIn.put(value);
            if (!tokenIn.hasRemaining()) {
                // Checked once when complete; the buffer is then released, so later packets are
                // ignored until the next start.
                provision(tokenIn.array());
                tokenIn = null;
            }
        } else if (UUID_CHAR_TOKEN_CTRL.equals(uuid) && value.length > 0 && value[0] == 2 && tokenOut != null && tokenOut.hasRemaining()) {
            // the phone is ready for the next packet of the response token
            byte[] packet = new byte[Math.min(ATT_MTU - 3, tokenOut.remaining())];
            // At most ATT_MTU - 3 = 20 bytes a packet: a 300-byte token goes out in 15 packets.
            tokenOut.get(packet);
            notifyPhone(tokenResp, packet);
        } else if (UUID_CHAR_COMMAND.equals(uuid) && value.length == 20 && deviceKey != null) {
            // Only 20-byte frames after a token was accepted; any other write is dropped
            // unanswered. Interference changes the frame before any check.
            command(interference ? garbled(value) : value);
        }
    }

    /** Checks the PoP token, then announces the response token Kamereon made for it (tag 3: RSA encrypted). */
    private void provision(byte[] token) {
        KamereonServer.DeviceKey key = null;
        try {
            // The phone sends the three parts as raw bytes; they are Base64URL-encoded again to
            // rebuild the JWT for verification.
            SignedJWT jwt = new SignedJWT(Base64URL.encode(Arrays.copyOfRange(token, 0, headerSize)),
                    Base64URL.encode(Arrays.copyOfRange(token, headerSize, headerSize + payloadSize)),
                    Base64URL.encode(Arrays.copyOfRange(token, headerSize + payloadSize, token.length)));
            JWTClaimsSet claims = jwt.getJWTClaimsSet();
            Date now = new Date();
            // Accepted only with an RS256 signature under the car key, this car's vin, and now
            // within [nbf, exp): nbf inclusive, exp exclusive. The jti names the device key
            // KamereonServer holds.
            if (jwt.verify(new RSASSAVerifier(kamereon.getCarKey().toRSAPublicKey())) && vin.equals(claims.getStringClaim("vin"))
                    && !now.before(claims.getNotBeforeTime()) && now.before(claims.getExpirationTime())) {
                key = kamereon.getDeviceKey(claims.getJWTID());
            }
        } catch (Exception e) {
            // Any exception while parsing or checking refuses the token, like a failed check.
            key = null;
        }
        if (key == null) {
            // 0xFF on TOKEN_CTRL refuses the token; any earlier device key stays in place.
            notifyPhone(tokenCtrl, new byte[] {(byte) 0xFF});
            return;
        }
        deviceKey = key.key;
        // A new channel restarts both counters, so the phone's first frame may carry sequence 1.
        phoneSequence = 0;
        sequence = 0;
        tokenOut = ByteBuffer.allocate(key.header.length + key.payload.length + key.signature.length)
                .put(key.header).put(key.payload).put(key.signature);
        // Position back to 0, so packets are read from the start of the token.
        tokenOut.flip();
        // Tag 3, then the three sizes as in the phone's start frame. encode16 keeps only the low
        // 16 bits, so each part must be under 65536 bytes.
        byte[] header = {3, 1, 3, 0, 0, 0, 0, 0, 0};
        encode16(key.header.length, header, 3);
        encode16(key.payload.length, header, 5);
        encode16(key.signature.length, header, 7);
        // The phone then pulls the token with [0] = 2 writes on TOKEN_CTRL.
        notifyPhone(tokenCtrl, header);
    }

    /**
     * Frame layout: bytes 0-3 sequence (little-endian), 4 opcode, 5-11 params, 12-19 the first 8
     * bytes of HMAC-SHA256 over bytes 0-11.
     */
    private void command(byte[] frame) {
        int frameSequence = ByteBuffer.wrap(frame).order(ByteOrder.LITTLE_ENDIAN).getInt();
        byte[] mac = Arrays.copyOf(hmac(deviceKey, Arrays.copyOf(frame, 12)), 8);
        // The sequence must rise strictly (signed int compare), and gaps are allowed. A refused
        // frame leaves phoneSequence unchanged.
        if (frameSequence <= phoneSequence || !Arrays.equals(mac, Arrays.copyOfRange(frame, 12, 20))) {
            answer((byte) 0xFF, new byte[7]);
            return;
        }
        // Set before the opcode is looked at, so an unknown opcode still uses up its sequence.
        phoneSequence = frameSequence;
        byte opcode = frame[4];
        byte[] params = new byte[7];
        switch (opcode) {
            case 0x01: // hello: a nonce for the phone's anti-delay time
                random.nextBytes(params);
                break;
            case 0x02: // unlock
            case 0x06: // unlock, the engine start apart
                locked = false;
                break;
            case 0x03: // lock
                locked = true;
                // Locking also withdraws the engine start; unlocking leaves it as it was.
                engineStartAuthorized = false;
                break;
            case 0x07: // authorize the engine start
                engineStartAuthorized = true;
                break;
            case 0x04: case 0x05: case 0x08: case 0x0F: // lights, trunk, close rental, bye
                break;
            default:
                // An unknown opcode is refused with 0xFF, like a bad frame.
                answer((byte) 0xFF, params);
                return;
        }
        // The answer echoes the opcode with the high bit set: unlock 0x02 gives 0x82.
        answer((byte) (opcode | 0x80), params);
    }

    /** A frame of the car: its sequence, the opcode, params and the MAC of all that. */
    private void answer(byte opcode, byte[] params) {
        // The car's own counter, apart from the phone's; refusals and start-area events use it
        // too. Params must be 7 bytes so the MAC lands on bytes 12-19.
        ByteBuffer frame = ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN).putInt(++sequence).put(opcode).put(params);
        frame.put(hmac(deviceKey, Arrays.copyOf(frame.array(), 12)), 0, 8);
        notifyPhone(response, frame.array());
    }

    /** Notifies the phone, if it enabled the characteristic's notifications. */
    private void notifyPhone(BluetoothGattCharacteristic characteristic, byte[] value) {
        BluetoothGattDescriptor config = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        // Dropped unless the phone wrote ENABLE_NOTIFICATION_VALUE to the descriptor. Only called
        // on notifying characteristics, which all have one.
        if (!Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, config.getValue())) {
            return;
        }
        // Taken now, so an answer already queued goes to the link it was made for.
        BluetoothGatt gatt = link;
        BluetoothGattCallback to = phone;
        // Posted to the main looper, so answers arrive in order after the current callback
        // returns; the value is set just before delivery.
        radio.post(() -> {
            characteristic.setValue(value);
            to.onCharacteristicChanged(gatt, characteristic);
        });
    }

    /**
     * A copy with the last MAC byte flipped, so the MAC check always fails; the phone's frame is
     * left as sent.
     */
    private static byte[] garbled(byte[] frame) {
        byte[] copy = frame.clone();
        copy[19] ^= 0x5A;
        return copy;
    }

    private static byte[] hmac(byte[] key, byte[] data) {
        try {
            // A new Mac on each call, so calls share no state. HmacSHA256 is a standard JCA
            // algorithm, so a failure here is unexpected and rethrown unchecked.
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Unsigned 16-bit little-endian: {0x2C, 0x01} gives 300.
     */
    private static int decode16(byte[] data, int offset) {
        return (data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8;
    }

    private static void encode16(int value, byte[] data, int offset) {
        data[offset] = (byte) value;
        data[offset + 1] = (byte) (value >> 8);
    }
}
