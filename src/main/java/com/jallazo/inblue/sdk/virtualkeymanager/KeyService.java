package com.jallazo.inblue.sdk.virtualkeymanager;

import androidx.annotation.NonNull;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.List;

/** The virtual keys of the secure element: vehicle authentication, PIN, pairing keys and request signing. */
public interface KeyService {

    /** Derivation parameters of the key for a vehicle (first authentication message). */
    Observable<Blob> getDerivationParameters(Cidpu cidpu, byte accessRight, byte pairedKey);

    /** Response of the key to a vehicle's challenge. */
    Observable<ChallengeResponse> getChallengeResponse(Cidpu cidpu, byte securityVersion, ImmutableBytes challenge, byte key, byte useCounter, byte operationCode);

    Completable acknowledgeChallengeResponse(byte[] platformAccessToken);

    /** PUK status. */
    Observable<ErrorStatus> getPukCodeStatus();

    /** PIN status. */
    Observable<ErrorStatus> getPinCodeStatus();

    /** Presents the PIN code for a vehicle. */
    Observable<ErrorStatus> presentPinCode(Cidpu cidpu, SixCharId sixCharId);

    /** Changes the PIN code, authorised by the PUK. */
    Observable<ErrorStatus> compareState(SixCharId pinCode, SixCharId pinPuk);

    /** Unblocks the PIN. */
    Observable<ErrorStatus> unlockPin(Pin pin);

    Observable<DeviceKey> providePinRequest(Cidpu cidpu, DeviceKey deviceKey, byte errorCode);

    Observable<SyncData> sendSync(@NonNull Cidpu cidpu, TrxSyncSecret gwSecurePart);

    Observable<Integer> removeKey(Cidpu cidpu);

    Observable<Integer> installNewVehicleKey(OfflineKey virtualKey);

    Observable<byte[]> encrypt(byte[] passport);

    Observable<Sidpu> getSidpu();

    Observable<List<KeyMetaData>> listKeys();

    Observable<List<KeyMetaData>> listKeyMetadata();

    /** Signature of a platform request. */
    String computeHash(@NonNull String alias, String nonce);

    String getSerialNumber();
}
