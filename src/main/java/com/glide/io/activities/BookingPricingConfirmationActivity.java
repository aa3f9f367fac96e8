/*
 * Confirms a paid booking. onCreate reads the BookingCreate from the "booking" extra, fills the
 * summary, trip, pricing, deposit and authorization views, and wires the confirm button.
 * confirmBooking sends the booking through updateBooking when the session holds a booking to
 * modify that has an id, and through createBooking otherwise; both use one shared callback. On
 * error the screen stays open with the message shown. showProgressBar and hideProgressBar touch
 * views that onCreate assigns, so they only work once the layout is in place.
 */
package com.glide.io.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bluelinelabs.logansquare.LoganSquare;
import com.glide.io.R;
import com.glide.io.models.SessionData;
import com.glide.io.models.booking.Booking;
import com.glide.io.models.booking.BookingCreate;
import com.glide.io.models.booking.Error;
import com.glide.io.network.ApiService;
import com.glide.io.utils.ErrorHelper;
import com.glide.io.utils.Log;
import com.glide.io.views.BookingSummaryView;
import com.glide.io.views.PricingView;
import com.glide.io.views.TripDetailsView;

import java.io.IOException;

/**
 * A paid (private) booking is confirmed here: price, safety deposit and card authorization are shown; confirming
 * creates the booking (or updates the one being modified) and returns it as "booking" (Booking JSON).
 */
public class BookingPricingConfirmationActivity extends BaseAppCompatActivity {

    public static final String TAG = "BookingPricingConfirmation";

    public BookingCreate bookingCreate;
    public View progressView;
    public View btnConfirm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // A parse failure is logged and leaves bookingCreate null, which the next check turns
            // into closing the screen.
            bookingCreate = LoganSquare.parse(getIntent().getStringExtra("booking"), BookingCreate.class);
        } catch (Exception e) {
            Log.e(TAG, "Booking to confirm unreadable", e);
        }
        // Closes before any layout is set, so progressView and btnConfirm stay null for this
        // instance.
        if (bookingCreate == null) {
            finish();
            return;
        }

        setContentView(R.layout.activity_booking_pricing_confirmation);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setUpActionBar();
        View backImageView = findViewById(R.id.btn_back);
        backImageView.setVisibility(View.VISIBLE);
        backImageView.setOnClickListener(view -> onBackPressed());
        setTitle(R.string.pricing_confirmation_title);

        progressView = findViewById(R.id.progress_view);

        BookingSummaryView bookingSummaryView = findViewById(R.id.pricing_confirmation_booking_summary);
        bookingSummaryView.setBooking(bookingCreate);
        TripDetailsView tripDetailsView = findViewById(R.id.pricing_confirmation_trip_details);
        tripDetailsView.setBooking(bookingCreate);
        PricingView pricingView = findViewById(R.id.pricing_confirmation_pricing);
        pricingView.setBooking(bookingCreate);

        TextView tvSafetyDeposit = findViewById(R.id.pricing_confirmation_tv_safety_deposit);
        String safetyDeposit = bookingCreate.getSafetyDepositText();
        // A null deposit text hides the line entirely instead of showing an empty formatted
        // string.
        tvSafetyDeposit.setText(safetyDeposit != null ? getString(R.string.pricing_confirmation_safety_deposit, safetyDeposit) : null);
        tvSafetyDeposit.setVisibility(safetyDeposit != null ? View.VISIBLE : View.GONE);

        TextView tvCardAuthorization = findViewById(R.id.pricing_confirmation_tv_card_authorization);
        tvCardAuthorization.setText(SessionData.getInstance().getCreditCardAuthorizationText(this));

        btnConfirm = findViewById(R.id.pricing_confirmation_btn_confirm);
        btnConfirm.setOnClickListener(v -> confirmBooking());
    }

    private void confirmBooking() {
        // Disables the confirm button while the request runs, so the booking can't be sent twice.
        showProgressBar();

        ApiService.ApiResult<Booking> callback = new ApiService.ApiResult<Booking>() {
            @Override
            public void success(Booking booking) {
                hideProgressBar();
                // If serialization fails, no result is set, yet the screen still closes, so the
                // caller receives RESULT_CANCELED with no data.
                try {
                    Intent data = new Intent();
                    data.putExtra("booking", LoganSquare.serialize(booking));
                    setResult(RESULT_OK, data);
                } catch (IOException e) {
                    Log.e(TAG, "Booking unwritable", e);
                }
                finish();
            }

            @Override
            public void error(Error error) {
                hideProgressBar();
                ErrorHelper.showErrorMessage(BookingPricingConfirmationActivity.this, error);
            }
        };

        Booking bookingToModify = SessionData.getInstance().getBookingToModify();
        // A null or empty id counts as no booking to modify, so a new booking is created.
        if (bookingToModify != null && !TextUtils.isEmpty(bookingToModify.getId())) {
            ApiService.getInstance(this).updateBooking(bookingCreate, bookingToModify.getId(), callback);
        } else {
            ApiService.getInstance(this).createBooking(bookingCreate, callback);
        }
    }

    @Override
    public void showProgressBar() {
        progressView.setVisibility(View.VISIBLE);
        btnConfirm.setEnabled(false);
    }

    @Override
    public void hideProgressBar() {
        // Re-enables confirm so the user can retry after an error.
        progressView.setVisibility(View.GONE);
        btnConfirm.setEnabled(true);
    }
}
