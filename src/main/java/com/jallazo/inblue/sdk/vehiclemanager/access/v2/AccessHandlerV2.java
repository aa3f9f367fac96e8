/*
 * Runs the access exchange with protocol v2 vehicles as a state machine held in `state`.
 * Authentication moves it to WAIT_RESULT, and each incoming frame is then parsed in `buildCommand`
 * as the payload type that the current state expects. A successful result moves on to the paired
 * list or the insync status, and a successful pairing sends the key information and waits for the
 * vehicle's key payload. Each wait runs under a 750 ms timeout, and timeouts, stops and
 * disconnects publish an error and return to IDLE.
 */
package com.jallazo.inblue.sdk.vehiclemanager.access.v2;

import com.jallazo.inblue.communication.vehicle.sdk.InBlueComLib;
import com.jallazo.inblue.communication.vehicle.sdk.InBlueConnection;
import com.jallazo.inblue.sdk.InsyncData;
import com.jallazo.inblue.sdk.lib.InBlueLibError;
import com.jallazo.inblue.sdk.vehiclemanager.access.Command;
import com.jallazo.inblue.sdk.vehiclemanager.access.VehicleCommunicationAccess;
import com.jallazo.inblue.sdk.vehiclemanager.message.SynchroResponseMessage;
import com.jallazo.inblue.sdk.vehiclemanager.pairing.PairingKeys;
import com.jallazo.inblue.sdk.vehiclemanager.payload.InsyncPayload;
import com.jallazo.inblue.sdk.vehiclemanager.payload.PairedListPayload;
import com.jallazo.inblue.sdk.vehiclemanager.payload.Payload;
import com.jallazo.inblue.sdk.vehiclemanager.payload.ResultPayload;
import com.jallazo.inblue.sdk.vehiclemanager.payload.VirtualKeyInformation13Payload;
import com.jallazo.inblue.sdk.vehiclemanager.payload.VirtualKeyPayload;
import com.jallazo.inblue.sdk.virtualkeymanager.Sidpu;
import com.jallazo.inblue.sdk.virtualkeymanager.SyncData;
import com.jallazo.inblue.utils.sdk.LogManager.LogManager;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Access application of the protocol v2 vehicles: their frames are the typed payloads of
 * {@code vehiclemanager.payload} (result, insync, paired list, virtual key information).
 */
public class AccessHandlerV2 extends VehicleCommunicationAccess {
    private static final String TAG = "InBlue.AccessHandlerV2";
    /**
     * The one delay used for every wait: it is started on authentication and after a pairing
     * request, and restarted after an OK result.
     */
    private static final int TIMEOUT_DELAY_MS = 750;

    /**
     * The frame expected next; `buildCommand` chooses the payload parser from this value.
     */
    public enum State {
        IDLE, WAIT_RESULT, WAIT_INSYNC, WAIT_PAIRED_LIST, WAIT_KEY_INFORMATION
    }

    /**
     * The v3 subclass in another package also writes this field, and every finished or failed
     * exchange sets it back to IDLE.
     */
    public State state = State.IDLE;

    @Override
    public void onConnectionChanged(InBlueConnection connection) {
        // Only authentication starts a cycle, so the first frame after it is always read as a
        // result payload.
        if (connection.getConnectionStatus() == InBlueComLib.ConnectionStatus.AUTHENTICATED) {
            setConnection(connection);
            state = State.WAIT_RESULT;
            startTimeout(TIMEOUT_DELAY_MS);
        } else {
            // A disconnect while the status is still awaited is reported as a missing insync; a
            // disconnect in any other state just resets to IDLE.
            if (connection.getConnectionStatus() == InBlueComLib.ConnectionStatus.DISCONNECTED && state == State.WAIT_INSYNC) {
                publishError(InBlueLibError.INSYNC_NOT_RECEIVED);
            }
            state = State.IDLE;
        }
    }

    /** Parses a frame received from the vehicle; the answer is empty, v2 vehicles expect none. */
    @Override
    public byte[] buildCommand(InBlueConnection connection, InBlueComLib.ApplicationId applicationId, Command command, byte[] data) {
        // The pending timeout is stopped before parsing so it cannot fire mid-frame;
        // `handleResult` re-arms it when a further frame is expected.
        setConnection(connection);
        stopTimeout();
        try {
            // In IDLE the frame falls to the default branch and is ignored, with no error
            // published.
            switch (state) {
                case WAIT_RESULT:
                    handleResult(new ResultPayload(data), command);
                    break;
                case WAIT_INSYNC:
                    handleInsync(new InsyncPayload(data));
                    break;
                case WAIT_PAIRED_LIST:
                    publishList(new ArrayList<>(Arrays.asList(new PairedListPayload(data).getPairedEntries())));
                    publishError(InBlueLibError.NO_ERROR);
                    state = State.IDLE;
                    break;
                case WAIT_KEY_INFORMATION:
                    VirtualKeyPayload keyPayload = new VirtualKeyPayload(data);
                    publishEvent(new PairingKeys(keyPayload.getKeyA(), keyPayload.getKeyB(), keyPayload.getKeyPayload()));
                    publishError(InBlueLibError.NO_ERROR);
                    state = State.IDLE;
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // Any exception from a payload constructor or handler ends the exchange in IDLE with a
            // format error, and the timeout stays stopped.
            LogManager.e(TAG, "Error in message parsing, going to idle", e);
            state = State.IDLE;
            publishError(InBlueLibError.RECEIVED_PACKET_WITH_WRONG_FORMAT);
        }
        // The reply is always empty, whatever the state or outcome.
        return new byte[0];
    }

    private void handleResult(ResultPayload result, Command command) {
        switch (result.getResultCode()) {
            case OK:
                // For example, OK after GET_PAIRED_LIST leads to WAIT_PAIRED_LIST, while OK after
                // any other command, such as LOCK, leads to WAIT_INSYNC; in both cases a new 750
                // ms timeout starts.
                state = command == Command.GET_PAIRED_LIST ? State.WAIT_PAIRED_LIST : State.WAIT_INSYNC;
                restartTimeout(TIMEOUT_DELAY_MS);
                break;
            case COMMAND_RIGHTS_REFUSED:
                state = State.IDLE;
                publishError(InBlueLibError.RIGHTS_REFUSED);
                break;
            // Every result code other than OK and COMMAND_RIGHTS_REFUSED ends the exchange with
            // OTHER_ERROR.
            default:
                state = State.IDLE;
                publishError(InBlueLibError.OTHER_ERROR);
                break;
        }
    }

    private void handleInsync(InsyncPayload insync) {
        // Copies the insync flag bits, levels and coordinates into InsyncData, then reports
        // success and returns to IDLE.
        publishInsync(new InsyncData.Builder()
                .setLockStatus(insync.isFlag1Bit6Set())
                .setServiceStatus(insync.isFlag1Bit5Set())
                .setIgnitionStatus(insync.isFlag1Bit4Set())
                .setFrontLeftDoorState(insync.isFlag4Bit1Set())
                .setRearLeftDoorState(insync.isFlag4Bit2Bit())
                .setFrontRightDoorState(insync.isFlag4Bit2Set())
                .setRearRightDoorState(insync.isFlag4Bit3Set())
                .setHoodState(insync.isFlag4Bit4Set())
                .setTrunkState(insync.isFlag4Bit5Set())
                .setRearWindowState(insync.isFlag4Bit6Set())
                .setBatteryLevel(insync.getStatusByte())
                .setFuelLevel(insync.getLevelA())
                .setTireFrontLeftPressure(insync.getLevelB())
                .setTireFrontRightPressure(insync.getLevelC())
                .setTireRearLeftPressure(insync.getLevelD())
                .setLatitude(insync.getCoordinateA())
                .setLongitude(insync.getCoordinateB())
                .build());
        publishError(InBlueLibError.NO_ERROR);
        state = State.IDLE;
    }

    @Override
    public byte[] buildPairing(InBlueConnection connection, String userId, InBlueComLib.PairingEvent event, Sidpu sidpu) {
        // A failed pairing event resets to IDLE and sends nothing, without publishing an error.
        if (event != InBlueComLib.PairingEvent.SUCCESS) {
            state = State.IDLE;
            return new byte[0];
        }
        setConnection(connection);
        state = State.WAIT_KEY_INFORMATION;
        startTimeout(TIMEOUT_DELAY_MS);
        // The frame carries the SIDPU bytes as key data and the user id in UTF-8 as payload; the
        // vehicle's answer is parsed as a VirtualKeyPayload.
        return new VirtualKeyInformation13Payload.VirtualKeyInformation13Builder()
                .setKeyData(sidpu.getBytes())
                .setPayloadData(userId.getBytes(StandardCharsets.UTF_8))
                .build()
                .getData();
    }

    @Override
    public byte[][] buildKeyFrames(SyncData data) {
        // Always a single frame that wraps the sync value in a synchro response; the state is not
        // touched.
        return new byte[][] {new SynchroResponseMessage.SynchroResponseBuilder()
                .setData(data.getValueBytes())
                .build()
                .getPayload()};
    }

    @Override
    public void onTimeout() {
        // An expiry in WAIT_INSYNC gives INSYNC_NOT_RECEIVED, and an expiry in any other state,
        // IDLE included, gives TIMEOUT_OCCURRED.
        publishError(state == State.WAIT_INSYNC ? InBlueLibError.INSYNC_NOT_RECEIVED : InBlueLibError.TIMEOUT_OCCURRED);
        state = State.IDLE;
    }

    @Override
    public void onStop() {
        // Follows the timeout rules, except that an IDLE handler publishes nothing.
        if (state == State.WAIT_INSYNC) {
            publishError(InBlueLibError.INSYNC_NOT_RECEIVED);
        } else if (state != State.IDLE) {
            publishError(InBlueLibError.CONNECTION_INTERRUPTED_BLE);
        }
        state = State.IDLE;
    }
}
