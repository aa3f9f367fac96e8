/*
 * Drives the secure element's PIN and PUK checks through KeyService and turns each ErrorStatus it
 * answers into SDK errors and SDK states. The operations other than the two remaining-count
 * getters subscribe to one KeyService call and report their outcome only through the two subjects,
 * never as a return value. Callers must therefore subscribe to getErrorObservable and
 * getSdkStateObservable before calling. A correct PIN also clears the vehicle's PIN request
 * through the VehicleManager held as pinRequester, and a successful new PIN makes vehicleManager
 * republish its vehicles.
 */
package com.jallazo.inblue.sdk.keystatus;

import com.jallazo.inblue.sdk.lib.InBlueLibError;
import com.jallazo.inblue.sdk.lib.InBlueState;
import com.jallazo.inblue.sdk.vehiclemanager.VehicleManager;
import com.jallazo.inblue.sdk.vehiclemanager.VehicleView;
import com.jallazo.inblue.sdk.virtualkeymanager.Cidpu;
import com.jallazo.inblue.sdk.virtualkeymanager.ErrorStatus;
import com.jallazo.inblue.sdk.virtualkeymanager.KeyService;
import com.jallazo.inblue.sdk.virtualkeymanager.Pin;
import com.jallazo.inblue.sdk.virtualkeymanager.SixCharId;
import com.jallazo.inblue.utils.sdk.LogManager.LogManager;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

/**
 * The PIN and PUK codes of the secure element: presenting the PIN for a vehicle, setting it
 * with the PUK, unblocking it, and the SDK states that follow.
 */
public class KeyStatusManager {
    public static final String TAG = "InBlue.KeyStatusManager";

    public final VehicleManager vehicleManager;
    public final KeyService keyService;
    /**
     * Used only to push the updated VehicleView back after a correct PIN; it may be the same
     * object as vehicleManager.
     */
    public final VehicleManager pinRequester;
    /**
     * PublishSubjects replay nothing, so an error or state emitted before a subscriber attaches is
     * lost to it. NO_ERROR is emitted here too, as the success signal of presentPinCode.
     */
    public final PublishSubject<InBlueLibError> errorSubject = PublishSubject.create();
    public final PublishSubject<InBlueState> sdkStateSubject = PublishSubject.create();

    public KeyStatusManager(VehicleManager vehicleManager, KeyService keyService, VehicleManager pinRequester) {
        this.vehicleManager = vehicleManager;
        this.keyService = keyService;
        this.pinRequester = pinRequester;
    }

    public Observable<InBlueLibError> getErrorObservable() {
        return errorSubject;
    }

    public Observable<InBlueState> getSdkStateObservable() {
        return sdkStateSubject;
    }

    /** Remaining PUK tries. */
    public int getPukCodeRemainingNumber() {
        // Blocks the calling thread until KeyService emits its first PUK status; the count is that
        // status's getStatus value.
        return keyService.getPukCodeStatus().blockingFirst().getStatus();
    }

    /** Remaining PIN tries. */
    public int getPinCodeRemainingNumber() {
        // The same blocking read as the PUK count, for the PIN status.
        return keyService.getPinCodeStatus().blockingFirst().getStatus();
    }

    /** Presents the PIN code the vehicle asked for. */
    public void presentPinCode(final VehicleView vehicle, String pinCode) {
        final SixCharId pin = new SixCharId(pinCode);
        // A PIN that SixCharId rejects never reaches the secure element; only WRONG_PIN_FORMAT is
        // emitted.
        if (!pin.isValid()) {
            errorSubject.onNext(InBlueLibError.WRONG_PIN_FORMAT);
            return;
        }
        keyService.presentPinCode(Cidpu.fromHexString(vehicle.getCidpu()), pin).subscribe(new Consumer<ErrorStatus>() {
            @Override
            public void accept(ErrorStatus status) {
                if (status.getReason() == ErrorStatus.ErrorReason.NO_ERRROR) {
                    // The view is changed first; updateVehicleView then copies its flag into the
                    // stored vehicle and republishes the vehicle list.
                    vehicle.pinCodeRequested = false;
                    pinRequester.updateVehicleView(vehicle);
                    errorSubject.onNext(InBlueLibError.NO_ERROR);
                } else {
                    onPinError(status);
                }
            }
        }, failure());
    }

    /** Sets a new PIN code, authorised by the PUK. */
    public void setKeyData(String pukCode, String newPinCode) {
        final SixCharId pin = new SixCharId(newPinCode);
        final SixCharId puk = new SixCharId(pukCode);
        if (!pin.isValid() || !puk.isValid()) {
            errorSubject.onNext(InBlueLibError.WRONG_PIN_FORMAT);
            return;
        }
        // The new PIN and the PUK go together in one compareState call, and the secure element's
        // answer decides the outcome.
        keyService.compareState(pin, puk).subscribe(new Consumer<ErrorStatus>() {
            @Override
            public void accept(ErrorStatus status) {
                if (status.getReason() == ErrorStatus.ErrorReason.NO_ERRROR) {
                    sdkStateSubject.onNext(InBlueState.READY);
                    vehicleManager.publishVehicles();
                } else if (status.getReason() == ErrorStatus.ErrorReason.PIN_BLOCKED) {
                    sdkStateSubject.onNext(InBlueState.PUK_CODE_BLOCKED);
                } else {
                    errorSubject.onNext(InBlueLibError.WRONG_PIN_CODE);
                }
            }
        }, failure());
    }

    /** Unblocks the PIN code with the PUK. */
    public void unblockPinCode(String pukCode) {
        // The PUK is passed wrapped in a Pin. The same three-way mapping as setKeyData follows,
        // except that success does not republish the vehicles.
        keyService.unlockPin(new Pin(pukCode)).subscribe(new Consumer<ErrorStatus>() {
            @Override
            public void accept(ErrorStatus status) {
                if (status.getReason() == ErrorStatus.ErrorReason.NO_ERRROR) {
                    sdkStateSubject.onNext(InBlueState.READY);
                } else if (status.getReason() == ErrorStatus.ErrorReason.PIN_BLOCKED) {
                    sdkStateSubject.onNext(InBlueState.PUK_CODE_BLOCKED);
                } else {
                    errorSubject.onNext(InBlueLibError.WRONG_PIN_CODE);
                }
            }
        }, failure());
    }

    /** Asks the application for a PIN code when none is set. */
    public void requestPinCode() {
        keyService.getPinCodeStatus().subscribe(new Consumer<ErrorStatus>() {
            @Override
            public void accept(ErrorStatus status) {
                // A missing PIN is signalled twice, as a state and as an error, so listeners of
                // either stream see it.
                if (status.getReason() == ErrorStatus.ErrorReason.PIN_NOT_SET) {
                    sdkStateSubject.onNext(InBlueState.PIN_CODE_NOT_SET);
                    errorSubject.onNext(InBlueLibError.PIN_CODE_NOT_SET);
                } else if (status.getReason() == ErrorStatus.ErrorReason.PIN_BLOCKED) {
                    sdkStateSubject.onNext(InBlueState.PIN_CODE_BLOCKED);
                } else {
                    sdkStateSubject.onNext(InBlueState.READY);
                }
            }
        }, failure());
    }

    private void onPinError(ErrorStatus status) {
        // Only PIN_BLOCKED also moves the SDK state. WRONG_PIN and PIN_NOT_SET are errors only,
        // and any other reason becomes OTHER_ERROR.
        switch (status.getReason()) {
            case WRONG_PIN:
                errorSubject.onNext(InBlueLibError.WRONG_PIN_CODE);
                break;
            case PIN_BLOCKED:
                errorSubject.onNext(InBlueLibError.PIN_CODE_BLOCKED);
                sdkStateSubject.onNext(InBlueState.PIN_CODE_BLOCKED);
                break;
            case PIN_NOT_SET:
                errorSubject.onNext(InBlueLibError.PIN_CODE_NOT_SET);
                break;
            default:
                errorSubject.onNext(InBlueLibError.OTHER_ERROR);
                break;
        }
    }

    /**
     * A new consumer per call. Every KeyService failure is logged and surfaces as OTHER_ERROR,
     * with no distinction between causes.
     */
    private Consumer<Throwable> failure() {
        return new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) {
                LogManager.e(TAG, "Secure element error: " + e.getMessage());
                errorSubject.onNext(InBlueLibError.OTHER_ERROR);
            }
        };
    }
}
