/*
 * Success handler for a user-initialization request: clears MIBTa's in-progress flag, then passes
 * the response to forceInstallTA, and treats any MIBException from that as a failed attempt.
 */
package com.obvobex.sdk;

import org.json.JSONObject;

public class InitializeUserSuccessCallback extends MIBCallback<JSONObject> {

    public final RetryInitializeUser retry;

    public InitializeUserSuccessCallback(RetryInitializeUser retry) {
        this.retry = retry;
    }

    @Override
    public void onResult(JSONObject result) {
        MIBLog.logInfo("MIBTa", "InitializeUser: success");
        try {
            this.retry.owner.setUserInitInProgress(false);
            this.retry.owner.forceInstallTA(result);
        } catch (MIBException e) {
            RetryInitializeUser.handleFailure(this.retry, e);
        }
    }
}
