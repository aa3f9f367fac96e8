/*
 * Declares what the damage-report fragments call on their host. It has action callbacks that move
 * the report flow from one screen to the next, and two getters through which the fragments read
 * the same Feedback object and feedback type held by the host.
 */
package com.glide.io.activities;

import com.glide.io.models.booking.Feedback;
import com.glide.io.models.booking.FeedbackReport;
import com.glide.io.models.booking.VehiclePart;

/**
 * What the damage report fragments ask of the screen that hosts them (DamageReportsActivity).
 */
public interface OnDamageReportsFragmentsInteractionListener {

    void onFeedbackCleanlinessContinueAction(Feedback feedback);

    void onOpenDamageHistoryAction();

    void onCreateDamageReportAction(VehiclePart vehiclePart);

    void onNothingToDeclareAction();

    void onDamageReportCreated(FeedbackReport report);

    void onLocalDamageReportsAction();

    void onEditDamageReportAction(FeedbackReport report);

    void onDeleteDamageReportAction(long timestamp);

    void onSaveDamageReportsAction();

    void onDamageReportDetailsAction(FeedbackReport report);

    void onSendFeedback();

    Feedback getFeedback();

    String getFeedbackType();
}
