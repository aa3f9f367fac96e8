/*
 * Installs and personalizes the TA in response to push notifications, platform replies and
 * key-install progress, and exposes six PublishSubjects that callers subscribe to. initialize must
 * run after setState. It subscribes to deployment-request pushes, to consent pushes and to
 * operation-available pushes. Consent pushes lead through authorizeDeployment and
 * provideConsentToTa to installKey and then to acknowledgeTaDeployment. Pending platform
 * operations are fetched one at a time by requestTaOperation and run through
 * subscribeToTaOperation until the platform says none remain. All these callbacks share the state
 * field, the two in-progress flags, the pending consent string and the mutable TaInstallationInfos
 * record.
 */
package com.jallazo.inblue.sdk.installationmanager;

import android.annotation.SuppressLint;
import android.util.Pair;

import com.jallazo.inblue.sdk.InBlueLib;
import com.jallazo.inblue.sdk.lib.InBlueLibError;
import com.jallazo.inblue.sdk.lib.InBlueState;
import com.jallazo.inblue.sdk.serverManager.platform.IBApiException;
import com.jallazo.inblue.sdk.serverManager.platform.SecurePlatformManager;
import com.jallazo.inblue.sdk.serverManager.platform.model.ConsentFromPlatform;
import com.jallazo.inblue.sdk.serverManager.platform.model.ConsentFromSmartphone;
import com.jallazo.inblue.sdk.serverManager.platform.model.PlatformRegistrationData;
import com.jallazo.inblue.sdk.serverManager.platform.model.PlatformToken;
import com.jallazo.inblue.sdk.serverManager.platform.model.TaOperationFromPlatform;
import com.jallazo.inblue.sdk.serverManager.pushmanager.DeploymentRequest;
import com.jallazo.inblue.sdk.serverManager.pushmanager.PushManager;
import com.jallazo.inblue.sdk.serverManager.pushmanager.TokenConsent;
import com.jallazo.inblue.sdk.virtualkeymanager.HexData;
import com.jallazo.inblue.sdk.virtualkeymanager.KeyData;
import com.jallazo.inblue.sdk.virtualkeymanager.KeyManager;
import com.jallazo.inblue.sdk.virtualkeymanager.TeeManager;
import com.jallazo.inblue.utils.sdk.LogManager.LogManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Function;
import io.reactivex.subjects.PublishSubject;

import java.util.Date;
import java.util.concurrent.Callable;

import static com.jallazo.inblue.sdk.lib.InBlueState.*;

public class InstallationManager {
    public final static String TAG = "InBlue.InstallationManager";
	/**
	 * PublishSubjects deliver only to observers already subscribed, so anything emitted before a
	 * caller subscribes is lost to that caller.
	 */
	private final PublishSubject<InBlueLibError> errorSubject;
    private final PublishSubject<InBlueLib.KeyStatus> keyStatusSubject;
	private final PublishSubject<InBlueState> stateSubject;
    private final PublishSubject<Boolean> finishedSubject;
    private final PublishSubject<TaInstallationInfos> installationInfosSubject;
    private final PublishSubject<Boolean> operationResultSubject;
	private final SecurePlatformManager platformServer;
	private final PushManager pushManager;
	private final TeeManager taManager;
    /**
     * Set when a platform operation fetch starts and cleared by the operation observer or when the
     * platform returns an operation with no id, so requestTaOperation never starts two fetches at
     * once.
     */
    private boolean operationInProgress = false;
    /**
     * True from provideConsentToTa until the deployment is acknowledged or fails. While it is set,
     * authorizeDeployment ignores new consents in TA_INSTALLING and TA_FINALIZING, and the
     * acknowledge and consent error handlers report errors only while it is still set.
     */
    private boolean consentInProgress = false;
    /**
     * Read by authorizeDeployment and exposed through isPendingRequest.
     */
    private boolean pendingRequest = false;

	/**
	 * The state as this class sees it. It changes only through setState and the assignments in
	 * provideConsentToTa, not through stateSubject emissions, so branches that read it can lag
	 * behind what observers were told.
	 */
	private InBlueState state;
	/**
	 * Mutated in place; the same instance is re-emitted on installationInfosSubject after each
	 * change, so subscribers hold a live object.
	 */
	private TaInstallationInfos installationInfos;
    /**
     * Consent received but not yet confirmed. It is copied into installationInfos only after the
     * platform acknowledges the deployment or update and the TA reports as installed.
     */
    private String consent;

    /**
     * With saved infos the pending consent is restored from them; with null, a fresh record starts
     * with no consent and deployment code -1.
     */
    public InstallationManager(PushManager pushManager, TeeManager taManager, SecurePlatformManager platformServer, TaInstallationInfos installationInfos) {
        this.pushManager = pushManager;
        this.taManager = taManager;
        this.platformServer = platformServer;
        errorSubject = PublishSubject.create();
        stateSubject = PublishSubject.create();
        operationResultSubject = PublishSubject.create();
        keyStatusSubject = PublishSubject.create();
        finishedSubject = PublishSubject.create();
        installationInfosSubject = PublishSubject.create();
        if (installationInfos == null) {
            this.installationInfos = new TaInstallationInfos();

        } else {
            this.installationInfos = installationInfos;
            consent = this.installationInfos.getConsent();
        }
    }

	/**
	 * Must be called before the observable from initialize is subscribed and before
	 * handleTaMessage runs, since both dereference the state.
	 */
	public void setState(InBlueState state) {
		this.state = state;
	}

	public Observable<InBlueLibError> getErrorObservable() {
		return errorSubject;
	}

	public Observable<InBlueLib.KeyStatus> getKeyStatusObservable() {
		return keyStatusSubject;
	}

	public Observable<InBlueState> getStateObservable() {
		return stateSubject;
	}

    public Observable<TaInstallationInfos> getInstallationInfosObservable() {
        return installationInfosSubject;
    }

	public Observable<Boolean> getFinishedObservable() {
		return finishedSubject;
	}

	public Observable<Boolean> getOperationResultObservable() {
		return operationResultSubject;
	}

	/**
	 * The setup runs inside defer, so nothing happens until subscription, and each new
	 * subscription registers the three push subscriptions again.
	 */
	public Observable<InstallationManager> initialize() {

		return Observable.defer(new Callable<ObservableSource<? extends InstallationManager>>() {
			@Override
			public Observable<InstallationManager> call() {
				startTaRequest();
				subscribeDeploymentAuthorizations();
				startTaOperationSubscription();
				// A stored consent means the TA was deployed earlier, so in READY or
				// TA_PERSONALIZING the pending platform operations are pulled right away.
				if (installationInfos.getConsent() != null && (state.equals(InBlueState.READY) || state.equals(InBlueState.TA_PERSONALIZING))) {
					requestTaOperation(null);
				}

                LogManager.i(TAG, "Credentials Controller Initialized");
				return Observable.just(InstallationManager.this);
			}
		});
	}

	public boolean isPendingRequest() {
		return pendingRequest;
	}

	/**
	 * Same as requestTaOperation(null) but deferred to subscription; the manager is emitted
	 * whether or not a fetch actually started.
	 */
	public Observable<InstallationManager> requestFifoOperation() {
		return Observable.defer(new Callable<ObservableSource<? extends InstallationManager>>() {
			@Override
			public Observable<InstallationManager> call() {
				requestTaOperation(null);
                LogManager.i(TAG, "requestTaFifoOperation");
				return Observable.just(InstallationManager.this);
			}
		});
	}

	public void uninstallTa() {
        LogManager.e(TAG, "uninstallTa() - not implemented for dpfbifoclnnkaaoneomakoncedefbihm");
	}

	/**
	 * If connected to the platform, asks it for a new consent when the TA needs an update
	 * or the TEE version differs from the one stored with the current consent.
	 */
	public void checkTaUpdateNeeded() throws Exception {
		if (!SecurePlatformManager.isConnectedToPlatform())
			return;
        LogManager.i(TAG, "Is Ta Deployed : " + taManager.isInstalled());
        LogManager.i(TAG, "Is Ta need update : " + taManager.isKeyRotationNeeded());
        LogManager.i(TAG, "Is Tee Version update : " + isTeeVersionOutdated());

        // Both checks run again after logging, and a new consent is requested from the platform
        // only when one of them holds.
        if (taManager.isKeyRotationNeeded() || isTeeVersionOutdated())
			subscribeToConsentRequests();
	}

	/**
	 * True only when a consent and a stored version both exist and the stored version differs from
	 * the TA build number; for example, stored "A" against build "B" gives true, while a null
	 * stored version gives false.
	 */
	private boolean isTeeVersionOutdated() throws Exception {
		return installationInfos.getConsent() != null && installationInfos.getTeeVersion() != null && !installationInfos.getTeeVersion().equals(taManager.getTaBuildNumber());
	}

	private void updateTa(HexData hexData) {
        LogManager.e(TAG, "updateTa() - not implemented for dpfbifoclnnkaaoneomakoncedefbihm.");
	}

	/**
	 * Messages are handled only in the five listed states; any other state ignores them.
	 */
	public void handleTaMessage(String message) throws Exception {
        switch (state) {
            case READY:
            case TA_INSTALLING:
            case TA_PERSONALIZING:
            case TA_FINALIZING:
            case PIN_CODE_NOT_SET:
                // The deployment code picks the path: a fresh record holding -1 registers again,
                // using the message as push token and marking the request as not from a push,
                // while a code such as the 0 set by authorizeDeployment means a deployment waits,
                // so the message becomes the token that acknowledges it.
                if (installationInfos.getTaDeploymentCode() == InstallationManager.TaInstallationInfos.DEFAULT_TA_DEPLOYMENT_CODE) {
                    stateSubject.onNext(TA_READY_FOR_INSTALLATION);
                    requestTaDeploymentPush(message, false);
                } else {
                    stateSubject.onNext(TA_FINALIZING);
                    acknowledgeTaDeployment(new PlatformToken(message));
                }
                break;
        }
    }


	/**
	 * Reports the finished deployment with the recorded code, timestamps and push usage.
	 * publish().autoConnect(2) shares one platform call between the observer below and
	 * subscribeToTaOperation, and the call starts only once both have subscribed.
	 */
	private void acknowledgeTaDeployment(final PlatformToken token) {
        if (!SecurePlatformManager.isConnectedToPlatform())
            return;

		Observable<TaOperationFromPlatform> taDataFromPlatformObservable = platformServer.finalizeDeployment(token, installationInfos.getTaDeploymentCode(), installationInfos.getConsentRequestTimestamp(),
				installationInfos.getTaInstallationBeginTimestamp(),
				installationInfos.getTaInstallationBeginTimestamp(), ensureInstallationEndTimestamp(),
				installationInfos.isTaDeploymentRequestPushUsed(),
				installationInfos.isTaDeploymentAuthorizationPushUsed()).publish().autoConnect(2);

		taDataFromPlatformObservable.subscribe(new Observer<TaOperationFromPlatform>() {
			@Override
			public void onSubscribe(Disposable d) {
                LogManager.i(TAG, "acknowledgeTaDeployment: onSubscribe()");
            }

			// Resetting the code to -1 first marks the deployment as acknowledged, so later TA
			// messages go back to the registration path. The pending consent and current TA build
			// number are stored only when the TA reports as installed.
			@Override
			public void onNext(TaOperationFromPlatform taData) {
                LogManager.d(TAG, "acknowledgeTaDeployment: onNext()");
                installationInfos.setTaDeploymentCode(TaInstallationInfos.DEFAULT_TA_DEPLOYMENT_CODE);
                installationInfosSubject.onNext(installationInfos);

				try {
						if (taManager.isInstalled()) {
                            if (consent != null) {
                                installationInfos.setConsent(consent);
                                installationInfos.setTeeVersion(taManager.getTaBuildNumber());
                                installationInfosSubject.onNext(installationInfos);
                            }
                            stateSubject.onNext(TA_PERSONALIZING);
                        } else {
						stateSubject.onNext(InBlueState.TA_READY_FOR_INSTALLATION);
					}
                    consentInProgress = false;
				} catch (Exception e) {

					// Exceptions from the TA checks go to this observer's own onError, which acts
					// only while consentInProgress is still set.
					onError(e);
				}
			}

			// Clearing the flag makes a failure surface once, moving to TA_FINALIZING with a
			// TA_DEPLOYMENT error.
			@Override
			public void onError(Throwable e) {
				LogManager.e(TAG, "acknowledgeTaDeployment: onError()" + e.getMessage());

                if (consentInProgress) {
                    stateSubject.onNext(InBlueState.TA_FINALIZING);
                    errorSubject.onNext(InBlueLibError.TA_DEPLOYMENT);
                    consentInProgress = false;
                }
			}

			@Override
			public void onComplete() {
                LogManager.d(TAG, "acknowledgeTaDeployment: onComplete()");
            }
		});

		// the state follows the platform answer before its TA operations run
		subscribeToTaOperation(taDataFromPlatformObservable, null);
	}

	/**
	 * Same shape as acknowledgeTaDeployment but for an update: the shared platform call also waits
	 * for both subscribers, and success moves to READY rather than TA_PERSONALIZING.
	 */
	private void acknowledgeTaUpdate() {
		if (!SecurePlatformManager.isConnectedToPlatform())
			return;

		// Arguments are evaluated left to right, so ensureInstallationEndTimestamp sets the end
		// time before the next getter reads it, and both end-time arguments carry the same value.
		Observable<TaOperationFromPlatform> taDataFromPlatformObservable = platformServer.finalizeUpdate(installationInfos.getTaDeploymentCode(), installationInfos.getConsentRequestTimestamp(), installationInfos.getTaInstallationBeginTimestamp(),
				ensureInstallationEndTimestamp(), installationInfos.getTaInstallationEndTimestamp()).publish().autoConnect(2);

		taDataFromPlatformObservable.subscribe(new Observer<TaOperationFromPlatform>() {
			@Override
			public void onSubscribe(Disposable d) {
                LogManager.i(TAG, "acknowledgeTaUpdate: onSubscribe()");
            }

			// Unlike the deployment path, the code is reset to -1 only when a pending consent
			// exists.
			@Override
			public void onNext(TaOperationFromPlatform taData) {
				LogManager.d(TAG, "acknowledgeTaUpdate: onNext()");
                try {
                    if (taManager.isInstalled()) {
                        if (consent != null) {
                            installationInfos.setTaDeploymentCode(TaInstallationInfos.DEFAULT_TA_DEPLOYMENT_CODE);
                            installationInfos.setConsent(consent);
                            installationInfos.setTeeVersion(taManager.getTaBuildNumber());
                            installationInfosSubject.onNext(installationInfos);


                        }
                        stateSubject.onNext(READY);
                    } else {
						stateSubject.onNext(TA_READY_FOR_INSTALLATION);
					}

					consentInProgress = false;

				} catch (Exception e) {
					onError(e);
				}
			}

			// A failed update while a consent is in progress reports TA_UPDATE_FAILED, moves to
			// TA_NOT_DEPLOYED and clears the flag.
			@Override
			public void onError(Throwable e) {
				LogManager.e(TAG, "finalizeTaUpdate: onError()" + e.getMessage());

                if (consentInProgress) {
                    stateSubject.onNext(InBlueState.TA_NOT_DEPLOYED);
                    errorSubject.onNext(InBlueLibError.TA_UPDATE_FAILED);
                    consentInProgress = false;
                }
			}

			@Override
			public void onComplete() {
				LogManager.d(TAG, "finalizeTaUpdate: onComplete()");
			}
		});

		// the state follows the platform answer before its TA operations run
		subscribeToTaOperation(taDataFromPlatformObservable, null);
	}

	/**
	 * An installed TA outside the active states is acknowledged directly, with code 0 recorded so
	 * handleTaMessage later takes the acknowledgment path. Otherwise the consent is installed only
	 * in TA_READY_FOR_INSTALLATION, or in TA_INSTALLING or TA_FINALIZING when nothing is already
	 * running; for example, TA_FINALIZING with consentInProgress true drops the consent.
	 */
	private void authorizeDeployment(final HexData publicKey, final PlatformToken token) {

        if (taManager.isInstalled() && !isActiveState(state)) {
            installationInfos.setTaDeploymentCode(0);
            installationInfosSubject.onNext(installationInfos);
            stateSubject.onNext(TA_FINALIZING);
            acknowledgeTaDeployment(token);
        } else if (state.equals(TA_READY_FOR_INSTALLATION) || (state.equals(TA_INSTALLING) && (!consentInProgress && !pendingRequest)) || (state.equals(TA_FINALIZING) && !consentInProgress && !pendingRequest)) {
            provideConsentToTa(publicKey, token);
        }
    }

    /**
     * Records whether the TA deployment was requested from a push and sends the registration data to the platform.
     *
     * @param pushToken the push token to send to the platform.
     */
    private void requestTaDeploymentPush(String pushToken, boolean isRequestedFromPush) throws Exception {
        // Passed as true from a deployment-request push in startTaRequest and as false from
        // handleTaMessage.
        installationInfos.setTaDeploymentRequestPushUsed(isRequestedFromPush);
        installationInfosSubject.onNext(installationInfos);
        provideGtoData(pushToken);
    }

    /**
     * Registers the device with the platform, which answers with a TA consent.
     *
     * @param pushToken the push token to send back to platform with GTOD.
     */
    private void provideGtoData(String pushToken) throws Exception {
		// Without a platform connection, registration is skipped with no state change or error.
		if (!SecurePlatformManager.isConnectedToPlatform())
			return;
        LogManager.d(TAG, "provideGtoData()");
        // The request time is stamped before the call so the acknowledgments can send it later.
        installationInfos.setConsentRequestTimestamp(new Date());
        installationInfosSubject.onNext(installationInfos);

        // The registration combines the push token with four TA manager values: serial as
        // fingerprint, certificate as TEE id, token as TA id and version as service id.
        PlatformRegistrationData platformRegistrationData = new PlatformRegistrationData.Builder()
                .setDeviceFingerPrint(taManager.getSerial())
                .setTeeId(taManager.getCertificate())
                .setTaId(taManager.getToken())
                .setToken(pushToken)
                .setServiceId(taManager.getVersion())
                .build();

        platformServer.registerPlatform(platformRegistrationData).subscribe(new Observer<ConsentFromSmartphone>() {
            @Override
            public void onSubscribe(Disposable d) {
                LogManager.i(TAG, "provideGtoData() onSubscribe()");
            }

            // A reply without a consent leads to nothing. A reply with one is hex-decoded and
            // passed with its token to authorizeDeployment, the same way a consent push is.
            @Override
            public void onNext(ConsentFromSmartphone consentFromSmartphone) {
                LogManager.d(TAG, "provideGtoData() onNext()");
                if (consentFromSmartphone.getTaConsent() != null)
                    authorizeDeployment(HexData.fromHex(consentFromSmartphone.getTaConsent()), new PlatformToken(consentFromSmartphone.getToken()));
            }

            // Any registration failure reports TA_DEPLOYMENT and emits TA_NOT_DEPLOYED.
            @Override
            public void onError(Throwable e) {
                LogManager.e(TAG, "provideGtoData() error: " + e.getMessage());
                errorSubject.onNext(InBlueLibError.TA_DEPLOYMENT);
                stateSubject.onNext(TA_NOT_DEPLOYED);
            }

            @Override
            public void onComplete() {
                LogManager.d(TAG, "provideGtoData() completed successfully ");
            }
        });
    }

    /**
     * Records the consent, marks a consent as running and emits TA_INSTALLING before anything
     * else. If the TA is already installed, the method stops there without calling installKey,
     * leaving consentInProgress set and the infos unpublished.
     */
    private void provideConsentToTa(final HexData publicKey, final PlatformToken token) {
		LogManager.d(TAG, "provideConsentToTa()");
        consent = publicKey.toString();
        installationInfos.setTaDeploymentAuthorizationPushUsed(true);
        consentInProgress = true;
        stateSubject.onNext(TA_INSTALLING);

		if (taManager.isInstalled()) {
			return;
		}
		installationInfosSubject.onNext(installationInfos);

		// distinct drops any status equal, by InstallStatus.equals, to one already seen, so
		// repeated identical progress reports reach onNext once.
		taManager.installKey(publicKey).distinct().subscribe(new Observer<KeyManager.InstallStatus>() {

			@Override
			public void onSubscribe(Disposable d) {
                LogManager.i(TAG, "provideConsent: onSubscribe()");

            }

			// Every status stores its error code as the deployment code. The local state variable
			// shadows the field, hence the qualified assignments below.
			@Override
			public void onNext(KeyManager.InstallStatus status) {
				KeyManager.InstallState state = status.getInstallState();
				Integer errorCode = status.getErrorCode();
                installationInfos.setTaDeploymentCode(errorCode);
                installationInfosSubject.onNext(installationInfos);

                LogManager.d(TAG, "provideConsent: onNext(): " + state);
				if (state.equals(KeyManager.InstallState.INSTALLING)) {
					InstallationManager.this.state = TA_INSTALLING;
					stateSubject.onNext(TA_INSTALLING);
				} else if (state.equals(KeyManager.InstallState.UPDATING)) {
					InstallationManager.this.state = TA_UPDATING;
					stateSubject.onNext(TA_UPDATING);
				} else if (state.equals(KeyManager.InstallState.TA_DOWNLOADED)) {
					// A finished download keeps the field at TA_UPDATING without a new emission
					// and stamps the download end time.
					InstallationManager.this.state = TA_UPDATING;
					installationInfos.setTaDownloadEndTimestamp(new Date());
				} else if (state.equals(KeyManager.InstallState.INSTALLATION_ERROR) || state.equals(KeyManager.InstallState.INSTALLATION_SUCCESS)) {
                    // Without platform connection a successful installation is final
                    if (state.equals(KeyManager.InstallState.INSTALLATION_SUCCESS) && !SecurePlatformManager.isConnectedToPlatform()) {
                        InstallationManager.this.state = READY;
                        stateSubject.onNext(READY);
                        return;
                    }
					// With a platform connection, both terminal states record the install
					// timestamps and go to finalization, so an INSTALLATION_ERROR is acknowledged
					// too, carrying its error code.
					installationInfos.setTaInstallationBeginTimestamp(status.getInstallationBeginTimestamp());
					installationInfos.setTaInstallationEndTimestamp(status.getInstallationEndTimestamp());
					installationInfosSubject.onNext(installationInfos);

					stateSubject.onNext(TA_FINALIZING);
                    InstallationManager.this.state = TA_FINALIZING;
					acknowledgeTaDeployment(token);
				}
			}

			// A failed installKey stream reports TA_DEPLOYMENT, offers installation again and
			// clears the consent flag so a later consent can be accepted.
			@Override
			public void onError(Throwable e) {
				LogManager.e(TAG, "provideConsent: onError()" + e.getMessage());
				errorSubject.onNext(InBlueLibError.TA_DEPLOYMENT);
                stateSubject.onNext(TA_READY_FOR_INSTALLATION);
                consentInProgress = false;
			}

			@Override
			public void onComplete() {
                LogManager.i(TAG, "provideConsent: onComplete()");
			}
		});

	}

	/**
	 * Deployment-request pushes start a registration only while the state field is
	 * TA_NOT_DEPLOYED; in any other state they are dropped.
	 */
	private void startTaRequest() {
		observePushTokens().subscribe(new Observer<PlatformToken>() {
			@Override
			public void onSubscribe(Disposable d) {
                LogManager.i(TAG, "TA deployment onSubscribe()");
            }

			@Override
			public void onNext(PlatformToken token) {
                LogManager.d(TAG, "TA deployment onNext()");
                try {
					if(state.equals(InBlueState.TA_NOT_DEPLOYED)) {
						stateSubject.onNext(InBlueState.TA_READY_FOR_INSTALLATION);
						requestTaDeploymentPush(token.getToken(), true);
					}
				} catch (Exception e) {
					onError(e);
				}
			}

			@Override
			public void onError(Throwable e) {
				LogManager.e(TAG, "TA deployment request Error: " + e.getMessage());
				errorSubject.onNext(InBlueLibError.TA_PERSONALIZATION);
			}

			@Override
			public void onComplete() {
                LogManager.d(TAG, "TA deployment request completed successfully ");
            }
		});
	}

	/**
	 * Does nothing offline, while a fetch is running, or outside the active states. Otherwise it
	 * marks a fetch as running and feeds the platform's next operation into
	 * subscribeToTaOperation; the optional subject hears when the platform has no more operations
	 * or when the fetch fails.
	 */
	public void requestTaOperation(final PublishSubject<Boolean> onOperationFinished) {
		if (!SecurePlatformManager.isConnectedToPlatform())
			return;
        LogManager.d(TAG, "requestTaOperation()");
		if (!operationInProgress && isActiveState(state)) {
			operationInProgress = true;
			Observable<TaOperationFromPlatform> taDataFromPlatformObservable = platformServer.getNextTaOperation();
			subscribeToTaOperation(taDataFromPlatformObservable, onOperationFinished);
		}
	}

	private void startTaOperationSubscription() {
        LogManager.d(TAG, "subscribeToTaOperationAvailable()");
		// retry() with no limit resubscribes on every error instead of passing it on. Each
		// emission's value is ignored: it only triggers a fetch, which requestTaOperation drops if
		// one is already running.
		pushManager.observeOperationAvailable().retry().subscribe(new Observer<Boolean>() {
			@Override
			public void onSubscribe(Disposable d) {
			}

			@Override
			public void onNext(Boolean continueFlow) {
				requestTaOperation(null);
			}

			@Override
			public void onError(Throwable e) {
				errorSubject.onNext(InBlueLibError.TA_PERSONALIZATION);
			}

			@Override
			public void onComplete() {
			}
		});
	}

	/**
	 * Runs one platform operation: converts it to KeyData, lets the TA process it through
	 * readKeyProgress, sends the resulting status back, and uses the platform's has-next answer to
	 * chain the next fetch.
	 */
	@SuppressLint("CheckResult")
	private void subscribeToTaOperation(Observable<TaOperationFromPlatform> taDataFromPlatformObservable, final PublishSubject<Boolean> onOperationFinished) {
		// onNext clears operationInProgress before chaining, so its own requestTaOperation call is
		// not rejected by the guard.
		final Observer<Boolean> operationObserver = new Observer<Boolean>() {
			@Override
			public void onSubscribe(Disposable d) {
                LogManager.i(TAG, "subscribeToTaOperationAvailable onSubscribe()");
            }

			@Override
			public void onNext(Boolean hasMore) {
				operationInProgress = false;
                LogManager.d(TAG, "Has Next :" + hasMore);
				// With more operations queued, the next fetch starts at once, and LOADING is
				// reported only in PIN_CODE_NOT_SET or READY.
				if (hasMore) {
                    requestTaOperation(null);
                    if (InstallationManager.isPinOrReady(state))
                        keyStatusSubject.onNext(InBlueLib.KeyStatus.LOADING);
                } else {
                    LogManager.d(TAG, "subscribeToTaOperationAvailable : finished");
                    // When operations run out during TA_PERSONALIZING, a PIN must be set next, so
                    // the state moves to PIN_CODE_NOT_SET and key loading starts; in other states
                    // key loading is reported as finished.
                    if (state.equals(InBlueState.TA_PERSONALIZING)) {
                        LogManager.d(TAG, "subscribeToTaOperationAvailable : PIN_CODE_NOT_SET");
						stateSubject.onNext(InBlueState.PIN_CODE_NOT_SET);
                        keyStatusSubject.onNext(InBlueLib.KeyStatus.START_LOADING);
                    } else {
                        keyStatusSubject.onNext(InBlueLib.KeyStatus.FINISH_LOADING);
                    }
					operationResultSubject.onNext(true);
				}
                LogManager.d(TAG, "subscribeToTaOperationAvailable onNext");
            }

			// A DGI_EMPTY message is only logged at debug level, and other errors are logged as
			// errors.
			@Override
			public void onError(Throwable e) {
				String message = e.getMessage();
				if (message != null) {
					if (message.contains("DGI_EMPTY")) {
                        LogManager.d(TAG, "Empty dgi message => can ignore");
					} else {
						message = "subscribeToTaOperationAvailable error: " + message;
                        LogManager.e(TAG, message);
					}
				} else {
					message = "subscribeToTaOperationAvailable error: null message";
                    LogManager.e(TAG, message);
				}
				// In either case, an error arriving while a fetch is marked running goes to the
				// caller's subject if one was given; otherwise only an IBApiException reaches
				// errorSubject.
				if (operationInProgress) {
					if (onOperationFinished != null) {
						onOperationFinished.onError(e);
					} else if (e instanceof IBApiException) {
						errorSubject.onNext(InBlueLibError.TA_PERSONALIZATION);
					}
					operationInProgress = false;
				}
			}

			@Override
			public void onComplete() {
				operationInProgress = false;
			}
		};

		taDataFromPlatformObservable
				.map(new Function<TaOperationFromPlatform, KeyData>() {
					@Override
					public KeyData apply(TaOperationFromPlatform taData) {

						// An operation with no id means nothing is queued. The caller's subject
						// gets true and completes, the flag is cleared, and the observer is
						// completed directly, outside the stream.
						if (taData.getId() == null && onOperationFinished != null && operationInProgress) {
							onOperationFinished.onNext(true);
							onOperationFinished.onComplete();
						}
						if (taData.getId() == null) {
							operationInProgress = false;
							operationObserver.onComplete();
						}
						return InstallationManager.this.toOperationData(taData);
					}
				})
				.flatMap(new Function<KeyData, Observable<Pair<KeyData, Integer>>>() {
					@Override
					public Observable<Pair<KeyData, Integer>> apply(final KeyData taData) {
						// zip pairs the single KeyData with the first status from readKeyProgress;
						// since just emits one item, at most one pair results per operation.
						return Observable.zip(
								Observable.just(taData),
								taManager.readKeyProgress(taData),
								new BiFunction<KeyData, Integer, Pair<KeyData, Integer>>() {
									@Override
									public Pair<KeyData, Integer> apply(KeyData vaultIntegerPair, Integer status) {
										return new Pair<>(vaultIntegerPair, status);
									}
								}
						);
					}
				})
				.flatMap(new Function<Pair<KeyData, Integer>, Observable<Boolean>>() {
					@Override
					public Observable<Boolean> apply(final Pair<KeyData, Integer> dataStatusPair) {
						// Sends the operation's first and third fields with the TA status. The
						// platform's Boolean reply becomes the has-next value, and the KeyData
						// side serves only the pairing.
						return Observable.zip(
								platformServer.sendTaOperationResult(dataStatusPair.first.getFirst(), dataStatusPair.first.getThird(), dataStatusPair.second),
								Observable.just(dataStatusPair.first),
								new BiFunction<Boolean, KeyData, Boolean>() {
									@Override
									public Boolean apply(Boolean hasNext, KeyData keyData) {
										return hasNext;
									}
								}
						);
					}
				})
				.subscribe(operationObserver);
	}

	/**
	 * Pairs each consent push with its token by zipping two mapped views of observeConsents, each
	 * subscribed separately. zip matches them by position, the nth key with the nth token.
	 * authorizeDeployment runs as a side effect inside the zipper, so onNext has nothing left to
	 * do.
	 */
	private void subscribeDeploymentAuthorizations() {
		Observable.zip(
				observeVirtualKeyStates(),
				observeConvertedPushTokens(),
				new BiFunction<HexData, PlatformToken, PlatformToken>() {
					@Override
					public PlatformToken apply(HexData publicKey, PlatformToken platformToken) {
                        LogManager.w(TAG, "Notification: subscribeToDeploymentAuthorizations");
                        authorizeDeployment(publicKey, platformToken);
						return platformToken;
					}
				}
		).subscribe(new Observer<PlatformToken>() {
			@Override
			public void onSubscribe(Disposable d) {
                LogManager.i(TAG, "deployment Authorizations Observable onSubscribe()");
            }

			@Override
			public void onNext(PlatformToken pushData) {
			}

			// An error ends the zip, after which this subscription handles no further consent
			// push.
			@Override
			public void onError(Throwable e) {
				LogManager.e(TAG, "deployment Authorizations Observable Error" + e.getMessage());
                errorSubject.onNext(InBlueLibError.TA_DEPLOYMENT);
                stateSubject.onNext(TA_NOT_DEPLOYED);
			}

			@Override
			public void onComplete() {
                LogManager.w(TAG, "deployment Authorizations Observable shouldn't Complete");
            }
		});
	}

	/**
	 * Asks the platform for a replacement consent. The consent read from its SDK data becomes the
	 * pending consent before it is hex-decoded and passed to updateTa.
	 */
	private void subscribeToConsentRequests() {
		platformServer.getNextConsent().subscribe(new Observer<ConsentFromPlatform>() {

			@Override
			public void onSubscribe(Disposable d) {
                LogManager.i(TAG, "acknowledgeAskNewConsent: onSubscribe()");
            }

			@Override
			public void onNext(ConsentFromPlatform consentFromPlatform) {
                LogManager.d(TAG, "acknowledgeAskNewConsent: onNext()");

                consent = consentFromPlatform.getSdkData().getTaConsent();
				updateTa(HexData.fromHex(consent));
				consentInProgress = false;
			}

			@Override
			public void onError(Throwable e) {
				LogManager.e(TAG, "finalizeAskNewConsent: onError()" + e.getMessage());

                if (consentInProgress) {
                    stateSubject.onNext(InBlueState.TA_NOT_DEPLOYED);
                    errorSubject.onNext(InBlueLibError.TA_UPDATE_FAILED);
                    consentInProgress = false;
                }
			}

			@Override
			public void onComplete() {
                LogManager.d(TAG, "finalizeAskNewConsent: onComplete()");
            }
		});

	}

	/**
	 * Stamps the current time as the installation end only if none was recorded, and keeps it in
	 * the infos, so repeated acknowledgments send the same end time. An end time already set from
	 * an installKey status stays unchanged.
	 */
	private Date ensureInstallationEndTimestamp() {
        if(installationInfos.getTaInstallationEndTimestamp() == null)
            installationInfos.setTaInstallationEndTimestamp(new Date());
        return installationInfos.getTaInstallationEndTimestamp();
	}

    /**
     * A null id is passed through as is; subscribeToTaOperation has already acted on that case
     * before calling this.
     */
    private KeyData toOperationData(TaOperationFromPlatform operationFromPlatform) {
		return KeyData.create(operationFromPlatform.getId(),
				operationFromPlatform.getDgiMessage(),
				operationFromPlatform.getEtag());
	}

	/**
	 * The consent arrives hex-encoded; this method and pushToPlatformToken read the two halves of
	 * the same TokenConsent.
	 */
	private HexData toVirtualKeyState(TokenConsent pushState) {
		return HexData.fromHex(pushState.getConsent());
	}

    private PlatformToken toPlatformToken(DeploymentRequest platformPushData) {
        LogManager.d(TAG,"platformPushData received");
        return new PlatformToken(platformPushData.getPlatformToken());
    }

	private PlatformToken pushToPlatformToken(TokenConsent pushState) {
		return new PlatformToken(pushState.getPlatformToken());
	}

	/**
	 * This method and observeConvertedPushTokens map the same consent stream to its key and its
	 * token for the zip in subscribeDeploymentAuthorizations.
	 */
	private Observable<HexData> observeVirtualKeyStates() {
		return pushManager.observeConsents()
				.map(new Function<TokenConsent, HexData>() {
					@Override
					public HexData apply(TokenConsent pushState) {
						return toVirtualKeyState(pushState);
					}
				});
	}

	/**
	 * Deployment-request pushes carry only a platform token, which startTaRequest uses as the
	 * registration push token.
	 */
	private Observable<PlatformToken> observePushTokens() {
		return pushManager.observeDeploymentRequests()
				.map(new Function<DeploymentRequest, PlatformToken>() {
					@Override
					public PlatformToken apply(DeploymentRequest userPushDone) {
						return toPlatformToken(userPushDone);
					}
				});
	}

	private Observable<PlatformToken> observeConvertedPushTokens() {
		return pushManager.observeConsents()
				.map(new Function<TokenConsent, PlatformToken>() {
					@Override
					public PlatformToken apply(TokenConsent pushState) {
						return pushToPlatformToken(pushState);
					}
				});
	}

    /**
     * The states in which requestTaOperation may fetch platform operations;
     * TA_READY_FOR_INSTALLATION, TA_FINALIZING, TA_UPDATING and TA_NOT_DEPLOYED are excluded.
     */
    public static boolean isActiveState(InBlueState state) {
        return state.equals(TA_INSTALLING) ||
                state.equals(TA_PERSONALIZING) ||
                state.equals(PIN_CODE_NOT_SET) ||
                state.equals(READY);
    }

    /** True unless a TA deployment is under way in the given state. */
    public static boolean isDeploymentPending(InBlueState state) {
        return !state.equals(TA_READY_FOR_INSTALLATION) &&
                !state.equals(TA_INSTALLING) &&
                !state.equals(TA_FINALIZING);
    }

    /**
     * Decides whether LOADING is reported while chained operations continue.
     */
    public static boolean isPinOrReady(InBlueState state) {
        return state.equals(PIN_CODE_NOT_SET) ||
                state.equals(READY);
    }

    /**
     * A non-static inner class, so each instance needs an enclosing InstallationManager. It holds
     * the consent, timing and push-usage facts sent to the platform when a deployment or update is
     * acknowledged.
     */
    public class TaInstallationInfos {
        /**
         * -1 marks that no deployment awaits acknowledgment. provideConsentToTa overwrites it with
         * the TA's error code, authorizeDeployment overwrites it with 0, and the acknowledgments
         * reset it.
         */
        public final static int DEFAULT_TA_DEPLOYMENT_CODE = -1;
        public String teeVersion = null;
        public String consent = null;
        public Date consentRequestTimestamp = null;
        public Date taInstallationBeginTimestamp = null;
        public Date taDownloadEndTimestamp = null;
        public Date taInstallationEndTimestamp = null;
        public boolean taDeploymentRequestPushUsed = false;
        public boolean taDeploymentAuthorizationPushUsed = false;
        /**
         * Starts at the default, so a new record takes the registration path in handleTaMessage.
         */
        public int taDeploymentCode = -1;

        public String getConsent() {
            return consent;
        }

        public Date getConsentRequestTimestamp() {
            return consentRequestTimestamp;
        }

        public int getTaDeploymentCode() {
            return taDeploymentCode;
        }

        public Date getTaDownloadEndTimestamp() {
            return taDownloadEndTimestamp;
        }

        public Date getTaInstallationBeginTimestamp() {
            return taInstallationBeginTimestamp;
        }

        public Date getTaInstallationEndTimestamp() {
            return taInstallationEndTimestamp;
        }

        public String getTeeVersion() {
            return teeVersion;
        }

        public boolean isTaDeploymentAuthorizationPushUsed() {
            return taDeploymentAuthorizationPushUsed;
        }

        public boolean isTaDeploymentRequestPushUsed() {
            return taDeploymentRequestPushUsed;
        }

        public void setConsent(String consent) {
            this.consent = consent;
        }

        public void setConsentRequestTimestamp(Date consentRequestTimestamp) {
            this.consentRequestTimestamp = consentRequestTimestamp;
        }

        public void setTaDeploymentAuthorizationPushUsed(boolean taDeploymentAuthorizationPushUsed) {
            this.taDeploymentAuthorizationPushUsed = taDeploymentAuthorizationPushUsed;
        }

        public void setTaDeploymentCode(int taDeploymentCode) {
            this.taDeploymentCode = taDeploymentCode;
        }

        public void setTaDeploymentRequestPushUsed(boolean taDeploymentRequestPushUsed) {
            this.taDeploymentRequestPushUsed = taDeploymentRequestPushUsed;
        }

        public void setTaDownloadEndTimestamp(Date taDownloadEndTimestamp) {
            this.taDownloadEndTimestamp = taDownloadEndTimestamp;
        }

        public void setTaInstallationBeginTimestamp(Date taInstallationBeginTimestamp) {
            this.taInstallationBeginTimestamp = taInstallationBeginTimestamp;
        }

        public void setTaInstallationEndTimestamp(Date taInstallationEndTimestamp) {
            this.taInstallationEndTimestamp = taInstallationEndTimestamp;
        }

        /**
         * Called with the TA build number, which isTeeVersionOutdated later compares against.
         */
        public void setTeeVersion(String currentTaBuildDate) {
            this.teeVersion = currentTaBuildDate;
        }

        @Override
        public String toString() {
            return "teeVersion=" + teeVersion
                    + ", consent=" + consent
                    + ", consentRequestTimestamp=" + consentRequestTimestamp
                    + ", taInstallationBeginTimestamp=" + taInstallationBeginTimestamp
                    + ", taDownloadEndTimestamp=" + taDownloadEndTimestamp
                    + ", taInstallationEndTimestamp=" + taInstallationEndTimestamp
                    + ", taDeploymentRequestPushUsed=" + taDeploymentRequestPushUsed
                    + ", taDeploymentAuthorizationPushUsed=" + taDeploymentAuthorizationPushUsed
                    + ", taDeploymentCode=" + taDeploymentCode;
        }
    }

}
