/*
 * Sends a caller-built JSON body to a caller-given URL and hands the outcome to callbacks supplied
 * at execute time. Callers set the body, and optionally headers, before calling execute. execute
 * adds SDK identification and app name to the body, and also three installation ids when
 * includeInstallIds is set, then launches the request.
 */
package com.obvobex.sdk;

import android.content.Context;

import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MIBRequestAppInitializeCustom extends MIBRequestPost {


    public JSONObject    body;
    public MIBCallback<MIBException> errorCallback;
    public boolean includeInstallIds;
    public MIBCallback<JSONObject> responseCallback;
    public int retries;
    public Map<String,String> headers;

    /**
     * path is used as the whole URL, because getRootUrl returns an empty string in this class.
     */
    public MIBRequestAppInitializeCustom(Context context,
                                         String path,
                                         boolean includeInstallIds,
                                         int retries) {
        super(context, path);
        this.retries = retries;
        this.includeInstallIds = includeInstallIds;
    }

    public void setHeaders(Map<String,String> headers){
        this.headers = headers;
    }

    @Override
    public String getRootUrl() {
        return "";
    }

    /**
     * Caller headers replace the base headers entirely, so client id, secret and device info are
     * sent only if the caller includes them; with none set, an empty map is sent.
     */
    @Override
    public Map<String, String> getHeaders() {
        if (headers == null){
            return new Hashtable<String,String>();
        }
        return headers;
    }

    @Override
    public void onErrorResponse(MIBException error) {
        MIBLog.traceEnter("MIBRequestAppInitializeCustom");
        if (errorCallback != null)
            errorCallback.onResult(error);
    }

    /**
     * Both callbacks are optional; when one is null the result or error is dropped without notice.
     */
    @Override
    public void onResponse(JSONObject response) throws JSONException {
        MIBLog.traceEnter("MIBRequestAppInitializeCustom");
        if (responseCallback != null)
            responseCallback.onResult(response);
    }

    public void setBody(JSONObject body) {
        this.body = body;
    }

    /**
     * setBody must be called first, since body is written to directly. A missing id in the log
     * context makes getString throw JSONException, which is rethrown as a JSON_PARSE_ERROR
     * MIBException. sdkIdentification and appName overwrite any same-named keys the caller put in
     * body.
     */
    public void execute(MIBCallback<JSONObject> responseCallback,
                 MIBCallback<MIBException> errorCallback)
            throws MIBException {
        MIBLog.traceEnter("MIBRequestAppInitializeCustom");
        this.responseCallback = responseCallback;
        this.errorCallback = errorCallback;

        try {
            if (includeInstallIds) {
                JSONObject logContext = MIBManager.getInstance().getLogContext();
                body.put("MIB_IB_APP_INSTALLATION_ID", logContext.getString("IB_APP_INSTALLATION_ID"));
                body.put("MIB_APP_ON_DEVICE_ID", logContext.getString("MIB_APP_ON_DEVICE_ID"));
                body.put("MIB_SESSION_ID", logContext.getString("SESSION_ID"));
            }

            body.put("sdkIdentification", new JSONObject(MIBManager.getInstance().getIdentificationData()));
            body.put("appName", MIBEnv.getInstance().getAppPushName());

            super.launch(body, this.retries,3);
        } catch (JSONException e) {
            throw new MIBException(MIBError.Name.JSON_PARSE_ERROR, e);
        }
    }
}
