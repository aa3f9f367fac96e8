/*
 * Uploads the feedbacks the preferences hold as unsent, either all of them or only those of one
 * booking, as a chain of calls. send takes the first pending feedback and uploads it, and on
 * success calls itself with the rest, so uploads run one at a time in list order. The listener
 * gets onSuccess once the list is empty and onFailure at the first failed upload, after which the
 * rest are not tried in this run.
 */
package com.glide.io.utils;

import android.content.Context;

import com.glide.io.models.booking.Error;
import com.glide.io.models.booking.Feedback;
import com.glide.io.network.ApiService;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends the cleanliness and damage feedbacks kept in the preferences (PreferenceHelper.getUnsentFeedbacks), one after
 * the other; each sent one is marked sent, each try is counted (the preferences give up after five).
 */
public final class FeedbackManager {

    public interface FeedbackUploadCompletionListener {
        void onSuccess();

        void onFailure(Error error);
    }

    private FeedbackManager() {
    }

    public static void sendAllUnsentFeedbacks(Context context, FeedbackUploadCompletionListener listener) {
        send(context, PreferenceHelper.getInstance().getUnsentFeedbacks(), listener);
    }

    public static void sendFeedbacksForBooking(Context context, String bookingId, FeedbackUploadCompletionListener listener) {
        List<Feedback> feedbacks = new ArrayList<>();
        for (Feedback feedback : PreferenceHelper.getInstance().getUnsentFeedbacks()) {
            // A null bookingId matches nothing, so the list stays empty and the listener gets
            // onSuccess at once.
            if (bookingId != null && bookingId.equals(feedback.getBookingId())) {
                feedbacks.add(feedback);
            }
        }
        send(context, feedbacks, listener);
    }

    private static void send(Context context, List<Feedback> pending, FeedbackUploadCompletionListener listener) {
        if (pending.isEmpty()) {
            listener.onSuccess();
            return;
        }
        Feedback feedback = pending.remove(0);
        // The try is counted before the upload, so the count saved on failure includes the failed
        // try.
        feedback.increaseUploadAttemps();
        ApiService.getInstance(context).sendFeedback(feedback, new ApiService.ApiResult<Void>() {
            @Override
            public void success(Void result) {
                feedback.setSent(true);
                PreferenceHelper.getInstance().setFeedbackForBooking(feedback.getBookingId(), feedback);
                send(context, pending, listener);
            }

            @Override
            public void error(Error error) {
                // Saved without setSent, so the feedback stays unsent and keeps its raised count
                // for the next run.
                PreferenceHelper.getInstance().setFeedbackForBooking(feedback.getBookingId(), feedback);
                listener.onFailure(error);
            }
        });
    }
}
