/*
 * Translates errors reported by InBlueLib into the SDK's own Name values and supplies a readable
 * explanation for each name. Building an MIBError with an InBlueLib.Error stores it and maps it at
 * once through mapErrorToName. After that, getName, toString and getExplanation all read the
 * mapped errorName. The static getExplanation(Name) works on any name, including those never
 * produced from an InBlueLib error, and MIBException.getMessage relies on it. InBlueLib errors
 * without a mapping case become UNKNOWN_INBLUE_ERROR.
 */
package com.obvobex.sdk;

import com.jallazo.inblue.sdk.InBlueLib;

public class MIBError {

    /**
     * One name space for every error the SDK reports. Only some values are produced by
     * mapErrorToName; the rest have to be supplied directly, for example to an MIBException
     * constructor. Both switches in this file select by constant, so declaration order plays no
     * part in mapping or explanations.
     */
    public enum Name{
        
        /**
         * Fallback that the MIBError constructor gives to any InBlueLib error without a case in
         * mapErrorToName. It is distinct from UNKNOWN_ERROR, which is the default name of a fresh
         * MIBException.
         */
        UNKNOWN_INBLUE_ERROR, //Unknown inblue error
        WARNING, //Warning, can be ignored
        /**
         * Produced from InBlueLib NO_ERROR, so an MIBError can also stand for a successful result.
         */
        NO_ERROR,
        
        /**
         * None of the four INBLUE names in this group is produced by mapErrorToName; each only has
         * its own text in getExplanation.
         */
        INBLUE_NETWORK_CNX_ERROR, //INBLUE network error
        INBLUE_INIT_ERROR,        //Inblue init error
        INBLUE_INSTANCE_IS_NULL,  //inblue instance is null
        INBLUE_INIT_TIMEOUT,      //Inblue init timeout
        /** TA error */
        TA_DEPLOYMENT_ERROR,
        /**
         * This name, the next two and TA_PERSONALIZATION_ERROR are produced from InBlueLib
         * WRONG_PIN_CODE, PIN_CODE_BLOCKED, PIN_CODE_EXCEEDED and TA_PERSONALIZATION;
         * TA_DEPLOYMENT_ERROR comes from TA_DEPLOYMENT.
         */
        TA_WRONG_PIN_CODE,
        TA_PIN_CODE_BLOCKED,
        TA_PIN_CODE_EXCEEDED,
        TA_PERSONALIZATION_ERROR,
        /**
         * TA_CORRUPTED and TA_INIT_TIMEOUT have no InBlueLib counterpart in mapErrorToName.
         */
        TA_CORRUPTED,
        TA_INIT_TIMEOUT,
        /** TRX error */
        TRX_REJECT_CMD_INVALID_CREDENTIALS,
        /**
         * Produced from InBlueLib KEY_IS_EXPIRED. Name.KEY_IS_EXPIRED further down is a separate
         * constant that the mapping never yields, so code comparing names must check both if it
         * cares about expiry.
         */
        TRX_REJECT_KEY_EXPIRED,
        /**
         * Produced from InBlueLib KEY_NOT_YET_ACTIVE, not from a clock error of the same name; its
         * explanation treats that case as a TRX clock that needs time synchronization.
         */
        TRX_DESYNCHRONIZED,
        TRX_WRONG_CHALLENGE,
        /**
         * Not produced by the mapping: InBlueLib REPEATED_CHALLENGE becomes BLE_REPEATED_CHALLENGE
         * instead.
         */
        TRX_REPEAT_CHALLENGE,
        TRX_TIME_SYNC_ALREADY_ONGOING,
        TRX_RECEIVED_PACKET_WITH_WRONG_FORMAT,
        /**
         * Produced from InBlueLib TIMEOUT_OCCURRED.
         */
        TRX_PACKET_RECEPTION_TIMEOUT,
        TRX_CNX_INTERRUPTED,
        /**
         * Produced from InBlueLib BLE_CONNECTION_ERROR, which therefore never becomes
         * Name.BLE_CNX_ERROR.
         */
        TRX_CNX_INITIALIZATION_ERROR,
        TRX_CNX_CONNECTING_ERROR,
        TRX_CNX_CONNECTED_ERROR,
        TRX_CNX_DISCONNECTING_ERROR,
        TRX_CNX_NO_BLE,
        /**
         * Sits among the TRX names but has its own explanation, separate from COMMAND_CANCELED
         * further down.
         */
        COMMAND_CANCELED_BY_SDK,
        TRX_CNX_UNAVAILABLE,
        /** BLE Error */
        BLE_CNX_ERROR,
        BLE_GENERAL_ATTRIBUTE_PROTOCOL_FAILED,
        BLE_NOT_ENABLED_ON_DEVICE,
        BLE_SCAN_NOT_RUNNING,
        BLE_SCAN_HAS_BEEN_STOPPED_BY_APP,

        /** MIB API ERROR */
        MIB_API_ERROR,
        MIB_API_CONNECTION_ERROR,
        MIB_API_TIMEOUT_ERROR,
        MIB_API_JSON_PARSE_ERROR,
        MIB_API_NETWORK_ERROR,
        MIB_SDK_NOT_INITIALIZED,
        MIB_SHARE_PREF_NOT_INITIALIZED,
        MIB_KEY_USER_ID_NOT_SET,
        /**
         * A general JSON failure, kept apart from MIB_API_JSON_PARSE_ERROR, which concerns JSON
         * sent by the MIB API.
         */
        JSON_PARSE_ERROR,
        /** End MIB Api error */

        VEHICLE_NOT_AT_PROXIMITY,
        VEHICLE_UNKNOWN_STATUS,
        VEHICLE_IS_NULL,
        VEHICLE_STATUS_CHANGE_TIMEOUT,
        UNKNOWN_COMMAND,
        PUSH_ERROR,
        INBLUE_PUSH_ID_UNDEFINED,
        TOKEN_EMPTY,
        OBVOBEX_LISTENER_NULL,
        BASE_CONTEXT_NULL,
        CALL_INIT_MIB_BEFORE,
        CANNOT_INITIALIZED_SHARED_PREF,
        KEY_USER_NULL,
        NO_PUSH_RECEIVED,

        PLATFORM_ID_EMPTY,
        SPCODE_EMPTY,
        CLIENT_ID_EMPTY,
        CLIENT_SECRET_EMPTY,
        ENV_URL_EMPTY,
        APP_PUSH_NAME_EMPTY,

        TA_PROVIDE_MONITORING_CONNECTION_ERROR,
        TA_SUBSCRIBE_AVAILABLE_TIMEOUT,
        TA_SUBSCRIBE_AVAILABLE_CONNECTION_ERROR,
        TA_ACK_DEPLOYMENT_CONNECTION_ERROR,
        TA_INSTALLATION_5001_ERROR,
        TA_INSTALLATION_5003_ERROR,

        PUSH_ID_TIMEOUT,

        KEY_ID_NOT_SET,
        CIDPU_NOT_SET,
        DEBUGGER_DETECTED, //A debugger is running on the device
        /**
         * Default errorName of MIBException. MIBExceptionApi keeps it when a Volley error matches
         * none of its branches, or when the body has no "error" object.
         */
        UNKNOWN_ERROR,
        COMMAND_CANCELED,
        INBLUE_SDK_TOKEN_EMPTY,

        USER_NOT_INITIALIZED,

        /**
         * WRONG_APP_SIGNATURE: the certificate used to sign the application is not allowed to use the MIB SDK.
         * The certificate must have the <b>SHA-256</b> declared to the MIB Team.
         *
         * To obtain the <b>SHA-256</b> of your certificate, use this command line :
         * <pre>
         * keytool -list -v -keystore {keystore.jks} -alias {alias_name}
         * </pre>
         */
        WRONG_APP_SIGNATURE,
        TA_GTO_PROVIDER_NETWORK_ERROR,
        TA_GTO_PROVIDER_ERROR_7,
        TA_GTO_PROVIDER_ERROR_NO_HOSTNAME,
        TA_INSTALLATION_5004_ERROR,
        TA_INSTALLATION_5006_ERROR,

        INBLUE_SERVER_ERROR,

        PLATFORM_ID_UNKNOWN,
        MISMATCH_PLATFORM_AND_SDK_TYPES,
        SYNC_DATA_NOT_RECEIVED,
        SYNC_DATA_NOT_CHANGED,
        EMPTY_GETENV_ANSWER,
        KEY_NOT_YET_AVAILABLE,
        /**
         * Separate from TRX_REJECT_KEY_EXPIRED, which is the name the InBlueLib KEY_IS_EXPIRED
         * error maps to.
         */
        KEY_IS_EXPIRED,
        CMD_ALREADY_PROCESSING,
        MUST_WAIT_VEHICLE_READY,
        IGNITION_ON,
        SQL_EXCEPTION,
        UNKOWN_LOG_LEVEL_NAME,
        UNKOWN_LOG_LEVEL_CODE,
        VEHICLE_TIME_SYNCHRO_TIMEOUT,
        VEHICLE_TIME_SYNCHRO_ERROR,
        VEHICLE_TIME_SYNCHRO_KEY_REMOVED,
        /**
         * Produced from the InBlueLib constant of the same name, even though it sits among the TRX
         * cases in mapErrorToName.
         */
        NB_COMMAND_MAX_REACHED,
        FAIL_TO_INSTANTIATE_SHARED_SETTINGS,

        /**
         * This name and the next three are produced from InBlueLib INSYNC_NOT_RECEIVED,
         * SCANNING_FAILED, REPEATED_CHALLENGE and GATT_CNX_LOST; the remaining BLE names below are
         * not.
         */
        BLE_INSYNC_NOT_RECEIVED,
        BLE_SCANNING_FAILED,
        BLE_REPEATED_CHALLENGE,
        BLE_GATT_CNX_LOST,
        CANNOT_STOP_BLE_SCAN_COMMAND_IS_PROCESSING,
        CANNOT_STOP_BLE_SCAN_SYNCHRO_IS_PROCESSING,
        BLE_FAILED_TO_START,

        MISMATCH_SDK_VERSION_AND_ENV,
        CANNOT_DETERMINE_IF_ENV_IS_PROD_OR_NOT,
        DEVICE_HAS_NO_AUTHENTICATION
        ;
    }

    /**
     * Mapped name, set by the constructor and read by getName, toString and the instance
     * getExplanation. It is public, so outside code can overwrite it without touching inblueError.
     */
    public Name                errorName;
    /**
     * The raw InBlueLib error. Since the only constructor overwrites it, its NO_ERROR initializer
     * never survives construction.
     */
    public InBlueLib.Error     inblueError = InBlueLib.Error.NO_ERROR;

    /**
     * The only constructor. It requires an InBlueLib error and derives errorName from it straight
     * away.
     */
    public MIBError (InBlueLib.Error err) {

        MIBLog.traceEnter( "MIBError");
        inblueError = err;
        // Must run after inblueError is assigned, because mapErrorToName switches on that field
        // rather than on a parameter.
        mapErrorToName ();

    }

    /**
     * Sets errorName from inblueError with one case per supported InBlueLib constant; every path,
     * the default included, assigns errorName. For example, WRONG_CHALLENGE gives
     * TRX_WRONG_CHALLENGE.
     */
    private void mapErrorToName()
    {
        MIBLog.traceEnter( "MIBError");

        switch (inblueError)
        {
            case NO_ERROR:
                errorName = Name.NO_ERROR;
                break;

            /* TA Error */
            case TA_DEPLOYMENT:
                errorName = Name.TA_DEPLOYMENT_ERROR;
                break;
            case WRONG_PIN_CODE:
                errorName = Name.TA_WRONG_PIN_CODE;
                break;
            case PIN_CODE_BLOCKED:
                errorName = Name.TA_PIN_CODE_BLOCKED;
                break;
            case PIN_CODE_EXCEEDED:
                errorName = Name.TA_PIN_CODE_EXCEEDED;
                break;
            case TA_PERSONALIZATION:
                errorName = Name.TA_PERSONALIZATION_ERROR;
                break;
            /* TRX Error */
            case INVALID_CREDENTIALS:
                errorName = Name.TRX_REJECT_CMD_INVALID_CREDENTIALS;
                break;
            // The InBlueLib key-expiry error maps to the TRX rejection name, not to
            // Name.KEY_IS_EXPIRED.
            case KEY_IS_EXPIRED:
                errorName = Name.TRX_REJECT_KEY_EXPIRED;
                break;
            // An InBlueLib key that is not yet active is reported as TRX_DESYNCHRONIZED.
            case KEY_NOT_YET_ACTIVE:
                errorName = Name.TRX_DESYNCHRONIZED;
                break;
            case WRONG_CHALLENGE:
                errorName = Name.TRX_WRONG_CHALLENGE;
                break;
            case NB_COMMAND_MAX_REACHED:
                errorName = Name.NB_COMMAND_MAX_REACHED;
                break;
            case SYNC_ALREADY_ONGOING:
                errorName = Name.TRX_TIME_SYNC_ALREADY_ONGOING;
                break;
            case RECEIVED_PACKET_WITH_WRONG_FORMAT:
                errorName = Name.TRX_RECEIVED_PACKET_WITH_WRONG_FORMAT;
                break;
            case TIMEOUT_OCCURRED:
                errorName = Name.TRX_PACKET_RECEPTION_TIMEOUT;
                break;
            case CONNECTION_INTERRUPTED_BLE:
                errorName = Name.TRX_CNX_INTERRUPTED;
                break;
            // The InBlueLib BLE connection error is treated as a failed connection initialization.
            case BLE_CONNECTION_ERROR:
                errorName = Name.TRX_CNX_INITIALIZATION_ERROR;
                break;
            /**
             * BLE Error
             */
            case INSYNC_NOT_RECEIVED:
                errorName = Name.BLE_INSYNC_NOT_RECEIVED;
                break;
            case SCANNING_FAILED:
                errorName = Name.BLE_SCANNING_FAILED;
                break;
            // Repeated challenges map to the BLE name, not to TRX_REPEAT_CHALLENGE.
            case REPEATED_CHALLENGE:
                errorName = Name.BLE_REPEATED_CHALLENGE;
                break;
            case GATT_CNX_LOST:
                errorName = Name.BLE_GATT_CNX_LOST;
                break;

            // Any other InBlueLib constant lands here. It is logged by name so the original value
            // stays visible, because the stored name UNKNOWN_INBLUE_ERROR no longer tells which
            // error it was.
            default:
                if (inblueError != null) {
                    MIBLog.logError( "MIBError", "Unknown inblue error: " + inblueError.name());
                } else {
                    MIBLog.logError( "MIBError", "null inblue error");
                }
                errorName = Name.UNKNOWN_INBLUE_ERROR;
                break;
        }
    }

    public Name getName() {
        return errorName;
    }

    /**
     * Delegates to the static overload with the mapped name. A WRONG_CHALLENGE input, for example,
     * yields the TRX_WRONG_CHALLENGE text about the failed challenge.
     */
    public String getExplanation() {
        return getExplanation(errorName);
    }

    /**
     * Returns only the enum constant name, for example "TRX_WRONG_CHALLENGE", without the
     * explanation or the underlying InBlueLib error.
     */
    public String toString() {
        return errorName.name();
    }

    /**
     * Static, so it also serves names raised without an InBlueLib error; MIBException.getMessage
     * returns exactly this text for its errorName.
     */
    public static String getExplanation(Name name) {
        // Every branch of the switch below, the default included, replaces this empty start value,
        // so the result is never an empty string.
        String explanation = "";

        // Each case assigns its own text and breaks; the only fall-through is the pair of TA
        // connection cases further down.
        switch (name) {
            case NO_ERROR:
                explanation = "No error";
                break;
            case WARNING:
                explanation = "Warning, can be ignored";
                break;

            //inblue error
            case INBLUE_NETWORK_CNX_ERROR:
                explanation = "Inblue lib meets a network error";
                break;
            case INBLUE_INIT_ERROR:
                explanation = "Inblue lib cannot initialized";
                break;
            // This message is long because it covers the situations that lead to an initialization
            // timeout, such as switching between preprod and prod builds or updating the app while
            // the network is off.
            case INBLUE_INIT_TIMEOUT:
                explanation = "Inblue lib takes too much time to initialize. " +
                        "If you're developing and have just  " +
                        "switch from a preprod to a prod sdk or the opposite, " +
                        "make a clean on android studio, uninstall the app on the device and relaunch a build. " +
                        "This error also occurs just after updating the app with android studio and the network is disabled on the mobile." +
                        " Enable the network and relaunch the app. " +
                        "Then you can disable the network and relaunch the app. " +
                        "This case cannot happen in production.";
                break;

            /* TA Error */
            case TA_DEPLOYMENT_ERROR:
                explanation = "The TA installation has failed";
                break;
            case TA_WRONG_PIN_CODE:
                explanation = "The pin code is wrong. Unused in V3";
                break;
            case TA_PIN_CODE_BLOCKED:
                explanation = "The pin code is blocked. Unused in V3";
                break;
            case TA_PIN_CODE_EXCEEDED:
                explanation = "Too many tries, the pin code is blocked. Unused in V3";
                break;
            case TA_PERSONALIZATION_ERROR:
                explanation = "The TA initialization has failed. Unused in V3";
                break;
            case TA_CORRUPTED:
                explanation = "The TA is corrupted. It can happen if some network errors happen during the installation.";
                break;
            case TA_INIT_TIMEOUT:
                explanation = "TA takes too much time to finalize. It can happen if some network errors happen during the installation.";
                break;

            /* TRX error */
            case TRX_REJECT_CMD_INVALID_CREDENTIALS:
                explanation = "The challenge between the TRX and the smartphone has failed";
                break;
            case TRX_REJECT_KEY_EXPIRED:
                explanation = "The key is no more available";
                break;
            // The wording gives the retry rule for callers: the synchronization may be requested
            // again after a wait, so a command can be retried after that delay.
            case TRX_DESYNCHRONIZED:
                explanation = "The clock of the TRX has a delay more than 30 min. It needs to be " +
                        "synchronized.  If the process is not automatically  launched just after the failed command," +
                        " it will ask again a time synchronization in 5 min. Wait this delay and retry to run a command.";
                break;
            case TRX_WRONG_CHALLENGE:
                explanation = "Challenge between the TRX and the mobile has failed. This error has been observed when a command is executed immediately after turning on the TRX.";
                break;
            case TRX_REPEAT_CHALLENGE:
                explanation = "Attempt to reuse a challenge of a previous command";
                break;
            case TRX_TIME_SYNC_ALREADY_ONGOING:
                explanation = "The TRX time synchronization has been initiated by another smartphone.";
                break;
            case TRX_RECEIVED_PACKET_WITH_WRONG_FORMAT:
                explanation = "Bad BLE protocol packet received.";
                break;
            case TRX_PACKET_RECEPTION_TIMEOUT:
                explanation = "An awaited BLE packet takes too much time to arrive.";
                break;
            case TRX_CNX_INTERRUPTED:
                explanation = "The BLE connection between the trx and the device has failed.";
                break;
            case TRX_CNX_INITIALIZATION_ERROR:
                explanation = "The connection initialization between the trx and the device has failed.";
                break;
            case TRX_CNX_CONNECTING_ERROR:
                explanation = "The connection is in status CONNECTING and it shouldn't. ";
                break;
            case TRX_CNX_CONNECTED_ERROR:
                explanation = "An error occurred during the connected phase for the TRX-DEVICE communication protocol.";
                break;
            case TRX_CNX_DISCONNECTING_ERROR:
                explanation = "The connection is in status DISCONNECTING and it shouldn't.";
                break;
            case TRX_CNX_NO_BLE:
                explanation = "Device is OUT_OF_RANGE. The command cannot be processed.";
                break;
            case TRX_CNX_UNAVAILABLE:
                explanation = "Connection is in status UNAVAILABLE. The command cannot be processed.";
                break;
            case BLE_CNX_ERROR:
                explanation = "A BLE error occurred during the TRX-DEVICE communication protocol.";
                break;
            case BLE_GENERAL_ATTRIBUTE_PROTOCOL_FAILED:
                explanation = "An GATT BLE error happened.";
                break;
            case BLE_NOT_ENABLED_ON_DEVICE:
                explanation = "BLE is not enabled on the device.";
                break;
            case BLE_SCAN_NOT_RUNNING:
                explanation = "The BLE scan is not running on the device.";
                break;
            case BLE_SCAN_HAS_BEEN_STOPPED_BY_APP:
                explanation = "The BLE scan has explicitly been stop by the app.";
                break;
            case MIB_API_ERROR:
                explanation = "A MIB Api error occurred.";
                break;
            case MIB_API_CONNECTION_ERROR:
                explanation = "A MIB Api connection error occurred.";
                break;
            case MIB_API_TIMEOUT_ERROR:
                explanation = "A MIB Api time out connection error occurred.";
                break;
            case MIB_API_JSON_PARSE_ERROR:
                explanation = "A json sent by the MIB API is not correct.";
                break;
            case MIB_API_NETWORK_ERROR:
                explanation = "A network happened during a MIB api call.";
                break;
            case MIB_SDK_NOT_INITIALIZED:
                explanation = "The MIB sdk failed to initialize.";
                break;
            case MIB_SHARE_PREF_NOT_INITIALIZED:
                explanation = "The stored shared preference failed to initialize.";
                break;
            case MIB_KEY_USER_ID_NOT_SET:
                explanation = "The key user id is not set.";
                break;
            case VEHICLE_NOT_AT_PROXIMITY:
                explanation = "The vehicle is not detected.";
                break;
            case VEHICLE_UNKNOWN_STATUS:
                explanation = "Don't know if the vehicle is closed or open.";
                break;
            case VEHICLE_IS_NULL:
                explanation = "MIB lib internal error, a vehicle object is null.";
                break;
            case VEHICLE_STATUS_CHANGE_TIMEOUT:
                explanation = "The new status (closed or open) takes too much time to be received. If it's systematic and you're performing your tests with a real vehicle " +
                        "and you're trying to open the vehicle, then check doors haven't been closed with the physical key.";
                break;
            case UNKNOWN_COMMAND:
                explanation = "The sent command is unknown.";
                break;
            case UNKNOWN_ERROR:
                explanation = "Unknown error";
                break;
            case PUSH_ERROR:
                explanation = "Something is wrong with firebase push.";
                break;
            case INBLUE_PUSH_ID_UNDEFINED:
                explanation = "The Inblue Push Id is not defined.";
                break;
            case TOKEN_EMPTY:
                explanation = "The MIB authentification token is not set.";
                break;
            case OBVOBEX_LISTENER_NULL:
                explanation = "The obvobex event listener is not set.";
                break;
            case BASE_CONTEXT_NULL:
                explanation = "The base context is not set in the MIB lib.";
                break;
            case CALL_INIT_MIB_BEFORE:
                explanation = "ObvoBexLib.init mub be called before.";
                break;
            case CANNOT_INITIALIZED_SHARED_PREF:
                explanation = "Cannot initialize share preferences.";
                break;
            case KEY_USER_NULL:
                explanation = "The key user is null.";
                break;
            case NO_PUSH_RECEIVED:
                explanation = "No push received: check the network, " +
                        " the app push name (it's displayed in the logcat console), " +
                        "the inblue configuration (ask the MIB team for)";
                break;
            case PLATFORM_ID_EMPTY:
                explanation = "The platform id is not set, ask the MIB team for checking your get env configuration.";
                break;
            case SPCODE_EMPTY:
                explanation = "The spcode is not set, ask the MIB team for checking your get env configuration.";
                break;
            case CLIENT_SECRET_EMPTY:
                explanation = "The client secret id is not set, ask the MIB team for checking your get env configuration.";
                break;
            case CLIENT_ID_EMPTY:
                explanation = "The client  id is not set, ask the MIB team for checking your get env configuration.";
                break;
            case ENV_URL_EMPTY:
                explanation = "The env url is not set, ask the MIB team for checking your get env configuration.";
                break;
            case APP_PUSH_NAME_EMPTY:
                explanation = "The app push name is not set, ask the MIB team for checking your get env configuration.";
                break;
            case TA_PROVIDE_MONITORING_CONNECTION_ERROR:
                explanation = "Failed to connect to TA server";
                break;
            case TA_SUBSCRIBE_AVAILABLE_TIMEOUT:
                explanation = "Connection to TA server has timed out";
                break;
            // Falls through, so this name and the next one share one text, which matches the
            // TA_PROVIDE_MONITORING_CONNECTION_ERROR text word for word.
            case TA_SUBSCRIBE_AVAILABLE_CONNECTION_ERROR:
            case TA_ACK_DEPLOYMENT_CONNECTION_ERROR:
                explanation = "Failed to connect to TA server";
                break;
            case TA_INSTALLATION_5001_ERROR:
                explanation = "Failed to connect to TA server (code: 5001).";
                break;
            case TA_INSTALLATION_5003_ERROR:
                explanation = "Ta corrupted, probably due to an instable network during installation (code: 5003)";
                break;
            // Shares the corrupted-TA wording of the 5003 case; only the code in parentheses tells
            // them apart.
            case TA_GTO_PROVIDER_ERROR_7:
                explanation = "Ta corrupted, probably due to an instable network during installation (code: 7)";
                break;
            case PUSH_ID_TIMEOUT:
                explanation = "The push id is not set and the max wait delay has been reached. " +
                        "First, check the network. " +
                        "If it's ok and you've defined your own firebase service: check the google firebase configuration, " +
                        "the google-services.json file, the firebase service declaration in the manifest. " +
                        "If everything ok, ask the MIB Team to check the app push name.";
                break;
            case KEY_ID_NOT_SET:
                explanation = "The key id is not set";
                break;
            case CIDPU_NOT_SET:
                explanation = "The cidpu is not set";
                break;
            case DEBUGGER_DETECTED:
                explanation = "The debugger is detected during the inblue initialiation or" +
                        "the TA installation. Remove it and restart the app. You can launch the app with the debbuger " +
                        "if the TA installation is already performed or attach it after the TA installation.";
                break;
            case COMMAND_CANCELED:
                explanation = "Command was canceled by the sdk";
                break;
            case INBLUE_SDK_TOKEN_EMPTY:
                explanation = "No token found in inblue sdk identification structure";
                break;
            case JSON_PARSE_ERROR:
                explanation = "Generic json parse error";
                break;
            case USER_NOT_INITIALIZED:
                explanation = "User hasn't be initialized";
                break;
            case WRONG_APP_SIGNATURE:
                // The embedded newlines put the keytool command on its own line when the text is
                // printed.
                explanation = "The certificate used to sign the application is not allowed to use the MIB SDK. " +
                        "The jks you use  must have a sha-256 corresponding to the sha-256 declared to the MIB Team. " +
                        "To obtain the sha-256 of your jks, use: " +
                        "\nkeytool -list -v -keystore {keystore.jks} -alias {alias_name}\n";
                break;
            case TA_GTO_PROVIDER_NETWORK_ERROR:
                explanation = "Connection failed with inBlue server, check your connection.";
                break;
            case TA_GTO_PROVIDER_ERROR_NO_HOSTNAME:
                explanation = "Connection failed with inBlue server, hostname empty, It can happen " +
                        "because  you try to use a prod sdk on a preprod env or the opposite. It could  also happen after a network " +
                        "issue during the installation. In this last  case the TA is corrupted and must be fully reinstalled.";
                break;
            case TA_INSTALLATION_5004_ERROR:
                explanation = "Inblue GTO Server error, should be due to server GTO down";
                break;
            case TA_INSTALLATION_5006_ERROR:
                explanation = "Inblue GTO Server error, TA corrupted, need to clear TA and relaunch";
                break;
            case INBLUE_SERVER_ERROR:
                explanation = "INBLUE server error";
                break;
            case COMMAND_CANCELED_BY_SDK:
                explanation = "Command canceled by the sdk";
                break;
            case PLATFORM_ID_UNKNOWN:
                explanation = "Unknown platform id, ask the mib team to check their server config.";
                break;
            case SYNC_DATA_NOT_RECEIVED:
                explanation = "Sync data not received.";
                break;
            case SYNC_DATA_NOT_CHANGED:
                explanation = "Sync data hasn't changed compared to data stored in cache.";
                break;
            case EMPTY_GETENV_ANSWER:
                explanation = "No MIB Environment parameters received. Check you're using the right MIB environment (prod or integ) " +
                        "when you're calling the MIB sdk initialization.  If ok, ask the MIB team to check your configuration is correctly set.";
                break;
            case KEY_NOT_YET_AVAILABLE:
                explanation = "The key is not yet available";
                break;
            case KEY_IS_EXPIRED:
                explanation = "The key is expired";
                break;
            case CMD_ALREADY_PROCESSING:
                explanation = "A command is already processing. Wait for the current command is ended before retrying.";
                break;
            case MUST_WAIT_VEHICLE_READY:
                explanation = "The vehicle is not yet ready to receive a command. Retry later.";
                break;
            case UNKOWN_LOG_LEVEL_NAME:
                explanation = "Unknown log level name";
                break;
            case UNKOWN_LOG_LEVEL_CODE:
                explanation = "Unknown logcat level code";
                break;
            case SQL_EXCEPTION:
                explanation = "SQL Exception";
                break;
            case VEHICLE_TIME_SYNCHRO_TIMEOUT:
                explanation = "The time synchronisation of the vehicle takes too much time.";
                break;
            case VEHICLE_TIME_SYNCHRO_ERROR:
                explanation = "The time synchronisation has been interrupted.";
                break;
            case VEHICLE_TIME_SYNCHRO_KEY_REMOVED:
                explanation = "The time synchronisation has been interrupted because the key has been removed.";
                break;
            case NB_COMMAND_MAX_REACHED:
                explanation = "The maximal number of commands is reached. Must wait. The error also occurs when the time synchronization of the trx is in progress.";
                break;
            case FAIL_TO_INSTANTIATE_SHARED_SETTINGS:
                explanation = "Cannot instantiate shared settings, received a null value";
                break;
            case IGNITION_ON:
                explanation = "IGNITION is set to ON. Commands cannot be processed.";
                break;
            // Reached for every InBlueLib error that mapErrorToName did not recognize.
            case UNKNOWN_INBLUE_ERROR:
                explanation = "Unknown inblue error";
                break;

            /**
             * BLE Error
             */
            case BLE_INSYNC_NOT_RECEIVED:
                explanation = "The Insync ble packet hasn't been received. Usually it happens because the BLE connection has been interrupted by an external cause.";
                break;
            case BLE_SCANNING_FAILED:
                explanation = "An error occurs during BLE scan.";
                break;
            case BLE_REPEATED_CHALLENGE:
                explanation = "The sdk tries to reuse a challenge already used";
                break;
            case BLE_GATT_CNX_LOST:
                explanation = "The BLE connection with the TRX has been lost. This erreur occurs usually when you are far from the trx";
                break;

            case CANNOT_STOP_BLE_SCAN_COMMAND_IS_PROCESSING:
                explanation = "Cannot stop BLE because a command is processing.";
                break;
            case CANNOT_STOP_BLE_SCAN_SYNCHRO_IS_PROCESSING:
                explanation = "Cannot stop BLE because a time synchronization is processing.";
                break;
            case INBLUE_INSTANCE_IS_NULL:
                explanation = "The inblue lib instance is null";
                break;
            case BLE_FAILED_TO_START:
                explanation = "Failed to start the BLE scan";
                break;
            case MISMATCH_SDK_VERSION_AND_ENV:
                explanation = "You are trying to use a pre-production sdk with the production environment or the opposite.";
                break;
            case CANNOT_DETERMINE_IF_ENV_IS_PROD_OR_NOT:
                explanation = "Unable to determine if the environment is a production one or not. To fix it you can set a value to the MIB env different from 'undefined' or check the appPushName contains '_STAGE_' or '_PROD_' (the case of the characters is not important).";
                break;
            case DEVICE_HAS_NO_AUTHENTICATION:
                explanation = "No authentication is set on the mobile device. Set at least one method.";
                break;
            // Reached by any name without its own case above; with the cases shown,
            // MISMATCH_PLATFORM_AND_SDK_TYPES is the one that gets this text.
            default:
                explanation =  "No detail, probably the dev has forgotten to fill this section, ask him (or her) to complete.";
                break;
        }

        // Always a non-empty human-readable string.
        return explanation;
    }
}
