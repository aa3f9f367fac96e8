/*
 * Shows a bottom-sheet dialog where the user edits booking search filters: trip direction,
 * passenger count, vehicle type, fuel types, transmissions and accessories. The starting filters
 * travel as a JSON string in the fragment arguments, are parsed in onCreate, and
 * initializeFiltersUI copies them into the widgets bound in onCreateView. Save builds a new
 * SearchBookingFilters from the widget state, reports it to the listener and then reports closing;
 * the close button reports closing only. Reset swaps in a default filters object and repaints the
 * widgets without notifying anyone. The listener is held only in a field, not in the arguments, so
 * every call to it is guarded by a null check.
 */
package com.glide.io.fragments.booking;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bluelinelabs.logansquare.LoganSquare;
import com.glide.io.R;
import com.glide.io.models.SessionData;
import com.glide.io.models.account.Contract;
import com.glide.io.models.booking.FuelType;
import com.glide.io.models.booking.SearchBookingFilters;
import com.glide.io.models.booking.TransmissionType;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.warkiz.widget.IndicatorSeekBar;

import java.util.ArrayList;
import java.util.Objects;

public class SearchFiltersFragment extends BottomSheetDialogFragment {
    /**
     * Callbacks to the host: onSearchFiltersChanged gets the filters built on save, and
     * onSearchFiltersClosed follows each dismissal through the close or save button.
     */
    public interface OnSearchFiltersChangedListener {
        void onSearchFiltersChanged(SearchBookingFilters filters);

        void onSearchFiltersClosed();
    }

    public final static String TAG = "SearchFiltersFragment";
    /**
     * Bundle key under which newInstance stores the JSON-serialized filters and onCreate reads
     * them back.
     */
    public final static String ARG_FILTERS = "filters";

    /**
     * Assigned only by newInstance and may be null, so callers of it check first.
     */
    public OnSearchFiltersChangedListener onSearchFiltersChangedListener;
    public View layoutTripType;
    public CompoundButton rbReturnTrip;
    public CompoundButton rbOneWay;
    public IndicatorSeekBar sbPassengers;
    public RadioGroup rgVehicleType;
    public CompoundButton rbVehiclePassenger;
    public CompoundButton rbVehicleUtility;
    public CompoundButton rbVehicleScooter;
    public CompoundButton cbFuelTypeElectric;
    public CompoundButton cbFuelTypeHybrid;
    public CompoundButton cbFuelTypeDiesel;
    public CompoundButton cbFuelTypePetrol;
    public CompoundButton cbFuelTypeLPG;
    public CompoundButton cbTransmissionAutomatic;
    public CompoundButton cbTransmissionManual;
    public CompoundButton cbAccessoryLargerTrunk;
    public CompoundButton cbAccessoryFoldingSeats;
    public CompoundButton cbAccessoryRadioCD;
    public CompoundButton cbAccessoryBluetooth;
    public CompoundButton cbAccessoryGPS;
    public CompoundButton cbAccessoryAirConditioning;

    /**
     * Id of the vehicle-type radio button that was checked after the last click, or -1 after a
     * clear. Only onVehicleTypeClicked writes it, so a button checked by initializeFiltersUI is
     * not recorded here.
     */
    public int checkedVehicleTypeRbId;

    /**
     * Filters shown in the widgets: parsed from the arguments, replaced by a default object on
     * reset, and left null if the argument is missing or cannot be parsed.
     */
    public SearchBookingFilters searchBookingFilters;

    public static SearchFiltersFragment newInstance(SearchBookingFilters searchBookingFilters, OnSearchFiltersChangedListener onSearchFiltersChangedListener) {
        SearchFiltersFragment fragment = new SearchFiltersFragment();
        Bundle args = new Bundle();
        try {
            // If serialization throws, the argument is left out, onCreate leaves the filters null,
            // and the widgets keep their layout defaults.
            args.putString(ARG_FILTERS, LoganSquare.serialize(searchBookingFilters));
        } catch (Exception e) {
        }
        fragment.setArguments(args);
        fragment.onSearchFiltersChangedListener = onSearchFiltersChangedListener;
        // Back presses and outside taps do not dismiss the sheet, so it closes only through the
        // close or save buttons, both of which notify the listener.
        fragment.setCancelable(false);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Parse errors are swallowed, leaving searchBookingFilters null.
        if (args != null && args.getString(ARG_FILTERS) != null) {
            try {
                searchBookingFilters = LoganSquare.parse(args.getString(ARG_FILTERS), SearchBookingFilters.class);
            } catch (Exception e) {
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        // The sheet view exists only once the dialog is shown, so the behavior is set up in the
        // show listener.
        dialog.setOnShowListener(dialog1 -> {
            View bottomSheet = ((BottomSheetDialog) dialog1).findViewById(R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                // A peek height equal to the full screen height, plus the expanded state, opens
                // the sheet at full height instead of partway.
                behavior.setPeekHeight(Resources.getSystem().getDisplayMetrics().heightPixels);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_filters, container, false);

        layoutTripType = view.findViewById(R.id.filters_layout_trip_type);

        rbReturnTrip = view.findViewById(R.id.filters_rb_return_trip);
        rbOneWay = view.findViewById(R.id.filters_rb_one_way);

        sbPassengers = view.findViewById(R.id.filters_sb_passengers);

        rgVehicleType = view.findViewById(R.id.filters_rg_vehicle_type);
        rbVehiclePassenger = view.findViewById(R.id.filters_rb_vehicle_type_passenger);
        rbVehicleUtility = view.findViewById(R.id.filters_rb_vehicle_type_utility);
        rbVehicleScooter = view.findViewById(R.id.filters_rb_vehicle_type_scooter);

        cbFuelTypeElectric = view.findViewById(R.id.filters_cb_electric);
        cbFuelTypeHybrid = view.findViewById(R.id.filters_cb_hybrid);
        cbFuelTypeDiesel = view.findViewById(R.id.filters_cb_diesel);
        cbFuelTypePetrol = view.findViewById(R.id.filters_cb_petrol);
        cbFuelTypeLPG = view.findViewById(R.id.filters_cb_lpg);

        cbTransmissionAutomatic = view.findViewById(R.id.filters_cb_automatic);
        cbTransmissionManual = view.findViewById(R.id.filters_cb_manual);

        cbAccessoryLargerTrunk = view.findViewById(R.id.filters_cb_large_trunk);
        cbAccessoryFoldingSeats = view.findViewById(R.id.filters_cb_folding_seats);
        cbAccessoryRadioCD = view.findViewById(R.id.filters_cb_radio_cd);
        cbAccessoryBluetooth = view.findViewById(R.id.filters_cb_bluetooth);
        cbAccessoryGPS = view.findViewById(R.id.filters_cb_gps);
        cbAccessoryAirConditioning = view.findViewById(R.id.filters_cb_air_conditioning);

        // Must run after every widget above is bound, because it writes to all of them.
        initializeFiltersUI();

        view.findViewById(R.id.filters_btn_close).setOnClickListener(view1 -> {
            if (onSearchFiltersChangedListener != null) {
                onSearchFiltersChangedListener.onSearchFiltersClosed();
            }
            // Allows dismissal even if the fragment's state has already been saved.
            dismissAllowingStateLoss();
        });
        view.findViewById(R.id.filters_btn_reset).setOnClickListener(view1 -> resetFilters());
        view.findViewById(R.id.filters_btn_save).setOnClickListener(view1 -> saveFilters());

        // All three buttons share one handler so that clicking the checked button again can clear
        // it.
        rbVehiclePassenger.setOnClickListener(onVehicleTypeClicked);
        rbVehicleUtility.setOnClickListener(onVehicleTypeClicked);
        rbVehicleScooter.setOnClickListener(onVehicleTypeClicked);

        return view;
    }

    private void initializeFiltersUI() {
        Contract contract = null;
        if (SessionData.getInstance().getCompany() != null) {
            contract = SessionData.getInstance().getCompany().getContract();
        }
        // The trip-type row is shown only when a company contract exists and allows both return
        // and one-way trips. While the row is hidden, saveFilters leaves the one-way flag unset.
        layoutTripType.setVisibility(contract != null && contract.isReturnTripDisplay() && contract.isOneWayDisplay() ? View.VISIBLE : View.GONE);
        // The scooter option is always hidden here, so the MOTOR_SCOOTER branch below never
        // matches and a saved scooter type falls through to clearCheck.
        rbVehicleScooter.setVisibility(View.GONE);

        // With null filters, for example after a failed parse, the widgets keep whatever state
        // they already have.
        if (searchBookingFilters != null) {
            rbReturnTrip.setChecked(!searchBookingFilters.isOneWayTrip());
            rbOneWay.setChecked(searchBookingFilters.isOneWayTrip());

            sbPassengers.setProgress(searchBookingFilters.getPassengers());

            // Maps the stored type string to a button: "PASSENGER" checks the passenger button and
            // "COMMERCIAL" checks the utility button. Null or any other value clears the group.
            if (Objects.equals("PASSENGER", searchBookingFilters.getVehicleType())) {
                rgVehicleType.check(rbVehiclePassenger.getId());
            } else if (Objects.equals("COMMERCIAL", searchBookingFilters.getVehicleType())) {
                rgVehicleType.check(rbVehicleUtility.getId());
            } else if (rbVehicleScooter.getVisibility() == View.VISIBLE && Objects.equals("MOTOR_SCOOTER", searchBookingFilters.getVehicleType())) {
                rgVehicleType.check(rbVehicleScooter.getId());
            } else {
                rgVehicleType.clearCheck();
            }

            // Each box is checked only if the list is non-null and contains the enum name, so a
            // null list unchecks every fuel box.
            cbFuelTypeElectric.setChecked(searchBookingFilters.getFuelTypes() != null && searchBookingFilters.getFuelTypes().contains(FuelType.ELECTRIC.name()));
            cbFuelTypeHybrid.setChecked(searchBookingFilters.getFuelTypes() != null && searchBookingFilters.getFuelTypes().contains(FuelType.HYBRID.name()));
            cbFuelTypeDiesel.setChecked(searchBookingFilters.getFuelTypes() != null && searchBookingFilters.getFuelTypes().contains(FuelType.DIESEL.name()));
            cbFuelTypePetrol.setChecked(searchBookingFilters.getFuelTypes() != null && searchBookingFilters.getFuelTypes().contains(FuelType.PETROL.name()));
            cbFuelTypeLPG.setChecked(searchBookingFilters.getFuelTypes() != null && searchBookingFilters.getFuelTypes().contains(FuelType.LPG.name()));

            // Follows the same rule as the fuel boxes: a null list leaves both transmission boxes
            // unchecked.
            cbTransmissionAutomatic.setChecked(searchBookingFilters.getTransmissionTypes() != null && searchBookingFilters.getTransmissionTypes().contains(TransmissionType.AUTOMATIC.name()));
            cbTransmissionManual.setChecked(searchBookingFilters.getTransmissionTypes() != null && searchBookingFilters.getTransmissionTypes().contains(TransmissionType.MANUAL.name()));

            // Accessory keys are string literals and must match the ones saveFilters writes
            // exactly, for example "LARGE_TRUCK" in both places.
            cbAccessoryLargerTrunk.setChecked(searchBookingFilters.getAccessories() != null && searchBookingFilters.getAccessories().contains("LARGE_TRUCK"));
            cbAccessoryFoldingSeats.setChecked(searchBookingFilters.getAccessories() != null && searchBookingFilters.getAccessories().contains("FOLDING_SEATS"));
            cbAccessoryRadioCD.setChecked(searchBookingFilters.getAccessories() != null && searchBookingFilters.getAccessories().contains("RADIO_CD"));
            cbAccessoryBluetooth.setChecked(searchBookingFilters.getAccessories() != null && searchBookingFilters.getAccessories().contains("BLUETOOTH"));
            cbAccessoryGPS.setChecked(searchBookingFilters.getAccessories() != null && searchBookingFilters.getAccessories().contains("GPS"));
            cbAccessoryAirConditioning.setChecked(searchBookingFilters.getAccessories() != null && searchBookingFilters.getAccessories().contains("AIR_CONDITIONING"));
        }
    }

    // Clicking the already checked vehicle type unchecks it
    public View.OnClickListener onVehicleTypeClicked = view -> {
        // A radio button checks itself before its click listener runs, so the group's current id
        // always equals the clicked id. The id stored on the previous click is used instead. For
        // example, clicking the passenger button twice stores its id first, then matches it,
        // clears the group, and stores -1.
        if (view.getId() == checkedVehicleTypeRbId) {
            rgVehicleType.clearCheck();
        }
        checkedVehicleTypeRbId = rgVehicleType.getCheckedRadioButtonId();
    };

    /**
     * Changes only the sheet. The listener hears about filters only when Save is pressed.
     */
    private void resetFilters() {
        searchBookingFilters = new SearchBookingFilters();
        initializeFiltersUI();
    }

    private void saveFilters() {
        // Built from scratch rather than from searchBookingFilters, so any field not set below
        // keeps the SearchBookingFilters default.
        SearchBookingFilters filters = new SearchBookingFilters();

        // The one-way flag is written only when the user could see the trip-type choice.
        if (layoutTripType.getVisibility() == View.VISIBLE) {
            filters.setOneWayTrip(rbOneWay.isChecked());
        }

        // The seek bar's progress is stored directly as the passenger count.
        filters.setPassengers(sbPassengers.getProgress());

        // The group allows at most one checked button. If none is checked, the vehicle type stays
        // at its default.
        if (rbVehiclePassenger.isChecked()) {
            filters.setVehicleType("PASSENGER");
        }
        if (rbVehicleUtility.isChecked()) {
            filters.setVehicleType("COMMERCIAL");
        }
        if (rbVehicleScooter.isChecked()) {
            filters.setVehicleType("MOTOR_SCOOTER");
        }

        // Unchecked boxes give an empty list, not null, and initializeFiltersUI treats an empty
        // list and a null list the same way.
        ArrayList<String> fuelTypes = new ArrayList<>();
        if (cbFuelTypeElectric.isChecked()) fuelTypes.add(FuelType.ELECTRIC.name());
        if (cbFuelTypeHybrid.isChecked()) fuelTypes.add(FuelType.HYBRID.name());
        if (cbFuelTypeDiesel.isChecked()) fuelTypes.add(FuelType.DIESEL.name());
        if (cbFuelTypePetrol.isChecked()) fuelTypes.add(FuelType.PETROL.name());
        if (cbFuelTypeLPG.isChecked()) fuelTypes.add(FuelType.LPG.name());
        filters.setFuelTypes(fuelTypes);

        ArrayList<String> transmissionTypes = new ArrayList<>();
        if (cbTransmissionAutomatic.isChecked()) transmissionTypes.add(TransmissionType.AUTOMATIC.name());
        if (cbTransmissionManual.isChecked()) transmissionTypes.add(TransmissionType.MANUAL.name());
        filters.setTransmissionTypes(transmissionTypes);


        ArrayList<String> accessories = new ArrayList<>();
        if (cbAccessoryLargerTrunk.isChecked()) accessories.add("LARGE_TRUCK");
        if (cbAccessoryFoldingSeats.isChecked()) accessories.add("FOLDING_SEATS");
        if (cbAccessoryRadioCD.isChecked()) accessories.add("RADIO_CD");
        if (cbAccessoryBluetooth.isChecked()) accessories.add("BLUETOOTH");
        if (cbAccessoryGPS.isChecked()) accessories.add("GPS");
        if (cbAccessoryAirConditioning.isChecked()) accessories.add("AIR_CONDITIONING");
        filters.setAccessories(accessories);

        // The changed callback always comes before the closed callback, so the host has the new
        // filters before it reacts to the sheet closing.
        if (onSearchFiltersChangedListener != null) {
            onSearchFiltersChangedListener.onSearchFiltersChanged(filters);
            onSearchFiltersChangedListener.onSearchFiltersClosed();
        }
        // The sheet is dismissed even when no listener is set.
        dismissAllowingStateLoss();
    }
}
