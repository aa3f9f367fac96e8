/*
 * Pairs one device with one communication type and carries a mutable connection status, starting
 * at DISCONNECTED, plus a stream of transport-protocol events. Producers push events through
 * updateEvent, and subscribers obtained from tpEvents receive them.
 */
package com.jallazo.inblue.communication.vehicle.sdk;

import com.jallazo.inblue.communication.vehicle.sdk.InBlueComLib.CommunicationType;
import com.jallazo.inblue.communication.vehicle.sdk.InBlueComLib.ConnectionStatus;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public final class InBlueConnection {
    public static final String TAG = "InBlueC.Connection";

    public final CommunicationType communicationType;

    public final InBlueDevice device;

    public ConnectionStatus connectionStatus;

    /**
     * Being a PublishSubject, it delivers only events emitted after a subscriber joins; earlier
     * events are not replayed.
     */
    public final PublishSubject<TransportProtocolEvent> events;

    /**
     * Each constant's byte code equals its declaration position, so CONNECTING is 0 and
     * RCV_PACKET_TIMEOUT is 6.
     */
    public enum TransportProtocolEvent {
       CONNECTING((byte) 0), CONNECTED((byte) 1),
       DISCONNECTED((byte) 2), PAIRED((byte) 3),
       UNPAIRED((byte) 4), OS_CONNECTION_ERROR((byte) 5),
       RCV_PACKET_TIMEOUT((byte) 6);

        public final byte value;

        TransportProtocolEvent(byte val) {
            this.value = val;
        }

        public byte getValue() {
            return value;
        }
    }

    public InBlueConnection(InBlueDevice device, CommunicationType communicationType) {
        this.device = device;
        this.communicationType = communicationType;
        connectionStatus = ConnectionStatus.DISCONNECTED;
        events = PublishSubject.create();
    }

    public CommunicationType getCommunicationType() {
        return communicationType;
    }

    public ConnectionStatus getConnectionStatus() {
        return connectionStatus;
    }

    public InBlueDevice getDevice() {
        return device;
    }

    public void setConnectionStatus(ConnectionStatus connectionStatus) {
        this.connectionStatus = connectionStatus;
    }

    /**
     * Returns the subject typed as Observable, so callers of this method get no onNext.
     */
    public Observable<TransportProtocolEvent> tpEvents() {
        return events;
    }

    /**
     * Delivers synchronously on the calling thread to every current subscriber.
     */
    public void updateEvent(TransportProtocolEvent tpe) {
        events.onNext(tpe);
    }
}
