package com.obvobex.sdk;

import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.util.Map;

/**
 *  This service is in charge to catch the push and to send a broadcast
 *  to notify the inblue lib
 */
public class MIBFirebaseService extends FirebaseMessagingService {
    public static String logTag = "MIBFirebaseService";

    /**
     * Receive the push and forward it as a broadcast to the inblue lib
     * @param message the remoteMessage initiates by firebase
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        // The parent handler runs first, before any SDK processing.
        super.onMessageReceived(message);

        MIBLog.traceEnter( logTag);

        MIBLog.logInfo(logTag, "Push received");

        Map<String, String> data = null;
        data = message.getData();

        MIBLog.logDebug(logTag, message.toString());

        // A push without data stops here. No keys are marked as requested and the listener is not
        // told.
        if(data == null){
            MIBLog.logDebug(logTag, "No data contained in push => ignore");
            return;
        }
        MIBManager instance = MIBManager.getInstance();
        MIBListener listener = instance.getListener();

        // This runs for every push that carries data, whether or not it is an inblue push, and
        // before the listener is called.
        instance.markKeysRequested();
        if (listener != null) {
            MIBListener.logOnPushReceived(message);
            // Exceptions from client code are caught so that they cannot stop the push from being
            // forwarded to inblue.
            try {
                listener.onPushReceived(message);

            } catch (Exception e) {
                MIBLog.logError(logTag, "Client code exception", e);
            }
        }

        String data_json_string = new Gson().toJson(data);
        MIBLog.logInfo(logTag, "data = " + data_json_string);

        // Detection is a substring test on the serialized map, so "action_type" matches whether it
        // appears in a key or in a value.
        if (data_json_string.contains("action_type")) {
            if (data_json_string.contains("ta_deployment_authorization") && MIBTa.getInstance().isInstallRetryFinished()) {
                // Retry of installation is over, push ta_deployment_authorization shall no more be handled
                String logInfo = "TA installation retrying is finished, ignore ta_deployment_authorization push to avoid retry loop";
                MIBLog.logWarn(logTag, logInfo);
                return;
            }

            Bundle push = new Bundle();
            for(Map.Entry<String,String> entry : data.entrySet()){
                push.putString(entry.getKey(), entry.getValue());
            }

            MIBLog.logInfo(logTag, "Broadcast intent push to the inblue lib");
            // The action "incomingMessage" and the extra "pushBundle" must match what the inblue
            // lib registers for. LocalBroadcastManager delivers only within this app's process.
            Intent intent = new Intent("incomingMessage");
            intent.putExtra("pushBundle", push);

            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        } else {
            MIBLog.logInfo(logTag, "not an inblue push, do not broadcast it to inblue");
        }
    }
}
