/*
 * Declares the callbacks CallbackDispatcher invokes on its single executor thread, one method per
 * library event; an Exception thrown from any of them is logged and the remaining listeners are
 * still called.
 */
package com.jallazo.inblue.sdk.service;

import com.jallazo.inblue.sdk.InBlueLib;
import com.jallazo.inblue.sdk.lib.InBlueLibError;
import com.jallazo.inblue.sdk.lib.InBlueState;
import com.jallazo.inblue.sdk.vehiclemanager.VehicleView;
import com.jallazo.inblue.sdk.vehiclemanager.pairing.PairingStatus;

import java.util.List;

public interface ServiceListener {

    void onInitSuccess();

    void onKeyLoading(InBlueLib.KeyStatus keyStatus);

    void onError(final InBlueLibError error);

    void onStateChanged(InBlueState state);

    void onPinCodeRequested(VehicleView vehicleView);

    void onPairingEvent(PairingStatus event);

    void onUpdate(List<VehicleView> vehicleViews);
}
