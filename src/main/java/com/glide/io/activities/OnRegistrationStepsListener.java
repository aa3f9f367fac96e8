package com.glide.io.activities;

/**
 * The host of the registration steps, told when the member has gone through all of them.
 */
public interface OnRegistrationStepsListener {
    /**
     * RegistrationActivity answers by setting RESULT_OK and finishing.
     */
    void onRegistrationFinished();
}
