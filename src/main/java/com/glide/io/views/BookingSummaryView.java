/*
 * Shows a compact summary of any AbstractBooking: start parking and address, a vehicle or shuttle
 * header, and fuel info. A null booking hides the whole view. Every constructor runs the private
 * inflate step, which inflates the layout into this view and binds the public fields that
 * setBooking then fills. Details that exist only on Booking, the pre-booked flag and the state,
 * are read through instanceof checks, so any other subtype counts as not pre-booked and never
 * PAST.
 */
package com.glide.io.views;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.glide.io.R;
import com.glide.io.models.booking.AbstractBooking;
import com.glide.io.models.booking.Booking;
import com.glide.io.models.booking.BookingState;
import com.glide.io.models.booking.FuelLevel;
import com.glide.io.models.booking.FuelType;
import com.glide.io.models.booking.SharingType;
import com.glide.io.models.booking.Vehicle;
import com.glide.io.utils.ThemeUtils;

public class BookingSummaryView extends LinearLayout {

    // region FIELDS

    public WebImageView ivCar;
    public TextView tvCarName;
    public TextView tvFuelLevel;
    public ImageView ivFuelLevel;
    public TextView tvPlateNumber;
    public TextView tvParkingName;
    public TextView tvParkingAddress;

    //endregion

    // region CONSTRUCTOR

    public BookingSummaryView(Context context) {
        super(context);
        inflate(context);
    }

    public BookingSummaryView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context);
    }

    public BookingSummaryView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context);
    }

    /**
     * The four-argument LinearLayout constructor exists only from Lollipop, hence the API
     * requirement.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BookingSummaryView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflate(context);
    }
    // endregion

    private void inflate(Context context) {
        // attachToRoot is true, so the following findViewById calls find the inflated children
        // inside this view.
        LayoutInflater.from(context).inflate(R.layout.layout_booking_summary, this, true);

        // Binding
        ivCar = findViewById(R.id.booking_summary_iv_car);
        tvCarName = findViewById(R.id.booking_summary_tv_car_name);
        tvFuelLevel = findViewById(R.id.booking_summary_tv_fuel_level);
        ivFuelLevel = findViewById(R.id.booking_summary_iv_fuel_level);
        tvPlateNumber = findViewById(R.id.booking_summary_tv_plate_number);
        tvParkingName = findViewById(R.id.booking_summary_tv_parking);
        tvParkingAddress = findViewById(R.id.booking_summary_tv_parking_address);
    }

    public void setBooking(AbstractBooking booking) {
        if (booking != null) {
            // The view is made visible again because an earlier null booking may have hidden it.
            setVisibility(View.VISIBLE);
            final String colon = getContext().getString(R.string.colon_separator);

            // Parking
            if (booking.getStart() != null) {
                if (booking.getStart().getParking() != null) {
                    tvParkingName.setText(booking.getStart().getParking().getName());
                }
                if (booking.getStart().getAddress() != null && !TextUtils.isEmpty(booking.getStart().getAddress().getAddressText())) {
                    tvParkingAddress.setText(booking.getStart().getAddress().getAddressText());
                }
            }

            // Actions
            if (booking instanceof Booking) {
                final Booking realBooking = (Booking) booking;
                if (realBooking.hasActions() && !realBooking.getAllowedActions().isLockUnlock()) {
                    realBooking.getAllowedActions().isStart();
                }
            }

            // Only a Booking can be pre-booked; any other AbstractBooking is treated as false
            // here.
            final boolean preBooked = booking instanceof Booking && ((Booking) booking).isPreBooked();
            final Vehicle vehicle = booking.getVehicle();

            // Set name car
            tvCarName.setText(null);
            // Both texts are cleared so that a branch that sets neither leaves them empty rather
            // than showing a previous booking's values.
            tvPlateNumber.setText(null);

            // Unlike the history card, the shuttle header here shows no date or duration, only the
            // icon, the type name and the company.
            if (SharingType.SHUTTLE.equals(booking.getType()) && booking.getShuttleInfo() != null) {
                ivCar.setImageTint(ThemeUtils.getColorFromAttribute(getContext(), R.attr.glide_default_text_color));
                ivCar.setImageResource(R.drawable.ic_shuttle);
                tvCarName.setText(booking.getType().stringify(getContext()));
                if (booking.getShuttleInfo().getShuttleCompany() != null) {
                    tvPlateNumber.setVisibility(View.VISIBLE);
                    tvPlateNumber.setText(booking.getShuttleInfo().getShuttleCompany().getName());
                } else {
                    tvPlateNumber.setVisibility(View.GONE);
                }
            } else if (vehicle != null) {
                ivCar.clearImageTint();
                // A pre-booked booking hides the real car behind the placeholder image and the
                // replacement-vehicle label, with no plate.
                if (preBooked) {
                    ivCar.setImageResource(R.drawable.ic_car_placeholder);
                    tvCarName.setText(R.string.replacement_vehicle);
                    tvPlateNumber.setVisibility(View.GONE);
                } else {
                    ivCar.setImageUrl(booking.getVehicle().getPictureUrl(), ContextCompat.getDrawable(getContext(), R.drawable.ic_car_placeholder));

                    String vehicleName = booking.getVehicleName();
                    // A ride-sharing name becomes the ride-sharing label, the separator, then the
                    // vehicle name.
                    if (SharingType.RIDE_SHARING == booking.getType())
                        vehicleName = getContext().getString(R.string.unlock_tv_type_ride_sharing) + colon + vehicleName;

                    tvCarName.setText(vehicleName);
                    tvPlateNumber.setVisibility(View.VISIBLE);
                    tvPlateNumber.setText(vehicle.getRegistrationNumber());
                }
            }
            // Set parking name
            tvParkingName.setText(booking.getStartParkingName());

            // Fuel is shown for any state except PAST, and for non-Booking subtypes whatever their
            // state. It also needs a non-pre-booked car-sharing booking with a vehicle that
            // reports a fuel level.
            final boolean showFuelInfo = !preBooked && SharingType.CAR_SHARING.equals(booking.getType()) && vehicle != null && vehicle.getFuelLevel() != null && !(booking instanceof Booking && BookingState.PAST.equals(((Booking) booking).getState()));

            tvFuelLevel.setVisibility(showFuelInfo ? View.VISIBLE : View.GONE);
            ivFuelLevel.setVisibility(showFuelInfo ? View.VISIBLE : View.GONE);
            if (showFuelInfo) {
                final FuelType fuelType = vehicle.getFuelType();
                final FuelLevel fuelLevel = vehicle.getFuelLevel();
                final String fuelLevelPercentage = fuelLevel != null ? fuelLevel.getPercentage() + "%" : null;
                tvFuelLevel.setText(fuelLevelPercentage);
                // ELECTRIC picks the electric icon; any other fuel type, including null, falls to
                // the gas icon.
                if (fuelType == FuelType.ELECTRIC)
                    ivFuelLevel.setImageResource(R.drawable.ic_fuel_electric);
                else
                    ivFuelLevel.setImageResource(R.drawable.ic_fuel_gas);
            }

        } else {
            // Only the visibility changes here; the child views keep whatever text and images they
            // last held.
            setVisibility(GONE);
        }
    }
}
