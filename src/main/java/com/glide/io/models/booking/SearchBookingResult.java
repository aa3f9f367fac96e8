package com.glide.io.models.booking;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.glide.io.utils.StringUtils;

/**
 * A vehicle the search found free for the asked dates, as a booking to make.
 */
@JsonObject
public class SearchBookingResult extends AbstractBooking {

    /**
     * True when the result comes from a flexible search (a slot picked in a vehicle's availabilities).
     */
    @JsonField
    public boolean fromFlexibleSearch;

    /**
     * Returns an empty string when no price applies. Only the first info present is used, in the
     * order shuttle, car sharing, RRS, so a shuttle priced 0 gives empty text even when other info
     * exists.
     */
    @Override
    public String getPriceText() {
        String result = "";
        if (shuttleInfo != null) {
            final double price = shuttleInfo.getPrice();
            if (price > 0)
                result = StringUtils.getPriceText(price);
        } else if (carSharingInfo != null && carSharingInfo.getCost() != null) {
            final double price = carSharingInfo.getCost().getEstimatedPriceForDuration();
            // A private usage shows its price even when it is 0.
            if (price > 0 || UsageType.PRIVATE == carSharingInfo.getUsageType()) {
                result = StringUtils.getPriceText(price);
            }
        } else if (rrsSharingInfo != null) {
            final double totalPrice = rrsSharingInfo.getTotalNetAmount();
            if (totalPrice > 0) {
                result = StringUtils.getPriceText(totalPrice);
            }
        }
        return result;
    }

    public boolean isFromFlexibleSearch() {
        return fromFlexibleSearch;
    }

    public void setFromFlexibleSearch(boolean fromFlexibleSearch) {
        this.fromFlexibleSearch = fromFlexibleSearch;
    }
}
