package com.jallazo.inblue.communication.vehicle.sdk;

import io.reactivex.Completable;
import io.reactivex.Observable;

/**
 *  This interface describes credential.
 *  SDK implementor must implement this interface.
 *
 * <p>A credential represents access rights to open/close the car.
 * Concrete implementation of this interface will depend on specific car protocol.</p>
 */
public interface Credential {
    /**
     * Get Derivation parameters from credential or new derivation parameters.
     *
     * @param challenge Challenge generates from VehicleSDK
     * @param appNonce Application nonce
     * @param keyIndex index of KDS
     * @return derivation parameters
     */
    Observable<byte[]> getDerivationParameters(byte[] challenge, byte appNonce, byte keyIndex);

    /**
     * Get challenge response from challenge and derivation parameter.
     *
     * @param derivationParamData byte array containing a valid key's derivation parameter. This data is provided by the mobile phone from the Derivation parameter pool.
     * @param authenticatorId byte identifying the authenticator, needed to derive the authentication key
     * @param nonce the challenge nonce
     * @param appNonce the application nonce, needed to get years & months in immobilizer & specific ignition
     * @param numberofInvocations byte counter for key invocation
     * @param vehicleSpecificParams byte array containing vehicle specific parameters
     * @return challenge response
     */
    Observable<byte[]> getChallengeResponse(byte[] derivationParamData, byte authenticatorId, byte[] nonce, byte appNonce, byte numberofInvocations, byte vehicleSpecificParams);

    /**
     * Acknowledge challenge response
     *
     * @param ack byte array containing acknowledgement string forged by accessory and forwarded to mobile phone
     */
    Completable acknowledgeChallengeResponse(byte[] ack);
}
