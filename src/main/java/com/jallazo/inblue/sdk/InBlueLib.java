/*
 * Turns the callbacks of the InBlue service into calls on the app's InBlueLibListener.
 * createInBlueServiceListener builds a ServiceListener whose callbacks first check that a listener
 * is set, then convert library values (InBlueState to State, InBlueLibError to Error) and forward
 * them. Any exception thrown by that conversion or by the listener is logged, so it does not reach
 * the service. The init overloads map the public Environment to InBlueLibEnvironment before
 * calling the inherited init, and refreshTrxInfo works through the inherited mService. State,
 * Error and Environment each keep an int code next to their ordinal, and a lookup by code scans
 * values() and returns null when nothing matches.
 */
package com.jallazo.inblue.sdk;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.jallazo.inblue.sdk.lib.InBlueLibClient;
import com.jallazo.inblue.sdk.lib.InBlueLibEnvironment;
import com.jallazo.inblue.sdk.lib.InBlueLibError;
import com.jallazo.inblue.sdk.lib.InBlueState;
import com.jallazo.inblue.sdk.lib.NotificationInfo;
import com.jallazo.inblue.sdk.service.InBlueService;
import com.jallazo.inblue.sdk.service.ServiceListener;
import com.jallazo.inblue.sdk.vehiclemanager.VehicleView;
import com.jallazo.inblue.sdk.vehiclemanager.pairing.PairingStatus;
import com.jallazo.inblue.utils.sdk.LogManager.LogManager;

import java.util.List;

/**
 * Main SDK entry point. Forwards the events of the InBlue service to the given {@link InBlueLibListener}.
 */
public final class InBlueLib extends InBlueLibClient {

    public static final String INCOMING_PUSH_INBLUE_MESSAGE_INTENT = "incomingMessage";
    /** Intent extra is pushBundle */
    public static final String INCOMING_PUSH_INBLUE_MESSAGE_BUNDLE_KEY = "pushBundle";

    /**
     * May be null; every callback below checks it first, so a null listener means events are
     * received but not forwarded.
     */
    public final InBlueLibListener listener;

    public InBlueLib(InBlueLibListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public ServiceListener createInBlueServiceListener() {
        // Each callback wraps its work in try/catch, so a failing listener or an unmapped value is
        // logged under TAG and the next event is still delivered.
        return new ServiceListener() {

            @Override
            public void onInitSuccess() {
                if (listener != null) {
                    try {
                        listener.onInitSuccess();
                    } catch (Exception e) {
                        LogManager.e(TAG, "Error in InblueLib onInitSuccess() callback: " + e.getMessage());
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onKeyLoading(KeyStatus keyStatus) {
                if (listener != null) {
                    try {
                        // KeyStatus is passed through as is, with no conversion.
                        listener.onKeyLoading(keyStatus);
                    } catch (Exception e) {
                        LogManager.e(TAG, "Error in InblueLib onKeyLoading() callback: " + e.getMessage());
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onStateChanged(final InBlueState state) {
                // Apply state to manager
                if (listener != null) {
                    try {
                        // The state is stored before it is translated, and only when a listener is
                        // set. If getState then throws IllegalArgumentException for a value with
                        // no State code, the new state is already kept but the listener is not
                        // told; the exception is logged in the catch below.
                        updateInBlueState(state);
                        listener.onStateHasChanged(getState(state));
                    } catch (Exception e) {
                        LogManager.e(TAG, "Error in InblueLib onStateHasChanged() callback: " + e.getMessage());
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onUpdate(final List<VehicleView> vehicleViews) {
                if (listener != null) {
                    try {
                        // Only RuntimeException is caught here, unlike the other callbacks, which
                        // catch Exception.
                        listener.onUpdate(vehicleViews);
                    } catch (RuntimeException e) {
                        LogManager.e(TAG, "Error in InblueLib onUpdate() callback: " + e.getMessage());
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(InBlueLibError inBlueLibError) {
                if (listener != null) {
                    try {
                        // getError throws IllegalArgumentException when the library error has no
                        // matching Error code; the catch below logs it and the listener gets no
                        // call for that event.
                        listener.onError(getError(inBlueLibError));
                    } catch (Exception e) {
                        LogManager.e(TAG, "Error in InblueLib onError() callback: " + e.getMessage());
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onPinCodeRequested(final VehicleView vehicleView) {
                // While the stored state is PIN_CODE_BLOCKED, pin requests are dropped without
                // notice; in any other state the VehicleView is handed to the listener as a
                // Vehicle.
                if (listener != null && getCurrentInBlueState() != InBlueState.PIN_CODE_BLOCKED) {
                    try {
                        listener.onPinCodeRequested(vehicleView);
                    } catch (Exception e) {
                        LogManager.e(TAG, "Error in InblueLib onPinCodeRequested() callback: " + e.getMessage());
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onPairingEvent(PairingStatus pairingStatus) {
                // Not used in this class
            }
        };
    }

    /**
     * Matches by code, not by name. For example, PROD has code 4, so it becomes whatever
     * InBlueLibEnvironment.fromValue(4) returns. A null result throws, so an init overload fails
     * before the inherited init runs.
     */
    private InBlueLibEnvironment convert(Environment environment) {
        InBlueLibEnvironment libEnvironment = InBlueLibEnvironment.fromValue(environment.get());
        if (libEnvironment == null) {
            throw new IllegalArgumentException("Environment event " + environment + " is unknown");
        } else {
            return libEnvironment;
        }
    }

    @Override
    public Error getError(InBlueLibError inBlueLibError) throws IllegalArgumentException {
        // Matches by the numeric code of the library error. For example, a library error whose
        // get() is 21 becomes RECEIVING_DATA_TIMEOUT, not the Error at ordinal 21.
        Error error = Error.fromCode(inBlueLibError.get());
        if (error == null) {
            throw new IllegalArgumentException("Error event " + inBlueLibError + " is unknown");
        } else {
            return error;
        }
    }

    @Override
    public State getState(InBlueState inBlueState) throws IllegalArgumentException {
        // Maps the state's getValue() to State.fromCode. Because State codes run 0 to 12 in
        // declaration order, code and ordinal give the same constant.
        State state = State.fromCode(inBlueState.getValue());
        if (state == null) {
            throw new IllegalArgumentException("Error event " + inBlueState + " is unknown");
        } else {
            return state;
        }
    }

    /**
     * Differs from the next overload only in passing hardReset on to the inherited init.
     */
    public void init(Context context, String serverToken, Environment environment, boolean hardReset) {
        init(context, serverToken, convert(environment), hardReset);
    }

    public void init(Context context, String serverToken, Environment environment) {
        init(context, serverToken, convert(environment));
    }

    /**
     * Throws the inherited not-initialized exception when mService is still null. The cast sits
     * inside the try, so a Vehicle that is not a VehicleView is logged like any failure of
     * resetVehicle and is not thrown to the caller.
     */
    public void refreshTrxInfo(Vehicle v) {
        LogManager.i(TAG, "refreshTrxInfo()");
        if (mService == null) {
            throw getNotInitializeException();
        } else {
            try {
                mService.resetVehicle((VehicleView) v);
            } catch (Exception e) {
                LogManager.e(TAG, e.getMessage(), e);
            }
        }
    }

    @Deprecated
    public NotificationInfos getNotificationInfos() {
        // Copies system and token from the inherited notification info into a NotificationInfos;
        // the call needs a non-null result from getInBlueNotificationInfos.
        NotificationInfo inBlueNotificationInfos = getInBlueNotificationInfos();
        return new NotificationInfos(inBlueNotificationInfos.getSystem(), inBlueNotificationInfos.getToken());
    }


    /**
     * Environment
     */
    public enum Environment {

        DEVELOPMENT(0),
        VALIDATION_TEAM(1),
        STAGE(2),
        VT_NEW_FEATURES(3),
        PROD(4);

        /**
         * The value exchanged with the library; convert sends it to
         * InBlueLibEnvironment.fromValue.
         */
        public int code;

        Environment(final int aCode) {
            code = aCode;
        }

        /**
         * Returns null for an out-of-range ordinal instead of throwing. Codes here equal ordinals
         * (0 to 4), so fromOrdinal(n) and fromCode(n) return the same constant.
         */
        public static Environment fromOrdinal(int ordinal) {
            if (ordinal < 0 || ordinal >= values().length) {
                return null;
            }
            return values()[ordinal];
        }

        /**
         * Linear scan over the constants; returns the first one whose code equals the argument, or
         * null when none does.
         */
        public static Environment fromCode(int code) {
            for (Environment environment : values()) {
                if (environment.get() == code) {
                    return environment;
                }
            }
            return null;
        }

        public int get() {
            return code;
        }
    }

    public enum KeyStatus {
        START_LOADING,
        LOADING,
        FINISH_LOADING,
        START_INSTALLATION_KEYS,
        FINISH_INSTALLATION_KEYS
    }

    /**
     * SDK States
     */
    public enum State {

        /**
         * INBLUE not initialized yet.
         */
        NOT_INITIALIZED(0),
        /**
         * SDK initializing.
         */
        INITIALIZING(1),
        /**
         * Telematic application not deployed.
         */
        TA_NOT_DEPLOYED(2),
        /**
         * Telematic application is ready for installation.
         */
        TA_READY_FOR_INSTALLATION(3),
        /**
         * Telematic application deployment in progress.
         */
        TA_INSTALLING(4),
        /**
         * Telematic application finalization in progress.
         */
        TA_FINALIZING(5),
        /**
         * Telematic application personalization in progress.
         */
        TA_PERSONALIZING(6),
        /**
         * Telematic application is personalized pin code is required.
         */
        PIN_CODE_NOT_SET(7),
        /**
         * Telematic application is valid and ready to access platform.
         */
        READY(8),
        /**
         * Telematic application is updating.
         */
        TA_UPDATING(9),
        /**
         * Telematic application is valid but pin code is blocked.
         */
        PIN_CODE_BLOCKED(10),
        /**
         * Telematic application if valid but puk code is blocked.
         */
        PUK_CODE_BLOCKED(11),
        /**
         * Telematic application uninstallation in progress.
         */
        TA_UNINSTALLING(12);


        public int code;

        State(final int aCode) {
            code = aCode;
        }

        public static State fromOrdinal(final int ordinal) {
            if (ordinal < 0 || ordinal >= values().length) {
                return null;
            }
            return State.values()[ordinal];
        }

        /**
         * Returns null for any code outside 0 to 12; getState turns that null into
         * IllegalArgumentException.
         */
        public static State fromCode(int code) {
            for (State state : State.values()) {
                if (state.get() == code) {
                    return state;
                }
            }
            return null;
        }

        public int get() {
            return code;
        }
    }

    /**
     * SDK Error codes
     */
    public enum Error implements Parcelable {


        /**
         * No error.
         */
        NO_ERROR(0),
        /**
         * Scanning failed.
         */
        SCANNING_FAILED(1),
        TA_DEPLOYMENT(2),
        INVALID_CREDENTIALS(3),
        /**
         * Wrong pin code.
         */
        WRONG_PIN_CODE(4),
        /**
         * Pin code blocked.
         */
        PIN_CODE_BLOCKED(5),
        /**
         * Key is expired.
         */
        KEY_IS_EXPIRED(6),
        KEY_NOT_YET_ACTIVE(7),
        PIN_CODE_EXCEEDED(8),
        RIGHTS_REFUSED(9),
        /**
         * Pin code not set by the user.
         */
        PIN_CODE_NOT_SET(10),
        /**
         * Pin code format is wrong.
         */
        WRONG_PIN_FORMAT(11),
        SYNC_ALREADY_ONGOING(12),
        RECEIVED_PACKET_WITH_WRONG_FORMAT(13),
        TIMEOUT_OCCURRED(14),
        CONNECTION_INTERRUPTED_BLE(15),
        /**
         * Bluetooth low energy connection error.
         */
        BLE_CONNECTION_ERROR(16),
        OS_CONNECTION_ERROR(17),
        /**
         * TA personalisation has failed.
         */
        TA_PERSONALIZATION(18),
        /**
         * Receiving data timeout.
         */
        RECEIVING_DATA_TIMEOUT(21),
        OTHER_ERROR(23),
        /**
         * INSYNC data not received.
         */
        INSYNC_NOT_RECEIVED(24),
        /**
         * Diagnostic data not received.
         */
        DIAGNOSTIC_DATA_NOT_RECEIVED(25),
        /**
         * Maximum number of commands reached.
         */
        NB_COMMAND_MAX_REACHED(26),
        /**
         * Challenge response does not match challenge request.
         */
        WRONG_CHALLENGE(28),
        REPEATED_CHALLENGE(29),
        /**
         * Telematic application uninstallation failed.
         */
        TA_UNINSTALLATION_FAILED(30),
        /**
         * Pin code not needed.
         */
        PIN_CODE_NOT_NEEDED(33),
        /**
         * Check for remote diagnostic.
         */
        CHECK_FOR_REMOTE_DIAGNOSTIC(34),
        RKE_SYNC_FLAG_UNSET(35),
        /**
         * Failed to subscribe with status.
         */
        TA_OPERATION_SUBSCRIBE_FAILED(36),
        UNKNOWN_TRX_SYNCHRO_STATE(37),
        FAIL_GET_TRX_SYNC_INFO(38),
        FAIL_GET_PLATFORM_SSYNC(39),
        /**
         * Connection with vehicle was lost.
         */
        GATT_CNX_LOST(40),
        /*
         * Errors the MIB sdk (MIBManager's InBlue listener) tells apart; this InBlue version has no
         * InBlueLibError code for them, so they are never raised here.
         */
        BLUETOOTH_NOT_ENABLED(100),
        GEOLOCATION_NOT_ENABLED(101),
        INVALID_KEY_INFO(102),
        INVALID_KEY_LINK(103),
        MOBILE_IN_ROOMEO_MODE(104),
        EMPTY_APP_METADATA(105),
        KEY_LOADING_FAILURE(106),
        INVALID_SMARTPHONE_REGISTRATION(107),
        SMARTPHONE_REGISTRATION_TOO_OLD(108),
        SMARTPHONE_TABLET_UNKNOWN(109),
        SYNCHRO_CAN_NOT_RELIABLE_SEQUENCE(110),
        CX_DATA_REQUEST_FAIL(111),
        CX_DATA_REQUEST_NO_RESPONSE(112),
        MOBILE_TABLET_TIME_INVALID(113),
        SYNCHRO_CAN_NOT_LOOKING_FOR_RKE(114),
        SYNCHRO_CAN_NOT_COMPUTE_SHIFT(115);

        public int code;

        Error(int code) {
            this.code = code;
        }

        /**
         * Here ordinals and codes differ from RECEIVING_DATA_TIMEOUT on. For example,
         * fromOrdinal(21) is INSYNC_NOT_RECEIVED, while fromCode(21) is RECEIVING_DATA_TIMEOUT.
         * Only the parcel path uses ordinals.
         */
        public static Error fromOrdinal(int ordinal) {
            if (ordinal < 0 || ordinal >= Error.values().length) {
                return null;
            }
            return Error.values()[ordinal];
        }

        /**
         * Every code in this enum is distinct, so at most one constant can match; unknown codes
         * give null.
         */
        public static Error fromCode(int code) {
            for (Error error : Error.values()) {
                if (error.code == code) {
                    return error;
                }
            }
            return null;
        }

        public static final Parcelable.Creator<Error> CREATOR = new Parcelable.Creator<Error>() {
            @Override
            public Error createFromParcel(Parcel in) {
                // Reads back the ordinal written by writeToParcel, so an ordinal the reading side
                // does not know yields null rather than an exception.
                return Error.fromOrdinal(in.readInt());
            }

            @Override
            public Error[] newArray(int size) {
                return new Error[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes the ordinal, not the code, so the two sides of a parcel must declare the
            // constants in the same order; adding a constant in the middle shifts every later
            // value.
            dest.writeInt(ordinal());
        }

    }


    /**
     * An inner, non-static class, so each instance is tied to an InBlueLib instance;
     * getNotificationInfos creates it from the inherited notification info.
     */
    public class NotificationInfos extends NotificationInfo {

        /**
         * Notification infos
         *
         * @param system {@link #getSystem()}
         * @param token  {@link #getToken()}
         */
        public NotificationInfos(String system, String token) {
            super(system, token);
        }
    }


    /**
     * Carries an InBlueLibError, a message and a cause as public fields, and can cross a Parcel.
     * Its own fields hold the cause and message; the Throwable fields set by super() are left
     * empty.
     */
    public static class IBException extends Throwable implements Parcelable {

        public String message;
        public Throwable rootCause;
        public InBlueLibError inblueError;

        /**
         * The plain super() call leaves Throwable's own message empty; getMessage is overridden to
         * return the message field instead.
         */
        public IBException(InBlueLibError inblueError, String message, Throwable rootCause) {
            super();
            this.inblueError = inblueError;
            this.message = message;
            this.rootCause = rootCause;
        }

        /**
         * Reads in the same order writeToParcel writes: error, message, cause text. The cause
         * comes back as a new Throwable that holds only the text, so its original type and stack
         * trace are lost.
         */
        public IBException(Parcel parcel) {

            this.inblueError = parcel.readParcelable(InBlueLibError.class.getClassLoader());
            this.message = parcel.readString();
            String rootCauseDescription = parcel.readString();
            this.rootCause = "null".equals(rootCauseDescription) ? null : new Throwable(rootCauseDescription);
        }

        @Override
        public String getMessage() {
            return message;
        }

        public Throwable getRootCause() {
            return rootCause;
        }

        public InBlueLibError getInblueError() {
            return inblueError;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(inblueError, flags);
            dest.writeString(message);
            // String.valueOf writes "null" for a missing cause, and the Parcel constructor turns
            // that text back into null. Any other cause is sent as its toString() text.
            dest.writeString(String.valueOf(rootCause));

        }

        /**
         * Lets readParcelable and similar calls rebuild an IBException through the Parcel
         * constructor.
         */
        public static final Creator<IBException> CREATOR = new Creator<IBException>() {
            @Override
            public IBException createFromParcel(Parcel source) {
                return new IBException(source);
            }

            @Override
            public IBException[] newArray(int size) {
                return new IBException[size];
            }
        };
    }
}
