/*
 * Base for JSON HTTP requests: each instance owns its own uncached request queue, builds the URL
 * from a root URL plus path, and sends params with the headers from getHeaders. Subclasses fill
 * params and implement onResponse and onErrorResponse. The Volley listeners route results to those
 * methods and stop the queue after either outcome, so one instance serves one send. Root URL,
 * headers and the remote trace flag are the points subclasses override.
 */
package com.obvobex.sdk;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NoCache;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MIBRequestBase {

    public static String TAG = "MIBRequestAbstract";

    public int                  method;
    public String               path;
    public JSONObject           params;
    public RequestQueue         requestQueue;
    public Context              context;

    public MIBRequestBase(Context context, int method, String path) {
        MIBLog.traceEnter(TAG);

        // A fresh network and queue are created for each request object; the queue is started on
        // send and stopped after its single response.
        BasicNetwork basicNetwork =
                new BasicNetwork((HttpStack) new HurlStack());
        requestQueue =
                new RequestQueue(new NoCache(), basicNetwork);

        this.context    = context;
        this.path       = path;
        this.method     = method;
    }

    public static RequestQueue getRequestQueue(MIBRequestBase requestBase) {
        return requestBase.requestQueue;
    }

    public String getClientId() {
        return MIBEnv.getInstance().getClientId();
    }

    /**
     * Default headers are JSON accept and content type, the client id and secret from the
     * environment (the secret under two names), a fixed SDK version, and device info built from
     * the context.
     */
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/json");

        headers.put("X-IBM-Client-Id", getClientId());
        headers.put("X-IBM-Client-Secret", getSecretId());
        headers.put("client-secret", getSecretId());

        headers.put("tk_sdk_version", "4.10.3-store");
        headers.put("device_info",
                MIBHelpers.getDeviceInfoJson(context).toString());
        return headers;
    }

    /**
     * A null environment URL gives an empty root, so the request URL is then just path.
     */
    public String getRootUrl() {
        String rootUrl = MIBEnv.getInstance().getEnvUrl();
        if (rootUrl == null)
            return "";
        return rootUrl;
    }

    public String getSecretId() {
        return MIBEnv.getInstance().getClientSecret();
    }

    public abstract void onResponse(JSONObject response)
            throws JSONException;

    public abstract void onErrorResponse(MIBException e);

    public void launch() {
        sendDefault(true);
    }

    /**
     * Maps Volley method constants to names for logging only; an unknown value logs an error and
     * returns UNKNOWN.
     */
    public String getMethodName(int method) {
        switch (method) {
            case Request.Method.GET:     return "GET";
            case Request.Method.POST:    return "POST";
            case Request.Method.DELETE:  return "DELETE";
            case Request.Method.PUT:     return "PUT";
            case Request.Method.HEAD:    return "HEAD";
            case Request.Method.OPTIONS: return "OPTIONS";
            case Request.Method.TRACE:   return "TRACE";
            case Request.Method.PATCH:   return "PATCH";
            default:
                MIBLog.logError(TAG,"unknown http method: " +method, getTraceWithRemoteLog());
                return "UNKNOWN";
        }
    }

    public void launch(int timeoutMs, int retries) {
        sendRequest(timeoutMs, retries, true);
    }

    /**
     * Default send uses a 60000 ms timeout and zero retries.
     */
    public void sendDefault(boolean debug) {
        MIBLog.traceEnter(TAG);
        sendRequest(60000,
                0, /* No retransmission */ debug);
    }

    public void sendRequest(int timeoutMs, int retries, boolean debug) {
        MIBLog.traceEnter(TAG);
        String url = getRootUrl() + path;

        // Logs method, URL and params only when debug is set and the log level is anything other
        // than VERBOSE.
        if (debug && MIBLog.getLevel() != MIBLog.Level.VERBOSE) {
            MIBLog.logInfo(TAG, getMethodName(method)+" / "+url + ": " + params, getTraceWithRemoteLog());
        }

        Request<JSONObject> jsonObjectRequest =
            new JsonObjectRequest(method, url, params,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A JSONException thrown by the subclass handler becomes
                            // MIB_API_JSON_PARSE_ERROR and goes to onErrorResponse.
                            MIBRequestBase.this.onResponse(response);
                        } catch (JSONException e) {
                            MIBException mibException =
                                new MIBException(MIBError.Name.MIB_API_JSON_PARSE_ERROR, e);
                            MIBRequestBase.this.onErrorResponse(mibException);
                        } finally {
                            // No more request to do, stop the request queue
                            if (getRequestQueue(MIBRequestBase.this) != null) {
                                getRequestQueue(MIBRequestBase.this).stop();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError error) {
                        try {
                            MIBRequestBase.this.onErrorResponse(
                                new MIBExceptionApi(error));
                        } finally {
                            // No more request to do, stop the request queue
                            if (getRequestQueue(MIBRequestBase.this) != null) {
                                getRequestQueue(MIBRequestBase.this).stop();
                            }
                        }
                    }
                }) {
                    // Volley reads headers through the outer getHeaders when it sends, so subclass
                    // overrides take effect.
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        return MIBRequestBase.this.getHeaders();
                    }
                };

        // Volley waits timeoutMs for an attempt and retries up to retries more times, with the
        // default backoff multiplier applied to the timeout after each retry. For example,
        // sendDefault allows one attempt of 60000 ms.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(timeoutMs,
                retries, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        jsonObjectRequest.setShouldCache(false);

        // The queue is started before the request is added; the listeners stop it once the request
        // completes.
        requestQueue.start();
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Passed to the log calls in sendRequest and getMethodName; a subclass returns false instead.
     */
    public boolean getTraceWithRemoteLog() {
        return true;
    }
}
