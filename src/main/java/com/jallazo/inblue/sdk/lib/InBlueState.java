package com.jallazo.inblue.sdk.lib;

/**
 * This enumeration describes the different state of the SDK
 *
 */
public enum InBlueState {

    /**
     * The SDK is not initialised
     */
    NOT_INITIALIZED(0),
    /**
     * The SDK is initializing
     */
    INITIALIZING(1),
    /***
     * The TA is not deployed
     */
    TA_NOT_DEPLOYED(2),
    /**
     * The TA is ready for installation
     */
    TA_READY_FOR_INSTALLATION(3),
    /**
     * TA Installing in progress
     */
    TA_INSTALLING(4),
    /**
     * TA Finalization in progress
     */
    TA_FINALIZING(5),
    /**
     * TA Personalization in progress
     */
    TA_PERSONALIZING(6),
    /**
     * PIN CODE is not set
     */
    PIN_CODE_NOT_SET(7),
    /**
     * The SDK is ready for use
     */
    READY(8),
    /**
     * TA updating in progress
     */
    TA_UPDATING(9),
    /**
     * The PIN Code is blocked
     */
    PIN_CODE_BLOCKED(10),
    /**
     * The PUK Code is blocked
     */
    PUK_CODE_BLOCKED(11),
    /**
     * TA uninstalling in progress
     */
    TA_UNINSTALLING(12);

    /**
     * Codes are set explicitly, so reordering the constants does not change them. READY is 8, not
     * the highest value, so the codes do not express progress.
     */
    public int value;

    InBlueState(int value) {
        this.value = value;
    }

    /***
     * Get the state value
     * @return The value of the state
     */
    public int getValue() {
        // Returns the explicit code, not ordinal(), although the two currently coincide
        // (NOT_INITIALIZED 0 through TA_UNINSTALLING 12).
        return value;
    }
}
