/*
 * Holds the pricing figures of a rent booking as parsed from JSON: prices per day, per kilometre
 * and per liter, the included days and kilometres, and a total net amount. All are primitives that
 * default to 0, exposed through plain getters and setters that its mapper uses.
 */
package com.glide.io.models.booking;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Pricing of a rent (RRS) booking.
 */
@JsonObject
public class RRSSharingInfo {
    @JsonField
    public double additionalPricePerDay;
    @JsonField
    public double additionalPricePerKm;
    @JsonField
    public double energyPricePerLiter;
    /**
     * Whole days and kilometres, since the mapper truncates fractional input.
     */
    @JsonField
    public int includedDays;
    @JsonField
    public int includedKms;
    /**
     * SearchBookingResult.getPriceText shows this amount only when it is above 0, so a total of 0
     * yields empty price text.
     */
    @JsonField
    public double totalNetAmount;

    public double getAdditionalPricePerDay() {
        return additionalPricePerDay;
    }

    public void setAdditionalPricePerDay(double additionalPricePerDay) {
        this.additionalPricePerDay = additionalPricePerDay;
    }

    public double getAdditionalPricePerKm() {
        return additionalPricePerKm;
    }

    public void setAdditionalPricePerKm(double additionalPricePerKm) {
        this.additionalPricePerKm = additionalPricePerKm;
    }

    public double getEnergyPricePerLiter() {
        return energyPricePerLiter;
    }

    public void setEnergyPricePerLiter(double energyPricePerLiter) {
        this.energyPricePerLiter = energyPricePerLiter;
    }

    public int getIncludedDays() {
        return includedDays;
    }

    public void setIncludedDays(int includedDays) {
        this.includedDays = includedDays;
    }

    public int getIncludedKms() {
        return includedKms;
    }

    public void setIncludedKms(int includedKms) {
        this.includedKms = includedKms;
    }

    public double getTotalNetAmount() {
        return totalNetAmount;
    }

    public void setTotalNetAmount(double totalNetAmount) {
        this.totalNetAmount = totalNetAmount;
    }
}
