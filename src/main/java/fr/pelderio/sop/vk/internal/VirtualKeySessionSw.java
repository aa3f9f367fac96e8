package fr.pelderio.sop.vk.internal;

import android.util.Log;
import android.util.Pair;

import androidx.collection.LruCache;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import fr.pelderio.sop.vk.VirtualKey;
import fr.pelderio.sop.vk.internal.ble.BleUtils;
import fr.pelderio.sop.vk.internal.database.VirtualKeyDao;
import fr.pelderio.sop.vk.internal.kamereon.VkLog;
import fr.pelderio.sop.vk.internal.security.SecureStore;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Do the virtual key session tasks.
 */
public class VirtualKeySessionSw implements VirtualKeySession {

    /** Tag used to identify LOGs. */
    public static final String TAG = "VkSessSw";

    /** Enforcement of security. */
    public static final boolean SECURITY_ENFORCE = true;

    /** Virtual key not provisioned. */
    public static final int STATE_NOT_PROVISIONED      = 0x00;
    /** Virtual key received by the application. */
    public static final int STATE_DEVICE_KEY_RECEIVED  = 0x01;
    /** Virtual key successfully provisioned. */
    public static final int STATE_PROVISIONING_DONE    = 0x02;
    /** A newer virtual key is available. */
    public static final int STATE_NEWER_VIRTUALKEY_AVAILABLE = 0x03;


    /**
     * AntiDelayHandler class, used to fix the time delay between mobile app and car.
     */
    public static class AntiDelayHandler {
        public long mAntiDelayTimestamp;
        public long mAntiDelayNonce;

        private AntiDelayHandler() {}

        /** Store t1 and Nonce on response from the car. */
        public void parseRsp(byte[] frame) {
            // Only called after the response MAC has been checked. The nonce is read from bytes 5
            // to 8.
            if (frame[4] == (byte) 0x81) {
                mAntiDelayTimestamp = System.currentTimeMillis();
                mAntiDelayNonce = BleUtils.decode32bit(frame, 5);

                Log.i(TAG, "Anti-delay: nonce=" + mAntiDelayNonce
                        + " t1="
                        + mAntiDelayTimestamp);
            }
        }

        /** Compute value used instead of current timestamp in parameter when sending commands. */
        public byte[] updateCmdParam(byte cmdCode, byte[] params) {
            if (cmdCode == 2
                    || cmdCode == 5
                    || cmdCode == 6
                    || cmdCode == 7) {
                // Elapsed milliseconds since the last 0x81 response plus the car nonce, truncated
                // to 32 bits. Example: nonce 1000 and 250 ms elapsed gives 1250. Before any 0x81
                // response both fields are 0, so the current epoch time in milliseconds is used.
                long antiDelayTime = System.currentTimeMillis() - mAntiDelayTimestamp
                                      + mAntiDelayNonce;
                BleUtils.encode32bit((int) antiDelayTime, params, 0);
            }
            return params;
        }
    }

    @Entity(tableName = "sessiondata")
    public static class SessionData {
        @PrimaryKey
        public final long vkId;         // Id of the related Virtual Key.
        public int state;
        public int spSeqCounter;
        /**
         * -1 lets a car sequence of 0 pass the strict greater-than check.
         */
        public int carSeqCounter = -1;
        public String btAddress;        // bluetooth device address

        @Ignore
        public SessionData(long vkId) {
            this.vkId = vkId;
        }

        public SessionData(long vkId, int state, int spSeqCounter, int carSeqCounter,
                    String btAddress) {
            this.vkId = vkId;
            this.state = state;
            this.spSeqCounter = spSeqCounter;
            this.carSeqCounter = carSeqCounter;
            this.btAddress = btAddress;
        }
    }

    public final VirtualKey mVk;                           // The Virtual Key
    public final SessionData mData;

    public String mPin;                                    // Valid after processResponseToken()
    public final LruCache<Integer, byte[]> mAccessCodes = new LruCache<>(4);
    public final SecureStore mSecureStore;
    public final VirtualKeyDao mDao;
    public final byte[] mTokenHash;
    public final AntiDelayHandler mAntiDelayHandler = new AntiDelayHandler();


    public VirtualKeySessionSw(final VirtualKey vk, final VirtualKeyDao dao,
            SecureStore secureStore, SessionData data) {
        mVk = vk;
        mSecureStore = secureStore;
        mDao = dao;
        mData = data;
        String token = vk.getToken();
        if (token == null) {
            // No token: use an empty hash.
            mTokenHash = new byte[0];
        } else {
            // The hash is prepended to every MAC input. It is empty when the key has no token.
            mTokenHash = Jwt.decode(token).getHash();
        }
    }

    private void notifySessionDataChange() {
        mDao.update(mData);
    }

    /**
     * Compare if two array are same at the difference offset.
     * @param firstArray First array.
     * @param firstArrayOffset Offset of first array.
     * @param secondArray Second array.
     * @param secondArrayOffset Offset of second array.
     * @param length Number of bytes of comparison.
     * @return true if equality, false if not equals.
     */
    public static boolean byteArrayEquals(byte[] firstArray, int firstArrayOffset,
            byte[] secondArray, int secondArrayOffset, int length) {
        // check if the arrays are null or not.
        if (firstArray == null || secondArray == null
                || firstArray.length < firstArrayOffset + length
                || secondArray.length < secondArrayOffset + length) {
            // Null or too-short input gives false rather than an exception.
            return false;
        }

        // check array contents
        for (int i = 0; i < length; i++) {
            if (firstArray[i + firstArrayOffset] != secondArray[i + secondArrayOffset]) {
                return false;
            }
        }
        return true;
    }

    /** Indicate if the session is for this virtual Key. */
    @Override
    public boolean isAdvertisement(byte[] bleAdvertisement, Pair<Integer, Integer> advMinMaxVkIdx) {
        if (bleAdvertisement == null || bleAdvertisement.length != 6) {
            return false;
        }

        // The first identity key is tried before any access code is computed.
        if (isAdvertisement(bleAdvertisement, mVk.getIdentityKeyFirst())) {
            return true;
        }

        // Generate Access Code if required
        byte[] accessCode = getAccessCode(advMinMaxVkIdx.first);
        if (isAdvertisement(bleAdvertisement, accessCode)) {
            return true;
        }

        accessCode = getAccessCode(advMinMaxVkIdx.second);
        return isAdvertisement(bleAdvertisement, accessCode);
    }

    @Override
    public byte[] getExpectedAdvertisement(int virtualKeyIndex) {
        // Six zero bytes are returned when no access code can be computed.
        byte[] expectedAdvertisement = new byte[6];
        byte[] accessCode = getAccessCode(virtualKeyIndex);
        if (accessCode != null) {
            System.arraycopy(accessCode, 0,
                    expectedAdvertisement, 0, 6);
        }
        return expectedAdvertisement;
    }

    /** Compute advertisement for the primary and secondary access code index. */
    @Override
    public Pair<byte[], byte[]> getExpectedAdvertisements(Pair<Integer, Integer> advMinMaxVkIdx) {
        byte[] expectedPrimaryAdvertisement = getExpectedAdvertisement(advMinMaxVkIdx.first);
        byte[] expectedSecondaryAdvertisement = getExpectedAdvertisement(advMinMaxVkIdx.second);

        return new Pair<>(expectedPrimaryAdvertisement, expectedSecondaryAdvertisement);
    }

    /**
     * Indicates if a BLE advertisement is the session virtual Key.
     * @param advertisement data array.
     * @param accessCode correct access key.
     * @return True if a component of a BLE advertisement is identical of the correct key,
     *              else False.
     */
    public static boolean isAdvertisement(byte[] advertisement, byte[] accessCode) {
        return byteArrayEquals(advertisement, 0, accessCode, 0, 6);
    }

    @Override
    public boolean isBtAddress(String btAddress) {
        String curAddr = mData.btAddress;
        // btAddress must not be null once an address is stored.
        return (curAddr != null && btAddress.equals(curAddr));
    }

    private int getTikOffset(int seconds) {

        long startTime = mVk.getIdentityKeyStartTime();

        // Get the offset of the identity key into the table of keys.
        if (seconds < startTime) {
            // Times before the identity key start time have no key, so computeAccessCode returns
            // null.
            return -1;
        }

        return mVk.getIdentityKeyOffsetByOrder(
                        (int) (seconds - startTime)
                        / mVk.getIdentityKeyPeriod());
    }


    /** Computes an access code for an index. */
    private byte[] computeAccessCode(int virtualKeyIndex) {

        // An index counts hours: index 10 gives 36000 seconds. With start time 0 and a period of
        // 3600, that selects key order 10.
        int timeTik = virtualKeyIndex * 3600;
        int tikOffset = getTikOffset(timeTik);
        if (tikOffset < 0) {
            Log.e(TAG, "No TIK available for vk: " + mVk.getId());
            return null;
        }
        byte[] bAccessCode = null;
        // Prepare the input for the KDF.
        ByteBuffer kdfInput = ByteBuffer.allocate(4);
        // The HMAC input is the index as 4 little-endian bytes. The key is the 16 identity-key
        // bytes at tikOffset. Only the first 6 of the 32 output bytes are compared.
        kdfInput.order(ByteOrder.LITTLE_ENDIAN);
        kdfInput.putInt(virtualKeyIndex);
        kdfInput.flip();
        // HMAC of the index
        SecretKeySpec key = new SecretKeySpec(mVk.getIdentityKeys(), tikOffset, 16,
                "HmacSHA256");
        try {
            Mac hmac = Mac.getInstance("HmacSHA256");
            hmac.init(key);
            hmac.update(kdfInput);
            bAccessCode = hmac.doFinal();
        } catch (NoSuchAlgorithmException e) {
            // should never reach the catch block
            VkLog.addPendingLog(TAG, "Fail to get Mac generator: " + e);
        } catch (InvalidKeyException e) {
            Log.e(TAG, "Invalid key: " + e);
        }
        return bAccessCode;
    }

    private byte[] getAccessCode(int virtualKeyIndex) {
        // Holds up to 4 entries. Null results are never cached, so a missing key is looked up
        // again on every call.
        byte[] accessCode = mAccessCodes.get(virtualKeyIndex);
        if (accessCode == null) {
            accessCode = computeAccessCode(virtualKeyIndex);
            if (accessCode != null) {
                mAccessCodes.put(virtualKeyIndex, accessCode);
            }
        }
        return accessCode;
    }

    @Override
    public void setProvisionFlag(boolean carProvisioned) {
        // Only persist the session data when the state really changes.
        boolean stateModified = false;
        // true also turns STATE_NEWER_VIRTUALKEY_AVAILABLE into STATE_PROVISIONING_DONE. false
        // resets any other state, including STATE_DEVICE_KEY_RECEIVED.
        if (carProvisioned && mData.state != STATE_PROVISIONING_DONE) {
            mData.state = STATE_PROVISIONING_DONE;
            stateModified = true;
        } else if (!carProvisioned && mData.state != STATE_NOT_PROVISIONED) {
            mData.state = STATE_NOT_PROVISIONED;
            stateModified = true;
        }
        if (stateModified) {
            notifySessionDataChange();
        }
    }

    @Override
    public boolean isProvisioned() {
        // STATE_DEVICE_KEY_RECEIVED alone does not count as provisioned.
        return (mData.state == STATE_PROVISIONING_DONE
                || mData.state == STATE_NEWER_VIRTUALKEY_AVAILABLE);
    }

    @Override
    public String getPin() {
        // "000000" is returned when no PIN is held, such as after a failed processResponseToken.
        return (mPin == null) ? "000000" : mPin;
    }

    @Override
    public VirtualKey getVirtualKey() {
        return mVk;
    }

    @Override
    public byte[] generateCmd(byte cmdType, byte[] params) {

        // Frame layout is seq(4) | cmd(1) | params | MAC(8), with the token hash in front of it
        // only in the MAC input. With the default 7 parameter bytes this is 4 + 1 + 7 + 8 = 20, so
        // params is expected to be 7 bytes.
        byte[] buffer = new byte[20 + mTokenHash.length];
        byte[] result = new byte[20];
        byte[] seqCounter = new byte[4];

        ByteBuffer mac = ByteBuffer.wrap(buffer);

        // Update the sequence counter also.
        mData.spSeqCounter++;
        notifySessionDataChange();

        // Prepare MAC hash
        mac.put(mTokenHash);
        BleUtils.encode32bit(mData.spSeqCounter, seqCounter, 0);
        mac.put(seqCounter);
        mac.put(cmdType);

        // Put parameters
        mac.put(mAntiDelayHandler.updateCmdParam(cmdType, params));
        // The MAC covers the hash, the counter, the command and the params, meaning every byte
        // except the last 8, which receive the 8-byte MAC.
        mac.put(mSecureStore.generateMac(mVk.getId(), buffer, 0,
                                buffer.length - 8,
                                8));
        mac.flip();
        // Skip the token hash so only the 20 frame bytes are returned; the hash is part of the MAC
        // input but is never sent.
        mac.position(mTokenHash.length);
        mac.get(result, 0, 20);

        return result;
    }

    @Override
    public byte[] generateCmd(byte cmdType) {
        byte[] params = new byte[7];
        return generateCmd(cmdType, params);
    }

    @Override
    public boolean authenticateRsp(byte[] frame) {
        boolean ret = false;
        do {
            // Any break leaves ret false and changes no session state.
            if (frame.length != 20) {
                break;
            }

            // Parse car sequence number
            int carSeq = BleUtils.decode32bit(frame, 0);

            // Check with last car sequence number
            if (carSeq <= mData.carSeqCounter) {
                break;
            }

            // Prepare MAC hash
            byte[] buffer = new byte[mTokenHash.length + 20 - 8];
            ByteBuffer mac = ByteBuffer.wrap(buffer);
            mac.put(mTokenHash);
            mac.put(frame, 0, buffer.length - mTokenHash.length);
            byte[] calcHmac = mSecureStore.generateMac(mVk.getId(), buffer, 0, buffer.length,
                                8);

            // Compare the computed MAC with the received one.
            if (!byteArrayEquals(calcHmac, 0,
                                 frame, buffer.length - mTokenHash.length,
                                 8)) {
                break;
            }

            // Update with last car sequence number
            mData.carSeqCounter = carSeq;
            notifySessionDataChange();

            // Resynchronize Anti-delay timer.
            mAntiDelayHandler.parseRsp(frame);
            ret = true;
        } while (false);

        return ret;
    }

    @Override
    public String setBtAddress(String btAddress) {
        String prevBtAddress = mData.btAddress;
        mData.btAddress = btAddress;
        notifySessionDataChange();
        return prevBtAddress;
    }

    @Override
    public String getBtAddress() {
        return mData.btAddress;
    }

    //
    // Factory
    //
    public static VirtualKeySession loadOrCreate(final VirtualKey vk,
            final VirtualKeyDao dao, SecureStore secureStore) {
        // A new row starts with state 0, spSeqCounter 0, carSeqCounter -1 and no address.
        SessionData sessionData = dao.getVirtualKeySessionData(vk.getId());
        if (sessionData == null) {
            // Insert new sessiondata
            sessionData = new SessionData(vk.getId());
            dao.insert(sessionData);
        }
        return new VirtualKeySessionSw(vk, dao, secureStore, sessionData);
    }

    /**
     * Deletes the session of a virtual key, if it has session data.
     */
    public static void delete(VirtualKey vk, VirtualKeyDao dao, SecureStore secureStore) {
        SessionData sessionData = dao.getVirtualKeySessionData(vk.getId());
        if (sessionData != null) {
            VirtualKeySession session = new VirtualKeySessionSw(vk, dao, secureStore, sessionData);
            session.delete();
        }
    }

    /**
     * delete securely all data associated with that session.
     */
    @Override
    public void delete() {

        /* Objects to destroy
         * - the Keys in store
         * - the session data in DB (sessiondata)
         */

        if (mData.state != STATE_NOT_PROVISIONED) {
            // The device key is stored only by processResponseToken, which leaves the state
            // different from STATE_NOT_PROVISIONED.
            mSecureStore.deleteDeviceKey(mVk.getId());
        }
        mDao.delete(mData);
    }

    //
    // Response token processing
    //
    @Override
    public boolean processResponseToken(byte[] responseToken,
                                        int headerLength, int payloadLength,
                                        int signatureLength) {
        // Cleared first so that any failure below leaves no PIN from an earlier token.
        mPin = null;
        // prevents any unexpected negative corner cases
        if (signatureLength < 0 || payloadLength < 0 || headerLength < 0) {
            Log.e(TAG, "Invalid header/payload/signature size:"
                    + headerLength + "/" + payloadLength + "/" + signatureLength);
            return false;
        }
        if (signatureLength > 0) {
            // The header starts at offset 0, the payload at headerLength, and the signature at
            // headerLength + payloadLength.
            if (!mSecureStore.verify(mVk.getCarPublicKeyJwk(), responseToken, headerLength,
                    payloadLength, headerLength + payloadLength, signatureLength)) {
                Log.e(TAG, "Invalid signature");
                if (SECURITY_ENFORCE) {
                    return false;
                }
            }
        } else {
            Log.e(TAG, "Signature is missing");
            if (SECURITY_ENFORCE) {
                return false;
            }
        }
        //Signature is OK, so decrypt and store shared secrets
        byte[] responseTokenContent = mSecureStore.decode(mVk.getUserKeyId(), responseToken,
                headerLength, payloadLength);
        if (responseTokenContent == null) {
            Log.e(TAG, "Fail to decode the response token");
            return false;
        }
        // Sanity check: device key (16 bytes) followed by the pin code (6 bytes).
        if (responseTokenContent.length < 16 + 6) {
            Log.e(TAG, "Invalid decoded response token size");
            return false;
        }
        try {
            // Bytes 16 to 21 are the PIN. Bytes past 22 are ignored.
            mPin = new String(responseTokenContent, 16,
                                                   6, "US-ASCII");
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "Invalid Encoding Exception:" + e);
            return false;
        }
        mSecureStore.storeDeviceKey(mVk.getId(), Arrays.copyOfRange(responseTokenContent,
                0, 16));
        // Both counters restart with the new device key. The car must then send at least 1, and
        // the first command uses 1.
        mData.state = STATE_DEVICE_KEY_RECEIVED;
        mData.carSeqCounter = 0;
        mData.spSeqCounter = 0;
        notifySessionDataChange();
        return true;
    }
}
