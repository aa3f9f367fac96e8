/*
 * Shows the damage reports already recorded for a booking, grouped by vehicle side, next to a
 * clickable vehicle drawing. onCreateView first shows any reports cached in PreferenceHelper. When
 * a connection is available, it then fetches fresh reports from ApiService, caches them and
 * rebuilds the list. reloadData sorts the cached reports into damagesMap by VehiclePart.
 * onVehiclePartSelected moves the chosen side to the front of that map and flattens it into header
 * and report rows for DamageAdapter. User actions are passed to the host activity through
 * mListener, which is set on attach and cleared on detach.
 */
package com.glide.io.fragments.report;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.glide.io.R;
import com.glide.io.activities.OnDamageReportsFragmentsInteractionListener;
import com.glide.io.adapter.DamageAdapter;
import com.glide.io.fragments.BaseFragment;
import com.glide.io.models.SessionData;
import com.glide.io.models.booking.FeedbackReport;
import com.glide.io.models.booking.VehiclePart;
import com.glide.io.network.ApiService;
import com.glide.io.utils.PreferenceHelper;
import com.glide.io.views.ClickableVehicleView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

public class DamageReportsHistoryFragment extends BaseFragment implements ClickableVehicleView.VehiclePartListener, DamageAdapter.DamageAdapterListener {

    public static final String TAG = DamageReportsHistoryFragment.class.getSimpleName();
    public static final String ARG_BOOKING_ID = "bookingId";
    public static final String ARG_IS_COMMERCIAL= "isCommercial";

    public OnDamageReportsFragmentsInteractionListener mListener;
    public String bookingId;
    public ClickableVehicleView vehicleView;
    public ListView listView;
    public DamageAdapter adapter;

    /**
     * Maps each vehicle side to its reports; the map's insertion order is the order the groups are
     * shown in. It is null when the cache holds no reports, and onVehiclePartSelected then does
     * nothing.
     */
    public LinkedHashMap<VehiclePart, ArrayList<FeedbackReport>> damagesMap;
    public boolean isVehicleCommercial;
    public Button btnDeclareDamage;
    public View progressView;

    public DamageReportsHistoryFragment() {
        // Required empty public constructor
    }

    /**
     * onCreate reads these arguments back. A fragment made with the empty constructor and no
     * arguments has a null bookingId and is treated as non-commercial.
     */
    public static DamageReportsHistoryFragment newInstance(String bookingId, boolean isVehicleCommercial) {
        DamageReportsHistoryFragment fragment = new DamageReportsHistoryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_BOOKING_ID, bookingId);
        args.putBoolean(ARG_IS_COMMERCIAL, isVehicleCommercial);
        fragment.setArguments(args);
        return fragment;
    }

    public String getTitle() {
        return getString(R.string.title_fragment_damage_reports_history);
    }

    @Override
    public Bundle getAnalyticsParams() {
        Bundle bundle = new Bundle();
        bundle.putString("pageTopCategory", "DamageReport");
        // The category is "StartDamageReport" only when a host is attached and reports feedback
        // type "START_BOOKING". A detached fragment always reports "EndDamageReport".
        bundle.putString("pageCategory", mListener != null && "START_BOOKING".equals(mListener.getFeedbackType()) ? "StartDamageReport" : "EndDamageReport");
        bundle.putString("screenName", "DamagesHistory");
        return bundle;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only this Context overload wires the listener; the Activity overload below just calls
        // super.
        onAttachToContext(context);
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
    }

    public void onAttachToContext(Context context) {
        // If the host does not implement the interface, mListener stays null, so every action
        // below checks it before use.
        if (context instanceof OnDamageReportsFragmentsInteractionListener) {
            mListener = (OnDamageReportsFragmentsInteractionListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            bookingId = args.getString(ARG_BOOKING_ID);
            isVehicleCommercial = args.getBoolean(ARG_IS_COMMERCIAL, false);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View v = inflater.inflate(R.layout.fragment_damage_reports_history, container, false);

        vehicleView = (ClickableVehicleView) v.findViewById(R.id.clickable_vehicle_view);
        listView = (ListView) v.findViewById(R.id.damage_reports_history_listview);
        progressView = v.findViewById(R.id.damage_reports_history_progress);
        btnDeclareDamage = (Button) v.findViewById(R.id.damage_reports_history_btn_declare_damage_report);

        // The listener is set before the cached data is loaded, because reloadData calls
        // onVehiclePartSelected and reads the drawing's current selection.
        vehicleView.setListener(this);

        if (isVehicleCommercial) {
            vehicleView.setUtility(true);
        }

        PreferenceHelper prefs = PreferenceHelper.getInstance();
        // Cached reports are shown at once, so the list appears without waiting for the network.
        List<FeedbackReport> damageReports = prefs.getDamageReportsForBooking(bookingId);
        if (damageReports != null && !damageReports.isEmpty()) {
            reloadData();
        }

        // With no connection, only the cached reports are shown and no request is made.
        if (ApiService.getInstance(getActivity()).verifyConnection()) {

            // The spinner appears only when nothing is cached; otherwise the cached list stays
            // visible during the refresh.
            if (damageReports == null || damageReports.isEmpty()) {
                progressView.setVisibility(View.VISIBLE);
            }

            ApiService.getInstance(getActivity()).getFeedbackReports(bookingId, new ApiService.ApiResult<List<FeedbackReport>>() {
                @Override
                public void error(com.glide.io.models.booking.Error error) {
                    // On failure the spinner is hidden and any cached list remains as it was.
                    progressView.setVisibility(View.GONE);
                }

                @Override
                public void success(List<FeedbackReport> damageReports) {
                    progressView.setVisibility(View.GONE);
                    // A null or empty response is not saved, so the reports already cached stay on
                    // screen.
                    if (damageReports != null && damageReports.size() > 0) {
                        // The save must come before reloadData, which reads its reports back from
                        // the cache and not from this response.
                        PreferenceHelper.getInstance().saveDamageReportsForBooking(bookingId, damageReports);
                        reloadData();
                    }
                }
            });
        }

        View btnNothingToDeclare = v.findViewById(R.id.damage_reports_history_btn_nothing_to_declare);
        btnNothingToDeclare.setOnClickListener(view -> onNothingToDeclareAction());

        // We only display the penalty text on RMB 2C France
        if(!SessionData.getInstance().isRmb2cFrance()) {
            v.findViewById(R.id.tv_undeclared_damage_penalty).setVisibility(View.GONE);
        }

        // Sets the declare button's label and action from the host's local feedback.
        updateView();

        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    private void reloadData(){
        // The adapter already on the list is reused, so the cache load and the later network load
        // fill the same adapter.
        adapter = (DamageAdapter) listView.getAdapter();

        if (adapter == null) {
            adapter = new DamageAdapter(getContext(), this);
            listView.setAdapter(adapter);
        }

        PreferenceHelper prefs = PreferenceHelper.getInstance();
        List<FeedbackReport> damageReports = prefs.getDamageReportsForBooking(bookingId);
        if (damageReports != null) {
            // All five buckets are created up front, so every side has a list even with no
            // reports. FRONT, RIGHT, BACK, LEFT, OTHER is the group order before any selection.
            damagesMap = new LinkedHashMap<>();

            damagesMap.put(VehiclePart.FRONT, new ArrayList<>());
            damagesMap.put(VehiclePart.RIGHT, new ArrayList<>());
            damagesMap.put(VehiclePart.BACK, new ArrayList<>());
            damagesMap.put(VehiclePart.LEFT, new ArrayList<>());
            damagesMap.put(VehiclePart.OTHER, new ArrayList<>());

            for (FeedbackReport report : damageReports) {
                VehiclePart carPart = report.getVehiclePart();
                // A report whose part is null or not one of the five keys makes get return null,
                // and requireNonNull then throws a NullPointerException.
                Objects.requireNonNull(damagesMap.get(carPart)).add(report);
            }

            for(VehiclePart key : damagesMap.keySet()) {
                ArrayList<FeedbackReport> dmgReports = damagesMap.get(key);
                // Each bucket is sorted by translated area, then translated type, then newest
                // first (see compareDamageReports).
                Collections.sort(dmgReports, this::compareDamageReports);
            }
            // Reapplies the drawing's current selection to order and fill the list. If that
            // selection is null, onVehiclePartSelected returns early and the adapter is not
            // filled.
            onVehiclePartSelected(vehicleView.getSelectedVehiclePart());
        } else {
            damagesMap = null;
        }
    }

    private void onNothingToDeclareAction() {
        if (mListener != null) {
            mListener.onNothingToDeclareAction();
        }
    }

    @Override
    public void onVehiclePartSelected(VehiclePart carPart) {

        if (damagesMap != null && !damagesMap.isEmpty()) {

            //The purpose here is to retrieve the existing reports for the selected carPart and move them to the first position of the list of the damages map
            if (carPart != null) {

                // The selected side is put first. OTHER has no case here, and FRONT, as the last
                // case, needs no break.
                LinkedHashMap<VehiclePart, ArrayList<FeedbackReport>> newDamagesMap = new LinkedHashMap<>();

                switch (carPart){
                    case LEFT:
                        newDamagesMap.put(VehiclePart.LEFT, damagesMap.get(VehiclePart.LEFT));
                        break;
                    case BACK:
                        newDamagesMap.put(VehiclePart.BACK, damagesMap.get(VehiclePart.BACK));
                        break;
                    case RIGHT:
                        newDamagesMap.put(VehiclePart.RIGHT, damagesMap.get(VehiclePart.RIGHT));
                        break;
                    case FRONT:
                        newDamagesMap.put(VehiclePart.FRONT, damagesMap.get(VehiclePart.FRONT));
                }

                // The remaining parts are added in VehiclePart.values() order, not the bucket
                // order used in reloadData. For example, selecting BACK gives BACK first, then the
                // other parts in enum order.
                for(VehiclePart part: VehiclePart.values()){
                    if(!newDamagesMap.containsKey(part)){
                        newDamagesMap.put(part,damagesMap.get(part));
                    }
                    // When OTHER was tapped, carPart becomes the first part in values() order,
                    // apart from OTHER, whose list is non-empty. After that the OTHER test fails.
                    // If only OTHER has reports, the selection stays OTHER.
                    if(carPart == VehiclePart.OTHER && !Objects.requireNonNull(damagesMap.get(part)).isEmpty()){
                        carPart = part;
                    }
                }

                // This replaces the map for later selections too, so each tap builds on the order
                // left by the previous tap.
                damagesMap = newDamagesMap;

                if (adapter == null) {
                    adapter = new DamageAdapter(getContext(), this);
                    listView.setAdapter(adapter);
                }

                // Keeps the drawing in step with carPart, which may have been switched away from
                // OTHER above.
                vehicleView.selectCarPart(carPart);

                // The whole list is rebuilt from the reordered map on each selection.
                adapter.clear();
                List<Object> items = getDamageListViewItemsFromMap(damagesMap);
                adapter.addAll(items);

                if(!items.isEmpty()) {
                    // Scrolls to the top so the selected side's group, now first, is visible.
                    listView.smoothScrollToPosition(0);
                }
            }
        }
    }

    //We group the damage reports to display the carPart as headers
    private List<Object> getDamageListViewItemsFromMap(LinkedHashMap<VehiclePart, ArrayList<FeedbackReport>> reportsMap){
        // The result mixes Pair<VehiclePart,Integer> headers with FeedbackReport rows. For
        // example, FRONT with reports r1 and r2 plus LEFT with r3 gives [Pair(FRONT,2), r1, r2,
        // Pair(LEFT,1), r3]. A null or empty list adds no header.
        ArrayList<Object> items = new ArrayList<>();

        for(VehiclePart carPart : reportsMap.keySet()){
            ArrayList<FeedbackReport> reports = reportsMap.get(carPart);
            if (reports != null && !reports.isEmpty()) {
                items.add(new Pair<>(carPart, reports.size()));
                items.addAll(reports);
            }
        }

        return items;
    }

    @Override
    public void onSelectItem(FeedbackReport item) {
        if (mListener != null) {
            // Tapping a history row opens its details; nothing is edited here.
            mListener.onDamageReportDetailsAction(item);
        }
    }

    @Override
    public void onDeleteItem(FeedbackReport item) {
        //NO Delete action for history items
    }

    private void onNewDamageReportAction(){
        if(mListener != null){
            // The new report is started with whichever side is highlighted on the drawing.
            mListener.onCreateDamageReportAction(vehicleView.getSelectedVehiclePart());
        }
    }

    private void onEditMyDamageReportsAction(){
        if(mListener != null){
            mListener.onLocalDamageReportsAction();
        }
    }

    /**
     * Sorts by translated damage area ascending, then translated damage type ascending. Ties are
     * ordered by created date with the arguments swapped, so newer reports come first: of two
     * reports with equal area and type, the later one sorts before the earlier. Order depends on
     * the current locale's strings.
     */
    public int compareDamageReports(FeedbackReport report1, FeedbackReport report2) {
        int value;
        if (report1.getDamageAreaTranslated(getContext()).equals(report2.getDamageAreaTranslated(getContext()))) {
            if (report1.getDamageTypeTranslated(getContext()).equals(report2.getDamageTypeTranslated(getContext()))) {
                value = report2.getCreatedDate().compareTo(report1.getCreatedDate());
            } else {
                value = report1.getDamageTypeTranslated(getContext()).compareTo(report2.getDamageTypeTranslated(getContext()));
            }
        } else {
            value = report1.getDamageAreaTranslated(getContext()).compareTo(report2.getDamageAreaTranslated(getContext()));
        }
        return value;
    }

    public void updateView(){

        // If the host's current feedback already holds local reports, the button is relabelled and
        // opens the local list. Otherwise it keeps the layout's label and starts a new report.
        if( mListener != null && mListener.getFeedback() != null && mListener.getFeedback().getReports() != null && mListener.getFeedback().getReports().size() > 0){
            btnDeclareDamage.setText(R.string.damage_reports_declare_edit_my_reports);
            btnDeclareDamage.setOnClickListener(view -> onEditMyDamageReportsAction());
        }else {
            btnDeclareDamage.setOnClickListener(view -> onNewDamageReportAction());
        }
    }
}
