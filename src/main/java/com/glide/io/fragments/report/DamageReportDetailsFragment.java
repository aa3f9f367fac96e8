/*
 * Shows a single damage report. The factory stores the report as a JSON string in the arguments
 * bundle, onCreate parses it back into the report field, and onCreateView fills the date, area,
 * type, comment and an optional photo from it. The host context is kept as the listener from
 * attach until detach when it implements the interaction listener, and it is used only to choose
 * the analytics page category. If serializing or parsing fails, report stays null and the layout
 * keeps its defaults.
 */
package com.glide.io.fragments.report;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.glide.io.R;
import com.glide.io.activities.OnDamageReportsFragmentsInteractionListener;
import com.glide.io.fragments.BaseFragment;
import com.glide.io.models.booking.FeedbackReport;

import java.io.IOException;

import org.joda.time.format.DateTimeFormat;

public class DamageReportDetailsFragment extends BaseFragment {

	public static final String TAG = "DamageReportDetailsFragment";

	public static final String ARG_REPORT = "report";

	public OnDamageReportsFragmentsInteractionListener mListener;

	public FeedbackReport report;

	/**
	 * Use this factory method to create a new instance of this fragment.
     *
	 * @param report of the damage
	 * @return A new instance of fragment DamageReportDetailsFragment.
	 */
	public static DamageReportDetailsFragment newInstance(FeedbackReport report) {
        DamageReportDetailsFragment fragment = new DamageReportDetailsFragment();
        Bundle args = new Bundle();
	    try {
		    // The report travels as a string so the fragment can be rebuilt from its arguments
		    // alone. If serializing throws, the key is never set and onCreate cannot restore a
		    // report.
		    args.putString(ARG_REPORT, LoganSquare.serialize(report));
	    } catch (IOException e) {
        	e.printStackTrace();
	    }
	    fragment.setArguments(args);
        return fragment;
    }

	public String getTitle() {
		return getString(R.string.title_activity_damage_reports);
	}

	@Override
	public Bundle getAnalyticsParams() {
		Bundle params = new Bundle();
		params.putString("pageTopCategory", "DamageReport");
		// This check works without a host: with no listener, or any feedback type other than
		// START_BOOKING, the category falls to "EndDamageReport".
		boolean isStart = mListener != null && "START_BOOKING".equals(mListener.getFeedbackType());
		params.putString("pageCategory", isStart ?
				"StartDamageReport" : "EndDamageReport");
		params.putString("screenName", "DamagesHistoryDetails");
		return params;
	}

	@Override
	@TargetApi(23)
	public void onAttach(Context context) {
		super.onAttach(context);
		onAttachToContext(context);
	}

	/**
	 * Deprecated in API 23
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * Keeps the context as listener when it implements the interaction listener.
	 */
	private void onAttachToContext(Context context) {
		// A host that does not implement the listener is ignored, so mListener stays null.
		if (context instanceof OnDamageReportsFragmentsInteractionListener) {
			mListener = (OnDamageReportsFragmentsInteractionListener) context;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			try {
				// The report is parsed again on every creation, including recreation after a
				// restore. Any failure is swallowed and leaves report null.
				report = LoganSquare.parse(getArguments().getString(ARG_REPORT), FeedbackReport.class);
			} catch (Exception ignore) {
				ignore.printStackTrace();
			}
		}
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_damage_report_details, container, false);
		TextView tvDate = view.findViewById(R.id.damage_reports_details_tv_date);
		TextView tvArea = view.findViewById(R.id.damage_reports_details_tv_area);
		TextView tvType = view.findViewById(R.id.damage_reports_details_tv_type);
		TextView tvCommentsTitle = view.findViewById(R.id.damage_reports_details_tv_comments_title);
		TextView tvComments = view.findViewById(R.id.damage_reports_details_tv_comments);
		if (report != null) {
			// Uses Joda's medium date-time style for the default locale.
			tvDate.setText(report.getCreatedDate().toString(DateTimeFormat.mediumDateTime()));
			tvArea.setText(report.getDamageAreaTranslated(getContext()));
			tvType.setText(report.getDamageTypeTranslated(getContext()));
			// A null or empty comment hides both the title and the body, so no empty section is
			// shown.
			if (TextUtils.isEmpty(report.getComment())) {
				tvCommentsTitle.setVisibility(View.GONE);
				tvComments.setVisibility(View.GONE);
			} else {
				tvComments.setText(report.getComment().trim());
			}
			if (!TextUtils.isEmpty(report.getFileUrl())) {
				ImageView imageView = view.findViewById(R.id.damage_reports_details_image_view);
				final ProgressBar progressBar = view.findViewById(R.id.damage_reports_details_image_progress);
				// The screen width is used for both sides of the override, so the bitmap is
				// decoded to fit a square. For example, on a 1080 px wide screen the target is
				// 1080 by 1080.
				int width = getResources().getDisplayMetrics().widthPixels;
				// The progress bar is shown only while a photo is loading. Without a file URL it
				// keeps its layout visibility.
				progressBar.setVisibility(View.VISIBLE);
				Glide.with(imageView.getContext())
						.asBitmap()
						.apply(new RequestOptions().override(width, width))
						.load(report.getFileUrl())
						.into(new SimpleTarget<Bitmap>() {
							@Override
							public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
								imageView.setImageBitmap(resource);
								progressBar.setVisibility(View.GONE);
							}

							@Override
							public void onLoadFailed(@Nullable Drawable errorDrawable) {
								super.onLoadFailed(errorDrawable);
								// On failure the image is cleared and the progress bar is hidden,
								// so it does not keep spinning.
								imageView.setImageDrawable(null);
								progressBar.setVisibility(View.GONE);
							}
						});
			}
		}

		return view;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Dropping the listener stops the fragment from holding a detached host. Analytics then
		// report the end category.
		mListener = null;
	}

}
