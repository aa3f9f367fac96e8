/*
 * Renders one booking as a history card. setBooking picks a shuttle layout (tinted icon, company
 * name, start date plus trip minutes) or a vehicle layout (photo or placeholder, name, plate, a
 * date that depends on state). It then shows fuel only for upcoming car-sharing bookings, flags
 * late in-progress bookings and either hides the action buttons or hands them the booking. Every
 * constructor inflates the layout and binds the child views, so the public view fields are set
 * before setBooking runs. The stored booking is shared with gotoDetailsListener, which puts it in
 * the session singleton and opens the details screen when the card is tapped.
 */
package com.glide.io.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.glide.io.R;
import com.glide.io.activities.MyBookingDetailsActivity;
import com.glide.io.models.SessionData;
import com.glide.io.models.booking.Booking;
import com.glide.io.models.booking.BookingState;
import com.glide.io.models.booking.FuelLevel;
import com.glide.io.models.booking.FuelType;
import com.glide.io.models.booking.SharingType;
import com.glide.io.models.booking.Vehicle;
import com.glide.io.utils.DateHelper;
import com.glide.io.utils.ThemeUtils;

import app.support.util.AppUtils;

public class BookingCardViewHistory extends LinearLayout {

    // region FIELDS

    // Layout components
    public WebImageView ivCar;
    public TextView tvCarName;
    public TextView tvFuelLevel;
    public ImageView ivFuelLevel;
    public TextView tvPlateNumber;
    public TextView tvParkingName;
    public TextView tvDate;
    public ImageView ivLateWarning;
    /**
     * setBooking either hides this view or initialises it with the booking, depending on whether
     * the booking is pre-booked.
     */
    public BookingButtonsView layoutActions;
    // Displayed booking
    public Booking booking;
    //endregion

    // region CONSTRUCTOR

    public BookingCardViewHistory(Context context) {
        super(context);
        inflateLayout(context);
    }

    public BookingCardViewHistory(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    public BookingCardViewHistory(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateLayout(context);
    }

    /**
     * The four-argument LinearLayout constructor exists only from API 21, hence the target
     * annotation.
     */
    @TargetApi(21)
    public BookingCardViewHistory(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflateLayout(context);
    }
    // endregion

    public void inflateLayout(Context context){
        // attachToRoot is true, so the layout's views become children of this card and the
        // findViewById calls in bindViews search inside it.
        LayoutInflater.from(context).inflate(R.layout.booking_card_view_history, this, true);
        bindViews();
    }

    public void bindViews() {
        ivCar = findViewById(R.id.booking_search_item_iv_car);
        tvCarName = findViewById(R.id.booking_search_item_tv_car_name);
        tvFuelLevel = findViewById(R.id.booking_search_item_tv_fuel_level);
        ivFuelLevel = findViewById(R.id.booking_search_item_iv_fuel_level);
        tvPlateNumber = findViewById(R.id.booking_search_item_tv_plate_number);
        tvParkingName = findViewById(R.id.booking_search_item_tv_parking);
        tvDate = findViewById(R.id.booking_search_item_tv_date);
        ivLateWarning = findViewById(R.id.iv_late_warning);
        layoutActions = findViewById(R.id.booking_item_layout_actions);

        // CENTER_INSIDE keeps the whole car photo or shuttle icon visible, scaling it down to fit
        // but never up.
        ivCar.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    public void setBooking(Booking booking, BookingButtonsView.OnBookingButtonsViewListener onBookingButtonsViewListener) {

        // A null booking returns at once, leaving every view and the stored booking as the
        // previous call left them.
        if (booking == null)
            return;

        // The separator joins a label to its value, both in the ride-sharing name and in the
        // arrival or departure date.
        final String colon = getContext().getString(R.string.colon_separator);

        this.booking = booking;
        final boolean preBooked = this.booking.isPreBooked();
        final Vehicle vehicle = this.booking.getVehicle();

        // Set name car
        tvCarName.setText(null);
        // Both texts are cleared first because the card can be rebound. If neither branch below
        // runs, they stay blank, while the image, the date and the plate visibility keep their
        // earlier state.
        tvPlateNumber.setText(null);

        // A shuttle booking without shuttle info falls through to the vehicle branch instead.
        if (SharingType.SHUTTLE.equals(this.booking.getType()) && this.booking.getShuttleInfo() != null) {
            // The shuttle icon takes the theme text colour; the vehicle branch clears this tint
            // again so car photos are not coloured.
            ivCar.setImageTint(ThemeUtils.getColorFromAttribute(getContext(), R.attr.glide_default_text_color));
            ivCar.setImageResource(R.drawable.ic_shuttle);
            tvCarName.setText(this.booking.getType().stringify(getContext()));
            if (this.booking.getShuttleInfo().getShuttleCompany() != null) {
                tvPlateNumber.setVisibility(VISIBLE);
                tvPlateNumber.setText(this.booking.getShuttleInfo().getShuttleCompany().getName());
            } else {
                tvPlateNumber.setVisibility(GONE);
            }
            // With a start date the text becomes the pretty date, a newline, then the duration
            // with " min" (for example the date, then "25 min" on the next line); without a start
            // date only "25 min" remains.
            String prettyDate = this.booking.getStart() != null ? DateHelper.prettyDateTime(getContext(), this.booking.getStart().getDate()) + "\n" : "";
            prettyDate = AppUtils.newBuilderWithString(prettyDate).append(this.booking.getShuttleInfo().getDuration()).append(" min").toString();
            tvDate.setText(prettyDate);
        } else if (vehicle != null) {
            ivCar.clearImageTint();
            // A pre-booked booking shows the placeholder image and the replacement-vehicle label
            // instead of the car's photo, name and plate.
            if (preBooked) {
                ivCar.setImageResource(R.drawable.ic_car_placeholder);
                tvCarName.setText(R.string.replacement_vehicle);
                tvPlateNumber.setVisibility(GONE);
            } else {
                ivCar.setImageUrl(this.booking.getVehicle().getPictureUrl(), ContextCompat.getDrawable(getContext(), R.drawable.ic_car_placeholder));

                String vehicleName = this.booking.getVehicleName();
                // Ride-sharing names are prefixed with the ride-sharing label and the separator;
                // every other type shows the vehicle name alone.
                if (SharingType.RIDE_SHARING == this.booking.getType())
                    vehicleName = getContext().getString(R.string.unlock_tv_type_ride_sharing) + colon + vehicleName;

                tvCarName.setText(vehicleName);
                tvPlateNumber.setVisibility(VISIBLE);
                tvPlateNumber.setText(vehicle.getRegistrationNumber());
            }

            // The date is chosen in order. An in-progress booking with an end shows the arrival
            // label and the lowercased end date. Otherwise a scheduled booking with a start shows
            // the departure label and the lowercased start date. Otherwise the plain start date is
            // shown, or null, which clears the text.
            String date = this.booking.isInProgress() && this.booking.getEnd() != null ? getContext().getString(R.string.arrival) + colon +
                    DateHelper.prettyDateTime(getContext(), this.booking.getEnd().getDate()).toLowerCase() :
                    this.booking.isScheduled() && this.booking.getStart() != null ? getContext().getString(R.string.departure) + colon +
                            DateHelper.prettyDateTime(getContext(), this.booking.getStart().getDate()).toLowerCase() :
                            this.booking.getStart() != null ? DateHelper.prettyDateTime(getContext(), this.booking.getStart().getDate()) : null;
            tvDate.setText(date);
        }
        // Set parking name
        tvParkingName.setText(this.booking.getStartParkingName());

        // Fuel appears only for a non-pre-booked car-sharing booking in the UPCOMING state whose
        // vehicle reports a fuel level; both fuel views are hidden in every other case.
        final boolean showFuelInfo = !preBooked && SharingType.CAR_SHARING.equals(booking.getType()) && vehicle != null && vehicle.getFuelLevel() != null && BookingState.UPCOMING.equals(booking.getState());

        tvFuelLevel.setVisibility(showFuelInfo ? View.VISIBLE : View.GONE);
        ivFuelLevel.setVisibility(showFuelInfo ? View.VISIBLE : View.GONE);
        if (showFuelInfo) {
            final FuelType fuelType = vehicle.getFuelType();
            final FuelLevel fuelLevel = vehicle.getFuelLevel();
            // A percentage of 40 is shown as "40%".
            final String fuelLevelPercentage = fuelLevel != null ? fuelLevel.getPercentage() + "%" : null;
            tvFuelLevel.setText(fuelLevelPercentage);
            // Only ELECTRIC gets the electric icon; any other fuel type, including null, gets the
            // gas icon.
            if (fuelType == FuelType.ELECTRIC)
                ivFuelLevel.setImageResource(R.drawable.ic_fuel_electric);
            else
                ivFuelLevel.setImageResource(R.drawable.ic_fuel_gas);
        }

        // The listener reads the booking field when tapped, so it always opens the booking from
        // the latest setBooking call.
        setOnClickListener(gotoDetailsListener);

        // Late means the booking is in progress and its end date is already in the past; a missing
        // end or end date counts as not late.
        final boolean isLate = this.booking.isInProgress() && this.booking.getEnd() != null && this.booking.getEnd().getDate() != null && this.booking.getEnd().getDate().isBeforeNow();
        ivLateWarning.setVisibility(isLate ? View.VISIBLE : View.GONE);


        // Actions are hidden for pre-booked bookings
        if (preBooked)
            layoutActions.setVisibility(GONE);
        else
            layoutActions.init(this.booking, true, onBookingButtonsViewListener);
    }

    /**
     * The booking travels to MyBookingDetailsActivity through the session singleton, because the
     * intent carries no extras.
     */
    public OnClickListener gotoDetailsListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Before any setBooking call the field is null, and a tap does nothing.
            if (booking == null)
                return;

            // The booking is stored before startActivity, so it is already in the session when the
            // activity is launched.
            SessionData.getInstance().setCurrentBooking(booking);
            Intent intent = new Intent(getContext(), MyBookingDetailsActivity.class);
            getContext().startActivity(intent);
        }
    };
}
