package com.obvobex.sdk;

import android.content.Context;

/**
 * @hide
 * GET request object.
 * Base object to send a get request.
 */
public abstract class  MIBRequestGet extends MIBRequestBase {
    /**
     * Constructor.
     * @param context Android context of the current application.
     * @param relativeURL URL to append to the base request for the current service.
     */
    public MIBRequestGet(Context context ,String relativeURL) {
        // 0 = GET
        super(context,0,relativeURL);

        // The base class interprets method code 0.
        MIBLog.traceEnter(TAG);

    }

    @Override
    public void launch() {
        MIBLog.traceEnter(TAG);

        String str = "call method MIBRequestGet.launch";
        MIBLog.logInfo(TAG,str);

        super.launch();
    }

    /**
     * Only adds a log line; timeout and retry handling stay in MIBRequestBase.
     */
    @Override
    public void launch(int timeout, int numRetry){

        MIBLog.traceEnter(TAG);

        String str = "call method MIBRequestGet.launch: ";
        str += ", timeout=" + timeout;
        str += ", numRetry=" + numRetry;
        MIBLog.logInfo(TAG,str);

        super.launch(timeout,numRetry);
    }
}
