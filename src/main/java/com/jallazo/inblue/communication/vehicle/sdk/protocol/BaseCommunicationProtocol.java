/*
 * Adapts the core protocol's callbacks to a set of abstract session-protocol methods that a
 * subclass implements, and adds the session state: the PIN given at pairing, the sequence, a tag
 * and the routing id. Each overridden core callback forwards unchanged to one abstract method, so
 * a subclass only has to fill those in. The two authentication steps ask the credential
 * asynchronously. sendTrans sends the derivation parameters through sendResponse, and
 * sendChallenge sends the challenge response through sendTransMessage. A failure in either is
 * logged and reported as invalid credentials.
 */
package com.jallazo.inblue.communication.vehicle.sdk.protocol;

import com.jallazo.inblue.communication.vehicle.sdk.Credential;
import com.jallazo.inblue.communication.vehicle.sdk.InBlueComLib;
import com.jallazo.inblue.communication.vehicle.sdk.InBlueDevice;
import com.jallazo.inblue.communication.vehicle.sdk.ble.GattClient;
import com.jallazo.inblue.communication.vehicle.sdk.device.DeviceScanner;
import com.jallazo.inblue.communication.vehicle.sdk.transport.BleTransportProtocol;
import com.jallazo.inblue.utils.sdk.LogManager.LogManager;

import io.reactivex.functions.Consumer;

/**
 * Base of the session protocol (v4): application messages carry a routing id, the
 * authentication carries a counter, a sequence and a tag.
 */
public abstract class BaseCommunicationProtocol
        extends com.jallazo.inblue.communication.vehicle.sdk.core.BaseCommunicationProtocol {

    /**
     * Two-valued view of the core protocol state; getConnectionState and setConnectionState
     * translate between the two.
     */
    public enum ConnectionState {
        IDLE, PAIRING_RUNNING
    }

    /**
     * The same object as the core class's transportProtocol, read after the super constructor has
     * set it.
     */
    public final BleTransportProtocol transport;
    /**
     * PIN code given to pair: an empty string when pair got null, and null again once the state is
     * set to IDLE.
     */
    public String pairingData;
    /**
     * Counter of the last challenge answered by sendChallenge.
     */
    public byte sequence;
    public String tagHex = "0000";
    /**
     * Copied from the core applicationId each time sendTrans runs.
     */
    public InBlueComLib.ApplicationId routingId = InBlueComLib.ApplicationId.RESERVED;

    public BaseCommunicationProtocol(DeviceScanner scanner, GattClient gattClient, Credential credential, boolean secure) {
        super(scanner, gattClient, credential, secure);
        this.transport = transportProtocol;
    }

    public abstract void sendAppMessage(InBlueComLib.ApplicationId appId, byte[] message);

    public abstract void sendTransMessage(byte[] answer, byte step);

    public abstract byte[] wrapTrans(byte[] message);

    public abstract void onReceive(byte[] message);

    public abstract void sendResponse(byte[] authenticationResponse);

    public abstract void reset();

    @Override
    public void onAppData(InBlueComLib.ApplicationId applicationId, byte[] data) {
        sendAppMessage(applicationId, data);
    }

    @Override
    public void sendAppResponse(byte[] response) {
        sendResponse(response);
    }

    @Override
    public void setIdle() {
        reset();
    }

    @Override
    public byte[] wrapMessage(byte[] message) {
        return wrapTrans(message);
    }

    @Override
    public void sendAppMessageOne(byte[] message, byte suffixByte) {
        sendTransMessage(message, suffixByte);
    }

    @Override
    public void onReceived(byte[] data) {
        onReceive(data);
    }

    @Override
    public void pair(InBlueDevice device, InBlueComLib.CommunicationType type, String pinCode) {
        // Null becomes an empty string, so pairingData is non-null from here on; it is stored
        // before super.pair runs.
        pairingData = pinCode == null ? "" : pinCode;
        super.pair(device, type, pinCode);
    }

    public ConnectionState getConnectionState() {
        // Every core state other than PAIRING_RUNNING reads as IDLE.
        return getProtocolState() == ProtocolState.PAIRING_RUNNING ? ConnectionState.PAIRING_RUNNING : ConnectionState.IDLE;
    }

    public void setConnectionState(ConnectionState state) {
        // Only IDLE clears the pairing PIN; setting PAIRING_RUNNING keeps it.
        setProtocolState(state == ConnectionState.PAIRING_RUNNING ? ProtocolState.PAIRING_RUNNING : ProtocolState.IDLE);
        if (state == ConnectionState.IDLE) {
            pairingData = null;
        }
    }

    public void scheduleTimeout(int delayMs) {
        startTimeout(delayMs);
    }

    public void clearPending() {
        cancelTimeout();
    }

    public void notifyAppMessage(InBlueComLib.ApplicationId appId, byte[] data) {
        dispatchAppMessage(appId, data);
    }

    public void onAccessMessage(byte[] data) {
        handleFirstAppMessage(data);
    }

    /** First message: the derivation parameters, for the given protocol version. */
    public void sendTrans(byte version) {
        // The routing id is fixed before the asynchronous credential call, so it already holds
        // this exchange's application when the parameters are sent.
        routingId = applicationId;
        // The parameters go out through sendResponse only when the credential emits them; an error
        // emits INVALID_CREDENTIALS instead.
        credential.getDerivationParameters(cidpuBytes(), version, (byte) 0)
                .subscribe(new Consumer<byte[]>() {
                    @Override
                    public void accept(byte[] parameters) {
                        sendResponse(parameters);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        LogManager.e(TAG, "credential error: " + e.getMessage());
                        notifyError(InBlueComLib.Error.INVALID_CREDENTIALS);
                    }
                });
    }

    /**
     * Answers the vehicle's challenge nonce for the requested action (the connection data);
     * the counter becomes the sequence of the response.
     */
    public void sendChallenge(byte[] nonce, byte authenticatorId, byte version, byte counter) {
        // Recorded before the asynchronous call. The same counter is then passed as the step byte
        // of sendTransMessage; for example, counter 5 sends the response with step 5.
        sequence = counter;
        // connectionData must hold at least one byte, because only its first byte is passed to the
        // credential.
        credential.getChallengeResponse(cidpuBytes(), authenticatorId, nonce, connectionData[0], counter, version)
                .subscribe(new Consumer<byte[]>() {
                    @Override
                    public void accept(byte[] response) {
                        sendTransMessage(response, counter);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        LogManager.e(TAG, "credential error: " + e.getMessage());
                        notifyError(InBlueComLib.Error.INVALID_CREDENTIALS);
                    }
                });
    }
}
