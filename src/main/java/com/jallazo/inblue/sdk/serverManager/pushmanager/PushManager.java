/*
 * Singleton front end over one PushEventSource. When SecurePlatformManager reports a platform
 * connection, initialize registers the broadcast receiver, fetches the Firebase token and stores
 * it in token, then emits this manager; otherwise it emits this manager at once. Each observe
 * method returns the live event stream when connected and, when not, a deferred single placeholder
 * value: an empty token, consent "00" with an empty token, or TRUE.
 */
package com.jallazo.inblue.sdk.serverManager.pushmanager;

import android.content.Context;

import com.jallazo.inblue.sdk.serverManager.platform.SecurePlatformManager;
import com.jallazo.inblue.utils.sdk.LogManager.LogManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;

/** This class is used to manage Push things */
public final class PushManager {

    public static final String TAG = "InBlue.PushManager";
    public static PushManager instance;

    public PushEventSource eventSource = new PushEventSource();
    /**
     * Set from two paths, initialize's fetched token and setToken called by the Firebase listener
     * on a new token; whichever runs last wins.
     */
    public String token;

    /**
     * Creates the instance on first call and returns the same one afterwards.
     */
    public static PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    /**
     * Call this method to observe all formatted consents
     *
     * @return All consents from platform
     */
    public Observable<TokenConsent> observeConsents() {
        // Checked when this method is called, not on subscription, so an Observable obtained while
        // disconnected keeps the placeholder even after a later connection.
        if (SecurePlatformManager.isConnectedToPlatform()) {
            return eventSource.getConsentSubject();
        } else {
            return Observable.defer(new Callable<ObservableSource<? extends TokenConsent>>() {
                @Override
                public Observable<TokenConsent> call() {
                    return Observable.just(new TokenConsent("00", ""));
                }
            });
        }
    }

    /**
     * Delegates to PushEventSource.unregister, removing the receiver so a later initialize can
     * register it again.
     */
    public void unregister(Context context) {
        eventSource.unregister(context);
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Call this method to observe all formatted deployment requests
     *
     * @return All deployment requests from platform
     */
    public Observable<DeploymentRequest> observeDeploymentRequests() {
        if (SecurePlatformManager.isConnectedToPlatform()) {
            return eventSource.getDeploymentRequestSubject();
        } else {
            return Observable.defer(new Callable<ObservableSource<? extends DeploymentRequest>>() {
                @Override
                public Observable<DeploymentRequest> call() {
                    return Observable.just(new DeploymentRequest(""));
                }
            });
        }
    }

    /**
     * Call this method to initialize Push Manager with current Android Context: eg (for activity MyActivity.this).
     *
     * @param applicationContext the current Application Context, eg (for activity MyActivity.this).
     */
    public Observable<PushManager> initialize(Context applicationContext) {
        LogManager.i(TAG, "Initializing Push Manager");

        // register is subscribed before the token request, so the receiver is in place first;
        // subscribeOn(Schedulers.io()) moves the subscription work, receiver registration and
        // token request included, onto an IO thread.
        return (SecurePlatformManager.isConnectedToPlatform() ? eventSource.register(applicationContext).flatMap(new Function<PushEventSource, Observable<String>>() {
            @Override
            public Observable<String> apply(PushEventSource pushEventSource) {
                return TokenFetcher.fetchToken();
            }
        }).flatMap(new Function<String, Observable<PushManager>>() {
            @Override
            public Observable<PushManager> apply(final String fbToken) {
                // The token is stored only when the chain is subscribed and the fetch succeeds; a
                // fetch failure ends the chain with onError and leaves token unchanged.
                token = fbToken;
                return Observable.just(PushManager.this);
            }
        }) : Observable.just(this)).subscribeOn(Schedulers.io());
    }

    public String getToken() {
        return token;
    }

    /**
     * The placeholder PlatformTokenUpdate carries an empty token, which the constructor accepts
     * since it only rejects null.
     */
    public Observable<PlatformTokenUpdate> observePlatformTokens() {
        if (SecurePlatformManager.isConnectedToPlatform()) {
            return eventSource.getPlatformTokenSubject();
        } else {
            return Observable.defer(new Callable<ObservableSource<? extends PlatformTokenUpdate>>() {
                @Override
                public Observable<PlatformTokenUpdate> call() {
                    return Observable.just(new PlatformTokenUpdate(""));
                }
            });
        }
    }

    /**
     * When disconnected, subscribers receive a single TRUE and then completion, as if an operation
     * were available.
     */
    public Observable<Boolean> observeOperationAvailable() {
        if (SecurePlatformManager.isConnectedToPlatform()) {
            return eventSource.getOperationAvailableSubject();
        } else {
            return Observable.defer(new Callable<ObservableSource<? extends Boolean>>() {
                @Override
                public Observable<Boolean> call() {
                    return Observable.just(Boolean.TRUE);
                }
            });
        }
    }
}
