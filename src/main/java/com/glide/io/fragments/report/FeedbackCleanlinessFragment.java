/*
 * Collects interior and exterior cleanliness ratings and an optional comment, and passes them to
 * the host activity as a new Feedback. The host, held as mListener, gives the feedback type, which
 * selects start- or end-of-booking explanation texts and the analytics category. Low ratings need
 * a comment. saveFeedbackAndContinue blocks progress with a dialog and a red error state until a
 * comment is entered. The text watcher clears that error state as soon as the comment is edited.
 */
package com.glide.io.fragments.report;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.glide.io.R;
import com.glide.io.activities.OnDamageReportsFragmentsInteractionListener;
import com.glide.io.adapter.DialogAdapter;
import com.glide.io.fragments.BaseFragment;
import com.glide.io.models.booking.Feedback;
import com.glide.io.utils.TextWatcherAdapter;
import com.google.android.material.card.MaterialCardView;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;

public class FeedbackCleanlinessFragment extends BaseFragment {

    public static final String TAG = FeedbackCleanlinessFragment.class.getSimpleName();

    public OnDamageReportsFragmentsInteractionListener mListener;
    public SimpleRatingBar rbInteriorCleanliness;
    public SimpleRatingBar rbExteriorCleanliness;
    public EditText etComments;
    public TextView tvExplanation;
    public TextView tvExplanation2;
    public MaterialCardView viewCommentContainer;
    public TextView tvCommentError;

    /**
     * This is set only in onCreateView, and only to true for "START_BOOKING". It stays false when
     * no host is attached, so analytics then reports the end-of-booking category.
     */
    public boolean isStartFeedback = false;

    public FeedbackCleanlinessFragment() {
        // Required empty public constructor
    }

    public String getTitle() {
        return getString(R.string.title_activity_damage_reports);
    }

    @Override
    public Bundle getAnalyticsParams() {
        Bundle bundle = new Bundle();
        bundle.putString("pageTopCategory", "DamageReport");
        bundle.putString("pageCategory", isStartFeedback ? "StartDamageReport" : "EndDamageReport");
        bundle.putString("screenName", "VehicleCleanliness");
        return bundle;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
    }

    public void onAttachToContext(Context context) {
        if (context instanceof OnDamageReportsFragmentsInteractionListener) {
            mListener = (OnDamageReportsFragmentsInteractionListener) context;
            // tvExplanation is null until onCreateView has run, so this update only takes effect
            // when attach happens after the views exist. Otherwise onCreateView sets the same
            // text, plus tvExplanation2, which is not updated here.
            if (tvExplanation != null && mListener.getFeedbackType() != null) {
                if (mListener.getFeedbackType().equals("START_BOOKING")) {
                    tvExplanation.setText(R.string.damage_reports_tv_explanation_start);
                } else {
                    tvExplanation.setText(R.string.damage_reports_tv_explanation_end);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View v = inflater.inflate(R.layout.fragment_feedback_cleanliness, container, false);

        tvExplanation = (TextView) v.findViewById(R.id.feedback_cleanliness_tv_explanation);
        tvExplanation2 = (TextView) v.findViewById(R.id.feedback_cleanliness_tv_explanation2);
        // onCreateView normally runs after onAttach, so the host type is known here. Without a
        // host, the layout's default texts stay.
        if (mListener != null && mListener.getFeedbackType() != null) {
            if (mListener.getFeedbackType().equals("START_BOOKING")) {
                tvExplanation.setText(R.string.damage_reports_tv_explanation_start);
                tvExplanation2.setText(R.string.damage_reports_tv_explanation2_start);
                isStartFeedback = true;
            } else {
                tvExplanation.setText(R.string.damage_reports_tv_explanation_end);
                tvExplanation2.setText(R.string.damage_reports_tv_explanation2_end);
            }
        }

        View btnNext = v.findViewById(R.id.feedback_cleanliness_btn_continue);
        btnNext.setOnClickListener(view -> saveFeedbackAndContinue());

        rbInteriorCleanliness = (SimpleRatingBar) v.findViewById(R.id.feedback_cleanliness_rb_inside);
        rbExteriorCleanliness = (SimpleRatingBar) v.findViewById(R.id.feedback_cleanliness_rb_outside);
        etComments = (EditText) v.findViewById(R.id.feedback_cleanliness_et_comments);
        viewCommentContainer = (MaterialCardView) v.findViewById(R.id.comment_container);
        tvCommentError = (TextView) v.findViewById(R.id.tv_comment_error);

        // Any edit to the comment hides the error and resets the stroke to gray, but only if the
        // error is currently shown. Only saveFeedbackAndContinue shows it.
        etComments.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                super.onTextChanged(text, start, before, count);
                if (getCommentErrorView().getVisibility() == View.VISIBLE) {
                    getCommentErrorView().setVisibility(View.GONE);
                    getCommentContainer().setStrokeColor(FeedbackCleanlinessFragment.this.getContext().getColor(R.color.gray_lighter_2));
                }
            }
        });

        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    private TextView getCommentErrorView() {
        return tvCommentError;
    }

    private MaterialCardView getCommentContainer() {
        return viewCommentContainer;
    }

    private void saveFeedbackAndContinue() {
        // Ratings are truncated to int, so a rating of 2.5 counts as 2.
        int rateCabinInside = (int) rbInteriorCleanliness.getRating();
        int rateCabinOutside = (int) rbExteriorCleanliness.getRating();
        // Because the comment is trimmed, a comment of only spaces counts as empty.
        String comments = etComments.getText().toString().trim();

        // Accepts when both ratings are at least 3, or when there is a comment. For example,
        // inside 4 and outside 2 with no comment is rejected, while the same ratings with "mud on
        // seats" are accepted.
        if ((rateCabinInside >= 3 && rateCabinOutside >= 3) || !TextUtils.isEmpty(comments)) {

            tvCommentError.setVisibility(View.GONE);
            viewCommentContainer.setStrokeColor(getContext().getColor(R.color.gray_lighter_2));

            // A fresh Feedback carrying only the cleanliness fields is passed on; merging it with
            // other feedback data is left to the host.
            Feedback feedback = new Feedback();

            feedback.setInternalCleanliness(rateCabinInside);
            feedback.setExternalCleanliness(rateCabinOutside);
            feedback.setCleanlinessComment(comments);

            if (mListener != null) {
                mListener.onFeedbackCleanlinessContinueAction(feedback);
            }
        } else {
            // On rejection the user gets a dialog, and the comment box is marked red until the
            // watcher clears it.
            DialogAdapter.generateAndShowSimpleDialog(getActivity(), getString(R.string.damage_reports_justify_cleanliness));
            tvCommentError.setVisibility(View.VISIBLE);
            viewCommentContainer.setStrokeColor(getContext().getColor(R.color.red_error));
        }
    }
}
