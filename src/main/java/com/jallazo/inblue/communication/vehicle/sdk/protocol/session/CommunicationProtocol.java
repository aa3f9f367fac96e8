/*
 * Drives a session state machine over the transport: onTransportEvent reacts to link events,
 * onReceive to incoming packets and onTimeout to expired waits, all reading and updating the
 * shared state field. After a connection outside pairing it waits for message two, checks that it
 * came from this session's routing id, parses it as a challenge, keeps its trailer as the tag and
 * calls sendChallenge. sendTransMessage then sends the response and moves to WAIT_APP_MESSAGE_ONE,
 * where the first packet marks the session authenticated and an ACCESS message moves it on to
 * WAIT_APP_MESSAGE_OTHERS. Every outgoing packet gets a one-byte application id prefix before
 * segmented sending, and errors or timeouts notify listeners and return to IDLE.
 */
package com.jallazo.inblue.communication.vehicle.sdk.protocol.session;

import com.jallazo.inblue.communication.vehicle.sdk.Credential;
import com.jallazo.inblue.communication.vehicle.sdk.InBlueComLib;
import com.jallazo.inblue.communication.vehicle.sdk.InBlueConnection;
import com.jallazo.inblue.communication.vehicle.sdk.ble.GattClient;
import com.jallazo.inblue.communication.vehicle.sdk.device.DeviceScanner;
import com.jallazo.inblue.communication.vehicle.sdk.protocol.BaseCommunicationProtocol;
import com.jallazo.inblue.communication.vehicle.sdk.protocol.message2.ApplicationPayload;
import com.jallazo.inblue.communication.vehicle.sdk.protocol.message2.ChallengePayload;
import com.jallazo.inblue.communication.vehicle.sdk.protocol.message2.ResponsePayload;
import com.jallazo.inblue.communication.vehicle.sdk.protocol.message2.TransportPayload;
import com.jallazo.inblue.utils.sdk.LogManager.LogManager;
import com.jallazo.inblue.utils.sdk.Utils;

import java.util.Arrays;

/**
 * Session protocol handler: authenticates the session through a challenge/response exchange,
 * then routes application messages over the transport.
 */
public final class CommunicationProtocol extends BaseCommunicationProtocol {

    /**
     * CONNECTED outside pairing sets WAIT_MESSAGE_TWO, sendTransMessage sets WAIT_APP_MESSAGE_ONE
     * and an ACCESS message sets WAIT_APP_MESSAGE_OTHERS; disconnects, errors, timeouts, PAIRED,
     * UNPAIRED and reset all return to IDLE.
     */
    public enum ProtocolState {
        IDLE, // nothing is happening
        WAIT_MESSAGE_TWO, // waiting for the second message
        WAIT_APP_MESSAGE_ONE, // waiting for the first application message
        WAIT_APP_MESSAGE_OTHERS // waiting for the other application messages
    }

    /**
     * Static and non-final, so a change affects every instance; passed to sendTrans and
     * sendChallenge and set as param1 in sendResponse.
     */
    public static byte PROTOCOL_VERSION = 0x04;
    /**
     * Set as param2 of the transport payload built in sendResponse.
     */
    public static byte MESSAGE_FLAGS = 0x00;

    public ProtocolState state = ProtocolState.IDLE;
    /**
     * Cleared on CONNECTING and set by the first packet received in either application-message
     * state, which also reports AUTHENTICATED just once per connection.
     */
    public boolean authenticated = false;
    /**
     * Kept so onTimeout can resend the challenge answer with the same nonce and counter.
     */
    public ChallengePayload challenge;

    public CommunicationProtocol(DeviceScanner scanner, GattClient gattClient, Credential credential) {
        super(scanner, gattClient, credential, true);
    }



    /**
     * Prepends the one-byte routing id: an id byte r and message {0xAA, 0xBB} give {r, 0xAA,
     * 0xBB}; an empty message gives just {r}.
     */
    private byte[] withAppId(InBlueComLib.ApplicationId routingId, byte[] appMessage) {
        byte[] message = new byte[appMessage.length + 1];
        message[0] = routingId.toByte();
        System.arraycopy(appMessage, 0, message, 1, appMessage.length);
        return message;
    }

    /**
     * Only an ACCESS message arriving in WAIT_APP_MESSAGE_ONE calls clearPending and
     * onAccessMessage; every parsed message, that one included, then goes to notifyAppMessage. Any
     * exception while parsing or handling reports a format error, asks the transport to disconnect
     * after 750 and returns to IDLE.
     */
    private void handleAppMessage(byte[] message) {
        try {
            AppMessage appMessage = parseAppMessage(message);
            ApplicationPayload applicationPayload = new ApplicationPayload(appMessage.getPayload());
            if (appMessage.getApplicationId() == InBlueComLib.ApplicationId.ACCESS
                && state == ProtocolState.WAIT_APP_MESSAGE_ONE) {

                clearPending();
                onAccessMessage(applicationPayload.getData());
                // Changed after onAccessMessage, so a later ACCESS message skips this branch and
                // only reaches notifyAppMessage.
                state = ProtocolState.WAIT_APP_MESSAGE_OTHERS;
            }
            notifyAppMessage(appMessage.getApplicationId(), applicationPayload.getData());
        } catch (Exception e) {
            LogManager.e("InBlueC.CommunicationProtocol", "Error in app message, going to Idle", e);
            notifyError(InBlueComLib.Error.RECEIVED_PACKET_WITH_WRONG_FORMAT);
            transport.disconnectAfter(750);
            state = ProtocolState.IDLE;
        }
    }

    /**
     * Splits off the first byte as the application id and copies the rest; an empty message throws
     * ArrayIndexOutOfBoundsException, which both callers catch.
     */
    private AppMessage parseAppMessage(byte[] message) {
        byte[] payload = Arrays.copyOfRange(message, 1, message.length);
        return new AppMessage(InBlueComLib.ApplicationId.getFromValue(message[0]), payload);
    }

    @Override
    public void onTransportEvent(InBlueConnection.TransportProtocolEvent event) {
        LogManager.i("InBlueC.CommunicationProtocol",
                "handleTPEvent: TPEvent = " + event.toString() + ", controllerState = " + state.toString());

        int delay;
        switch (event) {
            case PAIRED:
                // PAIRED is ignored unless pairing data is set.
                if (null == pairingData) {
                    return;
                }
                notifyPairingEvent(InBlueComLib.PairingEvent.SUCCESS);
                setConnectionState(ConnectionState.IDLE);
                state = ProtocolState.IDLE;
                notifyError(InBlueComLib.Error.NO_ERROR);
                return;

            case CONNECTING:
                authenticated = false;
                notifyConnectionStatus(InBlueComLib.ConnectionStatus.CONNECTING);

                if (getConnectionState().equals(ConnectionState.PAIRING_RUNNING)) {
                    delay = 15000;
                } else {
                    // Outside pairing this schedules a 5000 timeout and returns, skipping the
                    // shared startTimeout at the end.
                    scheduleTimeout(5000);
                    return;
                }
                break;

            case CONNECTED:
                notifyConnectionStatus(InBlueComLib.ConnectionStatus.CONNECTED);
                // Resets the retry count that onTimeout checks.
                retryCount = 0;

                if (getConnectionState().equals(ConnectionState.PAIRING_RUNNING)) {
                    delay = 60000;
                } else {
                    startTimeout(5000);
                    state = ProtocolState.WAIT_MESSAGE_TWO;
                    // For a scanned version byte of 0x83 no TRANS is sent here, though the state
                    // still waits for message two.
                    if (device.getScanInfo().getVersion() != (byte) 0x83) {
                        sendTrans(PROTOCOL_VERSION);
                    }
                    return;
                }
                break;

            case DISCONNECTED:
                notifyConnectionStatus(InBlueComLib.ConnectionStatus.DISCONNECTED);
                transport.reset();

                // An interruption is reported only mid-handshake; a drop while IDLE or after the
                // first application message goes back to IDLE without an error.
                if (state != ProtocolState.IDLE && state != ProtocolState.WAIT_APP_MESSAGE_OTHERS) {
                    LogManager.i("InBlueC.CommunicationProtocol", "Trigger timeout: " + state);
                    notifyError(InBlueComLib.Error.CONNECTION_INTERRUPTED);
                    if (getConnectionState().equals(ConnectionState.PAIRING_RUNNING)) {
                        notifyPairingEvent(InBlueComLib.PairingEvent.FAILED);
                    }
                }
                setConnectionState(ConnectionState.IDLE);
                state = ProtocolState.IDLE;
                clearPending();
                return;

            case OS_CONNECTION_ERROR:
                clearPending();
                state = ProtocolState.IDLE;
                // During pairing the failure is reported as a pairing event instead of an error.
                if (getConnectionState().equals(ConnectionState.PAIRING_RUNNING)) {
                    notifyPairingEvent(InBlueComLib.PairingEvent.FAILED);
                } else {
                    notifyError(InBlueComLib.Error.OS_CONNECTION_ERROR);
                }
                setConnectionState(ConnectionState.IDLE);
                return;

            case UNPAIRED:
                setConnectionState(ConnectionState.IDLE);
                state = ProtocolState.IDLE;
                notifyPairingEvent(InBlueComLib.PairingEvent.UNPAIRED);
                return;

            default:
                return;
        }
        startTimeout(delay);
    }

    /**
     * Used to send a message to InBlue-compatible applications.
     *
     * @param appId   the application Id that will handle this ble message at destination
     * @param message the raw message to send to the application
     */
    @Override
    public void sendAppMessage(InBlueComLib.ApplicationId appId, byte[] message) {
        byte[] append = withAppId(appId, message);
        transport.sendSegmented(append);
    }

    /**
     * Used to send a "trans" message to the app
     *
     * @param answer the Trans message payload
     */
    @Override
    public void sendTransMessage(byte[] answer, byte step) {
        // Uses the current sequence and tagHex, converted back from the hex of message two's
        // trailer, so this must follow a successful message two parse.
        ResponsePayload p = new ResponsePayload.ResponseBuilder()
            .setPayload(answer)
            .setSequence(sequence)
            .setTag(Utils.hexStringToByteArray(tagHex))
            .build();

        sendPayload(p.getBytes());
        // From here the next received packet marks the session authenticated, and onTimeout
        // resends the challenge answer instead of TRANS.
        state = ProtocolState.WAIT_APP_MESSAGE_ONE;
    }

    /**
     * to wrap messages before sending them
     *
     * @param message the trans message data to wrap
     * @return the bytes of an ApplicationPayload
     */
    @Override
    public byte[] wrapTrans(byte[] message) {
        // Returns only the payload bytes; no application id is prepended here, unlike in
        // sendPayload.
        return new ApplicationPayload.ApplicationBuilder()
            .setData(message)
            .build()
            .getBytes();
    }

    /**
     * Customized message "unpacking"
     *
     * @param messageReceived packet that was received
     */

    @Override
    public void onReceive(byte[] messageReceived) {
        // There is no IDLE case, so packets received while IDLE are only logged.
        switch (state) {
            case WAIT_APP_MESSAGE_ONE:
            case WAIT_APP_MESSAGE_OTHERS:
                if (!authenticated) {
                    authenticated = true;
                    notifyConnectionStatus(InBlueComLib.ConnectionStatus.AUTHENTICATED);
                }
                handleAppMessage(messageReceived);
                break;

            case WAIT_MESSAGE_TWO:
                notifyConnectionStatus(InBlueComLib.ConnectionStatus.AUTHENTICATING);

                ChallengePayload payload;
                try {
                    AppMessage appMessage = parseAppMessage(messageReceived);
                    // A message two from any other application id is rejected like a malformed
                    // one.
                    if(appMessage.getApplicationId() != routingId) {
                        throw new RuntimeException("This routingId is not expected.");
                    }
                    payload = new ChallengePayload(appMessage.getPayload());
                    // The trailer is stored as hex and used as the tag in sendTransMessage.
                    tagHex = Utils.byteArrayToHexString(payload.getTrailer());
                    this.challenge = payload;
                    // The challenge's nonce and counter are sent with step 0; onTimeout repeats
                    // this call from the stored challenge.
                    sendChallenge(payload.getNonce(), (byte) 0, PROTOCOL_VERSION, payload.getCounter());
                    break;
                } catch (Exception e) {
                    LogManager.e("InBlueC.CommunicationProtocol", "Error in message two, going to Idle", e);
                    notifyError(InBlueComLib.Error.RECEIVED_PACKET_WITH_WRONG_FORMAT);
                    transport.disconnectAfter(750);
                    state = ProtocolState.IDLE;
                    break;
                }
        }
        LogManager.d("InBlueC.CommunicationProtocol", "State: " + state);
    }

    /**
     * Called when the pending timeout expires: retries the last step or gives up and goes to idle.
     */
    @Override
    public void onTimeout() {
        // A retry is taken only while retryCount is below zero, and each retry adds one to it;
        // otherwise the timeout ends the attempt.
        if ((state == ProtocolState.WAIT_MESSAGE_TWO || state == ProtocolState.WAIT_APP_MESSAGE_ONE)
            && retryCount < 0) {
            retryCount++;
            if (state == ProtocolState.WAIT_MESSAGE_TWO) {
                sendTrans(PROTOCOL_VERSION);
                LogManager.d("InBlueC.CommunicationProtocol", "retrying sendTrans : " + retryCount);
                return;
            } else if (state == ProtocolState.WAIT_APP_MESSAGE_ONE) {
                // Reads the challenge stored in onReceive, so this path needs message two to have
                // been parsed.
                sendChallenge(challenge.getNonce(), (byte) 0, PROTOCOL_VERSION, challenge.getCounter());
                LogManager.d("InBlueC.CommunicationProtocol", "retrying handleChallenge : " + retryCount);
                return;
            }
        }

        LogManager.i("InBlueC.CommunicationProtocol", "Timeout: ");

        /* inform the app if pairing in progress */
        if (getConnectionState().equals(ConnectionState.PAIRING_RUNNING)) {
            notifyPairingEvent(InBlueComLib.PairingEvent.FAILED);
        }
        // Cleared so the next connection starts with a fresh retry count.
        retryCount = 0;

        notifyError(InBlueComLib.Error.TIMEOUT_OCCURRED);
        state = ProtocolState.IDLE;
        setConnectionState(ConnectionState.IDLE);
        // Reports DISCONNECTED to the connection when one is set, so the drop is seen there too.
        if (null != connection) {
            connection.updateEvent(InBlueConnection.TransportProtocolEvent.DISCONNECTED);
        }
        transport.reset();
    }

    @Override
    public void sendResponse(byte[] authenticationResponse) {
        final TransportPayload transportPayload = new TransportPayload.TransportBuilder()
            .setData(authenticationResponse)
            .setParam2(MESSAGE_FLAGS)
            .setParam1(PROTOCOL_VERSION)
            .build();

        sendPayload(transportPayload.getBytes());
    }

    /**
     * Inner class for a parsed application message; the payload array is stored as given, and
     * parseAppMessage passes it a fresh copy.
     */
    public class AppMessage {
        public InBlueComLib.ApplicationId applicationId;
        public byte[] payload;

        public AppMessage(InBlueComLib.ApplicationId applicationId, byte[] payload) {
            this.applicationId = applicationId;
            this.payload = payload;
        }

        public byte[] getPayload() {
            return payload;
        }

        public InBlueComLib.ApplicationId getApplicationId() {
            return applicationId;
        }
    }

    public void sendPayload(byte[] message) {
        // Protocol packets always go out under this session's routingId, while sendAppMessage lets
        // the caller choose the id.
        transport.sendSegmented(withAppId(routingId, message));
    }

    @Override
    public void reset() {
        // Only the state is reset; authenticated, challenge and retryCount keep their values.
        LogManager.i("InBlueC.CommunicationProtocol", "set to idle");
        state = ProtocolState.IDLE;
    }
}
