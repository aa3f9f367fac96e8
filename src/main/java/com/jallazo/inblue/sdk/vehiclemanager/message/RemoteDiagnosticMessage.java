/*
 * Reads a remote diagnostic payload into a DiagnosticData. The constructor copies the payload and
 * checks only its type byte. Each private getter copies one fixed-width field with
 * Arrays.copyOfRange, and toDiagnosticData converts every slice to a number through Utils and
 * feeds it to the DiagnosticData builder. Because no length is checked, the values depend on the
 * sender supplying every byte of the layout.
 */
package com.jallazo.inblue.sdk.vehiclemanager.message;

import com.jallazo.inblue.sdk.DiagnosticData;
import com.jallazo.inblue.utils.sdk.Utils;

import java.util.Arrays;

public class RemoteDiagnosticMessage extends AppMessage {

    /**
     * Each offset is the previous offset plus its length, so the fields sit at 1, 2, 3–4, 5–6,
     * 7–10, 11–14, 15, 16–17 and 18–19, a 20-byte message in all; resizing or inserting a field
     * shifts every field after it.
     */
    public static final int NUMBER_TRX_RESET_OFFSET = 1;
    public static final int NUMBER_TRX_RESET_LENGTH = 1;
    public static final int NUMBER_CC_RESET_OFFSET = NUMBER_TRX_RESET_OFFSET + NUMBER_TRX_RESET_LENGTH;
    public static final int NUMBER_CC_RESET_LENGTH = 1;
    public static final int NUMBER_SUCCESSFUL_OFFSET = NUMBER_CC_RESET_OFFSET + NUMBER_CC_RESET_LENGTH;
    public static final int NUMBER_SUCCESSFUL_LENGTH = 2;
    public static final int NUMBER_FAILED_OFFSET = NUMBER_SUCCESSFUL_OFFSET + NUMBER_SUCCESSFUL_LENGTH;
    public static final int NUMBER_FAILED_LENGTH = 2;
    public static final int T_COUNT_OFFSET = NUMBER_FAILED_OFFSET + NUMBER_FAILED_LENGTH;
    public static final int T_COUNT_LENGTH = 4;
    public static final int DATE_LAST_SYNC_OFFSET = T_COUNT_OFFSET + T_COUNT_LENGTH;
    public static final int DATE_LAST_SYNC_LENGTH = 4;
    public static final int SYNC_STATE_OFFSET = DATE_LAST_SYNC_OFFSET + DATE_LAST_SYNC_LENGTH;
    public static final int SYNC_STATE_LENGTH = 1;
    public static final int SW_VERSION_CC_OFFSET = SYNC_STATE_OFFSET + SYNC_STATE_LENGTH;
    public static final int SW_VERSION_CC_LENGTH = 2;
    public static final int SW_VERSION_RL78_OFFSET = SW_VERSION_CC_OFFSET + SW_VERSION_CC_LENGTH;
    public static final int SW_VERSION_RL78_LENGTH = 2;

    public RemoteDiagnosticMessage(byte[] payload) throws Exception{
        super(payload);
        if (this.getType() != MessageType.REMOTE_DIAGNOSTIC.getCode()) {
            throw new Exception("Payload type mismatch");
        }
    }

    /**
     * Every getter returns a fresh copy. If the payload ends inside a field, copyOfRange fills the
     * missing bytes with zeros. If it ends before the field's start offset, it throws
     * ArrayIndexOutOfBoundsException: for example, a 17-byte payload gives SW_VERSION_CC as two
     * zeros but makes the RL78 getter throw.
     */
    private byte[] getSwVersionCcBytes() {
        return Arrays.copyOfRange(this.getPayload(), SW_VERSION_CC_OFFSET, SW_VERSION_CC_OFFSET + SW_VERSION_CC_LENGTH);
    }

    private byte[] getNumberCcResetBytes() {
        return Arrays.copyOfRange(this.getPayload(), NUMBER_CC_RESET_OFFSET, NUMBER_CC_RESET_OFFSET + NUMBER_CC_RESET_LENGTH);
    }

    private byte[] getNumberFailedBytes() {
        return Arrays.copyOfRange(this.getPayload(), NUMBER_FAILED_OFFSET, NUMBER_FAILED_OFFSET + NUMBER_FAILED_LENGTH);
    }

    private byte[] getNumberSuccessfulBytes() {
        return Arrays.copyOfRange(this.getPayload(), NUMBER_SUCCESSFUL_OFFSET, NUMBER_SUCCESSFUL_OFFSET + NUMBER_SUCCESSFUL_LENGTH);
    }

    private byte[] getNumberTrxResetBytes() {
        return Arrays.copyOfRange(this.getPayload(), NUMBER_TRX_RESET_OFFSET, NUMBER_TRX_RESET_OFFSET + NUMBER_TRX_RESET_LENGTH);
    }

    private byte[] getSwVersionRl78Bytes() {
        return Arrays.copyOfRange(this.getPayload(), SW_VERSION_RL78_OFFSET, SW_VERSION_RL78_OFFSET + SW_VERSION_RL78_LENGTH);
    }

    private byte[] getSynchronizationStateBytes() {
        return Arrays.copyOfRange(this.getPayload(), SYNC_STATE_OFFSET, SYNC_STATE_OFFSET + SYNC_STATE_LENGTH);
    }

    private byte[] getTCountBytes() {
        return Arrays.copyOfRange(this.getPayload(), T_COUNT_OFFSET, T_COUNT_OFFSET + T_COUNT_LENGTH);
    }

    private byte[] getDateLastSyncBytes() {
        return Arrays.copyOfRange(this.getPayload(), DATE_LAST_SYNC_OFFSET, DATE_LAST_SYNC_OFFSET + DATE_LAST_SYNC_LENGTH);
    }

    /**
     * The one- and two-byte fields go through getIntFromByteArray, and the four-byte count and
     * last-sync fields go through getLongFromByteArray; byte order and sign handling are whatever
     * Utils applies.
     */
    public DiagnosticData toDiagnosticData() {
        return new DiagnosticData.Builder()
                .setNumberTrxReset(Utils.getIntFromByteArray(getNumberTrxResetBytes()))
                .setNumberCcReset(Utils.getIntFromByteArray(getNumberCcResetBytes()))
                .setNumberSuccessfulCommands(Utils.getIntFromByteArray(getNumberSuccessfulBytes()))
                .setNumberFailedCommands(Utils.getIntFromByteArray(getNumberFailedBytes()))
                .setTCount(Utils.getLongFromByteArray(getTCountBytes()))
                .setDateLastSync(Utils.getLongFromByteArray(getDateLastSyncBytes()))
                .setSynchronizationState(Utils.getIntFromByteArray(getSynchronizationStateBytes()))
                .setSwVersionCc(Utils.getIntFromByteArray(getSwVersionCcBytes()))
                .setSwVersionRl78(Utils.getIntFromByteArray(getSwVersionRl78Bytes()))
                .build();
    }
}
