package com.jallazo.inblue.communication.vehicle.sdk;

/**
 * Interface to be notified of events from an {@link InBlueComLib} instance.
 */
public interface InBlueComLibListener {
    /**
     * Scan event is fired when a beacons or device is found nearby.
     *
     * @param device The device instance that has been found.
     */
    void onScanEvent(InBlueDevice device);

    /**
     * Connection event is fired when a device is connected and disconnected.
     *
     * @param connection The connection instance.
     */
    void onConnectionEvent(InBlueConnection connection);

    /**
     * When a data is received, this event is fired.
     *
     * @param connection The connection instance.
     * @param id         The ID of the app that sent the data.
     * @param data       Data that is sent.
     */
    void onDataReceived(InBlueConnection connection, InBlueComLib.ApplicationId id, byte[] data);

    /**
     * When a pairing event is fired, This event will be triggered or messages and errors if any errors occurred.
     *  @param connection The connection instance.
     * @param deviceName The name of the device sent during the pairing event.
     * @param pairingEvent The reason for pairing errors.
     */
    void onPairingEvent(InBlueConnection connection, String deviceName, InBlueComLib.PairingEvent pairingEvent);

    /**
     * Errors can occur during different processes, such as pairing. This event is fired as soon as an error occurs.
     * @param error Error code.
     */
    void onError(InBlueComLib.Error error);

    /**
     * This event is fired whenever the status of a device changes.
     * @param device The device instance that its status has been updated.
     */
    void onDeviceStatusEvent(InBlueDevice device);
}
