/*
 * Wraps the asynchronous Firebase Messaging token request in an RxJava Observable, so each
 * subscription issues a new request and emits its result.
 */
package com.jallazo.inblue.sdk.serverManager.pushmanager;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.jallazo.inblue.utils.sdk.LogManager.LogManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public final class TokenFetcher {

  public static final String TAG = "d";

  public static Observable<String> fetchToken() {

    return Observable.create(new ObservableOnSubscribe<String>() {
      @Override
      public void subscribe(final ObservableEmitter<String> observableEmitter) {

        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(new OnSuccessListener<String>() {
          @Override
          public void onSuccess(String token) {
            LogManager.d(TAG, "FireBase cloud messaging token : " + token);
            // Emits the token without onComplete, so the stream stays open after the value;
            // PushManager's flatMap still receives it.
            observableEmitter.onNext(token);

          }
        }).addOnFailureListener(new OnFailureListener() {
          @Override
          public void onFailure(Exception e) {
            LogManager.d(TAG, "FireBase cloud messaging token request failed : " + e);
            // The error is passed on only while the subscriber is still attached; after disposal
            // it is dropped.
            if (!observableEmitter.isDisposed()) {
              observableEmitter.onError(e);
            }
          }
        });
      }
    });
  }
}
