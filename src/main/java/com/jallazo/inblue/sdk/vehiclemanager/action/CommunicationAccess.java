/*
 * Runs the app side of a message exchange with a vehicle as a state machine over State. Once the
 * connection reports AUTHENTICATED, a timer starts and the machine waits for message zero. Each
 * payload passed to buildCommand is decoded according to the current state, and the result is
 * published through the superclass. The state then moves to the next expected message or back to
 * IDLE, so a status request typically runs ZERO, FOUR, SEVEN, IDLE. Timeouts, stops and
 * disconnects turn the pending wait into an error and reset to IDLE, while a successful pairing
 * builds a key payload and waits for message fourteen.
 */
package com.jallazo.inblue.sdk.vehiclemanager.action;

import com.jallazo.inblue.communication.vehicle.sdk.InBlueComLib;
import com.jallazo.inblue.communication.vehicle.sdk.InBlueConnection;
import com.jallazo.inblue.sdk.InsyncData;
import com.jallazo.inblue.sdk.TrxInfo;
import com.jallazo.inblue.sdk.lib.InBlueLibError;
import com.jallazo.inblue.sdk.vehiclemanager.access.Command;
import com.jallazo.inblue.sdk.vehiclemanager.access.VehicleCommunicationAccess;
import com.jallazo.inblue.sdk.vehiclemanager.message.InsyncMessage;
import com.jallazo.inblue.sdk.vehiclemanager.message.PinRequestMessage;
import com.jallazo.inblue.sdk.vehiclemanager.message.RemoteDiagnosticMessage;
import com.jallazo.inblue.sdk.vehiclemanager.message.ResultMessage;
import com.jallazo.inblue.sdk.vehiclemanager.message.SynchroRequestMessage;
import com.jallazo.inblue.sdk.vehiclemanager.message.SynchroResponseMessage;
import com.jallazo.inblue.sdk.vehiclemanager.message.TrxInfoMessage;
import com.jallazo.inblue.sdk.vehiclemanager.payload2.Payload13;
import com.jallazo.inblue.sdk.vehiclemanager.payload2.VirtualKeyInformation;
import com.jallazo.inblue.sdk.vehiclemanager.pairing.PairingKeys;
import com.jallazo.inblue.sdk.virtualkeymanager.Sidpu;
import com.jallazo.inblue.sdk.virtualkeymanager.SyncData;
import com.jallazo.inblue.utils.sdk.LogManager.LogManager;

import java.nio.charset.StandardCharsets;

public class CommunicationAccess extends VehicleCommunicationAccess {
    private static final String TAG = "InBlue.CommunicationAccess";
    /**
     * A single budget that applies to each awaited message; every step that expects a further
     * message rearms it with restartTimeout rather than extending one overall deadline.
     */
    private static final int TIMEOUT_DELAY_MS = 750;
    /**
     * Public and mutable; each handler below ends by assigning it, and it decides both how the
     * next incoming bytes are decoded and which error a timeout or stop reports.
     */
    public State state = State.IDLE;

    public enum State {
        IDLE,
        WAIT_APP_MESSAGE_ZERO,
        WAIT_APP_MESSAGE_TWO,
        WAIT_APP_MESSAGE_THREE,
        WAIT_APP_MESSAGE_FOUR,
        WAIT_APP_MESSAGE_SIX,
        WAIT_APP_MESSAGE_SEVEN,
        WAIT_MESSAGE_FOURTEEN,  // virtual key information from the car
    }

    /**
     * Copies the decoded vehicle status into InsyncData, with engine running fixed to false, and
     * publishes it. The exchange is not finished yet: it then announces
     * CHECK_FOR_REMOTE_DIAGNOSTIC and waits for message seven under a fresh timer.
     */
    private void handleInsyncData(final InsyncMessage insyncMessage) {
        final InsyncData.Builder builder= new InsyncData.Builder();

        //build the insync data
        builder.setLockStatus(insyncMessage.isByte1Bit6Set())
                .setFuelLevel(insyncMessage.getByte2Value())
                .setIgnitionStatus(insyncMessage.isByte1Bit4Set())
                .setEngineRunning(false)
                .setBatteryLevel(insyncMessage.getStatus())
                .setServiceStatus(insyncMessage.isByte1Bit5Set())
                .setFrontLeftDoorState(insyncMessage.isBit0Set())
                .setFrontRightDoorState(insyncMessage.isBit2Set())
                .setRearLeftDoorState(insyncMessage.isBit1Set())
                .setRearRightDoorState(insyncMessage.isBit3Set())
                .setTrunkState(insyncMessage.isBit5Set())
                .setHoodState(insyncMessage.isBit4Set())
                .setRearWindowState(insyncMessage.isBit6Set())
                .setTireFrontLeftPressure(insyncMessage.getFirstRatio())
                .setTireFrontRightPressure(insyncMessage.getSecondRatio())
                .setTireRearRightPressure(insyncMessage.getFourthRatio())
                .setTireRearLeftPressure(insyncMessage.getThirdRatio())
                .setDistanceToNextMaintenanceService(insyncMessage.getShortValue())
                .setTotalDistanceDriven(insyncMessage.getLongValue())
                .setLatitude(insyncMessage.getCoordinateA())
                .setLongitude(insyncMessage.getCoordinateB());

        publishInsync(builder.build());
        publishError(InBlueLibError.CHECK_FOR_REMOTE_DIAGNOSTIC);
        state = State.WAIT_APP_MESSAGE_SEVEN;
        restartTimeout(TIMEOUT_DELAY_MS);
    }

    /**
     * Last step of the status flow. It publishes the diagnostic data and closes the exchange with
     * NO_ERROR, which listeners receive as the completion signal.
     */
    private void handleAck(final RemoteDiagnosticMessage remoteDiagnosticMessage) {
        publishDiagnostic(remoteDiagnosticMessage.toDiagnosticData());
        publishError(InBlueLibError.NO_ERROR);
        state = State.IDLE;
    }

    /**
     * Ends the exchange started by a GET_TRX_INFO command, publishing the state and counter bytes
     * as a TrxInfo.
     */
    private void handleTrxInfo(final TrxInfoMessage trxInfoMessage) {
        final TrxInfo trxInfo;
        trxInfo = new TrxInfo(trxInfoMessage.getTrxStateBytes(), trxInfoMessage.getTrxCounterBytes());

        publishTrxInfo(trxInfo);
        publishError(InBlueLibError.NO_ERROR);
        state = State.IDLE;
    }

    /**
     * Forwards the challenge bytes raw, so the caller can answer with a sync response, and ends
     * the exchange.
     */
    private void handleTimeSync(final SynchroRequestMessage synchroRequestMessage) {
        publishRawData(synchroRequestMessage.getChallengeBytes());
        publishError(InBlueLibError.NO_ERROR);
        state = State.IDLE;
    }

    /**
     * The state is already IDLE by the time the error code and the pin bytes are published.
     */
    private void handleChallenge(final PinRequestMessage pinRequestMessage) {
        state= State.IDLE;

        publishError(InBlueLibError.NO_ERROR);
        publishData(pinRequestMessage.getPinBytes());
    }

    /**
     * The result code of message zero picks the next step. OK, TIME_SYNC_INFO_REQUEST and
     * TSR_EXPIRED keep the exchange alive and rearm the timer. The listed failure codes end it at
     * IDLE with the matching library error. For example, OK after GET_TRX_INFO waits for message
     * six, while OK after any other command waits for insync message four.
     */
    private void handleAppMessageZero(final ResultMessage resultMessage, final Command command) {
        final ResultMessage.ResultCode resultCode = resultMessage.getResultCode();
        LogManager.d(TAG, "handleAppMessageZero result: " + resultCode.toString());

        switch (resultCode) {
            case OK:
                if (command == Command.GET_TRX_INFO) {
                    state = State.WAIT_APP_MESSAGE_SIX;
                } else {
                    state = State.WAIT_APP_MESSAGE_FOUR;
                }
                restartTimeout(TIMEOUT_DELAY_MS);
                break;
            case TIME_SYNC_INFO_REQUEST:
                state = State.WAIT_APP_MESSAGE_THREE;
                restartTimeout(TIMEOUT_DELAY_MS);
                break;
            case TSR_EXPIRED:
                state = State.WAIT_APP_MESSAGE_TWO;
                restartTimeout(TIMEOUT_DELAY_MS);
                break;
            case SYNC_ALREADY_ONGOING:
                state = State.IDLE;
                publishError(InBlueLibError.SYNC_ALREADY_ONGOING);
                break;
            case UNKNOWN_ERROR:
                state = State.IDLE;
                publishError(InBlueLibError.OTHER_ERROR);
                LogManager.e(TAG, "Unknown error in AppMessageZero: result = " + resultCode.toString());
                break;
            case KEY_OUTDATED:
                state = State.IDLE;
                publishError(InBlueLibError.KEY_IS_EXPIRED);
                break;
            case KEY_NOT_YET_ACTIVE:
                state = State.IDLE;
                publishError(InBlueLibError.KEY_NOT_YET_ACTIVE);
                break;
            case WRONG_CHALLENGE:
                state = State.IDLE;
                publishError(InBlueLibError.WRONG_CHALLENGE);
                break;
            case REPEATED_CHALLENGE:
                state = State.IDLE;
                publishError(InBlueLibError.REPEATED_CHALLENGE);
                break;
            case PIN_CODE_EXCEEDED:
                state = State.IDLE;
                publishError(InBlueLibError.PIN_CODE_EXCEEDED);
                break;
            case COMMAND_RIGHTS_REFUSED:
                state = State.IDLE;
                publishError(InBlueLibError.RIGHTS_REFUSED);
                break;
            default:
                break;

        }
    }

    /**
     * Packages the fields received in message fourteen into PairingKeys, publishes them as an
     * event and ends pairing with NO_ERROR.
     */
    private void handleVirtualKeyInfo(final VirtualKeyInformation virtualKeyInformation) {
        final PairingKeys pairingKeys = new PairingKeys(
                virtualKeyInformation.getFieldB(),
                virtualKeyInformation.getFieldC(),
                virtualKeyInformation.getBody());
        publishEvent(pairingKeys);
        state = State.IDLE;
        publishError(InBlueLibError.NO_ERROR);
    }

    // Parses the message received from the vehicle according to the state we are waiting in.
    private byte[] parseAppMessage(InBlueComLib.ApplicationId appId, final Command command, byte[] data) throws Exception {
        byte[] response = new byte[0];
        // Stopped before decoding so the timer for the message just received cannot fire during
        // handling; handlers that expect another message start it again.
        stopTimeout();
        // The same byte layout is decoded differently depending on the awaited message; in IDLE
        // the data is ignored.
        switch (state) {
            case WAIT_APP_MESSAGE_ZERO:
                final ResultMessage resultMessage = new ResultMessage(data);
                handleAppMessageZero(resultMessage, command);
                break;
            case WAIT_APP_MESSAGE_FOUR:
                final InsyncMessage insyncMessage = new InsyncMessage(data);
                handleInsyncData(insyncMessage);
                break;
            case WAIT_APP_MESSAGE_SEVEN:
                final RemoteDiagnosticMessage remoteDiagnosticMessage = new RemoteDiagnosticMessage(data);
                handleAck(remoteDiagnosticMessage);
                break;
            case WAIT_APP_MESSAGE_THREE:
                final SynchroRequestMessage synchroRequestMessage = new SynchroRequestMessage(data);
                handleTimeSync(synchroRequestMessage);
                break;
            case WAIT_APP_MESSAGE_TWO:
                final PinRequestMessage pinRequestMessage = new PinRequestMessage(data);
                handleChallenge(pinRequestMessage);
                break;
            case WAIT_APP_MESSAGE_SIX:
                final TrxInfoMessage trxInfoMessage = new TrxInfoMessage(data);
                handleTrxInfo(trxInfoMessage);
                break;
            case WAIT_MESSAGE_FOURTEEN:
                final VirtualKeyInformation virtualKeyInformation = new VirtualKeyInformation(data);
                handleVirtualKeyInfo(virtualKeyInformation);
                break;
            default:
                break;
        }
        // No branch reassigns response, so the caller receives an empty array; results travel
        // through the publish calls instead.
        return response;
    }

    /**
     * Only a connection with a device whose scan-info version is not -125 waits for message
     * fourteen and gets the key payload. Otherwise pairing completes at once with NO_ERROR and an
     * empty payload.
     */
    private byte[] buildPairingPayload(final InBlueConnection connection, final String userId,
                                              final Sidpu sidpu) {

        byte[] payload = new byte[0];
        if (connection.getDevice() != null && connection.getDevice().getScanInfo().getVersion() != -125) {
            state = State.WAIT_MESSAGE_FOURTEEN;
            payload = buildKeyMessage(userId, sidpu);
        } else {
                state = State.IDLE;
                publishError(InBlueLibError.NO_ERROR);
        }
        return payload;
    }


    /**
     * Places the Sidpu bytes as key A and the user id, encoded as UTF-8, as the tail of a
     * Payload13 frame.
     */
    private byte[] buildKeyMessage(final String userId, final Sidpu sidpu) {
        return new Payload13.Payload13Builder()
                .withKeyA(sidpu.getBytes())
                .withTail(userId.getBytes(StandardCharsets.UTF_8))
                .build()
                .getData();
    }

    @Override
    public byte[] buildCommand(InBlueConnection connection, InBlueComLib.ApplicationId appId, Command command, byte[] parameters) {
        setConnection(connection); // provide the connection to the super class
        byte[] payload = new byte[0];

        // Any exception from a message constructor or handler ends the exchange at IDLE with
        // RECEIVED_PACKET_WITH_WRONG_FORMAT instead of reaching the caller. Because the timer was
        // already stopped, no timeout follows.
        try {
            payload= parseAppMessage(appId, command, parameters);
        } catch (Exception e) {
            LogManager.e(TAG, "Error in message parsing, going to idle", e);
            state = State.IDLE;
            publishError(InBlueLibError.RECEIVED_PACKET_WITH_WRONG_FORMAT);
        }
        LogManager.d(TAG, "processReceivedData ending state: " + state);
        return payload;
    }

    @Override
    public byte[] buildPairing(final InBlueConnection connection, final String userId,
                                     final InBlueComLib.PairingEvent event, final Sidpu sidpu) {
        byte[] payload = new byte[0];
        // Any pairing event other than SUCCESS resets to IDLE without publishing an error and
        // returns an empty payload.
        switch (event) {
            case SUCCESS:
                payload= buildPairingPayload(connection, userId, sidpu);
                break;
            default:
                state = State.IDLE;
        }
        return payload;
    }

    @Override
    public byte[][] buildKeyFrames(SyncData syncData) {
        // Always yields exactly one frame: the sync data's value bytes wrapped in a
        // SynchroResponseMessage payload.
        return new byte[][]{
                new SynchroResponseMessage.SynchroResponseBuilder()
                        .setData(syncData.getValueBytes())
                        .build()
                        .getPayload()};
    }

    // Reacts to a change of the connection status.
    @Override
    public void onConnectionChanged(InBlueConnection connection) {
        final InBlueComLib.ConnectionStatus status = connection.getConnectionStatus();
        // Authentication is what opens each exchange; the first awaited message is the result
        // message zero.
        if (status == InBlueComLib.ConnectionStatus.AUTHENTICATED) {
            startTimeout(TIMEOUT_DELAY_MS);
            state = State.WAIT_APP_MESSAGE_ZERO;
        } else {
            // Only a disconnect while insync data is awaited is reported. Any other status, or a
            // disconnect in another state, silently returns to IDLE.
            if (status == InBlueComLib.ConnectionStatus.DISCONNECTED && state == State.WAIT_APP_MESSAGE_FOUR) {
                publishError(InBlueLibError.INSYNC_NOT_RECEIVED);
            }
            state = State.IDLE;
        }
    }

    // Reports the error matching the message that was awaited when the timeout elapsed.
    @Override
    public void onTimeout() {
        LogManager.i(TAG, "Timeout: ");
        final InBlueLibError error;
        // The error names what was missing. For example, a timeout in WAIT_APP_MESSAGE_SEVEN
        // reports DIAGNOSTIC_DATA_NOT_RECEIVED, while one in WAIT_APP_MESSAGE_ZERO falls to the
        // default TIMEOUT_OCCURRED.
        switch (state) {
            case WAIT_APP_MESSAGE_FOUR:
                error = InBlueLibError.INSYNC_NOT_RECEIVED;
                break;
            case WAIT_APP_MESSAGE_SEVEN:
                error = InBlueLibError.DIAGNOSTIC_DATA_NOT_RECEIVED;
                break;
            default:
                error = InBlueLibError.TIMEOUT_OCCURRED;
                break;
        }

        publishError(error);
        state = State.IDLE;
    }

    @Override
    public void onStop() {
        InBlueLibError error;
        LogManager.i(TAG, "set to idle");
        // Stopping while idle publishes nothing. Waiting for insync reports INSYNC_NOT_RECEIVED,
        // and any other pending wait counts as an interrupted BLE connection.
        if (state == State.WAIT_APP_MESSAGE_FOUR) {
            error = InBlueLibError.INSYNC_NOT_RECEIVED;
            publishError(error);
        }  else if (state != State.IDLE) {
            error = InBlueLibError.CONNECTION_INTERRUPTED_BLE;
            publishError(error);
        }
        state = State.IDLE;
    }
}
