/*
 * Defines the UUIDs, the fixed 20-byte command and response layouts, the token-transfer control
 * frames and the opcodes of the VKs GATT service, with helpers built on them. A token upload
 * starts with a 9-byte START_UPLOAD frame from getTokenCtrlValueForStartUpload, whose announced
 * sizes must match the bytes putToken later writes for the same Jwt. Command and response opcodes
 * map to and from VirtualKeyInternalCommand. Two time helpers derive hourly advertisement periods
 * from the wall clock.
 */
package fr.pelderio.sop.vk.internal.ble;

import android.util.Pair;

import fr.pelderio.sop.vk.internal.Jwt;
import fr.pelderio.sop.vk.internal.VirtualKeyInternalCommand;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * VKs gatt service
 */

@SuppressWarnings("unused")
public final class VksGattService {

    public static final UUID UUID_SERVICE = UUID.fromString("63700001-D70B-4D93-8729-D4EA2E60AA20");
    public static final UUID UUID_CHAR_TOKEN_CTRL = UUID.fromString("63700002-D70B-4D93-8729-D4EA2E60AA20");
    public static final UUID UUID_CHAR_TOKEN_DATA = UUID.fromString("63700003-D70B-4D93-8729-D4EA2E60AA20");
    public static final UUID UUID_CHAR_TOKEN_RESP = UUID.fromString("63700004-D70B-4D93-8729-D4EA2E60AA20");
    public static final UUID UUID_CHAR_COMMAND = UUID.fromString("63700005-D70B-4D93-8729-D4EA2E60AA20");
    public static final UUID UUID_CHAR_RESPONSE = UUID.fromString("63700006-D70B-4D93-8729-D4EA2E60AA20");

    /**
     * Length of one advertisement period in seconds; the timing helpers below derive period
     * indexes and the mid-period update time from it.
     */
    public static final int BLE_VKS_ADVERTISEMENT_LIFESPAN = 3600;
    public static final int[] BLE_VKS_ADVERTISEMENT_MANUF_CODES = {0x07FC, 0xFF00};
    public static final int BLE_VKS_ADVERTISEMENT_MANUF_SIZE = 6;

    /**
     * Frame of 20 bytes: a 4-byte sequence at 0, the opcode at 4, 7 parameter bytes at 5 to 11 and
     * an 8-byte MAC at 12 to 19; responses use the same layout.
     */
    public static final int BLE_VKS_COMMAND_SIZE = 20;
    public static final int BLE_VKS_COMMAND_OFFSET_SEQ = 0;
    public static final int BLE_VKS_COMMAND_OFFSET_CMD = 4;
    public static final int BLE_VKS_COMMAND_OFFSET_PARAMS = 5;
    public static final int BLE_VKS_COMMAND_OFFSET_MAC = 12;
    public static final int BLE_VKS_COMMAND_SIZE_PARAMS = 7;
    public static final int BLE_VKS_COMMAND_SIZE_MAC = 8;

    public static final int BLE_VKS_RESPONSE_SIZE = 20;
    public static final int BLE_VKS_RESPONSE_OFFSET_SEQ = 0;
    public static final int BLE_VKS_RESPONSE_OFFSET_CMD = 4;
    public static final int BLE_VKS_RESPONSE_OFFSET_PARAMS = 5;
    public static final int BLE_VKS_RESPONSE_OFFSET_MAC = 12;
    public static final int BLE_VKS_RESPONSE_SIZE_PARAMS = 7;
    public static final int BLE_VKS_RESPONSE_SIZE_MAC = 8;

    /**
     * A token response carries a 16-byte device key at 0, followed by a 6-byte PIN at 16 to 21.
     */
    public static final int BLE_VKS_TOKEN_RSP_OFFSET_DEVICE_KEY = 0;
    public static final int BLE_VKS_TOKEN_RSP_OFFSET_PIN = 16;
    public static final int BLE_VKS_TOKEN_RSP_DEVICE_KEY_SIZE = 16;
    public static final int BLE_VKS_TOKEN_RSP_PIN_SIZE = 6;
    /**
     * Control frame of 9 bytes: opcode, ack counter and tag, then little-endian 16-bit header,
     * payload and signature sizes at offsets 3, 5 and 7.
     */
    public static final int BLE_VKS_TOKEN_CTRL_SIZE = 9;
    public static final int BLE_VKS_TOKEN_CTRL_OFFSET_OPCODE = 0;
    public static final int BLE_VKS_TOKEN_CTRL_OFFSET_ACK_COUNTER = 1;
    public static final int BLE_VKS_TOKEN_CTRL_OFFSET_TAG = 2;
    public static final int BLE_VKS_TOKEN_CTRL_OFFSET_HEADER_SIZE = 3;
    public static final int BLE_VKS_TOKEN_CTRL_OFFSET_PAYLOAD_SIZE = 5;
    public static final int BLE_VKS_TOKEN_CTRL_OFFSET_SIG_SIZE = 7;

    public static final byte BLE_VKS_TOKEN_CTRL_OPCODE_START_UPLOAD = 1;
    public static final byte BLE_VKS_TOKEN_CTRL_OPCODE_READY_TO_RECEIVE = 2;
    public static final byte BLE_VKS_TOKEN_CTRL_OPCODE_SUCCESS = (byte) 0xF0;
    public static final byte BLE_VKS_TOKEN_CTRL_OPCODE_FAIL = (byte) 0xFF;
    public static final byte BLE_VKS_TOKEN_CTRL_OPCODE_TRY_AGAIN = (byte) 0xF1;
    public static final byte BLE_VKS_TOKEN_CTRL_OPCODE_RESPONSE = 3;
    public static final byte BLE_VKS_TOKEN_CTRL_OPCODE_NONE = 0;

    /**
     * JWT tags that have a JWE counterpart are swapped for it by getTokenCtrlValueForStartUpload
     * when the token is encrypted.
     */
    public static final int BLE_VKS_TOKEN_CTRL_TAG_PROV_JWT = 1;
    public static final int BLE_VKS_TOKEN_CTRL_TAG_PROV_JWE = 4;
    public static final int BLE_VKS_TOKEN_CTRL_TAG_PROV_RSAOAEP = 3;

    public static final int BLE_VKS_TOKEN_CTRL_TAG_MESSENGER_JWT = 17;
    public static final int BLE_VKS_TOKEN_CTRL_TAG_MESSENGER_JWE = 18;
    public static final int BLE_VKS_TOKEN_CTRL_TAG_BLM_PROV_JWT = 19;

    public static final byte BLE_VKS_COMMAND_HELLO = 0x01;
    public static final byte BLE_VKS_COMMAND_UNLOCK = 0x02;
    public static final byte BLE_VKS_COMMAND_LOCK = 0x03;
    public static final byte BLE_VKS_COMMAND_LIGHT = 0x04;
    public static final byte BLE_VKS_COMMAND_TRUNK = 0x05;
    public static final byte BLE_VKS_COMMAND_UNLOCK_NODRIVE = 0x06;
    public static final byte BLE_VKS_COMMAND_ENABLE_DRIVE = 0x07;
    public static final byte BLE_VKS_COMMAND_CLOSE_RENTAL = 0x08;
    public static final byte BLE_VKS_COMMAND_BYE = 0x0F;

    /**
     * Each response opcode is its command opcode with the high bit set; for example UNLOCK 0x02 is
     * answered as 0x82.
     */
    public static final byte BLE_VKS_RESPONSE_HELLO = (byte) 0x81;
    public static final byte BLE_VKS_RESPONSE_UNLOCK = (byte) 0x82;
    public static final byte BLE_VKS_RESPONSE_LOCK = (byte) 0x83;
    public static final byte BLE_VKS_RESPONSE_LIGHT = (byte) 0x84;
    public static final byte BLE_VKS_RESPONSE_TRUNK = (byte) 0x85;
    public static final byte BLE_VKS_RESPONSE_UNLOCK_NODRIVE = (byte) 0x86;
    public static final byte BLE_VKS_RESPONSE_ENABLE_DRIVE = (byte) 0x87;
    public static final byte BLE_VKS_RESPONSE_CLOSE_RENTAL = (byte) 0x88;
    public static final byte BLE_VKS_RESPONSE_BYE = (byte) 0x8F;

    /**
     * These asynchronous and failure opcodes have no command counterpart, so rspOpcodeToVkCmd
     * returns null for them.
     */
    public static final byte BLE_VKS_RESPONSE_ASYNC_ENTER_START_AREA = (byte) 0x91;
    public static final byte BLE_VKS_RESPONSE_ASYNC_EXIT_START_AREA = (byte) 0x92;
    public static final byte BLE_VKS_RESPONSE_FAIL = (byte) 0xFF;

    /**
     * Works in seconds since the epoch. reference is the index of the current 3600 s period, and
     * next is the neighbouring period closest in time: the previous one during the first half, the
     * following one during the second. Example: 7300 s gives reference 2 and offset 100 < 1800, so
     * next is 1.
     */
    public static Pair<Integer, Integer> getAdvertisementUpdatePeriods() {
        long timestamp = System.currentTimeMillis() / 1000;
        int reference = (int) (timestamp / BLE_VKS_ADVERTISEMENT_LIFESPAN);
        int next = (timestamp % BLE_VKS_ADVERTISEMENT_LIFESPAN) < (BLE_VKS_ADVERTISEMENT_LIFESPAN / 2) ? reference -1 : reference + 1;
        return new Pair<>(reference, next);
    }

    /**
     * Milliseconds until the next mid-period instant, when getAdvertisementUpdatePeriods switches
     * its second value. Example with L = 3,600,000: at t = 2,000,000 the result is L - (3,800,000
     * % L) = 3,400,000, reaching t = 5,400,000; exactly at mid-period it returns a full L.
     */
    public static long getTimeBeforeNextAdvertisementUpdate()
    {
        long timestamp = System.currentTimeMillis();
        long lifespan = BLE_VKS_ADVERTISEMENT_LIFESPAN * 1000;
        return lifespan - (timestamp + (lifespan / 2)) % lifespan;
    }

    /**
     * Returns null for any opcode not listed, including the async area events and FAIL.
     */
    public static VirtualKeyInternalCommand rspOpcodeToVkCmd(byte opcode) {
        switch(opcode) {
            case BLE_VKS_RESPONSE_UNLOCK: return VirtualKeyInternalCommand.UNLOCK;
            case BLE_VKS_RESPONSE_LOCK: return VirtualKeyInternalCommand.LOCK;
            case BLE_VKS_RESPONSE_TRUNK: return VirtualKeyInternalCommand.TRUNK;
            case BLE_VKS_RESPONSE_BYE: return VirtualKeyInternalCommand.PAUSE;
            case BLE_VKS_RESPONSE_HELLO: return VirtualKeyInternalCommand.RESUME;
            case BLE_VKS_RESPONSE_LIGHT: return VirtualKeyInternalCommand.LIGHT;
            case BLE_VKS_RESPONSE_ENABLE_DRIVE: return VirtualKeyInternalCommand.AUTHORIZE_START_ENGINE;
            case BLE_VKS_RESPONSE_UNLOCK_NODRIVE: return VirtualKeyInternalCommand.UNLOCK_NO_START_ENGINE;
            case BLE_VKS_RESPONSE_CLOSE_RENTAL: return VirtualKeyInternalCommand.CLOSE_RENTAL;
        }
        return null;
    }

    /**
     * Maps commands the other way, to command opcodes; any command not listed throws
     * IllegalArgumentException.
     */
    public static byte vkCmdToCmdOpocde(VirtualKeyInternalCommand cmd) {
        switch(cmd) {
            case UNLOCK: return BLE_VKS_COMMAND_UNLOCK;
            case LOCK: return BLE_VKS_COMMAND_LOCK;
            case TRUNK: return BLE_VKS_COMMAND_TRUNK;
            case PAUSE: return BLE_VKS_COMMAND_BYE;
            case RESUME: return BLE_VKS_COMMAND_HELLO;
            case LIGHT: return BLE_VKS_COMMAND_LIGHT;
            case AUTHORIZE_START_ENGINE: return BLE_VKS_COMMAND_ENABLE_DRIVE;
            case UNLOCK_NO_START_ENGINE: return BLE_VKS_COMMAND_UNLOCK_NODRIVE;
            case CLOSE_RENTAL: return BLE_VKS_COMMAND_CLOSE_RENTAL;
        }
        throw new IllegalArgumentException(cmd + "is not supported");
    }

    /**
     * Only two bytes, opcode and counter, unlike the 9-byte START_UPLOAD frame.
     */
    public static byte[] getTokenCtrlValueForReadyToReceive(byte counter) {
        return new byte[] { BLE_VKS_TOKEN_CTRL_OPCODE_READY_TO_RECEIVE, counter };
    }

    public static byte[] getTokenCtrlValueForStartUpload(byte counter, byte tag, Jwt token) {
        byte[] msg = new byte[BLE_VKS_TOKEN_CTRL_SIZE];

        int payloadSize = token.getPayloadLength();
        if (token.isEncrypted()) {
            // Encrypted tokens also carry the key and IV lengths, the key and the IV
            payloadSize += 4 + token.getEncryptedKeyLength() + token.getIvLength();
            // Only the messenger and provisioning JWT tags are promoted; other tags, including
            // BLM_PROV_JWT, pass through unchanged.
            if (tag == BLE_VKS_TOKEN_CTRL_TAG_MESSENGER_JWT) {
                tag = (byte)BLE_VKS_TOKEN_CTRL_TAG_MESSENGER_JWE;
            } else if (tag == BLE_VKS_TOKEN_CTRL_TAG_PROV_JWT) {
                tag =(byte) BLE_VKS_TOKEN_CTRL_TAG_PROV_JWE;
            }
        }

        msg[BLE_VKS_TOKEN_CTRL_OFFSET_OPCODE] = BLE_VKS_TOKEN_CTRL_OPCODE_START_UPLOAD;
        msg[BLE_VKS_TOKEN_CTRL_OFFSET_ACK_COUNTER] = counter;
        msg[BLE_VKS_TOKEN_CTRL_OFFSET_TAG] = tag;
        // Header and signature lengths are announced as they are; only the payload field includes
        // the encryption extras.
        BleUtils.encode16bit(token.getHeaderLength(), msg, BLE_VKS_TOKEN_CTRL_OFFSET_HEADER_SIZE);
        BleUtils.encode16bit(payloadSize, msg, BLE_VKS_TOKEN_CTRL_OFFSET_PAYLOAD_SIZE);
        BleUtils.encode16bit(token.getSignatureLength(), msg, BLE_VKS_TOKEN_CTRL_OFFSET_SIG_SIZE);

        return msg;
    }

    /**
     * Writes the header, then for encrypted tokens the key and IV lengths, the key and the IV,
     * then the payload and signature, matching the sizes announced at START_UPLOAD. The two
     * lengths use the buffer's own byte order. The buffer needs header + payload size + signature
     * bytes remaining, or put throws BufferOverflowException.
     */
    public static void putToken(ByteBuffer buffer, Jwt jwt) {
        buffer.put(jwt.getHeader());

        if (jwt.isEncrypted()) {
            buffer.putShort((short)jwt.getEncryptedKeyLength());
            buffer.putShort((short)jwt.getIvLength());

            // A zero-length key is left out entirely, while the IV is always written.
            if (jwt.getEncryptedKeyLength() > 0) {
                buffer.put(jwt.getEncryptedKey());
            }

            buffer.put(jwt.getIv());
        }

        buffer.put(jwt.getPayload());
        buffer.put(jwt.getSignature());
    }


}
