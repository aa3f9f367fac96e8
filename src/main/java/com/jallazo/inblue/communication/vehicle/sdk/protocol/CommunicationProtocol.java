/*
 * Drives the app side of a connection through a state machine held in state. A CONNECTED event
 * moves it to WAIT_MESSAGE_TWO, onReceived parses the challenge and passes it to handleChallenge,
 * and sendAppMessageOne moves it to WAIT_APP_MESSAGE_ONE. Later messages step through
 * WAIT_APP_MESSAGE_TWO to WAIT_APP_MESSAGE_OTHERS and are dispatched to the application. Timeouts,
 * disconnects, format errors and OS connection errors return both state and the inherited protocol
 * state to IDLE.
 */
package com.jallazo.inblue.communication.vehicle.sdk.protocol;

import app.support.util.AppUtils;
import com.jallazo.inblue.communication.vehicle.sdk.Credential;
import com.jallazo.inblue.communication.vehicle.sdk.InBlueComLib;
import com.jallazo.inblue.communication.vehicle.sdk.InBlueConnection;
import com.jallazo.inblue.communication.vehicle.sdk.ble.GattClient;
import com.jallazo.inblue.communication.vehicle.sdk.core.BaseCommunicationProtocol;
import com.jallazo.inblue.communication.vehicle.sdk.protocol.message.ChallengePayload;
import com.jallazo.inblue.communication.vehicle.sdk.protocol.message.ResponsePayload;
import com.jallazo.inblue.communication.vehicle.sdk.protocol.message.TransPayload;
import com.jallazo.inblue.communication.vehicle.sdk.device.DeviceScanner;
import com.jallazo.inblue.utils.sdk.LogManager.LogManager;

//Implementation of Communication protocol
public final class CommunicationProtocol extends BaseCommunicationProtocol {

    private static final String TAG = "InBlueC.CommunicationProtocol";

    /**
     * Data received in IDLE falls to the default case in onReceived and is ignored, apart from the
     * state log line.
     */
    public enum ControllerState {
        IDLE, WAIT_MESSAGE_TWO, WAIT_APP_MESSAGE_ONE, WAIT_APP_MESSAGE_TWO, WAIT_APP_MESSAGE_OTHERS
    }

    public ControllerState state = ControllerState.IDLE;

    /**
     * Kept from message two so that a timeout retry in WAIT_APP_MESSAGE_TWO can call
     * handleChallenge again with the same challenge.
     */
    public ChallengePayload challenge;

    public CommunicationProtocol(DeviceScanner scanner,
            GattClient gattClient, Credential credential
    ) {
        super(scanner, gattClient, credential, true);
    }

    @Override
    public void onAppData(final InBlueComLib.ApplicationId applicationId, final byte[] data) {
        // The application id is ignored, and the bytes are sent unwrapped.
        sendRaw(data);
    }

    @Override
    public void sendAppResponse(final byte[] response) {
        // Unlike onAppData, this wraps the response in a TransPayload before sending it.
        sendRaw(new TransPayload.Builder().setChallengeData(response).build().getPayload());
    }

    @Override
    public void setIdle() {
        LogManager.i(TAG, "set to idle");
        state = ControllerState.IDLE;
    }

    @Override
    public byte[] wrapMessage(byte[] message) {
        return message;
    }

    public void sendRaw(final byte[] data) {
        transportProtocol.sendSegmented(data);
    }

    /**
     * Sends the response payload built from the given message and waits for the first application message.
     *
     * @param message
     * @param suffixByte
     */
    @Override
    public void sendAppMessageOne(final byte[] message, byte suffixByte) {
        // The state changes only after sendRaw returns, so a send that throws leaves the state as
        // it was.
        byte[] payload = new ResponsePayload.Builder().setResponse(message).setSuffix(suffixByte).build().getPayload();
        sendRaw(payload);
        state = ControllerState.WAIT_APP_MESSAGE_ONE;
    }

    /**
     * Handles data received from the vehicle
     *
     * @param data
     */
    @Override
    public void onReceived(byte[] data) {
        switch (state) {
            case WAIT_MESSAGE_TWO:
                notifyConnectionStatus(InBlueComLib.ConnectionStatus.AUTHENTICATING);
                try {
                    // Any exception from parsing or from handleChallenge counts as a malformed
                    // message two. The error is reported, the link is dropped after a 750 delay,
                    // and the state returns to IDLE.
                    challenge = new ChallengePayload(data);
                    handleChallenge(challenge.getChallenge(), (byte) 0);
                } catch (Exception e) {
                    LogManager.e(TAG, "Error in message two, going to Idle", e);
                    notifyError(InBlueComLib.Error.RECEIVED_PACKET_WITH_WRONG_FORMAT);
                    transportProtocol.disconnectAfter(750);
                    state = ControllerState.IDLE;
                }
                break;
            case WAIT_APP_MESSAGE_ONE:
                // There is no break here: after AUTHENTICATED is reported, the first app message
                // falls through to handleAppMessage like the later ones.
                notifyConnectionStatus(InBlueComLib.ConnectionStatus.AUTHENTICATED);
            case WAIT_APP_MESSAGE_TWO:
            case WAIT_APP_MESSAGE_OTHERS:
                handleAppMessage(data);
                break;
            default:
                break;
        }
        LogManager.d(TAG, AppUtils.newBuilderWithString("State: ").append(state).toString());
    }

    /**
     * Handles an event from the transport protocol
     *
     * @param event
     */
    @Override
    public void onTransportEvent(InBlueConnection.TransportProtocolEvent event) {
        LogManager.i(TAG, AppUtils.newBuilderWithString("handleTPEvent: TPEvent = ")
                .append(event.toString()).append(", controllerState = ").append(state.toString()).toString());
        switch (event) {
            case CONNECTING:
                notifyConnectionStatus(InBlueComLib.ConnectionStatus.CONNECTING);
                // Pairing gets a longer general timeout of 15000, while a normal connect uses the
                // separate connection timeout of 5000.
                if (getProtocolState().equals(ProtocolState.PAIRING_RUNNING)) {
                    startTimeout(15000);
                } else {
                    startConnectionTimeout(5000);
                }
                break;
            case CONNECTED:
                notifyConnectionStatus(InBlueComLib.ConnectionStatus.CONNECTED);
                retryCount = 0;
                if (getProtocolState().equals(ProtocolState.PAIRING_RUNNING)) {
                    startTimeout(60000);
                } else {
                    startTimeout(5000);
                    // The state is set before sendTrans, so a reply that arrives at once is
                    // already handled as message two. With a scan-info version of -125, nothing is
                    // sent, but the state still waits for message two.
                    state = ControllerState.WAIT_MESSAGE_TWO;
                    if (device.getScanInfo().getVersion() != -125) {
                        sendTrans();
                    }
                }
                break;
            case DISCONNECTED:
                notifyConnectionStatus(InBlueComLib.ConnectionStatus.DISCONNECTED);
                transportProtocol.reset();
                // A drop in IDLE or in WAIT_APP_MESSAGE_TWO is not reported as an interruption.
                // Every other state reports CONNECTION_INTERRUPTED, plus a FAILED pairing event
                // when pairing was running.
                if (state != ControllerState.IDLE &&
                        state != ControllerState.WAIT_APP_MESSAGE_TWO) {
                    LogManager.i(TAG, AppUtils.newBuilderWithString("Trigger timeout: ").append(state).toString());

                    notifyError(InBlueComLib.Error.CONNECTION_INTERRUPTED);
                    if (getProtocolState().equals(ProtocolState.PAIRING_RUNNING)) {
                        notifyPairingEvent(InBlueComLib.PairingEvent.FAILED);
                    }
                }
                setProtocolState(ProtocolState.IDLE);
                state = ControllerState.IDLE;
                cancelTimeout();
                break;
            case PAIRED:
                // PAIRED does nothing without a pairing listener. Otherwise, unless the scan-info
                // version is -125, the state jumps straight to WAIT_APP_MESSAGE_OTHERS with a 750
                // timeout; with -125, both state machines go idle.
                if (pairingListener != null) {
                    notifyPairingEvent(InBlueComLib.PairingEvent.SUCCESS);
                    notifyError(InBlueComLib.Error.NO_ERROR);
                    if (device.getScanInfo().getVersion() != -125) {
                        state = ControllerState.WAIT_APP_MESSAGE_OTHERS;
                        startTimeout(750);
                    } else {
                        setProtocolState(ProtocolState.IDLE);
                        state = ControllerState.IDLE;
                    }
                }
                break;

            case UNPAIRED:
                setProtocolState(ProtocolState.IDLE);
                state = ControllerState.IDLE;
                notifyPairingEvent(InBlueComLib.PairingEvent.UNPAIRED);
                break;

            case OS_CONNECTION_ERROR:
                cancelTimeout();
                state = ControllerState.IDLE;
                if (getProtocolState().equals(ProtocolState.PAIRING_RUNNING)) {
                    notifyPairingEvent(InBlueComLib.PairingEvent.FAILED);
                } else {
                    notifyError(InBlueComLib.Error.OS_CONNECTION_ERROR);
                }
                setProtocolState(ProtocolState.IDLE);
                break;

            default:
                break;
        }
    }

    /**
     * Simple implementation of timeout handler
     */
    @Override
    public void onTimeout() {
        // Retries happen only while retryCount is negative and the state is WAIT_MESSAGE_TWO or
        // WAIT_APP_MESSAGE_TWO. Each retry adds one, so a count of -2 allows two retries before
        // the failure path below.
        if ((state == ControllerState.WAIT_MESSAGE_TWO
                || state == ControllerState.WAIT_APP_MESSAGE_TWO) && retryCount < 0) {
            retryCount++;
            if (state == ControllerState.WAIT_MESSAGE_TWO) {
                sendTrans();
                LogManager.d(TAG, AppUtils.newBuilderWithString("retrying sendTrans : ").append(retryCount).toString());
            } else if (state == ControllerState.WAIT_APP_MESSAGE_TWO) {
                handleChallenge(challenge.getChallenge(), (byte) 0);
                LogManager.d(TAG, AppUtils.newBuilderWithString("retrying handleChallenge : ").append(retryCount).toString());
            }
            return;
        }
        // On failure, the connection object, when present, is told DISCONNECTED before the
        // transport itself is closed.
        LogManager.i(TAG, "Timeout: ");
        if (getProtocolState().equals(ProtocolState.PAIRING_RUNNING)) {
            notifyPairingEvent(InBlueComLib.PairingEvent.FAILED);
        }
        retryCount = 0;
        notifyError(InBlueComLib.Error.TIMEOUT_OCCURRED);
        state = ControllerState.IDLE;
        setProtocolState(ProtocolState.IDLE);
        if (connection != null) {
            connection.updateEvent(InBlueConnection.TransportProtocolEvent.DISCONNECTED);
        }
        transportProtocol.disconnect();
    }


    private void handleAppMessage(final byte[] data) {
        try {
            // The first app message cancels the pending timeout and goes through
            // handleFirstAppMessage, while the second only advances the state. Every message, the
            // first included, is then dispatched to applicationId.
            if (state == ControllerState.WAIT_APP_MESSAGE_ONE) {
                cancelTimeout();
                handleFirstAppMessage(data);
                state = ControllerState.WAIT_APP_MESSAGE_TWO;
            } else if (state == ControllerState.WAIT_APP_MESSAGE_TWO) {
                state = ControllerState.WAIT_APP_MESSAGE_OTHERS;
            }
            dispatchAppMessage(applicationId, data);
        } catch (Exception e) {
            LogManager.e(TAG, "Error in app message, going to Idle", e);

            notifyError(InBlueComLib.Error.RECEIVED_PACKET_WITH_WRONG_FORMAT);
            transportProtocol.disconnectAfter(750);
            state = ControllerState.IDLE;
        }
    }


}
