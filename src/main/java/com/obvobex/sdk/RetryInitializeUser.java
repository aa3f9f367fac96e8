/*
 * Runs one user-initialization request for MIBTa and routes its outcome. Success goes to
 * InitializeUserSuccessCallback. Failure goes through InitializeUserFailureCallback to
 * onInitFailed, which asks the owner for another attempt.
 */
package com.obvobex.sdk;

import org.json.JSONObject;

public class RetryInitializeUser implements Runnable {

    public final MIBManager manager;
    public final MIBTa owner;

    public RetryInitializeUser(MIBTa owner, MIBManager manager) {
        this.owner = owner;
        this.manager = manager;
    }

    public static void handleFailure(RetryInitializeUser user, MIBException exception) {
        user.onInitFailed(exception);
    }

    @Override
    public void run() {
        try {

            MIBCallback<JSONObject> successCallback = new InitializeUserSuccessCallback(this);

            MIBCallback<MIBException> failureCallback = new InitializeUserFailureCallback(this);

            // Start the "re-initialize MIB user" procedure again
            if (manager.hasFsToken()) {
                // The request variant depends only on manager.hasFsToken; both variants get the
                // same two callbacks.
                manager.requestAppInitialize(null, successCallback, failureCallback);
            } else {
                manager.requestAppInitializeCustom(null, null, null, successCallback, failureCallback);
            }
        } catch (MIBException ex) {
            MIBLog.logError("MIBTa", "Retry initialize user failed", ex);
        }
    }

    private void onInitFailed(MIBException error) {
        MIBLog.logError("MIBTa", "initializeUser: failed");
        // Passing true makes the next attempt run immediately; MIBTa's attempt counter decides
        // whether it runs at all.
        this.owner.triggerInitializeUser(true);
    }


}
