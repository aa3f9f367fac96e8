package com.jallazo.inblue.sdk.vehiclemanager.pairing;

/**
 * Class holding keys for pairing.
 */
public class PairingKeys {

    /**
     * First key used in pairing.
     */
    public byte[] keyOne;

    /**
     * Second key used in pairing.
     */
    public byte[] keyTwo;

    /**
     * Third key used in pairing.
     */
    public byte[] keyThree;

    /**
     * Stores the caller's arrays without copying, so later changes to them show through these
     * fields and the getters.
     */
    public PairingKeys(byte[] keyOne, byte[] keyTwo, byte[] keyThree) {
        this.keyOne = keyOne;
        this.keyTwo = keyTwo;
        this.keyThree = keyThree;
    }

    /**
     * Second of three keys.
     * @return key bytes
     */

    public byte[] getKeyTwo() {
        // Returns the stored array itself, not a copy.
        return keyTwo;
    }

    /**
     * First of three keys.
     * @return key bytes
     */

    public byte[] getKeyOne() {
        return keyOne;
    }

    /**
     * Third and last of three keys.
     * @return key bytes
     */

    public byte[] getKeyThree() {
        return keyThree;
    }
}
