package com.jallazo.inblue.sdk.vehiclemanager.pairing;

/** Progress of the pairing of the phone with a vehicle. */
public enum PairingStatus {
    PAIRING_IN_PROGRESS,
    PAIRING_SUCCESS,
    UNPAIRED
}
