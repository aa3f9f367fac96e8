/*
 * Booking request model that adds value equality, a readable toString and a display price to the
 * fields it inherits from AbstractBooking. equals, hashCode and toString all read the same nine
 * inherited fields, so equal requests hash alike. voucherCode is read only by getPriceText.
 */
package com.glide.io.models.booking;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;

import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.Locale;
import java.util.Objects;

@JsonObject
@SuppressLint("ParcelCreator")
public class BookingCreate extends AbstractBooking {

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact class, so an instance of a subclass never equals a BookingCreate.
        if (o == null || BookingCreate.class != o.getClass()) return false;
        BookingCreate that = (BookingCreate) o;
        return reservedSeats == that.reservedSeats &&
                Objects.equals(carSharingInfo, that.carSharingInfo) &&
                Objects.equals(rideSharingInfo, that.rideSharingInfo) &&
                Objects.equals(shuttleInfo, that.shuttleInfo) &&
                Objects.equals(comment, that.comment) &&
                Objects.equals(end, that.end) &&
                Objects.equals(start, that.start) &&
                Objects.equals(type, that.type) &&
                Objects.equals(vehicle, that.vehicle);
    }

    /**
     * Returns an empty string when no price applies. Shuttle info takes precedence: with a shuttle
     * price of 0 the result is empty even if car-sharing cost exists. Numbers get two decimals in
     * the device locale, so 12.5 becomes "12.50 " plus the currency symbol, or "12,50 " where the
     * locale uses a decimal comma.
     */
    @Override
    public String getPriceText() {
        String priceText = "";
        if (shuttleInfo != null) {
            double price = shuttleInfo.getPrice();
            if (price > 0) {
                priceText = String.format(Locale.getDefault(), "%.2f %s", price, getCurrencySymbol());
            }
        } else if (carSharingInfo != null && carSharingInfo.getCost() != null) {
            double priceForDuration = carSharingInfo.getCost().getEstimatedPriceForDuration();
            // Without a voucher, fall back to the total price including taxes
            if (priceForDuration == 0 && voucherCode == null) {
                // Example: estimated price 0, no voucher, total including taxes 30, so the text
                // becomes "30.00" followed by the currency symbol.
                priceForDuration = carSharingInfo.getCost().getTotalPriceIncludingTaxes();
            }
            // A private trip shows its price even at zero: with estimated 0 and a voucher set, the
            // fallback is skipped and the text is "0.00" plus the symbol. For other usage types a
            // zero price leaves the text empty.
            if (priceForDuration > 0 || UsageType.PRIVATE == carSharingInfo.getUsageType()) {
                priceText = String.format(Locale.getDefault(), "%.2f %s",
                        priceForDuration,
                        getCurrencySymbol());
            }
        }
        return priceText;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(carSharingInfo, comment, end, reservedSeats,
                rideSharingInfo, shuttleInfo, start, type, vehicle);
    }

    @NonNull
    @Override
    public String toString() {
        return "BookingCreate{" +
                "carSharingInfo=" + carSharingInfo +
                ", comment='" + comment + '\'' +
                ", end=" + end +
                ", reservedSeats=" + reservedSeats +
                ", rideSharingInfo=" + rideSharingInfo +
                ", shuttleInfo=" + shuttleInfo +
                ", start=" + start +
                ", type=" + type +
                ", vehicle=" + vehicle +
                '}';
    }
}
