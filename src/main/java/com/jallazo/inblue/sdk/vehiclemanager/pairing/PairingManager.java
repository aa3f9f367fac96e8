/*
 * Pairs and unpairs a phone with a vehicle through a communication library. Scan results, QR-code
 * payloads and pairing events drive one PairingState field, and results go out on an error subject
 * and an event subject. The QR path decrypts and authenticates the payload in verifyQrCode; if the
 * payload carries a pin code, the next device seen in pairing mode is paired with it. The path
 * without a QR code records a candidate vehicle and waits for startPairingWithoutQrCode. Keys are
 * installed and removed through KeyService, whose asynchronous callbacks set the state and emit
 * results. setOemId must be called before processQrCode, because verification reads oemId.
 */
package com.jallazo.inblue.sdk.vehiclemanager.pairing;

import com.jallazo.inblue.communication.vehicle.sdk.CustomerInfo;
import com.jallazo.inblue.communication.vehicle.sdk.InBlueComLib;
import com.jallazo.inblue.communication.vehicle.sdk.InBlueComLibListener;
import com.jallazo.inblue.communication.vehicle.sdk.InBlueConnection;
import com.jallazo.inblue.communication.vehicle.sdk.InBlueDevice;
import com.jallazo.inblue.sdk.lib.InBlueLibError;
import com.jallazo.inblue.sdk.virtualkeymanager.Cidpu;
import com.jallazo.inblue.sdk.virtualkeymanager.OfflineKey;
import com.jallazo.inblue.sdk.virtualkeymanager.Sidpu;
import com.jallazo.inblue.sdk.virtualkeymanager.KeyService;
import com.jallazo.inblue.utils.sdk.KeyDecryptor;
import com.jallazo.inblue.utils.sdk.LogManager.LogManager;
import com.jallazo.inblue.utils.sdk.Utils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * This class manages the pairing process with a vehicle, and the removal of pairing information.
 */
public class PairingManager {

    // Constants
    public static final String TAG = "PairingManager";

    public final int flagsOffset = 0;
    public final int rndLength = 3;
    public final int pinLengthOffset = rndLength;
    public final int prefixLength = 3;
    public final int pinDigits = 6;
    /**
     * Compared with the length of the hex string, not with bytes, so 32 characters means 16 bytes.
     * That is only enough for the IV, so anything shorter is rejected before it is sliced.
     */
    public final int qrMinLength = 32;
    public final int signedBlockEnd = 38;
    public final int aesKeyLength = 32;
    public final int macOffset = 70;
    /**
     * Plaintext layout used by verifyQrCode: version [0,3), OEM id [3,6), cidpu [6,38), auth seed
     * [38,70), then either the MAC [70,102) or a pin [70,73) followed by the MAC [73,105). Either
     * way the MAC is 32 bytes, the length of an HMAC-SHA256 output.
     */
    public final int versionLength = 3;
    public final int pinCodeEnd = 73;
    public final int macStart = 70;
    public final int keyBlockLength = aesKeyLength;
    /**
     * Gates startSidpuRequest, which does nothing unless this is true and a key service is
     * present.
     */
    public boolean isPairingActive = false;
    /**
     * Set by handleNewDevice when a pairing-mode device with an empty cidpu appears while
     * searching. startPairingWithoutQrCode reads it later. Once the state leaves
     * SEARCHING_FOR_VEHICLE, later devices no longer replace it.
     */
    public InBlueDevice candidateDevice;
    /**
     * A device that handleDeviceChange could not unpair right away. The scan listener unpairs it
     * the next time it is reported in range, then clears this field.
     */
    public InBlueDevice scannedDevice = null;
    /**
     * Registered with the communication library in the constructor. Only onScanEvent acts; the
     * other callbacks ignore their events here.
     */
    public InBlueComLibListener comLibListener = new InBlueComLibListener() {
        @Override
        public void onError(InBlueComLib.Error error) {

        }

        @Override
        public void onDeviceStatusEvent(InBlueDevice device) {

        }

        @Override
        public void onScanEvent(InBlueDevice device) {
            // The null check comes first so the cidpu comparison never dereferences a missing
            // pending device. All three conditions must hold: a device is pending, the cidpu
            // matches, and the device is reported IN_RANGE.
            if ((scannedDevice != null) && (device.getCidpu().equals(scannedDevice.getCidpu())) && (device.getStatus().equals(InBlueDevice.Status.IN_RANGE))) {
                unpairDeviceInternal(scannedDevice);
                // Cleared after unpairing so that later in-range scans of the same vehicle do not
                // unpair it and remove its key again.
                scannedDevice = null;
            }
        }

        @Override
        public void onPairingEvent(InBlueConnection connection, String pinCode, InBlueComLib.PairingEvent event) {

        }

        @Override
        public void onConnectionEvent(InBlueConnection connection) {

        }

        @Override
        public void onDataReceived(InBlueConnection connection, InBlueComLib.ApplicationId applicationId, byte[] data) {

        }
    };
    // Internal variables
    public PairingState state = PairingState.IDLE;
    public InBlueComLib comLib;
    /**
     * PublishSubject hands items only to observers that are subscribed when onNext runs. Errors
     * emitted before a caller subscribes through getErrors are lost.
     */
    public final PublishSubject<InBlueLibError> errorSubject;
    public final PublishSubject<PairingStatus> eventSubject;
    public KeyService keyManager;
    /**
     * Hex form of the 3 pin bytes from a 105-byte QR payload, or null after a 102-byte payload.
     * processQrCode and handleNewDevice branch on it.
     */
    public String pinCode;
    public String oemId;
    /**
     * Maps a device MAC address to the six-digit pin derived from its scan bytes. A newer pin for
     * the same address overwrites the older one.
     */
    public Map<String, String> pinCodesByAddress;
    /**
     * Copy of the last 4-byte random array that was accepted, so that repeated adverts carrying
     * the same bytes are not encrypted again.
     */
    public byte[] lastRndArray;
    /**
     * Fields parsed from the latest QR payload. They are overwritten as soon as the payload has a
     * valid length, even if the OEM id or HMAC check fails afterwards.
     */
    public byte[] version;
    public byte[] oemIdBytes;
    public byte[] cidpu;
    public byte[] authSeed;
    public byte[] mac;
    /**
     * Sidpu passed to the most recent pairDeviceInternal call; null until the first one.
     */
    public Sidpu sidpuInfo;

    /**
     * Creates a new pairing manager.
     *
     * @param comLib     the InBlueComLib that will perform the connection
     * @param keyManager the KeyService for accessing offline keys & encryption
     */
    public PairingManager(InBlueComLib comLib, KeyService keyManager) {
        this.comLib = comLib;
        // The listener is registered for the whole life of this manager; nothing shown here
        // removes it.
        this.comLib.addListener(comLibListener);
        this.keyManager = keyManager;
        // Starting in SEARCHING_FOR_VEHICLE lets handleNewDevice pick up pairing-mode vehicles for
        // the no-QR path right after construction.
        this.state = PairingState.SEARCHING_FOR_VEHICLE;
        this.errorSubject = PublishSubject.create();
        this.eventSubject = PublishSubject.create();
        this.pinCodesByAddress = new HashMap<String, String>();
    }

    /**
     * Decrypts and verifies a scanned QR Code result and stores its parameters.
     *
     * @param scanResult the scanned QR Code payload as hex string
     */
    private boolean verifyQrCode(String scanResult) {
        byte[] plainQrBytes;
        // The length in hex characters: two characters per byte.
        int scanLength = scanResult.length();
        LogManager.i(TAG, "Step 1: Checking QR Code Scan Result length: " + scanLength);
        if (scanLength >= qrMinLength) {
            //step2
            LogManager.i(TAG, "Step 2: Converting QR Code Scan Result to Bytes");

            byte[] encryptedBytes = Utils.hexStringToByteArray(scanResult);

            LogManager.i(TAG, "Step 3: Decrypting the byte array");
            try {
                // The first 16 bytes are the CBC IV and the rest is ciphertext. An input of
                // exactly 32 hex characters leaves no ciphertext. Any exception from the slicing,
                // key setup or decryption (for example a bad key length or bad padding) is caught
                // below and reported as false.
                byte[] iv = Arrays.copyOfRange(encryptedBytes, 0, 16);
                byte[] data = Arrays.copyOfRange(encryptedBytes, 16, encryptedBytes.length);
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

                SecretKeySpec key = new SecretKeySpec(getQrDecryptionKey(), "AES");

                cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));

                plainQrBytes = cipher.doFinal(data);
                LogManager.i(TAG, "Step 3: Decrypting the byte array Result: " + plainQrBytes.length + " bytes");
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }

            LogManager.i(TAG, "Step 4: Getting the parameters");
            // 102 = 3 + 3 + 32 + 32 + 32. The 105-byte form adds 3 pin bytes in front of the MAC.
            // Any other decrypted length is rejected.
            if (plainQrBytes.length == 102) {
                version = Arrays.copyOfRange(plainQrBytes, 0, versionLength);
                oemIdBytes = Arrays.copyOfRange(plainQrBytes, versionLength, versionLength * 2);
                cidpu = Arrays.copyOfRange(plainQrBytes, versionLength * 2, signedBlockEnd);
                authSeed = Arrays.copyOfRange(plainQrBytes, signedBlockEnd, macOffset);
                pinCode = null;
                mac = Arrays.copyOfRange(plainQrBytes, macStart, plainQrBytes.length);
            } else if (plainQrBytes.length == 105) {
                version = Arrays.copyOfRange(plainQrBytes, 0, versionLength);
                oemIdBytes = Arrays.copyOfRange(plainQrBytes, versionLength, versionLength * 2);
                cidpu = Arrays.copyOfRange(plainQrBytes, versionLength * 2, signedBlockEnd);
                authSeed = Arrays.copyOfRange(plainQrBytes, signedBlockEnd, macOffset);
                pinCode = Utils.byteArrayToHexString(Arrays.copyOfRange(plainQrBytes, macOffset, pinCodeEnd));
                mac = Arrays.copyOfRange(plainQrBytes, pinCodeEnd, plainQrBytes.length);
            } else {
                // Returning here leaves the fields that were already assigned in place, so
                // describePairingData and later reads may show data from a rejected payload.
                return false; // Wrong QR Code
            }
            LogManager.i(TAG, "Step 4: Converting the String to byte array result: " + describePairingData());
            // getBytes uses the platform default charset, and the 3 OEM bytes must match it
            // exactly. If setOemId was never called, oemId is null and this line throws
            // NullPointerException, which is outside any try, out of processQrCode.
            Boolean oemIdCheckResult = Arrays.equals(oemId.getBytes(), oemIdBytes);
            LogManager.i(TAG, "Step 5: Checking OEM_ID: " + oemIdCheckResult);
            if (!oemIdCheckResult) {
                return false; // Wrong OEM_ID
            }

            LogManager.i(TAG, "Step 6: Checking HMAC");
            try {
                // The HMAC input is every parsed field in payload order, which is the plaintext
                // without its trailing MAC: 70 bytes, or 73 with a pin.
                byte[] data = version;
                data = Utils.concat(data, oemIdBytes);
                data = Utils.concat(data, cidpu);
                data = Utils.concat(data, authSeed);

                if (pinCode != null) {
                    data = Utils.concat(data, Utils.hexStringToByteArray(pinCode));
                }

                Mac hmac = Mac.getInstance("HmacSHA256");

                SecretKeySpec key = new SecretKeySpec(getHmacKey(), "HmacSHA256");
                hmac.init(key);
                byte[] hmacBytes = hmac.doFinal(data);

                // The stored MAC must equal the 32-byte HMAC-SHA256 result exactly. A MAC of any
                // other length fails the comparison.
                Boolean qrMacCompareResult = Arrays.equals(mac, hmacBytes);
                LogManager.i(TAG, "Step 6: HMAC result: ******");

                LogManager.i(TAG, "Step 6: HMAC Comparison result: " + qrMacCompareResult);
                if (!qrMacCompareResult) {
                    return false; // Invalid HMAC
                }
            } catch (Exception e) {
                LogManager.e(TAG, e.getMessage());
                return false;
            }
        } else {
            return false;
        }

        return true;
    }

    /**
     * Returns a textual representation of the current pairing data for debugging purposes.
     */
    private String describePairingData() {
        // Builds one line per field that is set. Secret fields print only a placeholder, and the
        // OEM id line has no label.
        String result = "";
        if (version != null) {
            result += "version = " + Utils.getHexString(version) + "\n";
        }
        if (oemIdBytes != null) {
            result += "" + Utils.getHexString(oemIdBytes) + "\n";
        }
        if (authSeed != null) {
            result += "******\n";
        }
        if (cidpu != null) {
            result += "cidpu = " + Utils.getHexString(cidpu) + "\n";
        }
        if (pinCode != null) {
            result += "pinCode = ******\n";
        }
        if (mac != null) {
            result += "mac = ******\n";
        }
        return result;
    }

    /**
     * When pairing is active, requests the sidpu and installs pairing keys based on it.
     */
    private void startSidpuRequest() {
        // Without an active pairing flag or a key service this returns without doing anything.
        if (isPairingActive && keyManager != null) {
            // The Disposable is not kept, so the subscription runs until the sidpu source
            // completes or fails. Errors are only logged and not emitted.
            keyManager.getSidpu().subscribe(new Observer<Sidpu>() {
                @Override
                public void onSubscribe(Disposable d) {
                    LogManager.i(TAG, "getSidpu onSubscribe()");
                }

                @Override
                public void onNext(Sidpu sidpu) {
                    LogManager.i(TAG, "getSidpu onNext(): " + sidpu);
                    installPairingKeyInternal(sidpu.toString(), "", "", "", "", "");
                    installPairingKeyInternal(sidpu.toString(), "", "", "", "", "");
                    installPairingKeyInternal(sidpu.toString(), "", "", "", "", "");
                    installPairingKeyInternal(sidpu.toString(), "", "", "", "", "");
                }

                @Override
                public void onError(Throwable e) {
                    LogManager.i(TAG, "getSidpu onError(): " + e.getMessage());
                }

                @Override
                public void onComplete() {
                    LogManager.i(TAG, "getSidpu onComplete()");
                }
            });
        }
    }

    /**
     * Generates the pin code based on the received 4 bytes
     *
     * @param rndArray   the bytes to generate the pin code
     * @param macAddress device mac address
     */
    private void generatePinCode(final byte[] rndArray, final String macAddress) {

        // Arrays.equals treats two nulls as equal, so a null rnd array is skipped while
        // lastRndArray is still null. A non-null array always passes the first time. Equal bytes
        // from repeated adverts are ignored.
        if (!Arrays.equals(lastRndArray, rndArray)) {
            // Arrays that are not 4 bytes long are dropped silently, and lastRndArray stays as it
            // was.
            if (rndArray.length == 4) {
                // The bytes are recorded before the asynchronous encryption. If encryption fails,
                // the same random bytes are not tried again until different bytes arrive.
                lastRndArray = Arrays.copyOf(rndArray, rndArray.length);

                byte[] b = deriveKeyBlock(rndArray);

                // keyManager is dereferenced without a null check here, unlike in the other paths.
                Observable<byte[]> encryptionObservable = keyManager.encrypt(b);
                encryptionObservable.subscribe(new Observer<byte[]>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        LogManager.i(TAG, "encryption of data for pairing onSubscribe()");
                    }

                    @Override
                    public void onNext(byte[] encryptedData) {
                        LogManager.d(TAG, "encryption of data for pairing onNext()");
                        // Only the first six bytes are read, so the encrypted result must be at
                        // least 6 bytes long.
                        if (encryptedData != null) {
                            // One digit per byte, from the first six encrypted bytes
                            String tmp = "";
                            // Masking with 0xFF makes each byte unsigned, so every digit is 0 to
                            // 9. For example 0x9C gives 156 % 10 = 6, and 0xFF gives 255 % 10 = 5.
                            // Without the mask, 0x9C would be -100 and 0xF9 would add "-7" to the
                            // pin.
                            tmp += (encryptedData[0] & 0xFF) % 10;
                            tmp += (encryptedData[1] & 0xFF) % 10;
                            tmp += (encryptedData[2] & 0xFF) % 10;
                            tmp += (encryptedData[3] & 0xFF) % 10;
                            tmp += (encryptedData[4] & 0xFF) % 10;
                            tmp += (encryptedData[5] & 0xFF) % 10;
                            String pinCode = tmp;
                            LogManager.d(TAG, "generated pincode for device with address: " + macAddress);
                            // Replaces any pin stored earlier for the same address.
                            // startPairingWithoutQrCode looks it up by the candidate's MAC
                            // address.
                            pinCodesByAddress.put(macAddress, pinCode);
                        }

                    }

                    @Override
                    public void onError(Throwable e) {

                        LogManager.e(TAG, "encryption of data for pairing onError(): " + e.getMessage());

                    }

                    @Override
                    public void onComplete() {
                        LogManager.d(TAG, "encryption of data for pairing onComplete()");
                    }
                });

            }
        }
    }


    /**
     * Performs the key block derivation process
     *
     * @param rndArray the 4 byte array to derive
     */
    private byte[] deriveKeyBlock(byte[] rndArray) {

        // Builds 8 bytes from the 4 random bytes r0..r3: r0 r1 r2 r3 r3 r1 r2 r0. The caller
        // ensures 4 bytes; a shorter array would throw ArrayIndexOutOfBoundsException.
        byte[] block0 = new byte[8];
        System.arraycopy(rndArray, 0, block0, 0, 4);

        block0[4] = rndArray[3];
        block0[5] = rndArray[1];
        block0[6] = rndArray[2];
        block0[7] = rndArray[0];

        byte[] b = new byte[16];
        System.arraycopy(block0, 0, b, 0, 8);
        // The second half is the bitwise complement of the first. Example: rnd 01 02 03 04 gives
        // 01 02 03 04 04 02 03 01 FE FD FC FB FB FD FC FE, one 16-byte AES block.
        b[0 + 8] = (byte) (block0[0] ^ 0xFF);
        b[1 + 8] = (byte) (block0[1] ^ 0xFF);
        b[2 + 8] = (byte) (block0[2] ^ 0xFF);
        b[3 + 8] = (byte) (block0[3] ^ 0xFF);
        b[4 + 8] = (byte) (block0[4] ^ 0xFF);
        b[5 + 8] = (byte) (block0[5] ^ 0xFF);
        b[6 + 8] = (byte) (block0[6] ^ 0xFF);
        b[7 + 8] = (byte) (block0[7] ^ 0xFF);
        return b;
    }

    /**
     * Encrypts the key block
     *
     * @param flags     the flags to use to encrypt the key block
     * @param r         the random part to encrypt the key block
     * @param b         the block part to use to encrypt the key block
     * @param appOnlyId the app id part to use to encrypt the key block
     * @param zeros     the zeros to use to encrypt the key block
     * @param aesKey    the aes key to use to encrypt the key block
     */
    private byte[] encryptKeyBlock(byte flags, byte[] r, byte[] b, byte[] appOnlyId, byte[] zeros, byte[] aesKey) {
        // The plaintext is flags, r, b, appOnlyId and zeros in that order. With NoPadding the
        // total must be a multiple of 16. From installPairingKeyInternal that is 1 + 4 + 4 plus
        // the two variable arrays, so those two must add up to 7 or 23 bytes.
        byte[] data = new byte[]{flags};
        data = Utils.concat(data, r);
        data = Utils.concat(data, b);
        data = Utils.concat(data, appOnlyId);
        data = Utils.concat(data, zeros);
        SecretKeySpec secretKeySpec = new SecretKeySpec(aesKey, "AES");
        byte[] encryptedData = null;
        try {
            Cipher c = null;
            // Every checked crypto exception is only printed, and the method then returns null.
            // Callers receive null rather than an exception.
            c = Cipher.getInstance("AES/CBC/NoPadding");
            c.init(Cipher.ENCRYPT_MODE, secretKeySpec, new IvParameterSpec(Utils.hexStringToByteArray("00000000000000000000000000000000")));
            encryptedData = c.doFinal(data);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }
        return encryptedData;

    }

    /**
     * Gets the AES key used to decrypt the QR Code block
     */
    private byte[] getQrDecryptionKey() {
        // The decoded bytes become an AES key, so they must be 16, 24 or 32 bytes long. Otherwise
        // key setup fails inside verifyQrCode's try block and verification returns false.
        return Utils.hexStringToByteArray(KeyDecryptor.getDecryptedKey(new byte[]{}));
    }

    /**
     * Gets the HMAC key
     */
    private byte[] getHmacKey() {
        // Used as the HmacSHA256 key in verifyQrCode. A failure here is caught there and reported
        // as an invalid QR code.
        return Utils.hexStringToByteArray(KeyDecryptor.getDecryptedKey(new byte[]{}));
    }
    /*
    ****************************************
    *               CONTROLLERS
    *****************************************
     */

    /**
     * Starts the pairing with the vehicle found in pairing mode without a QR Code.
     * Uses the pin code generated for the address of that vehicle, if any.
     */
    public void startPairingWithoutQrCode() {
        // Valid only after handleNewDevice has recorded a candidate. In any other state this emits
        // PAIRING_FAILED and leaves the state unchanged.
        if (state.equals(PairingState.WAITING_FOR_CONFIRMATION)) {
            LogManager.i(TAG, "startPairingWithoutQrCode()");
            // The state changes before the asynchronous sidpu request, so handlePairingEvent
            // treats the resulting pairing events as part of this sequence. A second call fails
            // the state check instead of starting another pairing.
            state = PairingState.PAIRING_SEQUENCE;
            eventSubject.onNext(PairingStatus.PAIRING_IN_PROGRESS);
            // With no key service, the state stays PAIRING_SEQUENCE after the in-progress event
            // and nothing else happens.
            if (keyManager != null) {
                keyManager.getSidpu().subscribe(new Observer<Sidpu>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        LogManager.i(TAG, "getSidpu onSubscribe()");
                    }

                    @Override
                    public void onNext(Sidpu sidpu) {
                        LogManager.i(TAG, "getSidpu onNext(): " + sidpu);
                        if (candidateDevice != null) {
                            // Null when no pin was derived for this address; pairDeviceInternal
                            // then pairs without a pin.
                            String pinCode = pinCodesByAddress.get(candidateDevice.getMacAddress());
                            pairDeviceInternal(candidateDevice, pinCode, sidpu);
                        } else {
                            // No error is emitted on this path, and the state stays
                            // PAIRING_SEQUENCE.
                            LogManager.w(TAG, "startPairing(), no device to pair !");
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        LogManager.i(TAG, "getSidpu onError(): " + e.getMessage());
                        errorSubject.onNext(InBlueLibError.PAIRING_FAILED);
                        // IDLE is not handled by handleNewDevice, so discovery stays stopped until
                        // a non-SUCCESS pairing event or a key-install callback sets
                        // SEARCHING_FOR_VEHICLE again.
                        state = PairingState.IDLE;
                    }

                    @Override
                    public void onComplete() {
                        LogManager.i(TAG, "getSidpu onComplete()");
                    }
                });
            }
        } else {
            errorSubject.onNext(InBlueLibError.PAIRING_FAILED);
        }
    }

    /**
     * Pairs with the device over BLE, using the pin code when one is given.
     */
    private void pairDeviceInternal(InBlueDevice device, String pinCode, Sidpu sidpuInfo) {
        if (comLib != null) {
            // Stored before pairing starts, so getSidpuInfo already returns it when the pairing
            // events arrive. When comLib is null, neither the sidpu nor the pairing happens.
            this.sidpuInfo = sidpuInfo;
            // A non-null pin selects the pin-code overload of pair. Both branches use BLE.
            if (pinCode != null) {
                comLib.pair(device, InBlueComLib.CommunicationType.BLE, pinCode);
            } else {
                comLib.pair(device, InBlueComLib.CommunicationType.BLE);
            }

        }
    }

    /**
     * Builds a pairing key from the given hex parameters and installs it.
     */
    private void installPairingKeyInternal(String iv, String aesKey, String r, String macKey, String zeros, String b) {
        // Every parameter is a hex string. The key block is encrypted first by encryptKeyBlock,
        // then encrypted again under the same AES key with the given IV.
        OfflineKey.OfflineKeyBuilder builder = new OfflineKey.OfflineKeyBuilder();
        byte[] data = encryptKeyBlock((byte) (0xF0), Utils.hexStringToByteArray(b), Utils.hexStringToByteArray(r), Utils.hexStringToByteArray("00000000"), Utils.hexStringToByteArray("00000000"), Utils.hexStringToByteArray(aesKey));
        SecretKeySpec secretKeySpec = new SecretKeySpec(Utils.hexStringToByteArray(aesKey), "AES");
        String b2 = null;
        try {
            Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
            // NoPadding again, so the output of encryptKeyBlock must be a whole number of 16-byte
            // blocks.
            c.init(Cipher.ENCRYPT_MODE, secretKeySpec, new IvParameterSpec(Utils.hexStringToByteArray(iv)));
            b2 = Utils.byteArrayToHexString(c.doFinal(data));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }
        LogManager.d(TAG, "" + b2);

        String sessionKey = b2 + "0000000000000000" + b + "" + zeros + macKey;

        builder.withMacKey(Utils.hexStringToByteArray(macKey));
        builder.withMasterKey(Utils.hexStringToByteArray(zeros));
        builder.withSessionKey(Utils.hexStringToByteArray(sessionKey));
        // Keys are named with the OEM id, so setOemId should be called before any key is
        // installed.
        builder.withName(oemId);
        if (keyManager != null) {
            keyManager.installNewVehicleKey(builder.build()).subscribe(new Observer<Integer>() {
                @Override
                public void onSubscribe(Disposable d) {
                    LogManager.i(TAG, "installNewVehicleKey onSubscribe()");
                }

                @Override
                public void onNext(Integer level) {
                    LogManager.i(TAG, "installNewVehicleKey onNext(): " + level);
                    // Both the success and the error callback return the state to
                    // SEARCHING_FOR_VEHICLE. Success emits PAIRING_SUCCESS; failure emits
                    // PAIRING_FAILED.
                    state = PairingState.SEARCHING_FOR_VEHICLE;
                    eventSubject.onNext(PairingStatus.PAIRING_SUCCESS);
                }

                @Override
                public void onError(Throwable e) {
                    LogManager.i(TAG, "installNewVehicleKey onError(): " + e.getMessage());
                    state = PairingState.SEARCHING_FOR_VEHICLE;
                    errorSubject.onNext(InBlueLibError.PAIRING_FAILED);
                }

                @Override
                public void onComplete() {
                    LogManager.i(TAG, "installNewVehicleKey onComplete()");
                }
            });
        }
    }

    /**
     * Unpairs the device and removes the key corresponding to its cidpu.
     */
    private void unpairDeviceInternal(InBlueDevice device) {
        // comLib is used without a null check. handleDeviceChange checks it before calling, but
        // the scan-listener path does not.
        comLib.unpair(device, InBlueComLib.CommunicationType.BLE);

        // Key removal starts right away and does not wait for the result of the unpair.
        removeVehicleKey(device.getCidpu());

    }

    /**
     * Removes the key corresponding to the cidpu provided.
     *
     * @param cidpu the cidpu for which to remove the corresponding key
     */
    private void removeVehicleKey(String cidpu) {
        // The hex cidpu string is parsed into a Cidpu before removal. keyManager must be non-null
        // here.
        keyManager.removeKey(Cidpu.fromHexString(cidpu)).subscribe(new Observer<Integer>() {
            @Override
            public void onSubscribe(Disposable d) {
                LogManager.i(TAG, "removeKey onSubscribe()");
            }

            @Override
            public void onNext(Integer integer) {
                LogManager.i(TAG, "removeKey onNext(): " + integer);
                // Emitted for each onNext from removeKey. A failure is only logged, so subscribers
                // to getErrors see nothing when removal fails.
                eventSubject.onNext(PairingStatus.UNPAIRED);
            }

            @Override
            public void onError(Throwable e) {
                LogManager.i(TAG, "removeKey onError(): " + e.getMessage());
            }

            @Override
            public void onComplete() {
                LogManager.i(TAG, "removeKey onComplete()");
            }
        });
    }

    /**
     * Returns a RxJava2 Observable that will publish all error messages emitted from the PairingManager
     */
    public Observable<InBlueLibError> getErrors() {
        // The subject itself, typed as Observable. Subscribers receive only errors emitted after
        // they subscribe.
        return errorSubject;
    }

    /**
     * Returns a RxJava2 Observable that will publish all pairing-related events
     */
    public Observable<PairingStatus> getEvents() {
        return eventSubject;
    }

    /**
     * Sets the OEM_ID. It is checked against the QR Code and used as the name of the installed keys.
     */
    public void setOemId(String oemId) {
        this.oemId = oemId;
    }

    /**
     * Processes the pairing data contained in the provided QR-Code cotent hex string
     *
     * @param data the QR-Code content hex string
     */
    public void processQrCode(String data) {
        // verifyQrCode overwrites the parsed fields even when it returns false.
        boolean dataUsable = verifyQrCode(data);
        if (dataUsable) {
            // Emitted for every payload that passes verification, with or without a pin.
            eventSubject.onNext(PairingStatus.PAIRING_IN_PROGRESS);
            // Only a payload that carries a pin moves the state. The next pairing-mode device seen
            // by handleNewDevice is then paired with that pin. Without a pin, the state is left as
            // it was.
            if (pinCode != null) {
                state = PairingState.SEARCHING_FOR_SELECTED_VEHICLE;
            }
        } else {
            errorSubject.onNext(InBlueLibError.INCORRECT_DATA_FORMAT_FOR_PAIRING);
        }
    }

    /*
    ********************************************
    *               EVENT HANDLERS
    *********************************************
     */

    /**
     * Processes a device reported by the InBlue Com LIB. Generates the pin code for RKE devices
     * that are not bonded, and pairs with a device in pairing mode after a QR Code with pin code was processed.
     *
     * @param device the reported device
     */
    public void handleNewDevice(InBlueDevice device) {
        LogManager.i(TAG, "handleNewDevice()");
        // Pin generation depends only on this scan, not on the pairing state. It needs RKE mode, a
        // scan version of -125 and a device that is not yet bonded.
        if (device.getScanInfo().getMode().isRKE() && device.getScanInfo().getVersion() == -125 && !device.isBonded()) {
            CustomerInfo.DaimlerInfo daimlerInfo = device.getScanInfo().getCustomerInfo().getDaimlerInfo();
            // Devices without this customer info are skipped, and no pin is stored for them.
            if (daimlerInfo != null) {
                generatePinCode(daimlerInfo.getRndPairingArray(), device.getMacAddress());
            }
        }

        if (state.equals(PairingState.SEARCHING_FOR_SELECTED_VEHICLE)) {
            if (device.getScanInfo().getMode().isPairing()) {
                // Set synchronously, before the asynchronous sidpu request, so that another
                // pairing-mode device seen in the meantime does not start a second pairing.
                state = PairingState.PAIRING_SEQUENCE;

                if (keyManager != null) {
                    keyManager.getSidpu().subscribe(new Observer<Sidpu>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            LogManager.i(TAG, "getSidpu onSubscribe()");
                        }

                        @Override
                        public void onNext(Sidpu sidpu) {
                            LogManager.i(TAG, "getSidpu onNext(): " + sidpu);
                            // Pairs with the pin from the QR payload held in the pinCode field,
                            // not with the per-address pin map.
                            pairDeviceInternal(device, pinCode, sidpu);
                        }

                        @Override
                        public void onError(Throwable e) {
                            LogManager.i(TAG, "getSidpu onError(): " + e.getMessage());
                            errorSubject.onNext(InBlueLibError.PAIRING_FAILED);
                            // The sidpu failure ends the sequence in IDLE, as in
                            // startPairingWithoutQrCode.
                            state = PairingState.IDLE;
                        }

                        @Override
                        public void onComplete() {
                            LogManager.i(TAG, "getSidpu onComplete()");
                        }
                    });
                }
            }
        } else if (state.equals(PairingState.SEARCHING_FOR_VEHICLE)) {
            // Writing "".equals(...) makes a null cidpu simply fail the test. Only devices with an
            // empty cidpu that are in pairing mode become the candidate.
            if ("".equals(device.getCidpu()) && device.getScanInfo().getMode().isPairing()) {
                candidateDevice = device;
                state = PairingState.WAITING_FOR_CONFIRMATION;
            }
        }
    }

    /**
     * Handles a device that needs unpairing in three ways. If the device is present, comLib exists
     * and the device is not IN_CONNECTION, it is unpaired at once. If only a cidpu is given, just
     * the key is removed. Otherwise the device is kept for the scan listener to unpair later. A
     * call with both arguments null falls into the last case and cancels any pending device.
     */
    public void handleDeviceChange(String cidpu, InBlueDevice device) {

        if ((this.comLib != null) && (device != null) && (!device.getStatus().equals(InBlueDevice.Status.IN_CONNECTION))) {
            unpairDeviceInternal(device);
        } else if ((device == null) && (cidpu != null)) {
            removeVehicleKey(cidpu);
        } else {
            scannedDevice = device;
        }
    }

    public void handlePairingEvent(InBlueConnection connection, InBlueComLib.PairingEvent event) {
        LogManager.i(TAG, "handlePairingEvent: " + event.name());
        // Only the PAIRING_SEQUENCE state reports SUCCESS or FAILED. Outside it, only UNPAIRED is
        // forwarded.
        if (state.equals(PairingState.PAIRING_SEQUENCE)) {
            switch (event) {
                case SUCCESS:
                    // SUCCESS emits PAIRING_SUCCESS only for a device whose scan version is -125.
                    // For other devices, the success event comes from the later key install in
                    // processPairingData.
                    if (connection.getDevice() != null && connection.getDevice().getScanInfo().getVersion() == -125) {
                        eventSubject.onNext(PairingStatus.PAIRING_SUCCESS);
                    }
                    break;
                case FAILED:
                    errorSubject.onNext(InBlueLibError.PAIRING_FAILED);
                    break;
                default:
                    break;
            }
        } else {
            if (event == InBlueComLib.PairingEvent.UNPAIRED) {
                eventSubject.onNext(PairingStatus.UNPAIRED);
            }
        }
        // Any event other than SUCCESS resets the state, in any state. For example, FAILED in
        // PAIRING_SEQUENCE or UNPAIRED while WAITING_FOR_CONFIRMATION both return to
        // SEARCHING_FOR_VEHICLE. After SUCCESS the state stays PAIRING_SEQUENCE until a
        // key-install callback resets it.
        if (!event.equals(InBlueComLib.PairingEvent.SUCCESS)) {
            state = PairingState.SEARCHING_FOR_VEHICLE;
        }
    }

    /**
     * Installs a new key built from the pairing keys.
     * After installing the key, the state returns to SEARCHING_FOR_VEHICLE and emits a new PAIRING_SUCCESS event.
     *
     * @param pairingKeys the pairing keys to install
     */
    public void processPairingData(PairingKeys pairingKeys) {
        LogManager.i(TAG, "processPairingData()");
        // keyOne becomes the MAC key, keyTwo the master key and keyThree the session key, and the
        // key is named with the OEM id.
        OfflineKey.OfflineKeyBuilder builder = new OfflineKey.OfflineKeyBuilder();
        builder.withMacKey(pairingKeys.getKeyOne())
                .withMasterKey(pairingKeys.getKeyTwo())
                .withSessionKey(pairingKeys.getKeyThree())
                .withName(oemId);
        // With no key service, nothing is installed, no event is emitted and the state is left
        // unchanged.
        if (keyManager != null) {
            keyManager.installNewVehicleKey(builder.build()).subscribe(new Observer<Integer>() {
                @Override
                public void onSubscribe(Disposable d) {
                    LogManager.i(TAG, "installNewVehicleKey onSubscribe()");
                }

                @Override
                public void onNext(Integer level) {
                    LogManager.i(TAG, "installNewVehicleKey onNext(): " + level);
                    state = PairingState.SEARCHING_FOR_VEHICLE;
                    eventSubject.onNext(PairingStatus.PAIRING_SUCCESS);
                }

                @Override
                public void onError(Throwable e) {
                    LogManager.i(TAG, "installNewVehicleKey onError(): " + e.getMessage());
                    state = PairingState.SEARCHING_FOR_VEHICLE;
                    errorSubject.onNext(InBlueLibError.PAIRING_FAILED);
                }

                @Override
                public void onComplete() {
                    LogManager.i(TAG, "installNewVehicleKey onComplete()");
                }
            });
        }
    }

    /**
     * Returns the sidpu received for the last pairing request.
     */
    public Sidpu getSidpuInfo() {
        // Null until pairDeviceInternal has run with a non-null comLib.
        return sidpuInfo;
    }

    /**
     * In this class, SEARCHING_FOR_VEHICLE leads to WAITING_FOR_CONFIRMATION and then to
     * PAIRING_SEQUENCE. A QR payload with a pin leads to SEARCHING_FOR_SELECTED_VEHICLE and then
     * to PAIRING_SEQUENCE. The state returns to SEARCHING_FOR_VEHICLE on a non-SUCCESS event or a
     * key-install result, and goes to IDLE when a sidpu request fails.
     */
    public enum PairingState {
        /**
         * Idling state.
         */
        IDLE,
        /**
         * Waiting for a passkey.
         */
        WAIT_FOR_PASSKEY,
        /**
         * A QR Code with a pin code was processed; searching for the vehicle in pairing mode.
         */
        SEARCHING_FOR_SELECTED_VEHICLE,
        /**
         * A pairing sequence between the smartphone and the vehicle is currently in progress
         */
        PAIRING_SEQUENCE,
        /**
         * The connection is inactive, the smartphone is looking for any vehicle available in BLE range
         * that can accept automatic pairing.
         */
        SEARCHING_FOR_VEHICLE,
        /**
         * A vehicle in pairing mode was found. Awaiting confirmation to start pairing.
         */
        WAITING_FOR_CONFIRMATION
    }
}
