/*
 * Failure handler for a user-initialization request: passes the error to RetryInitializeUser,
 * which asks MIBTa for another attempt.
 */
package com.obvobex.sdk;

public class InitializeUserFailureCallback extends MIBCallback<MIBException> {

    public final RetryInitializeUser retry;

    public InitializeUserFailureCallback(RetryInitializeUser retry) {
        this.retry = retry;
    }

    @Override
    public void onResult(MIBException error) {
        RetryInitializeUser.handleFailure(this.retry, error);
    }
}
