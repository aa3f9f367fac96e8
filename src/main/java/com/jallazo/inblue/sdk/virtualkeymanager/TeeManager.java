/*
 * Connects the SDK's key-manager and key-service interfaces to the SecureLoader singleton,
 * wrapping most of its calls in RxJava observables. Most asynchronous methods defer their call
 * until subscription and run it on a single-thread scheduler owned by the instance, so those
 * SecureLoader calls run one at a time in the order they are scheduled. Exceptions inside these
 * deferred blocks are rethrown as RuntimeException carrying the original message, and subscribers
 * receive them through onError. The mutable state field, set by initialize and startInstallation,
 * tracks installation progress, while readySubject tells listeners when the key store is ready. A
 * static platform manager, set through setPlatform, supplies the environment value and the sync
 * requests, and must be set before installation, sync or readKeyProgress run.
 */
package com.jallazo.inblue.sdk.virtualkeymanager;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.obvobex.secure.sdk.MSRException;
import com.obvobex.secure.sdk.SecureLoader;
import com.jallazo.inblue.sdk.serverManager.platform.SecurePlatformManager;
import com.jallazo.inblue.sdk.serverManager.platform.model.PlatformSyncRequestData;
import com.jallazo.inblue.utils.sdk.LogManager.LogManager;
import com.jallazo.inblue.utils.sdk.Utils;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Scheduler;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * One instance serves as both KeyManager and KeyService, and each instance owns its own worker
 * thread through the scheduler field.
 */
public class TeeManager implements KeyManager, KeyService {

    public static final String LOG_TAG = "InBlue.TeeManager";
    public static final int DEFAULT_COUNT = 1;
    public static final String SPACE = " ";
    public static final String SEPARATOR = ".";
    /**
     * Name of the subdirectory of the app's files directory whose direct entries reset() deletes.
     */
    public static final String TEE_DIR_NAME = "tee";

    /**
     * Static, so it is shared by every instance. startInstallation, readKeyProgress and sendSync
     * dereference it, and a null value makes those observables end in an error instead of reaching
     * SecureLoader.
     */
    public static SecurePlatformManager platform;

    /**
     * Passed to SecureLoader by generateKey, encryptData, decryptData and loadVirtualKeys, which
     * ties those calls to this store.
     */
    @NonNull
    public final String teeId;
    /**
     * Sent with the decrypted sync payload in the PlatformSyncRequestData built by sendSync.
     */
    @NonNull
    public final String platformId;
    /**
     * A PublishSubject, so a subscriber only sees values emitted after it subscribes. In this
     * class it emits true only after a successful installation while there is no platform
     * connection.
     */
    @NonNull
    public final PublishSubject<Boolean> readySubject;
    /**
     * Backed by an executor with exactly one thread, so work scheduled on it never runs in
     * parallel.
     */
    @NonNull
    public final Scheduler scheduler;
    /**
     * Stays NOT_INSTALLED until initialize queries SecureLoader. startInstallation reads and
     * writes it to refuse overlapping installs.
     */
    public TeeState state = TeeState.NOT_INSTALLED;
    @NonNull
    public final Context context;

    /**
     * Only stores the arguments and builds the subject and the scheduler. No SecureLoader call
     * happens until initialize or another observable is subscribed.
     */
    public TeeManager(@NonNull Context context, @NonNull String singleTeeId, @NonNull String platformId) {
        this.teeId = singleTeeId;
        this.platformId = platformId;
        this.context = context;
        readySubject = PublishSubject.create();
        scheduler = Schedulers.from(Executors.newSingleThreadExecutor());
    }

    /**
     * Accepts only a 16-byte blob. A null or differently sized array, for example 15 bytes, throws
     * here before Sidpu.fromBytes runs.
     */
    private Sidpu readSidpu() throws Exception {
        byte[] sidpuBytes = SecureLoader.getInstance().fetchKeyBlob();
        if (sidpuBytes == null || sidpuBytes.length != 16) {
            throw new RuntimeException("Error retrieving Sidpu from TA (set Sidpr not done?)");
        }
        return Sidpu.fromBytes(sidpuBytes);
    }


    /**
     * Emits exactly one InstallStatus when an install actually runs, and emits nothing when one is
     * already marked in progress. The body runs on the instance scheduler at subscription time.
     */
    private Observable<InstallStatus> startInstallation(final HexData consent) {
        return Observable
                .<InstallStatus>create(emitter -> {
                    Date startTime = new Date();
                    int errorCode = 0;
                    String errorMessage = "";
                    LogManager.d(LOG_TAG, "Installing TA using consent: " + consent.toString());
                    LogManager.d(LOG_TAG, "Installing TA state: " + state.toString());
                    // Works as the re-entry guard. UPDATING is treated like INSTALLING, so either
                    // value makes the subscriber get an empty completion.
                    if (!state.equals(TeeState.INSTALLING) && !state.equals(TeeState.UPDATING)) {
                        // Set before the native call so the guard above sees the install as in
                        // progress until the outcome is known.
                        state = TeeState.INSTALLING;

                        boolean success = false;
                        try {

                            // Passes the platform environment value and the consent hex string. A
                            // null platform throws NullPointerException here, which the generic
                            // catch below records with code -1.
                            SecureLoader.getInstance().setConfig(platform.getEnvironment().getValue(), consent.toString());
                            success = true;

                        } catch (MSRException err) {
                            errorMessage = err.getMessage();
                            errorCode = err.getCode();
                        } catch (Exception err) {
                            errorMessage = err.getMessage();
                            errorCode = -1;
                        }
                        Date endTime = new Date();
                        if (!success) {
                            LogManager.e(LOG_TAG, errorMessage);
                            LogManager.e(LOG_TAG, "Error during TA installation: " + errorMessage);
                            emitter.onNext(new InstallStatus(InstallState.INSTALLATION_ERROR, errorCode, startTime, endTime));
                            emitter.onComplete();
                            // Reset after completion so a later subscription can retry the
                            // install.
                            state = TeeState.NOT_INSTALLED;
                        } else {
                            LogManager.d(LOG_TAG, "TA installation: success");
                            emitter.onNext(new InstallStatus(InstallState.INSTALLATION_SUCCESS, errorCode, startTime, endTime));
                            emitter.onComplete();
                            // On success the reported code stays 0, because errorCode is only
                            // changed in the catch blocks.
                            state = TeeState.INSTALLED;
                            if (!SecurePlatformManager.isConnectedToPlatform()) { // Without a platform connection, signal readiness right after installation
                                readySubject.onNext(true);
                            }
                        }
                    } else {
                        LogManager.e(LOG_TAG, "Error, TA installation already in progress");
                        emitter.onComplete();
                    }
                })
                .subscribeOn(getScheduler());
    }

    private Observable<InstallStatus> startUpdate(final HexData consent) {
        return null;
    }

    /**
     * getStore in this class always returns NO_NEED_FOR_BOOTSTRAP, so here this always yields
     * false.
     */
    public boolean isKeyRotationNeeded() {
        return getStore() == BootstrapState.KEY_ROTATION_NEEDED;
    }

    @NonNull
    private Scheduler getScheduler() {
        return scheduler;
    }

    @Override
    public Observable<ErrorStatus> getPukCodeStatus() {
        LogManager.d(LOG_TAG, "getPukCodeStatus()");
        return Observable
                .defer(() -> {
                    try {
                        // The result is mapped like the other verify calls. remainingTries is
                        // narrowed to a byte, so 300 would become 44, and the status is sent as
                        // its enum ordinal, which depends on declaration order.
                        SecureLoader.VerifyResult taResult = SecureLoader.getInstance().getPukStatus();
                        LogManager.d(LOG_TAG, "getPinCodeStatus(): count:" + taResult.remainingTries + ", err: " + taResult.status.name());
                        return Observable.just(new ErrorStatus((byte) taResult.remainingTries, (byte) taResult.status.ordinal()));
                    } catch (Exception err) {
                        throw new RuntimeException("Exception during getPukCodeStatus(): " + err.getMessage());
                    }
                })
                .subscribeOn(getScheduler());
    }

    @Override
    public Observable<Integer> removeKey(Cidpu cidpu) {
        LogManager.d(LOG_TAG, "removeKey()");
        // Emits 0 immediately without calling SecureLoader.
        return Observable.just(0);
    }

    @Override
    public Observable<Blob> getDerivationParameters(Cidpu cidpu, byte accessRight, byte pairedKey) {
        LogManager.d(LOG_TAG, "getDerivationParameters() Cidpu: " + cidpu.toString());
        return Observable
                .<Blob>defer(() -> {
                    try {
                        // Uses the key's string form, this store's teeId and the access right. If
                        // the call throws, the catch rewraps its message.
                        byte[] response = SecureLoader.getInstance().generateKey(cidpu.toString(), teeId, accessRight);
                        LogManager.d(LOG_TAG, "Derivation parameters: " + Utils.getHexString(response));
                        // This throw is caught by the catch below, so the subscriber sees
                        // "Exception during challenge response calculation: Error calculating
                        // Challenge Response".
                        if (response == null) {
                            throw new RuntimeException("Error calculating Challenge Response");
                        }
                        return Observable.just(new Blob(response));
                    } catch (Exception err) {
                        throw new RuntimeException("Exception during challenge response calculation: " + err.getMessage());
                    }
                })
                .subscribeOn(getScheduler());
    }

    @Override
    public Observable<ChallengeResponse> getChallengeResponse(Cidpu cidpu, byte securityVersion, ImmutableBytes challenge, byte key, byte useCounter, byte operationCode) {
        return Observable
                .<ChallengeResponse>defer(() -> {
                    try {
                        LogManager.d(LOG_TAG, "Calculate " +
                                "Response parameters: " + " \n" +
                                "Cidpu :" + Utils.getHexString(cidpu.getBytes()) + "\n" +
                                "Challenge : " + Utils.getHexString(challenge.getData()) + "\n" +
                                "Command = " + key + "\n" +
                                "algoId = " + operationCode + "\n" +
                                "protocolVersion = " + useCounter + "\n" +
                                "securityVersion = " + securityVersion);
                        // Only the challenge bytes, key and useCounter reach SecureLoader.
                        // securityVersion and operationCode appear only in the log above.
                        byte[] response = SecureLoader.getInstance().encryptData(cidpu.toString(), teeId, challenge.getData(), key, useCounter);
                        if (response == null) {
                            throw new RuntimeException("Error calculating Challenge Response");
                        }
                        ChallengeResponse challengeResponse = new ChallengeResponse(response);
                        LogManager.d(LOG_TAG, "ChallengeResponse: " + Utils.getHexString(challengeResponse.getData()));
                        return Observable.just(challengeResponse);
                    } catch (Exception err) {
                        throw new RuntimeException("Exception during challenge response calculation: " + err.getMessage());
                    }
                })
                .subscribeOn(getScheduler());
    }

    @Override
    public Observable<ErrorStatus> presentPinCode(Cidpu cidpu, SixCharId sixCharId) {
        LogManager.d(LOG_TAG, "presentPinCode() Cidpu: " + cidpu.toString());
        return Observable
                .defer(() -> {
                    try {
                        // Sends the key's string form with the raw bytes of the six-character id,
                        // then maps remaining tries and status into an ErrorStatus.
                        SecureLoader.VerifyResult result = SecureLoader.getInstance().rejectKey(cidpu.toString(), sixCharId.getBytes());
                        return Observable.just(new ErrorStatus((byte) result.remainingTries, (byte) result.status.ordinal()));
                    } catch (Exception err) {
                        throw new RuntimeException("Exception during presentPinCode: " + err.getMessage());
                    }
                })
                .subscribeOn(getScheduler());
    }

    @Override
    public Observable<DeviceKey> providePinRequest(Cidpu cidpu, DeviceKey deviceKey, byte errorCode) {
        LogManager.d(LOG_TAG, "providePinRequest()");
        // No subscribeOn is applied, so the SecureLoader call runs on whichever thread subscribes.
        return Observable
                .defer(() -> {
                    try {
                        int taResponseCode = SecureLoader.getInstance().abortWithError(cidpu.toString(), errorCode, deviceKey.getKey());
                        // A zero response code echoes the given deviceKey. Any other code
                        // completes without emitting, so downstream operators receive no item.
                        return taResponseCode == 0
                                ? Observable.just(deviceKey)
                                : Observable.empty();
                    } catch (Exception err) {
                        throw new RuntimeException("Exception during providePinRequest(): " + err.getMessage());
                    }
                });
    }

    @Override
    public Observable<SyncData> sendSync(@NonNull Cidpu cidpu, TrxSyncSecret gwSecurePart) {
        // Captured when the method is called, not at subscription, so the SyncData carries the
        // date of the request object.
        final Date requestDate = gwSecurePart.getDate();
        return Observable
                .<SyncData>defer(() -> {
                    try {
                        LogManager.d(LOG_TAG, "getSSync: " + " \n" +
                                "Cidpu :" + Utils.getHexString(cidpu.getBytes()) + "\n" +
                                "sync request : " + Utils.getHexString(gwSecurePart.getSecret()));
                        // Decrypts the secret part received from the gateway with this store's
                        // key. The result becomes the payload sent to the platform.
                        byte[] ssyncResponseArray = SecureLoader.getInstance()
                                .decryptData(cidpu.toString(), teeId, gwSecurePart.getSecret());

                        LogManager.d(LOG_TAG, "getSSync: " + " \n" +
                                "ssyncResponseArray :" + Utils.byteArrayToHexString(ssyncResponseArray));
                        if (ssyncResponseArray == null) {
                            throw new RuntimeException("Error calculating SSync Data");
                        }
                        // The decrypted bytes travel as a hex string together with platformId.
                        PlatformSyncRequestData platformSyncRequestData = new PlatformSyncRequestData(platformId, Utils.byteArrayToHexString(ssyncResponseArray));
                        // The platform call is made inside the deferred block on the instance
                        // scheduler. Each String it emits is handled on the io scheduler and
                        // turned into a SyncData marked true with the captured request date.
                        return platform.requestSyncVal(platformSyncRequestData)
                                .observeOn(Schedulers.io())
                                .flatMap(new Function<String, Observable<SyncData>>() {
                            @Override
                            public Observable<SyncData> apply(String timeSyncData) {
                                LogManager.i(LOG_TAG, "timeSyncData received from platform : " + timeSyncData);
                                return Observable.just(new SyncData(cidpu.toString(), timeSyncData, requestDate, true));
                            }
                        });
                    } catch (Exception err) {
                        throw new RuntimeException("Exception during SSync calculation: " + err.getMessage());
                    }
                })
                .subscribeOn(getScheduler());
    }

    @Override
    public Observable<InstallStatus> installKey(HexData consent) {
        // Installation always goes through startInstallation, which adds the re-entry guard and
        // the readiness signal.
        return startInstallation(consent);
    }

    @Override
    public Observable<Integer> installNewVehicleKey(OfflineKey virtualKey) {
        LogManager.d(LOG_TAG, "installNewVehicleKey()");
        // Emits 0 without contacting SecureLoader.
        return Observable.just(0);
    }

    @Override
    public Observable<ErrorStatus> compareState(SixCharId pinCode, SixCharId pinPuk) {
        LogManager.d(LOG_TAG, "setPinCode()");
        return Observable
                .defer(() -> {
                    try {
                        // The PUK value is passed first and the new PIN second. Swapping them
                        // would change what SecureLoader checks.
                        SecureLoader.VerifyResult result = SecureLoader.getInstance().verifyLicense(pinPuk.getValue(), pinCode.getValue());
                        LogManager.d(LOG_TAG, "set pin code, number of remaing tries: " + result.remainingTries);
                        return Observable.just(new ErrorStatus((byte) result.remainingTries, (byte) result.status.ordinal()));
                    } catch (Exception err) {
                        throw new RuntimeException("Fail to set pin code: " + err.getMessage());
                    }
                })
                .subscribeOn(getScheduler());
    }

    @Override
    public Observable<ErrorStatus> unlockPin(Pin pin) {
        LogManager.d(LOG_TAG, "unlockPin()");
        return Observable
                .defer(() -> {
                    try {
                        // Passes the serialized PIN bytes and maps the result the same way as the
                        // other verify calls.
                        SecureLoader.VerifyResult taResult = SecureLoader.getInstance().failDecrypt(pin.toBytes());
                        LogManager.d(LOG_TAG, "unlockPin(): count:" + taResult.remainingTries + ", err: " + taResult.status.name());
                        return Observable.just(new ErrorStatus((byte) taResult.remainingTries, (byte) taResult.status.ordinal()));
                    } catch (Exception err) {
                        throw new RuntimeException("Exception during unlockPinCode(): " + err.getMessage());
                    }
                })
                .subscribeOn(getScheduler());
    }

    @Override
    public Observable<Integer> readKeyProgress(@NonNull KeyData taCode) {
        LogManager.d(LOG_TAG, "provideTaOperation(): defer");
        return Observable
                .defer(() -> {
                    LogManager.d(LOG_TAG, "provideTaOperation()");
                    try {
                        // A missing payload fails with the message "Exception during TA command
                        // operation: DGI_EMPTY" after rewrapping by the catch below.
                        if (taCode.getSecond() == null) {
                            throw new RuntimeException("DGI_EMPTY");
                        }

                        // Needs the static platform for the environment value, alongside the
                        // payload bytes.
                        SecureLoader.getInstance().checkCode(getPlatform().getEnvironment().getValue(), taCode.getSecond());

                        // Emits 0 only when checkCode returns without throwing.
                        return Observable.just(0);
                    } catch (Exception err) {
                        throw new RuntimeException("Exception during TA command operation: " + err.getMessage());
                    }
                })
                .subscribeOn(getScheduler());
    }

    @Override
    public Observable<byte[]> encrypt(byte[] passport) {
        // Emits the given array unchanged, only moved onto the instance scheduler.
        return Observable
                .defer(() -> Observable.just(passport))
                .subscribeOn(getScheduler());
    }

    @Override
    public String computeHash(@NonNull String alias, String nonce) {
        LogManager.d(LOG_TAG, "signStringForPlatformRequest()");
        // Blocks the caller until the scheduler thread finishes, so it must not be called from
        // work already running on this scheduler, or the single thread would wait on itself.
        return Observable
                .<String>create(emitter -> {
                    try {
                        byte[] sig = SecureLoader.getInstance().fetchCertificate(alias);
                        emitter.onNext(Utils.byteArrayToHexString(sig));
                    } catch (Exception err) {
                        Log.e(LOG_TAG, "Fail to compute signature", err);
                        // After onError, the following onComplete is ignored by the emitter, and
                        // blockingFirst rethrows the error to the caller, wrapping checked
                        // exceptions in a RuntimeException.
                        emitter.onError(err);
                    }
                    emitter.onComplete();
                })
                .subscribeOn(getScheduler())
                .blockingFirst();
    }

    @Override
    public Completable acknowledgeChallengeResponse(byte[] platformAccessToken) {
        // Only logs on the scheduler thread. The token argument is not used.
        return Completable.fromAction(() -> LogManager.d(LOG_TAG, "acknowledgeChallengeResponse data"))
                .subscribeOn(getScheduler());
    }

    @Override
    public Observable<InstallStatus> uninstallKey(HexData consent) {
        return startUpdate(consent);
    }

    @Override
    public boolean isInstalled() {
        // Runs synchronously on the caller's thread, unlike the observable-based methods.
        return SecureLoader.getInstance().isTaInstalled();
    }

    @Override
    public String getVersion() throws Exception {
        return SecureLoader.getInstance().fetchSecret();
    }

    @Override
    public Observable<Boolean> isReady() {
        // Returns the subject itself, so a caller subscribing after the readiness emission waits
        // with no value.
        return readySubject;
    }

    @Override
    public Observable<List<KeyMetaData>> listKeys() {
        // Moves the SecureLoader read onto the instance scheduler and delivers the list on a fresh
        // thread. listKeyMetadata on its own runs on the subscribing thread.
        return listKeyMetadata().subscribeOn(getScheduler()).observeOn(Schedulers.newThread());
    }

    @Override
    public BootstrapState getStore() {
        // A fixed value, which also decides isKeyRotationNeeded.
        return BootstrapState.NO_NEED_FOR_BOOTSTRAP;
    }

    @Override
    public Observable<List<KeyMetaData>> listKeyMetadata() {
        return Observable.create(new ObservableOnSubscribe<List<KeyMetaData>>() {
            @Override
            public void subscribe(ObservableEmitter<List<KeyMetaData>> emitter) throws Exception {
                List<SecureLoader.VirtualKey2> virtualKeys = null;
                try {
                    virtualKeys = SecureLoader.getInstance().loadVirtualKeys(teeId);
                } catch (Exception err) {
                    // An exception thrown inside subscribe is delivered to the subscriber as
                    // onError by Observable.create.
                    throw new RuntimeException("Fails to extract virtual keys from storage: " + err.getMessage());
                }

                LogManager.d(LOG_TAG, "getCidpus()");
                // A null list is an error, while an empty list is emitted as an empty metadata
                // list.
                if (virtualKeys == null) {
                    throw new RuntimeException("Error during requestCidpuList()");
                } else {
                    LogManager.d(LOG_TAG, "Count meta data virtual key list size:" + virtualKeys.size());
                    List<KeyMetaData> keysMetadata = new ArrayList<>();
                    for (SecureLoader.VirtualKey2 vk : virtualKeys) {
                        // Copies key, iv, tag, salt and flag from each entry in list order, so the
                        // output has the same size and order as the SecureLoader list.
                        keysMetadata.add(new KeyMetaData(vk.getKey(), vk.getIv(), vk.getTag(), vk.getSalt(), vk.getFlag()));
                    }
                    emitter.onNext(keysMetadata);
                }
                emitter.onComplete();
            }
        });
    }

    @Override
    public Observable<String> fetchTokenObservable() {
        // fetchToken is read at subscription time on the scheduler, not when this method is
        // called.
        return Observable.defer(() -> Observable.just(SecureLoader.getInstance().fetchToken()))
                .subscribeOn(getScheduler());
    }

    @Override
    public String getToken() throws Exception {
        return SecureLoader.getInstance().fetchDeviceId();
    }

    @Override
    public Observable<InstallStatus> observeStatus() {
        return null;
    }

    @Override
    public Observable<Integer> getStatusCode() {
        LogManager.d(LOG_TAG, "generateSidpr()");
        // Emits 0 without any SecureLoader call.
        return Observable.just(0);
    }

    @Override
    public Observable<ErrorStatus> getPinCodeStatus() {
        LogManager.d(LOG_TAG, "getPinCodeStatus()");
        return Observable
                .defer(() -> {
                    try {
                        // Reads the PIN status and maps it the same way as getPukCodeStatus.
                        SecureLoader.VerifyResult result = SecureLoader.getInstance().failVerify();
                        LogManager.d(LOG_TAG, "getPinCodeStatus(): count:" + result.remainingTries + ", err: " + result.status.name());
                        return Observable.just(new ErrorStatus((byte) result.remainingTries, (byte) result.status.ordinal()));
                    } catch (Exception err) {
                        throw new RuntimeException("Exception during getPinCodeStatus(): " + err.getMessage());
                    }
                })
                .subscribeOn(getScheduler());
    }

    @Override
    public String getSerialNumber() {
        LogManager.d(LOG_TAG, "getAccessId()");
        // Blocks like computeHash. A failure in fetchVersion reaches the caller through
        // blockingFirst.
        return Observable
                .<String>create(e -> {
                    try {
                        e.onNext(SecureLoader.getInstance().fetchVersion());
                    } catch (Exception err) {
                        e.onError(err);
                    }
                    e.onComplete();
                })
                .subscribeOn(getScheduler())
                .blockingFirst();
    }

    @Override
    public String getSerial() throws Exception {
        return SecureLoader.getInstance().fetchNonce();
    }

    @Override
    public Observable<Sidpu> getSidpu() {
        return Observable
                .defer(
                        () -> {
                            try {
                                // Errors from readSidpu, including the length check, reach
                                // subscribers with the prefix added here.
                                return Observable.just(readSidpu());
                            } catch (Exception err) {
                                throw new RuntimeException("Exception retrieving Sidpu from TA : " + err.getMessage());
                            }
                        }
                )
                .subscribeOn(getScheduler());
    }

    @Override
    public void reset() {
        // listFiles returns null when the directory is missing, and then nothing is deleted.
        // File.delete fails on non-empty subdirectories and its result is ignored, so only files
        // and empty directories go away.
        File[] files = new File(context.getFilesDir().getAbsolutePath(), TEE_DIR_NAME).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();

            }
        }
    }

    public void reset2() {

    }

    @Override
    public Observable<Integer> getMaxNumberOfKeys() {
        LogManager.d(LOG_TAG, "getMaxNumberOfKeys()");
        return Observable
                .defer(() -> {
                    try {
                        // Emits the value from fetchLevel as the maximum number of keys. Failures
                        // are rewrapped with their message appended.
                        return Observable.just(SecureLoader.getInstance().fetchLevel());
                    } catch (Exception err) {
                        throw new RuntimeException("Error retrieving max number of keys" + err.getMessage());
                    }
                })
                .subscribeOn(getScheduler());
    }

    @Override
    public String getCertificate() throws Exception {
        return SecureLoader.getInstance().getAndroidId();
    }

    public String getPlatformVersion() {
        return SecureLoader.getInstance().getLabel();
    }

    public String getTaBuildNumber() throws Exception {
        return SecureLoader.getInstance().fetchChallenge();
    }

    public String getTaSerial() {
        return SecureLoader.getInstance().getDefaultPath();
    }


    /**
     * Emits this instance so callers can chain on it. A failure of installPayload is only logged
     * and does not end the stream with an error.
     */
    public Observable<TeeManager> initialize() {
        return Observable
                .defer(
                        () -> {
                            try {
                                SecureLoader.getInstance().installPayload(context);
                                LogManager.i(LOG_TAG, "dpfbifoclnnkaaoneomakoncedefbihm initialization: success");
                            } catch (Exception err) {
                                LogManager.e(LOG_TAG, "dpfbifoclnnkaaoneomakoncedefbihm initialization: failure", err);
                            }

                            // The state comes from SecureLoader whether or not the payload install
                            // succeeded, so an earlier install can still yield INSTALLED.
                            state = (SecureLoader.getInstance().isTaInstalled() ? TeeState.INSTALLED : TeeState.NOT_INSTALLED);
                            return Observable.just(this);
                        }
                )
                .subscribeOn(getScheduler());
    }


    /**
     * Replaces the manager for every instance at once, including observables already built that
     * read it later at subscription.
     */
    public static void setPlatform(SecurePlatformManager platform) {
        TeeManager.platform = platform;
    }

    public static SecurePlatformManager getPlatform() {
        return TeeManager.platform;
    }

    /**
     * startInstallation sets INSTALLING, INSTALLED and NOT_INSTALLED, and its guard also treats
     * UPDATING as in progress.
     */
    public enum TeeState {INSTALLING, UPDATING, INSTALLED, NOT_INSTALLED}
}
