package com.obvobex.sdk;

import android.content.Context;

import org.json.JSONObject;

/**
 * @hide
 */
public abstract class MIBRequestPatch extends MIBRequestBase{

    /**
     * Constructor.
     * @param context Android context of the current application.
     * @param relativeURL URL to append to the base request for the current service.
     */

    public MIBRequestPatch(Context context, String relativeURL) {
        // 7 = PATCH
        super(context,7, relativeURL);

        MIBLog.traceEnter(MIBRequestPatch.TAG);
    }

    /**
     * data must not be null, since it is logged with toString. params is set before super.launch
     * so the base call sees this payload.
     */
    public void launch(JSONObject data)
    {
        MIBLog.traceEnter(MIBRequestPatch.TAG);

        String str = "call method MIBRequestPatch.launch: ";
        str += ", data=" + data.toString();
        MIBLog.logInfo(MIBRequestPatch.TAG,str);

        params = data;

        super.launch();
    }

    /**
     * Same contract as launch(JSONObject); the timeout is passed on but not logged.
     */
    public void launch(JSONObject data, int timeout, int numRetry)
    {
        MIBLog.traceEnter(MIBRequestPatch.TAG);

        String str = "call method MIBRequestPatch.launch: ";
        str += ", data=" + data.toString();
        str += ", numRetry=" + numRetry;
        MIBLog.logInfo(MIBRequestPatch.TAG,str);

        params = data;

        super.launch(timeout,numRetry);
    }
}
