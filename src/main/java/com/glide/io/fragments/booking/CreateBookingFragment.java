/*
 * Shows the details of one search result passed in as JSON and lets the user confirm it as a new
 * booking or as a change to the booking held in SessionData. onCreate parses the result and picks
 * a contract before onCreateView runs, and onCreateView reads both to fill the summary views. It
 * also fetches a price for flexible private results and the start parking's opening hours. On
 * confirm, a user with no member is sent to login, private-usage bookings go through a pricing
 * confirmation screen, and all others are sent straight to ApiService. The API calls and the
 * pricing confirmation result both end in the callback built by generateCallback.
 */
package com.glide.io.fragments.booking;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bluelinelabs.logansquare.LoganSquare;
import com.glide.io.R;
import com.glide.io.activities.AuthentActivity;
import com.glide.io.activities.BookingPricingConfirmationActivity;
import com.glide.io.activities.SuccessCreateBookingActivity;
import com.glide.io.fragments.BaseGooglePlacesFragment;
import com.glide.io.models.SessionData;
import com.glide.io.models.account.Company;
import com.glide.io.models.account.Contract;
import com.glide.io.models.booking.Booking;
import com.glide.io.models.booking.BookingCreate;
import com.glide.io.models.booking.CarSharingInfo;
import com.glide.io.models.booking.Cost;
import com.glide.io.models.booking.DateLocation;
import com.glide.io.models.booking.ParkingSchedule;
import com.glide.io.models.booking.PickUp;
import com.glide.io.models.booking.SearchBookingResult;
import com.glide.io.models.booking.SharingType;
import com.glide.io.models.booking.UsageType;
import com.glide.io.models.custom_fields.CompanyCustomField;
import com.glide.io.network.ApiService;
import com.glide.io.utils.ErrorHelper;
import com.glide.io.utils.Log;
import com.glide.io.utils.PreferenceHelper;
import com.glide.io.utils.ValidatorHelper;
import com.glide.io.utils.analytics.TrackingUtils;
import com.glide.io.views.BookingSummaryView;
import com.glide.io.views.ClearableAutoCompleteTextView;
import com.glide.io.views.ParkingHoursView;
import com.glide.io.views.PricingView;
import com.glide.io.views.SummaryConditionView;
import com.glide.io.views.SummaryCustomFieldsView;
import com.glide.io.views.SummaryRideSharingView;
import com.glide.io.views.TripDetailsView;
import com.glide.io.views.VehicleOptionsView;
import com.glide.io.views.VehicleSpecsView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

public class CreateBookingFragment extends BaseGooglePlacesFragment {

    public static final String TAG = "CreateBookingFragment";

    /**
     * Request code for the pricing confirmation screen. onActivityResult matches it to read back
     * the confirmed booking.
     */
    public static final int REQUEST_CODE_PRICING_CONFIRMATION = 845;

    /**
     * Parsed in onCreate. It stays null when the argument is missing or cannot be parsed, and then
     * onCreateView fills no view and attaches no confirm listener.
     */
    private SearchBookingResult searchBookingResult;

    ScrollView scrollView;
    PricingView pricingView;
    ParkingHoursView parkingHoursView;
    SummaryRideSharingView rideSharingView;
    SummaryCustomFieldsView customFieldsView;
    /**
     * Set only when the terms-of-use layout is kept, that is when usage is not private. While
     * null, verifyMandatoryField skips the terms check.
     */
    SummaryConditionView summaryConditionView;

    /**
     * Never null after onCreate, because it falls back to an empty Contract. Ride-sharing checks
     * in onCreateView, buildBookingCreate and verifyMandatoryField read it without a null test.
     */
    Contract contract;

    /**
     * Use this factory method.
     *
     * @param booking Serialized search booking result.
     * @return A new instance of fragment CreateBookingFragment.
     */
    public static CreateBookingFragment newInstance(String booking) {
        CreateBookingFragment fragment = new CreateBookingFragment();
        Bundle args = new Bundle();
        // Stored under the key "booking", which onCreate reads back and parses as a
        // SearchBookingResult.
        args.putString("booking", booking);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Bundle getAnalyticsArguments() {
        Bundle arguments = new Bundle();
        arguments.putString("pageTopCategory", "Search");
        arguments.putString("pageCategory", "SearchResultDetails");
        arguments.putString("screenName", "SearchResultDetails");
        return arguments;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After a successful login the confirm listener is run again with a null view, which its
        // lambda never reads. Validation repeats, and this time a member exists, so the booking is
        // sent.
        if (requestCode == AuthentActivity.INTENT_REQUEST_CODE_LOGIN && resultCode == Activity.RESULT_OK) {
            // User can come back to creation step once logged in.
            onClickConfirmListener.onClick(null);
        } else if (requestCode == REQUEST_CODE_PRICING_CONFIRMATION && resultCode == Activity.RESULT_OK) {
            try {
                // The pricing confirmation screen returns the booking as JSON under "booking". A
                // missing result intent throws here and is caught below like any parse failure.
                Booking booking = LoganSquare.parse(data.getStringExtra("booking"), Booking.class);
                if (booking != null) {
                    SessionData sessionData = SessionData.getInstance();
                    // Uses the same modify-or-create test as the confirm listener, so the success
                    // screen gets the right flag.
                    boolean isBookingModifying = sessionData.getBookingToModify() != null && !TextUtils.isEmpty(sessionData.getBookingToModify().getId());
                    generateCallback(isBookingModifying).success(booking);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Any other request code, or a result that is not OK, is left to the base fragment.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Create the fragment view to display
        View view = inflater.inflate(R.layout.fragment_create_booking, container, false);

        // Kept in a field because verifyMandatoryField scrolls it to the first invalid section.
        scrollView = view.findViewById(R.id.booking_creation_scroll_view);

        BookingSummaryView bookingSummaryView = view.findViewById(R.id.booking_creation_view_booking_summary);
        VehicleSpecsView vehicleSpecsView = view.findViewById(R.id.booking_creation_view_vehicle_specs);

        VehicleOptionsView vehicleOptionsView = view.findViewById(R.id.booking_creation_view_vehicle_options);
        TripDetailsView tripDetailsView = view.findViewById(R.id.booking_creation_view_trip_details);
        pricingView = view.findViewById(R.id.booking_creation_view_pricing);
        parkingHoursView = view.findViewById(R.id.booking_creation_view_parking_hours);
        rideSharingView = view.findViewById(R.id.booking_creation_view_ride_sharing);
        customFieldsView = view.findViewById(R.id.booking_creation_view_custom_fields);

        // Every view is bound only when a result was parsed. Otherwise the layout is returned
        // unfilled.
        if (searchBookingResult != null) {
            // Display booking information
            bookingSummaryView.setBooking(searchBookingResult);

            vehicleSpecsView.setVehicle(searchBookingResult.getVehicle());

            vehicleOptionsView.setVehicle(searchBookingResult.getVehicle());

            tripDetailsView.setBooking(searchBookingResult);

            // Ride sharing is offered only for car sharing, with a contract that allows it, when
            // the vehicle has free seats. Example: 5 seats with 1 reserved shows the section, and
            // 2 seats with 2 reserved hides it.
            boolean isRideSharingAvailable = SharingType.CAR_SHARING.equals(searchBookingResult.getType()) && contract.isRideSharing() &&
                    searchBookingResult.getVehicle() != null && (searchBookingResult.getVehicle().getSeats() > searchBookingResult.getReservedSeats());

            pricingView = view.findViewById(R.id.booking_creation_view_pricing);
            // Flexible private results are priced by a separate call for the vehicle and the start
            // and end dates. The cost is stored on the result's car sharing info before the
            // pricing view is bound. On error the pricing view is never bound.
            if (searchBookingResult.isFromFlexibleSearch() && searchBookingResult.isPrivate()) {
                ApiService.getInstance(getContext()).getBookingPrice(searchBookingResult.getVehicle().getId(),
                        searchBookingResult.getStart().getDate(), searchBookingResult.getEnd().getDate(), null, new ApiService.ApiResult<Cost>() {
                            @Override
                            public void success(Cost cost) {
                                searchBookingResult.getCarSharingInfo().setCost(cost);
                                pricingView.setBooking(searchBookingResult);
                            }

                            @Override
                            public void error(com.glide.io.models.booking.Error error) {
                                //ignore
                            }
                        });
            } else {
                pricingView.setBooking(searchBookingResult);
            }

            if (isRideSharingAvailable) {
                rideSharingView.init(searchBookingResult);
                initSummaryRideSharingView(rideSharingView);
            } else {
                rideSharingView.setVisibility(View.GONE);
            }

            // Starts empty and is filled only for car sharing. A field is kept only if it is
            // visible, applies to the result's usage type and has a non-empty localized label. The
            // custom fields view is always initialised, with an empty list when nothing qualifies.
            ArrayList<CompanyCustomField> availableCustomFields = new ArrayList<>();
            ArrayList<CompanyCustomField> companyCustomFields = SessionData.getInstance().getBookingCustomFields();
            if (SharingType.CAR_SHARING.equals(searchBookingResult.getType()) && companyCustomFields != null && companyCustomFields.size() > 0) {

                for (CompanyCustomField customField : companyCustomFields) {
                    if (customField.isVisible() && customField.doesApplyToUsageType(searchBookingResult.getCarSharingInfo().getUsageType())
                            && !TextUtils.isEmpty(customField.getLocalizedLabel())) {
                        availableCustomFields.add(customField);
                    }
                }
            }

            customFieldsView.init(availableCustomFields);

            // Private usage hides the terms block and leaves summaryConditionView null. A missing
            // car sharing info takes the other branch, so the terms must then be accepted.
            if (searchBookingResult.getCarSharingInfo() != null &&
                    Objects.equals(UsageType.PRIVATE, searchBookingResult.getCarSharingInfo().getUsageType())) {
                view.findViewById(R.id.layout_terms_of_use).setVisibility(View.GONE);
            } else {
                summaryConditionView = view.findViewById(R.id.booking_creation_view_condition);
            }

            Button buttonConfirm = view.findViewById(R.id.summary_button_confirm);

            SessionData sessionData = SessionData.getInstance();
            // A booking to modify with a non-empty id switches the button label to the modify
            // text. The listener makes the same test to choose between update and create.
            if (sessionData.getBookingToModify() != null && !TextUtils.isEmpty(sessionData.getBookingToModify().getId())) {
                buttonConfirm.setText(R.string.modify_my_booking);
            }

            buttonConfirm.setOnClickListener(onClickConfirmListener);

            // Runs last. Its result only fills parkingHoursView when it arrives.
            getParkingHours();
        }


        return view;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            String searchBooking = args.getString("booking");

            if (!TextUtils.isEmpty(searchBooking)) {
                try {
                    searchBookingResult = LoganSquare.parse(searchBooking, SearchBookingResult.class);
                } catch (IOException e) {
                    // Leave the search result unset when it cannot be parsed
                }
            }
        }

        // Falls back to an empty Contract when there is no company or no contract.
        if (SessionData.getInstance().getCompany() != null && SessionData.getInstance().getCompany().getContract() != null) {
            contract = SessionData.getInstance().getCompany().getContract();
        } else {
            contract = new Contract();
        }

    }

    /**
     * Validates first and does nothing more on failure. It then sends users with no member to
     * login, sends private-usage bookings to pricing confirmation, and sends everything else
     * directly to the API.
     */
    private View.OnClickListener onClickConfirmListener = v -> {


        if (verifyMandatoryField()) {

            if (SessionData.getInstance().getMember() == null) {
                // Hides any progress indicator, logs out locally and opens login in fallback mode
                // with the current company id, which may be null. The login result comes back to
                // onActivityResult.
                hideProgress();
                Company company = SessionData.getInstance().getCompany();
                String companyId;
                if (company != null) {
                    companyId = company.getId();
                } else {
                    companyId = null;
                }
                PreferenceHelper.getInstance().logoutUser(null);
                Intent intent = new Intent(getContext(), AuthentActivity.class);
                intent.putExtra("loginAndFallback", true);
                intent.putExtra("loginAndFallbackCompanyId", companyId);
                startActivityForResult(intent, AuthentActivity.INTENT_REQUEST_CODE_LOGIN);

            } else {
                BookingCreate bookingCreate = buildBookingCreate();

                CarSharingInfo carSharingInfo = bookingCreate.getCarSharingInfo();
                // Private usage is sent as a serialized BookingCreate to the confirmation screen.
                // Its confirmed Booking comes back through onActivityResult and not through an API
                // callback here.
                if (carSharingInfo != null && Objects.equals(UsageType.PRIVATE, carSharingInfo.getUsageType())) {
                    try {
                        Intent intent = new Intent(getActivity(), BookingPricingConfirmationActivity.class);

                        intent.putExtra("booking", LoganSquare.serialize(bookingCreate));
                        intent.putExtra("lastSearchEmpty", false);
                        startActivityForResult(intent, REQUEST_CODE_PRICING_CONFIRMATION);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // The progress indicator is hidden again by the success and error handlers of
                    // generateCallback.
                    showProgress();
                    ApiService apiService = ApiService.getInstance(getActivity());

                    SessionData sessionData = SessionData.getInstance();

                    if (sessionData.getBookingToModify() != null && !TextUtils.isEmpty(sessionData.getBookingToModify().getId())) {
                        apiService.updateBooking(bookingCreate, sessionData.getBookingToModify().getId(), generateCallback(true));
                    } else {
                        apiService.createBooking(bookingCreate, generateCallback(false));
                    }

                }
            }

        }

    };

    /**
     * Builds a watcher that refreshes address suggestions after each edit once the field holds at
     * least 3 characters. Example: "Pa" does nothing and "Par" triggers a refresh, matching the
     * dropdown threshold set in initSummaryRideSharingView.
     */
    private TextWatcher generateTextWatcher(ClearableAutoCompleteTextView clearableAutoCompleteTextView) {
        return new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0 && clearableAutoCompleteTextView.getText().toString().length() >= 3) {
                    updateAddressSuggestions(clearableAutoCompleteTextView);
                }

            }
        };
    }


    /**
     * Refreshes suggestions on every touch, then passes the event to the input's own handler.
     * Returning false lets the view's normal touch handling continue.
     */
    private View.OnTouchListener onTouchListener(final ClearableAutoCompleteTextView input) {
        return (v, event) -> {
            updateAddressSuggestions(input);
            input.onTouch(v, event);
            return false;
        };
    }


    /**
     * Requests parking hours only for car sharing with a start parking id and an end date. Errors
     * are ignored and a null schedule leaves the view unchanged.
     */
    private void getParkingHours() {
        if (searchBookingResult != null && searchBookingResult.getType() == SharingType.CAR_SHARING && searchBookingResult.getStart() != null &&
                searchBookingResult.getStart().getParking() != null && !TextUtils.isEmpty(searchBookingResult.getStart().getParking().getId()) &&
                searchBookingResult.getEnd() != null) {
            ApiService.getInstance(getContext()).getParkingHours(searchBookingResult.getStart().getParking().getId(), searchBookingResult.getStart().getDate(), searchBookingResult.getEnd().getDate(), new ApiService.ApiResult<ParkingSchedule>() {
                @Override
                public void success(ParkingSchedule parkingSchedule) {
                    if (parkingSchedule != null) {
                        parkingHoursView.fillParkingHoursInfo(parkingSchedule);
                    }
                }

                @Override
                public void error(com.glide.io.models.booking.Error error) {

                }
            });
        }
    }

    /**
     * Builds the request from the parsed result. It assumes searchBookingResult and its start are
     * non-null, which holds because the confirm listener is attached only when a result exists.
     * End coordinates are copied only when the end has an address.
     */
    private BookingCreate buildBookingCreate() {
        BookingCreate bookingCreate = new BookingCreate();
        bookingCreate.setVehicle(searchBookingResult.getVehicle());

        DateLocation start = new DateLocation();
        start.setDate(searchBookingResult.getStart().getDate());
        start.setParking(searchBookingResult.getStart().getParking());
        start.setCoordinates(searchBookingResult.getStart().getCoordinates());
        if (searchBookingResult.getEnd() != null) {
            DateLocation end = new DateLocation();
            end.setDate(searchBookingResult.getEnd().getDate());
            end.setParking(searchBookingResult.getEnd().getParking());
            if (searchBookingResult.getEnd().getAddress() != null) {
                end.setCoordinates(searchBookingResult.getEnd().getCoordinates());
            }
            bookingCreate.setEnd(end);
        }

        String voucherCode = null;
        if (SharingType.CAR_SHARING.equals(searchBookingResult.getType())) {

            CarSharingInfo carSharingInfo = searchBookingResult.getCarSharingInfo();
            // Requires both the contract flag and the user's choice in the ride-sharing view.
            // While the view is hidden, its choice still decides the value.
            boolean openToRideSharing = contract.isRideSharing() && rideSharingView != null && rideSharingView.isOpenToRideSharing();
            PickUp pickUp = null;

            if (openToRideSharing) {
                pickUp = new PickUp();
                pickUp.setAddress(rideSharingView.getAddress());
                pickUp.setCoordinates(rideSharingView.getCoordinates());
                pickUp.setDate(rideSharingView.getInputViewDate().getmSelectedDateTime());
                carSharingInfo.setPickUp(pickUp);
                carSharingInfo.setAvailableSeats(rideSharingView.getAvailableSeats());
            }
            // When the booking is not open to ride sharing, pickUp is still null here, so any
            // pickup on the car sharing info is cleared.
            carSharingInfo.setOpenToRideSharing(openToRideSharing);
            carSharingInfo.setPickUp(pickUp);

            bookingCreate.setCarSharingInfo(carSharingInfo);

            // A voucher code is sent only for private usage, taken from the session's last search.
            // In every other case null is sent.
            if (UsageType.PRIVATE == carSharingInfo.getUsageType()) {
                voucherCode = SessionData.getInstance().getSearchBooking() != null ? SessionData.getInstance().getSearchBooking().getVoucherCode() : null;
            }
            bookingCreate.setComment(rideSharingView.getComments());
        } else if (SharingType.RIDE_SHARING.equals(searchBookingResult.getType())) {
            bookingCreate.setRideSharingInfo(searchBookingResult.getRideSharingInfo());
        } else if (SharingType.SHUTTLE.equals(searchBookingResult.getType())) {
            bookingCreate.setShuttleInfo(searchBookingResult.getShuttleInfo());
        }

        bookingCreate.setVoucherCode(voucherCode);

        bookingCreate.setStart(start);

        // Always reserves exactly one seat, whatever the type.
        bookingCreate.setReservedSeats(1);
        bookingCreate.setType(searchBookingResult.getType());


        if (customFieldsView != null) {
            bookingCreate.setBookingCustomValues(customFieldsView.getCustomFieldValues());
        }

        return bookingCreate;
    }

    /**
     * Runs every check rather than stopping at the first failure. The scroll target is the
     * ride-sharing view when it is open, otherwise the first failing custom fields or terms view.
     * The generic fields message takes priority over the terms message.
     */
    private boolean verifyMandatoryField() {
        boolean success = true;
        View failedView = null;
        String failedMessage = null;

        if (contract.isRideSharing() && rideSharingView != null && rideSharingView.isOpenToRideSharing()) {
            if (!ValidatorHelper.verifyAutoCompleteCustomMandatory(rideSharingView.getInputViewAddress(), getContext())) {
                success = false;
            }
            if (!ValidatorHelper.verifyFormInputDateViewGenericMandatory(rideSharingView.getInputViewDate(), getContext())) {
                success = false;
            }

            // Set whenever ride sharing is open, even if both of its checks passed.
            failedView = rideSharingView;
        }

        if (customFieldsView != null && !customFieldsView.verifyInput()) {
            success = false;
            if (failedView == null) {
                failedView = customFieldsView;
            }
        }

        if (!success) {
            // Set when a ride-sharing or custom field check failed, before the terms check, so it
            // takes priority over the terms message.
            failedMessage = this.getString(R.string.search_error_default_fields);
        }

        if (summaryConditionView != null && !summaryConditionView.isChecked()) {
            success = false;
            if (failedView == null) {
                failedView = summaryConditionView;
            }
            if (failedMessage == null) {
                failedMessage = this.getString(R.string.summary_toast_condition);
            }

        }

        if (failedView != null) {
            final Rect bounds = new Rect();
            failedView.getDrawingRect(bounds);

            scrollView.offsetDescendantRectToMyCoords(failedView, bounds);
            // Scrolls to the view's top minus one label height, clamped at 0, so the label above
            // stays visible. Example: top 120px with a 40px label scrolls to 80, and top 20px
            // scrolls to 0.
            scrollView.smoothScrollTo(0, Math.max(0, bounds.top - getResources().getDimensionPixelSize(R.dimen.edit_text_label_height)));
        }

        if (failedMessage != null) {
            Toast.makeText(getContext(), failedMessage, Toast.LENGTH_SHORT).show();
        }
        return success;
    }

    /**
     * Shared by the create and update calls and by the pricing confirmation result. isModifying
     * only changes the log text and the flag passed to the success screen.
     */
    private ApiService.ApiResult<Booking> generateCallback(final boolean isModifying) {
        return new ApiService.ApiResult<Booking>() {


            @Override
            public void success(Booking booking) {
                Log.d(getClass().getSimpleName(), "Success callback : " + booking.toString());
                // Clears the booking to modify, so the next confirm creates a new booking and the
                // button logic no longer sees a modification.
                SessionData.getInstance().setBookingToModify(null);
                hideProgress();

                try {
                    Intent intent = new Intent(getActivity(), SuccessCreateBookingActivity.class);
                    intent.putExtra("booking", LoganSquare.serialize(booking));
                    intent.putExtra("isModifiedBooking", isModifying);
                    startActivity(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs even when starting the success screen throws, since that exception is
                // caught above.
                TrackingUtils.trackCreateBookingEvent(booking, false, true);
            }

            @Override
            public void error(com.glide.io.models.booking.Error error) {
                Log.d(getClass().getSimpleName(), "Error " + (isModifying ? "updateBooking" : "createBooking") + " code : " + error.getStatus());
                hideProgress();
                // Progress is hidden before the error message is shown, so the user can retry with
                // the confirm button.
                ErrorHelper.showErrorMessage(getContext(), error);
            }
        };
    }

    /**
     * Wires the ride-sharing address field, if the view has one, to the suggestion refresh on edit
     * and on touch. The dropdown threshold of 3 matches the watcher's length check.
     */
    private void initSummaryRideSharingView(SummaryRideSharingView summaryRideSharingView) {
        if (summaryRideSharingView.getInputViewAddress() != null) {
            ClearableAutoCompleteTextView inputViewAddress = summaryRideSharingView.getInputViewAddress();
            inputViewAddress.addTextChangedListener(generateTextWatcher(inputViewAddress));
            inputViewAddress.setThreshold(3);
            inputViewAddress.setOnTouchListener(onTouchListener(inputViewAddress));
        }
    }

}
