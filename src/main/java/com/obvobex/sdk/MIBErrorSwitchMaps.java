/*
 * Builds two static lookup tables that turn a slot index of InBlueLib.Error or MIBError.Name into
 * a small case number, counted from 1 upward, that a switch can branch on. The static initializer
 * fills both arrays once, when the class is first initialized. After that, any reader shares them
 * through the public fields. Each entry writes a fixed slot with a number given in listing order,
 * so slot order and case order often differ. Slots that no entry sets keep Java's default 0, a
 * value no entry assigns.
 */
package com.obvobex.sdk;

import com.jallazo.inblue.sdk.InBlueLib;

/**
 * Lookup tables from enum ordinals to switch case numbers for
 * {@link InBlueLib.Error} and {@link MIBError.Name}.
 */
public class MIBErrorSwitchMaps {
    /**
     * The size comes from values().length of the InBlueLib.Error loaded at runtime, so it tracks
     * that enum's constant count rather than a fixed size. This field initializer runs before the
     * static block below because it comes first in the text, so the block can write into the array
     * at once.
     */
    public static final int[] $SwitchMap$com$jallazo$inblue$sdk$InBlueLib$Error = new int[InBlueLib.Error.values().length];
    /**
     * Blank final field, so the compiler needs exactly one assignment in the static block. That
     * assignment comes only after the InBlueLib.Error table is completely filled.
     */
    public static final int[] $SwitchMap$com$obvobex$sdk$MIBError$Name;

    static {
        // Each entry touches its enum constant first, so a constant missing at runtime is skipped
        try {
            // The local is never read; the read of the constant is what matters. The catch covers
            // only NoSuchFieldError. If a slot index ever reached past the array end, the
            // ArrayIndexOutOfBoundsException would escape the static initializer, and the JVM
            // reports that as ExceptionInInitializerError on first use of the class.
            InBlueLib.Error e = InBlueLib.Error.NO_ERROR;
            // Slot numbers are literals fixed here and are not read from ordinal() at runtime.
            // Each one lines up with its constant only while the enum keeps the same declaration
            // order.
            $SwitchMap$com$jallazo$inblue$sdk$InBlueLib$Error[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            InBlueLib.Error e = InBlueLib.Error.TA_DEPLOYMENT;
            // Slot 1 is skipped here and set much later by SCANNING_FAILED, so TA_DEPLOYMENT gets
            // case 2 while slot 1 ends up holding 18.
            $SwitchMap$com$jallazo$inblue$sdk$InBlueLib$Error[2] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            InBlueLib.Error e = InBlueLib.Error.INVALID_CREDENTIALS;
            $SwitchMap$com$jallazo$inblue$sdk$InBlueLib$Error[3] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            InBlueLib.Error e = InBlueLib.Error.WRONG_PIN_CODE;
            $SwitchMap$com$jallazo$inblue$sdk$InBlueLib$Error[4] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            InBlueLib.Error e = InBlueLib.Error.PIN_CODE_BLOCKED;
            $SwitchMap$com$jallazo$inblue$sdk$InBlueLib$Error[5] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            InBlueLib.Error e = InBlueLib.Error.KEY_IS_EXPIRED;
            $SwitchMap$com$jallazo$inblue$sdk$InBlueLib$Error[6] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            InBlueLib.Error e = InBlueLib.Error.KEY_NOT_YET_ACTIVE;
            $SwitchMap$com$jallazo$inblue$sdk$InBlueLib$Error[7] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            InBlueLib.Error e = InBlueLib.Error.WRONG_CHALLENGE;
            // Case numbers follow the listing, not the slot. WRONG_CHALLENGE in slot 24 gets 8,
            // and the next entry, NB_COMMAND_MAX_REACHED in slot 23, gets 9.
            $SwitchMap$com$jallazo$inblue$sdk$InBlueLib$Error[24] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            InBlueLib.Error e = InBlueLib.Error.NB_COMMAND_MAX_REACHED;
            $SwitchMap$com$jallazo$inblue$sdk$InBlueLib$Error[23] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            InBlueLib.Error e = InBlueLib.Error.PIN_CODE_EXCEEDED;
            // PIN_CODE_EXCEEDED goes in slot 8 with case 10. Slots 9, 10 and 11 are set by no
            // entry and stay 0.
            $SwitchMap$com$jallazo$inblue$sdk$InBlueLib$Error[8] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            InBlueLib.Error e = InBlueLib.Error.SYNC_ALREADY_ONGOING;
            $SwitchMap$com$jallazo$inblue$sdk$InBlueLib$Error[12] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            InBlueLib.Error e = InBlueLib.Error.RECEIVED_PACKET_WITH_WRONG_FORMAT;
            $SwitchMap$com$jallazo$inblue$sdk$InBlueLib$Error[13] = 12;
        } catch (NoSuchFieldError e) {}
        try {
            InBlueLib.Error e = InBlueLib.Error.TIMEOUT_OCCURRED;
            $SwitchMap$com$jallazo$inblue$sdk$InBlueLib$Error[14] = 13;
        } catch (NoSuchFieldError e) {}
        try {
            InBlueLib.Error e = InBlueLib.Error.CONNECTION_INTERRUPTED_BLE;
            $SwitchMap$com$jallazo$inblue$sdk$InBlueLib$Error[15] = 14;
        } catch (NoSuchFieldError e) {}
        try {
            InBlueLib.Error e = InBlueLib.Error.BLE_CONNECTION_ERROR;
            $SwitchMap$com$jallazo$inblue$sdk$InBlueLib$Error[16] = 15;
        } catch (NoSuchFieldError e) {}
        try {
            InBlueLib.Error e = InBlueLib.Error.TA_PERSONALIZATION;
            // Slot 17 is passed over between BLE_CONNECTION_ERROR at 16 and this slot 18. It stays
            // 0, as do slots 19, 20 and 22 further on.
            $SwitchMap$com$jallazo$inblue$sdk$InBlueLib$Error[18] = 16;
        } catch (NoSuchFieldError e) {}
        try {
            InBlueLib.Error e = InBlueLib.Error.INSYNC_NOT_RECEIVED;
            $SwitchMap$com$jallazo$inblue$sdk$InBlueLib$Error[21] = 17;
        } catch (NoSuchFieldError e) {}
        try {
            InBlueLib.Error e = InBlueLib.Error.SCANNING_FAILED;
            // This entry fills the low slot 1 that the early entries passed over. It gets case 18
            // because of its place in the listing.
            $SwitchMap$com$jallazo$inblue$sdk$InBlueLib$Error[1] = 18;
        } catch (NoSuchFieldError e) {}
        try {
            InBlueLib.Error e = InBlueLib.Error.REPEATED_CHALLENGE;
            $SwitchMap$com$jallazo$inblue$sdk$InBlueLib$Error[25] = 19;
        } catch (NoSuchFieldError e) {}
        try {
            InBlueLib.Error e = InBlueLib.Error.GATT_CNX_LOST;
            // Slot 34 is the highest one written in this table, so InBlueLib.Error needs at least
            // 35 constants for this store to stay in bounds. This is the last of 20 entries, so
            // this table holds cases 1 to 20, and slots 26 to 33 remain 0.
            $SwitchMap$com$jallazo$inblue$sdk$InBlueLib$Error[34] = 20;
        } catch (NoSuchFieldError e) {}
        // The second table is created only here, sized from the runtime MIBError.Name.values().
        // From this line on, all writes go to this array.
        $SwitchMap$com$obvobex$sdk$MIBError$Name = new int[MIBError.Name.values().length];
        try {
            MIBError.Name name = MIBError.Name.NO_ERROR;
            // NO_ERROR takes case 1 in both tables, but its slot differs: 0 in the InBlueLib.Error
            // table, 2 here. WARNING then takes slot 1 with case 2.
            $SwitchMap$com$obvobex$sdk$MIBError$Name[2] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.WARNING;
            $SwitchMap$com$obvobex$sdk$MIBError$Name[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.INBLUE_NETWORK_CNX_ERROR;
            $SwitchMap$com$obvobex$sdk$MIBError$Name[3] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.INBLUE_INIT_ERROR;
            $SwitchMap$com$obvobex$sdk$MIBError$Name[4] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.INBLUE_INIT_TIMEOUT;
            // Slot 5 is skipped between INBLUE_INIT_ERROR and this entry. It is filled near the
            // end by INBLUE_INSTANCE_IS_NULL with case 108.
            $SwitchMap$com$obvobex$sdk$MIBError$Name[6] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.TA_DEPLOYMENT_ERROR;
            $SwitchMap$com$obvobex$sdk$MIBError$Name[7] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.TA_WRONG_PIN_CODE;
            $SwitchMap$com$obvobex$sdk$MIBError$Name[8] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.TA_PIN_CODE_BLOCKED;
            $SwitchMap$com$obvobex$sdk$MIBError$Name[9] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.TA_PIN_CODE_EXCEEDED;
            $SwitchMap$com$obvobex$sdk$MIBError$Name[10] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.TA_PERSONALIZATION_ERROR;
            $SwitchMap$com$obvobex$sdk$MIBError$Name[11] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.TA_CORRUPTED;
            $SwitchMap$com$obvobex$sdk$MIBError$Name[12] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.TA_INIT_TIMEOUT;
            $SwitchMap$com$obvobex$sdk$MIBError$Name[13] = 12;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.TRX_REJECT_CMD_INVALID_CREDENTIALS;
            $SwitchMap$com$obvobex$sdk$MIBError$Name[14] = 13;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.TRX_REJECT_KEY_EXPIRED;
            $SwitchMap$com$obvobex$sdk$MIBError$Name[15] = 14;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.TRX_DESYNCHRONIZED;
            $SwitchMap$com$obvobex$sdk$MIBError$Name[16] = 15;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.TRX_WRONG_CHALLENGE;
            $SwitchMap$com$obvobex$sdk$MIBError$Name[17] = 16;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.TRX_REPEAT_CHALLENGE;
            $SwitchMap$com$obvobex$sdk$MIBError$Name[18] = 17;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.TRX_TIME_SYNC_ALREADY_ONGOING;
            $SwitchMap$com$obvobex$sdk$MIBError$Name[19] = 18;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.TRX_RECEIVED_PACKET_WITH_WRONG_FORMAT;
            $SwitchMap$com$obvobex$sdk$MIBError$Name[20] = 19;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.TRX_PACKET_RECEPTION_TIMEOUT;
            $SwitchMap$com$obvobex$sdk$MIBError$Name[21] = 20;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.TRX_CNX_INTERRUPTED;
            $SwitchMap$com$obvobex$sdk$MIBError$Name[22] = 21;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.TRX_CNX_INITIALIZATION_ERROR;
            $SwitchMap$com$obvobex$sdk$MIBError$Name[23] = 22;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.TRX_CNX_CONNECTING_ERROR;
            $SwitchMap$com$obvobex$sdk$MIBError$Name[24] = 23;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.TRX_CNX_CONNECTED_ERROR;
            $SwitchMap$com$obvobex$sdk$MIBError$Name[25] = 24;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.TRX_CNX_DISCONNECTING_ERROR;
            $SwitchMap$com$obvobex$sdk$MIBError$Name[26] = 25;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.TRX_CNX_NO_BLE;
            $SwitchMap$com$obvobex$sdk$MIBError$Name[27] = 26;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.TRX_CNX_UNAVAILABLE;
            // Slot 28 is jumped over here. COMMAND_CANCELED_BY_SDK sets it much later with case
            // 83.
            $SwitchMap$com$obvobex$sdk$MIBError$Name[29] = 27;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.BLE_CNX_ERROR;
            $SwitchMap$com$obvobex$sdk$MIBError$Name[30] = 28;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.BLE_GENERAL_ATTRIBUTE_PROTOCOL_FAILED;
            $SwitchMap$com$obvobex$sdk$MIBError$Name[31] = 29;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.BLE_NOT_ENABLED_ON_DEVICE;
            $SwitchMap$com$obvobex$sdk$MIBError$Name[32] = 30;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.BLE_SCAN_NOT_RUNNING;
            $SwitchMap$com$obvobex$sdk$MIBError$Name[33] = 31;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.BLE_SCAN_HAS_BEEN_STOPPED_BY_APP;
            $SwitchMap$com$obvobex$sdk$MIBError$Name[34] = 32;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.MIB_API_ERROR;
            $SwitchMap$com$obvobex$sdk$MIBError$Name[35] = 33;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.MIB_API_CONNECTION_ERROR;
            $SwitchMap$com$obvobex$sdk$MIBError$Name[36] = 34;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.MIB_API_TIMEOUT_ERROR;
            $SwitchMap$com$obvobex$sdk$MIBError$Name[37] = 35;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.MIB_API_JSON_PARSE_ERROR;
            $SwitchMap$com$obvobex$sdk$MIBError$Name[38] = 36;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.MIB_API_NETWORK_ERROR;
            $SwitchMap$com$obvobex$sdk$MIBError$Name[39] = 37;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.MIB_SDK_NOT_INITIALIZED;
            $SwitchMap$com$obvobex$sdk$MIBError$Name[40] = 38;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.MIB_SHARE_PREF_NOT_INITIALIZED;
            $SwitchMap$com$obvobex$sdk$MIBError$Name[41] = 39;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.MIB_KEY_USER_ID_NOT_SET;
            $SwitchMap$com$obvobex$sdk$MIBError$Name[42] = 40;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.VEHICLE_NOT_AT_PROXIMITY;
            // Slot 43 is skipped between MIB_KEY_USER_ID_NOT_SET at 42 and this slot 44.
            // JSON_PARSE_ERROR fills it later with case 75.
            $SwitchMap$com$obvobex$sdk$MIBError$Name[44] = 41;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.VEHICLE_UNKNOWN_STATUS;
            $SwitchMap$com$obvobex$sdk$MIBError$Name[45] = 42;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.VEHICLE_IS_NULL;
            $SwitchMap$com$obvobex$sdk$MIBError$Name[46] = 43;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.VEHICLE_STATUS_CHANGE_TIMEOUT;
            $SwitchMap$com$obvobex$sdk$MIBError$Name[47] = 44;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.UNKNOWN_COMMAND;
            $SwitchMap$com$obvobex$sdk$MIBError$Name[48] = 45;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.UNKNOWN_ERROR;
            // UNKNOWN_ERROR sits in slot 74, out of step with its neighbours in slots 48 and 49.
            // It still gets the next case in the listing, 46.
            $SwitchMap$com$obvobex$sdk$MIBError$Name[74] = 46;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.PUSH_ERROR;
            $SwitchMap$com$obvobex$sdk$MIBError$Name[49] = 47;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.INBLUE_PUSH_ID_UNDEFINED;
            $SwitchMap$com$obvobex$sdk$MIBError$Name[50] = 48;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.TOKEN_EMPTY;
            $SwitchMap$com$obvobex$sdk$MIBError$Name[51] = 49;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.OBVOBEX_LISTENER_NULL;
            $SwitchMap$com$obvobex$sdk$MIBError$Name[52] = 50;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.BASE_CONTEXT_NULL;
            $SwitchMap$com$obvobex$sdk$MIBError$Name[53] = 51;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.CALL_INIT_MIB_BEFORE;
            $SwitchMap$com$obvobex$sdk$MIBError$Name[54] = 52;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.CANNOT_INITIALIZED_SHARED_PREF;
            $SwitchMap$com$obvobex$sdk$MIBError$Name[55] = 53;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.KEY_USER_NULL;
            $SwitchMap$com$obvobex$sdk$MIBError$Name[56] = 54;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.NO_PUSH_RECEIVED;
            $SwitchMap$com$obvobex$sdk$MIBError$Name[57] = 55;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.PLATFORM_ID_EMPTY;
            $SwitchMap$com$obvobex$sdk$MIBError$Name[58] = 56;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.SPCODE_EMPTY;
            $SwitchMap$com$obvobex$sdk$MIBError$Name[59] = 57;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.CLIENT_SECRET_EMPTY;
            // Here and in the next entry the slots swap relative to the listing: slot 61 gets 58
            // and slot 60 gets 59.
            $SwitchMap$com$obvobex$sdk$MIBError$Name[61] = 58;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.CLIENT_ID_EMPTY;
            $SwitchMap$com$obvobex$sdk$MIBError$Name[60] = 59;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.ENV_URL_EMPTY;
            $SwitchMap$com$obvobex$sdk$MIBError$Name[62] = 60;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.APP_PUSH_NAME_EMPTY;
            $SwitchMap$com$obvobex$sdk$MIBError$Name[63] = 61;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.TA_PROVIDE_MONITORING_CONNECTION_ERROR;
            $SwitchMap$com$obvobex$sdk$MIBError$Name[64] = 62;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.TA_SUBSCRIBE_AVAILABLE_TIMEOUT;
            $SwitchMap$com$obvobex$sdk$MIBError$Name[65] = 63;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.TA_SUBSCRIBE_AVAILABLE_CONNECTION_ERROR;
            $SwitchMap$com$obvobex$sdk$MIBError$Name[66] = 64;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.TA_ACK_DEPLOYMENT_CONNECTION_ERROR;
            $SwitchMap$com$obvobex$sdk$MIBError$Name[67] = 65;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.TA_INSTALLATION_5001_ERROR;
            $SwitchMap$com$obvobex$sdk$MIBError$Name[68] = 66;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.TA_INSTALLATION_5003_ERROR;
            $SwitchMap$com$obvobex$sdk$MIBError$Name[69] = 67;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.TA_GTO_PROVIDER_ERROR_7;
            // Slot 80 gets case 68 here. The following entries then fill slots 70 to 79 with cases
            // 69 to 78.
            $SwitchMap$com$obvobex$sdk$MIBError$Name[80] = 68;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.PUSH_ID_TIMEOUT;
            $SwitchMap$com$obvobex$sdk$MIBError$Name[70] = 69;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.KEY_ID_NOT_SET;
            $SwitchMap$com$obvobex$sdk$MIBError$Name[71] = 70;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.CIDPU_NOT_SET;
            $SwitchMap$com$obvobex$sdk$MIBError$Name[72] = 71;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.DEBUGGER_DETECTED;
            $SwitchMap$com$obvobex$sdk$MIBError$Name[73] = 72;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.COMMAND_CANCELED;
            $SwitchMap$com$obvobex$sdk$MIBError$Name[75] = 73;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.INBLUE_SDK_TOKEN_EMPTY;
            $SwitchMap$com$obvobex$sdk$MIBError$Name[76] = 74;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.JSON_PARSE_ERROR;
            $SwitchMap$com$obvobex$sdk$MIBError$Name[43] = 75;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.USER_NOT_INITIALIZED;
            $SwitchMap$com$obvobex$sdk$MIBError$Name[77] = 76;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.WRONG_APP_SIGNATURE;
            $SwitchMap$com$obvobex$sdk$MIBError$Name[78] = 77;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.TA_GTO_PROVIDER_NETWORK_ERROR;
            $SwitchMap$com$obvobex$sdk$MIBError$Name[79] = 78;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.TA_GTO_PROVIDER_ERROR_NO_HOSTNAME;
            $SwitchMap$com$obvobex$sdk$MIBError$Name[81] = 79;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.TA_INSTALLATION_5004_ERROR;
            $SwitchMap$com$obvobex$sdk$MIBError$Name[82] = 80;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.TA_INSTALLATION_5006_ERROR;
            $SwitchMap$com$obvobex$sdk$MIBError$Name[83] = 81;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.INBLUE_SERVER_ERROR;
            $SwitchMap$com$obvobex$sdk$MIBError$Name[84] = 82;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.COMMAND_CANCELED_BY_SDK;
            $SwitchMap$com$obvobex$sdk$MIBError$Name[28] = 83;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.PLATFORM_ID_UNKNOWN;
            // After PLATFORM_ID_UNKNOWN in slot 85, the next entry writes slot 87. Slot 86 is the
            // only slot from 0 to 112 that no entry sets, so it reads 0, just like a slot whose
            // constant is missing at runtime.
            $SwitchMap$com$obvobex$sdk$MIBError$Name[85] = 84;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.SYNC_DATA_NOT_RECEIVED;
            $SwitchMap$com$obvobex$sdk$MIBError$Name[87] = 85;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.SYNC_DATA_NOT_CHANGED;
            $SwitchMap$com$obvobex$sdk$MIBError$Name[88] = 86;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.EMPTY_GETENV_ANSWER;
            $SwitchMap$com$obvobex$sdk$MIBError$Name[89] = 87;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.KEY_NOT_YET_AVAILABLE;
            $SwitchMap$com$obvobex$sdk$MIBError$Name[90] = 88;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.KEY_IS_EXPIRED;
            // KEY_IS_EXPIRED also appears in the InBlueLib.Error table, at slot 6 with case 6.
            // Here it is slot 91 with case 89. The two tables are independent, so a case number
            // from one means nothing in the other.
            $SwitchMap$com$obvobex$sdk$MIBError$Name[91] = 89;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.CMD_ALREADY_PROCESSING;
            $SwitchMap$com$obvobex$sdk$MIBError$Name[92] = 90;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.MUST_WAIT_VEHICLE_READY;
            $SwitchMap$com$obvobex$sdk$MIBError$Name[93] = 91;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.UNKOWN_LOG_LEVEL_NAME;
            // The slot order runs backward across the next entries: slot 96 with 92, 97 with 93,
            // then SQL_EXCEPTION at 95 with 94. IGNITION_ON fills slot 94 later with 100.
            $SwitchMap$com$obvobex$sdk$MIBError$Name[96] = 92;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.UNKOWN_LOG_LEVEL_CODE;
            $SwitchMap$com$obvobex$sdk$MIBError$Name[97] = 93;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.SQL_EXCEPTION;
            $SwitchMap$com$obvobex$sdk$MIBError$Name[95] = 94;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.VEHICLE_TIME_SYNCHRO_TIMEOUT;
            $SwitchMap$com$obvobex$sdk$MIBError$Name[98] = 95;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.VEHICLE_TIME_SYNCHRO_ERROR;
            $SwitchMap$com$obvobex$sdk$MIBError$Name[99] = 96;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.VEHICLE_TIME_SYNCHRO_KEY_REMOVED;
            $SwitchMap$com$obvobex$sdk$MIBError$Name[100] = 97;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.NB_COMMAND_MAX_REACHED;
            // Another name shared with the InBlueLib.Error table, where it used slot 23 and case
            // 9. Here it uses slot 101 and case 98.
            $SwitchMap$com$obvobex$sdk$MIBError$Name[101] = 98;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.FAIL_TO_INSTANTIATE_SHARED_SETTINGS;
            $SwitchMap$com$obvobex$sdk$MIBError$Name[102] = 99;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.IGNITION_ON;
            $SwitchMap$com$obvobex$sdk$MIBError$Name[94] = 100;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.UNKNOWN_INBLUE_ERROR;
            // Slot 0, the first slot of this table, is written only this late in the listing, so
            // UNKNOWN_INBLUE_ERROR gets case 101.
            $SwitchMap$com$obvobex$sdk$MIBError$Name[0] = 101;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.BLE_INSYNC_NOT_RECEIVED;
            $SwitchMap$com$obvobex$sdk$MIBError$Name[103] = 102;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.BLE_SCANNING_FAILED;
            $SwitchMap$com$obvobex$sdk$MIBError$Name[104] = 103;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.BLE_REPEATED_CHALLENGE;
            $SwitchMap$com$obvobex$sdk$MIBError$Name[105] = 104;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.BLE_GATT_CNX_LOST;
            $SwitchMap$com$obvobex$sdk$MIBError$Name[106] = 105;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.CANNOT_STOP_BLE_SCAN_COMMAND_IS_PROCESSING;
            $SwitchMap$com$obvobex$sdk$MIBError$Name[107] = 106;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.CANNOT_STOP_BLE_SCAN_SYNCHRO_IS_PROCESSING;
            $SwitchMap$com$obvobex$sdk$MIBError$Name[108] = 107;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.INBLUE_INSTANCE_IS_NULL;
            // This entry fills slot 5 with case 108. From the next entry on, slot and case match:
            // 109 to 112.
            $SwitchMap$com$obvobex$sdk$MIBError$Name[5] = 108;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.BLE_FAILED_TO_START;
            $SwitchMap$com$obvobex$sdk$MIBError$Name[109] = 109;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.MISMATCH_SDK_VERSION_AND_ENV;
            $SwitchMap$com$obvobex$sdk$MIBError$Name[110] = 110;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.CANNOT_DETERMINE_IF_ENV_IS_PROD_OR_NOT;
            $SwitchMap$com$obvobex$sdk$MIBError$Name[111] = 111;
        } catch (NoSuchFieldError e) {}
        try {
            MIBError.Name name = MIBError.Name.DEVICE_HAS_NO_AUTHENTICATION;
            // Slot 112 is the highest one written here, so MIBError.Name needs at least 113
            // constants for the store to stay in bounds. With this entry the table has 112 nonzero
            // slots, covering 0 to 112 except 86.
            $SwitchMap$com$obvobex$sdk$MIBError$Name[112] = 112;
        } catch (NoSuchFieldError e) {}
    }
}
