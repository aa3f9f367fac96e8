/*
 * Implements Credential by forwarding each call to a KeyService. On the way in it turns raw byte
 * arrays into Cidpu and ImmutableBytes arguments, and on the way out it unwraps Blob and
 * ChallengeResponse results back into byte arrays. Without a KeyService, each method returns a
 * fixed result: an Observable of one empty array, or a Completable that has already completed.
 */
package com.jallazo.inblue.sdk.vehiclemanager;

import com.jallazo.inblue.communication.vehicle.sdk.Credential;
import com.jallazo.inblue.sdk.virtualkeymanager.Blob;
import com.jallazo.inblue.sdk.virtualkeymanager.Cidpu;
import com.jallazo.inblue.sdk.virtualkeymanager.ImmutableBytes;
import com.jallazo.inblue.sdk.virtualkeymanager.KeyService;
import com.jallazo.inblue.sdk.virtualkeymanager.ChallengeResponse;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.functions.Function;

/** Adapter exposing a KeyService through the Credential API. */
public class CredentialAdapter implements Credential {
	/**
	 * May be null; every method checks it before using it.
	 */
	public final KeyService mKeyManager;

	public CredentialAdapter(final KeyService keyManager) {
		super();
		this.mKeyManager = keyManager;
	}

	@Override
	public Observable<byte[]> getDerivationParameters(final byte[] inputPublicKey, final byte outServicePasswordId, final byte cmdEncryptionLevel) {
		// With a KeyService, emits each Blob's data bytes; without one, emits a single empty array
		// and then completes.
		return mKeyManager != null ?
				mKeyManager.getDerivationParameters(Cidpu.fromBytes(inputPublicKey), outServicePasswordId, cmdEncryptionLevel).map(new Function<Blob, byte[]>() {

					@Override
					public byte[] apply(final Blob blob) throws Exception {
						return blob.getData();
					}
				}) : Observable.just(new byte[] {});
	}

	@Override
	public Completable acknowledgeChallengeResponse(final byte[] challenge) {
		return mKeyManager != null ? mKeyManager.acknowledgeChallengeResponse(challenge) : Completable.complete();
	}

	@Override
	public Observable<byte[]> getChallengeResponse(final byte[] inputPublicKey, final byte inServicePasswordId, final byte[] challenge,
			final byte challengeEncryptionLevel, final byte keyCut, final byte numberOfKeys) {
		// Wraps challenge with ImmutableBytes.of and passes the remaining byte arguments through
		// unchanged.
		return mKeyManager != null ?
				mKeyManager.getChallengeResponse(Cidpu.fromBytes(inputPublicKey), inServicePasswordId, ImmutableBytes.of(challenge), challengeEncryptionLevel, keyCut, numberOfKeys)
						.map(new Function<ChallengeResponse, byte[]>() {

							@Override
							public byte[] apply(final ChallengeResponse challengeResponse) throws Exception {
								return challengeResponse.getData();
							}
						}) : Observable.just(new byte[] {});
	}

}
