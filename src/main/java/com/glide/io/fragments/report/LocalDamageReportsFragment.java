/*
 * Lists the damage reports held in the host's current Feedback so the user can edit or delete them
 * before sending. updateView fills the adapter from mListener.getFeedback(). Tapping a row opens
 * it for editing. Deleting asks for confirmation, removes the row and gives the host the report's
 * local id. The send and declare buttons pass straight to the host; the nothing-to-declare button
 * is hidden on this screen.
 */
package com.glide.io.fragments.report;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.glide.io.R;
import com.glide.io.activities.OnDamageReportsFragmentsInteractionListener;
import com.glide.io.adapter.DamageAdapter;
import com.glide.io.fragments.BaseFragment;
import com.glide.io.models.booking.Feedback;
import com.glide.io.models.booking.FeedbackReport;
import com.glide.io.utils.AlertDialogHelper;

public class LocalDamageReportsFragment extends BaseFragment implements DamageAdapter.DamageAdapterListener {

    public static final String TAG = LocalDamageReportsFragment.class.getSimpleName();

    public OnDamageReportsFragmentsInteractionListener mListener;
    public DamageAdapter adapter;

    public LocalDamageReportsFragment() {
        // Required empty public constructor
    }

    public String getTitle() {
        return getString(R.string.title_fragment_damage_reports_local);
    }

    @Override
    public Bundle getAnalyticsParams() {
        Bundle bundle = new Bundle();
        bundle.putString("pageTopCategory", "DamageReport");
        bundle.putString("pageCategory", (mListener != null && "START_BOOKING".equals(mListener.getFeedbackType())) ? "StartDamageReport" : "EndDamageReport");
        bundle.putString("screenName", "LocalDamages");
        // The adapter is created in onCreateView, so this method expects the view to exist; before
        // that, adapter is null.
        bundle.putInt("damagesCount", adapter.getCount());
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
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View v = inflater.inflate(R.layout.fragment_local_damage_reports, container, false);

        ListView listView = (ListView) v.findViewById(R.id.damage_reports_list_view);

        // Text to send the feedback as a local damage
        View btnSendFeedback = v.findViewById(R.id.damage_reports_btn_send_feedback);
        btnSendFeedback.setVisibility(View.VISIBLE);
        btnSendFeedback.setOnClickListener(view -> onSendFeedbackAction());

        // "Nothing to declare" button
        View btnNothingToDeclare = v.findViewById(R.id.damage_reports_btn_nothing_to_declare);
        btnNothingToDeclare.setVisibility(View.GONE);

        // Text to open the DamageReport screen
        View actionProfile = v.findViewById(R.id.damage_reports_btn_declare_damage_report);
        actionProfile.setOnClickListener(view -> onNewDamageReportsAction());

        // The adapter must exist before updateView, which fills it.
        adapter = new DamageAdapter(getContext(),this);

        listView.setAdapter(adapter);

        // updateView is public; each call refills the list from the host's current feedback.
        updateView();

        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onSelectItem(FeedbackReport item) {
        if (mListener != null) {
            mListener.onEditDamageReportAction(item);
        }
    }

    @Override
    public void onDeleteItem(FeedbackReport item) {
        // Removal happens only when the user confirms. The row is removed before the host is told,
        // so with no host attached the row disappears but no delete reaches the host.
        AlertDialogHelper.showYesOrNoAlert(getContext(), getString(R.string.damage_reports_delete_damage_confirmation),(dialog, which) -> {
            adapter.remove(item);
            if (mListener != null) {
                mListener.onDeleteDamageReportAction(item.getLocalId());
            }
        });

    }

    private void onSendFeedbackAction(){
        if(mListener != null){
            mListener.onSendFeedback();
        }
    }

    private void onNewDamageReportsAction(){
        if(mListener != null){
            // No side is passed, unlike the history screen, which passes the highlighted part.
            mListener.onCreateDamageReportAction(null);
        }
    }

    public void updateView() {
        // Does nothing before onCreateView has created the adapter, or while no host is attached.
        if (adapter != null && mListener != null) {
            Feedback feedback = mListener.getFeedback();
            // A null feedback or report list leaves the current rows in place instead of clearing
            // them.
            if (feedback != null && feedback.getReports() != null) {
                adapter.clear();
                adapter.addAll(feedback.getReports());
            }
        }
    }
}
