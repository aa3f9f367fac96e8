package com.obvobex.sdk;

import android.content.Context;

import org.json.JSONObject;

/**
 * @hide
 * POST request object.
 * Base object to send a post request.
 */
public abstract class MIBRequestPost extends MIBRequestBase {

    /**
     * Constructor.
     * @param context Android context of the current application.
     * @param relativeURL URL to append to the base request for the current service.
     */
    public MIBRequestPost(Context context, String relativeURL) {
        // 1 = POST
        super(context,1, relativeURL);

        MIBLog.traceEnter(MIBRequestPost.TAG);
    }

    /**
     * Unlike the other overloads, this does not call super.launch. It stores the payload and hands
     * the flag to sendDefault.
     */
    public void launch(JSONObject data, boolean sendDefault)
    {
        MIBLog.traceEnter(MIBRequestPost.TAG);
        params = data;
        super.sendDefault(sendDefault);
    }

    /**
     * Defaults sendDefault to false.
     */
    public void launch(JSONObject data)
    {
        launch(data,false);
    }

    /**
     * data must not be null; it is logged in full before params is set.
     */
    public void launch(JSONObject data,
                             int timeout,
                             int numRetry)
    {
        MIBLog.traceEnter(MIBRequestPost.TAG);

        String str = "Call method MIBRequestPost.launch: ";
        str += ", data=" + data.toString();
        str += ", timeout=" + timeout;
        str += ", numRetry=" + numRetry;

        MIBLog.logInfo(MIBRequestPost.TAG, str, false);

        params = data;

        super.launch(timeout,numRetry);
    }

}
