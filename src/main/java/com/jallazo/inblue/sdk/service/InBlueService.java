/*
 * Runs the SDK as an Android service that is both started and bound, brings its subsystems up in
 * order and exposes them to client apps through a Binder. Startup goes through initSdk, which
 * loads persisted ids and state, creates the network monitor, then zips TEE initialization with a
 * push-then-platform connectivity sequence. Only after both emit does it build the vehicle and key
 * status managers and subscribe observers to their streams. Those observers feed updateState and a
 * CallbackDispatcher over the registered listeners. The flags sdkInitialized, initInProgress and
 * retryPending gate re-entry and retries, and ids and state persist in PreferencesStore so a
 * system restart can resume.
 */
package com.jallazo.inblue.sdk.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.jallazo.inblue.sdk.About;
import com.jallazo.inblue.sdk.DiagnosticData;
import com.jallazo.inblue.sdk.InBlueLib;
import com.jallazo.inblue.sdk.Vehicle;
import com.jallazo.inblue.sdk.installationmanager.InstallationManager;
import com.jallazo.inblue.sdk.keystatus.KeyStatusManager;
import com.jallazo.inblue.sdk.lib.InBlueLibEnvironment;
import com.jallazo.inblue.sdk.lib.InBlueLibError;
import com.jallazo.inblue.sdk.lib.InBlueState;
import com.jallazo.inblue.sdk.remotediagnostic.RemoteDiagnosticManager;
import com.jallazo.inblue.sdk.serverManager.platform.SecurePlatformManager;
import com.jallazo.inblue.sdk.serverManager.platform.model.IdentificationDataPlatform;
import com.jallazo.inblue.sdk.serverManager.platform.model.IdentificationDataSmartphone;
import com.jallazo.inblue.sdk.serverManager.pushmanager.PushManager;
import com.jallazo.inblue.sdk.support.PreferencesStore;
import com.jallazo.inblue.sdk.support.network.NetworkConnectivityMonitor;
import com.jallazo.inblue.sdk.vehiclemanager.ConnectionHolder;
import com.jallazo.inblue.sdk.vehiclemanager.InternalVehicle;
import com.jallazo.inblue.sdk.vehiclemanager.VehicleManager;
import com.jallazo.inblue.sdk.vehiclemanager.VehicleView;
import com.jallazo.inblue.sdk.vehiclemanager.access.Command;
import com.jallazo.inblue.sdk.vehiclemanager.pairing.PairingStatus;
import com.jallazo.inblue.sdk.virtualkeymanager.Cidpu;
import com.jallazo.inblue.sdk.virtualkeymanager.InstalledState;
import com.jallazo.inblue.sdk.virtualkeymanager.KeyService;
import com.jallazo.inblue.sdk.virtualkeymanager.TeeManager;
import com.jallazo.inblue.utils.sdk.LogManager.LogManager;
import com.jallazo.inblue.utils.sdk.Utils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Keeps every subsystem reference in instance fields shared by the RxJava observers, the network
 * callback and the binder. Each field stays null until initialization reaches the step that
 * assigns it, which is why many binder methods check for null before delegating.
 */
public final class InBlueService extends Service {

    public static final String TAG = "InBlue.Service";

    /**
     * Keys under which PreferencesStore keeps values across process restarts; the loaders below
     * supply a default when a key is absent.
     */
    public static final String PREF_APP_INSTALLATION_ID = "app_installation_id_storage_preference";
    public static final String PREF_DEVICE_ID = "device_id_storage_preference";
    public static final String PREF_SP_CODE = "sp_code_storage_preference";
    public static final String PREF_PLATFORM_ID = "platform_id_storage_preference";
    public static final String PREF_SDK_STATE = "sdk_state_storage_preference";
    public static final String PREF_TA_INSTALLATION_INFOS = "ta_installation_infos_storage_preference";

    /**
     * Read by isTeeFolderReady; initTeeManager sets it to true after resetting the TEE manager
     * once, so later initializations skip that reset.
     */
    public static final String PREF_TEE_FOLDER_STATUS = "tee_folder_status_storage_preference";

    // Minimum delay between two TA FIFO refreshes triggered by a connectivity change
    public static final long ONE_MINUTE_MS = 60000l;
    /**
     * Time of the last platform setup or FIFO refresh. The network callback compares it with
     * ONE_MINUTE_MS to throttle refreshes; it is null until the connectivity sequence runs or the
     * first reconnect arrives.
     */
    public Date mLastRefreshTime = null;

    /**
     * Intent extra names for the service provider code and platform id; onBind and onStartCommand
     * both read these and persist them.
     */
    public static final String EXTRA_SERVICE_PROVIDER_CODE = "ServiceProviderCode";
    public static final String EXTRA_JALLAZO_PLATFORM_ID = "JallazoPlatformId";
    /**
     * Listeners registered through the binder; initSdk passes this list to the CallbackDispatcher
     * that delivers every event.
     */
    public final ArrayList<ServiceListener> listeners = new ArrayList<>();
    /**
     * True only after the init zip completes; the init onError and resetSdk set it back to false.
     */
    public boolean sdkInitialized = false;
    /**
     * Stops initSdk from starting a second initialization while one runs; cleared by the init
     * stream's onComplete or onError and by resetSdk.
     */
    public boolean initInProgress = false;
    /**
     * Set when the connectivity sequence fails. The init onError then retries at once if internet
     * is up, otherwise onNetworkConnected retries when the network returns.
     */
    public boolean retryPending = false;
    /**
     * Caps the immediate retry from the init onError to one attempt; onComplete clears it so a
     * later failure may retry again.
     */
    private boolean initRetried = false;
    public String sdkKey;
    /**
     * Starts empty, and the null checks in onBind and onStartCommand turn a missing extra back
     * into empty, so the in-memory code stays non-null there.
     */
    public String serviceProviderCode = "";
    public String jallazoPlatformId;
    /**
     * Loaded or generated in initSdk and handed to the TEE, platform and remote diagnostic
     * managers, so it must be set before those are built.
     */
    public String appInstallationId = "";
    public CallbackDispatcher callback;
    public VehicleManager vehicleManager;
    public KeyStatusManager keyStatusManager;
    /**
     * Remembers whether scanning was running when refreshScanning last looked, so restartScan
     * resumes only a scan that was active.
     */
    public boolean scanningActive = false;
    public SecurePlatformManager platformManager;
    public TeeManager teeManager;
    public RemoteDiagnosticManager remoteDiagnosticManager;
    /**
     * Current SDK state; in this class it is assigned only inside updateState, which also persists
     * it and pushes it to the installation manager and listeners.
     */
    public InBlueState sdkState;
    public NetworkConnectivityMonitor networkMonitor;
    /**
     * Created inside the connectivity sequence; null until then, which retryRequestTaFifo and the
     * binder's uninstallTa check for.
     */
    public InstallationManager installationManager = null;
    /**
     * Built in initSdk from TEE, platform, provider and device ids; updateAbout refreshes it
     * before it is returned or sent with diagnostics.
     */
    public About about;

    /**
     * One binder instance, returned by onBind to every client.
     */
    public final IBinder binder = new ServiceBinder();

    /**
     * Subscribed to the vehicle manager's list stream in createVehicleManager; each list refreshes
     * the key data held in about and is then forwarded to listeners.
     */
    public Observer<List<VehicleView>> vehiclesObserver = new Observer<List<VehicleView>>() {
        @Override
        public void onSubscribe(Disposable d) {
            LogManager.w(TAG, "vehiclesObserver onSubscribe()");
        }

        @Override
        public void onNext(List<VehicleView> listOfVehicleViews) {
            if (about != null) {
                about.updateKey(listOfVehicleViews);
            } else {
                LogManager.e(TAG, "mAbout null");
            }
            // Listeners get the list even when about is null.
            notifyVehicles(listOfVehicleViews);
        }

        @Override
        public void onError(Throwable e) {
            LogManager.e(TAG, "Error in vehicle list observable: " + e.getMessage(), e);
        }

        @Override
        public void onComplete() {
            LogManager.w(TAG, "onComplete() shouldn't be called on PublishSubject");
        }
    };

    /**
     * Takes the provider code and platform id from the binding intent and persists them. Saving
     * happens before the empty-string fallback, so the stored value is the raw extra. Binding
     * alone does not start initialization; that begins when a client calls addListener.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        LogManager.i(TAG, "onBind()");

        if (intent != null) {
            LogManager.i(TAG, "onBind(): store data");
            serviceProviderCode = intent.getStringExtra(EXTRA_SERVICE_PROVIDER_CODE);
            jallazoPlatformId = intent.getStringExtra(EXTRA_JALLAZO_PLATFORM_ID);
            saveSpCode(serviceProviderCode);
            savePlatformId(jallazoPlatformId);
            if (serviceProviderCode == null) {
                serviceProviderCode = "";
            }
            // sdkKey is defaulted to empty if it was never set.
            if (sdkKey == null) {
                sdkKey = "";
            }
        }

        return binder;
    }

    @Override
    public void onRebind(Intent intent) {
        LogManager.i(TAG, "onRebind()");
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogManager.i(TAG, "onUnBind()");
        return super.onUnbind(intent);
    }

    /**
     * If a TEE manager was created, calls its reset2 when the service is destroyed.
     */
    @Override
    public void onDestroy() {
        LogManager.d(TAG, "onDestroy()");
        super.onDestroy();

        if (teeManager != null) {
            teeManager.reset2();
        }
    }

    /**
     * A non-null intent comes from the app: values come from the extras and initialization waits
     * for addListener. A null intent comes from Android recreating the sticky service, so
     * persisted values are reloaded and initSdk runs directly, as no client may bind.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogManager.d(TAG, "onStartCommand(): " + sdkInitialized);

        if (intent != null) {
            LogManager.d(TAG, "onStartCommand(): Started from App");
            serviceProviderCode = intent.getStringExtra(EXTRA_SERVICE_PROVIDER_CODE);
            jallazoPlatformId = intent.getStringExtra(EXTRA_JALLAZO_PLATFORM_ID);
            saveSpCode(serviceProviderCode);
            savePlatformId(jallazoPlatformId);
            if (serviceProviderCode == null) {
                serviceProviderCode = "";
            }
            if (sdkKey == null) {
                sdkKey = "";
            }
        } else {
            LogManager.d(TAG, "onStartCommand(): Started from Android");
            // Restores values persisted by an earlier onBind or onStartCommand, defaulting to
            // empty strings.
            serviceProviderCode = loadSpCode();
            jallazoPlatformId = loadPlatformId();
            initSdk();
        }

        // START_STICKY asks Android to recreate the service after its process is killed, passing a
        // null intent, which the else branch above handles.
        return START_STICKY;
    }

    /**
     * Builds the vehicle manager around the given key service and the installation manager, then
     * subscribes this service's observers to each of its streams. It reads installationManager, so
     * it must run after createConnectivitySequence has assigned it; the zip in initTeeManager
     * ensures that order.
     */
    private void createVehicleManager(final KeyService keyService) {
        vehicleManager = new VehicleManager(getApplicationContext(), keyService, this.installationManager);
        vehicleManager.initialize();
        vehicleManager.setServiceProviderCode(this.serviceProviderCode);
        // Vehicle lists are produced on the computation scheduler and delivered on io, so
        // listeners are called off the main thread.
        vehicleManager.getVehiclesObservable().subscribeOn(Schedulers.computation())
                .observeOn(Schedulers.io())
                .subscribe(vehiclesObserver);

        vehicleManager.getPinCodeRequestedObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(createPinCodeRequestedObserver());

        vehicleManager.getKeyStatusObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(createKeyStatusObserver());

        // Seeds the manager with the current internet state; afterwards the network callback
        // updates it on each connect and disconnect.
        boolean internetConnectivity = (this.networkMonitor != null) ?
                this.networkMonitor.isInternetConnected() : false;
        vehicleManager.setInternetAvailable(internetConnectivity);
        vehicleManager.getErrorObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(createErrorObserver());

        vehicleManager.getSdkStateObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(createSdkStateObserver());
        vehicleManager.getPairingStatusObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(createPairingStatusObserver());
    }

    /**
     * Builds the key status manager from the vehicle and TEE managers, so it must follow
     * createVehicleManager. initTeeManager calls it only when connected to the platform, leaving
     * keyStatusManager null otherwise, which the PIN code paths check.
     */
    private void startKeyManager() {
        keyStatusManager = new KeyStatusManager(vehicleManager,teeManager,vehicleManager);

        keyStatusManager.getErrorObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(createErrorObserver());
        keyStatusManager.getSdkStateObservable()
                           .subscribeOn(Schedulers.io())
                           .observeOn(Schedulers.io())
                           .subscribe(createSdkStateObserver());
    }

    /**
     * Builds the sequence that initializes the {@link PushManager}, then creates the
     * {@link SecurePlatformManager} and the {@link InstallationManager}.
     */
    private Observable<InstallationManager> createConnectivitySequence() {
        return PushManager.getInstance()
                .initialize(getApplicationContext())
                .flatMap(new Function<PushManager, Observable<InstallationManager>>() {
                    @Override
                    public Observable<InstallationManager> apply(PushManager pushFCMEvent) throws Exception {

                        //Instantiate and get environment from JallazoPlatformId
                        Log.i(TAG, "before SecurePlatformManager: "+jallazoPlatformId);
                        // Enum valueOf throws for a null or unknown name, so a missing or empty
                        // platform id fails this sequence; doOnError then sets retryPending.
                        InBlueLibEnvironment inBlueLibEnvironment = InBlueLibEnvironment.valueOf(jallazoPlatformId);
                        Log.i(TAG, "after SecurePlatformManager: "+inBlueLibEnvironment.toString());

                        //Instantiate SecurePlatformManager with environment.
                        platformManager = new SecurePlatformManager(InBlueService.this.getApplicationContext(), inBlueLibEnvironment, teeManager, appInstallationId);
                        // The installation manager resumes from the persisted installation infos,
                        // which are null on a first run or when the stored JSON cannot be parsed.
                        installationManager = new InstallationManager(pushFCMEvent, teeManager, platformManager, loadTaInstallationInfos());
                        remoteDiagnosticManager.setPlatformClient(platformManager);

                        // Registers the platform manager on TeeManager through a static setter.
                        TeeManager.setPlatform(platformManager);
                        // No scheduler is set on these subscriptions, so their events arrive on
                        // whichever thread the installation manager emits from.
                        installationManager.getErrorObservable().subscribe(createErrorObserver());
                        installationManager.getStateObservable().subscribe(createSdkStateObserver());
                        installationManager.getOperationResultObservable().subscribe(createTaUpdatedObserver());
                        installationManager.getKeyStatusObservable().subscribe(createKeyStatusObserver());
                        installationManager.getFinishedObservable().subscribe(createTaUninstalledObserver());
                        installationManager.getInstallationInfosObservable().subscribe(createTaInstallationInfosObserver());
                        installationManager.setState(sdkState);

                        // Stamps the refresh time here so the network callback waits at least a
                        // minute before its first FIFO refresh.
                        mLastRefreshTime = new Date(System.currentTimeMillis());

                        Observable<InstallationManager> next;
                        // The installation flow is initialized only when the platform connection
                        // is up; otherwise the manager is passed on unchanged so the zip can still
                        // complete offline.
                        if (SecurePlatformManager.isConnectedToPlatform()) {
                            next = InBlueService.this.installationManager.initialize();
                        } else {
                            next = Observable.just(InBlueService.this.installationManager);
                        }
                        return next;
                    }
                })
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        LogManager.d(TAG, "internetConnectivityInitializationSequence: onComplete");
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogManager.d(TAG, "internetConnectivityInitializationSequence: onError");
                        // Marks a pending retry; either the init onError or the next network
                        // connection rebuilds the sequence.
                        retryPending = true;
                    }
                })
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        LogManager.d(TAG, "internetConnectivityInitializationSequence: onSubscribe");
                    }
                });
    }

    /**
     * Re-runs push initialization, then asks the existing installation manager for a FIFO
     * operation. Callers must make sure installationManager is set, as retryRequestTaFifo does.
     * Unlike the connectivity sequence, a failure here does not set retryPending.
     */
    private Observable<InstallationManager> requestTaFifoOperation() {

        return PushManager.getInstance()
                .initialize(getApplicationContext())
                .flatMap(new Function<PushManager, Observable<InstallationManager>>() {
                    @Override
                    public Observable<InstallationManager> apply(PushManager pushFCMEvent) throws Exception {
                        return installationManager.requestFifoOperation();
                    }
                })
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        LogManager.d(TAG, "requestTaFifoOperation: onComplete");
                    }
                })
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        LogManager.d(TAG, "requestTaFifoOperation: onSubscribe");
                    }
                });
    }

    /**
     * Re-sends the current state after initialization so listeners that registered while it ran
     * also receive it.
     */
    private void notifyStateUpdate() {
        if (callback != null) {
            callback.notifyStateChanged(sdkState);
        }
    }

    private void notifyInitSuccess() {
        if (callback != null) {
            callback.notifyInitSuccess();
        }
    }

    private void forwardKeyStatus(InBlueLib.KeyStatus keyStatus) {
        if (callback != null) {
            callback.notifyKeyLoading(keyStatus);
        }
    }

    /**
     * Used by setBackgroundScan to report a scan failure to listeners.
     */
    private void forwardError(InBlueLibError error) {
        callback.notifyError(error);
    }

    private void notifyVehicles(List<VehicleView> vehicleViews) {
        callback.notifyUpdate(vehicleViews);
    }


    /**
     * Rewrites single-letter JSON keys in the stored installation infos to full field names before
     * Gson parses them, so data saved with either form loads. Each replace matches the key with
     * its quotes, e.g. {"c":1} becomes {"consentRequestTimestamp":1}. A null input returns null,
     * which loadTaInstallationInfos treats as nothing stored.
     */
    private String expandTaInfoKeys(String taInfo) {
        if (taInfo == null) {
            return null;
        } else {
            // replace minified keys
            return taInfo.replace("\"c\"", "\"consentRequestTimestamp\"")
                    .replace("\"d\"", "\"taInstallationBeginTimestamp\"")
                    .replace("\"f\"", "\"taInstallationEndTimestamp\"")
                    .replace("\"g\"", "\"taDeploymentRequestPushUsed\"")
                    .replace("\"h\"", "\"taDeploymentAuthorizationPushUsed\"")
                    .replace("\"i\"", "\"teeVersion\"")
                    .replace("\"j\"", "\"consent\"");
        }
    }

    /**
     * Persists every installation infos update so the next initialization can restore it through
     * loadTaInstallationInfos.
     */
    private Observer<InstallationManager.TaInstallationInfos> createTaInstallationInfosObserver() {
        return new Observer<InstallationManager.TaInstallationInfos>() {
            @Override
            public void onSubscribe(Disposable d) {
                LogManager.i(TAG, "getTaInstallationInfosObserver onSubscribe()");
            }

            @Override
            public void onNext(InstallationManager.TaInstallationInfos taInstallationInfos) {
                InBlueService.this.saveTaInstallationInfos(taInstallationInfos);
            }

            @Override
            public void onError(Throwable e) {
                LogManager.e(TAG, "getTaInstallationInfosObserver onError()");
            }

            @Override
            public void onComplete() {
                LogManager.w(TAG, "getTaInstallationInfosObserver shouldn't complete");
            }
        };
    }

    /**
     * Subscribed to the vehicle manager, key status manager and installation manager, each with
     * its own instance; every state they emit goes through updateState.
     */
    private Observer<InBlueState> createSdkStateObserver() {
        return new Observer<InBlueState>() {
            @Override
            public void onSubscribe(Disposable d) {
                LogManager.i(TAG, "InBlueLibState Observer onSubscribe()");
            }

            @Override
            public void onNext(InBlueState state) {
                updateState(state);
            }

            @Override
            public void onError(Throwable e) {
                LogManager.e(TAG, "InBlueLibState onError()");
            }

            @Override
            public void onComplete() {
                LogManager.w(TAG, "InBlueLibState Observer shouldn't complete");
            }
        };
    }

    /**
     * Each emission tells the vehicle manager that the TA was updated; the boolean value itself is
     * not read.
     */
    private Observer<Boolean> createTaUpdatedObserver() {
        return new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {
                LogManager.w(TAG, "getTaUpdated onSubscribe()");
            }

            @Override
            public void onNext(Boolean taUpdated) {
                vehicleManager.onTaUpdated();
            }

            @Override
            public void onError(Throwable e) {
                LogManager.e(TAG, "getTaUpdated onError()");
            }

            @Override
            public void onComplete() {
                LogManager.w(TAG, "getTaUpdated Observer shouldn't complete");
            }
        };
    }

    /**
     * Any emission on the installation manager's finished stream resets the whole SDK, clearing
     * ids, state and stored preferences; the boolean is not read.
     */
    private Observer<Boolean> createTaUninstalledObserver() {
        return new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {
                LogManager.w(TAG, "getTaUninstalled onSubscribe()");
            }

            @Override
            public void onNext(Boolean taUpdated) {
                resetSdk();
            }

            @Override
            public void onError(Throwable e) {
                LogManager.e(TAG, "getTaUninstalled onError()");
            }

            @Override
            public void onComplete() {
                LogManager.w(TAG, "getTaUninstalled Observer shouldn't complete");
            }
        };
    }

    /**
     * Forwards errors from the vehicle, key status, installation and remote diagnostic managers to
     * listeners through the dispatcher.
     */
    private Observer<InBlueLibError> createErrorObserver() {
        return new Observer<InBlueLibError>() {
            @Override
            public void onSubscribe(Disposable d) {
                LogManager.i(TAG, "InBlueLibError Observer onSubscribe()");
            }

            @Override
            public void onNext(InBlueLibError error) {
                callback.notifyError(error);
            }

            @Override
            public void onError(Throwable e) {
                LogManager.e(TAG, "InBlueLibError onError()");
            }

            @Override
            public void onComplete() {
                LogManager.w(TAG, "InBlueLibError Observer shouldn't complete");
            }
        };
    }

    private Observer<PairingStatus> createPairingStatusObserver() {
        return new Observer<PairingStatus>() {
            @Override
            public void onSubscribe(Disposable d) {
                LogManager.w(TAG, "InBlueLibState Observer onSubscribe()");
            }

            @Override
            public void onNext(PairingStatus state) {
                callback.notifyPairingEvent(state);
            }

            @Override
            public void onError(Throwable e) {
                LogManager.e(TAG, "InBlueLibState onError()");
            }

            @Override
            public void onComplete() {
                LogManager.w(TAG, "InBlueLibState Observer shouldn't complete");
            }
        };
    }

    /**
     * After forwarding the status, marks keys as loaded on the vehicle manager, whatever status
     * arrived.
     */
    private Observer<InBlueLib.KeyStatus> createKeyStatusObserver() {
        return new Observer<InBlueLib.KeyStatus>() {
            @Override
            public void onSubscribe(Disposable d) {
                LogManager.w(TAG, "getKeyLoadingStatus onSubscribe()");
            }

            @Override
            public void onNext(InBlueLib.KeyStatus keyStatus) {
                forwardKeyStatus(keyStatus);
                vehicleManager.setKeysLoaded(true);
            }

            @Override
            public void onError(Throwable e) {
                LogManager.e(TAG, "getKeyLoadingStatus onError()");
            }

            @Override
            public void onComplete() {
                LogManager.w(TAG, "getKeyLoadingStatus Observer shouldn't complete");
            }
        };
    }

    private Observer<VehicleView> createPinCodeRequestedObserver() {
        return new Observer<VehicleView>() {
            @Override
            public void onSubscribe(Disposable d) {
                LogManager.i(TAG, "getPinCodeRequestedObserver Observer onSubscribe()");
            }

            @Override
            public void onNext(VehicleView vehicle) {
                callback.notifyPinCodeRequested(vehicle);
            }

            @Override
            public void onError(Throwable e) {
                LogManager.e(TAG, "getPinCodeRequestedObserver onError()");
            }

            @Override
            public void onComplete() {
                LogManager.w(TAG, "getPinCodeRequestedObserver Observer shouldn't complete");
            }
        };
    }

    /**
     * Refreshes about with the current Bluetooth and internet state, the Play services version
     * code, the push token, the SDK state and, once the platform manager exists, its API version.
     * It reads networkMonitor, about and sdkState, which initSdk sets up.
     */
    private About updateAbout() {
        // updating infos in about
        boolean isBluetoothOn = this.networkMonitor.isBluetoothEnabled();
        boolean isInternetOn = this.networkMonitor.isInternetConnected();
        // Stays 0 when the Play services package is not installed, as the lookup then throws
        // NameNotFoundException.
        int googlePlayVersionNumber = 0;

        try {
            googlePlayVersionNumber = getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo("com.google.android.gms", 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        this.about.updateSmartphoneInfos(isBluetoothOn, isInternetOn, googlePlayVersionNumber);
        this.about.updateApplicationInfos(PushManager.getInstance().getToken(), this.sdkState.toString());
        if (this.platformManager != null) {
            this.about.updatePlatformInfos(this.platformManager.getApiVersion());
        }

        return this.about;
    }

    /**
     * Single entry point for state changes: stores the state, mirrors it into the installation
     * manager, notifies listeners, then persists it so a restarted service resumes from it.
     */
    private void updateState(InBlueState state) {
        this.sdkState = state;
        if (this.installationManager != null) {
            this.installationManager.setState(state);
        }
        if (callback != null) {
            callback.notifyStateChanged(state);
        }
        saveSdkState(state);
    }

    /**
     * Handles three cases: the first call starts initialization; a call while it runs only tells
     * listeners the state is INITIALIZING; a call after success rechecks TA deployment and replays
     * state and init success. addListener calls it every time, so each new listener triggers one
     * of these paths.
     */
    private void initSdk() {
        if (!this.sdkInitialized && !this.initInProgress) {
            this.initInProgress = true;

            // The version in this log line matches the one getSdkVersion returns.
            LogManager.i(TAG, "Initializing InBlue SDK (8.0.1-sid20210101-n0)");

            // Loaded first, as the TEE, platform and diagnostic managers all take it.
            this.appInstallationId = loadAppInstallationId();

            // The dispatcher is created here, so callback is null before the first initSdk;
            // notifyStateUpdate, notifyInitSuccess and updateState check for that.
            this.callback = new CallbackDispatcher(this.listeners);
            this.remoteDiagnosticManager = new RemoteDiagnosticManager(this.appInstallationId);
            // Restores the persisted state, which defaults to TA_NOT_DEPLOYED, and broadcasts it
            // through updateState.
            this.updateState(this.loadSdkState());

            // The network monitor is created before initTeeManager, since createVehicleManager and
            // the init onError both read it.
            this.initNetworkChangeReceiver();
            this.initTeeManager();

            TelephonyManager m = (TelephonyManager) getApplicationContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            try {
                // About needs the TEE install status, which blocks on the TEE token and falls back
                // to "Not installed"; any exception here leaves about null and is only logged.
                this.about = new About(
                        this.getTeeInstallStatus(),
                        this.jallazoPlatformId,
                        this.serviceProviderCode,
                        this.appInstallationId,
                        this.loadDeviceId());
            } catch (Exception e) {
                LogManager.e(TAG, e.getMessage(), e);
            }

        } else if (this.initInProgress) {
            if (this.callback != null) {
                this.callback.notifyStateChanged(InBlueState.INITIALIZING);
            }
        } else if (this.sdkInitialized) {
            // On a repeat call after success, a TA that is no longer installed moves the state
            // back to TA_NOT_DEPLOYED.
            if (!this.teeManager.isInstalled()) {
                this.updateState(InBlueState.TA_NOT_DEPLOYED);
            }

            // Restore the pending PIN code request
            if (this.sdkState.equals(InBlueState.PIN_CODE_NOT_SET) && this.keyStatusManager != null) {
                this.keyStatusManager.requestPinCode();
            }

            // Replays state and init success to all listeners, so one that registered after
            // initialization also gets them.
            this.notifyStateUpdate();
            this.notifyInitSuccess();
        }
    }

    /**
     * Core of initialization: TEE startup and the connectivity sequence run together through zip,
     * and the combiner wires the remaining managers once both have emitted. Retries from the init
     * onError and the network callback call this directly, reusing the existing TEE manager and
     * the fields set by initSdk.
     */
    private void initTeeManager() {
        LogManager.i(TAG, "initTeeManager()");

        if (this.teeManager == null) {
            this.teeManager = new TeeManager(getApplicationContext(),
                    serviceProviderCode,
                    appInstallationId);
        }

        // On the first initialization, with the flag unset, resets the TEE manager before use and
        // records that, so later runs skip the reset.
        if (!isTeeFolderReady()) {
            this.teeManager.reset();
            saveTeeFolderStatus(true);
        }
        // zip combines the first emission of each source; an error in either source ends the
        // stream in onError. TEE results are moved to the main thread, but the combiner runs on
        // whichever source emits last.
        Observable.zip(this.teeManager.initialize().observeOn(AndroidSchedulers.mainThread()),
                this.createConnectivitySequence(),
                new BiFunction<TeeManager, InstallationManager, Boolean>() {
                    @Override
                    public Boolean apply(TeeManager teeManager, InstallationManager installationManager) {
                        LogManager.i(TAG, "scanningManager and teeManager initialized");
                        boolean success = false;

                        try {
                            // A failure here is rethrown, sending the zip to onError and leaving
                            // the SDK uninitialized.
                            InBlueService.this.installationManager.checkTaUpdateNeeded();
                        } catch (Exception e) {
                            LogManager.e(TAG, "TEE Manager initialization failure", e);
                            throw new IllegalStateException("TEE Manager initialization failure", e);
                        }

                        // A persisted TA_UNINSTALLING state resumes an interrupted uninstall, or
                        // resets the SDK if the TA is already gone.
                        if (sdkState.equals(InBlueState.TA_UNINSTALLING)) {
                            if (teeManager.isInstalled()) {
                                InBlueService.this.installationManager.uninstallTa();
                            } else {
                                resetSdk();
                            }
                        }

                        // The TEE manager is passed as the key service the vehicle manager uses.
                        createVehicleManager(teeManager);

                        if (SecurePlatformManager.isConnectedToPlatform()) {
                            startKeyManager();
                        }

                        // Remote diagnostic errors reach listeners through the same error observer
                        // as the other managers.
                        remoteDiagnosticManager.getErrors().subscribe(createErrorObserver());

                        //Bind to the diagnostics callback
                        vehicleManager.getDiagnosticDataObservable()
                                .subscribe(new Consumer<ConnectionHolder<DiagnosticData>>() {
                                    @Override
                                    public void accept(ConnectionHolder<DiagnosticData> diagnosticDataConnectionHolder) {
                                        LogManager.i(TAG, "onDiagnosticData");
                                        // Uploads diagnostics only when data is present, the
                                        // sending device's cidpu maps to a known vehicle, and that
                                        // vehicle's virtual key allows remote diagnostics; upload
                                        // errors are logged, not propagated.
                                        if(diagnosticDataConnectionHolder.getData()!=null) {
                                            Cidpu cidpu = Cidpu.fromHexString(diagnosticDataConnectionHolder.getDevice().getCidpu());
                                            InternalVehicle vehicle = vehicleManager.getVehicle(cidpu);
                                            if(vehicle!=null) {
                                                if (vehicle.getVirtualKey().isAuthorizedForRemoteDiagnostic()) {
                                                    LogManager.i(TAG, "sendDiagnosticLog");
                                                    try {
                                                        // Refreshes about first so the upload carries
                                                        // current phone, app and platform details.
                                                        updateAbout();
                                                        // Defaults to 0 when the vehicle has no device;
                                                        // Byte.toString sends it as decimal text, e.g. 3
                                                        // becomes "3".
                                                        byte version = 0;
                                                        if (vehicle.getDevice() != null) {
                                                            version = vehicle.getDevice().getScanInfo().getVersion();
                                                        }
                                                        remoteDiagnosticManager.sendDiagnostics(cidpu,
                                                                Byte.toString(version),
                                                                diagnosticDataConnectionHolder.getData(), about);
                                                    } catch (Exception e) {
                                                        LogManager.e(TAG, e.getMessage(), e);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                });

                        // Reaching this line means every wiring step above ran; onNext ignores the
                        // value, and the work after success happens in onComplete.
                        success = true;
                        return Boolean.valueOf(success);
                    }
                }).subscribe(new Observer<Boolean>() {

            @Override
            public void onSubscribe(Disposable d) {
                LogManager.i(TAG, "InBlue SDK Initialization onSubscribe()");
            }

            @Override
            public void onNext(Boolean initialized) {

            }

            // Clears both flags so initSdk can start over. If the connectivity sequence failed, no
            // immediate retry has run since the last success and internet is now up,
            // initTeeManager retries at once; otherwise a pending retry waits for
            // onNetworkConnected.
            @Override
            public void onError(Throwable e) {
                LogManager.e(TAG, "Initialization error: " + e.getMessage(), e);
                sdkInitialized = false;
                initInProgress = false;


                if (retryPending && !initRetried && networkMonitor.isInternetConnected()) {
                    retryPending = false;
                    initRetried = true;
                    initTeeManager();
                }
            }

            // Sets the initialized flag, then settles the state: without a TA, a pending
            // deployment state becomes TA_NOT_DEPLOYED; with a TA but no platform connection, the
            // state becomes READY. Then it restores any pending PIN request and notifies
            // listeners.
            @Override
            public void onComplete() {
                sdkInitialized = true;
                initRetried = false;
                LogManager.i(TAG, "InBlue SDK Initialization completed successfully");
                if (!teeManager.isInstalled()) {
                    if(InstallationManager.isDeploymentPending(sdkState)) {
                        updateState(InBlueState.TA_NOT_DEPLOYED);
                    }
                } else if (!SecurePlatformManager.isConnectedToPlatform()) {
                    updateState(InBlueState.READY);
                }

                // Restore the pending PIN code request
                if (sdkState.equals(InBlueState.PIN_CODE_NOT_SET)
                        && keyStatusManager != null) {
                    keyStatusManager.requestPinCode();
                }
                notifyStateUpdate();
                notifyInitSuccess();

                // Cleared last; because sdkInitialized is already true, an initSdk call made
                // during the notifications above cannot start another initialization.
                initInProgress = false;
            }
        });
    }

    /**
     * Returns an empty string when the package lookup fails.
     */
    private String getAppVersionName() {
        String versionName = "";

        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(
                    getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    /**
     * Uses the localized label resource when labelRes is non-zero, otherwise the application's
     * non-localized label text.
     */
    private String getAppLabel() {
        ApplicationInfo applicationInfo = getApplicationContext().getApplicationInfo();
        int stringId = applicationInfo.labelRes;

        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : getApplicationContext().getString(stringId);
    }

    /**
     * Creates the monitor whose callbacks keep the vehicle manager's internet flag current and, on
     * reconnect, either throttle a FIFO refresh or restart a failed initialization.
     */
    private void initNetworkChangeReceiver() {

        LogManager.i(TAG, "initNetworkChangeReceiver()");

        this.networkMonitor = new NetworkConnectivityMonitor(getApplicationContext(),
                new NetworkConnectivityMonitor.NetworkListener() {

                    @Override
                    public void onNetworkConnected() {
                        if(null!=vehicleManager) {
                            vehicleManager.setInternetAvailable(true);
                        }
                        // While initialized or initializing, a reconnect requests a FIFO refresh
                        // at most once a minute: with the stamp at 0 s, a reconnect at 30 s is
                        // skipped and one at 65 s refreshes and moves the stamp to 65 s.
                        if ((sdkInitialized || initInProgress)) {
                            Date now = new Date(System.currentTimeMillis());
                            if(mLastRefreshTime!=null) {
                                if (now.after(new Date(mLastRefreshTime.getTime() + ONE_MINUTE_MS))) {
                                    mLastRefreshTime.setTime(now.getTime());
                                    retryRequestTaFifo();
                                }
                            }
                            else
                            {
                                // With no stamp yet, the first reconnect only records the time and
                                // does not refresh.
                                mLastRefreshTime = new Date(now.getTime());
                            }
                        } else if (!sdkInitialized
                                   && !initInProgress
                                   && retryPending) {
                            // When idle after a failed connectivity sequence, a reconnect clears
                            // the flag and restarts initialization through initTeeManager,
                            // skipping the setup done in initSdk.
                            retryPending = false;
                            initTeeManager();
                        }
                    }

                    @Override
                    public void onNetworkDisconnected() {
                        if(null!=vehicleManager) {
                            vehicleManager.setInternetAvailable(false);
                        }
                    }
                });

        LogManager.i(TAG, "Internet connectivity: " + (this.networkMonitor.isInternetConnected() ? "Enabled" : "Disabled"));
        LogManager.i(TAG, "BLE connectivity: " + (this.networkMonitor.isBluetoothEnabled() ? "Enabled" : "Disabled"));
    }

    /**
     * Fires a FIFO request only if the installation manager exists; errors are logged, emissions
     * ignored, and the subscription is not kept.
     */
    private void retryRequestTaFifo() {
        if (installationManager != null) {
            requestTaFifoOperation().subscribe(new Observer<InstallationManager>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(InstallationManager installationManager) {

                }

                @Override
                public void onError(Throwable e) {
                    LogManager.e(TAG,"requestTaFifoOperation: onErro: " + e.getMessage(),e);
                }

                @Override
                public void onComplete() {

                }
            });
        }
        else
        {
            LogManager.d(TAG,"retryRequestTaFifoOperation: mInstallationManager is null");

        }
    }

    /**
     * Defaults to false, so a first run takes the reset path in initTeeManager.
     */
    private boolean isTeeFolderReady() {
        return PreferencesStore.getBoolean(PREF_TEE_FOLDER_STATUS, false);
    }

    private void saveTeeFolderStatus(boolean status) {
        PreferencesStore.putBoolean(PREF_TEE_FOLDER_STATUS, status);
    }

    private void resetSharedPrefs() {
        PreferencesStore.clearAll();
        LogManager.d(TAG, "Inblue shared prefs has been resetting successfully");
    }

    /**
     * Returns the service to its undeployed baseline: stops and resets vehicles if it was
     * initialized, clears the flags, ids and keys, sets TA_NOT_DEPLOYED, then clears the
     * preference store. The state is saved through updateState before the store is cleared.
     */
    private void resetSdk() {
        if(this.sdkInitialized && vehicleManager!=null) {
            vehicleManager.suspendScan();
            vehicleManager.reset(getApplicationContext());
        }
        this.sdkInitialized = false;
        this.initInProgress = false;
        this.sdkKey = null;
        this.jallazoPlatformId = null;
        this.serviceProviderCode = "";
        this.appInstallationId = "";
        this.updateState(InBlueState.TA_NOT_DEPLOYED);
        resetSharedPrefs();
    }

    /**
     * Blocks the calling thread until the TEE reports its key limit; an error yields 0 instead of
     * throwing.
     */
    private Integer queryMaxNumberOfKeys() {
        return teeManager.getMaxNumberOfKeys().onErrorReturn(new Function<Throwable, Integer>() {
            @Override
            public Integer apply(Throwable e) {
                return 0;
            }
        }).blockingFirst();
    }

    /**
     * Maps the TEE manager's installed flag to the matching InstalledState string value.
     */
    private String getInstallationStatus() {
        return (teeManager.isInstalled() ? InstalledState.INSTALLED : InstalledState.NOT_INSTALLED).getValue();
    }

    /**
     * Blocks for the first value of the TEE token stream; an error yields the text "Not
     * installed".
     */
    private String getTeeInstallStatus() {
        return teeManager.fetchTokenObservable().onErrorReturn(new Function<Throwable, String>() {
            @Override
            public String apply(Throwable throwable) throws Exception {
                return "Not installed";
            }
        }).blockingFirst();
    }

    private String getTeeIdentifier() {
        return teeManager.getPlatformVersion();
    }

    private String getTeeVersion() throws Exception {
        return teeManager.getTaBuildNumber();
    }

    private String getTeeHardwareInfo() {
        return teeManager.getTaSerial();
    }

    private String loadPlatformId() {
        return PreferencesStore.getString(PREF_PLATFORM_ID, "");
    }

    private void savePlatformId(String platformId) {
        PreferencesStore.putString(PREF_PLATFORM_ID, platformId);
    }

    /**
     * Uses the stored number, defaulting to TA_NOT_DEPLOYED's value, as an index into
     * InBlueState.values(); saveSdkState writes getValue, so the two read and write the same
     * number.
     */
    private InBlueState loadSdkState() {
        int ordinal = PreferencesStore.getInt(PREF_SDK_STATE, InBlueState.TA_NOT_DEPLOYED.getValue());

        LogManager.i(TAG, "get state : " + InBlueState.values()[ordinal] + "(" + ordinal + ")");
        return InBlueState.values()[ordinal];
    }

    private void saveSdkState(InBlueState state) {
        LogManager.i(TAG, "state : " + state + "(" + state.getValue() + ")");
        PreferencesStore.putInt(PREF_SDK_STATE, state.getValue());
    }

    private String loadSpCode() {
        return PreferencesStore.getString(PREF_SP_CODE, "");
    }

    private void saveSpCode(String spCode) {
        PreferencesStore.putString(PREF_SP_CODE, spCode);
    }
    /**
     * Returns null when nothing is stored or parsing fails. Keys are expanded first, so data
     * stored with short keys still maps onto the class fields.
     */
    private InstallationManager.TaInstallationInfos loadTaInstallationInfos(){
        InstallationManager.TaInstallationInfos taInstallationInfos = null;

        String taInstallationInfosAsJson = expandTaInfoKeys(PreferencesStore.getString(PREF_TA_INSTALLATION_INFOS, null));
        LogManager.d(TAG, "Persisted TaInstallationInfos: " + taInstallationInfosAsJson);
        if (taInstallationInfosAsJson != null) {
            Gson gson = new Gson();
            try {
                taInstallationInfos = gson.fromJson(taInstallationInfosAsJson, InstallationManager.TaInstallationInfos.class);
                LogManager.d(TAG, "Deserialized TaInstallationInfos: " + (taInstallationInfos == null ? "null" : taInstallationInfos.toString()));
            } catch (Exception e) {
                LogManager.e(TAG, "Deserialization of TaInstallationInfos failed", e);
            }
        }

        return taInstallationInfos;
    }

    /**
     * Stores the long-key JSON that Gson produces; loading accepts both that and the short-key
     * form.
     */
    private void saveTaInstallationInfos(InstallationManager.TaInstallationInfos taInstallationInfos) {
        PreferencesStore.putString(PREF_TA_INSTALLATION_INFOS, new Gson().toJson(taInstallationInfos));
    }

    /**
     * Checks for App Installation ID availability.
     * If none is available a new one is generated.
     *
     * @return App Installation ID.
     */
    private String loadAppInstallationId() {
        String appInstallationId = PreferencesStore.getString(PREF_APP_INSTALLATION_ID, "");


        // An empty string means no id is stored yet; generateAppInstallationId saves the new one.
        if (appInstallationId.equals("")) {
            appInstallationId = this.generateAppInstallationId();
        }

        LogManager.d(TAG, "App Installation ID: " + appInstallationId);

        return appInstallationId;
    }

    /**
     * Creates a random UUID and saves it at once, so later loads return the same id until the
     * store is cleared.
     */
    private String generateAppInstallationId() {
        LogManager.d(TAG, "Generate App Installation ID");

        String appInstallationId = UUID.randomUUID().toString();
        PreferencesStore.putString(PREF_APP_INSTALLATION_ID, appInstallationId);

        LogManager.d(TAG, "App Installation ID: " + appInstallationId);


        return appInstallationId;
    }

    /**
     * On first use, reads the Android ID from secure settings and caches it, so later reads come
     * from the store.
     */
    private String loadDeviceId() {
        String deviceId = PreferencesStore.getString(PREF_DEVICE_ID, "");


        if (deviceId.equals("")) {
            LogManager.d(TAG, "No device ID set");
            deviceId = Settings.Secure.getString(this.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            PreferencesStore.putString(PREF_DEVICE_ID, deviceId);
        }

        LogManager.d(TAG, "Device ID: " + deviceId);

        return deviceId;
    }
    /**
     * Client API returned from onBind. Clients call addListener first, which triggers initSdk;
     * many methods then delegate to managers that exist only after initialization and do nothing
     * while they are null.
     */
    public class ServiceBinder extends Binder {

        public void registerVehicleModel(Vehicle vehicle,
                                         Vehicle.InBlueLibVehicleModel model)
                throws Exception {

        }

        /**
         * Removing any listener also suspends scanning and resets the vehicle manager once
         * initialized, whether or not other listeners remain.
         */
        public void removeListener(ServiceListener listener) throws Exception {
            InBlueService.this.listeners.remove(listener);

            if (sdkInitialized && vehicleManager!=null) {
                vehicleManager.suspendScan();
                vehicleManager.reset(getApplicationContext());
            }
        }

        public void updateVehicleView(VehicleView vehicleView) throws Exception {
            if(null!=vehicleManager) {
                vehicleManager.updateVehicleView(vehicleView);
            }
        }

        public void presentPinCode(VehicleView vehicle, String key) throws Exception {
            if (keyStatusManager != null) {
                keyStatusManager.presentPinCode(vehicle, key);
            }
        }

        /**
         * Parses the JSON identification payload into IdentificationDataPlatform and hands its
         * token to the installation manager; a null string or a payload without a token does
         * nothing.
         */
        public void setPlatformToken(String token) throws Exception {
            if (token != null) {
                IdentificationDataPlatform data = new Gson()
                        .fromJson(token, IdentificationDataPlatform.class);

                if (data.getToken() != null) {
                    installationManager.handleTaMessage(data.getToken());
                }
            }
        }

        public void setKeyData(String firstValue, String secondValue) throws Exception {
            if (keyStatusManager != null) {
                keyStatusManager.setKeyData(firstValue, secondValue);
            }
        }

        /**
         * Goes through setBackgroundScan, so it acts only once initialized and maps a failure to
         * SCANNING_FAILED.
         */
        public void disableBackgroundScan() throws Exception {
            setBackgroundScan(false);
        }

        /**
         * Goes through setScanEnabled, so it acts only once initialized.
         */
        public void disableScanning() throws Exception {
            setScanEnabled(false);
        }

        public void activateVehicle(VehicleView vehicle) throws Exception {
            if(null!=vehicleManager) {
                vehicleManager.activateVehicle(vehicle);
            }
        }

        public void resetVehicle(VehicleView vehicle) throws Exception {
            if(null!=vehicleManager) {
                vehicleManager.resetVehicle(vehicle);
            }
        }

        public void deactivateVehicle(VehicleView vehicle) throws Exception {
            if(null!=vehicleManager) {
                vehicleManager.deactivateVehicle(vehicle);
            }
        }

        public void stopVehicle(VehicleView vehicle) throws Exception {
            if(null!=vehicleManager) {
                vehicleManager.stopVehicle(vehicle);
            }
        }

        public void lockVehicle(final VehicleView vehicle) throws Exception {
            if(null!=vehicleManager) {
                vehicleManager.lockVehicle(vehicle);
            }
        }

        public void unlockVehicle(final VehicleView vehicle) throws Exception {
            if(null!=vehicleManager) {
                vehicleManager.unlockVehicle(vehicle);
            }
        }

        public void sendCommand(VehicleView vehicle, Command command) throws Exception {
            if(null!=vehicleManager) {
                vehicleManager.sendCommand(vehicle, command);
            }
        }

        /**
         * Needs keyStatusManager, which is created only when the platform is connected at
         * initialization.
         */
        public int getPukCodeRemainingNumber() throws Exception {
            return keyStatusManager.getPukCodeRemainingNumber();
        }

        public int getPinCodeRemainingNumber() throws Exception {
            return keyStatusManager.getPinCodeRemainingNumber();
        }

        public void uninstallTa() throws Exception {
            if (installationManager != null) {
                installationManager.uninstallTa();
            }
            else
            {
                LogManager.e(TAG,"uninstallTa: mInstallationManager is null");
            }
        }

        public void retryFifoOperation() throws Exception {
            retryRequestTaFifo();
        }

        public About getAbout() throws Exception {
            return updateAbout();
        }

        public void unpairVehicle(VehicleView vehicle) throws Exception {
            if(null!=vehicleManager) {
                vehicleManager.unpairVehicle(vehicle);
            }
        }

        /**
         * Looks up the internal vehicle by the view's hex cidpu, then changes its enabled flag
         * through the vehicle manager.
         */
        public void setVehicleEnabled(VehicleView vehicle, boolean enabled) {
            if (vehicleManager == null) {
                return;
            }
            String btleCidpu = vehicle.getCidpu();
            InternalVehicle vehicleTee =  vehicleManager.getVehicleByCidpuHex(btleCidpu);
            vehicleManager.setVehicleEnabled(vehicleTee, enabled);
        }

        /**
         * Same lookup by hex cidpu as setVehicleEnabled, then sets the vehicle's active flag.
         */
        public void setVehicleActive(VehicleView vehicle, boolean active) {
            if (vehicleManager == null) {
                return;
            }
            String btleCidpu = vehicle.getCidpu();
            InternalVehicle vehicleTee =  vehicleManager.getVehicleByCidpuHex(btleCidpu);
            vehicleManager.setVehicleActive(vehicleTee, active);
        }

        public String getSdkVersion() throws Exception {
            return "8.0.1-sid20210101-n0";
        }

        public boolean isTaDeployed() throws Exception {
            return teeManager.isInstalled();
        }

        public void setDeviceId(String deviceId) throws Exception {
            if(null!=vehicleManager) {
                vehicleManager.setDeviceId(deviceId);
            }
        }

        /**
         * Resumes scanning only where background scanning is not possible and refreshScanning
         * recorded a scan as running.
         */
        public void restartScan() throws Exception {
            if (sdkInitialized && vehicleManager!=null) {
                if (!Utils.isAbleToScanInBackground() && scanningActive) {
                    vehicleManager.resumeScan();
                }
            }
        }

        /**
         * Records whether scanning runs, then suspends it where the device cannot scan in the
         * background, so restartScan can later resume from the recorded flag.
         */
        public void refreshScanning() throws Exception {
            if (sdkInitialized && vehicleManager!=null) {
                scanningActive = vehicleManager.isScanning();
                if (!Utils.isAbleToScanInBackground() && scanningActive) {
                    vehicleManager.suspendScan();
                }
            }
        }

        public void setSynchronizationNetworkRequestTimeout(int timeoutInMilliseconds) {
            if (null != vehicleManager) {
                vehicleManager.setSynchronizationNetworkRequestTimeout(timeoutInMilliseconds);
            }
        }

        /**
         * Adding a listener is what starts initialization, or replays the current state to
         * listeners if it already completed.
         */
        public void addListener(ServiceListener listener) throws Exception {
            InBlueService.this.listeners.add(listener);
            InBlueService.this.initSdk();
        }

        public void startScanning() throws Exception {
            if (null != vehicleManager) {
                vehicleManager.startScan();
            }
        }

        public boolean isScanning() throws Exception {
            return vehicleManager != null && vehicleManager.isScanning();
        }

        public void setScanEnabled(boolean enabled) throws Exception {
            if (sdkInitialized && vehicleManager!=null) {
                vehicleManager.setScanEnabled(enabled);
            }
        }

        /**
         * A RuntimeException from the vehicle manager is reported to listeners as SCANNING_FAILED
         * instead of being thrown to the caller.
         */
        public void setBackgroundScan(boolean enabled) throws Exception {
            if (sdkInitialized && vehicleManager!=null) {
                try {
                    vehicleManager.setBackgroundScanEnabled(enabled);
                } catch (RuntimeException e) {
                    InBlueService.this.forwardError(InBlueLibError.SCANNING_FAILED);
                }
            }
        }

        public void stopScan() throws Exception {
            if(null!=vehicleManager) {
                vehicleManager.stopScan();
            }
        }

        public InBlueService getService() throws Exception {
            return InBlueService.this;
        }

        /**
         * Returns an empty list until the vehicle manager exists.
         */
        public List<VehicleView> getVehicleViews() throws Exception {
            if (vehicleManager == null) {
                return new ArrayList<>();
            }
            return vehicleManager.getVehicleViews();
        }

        public void removeVehicleView(VehicleView vehicle) throws Exception {
            if(null!=vehicleManager) {
                vehicleManager.removeVehicleView(vehicle);
            }
        }

        public void unblockPinCode(String spCode) throws Exception {
            if (keyStatusManager != null) {
                keyStatusManager.unblockPinCode(spCode);
            }
        }

        public void connectVehicle(VehicleView vehicle) throws Exception {
            if(null!=vehicleManager) {
                vehicleManager.connectVehicle(vehicle);
            }
        }

        public void disconnectVehicle(VehicleView vehicle) throws Exception {
            if(null!=vehicleManager) {
                vehicleManager.disconnectVehicle(vehicle);
            }
        }

        public void disableVehicle(VehicleView vehicle) throws Exception {
            if(null!=vehicleManager) {
                vehicleManager.disableVehicle(vehicle);
            }
        }

        public String getPushToken() throws Exception {
            return PushManager.getInstance().getToken();
        }

        /**
         * Generates and stores a new id if none is stored yet.
         */
        public String getAppInstallationId() throws Exception {
            return loadAppInstallationId();
        }

        public Integer getMaxNumberOfKeys() throws Exception{
            return queryMaxNumberOfKeys();
        }

        public String getTeeInstallStatusValue() throws Exception{
            return getTeeInstallStatus();
        }

        public String getDeviceIdValue() throws Exception{
            return loadDeviceId();
        }

        /**
         * Collects app label and version, SDK version, OS release, device id, push token,
         * installation id, model and TEE details into one object and serializes it to JSON. It
         * blocks on the TEE token lookup and throws if reading the TA build number fails.
         */
        public String getSmartphoneIdentification() throws Exception {
            String JsonSmartPhone = "";
            IdentificationDataSmartphone smartphoneInfo = new IdentificationDataSmartphone(
                    InBlueService.this.getAppLabel(),
                    InBlueService.this.getAppVersionName(),
                    "8.0.1-sid20210101-n0",
                    getTeeInstallStatusValue(),
                    Build.VERSION.RELEASE,
                    getDeviceIdValue(),
                    PushManager.getInstance().getToken(),
                    getAppInstallationId(),
                    Build.MODEL,
                    getTeeVersion(),
                    getTeeIdentifier(),
                    getInstallationStatus(),
                    getTeeHardwareInfo()
            );

            Gson gson = new Gson();

            JsonSmartPhone = gson.toJson(smartphoneInfo);

            return JsonSmartPhone;
        }

    }

}
