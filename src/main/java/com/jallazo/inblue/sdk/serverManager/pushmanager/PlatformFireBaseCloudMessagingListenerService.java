/*
 * Receives Firebase Cloud Messaging callbacks: a new registration token is stored on the
 * PushManager singleton, and each data message is copied into a Bundle and rebroadcast in-process
 * through LocalBroadcastManager. PushEventSource's receiver, once registered, picks up that
 * broadcast and routes it by its action_type field.
 */
package com.jallazo.inblue.sdk.serverManager.pushmanager;

import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.jallazo.inblue.utils.sdk.LogManager.LogManager;

import java.util.Map;

/**
 * This class receives messages / tokens from FirebaseMessagingService
 */
public final class PlatformFireBaseCloudMessagingListenerService extends FirebaseMessagingService {

  public static final String TAG = PlatformFireBaseCloudMessagingListenerService.class.getSimpleName();

  @Override
  public void onNewToken(String token) {
    PushManager.getInstance().setToken(token);
  }

  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {

    LogManager.d(TAG, "FireBase cloud messaging received from " + remoteMessage.getFrom());
    Map<String, String> remoteMessageBundle = remoteMessage.getData();
    if (remoteMessageBundle != null) {

      Bundle pushDataBundle = new Bundle();

      // Every data value is a String, so the map is copied entry by entry into the Bundle with
      // putString.
      for (Map.Entry<String, String> data : remoteMessageBundle.entrySet()) {
        pushDataBundle.putString(data.getKey(), data.getValue());
      }

      Gson gson = new Gson();
      String jsonData = gson.toJson(remoteMessageBundle);

      LogManager.d(TAG, "FireBase cloud messaging remote message received " + (jsonData == null ? "Empty message" : jsonData));
      // The action and extra names equal PushConstants.INCOMING_MESSAGE_ACTION and
      // PUSH_BUNDLE_EXTRA, which PushEventSource filters and reads on.
      Intent intent = new Intent("incomingMessage");
      intent.putExtra("pushBundle", pushDataBundle);
      LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
  }
}
