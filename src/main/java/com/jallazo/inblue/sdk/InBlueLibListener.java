package com.jallazo.inblue.sdk;

import com.jallazo.inblue.sdk.lib.InBlueLibListenerCommon;

/**
 * InBlueLib skips onPinCodeRequested while the state is PIN_CODE_BLOCKED.
 */
public interface InBlueLibListener extends InBlueLibListenerCommon {

    /**
     * Called when a pin code is needed to access the given vehicle.
     */
    void onPinCodeRequested(Vehicle vehicle);
}
