/*
 * Decrypts a 16-byte vehicle status block taken from BLE advertising data and turns its bits into
 * a new ScanInfo. fromBytes copies the block out of a larger payload, and applyStatus decrypts it
 * with AES in ECB mode without padding. applyStatus then copies the fields of the given ScanInfo
 * into a fresh builder and sets vehicle flags from decrypted byte 4. For a known OEM type, it also
 * fills a CustomerInfo from byte 5 onward.
 */
package com.jallazo.inblue.communication.vehicle.sdk.crypto;

import com.jallazo.inblue.communication.vehicle.sdk.CustomerInfo;
import com.jallazo.inblue.communication.vehicle.sdk.ScanInfo;
import com.jallazo.inblue.communication.vehicle.sdk.device.advertising.AdvertisingInfoParser.OemType;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * An encrypted status is a 16-bytes field sent in BLE advertising.
 * <p>
 * The Encrypted Status provides information to the applications about the status of the vehicle.
 * It is encrypted with AES (128-Bit) / ECB key
 */
public class EncryptedStatus {
    /**
     * One AES block. With NoPadding, the cipher only accepts input whose length is a multiple of
     * 16, so a status of another length fails in aesDecrypt.
     */
    public static final int STATUS_LENGTH = 16;
    /**
     * Index, within the decrypted block, of the byte that carries the lock, ajar and ignition
     * bits.
     */
    public static final int STATUS_OFFSET = 4;
    public static final byte CUSTOM_NONE = 0;
    public static final byte CUSTOM_1 = 1;
    public static final byte CUSTOM_2 = 2;
    public static final byte CUSTOM_3 = 3;
    public static final byte CUSTOM_4 = 4;
    public static final int DATA_OFFSET = 5;
    /**
     * Index of the OEM-specific byte in the decrypted block. It has the same value as DATA_OFFSET.
     */
    public static final int DATA_INDEX = 5;
    public static final byte MODE_NONE = 0;
    public static final byte MODE_1 = 1;
    public static final byte MODE_2 = 2;
    public static final byte MODE_3 = 3;
    public static final int STATUS_SHIFT = 5;
    public static final byte LEVEL_NONE = 0;
    public static final byte LEVEL_1 = 1;
    public static final byte LEVEL_2 = 2;
    /**
     * Holds the array reference passed to the constructor without copying it. fromBytes always
     * passes a fresh copy.
     */
    public byte[] status;

    public EncryptedStatus(byte[] encryptedStatus) {
        status = encryptedStatus;
    }

    /**
     * Parse a byte array to construct a EncryptedStatus from it.
     *
     * @param raw   The raw byte array.
     * @param index The index of the encrypted status
     * @return an EncryptedStatus.
     * @throws IllegalArgumentException if the byte array is too short.
     */
    public static EncryptedStatus fromBytes(byte[] raw, int index)
            throws IllegalArgumentException {
        // Ensures at least 16 bytes remain from index. For example, a 34-byte payload with index
        // 17 leaves 17 bytes and passes, while index 19 leaves 15 bytes and throws.
        if ((raw.length - index) < STATUS_LENGTH) {
            throw new IllegalArgumentException(
                    "Encrypted status should be at least " + STATUS_LENGTH + " bytes");
        }

        return new EncryptedStatus(Arrays.copyOfRange(raw, index, index + STATUS_LENGTH));
    }

    /**
     * Decode the AES-128 encrypted status in a specific order
     *
     * @param scanInfo    the scanInfo from advertising data
     * @param encryptedId the key that is needed for decryption
     * @return the scanInfo updated with scan status
     */
    public ScanInfo applyStatus(ScanInfo scanInfo, final byte[] encryptedId) {
        // The key must be a valid AES length (16, 24 or 32 bytes), or decryption fails with a
        // RuntimeException. ScanInfoParser passes 16 bytes parsed from 32 hex characters.
        byte[] decryptedPayload = aesDecrypt(this.status, encryptedId);
        ScanInfo.Builder updatedScanInfo = new ScanInfo.Builder();

        // Pass ScanInfo details
        updatedScanInfo.setAntennaId(scanInfo.getAntennaId())
                .setChannelId(scanInfo.getChannelId())
                .setMode(scanInfo.getMode())
                .setVersion(scanInfo.getVersion())
                .setResynchro(scanInfo.getResynchro())
                .setOemId(scanInfo.getOemId());

        byte statusBytes = decryptedPayload[STATUS_OFFSET];
        // The ajar flags are inverted, so a set bit means closed. For example, 0x05 gives lock
        // true, trunk lock true, doors ajar true, trunk ajar true and ignition false. Engine
        // status and hood are always set to fixed values here.
        updatedScanInfo.setTrunkAjarStatus((statusBytes & 0x08) == 0)
                .setTrunkLockStatus((statusBytes & 0x04) != 0)
                .setIgnitionStatus((statusBytes & 0x10) != 0)
                .setLockStatus((statusBytes & 0x01) != 0)
                .setDoorsAjarStatus((statusBytes & 0x02) == 0)
                .setEngineStatus(MODE_NONE)
                .setHoodAjar(false);

        // CustomerInfo is attached only when the OEM id maps to a known OemType. An unknown id
        // leaves it unset.
        final OemType oemType = OemType.fromValue(scanInfo.getOemId());
        if (oemType != null) {
            final CustomerInfo customerInfo = new CustomerInfo();
            switch (oemType) {
                case MIB:
                case P2:
                    // MIB and P2 share one layout: bit 7 is the lock flag, and bits 6 and 5 are
                    // custom statuses one and two.
                    boolean isLockStatus = (decryptedPayload[DATA_INDEX] & 0x80) != 0;
                    customerInfo.setMIBInfo(new CustomerInfo.MIBInfo(isLockStatus));
                    final byte customerStatus1 = (byte) (decryptedPayload[DATA_INDEX] & 0x40);
                    final byte customerStatus2 = (byte) (decryptedPayload[DATA_INDEX] & 0x20);
                    updatedScanInfo.setCustomStatus1(customerStatus1 != 0)
                            .setCustomStatus2(customerStatus2 != 0);
                    break;
                case GEELY:
                    // For GEELY, bit 7 goes first, then bits 6, 5 and 4 are passed in descending
                    // order, and the last four flags are always false.
                    final byte swc = (byte) (decryptedPayload[DATA_INDEX] & 0x80);
                    final byte customerStatus3 = (byte) (decryptedPayload[DATA_INDEX] & 0x10);
                    final byte customerStatus4 = (byte) (decryptedPayload[DATA_INDEX] & 0x20);
                    final byte customerStatus5 = (byte) (decryptedPayload[DATA_INDEX] & 0x40);
                    customerInfo.setGeelyInfo(new CustomerInfo.GeelyInfo(swc != 0,
                            customerStatus5 != 0,
                            customerStatus4 != 0,
                            customerStatus3 != 0,
                            false,
                            false,
                            false,
                            false));
                    break;
                case DAIMLER:
                    // Add the Daimler status in the customer info
                    final byte[] rndParing = Arrays.copyOfRange(decryptedPayload, 5, 9);
                    customerInfo.setDaimlerInfo(new CustomerInfo.DaimlerInfo(rndParing));
                    break;
                default:
                    // do nothing
                    break;
            }
            // Set for every known type, even when the default branch leaves the CustomerInfo
            // empty.
            updatedScanInfo.setCustomerInfo(customerInfo);
        }
        return updatedScanInfo.build();
    }

    /**
     * The checked cipher exceptions are rethrown as an unchecked RuntimeException, so callers need
     * no throws clause.
     */
    private byte[] aesDecrypt(byte[] encryptedPayload, byte[] encryptedId) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            Key secretKey = new SecretKeySpec(encryptedId, "AES");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            return cipher.doFinal(encryptedPayload);
        } catch (NoSuchAlgorithmException
                | NoSuchPaddingException
                | InvalidKeyException
                | BadPaddingException
                | IllegalBlockSizeException e) {
            throw new RuntimeException("AES initialisation error: " + e.getMessage());
        }
    }
}
