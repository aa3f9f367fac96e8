/*
 * Builds the POST body for the app initialize endpoint from SDK identification, app push name and
 * the given key user, and adds the user token header. Subclasses still supply onResponse and
 * onErrorResponse.
 */
package com.obvobex.sdk;

import android.content.Context;

import java.util.Map;

import org.json.JSONObject;

public abstract
class MIBRequestAppInitialize extends MIBRequestPost {

    public MIBRequestAppInitialize(Context context, String keyUser) {

        super(context, "/v2/apps/initialize");
        MIBLog.traceEnter("MIBRequestMIBAppInitialize");

        // Any failure while filling params is only logged, so the request can go out with just the
        // fields set before the failure.
        params = new JSONObject();
        try {

            MIBManager  manager = MIBManager.getInstance();
            MIBEnv          env = MIBEnv.getInstance();

            params.put("sdkIdentification",
                    new JSONObject(manager.getIdentificationData()));

            params.put("appName", env.getAppPushName());

            params.put("keyUser", keyUser);

        } catch (Exception e) {
            MIBLog.logError("MIBRequestMIBAppInitialize", "Bad data", e);
        }
    }

    @Override
    public Map<String, String> getHeaders() {
        MIBLog.traceEnter("MIBRequestMIBAppInitialize");
        Map<String, String> headers = super.getHeaders();
        // The token is sent as the raw Authorization value with no scheme prefix, and only when it
        // is non-empty; otherwise the base headers go out unchanged.
        String fsToken = MIBManager.getFsUserToken();
        if (!MIBHelpers.isNullOrEmpty(fsToken)) {
            String authToken = fsToken;
            MIBLog.logInfo("MIBRequestMIBAppInitialize", "Add fs token");
            headers.put("Authorization", authToken);
        }
        return headers;
    }
}
