package fr.pelderio.sop.vk.internal;

import android.util.Pair;

import fr.pelderio.sop.vk.VirtualKey;

// CHECKSTYLE-OFF:Type Javadoc
// CHECKSTYLE-OFF:Multiple Variable Declarations
public interface VirtualKeySession {

    /**
     * Returns the VirtualKey associated with the session.
     * @return The VirtualKey associated.
     */
    VirtualKey getVirtualKey();

    /**
     * Generates a BLE command.
     * @param cmdType Command code.
     * @return An array of bytes with the command, MAC computed and sequence counter.
     */
    byte[] generateCmd(byte cmdType);

    /**
     * Generates a BLE command with some parameters.
     * @param cmdType Command code.
     * @param params Bare base parameters.
     * @return An array of bytes with the command, parameters, MAC computed and sequence counter.
     */
    byte[] generateCmd(byte cmdType, byte[] params);

    /**
     * Authenticates a response to a command.
     * @param rsp The response to check.
     * @return true: the response is valid. false: the response is invalid.
     */
    boolean authenticateRsp(byte[] rsp);

    /**
     * Deletes securely all data associated with the session.
     */
    void delete();


    /**
     * Processes the response token on JWS/JWE format.
     * - Verifies the signature.
     * - Decodes the JWE and stores the device key.
     * @param responseToken The succeeded response token on JWS/JWE format.
     * @param headerSize Size of the header part.
     * @param payloadSize Size of the payload part.
     * @param signatureSize Size of the signature part.
     * @return true: response token is valid and stored. false: response token is invalid.
     */
    boolean processResponseToken(byte[] responseToken,
                                 int headerSize, int payloadSize, int signatureSize);

    /**
     * Marks the Virtual key as provisioned.
     * @param state true : VK provisioned on the car.
     *              false its provisioned state is unknown.
     */
    void setProvisionFlag(boolean state);

    /**
     * Tells if the Virtual key is provisioned on the car.
     * @return true: VK is provisioned.
     */
    boolean isProvisioned();

    /**
     * Gets the pin code of the session.
     * @return The pin code related to the session: six ASCII characters, example "983764".
     */
    String getPin();

    /**
     * Creates the BLE advertisement frames.
     * Only the first and last access keys are computed.
     * @param advMinMaxVkIdx [min, max] VK index of the advertisement window.
     * @return two BLE advertisements in six bytes : primary and secondary.
     */
    Pair<byte[], byte[]> getExpectedAdvertisements(Pair<Integer, Integer> advMinMaxVkIdx);

    /**
     * Gets the Bluetooth address of the car.
     * @return The Bluetooth address of the car.
     */
    String getBtAddress();

    /**
     * Sets the Bluetooth address of the car.
     * @param btAddress Bluetooth address of the car.
     * @return previous Bluetooth address of the car.
     */
    String setBtAddress(String btAddress);

    /**
     * Tells if the BLE advertisement is valid.
     * @param advertisement An array of six bytes containing the advertising.
     * @param advMinMaxVkIdx [min, max] VK index window of the advertisement.
     * @return true if the advertisement is valid, false in the other case.
     */
    boolean isAdvertisement(byte[] advertisement, Pair<Integer, Integer> advMinMaxVkIdx);

    /**
     * Tells if the address is the connected car address.
     * @param btAddress Bluetooth address of the car.
     * @return true if the Bluetooth address is valid, false in the other case.
     */
    boolean isBtAddress(String btAddress);

    /**
     * Generates the BLE advertisement frame.
     * @param virtualKeyIndex VK index of the advertisement.
     * @return The BLE advertisement in six bytes.
     */
    byte[] getExpectedAdvertisement(int virtualKeyIndex);

}
// CHECKSTYLE-ON:Type Javadoc
// CHECKSTYLE-ON:Multiple Variable Declarations
