/*
 * Turns local incomingMessage broadcasts into typed RxJava event streams. Once the Observable from
 * register has been subscribed, the receiver pulls the push Bundle out of each intent, and
 * dispatchAction reads its action_type to pick a handler that checks the required fields and emits
 * a DeploymentRequest, TokenConsent, Boolean or PlatformTokenUpdate on the matching subject. The
 * registered flag is the only shared state, keeping register from adding the receiver twice until
 * unregister resets it.
 */
package com.jallazo.inblue.sdk.serverManager.pushmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jallazo.inblue.utils.sdk.LogManager.LogManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.Callable;

public class PushEventSource {

    public static final String TAG = "InBlue.PushManager";

    /**
     * Bundle keys and action_type values expected in the push data; the handlers below read the
     * token from PLATFORM_TOKEN_KEY.
     */
    public static final String ACTION_TYPE_KEY = "action_type";
    public static final String CONSENT_KEY = "ta_consent";
    public static final String DATA_KEY = "ta_data";
    public static final String DEPLOYMENT_AUTHORIZATION_ACTION = "ta_deployment_authorization";
    public static final String DEPLOYMENT_REQUEST_ACTION = "ta_deployment_request";
    public static final String OPERATION_AVAILABLE_ACTION = "ta_operation_available";
    public static final String KEY_AVAILABLE_ACTION = "key_available";
    public static final String PLATFORM_TOKEN_KEY = "platform_token";

    /**
     * Guards register so repeated subscriptions add the receiver to LocalBroadcastManager only
     * once; unregister clears it.
     */
    public boolean registered = false;

    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents without the push Bundle extra are logged as errors and produce no event.
            Bundle receivedBundle = intent.getBundleExtra(PushConstants.PUSH_BUNDLE_EXTRA);
            if (receivedBundle != null) {
                LogManager.d(TAG, "Push content: " + bundleToString(receivedBundle));
                dispatchAction(receivedBundle);
            } else {
                LogManager.e(TAG, "No data in pushBundle intent!");
            }
        }
    };

    /**
     * PublishSubject does not replay, so an event pushed while nothing is subscribed is lost and
     * late subscribers see only later events.
     */
    public PublishSubject<DeploymentRequest> deploymentRequestSubject = PublishSubject.create();
    public PublishSubject<TokenConsent> consentSubject = PublishSubject.create();
    public PublishSubject<Boolean> operationAvailableSubject = PublishSubject.create();
    public PublishSubject<PlatformTokenUpdate> platformTokenSubject = PublishSubject.create();

    @SuppressWarnings("ConcatenationWithEmptyString")
    public static String bundleToString(Bundle bundle) {
        if (bundle == null) {
            return null;
        }

        String string = "Bundle{";
        for (String key : bundle.keySet()) {
            string += " " + key + " => " + bundle.get(key) + ";";
        }
        string += " }Bundle";

        return string;
    }

    /**
     * Handles key_available: emits a PlatformTokenUpdate only when platform_token is present;
     * otherwise it logs and drops the push.
     */
    private void handlePlatformToken(Bundle receivedBundle) {
        String token = receivedBundle.getString(PLATFORM_TOKEN_KEY);

        if (token == null) {
            LogManager.e(TAG, "No token in Push Message");
            return;
        }

        PlatformTokenUpdate platformTokenUpdate = new PlatformTokenUpdate(token);
        platformTokenSubject.onNext(platformTokenUpdate);
    }

    /**
     * A missing action_type, or one matching no case, is logged and dropped without emitting
     * anything.
     */
    private void dispatchAction(Bundle receivedBundle) {
        String actionType = receivedBundle.getString(ACTION_TYPE_KEY);

        if (actionType == null) {
            LogManager.w(TAG, "No action_type field in Push Message, ignoring it!");
            return;
        }

        switch (actionType) {
            case DEPLOYMENT_REQUEST_ACTION:
                handleDeploymentRequest(receivedBundle);
                break;
            case DEPLOYMENT_AUTHORIZATION_ACTION:
                handleConsent(receivedBundle);
                break;
            case OPERATION_AVAILABLE_ACTION:
                handleOperationAvailable(receivedBundle);
                break;
            case KEY_AVAILABLE_ACTION:
                handlePlatformToken(receivedBundle);
                break;
            default:
                LogManager.w(TAG, "Unknown Action Type: " + actionType);
        }
    }

    /**
     * Both platform_token and ta_consent must be present; the TokenConsent is built as (consent,
     * token), matching the constructor's parameter order.
     */
    private void handleConsent(Bundle receivedBundle) {
        String token = receivedBundle.getString(PLATFORM_TOKEN_KEY);
        if (token == null) {
            LogManager.e(TAG, "No token in Push Message");
            return;
        }
        String consentString = receivedBundle.getString(CONSENT_KEY);
        if (consentString == null) {
            LogManager.e(TAG, "No Consent in Push Message");
            return;
        }

        TokenConsent tokenConsent = new TokenConsent(consentString, token);
        consentSubject.onNext(tokenConsent);
    }

    /**
     * The bundle contents are not read; any ta_operation_available push emits TRUE.
     */
    private void handleOperationAvailable(Bundle receivedBundle) {
        operationAvailableSubject.onNext(Boolean.TRUE);
    }

    /**
     * Reads the same platform_token key as the other handlers and wraps it in a DeploymentRequest.
     */
    private void handleDeploymentRequest(Bundle receivedBundle) {
        String deviceIdentifier = receivedBundle.getString(PLATFORM_TOKEN_KEY);
        if (deviceIdentifier == null) {
            LogManager.e(TAG, "No token in Push Message");
            return;
        }
        DeploymentRequest deploymentRequest = new DeploymentRequest(deviceIdentifier);
        deploymentRequestSubject.onNext(deploymentRequest);
    }

    /**
     * Observable.defer delays the registration until subscription, so calling register without
     * subscribing registers nothing; each subscription emits this same instance.
     */
    public Observable<PushEventSource> register(final Context context) {
        return Observable.defer(new Callable<ObservableSource<? extends PushEventSource>>() {
            @Override
            public Observable<PushEventSource> call() {
                if (!registered) {
                    registered = true;
                    LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(PushConstants.INCOMING_MESSAGE_ACTION));
                }
                return Observable.just(PushEventSource.this);
            }
        });
    }

    /**
     * Removes the receiver and resets the flag so a later register subscription can add it again.
     */
    public void unregister(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        registered = false;
    }

    public Observable<DeploymentRequest> getDeploymentRequestSubject() {
        return deploymentRequestSubject;
    }

    public Observable<TokenConsent> getConsentSubject() {
        return consentSubject;
    }

    public Observable<Boolean> getOperationAvailableSubject() {
        return operationAvailableSubject;
    }

    public Observable<PlatformTokenUpdate> getPlatformTokenSubject() {
        return platformTokenSubject;
    }
}
