/*
 * Handles the reply to a price preview for extending a booking to a new time. Both outcomes first
 * hide progress through static helpers on BaseBookingFragment and end with an analytics event
 * carrying the success flag. On success the user sees the new time and price in an OK/Cancel
 * dialog, and OK sends the real extension request for the same time.
 */
package com.glide.io.fragments.booking;

import com.glide.io.R;
import com.glide.io.models.booking.PricePreview;
import com.glide.io.network.ApiService;
import com.glide.io.utils.AlertDialogHelper;
import com.glide.io.utils.DateHelper;
import com.glide.io.utils.ErrorHelper;
import com.glide.io.utils.Log;
import com.glide.io.utils.analytics.TrackingUtils;

import java.util.Locale;

import org.joda.time.DateTime;

public class ExtendBookingPreviewResult implements ApiService.ApiResult<PricePreview> {

    public final BaseBookingFragment fragment;
    /**
     * The time the extension is previewed for, reused unchanged when the user confirms.
     */
    public final DateTime time;

    public ExtendBookingPreviewResult(BaseBookingFragment fragment, DateTime time) {
        this.fragment = fragment;
        this.time = time;
    }

    @Override
    public void error(com.glide.io.models.booking.Error error) {
        Log.d("BookingFragment", "Preview extend booking failure");
        BaseBookingFragment.hideProgressOnExtendPreviewError(fragment);

        ErrorHelper.showErrorMessage(fragment.getContext(), error);
        TrackingUtils.trackPreviewExtendBookingEvent(fragment.booking, time, false);
    }

    @Override
    public void success(PricePreview data) {
        Log.d("BookingFragment", "Preview extend booking success");
        BaseBookingFragment.hideProgressAfterExtendPreview(fragment);

        // The price uses two decimals in the default locale followed by the booking's currency
        // symbol, e.g. 12.5 with "€" shows "12.50 €".
        AlertDialogHelper.showOKCancelAlert(fragment.getContext(), null,
                fragment.getString(R.string.extend_booking_preview,
                        DateHelper.mediumDateTimeString(fragment.getContext(), time),
                        String.format(Locale.getDefault(), "%.2f %s", data.getNewPrice(), fragment.booking.getCurrencySymbol())),
                (dialog, which) -> BaseBookingFragment.requestExtendBooking(fragment, time));
        TrackingUtils.trackPreviewExtendBookingEvent(fragment.booking, time, true);
    }
}
