/*
 * Holds a booking's price breakdown as public fields, which LoganSquare reads and fills through
 * the generated mapper's getters and setters. equals and hashCode use only currency and seven of
 * the doubles. distancePrice, durationPrice, freeKmPerDay, latePrice, taxesPrice and the two
 * tax-split totals play no part in them, so two costs differing only there compare equal. toString
 * prefers the JSON form and falls back to a hand-built string.
 */
package com.glide.io.models.booking;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.glide.io.utils.CountryCodes;

import java.util.Objects;

@JsonObject
public class Cost {

  /**
   * May be null or empty; getCurrencySymbol then falls back to the euro sign instead of looking it
   * up.
   */
  @JsonField public String currency;

  @JsonField public double estimatedPriceForDuration;

  @JsonField public double lateFeePerHour;

  @JsonField public double lateFixedFee;

  @JsonField public double pricePerKm;

  @JsonField public double totalPrice;

  @JsonField public double estimatedPriceWithoutVoucher;

  @JsonField public double safetyDeposit;

  @JsonField public double distancePrice;

  @JsonField public double durationPrice;

  /**
   * The only integer field; both the mapper and the getter handle it as a long.
   */
  @JsonField public long freeKmPerDay;

  @JsonField public double latePrice;

  @JsonField public double taxesPrice;

  @JsonField public double totalPriceExcludingTaxes;

  @JsonField public double totalPriceIncludingTaxes;

  /**
   * The mapper's parse creates instances with new Cost() before filling them field by field, so
   * this no-argument constructor must stay.
   */
  public Cost() {
  }

  @Override
  public boolean equals(final Object object) {
    if (this == object) {
      return true;
    }

    // Comparing exact classes means a subclass instance is never equal to a plain Cost, which
    // keeps equals symmetric.
    if (object == null || Cost.class != object.getClass()) {
      return false;
    }

    final Cost cost = (Cost) object;

    // Objects.equals boxes each double to Double, whose equals compares bit patterns: NaN equals
    // NaN, while 0.0 and -0.0 are unequal. This field set must match the one hashed in hashCode,
    // so that equal objects get equal hashes.
    return Objects.equals(currency, cost.currency)
        && Objects.equals(estimatedPriceForDuration, cost.estimatedPriceForDuration)
        && Objects.equals(pricePerKm, cost.pricePerKm)
        && Objects.equals(totalPrice, cost.totalPrice)
        && Objects.equals(lateFeePerHour, cost.lateFeePerHour)
        && Objects.equals(lateFixedFee, cost.lateFixedFee)
        && Objects.equals(estimatedPriceWithoutVoucher, cost.estimatedPriceWithoutVoucher)
        && Objects.equals(safetyDeposit, cost.safetyDeposit);
  }

  public String getCurrency() {
    return currency;
  }

  /**
   * For example, currency null or "" returns "€" without calling CountryCodes; any other value is
   * passed to CountryCodes.getCurrencySymbol as is.
   */
  public String getCurrencySymbol() {
    return TextUtils.isEmpty(currency) ? "€" : CountryCodes.getCurrencySymbol(currency);
  }

  public double getDistancePrice() {
    return distancePrice;
  }

  public double getDurationPrice() {
    return durationPrice;
  }

  public double getEstimatedPriceForDuration() {
    return estimatedPriceForDuration;
  }

  public double getEstimatedPriceWithoutVoucher() {
    return estimatedPriceWithoutVoucher;
  }

  public long getFreeKmPerDay() {
    return freeKmPerDay;
  }

  public double getLateFeePerHour() {
    return lateFeePerHour;
  }

  public double getLateFixedFee() {
    return lateFixedFee;
  }

  public double getLatePrice() {
    return latePrice;
  }

  public double getPricePerKm() {
    return pricePerKm;
  }

  public double getSafetyDeposit() {
    return safetyDeposit;
  }

  public double getTaxesPrice() {
    return taxesPrice;
  }

  public double getTotalPrice() {
    return totalPrice;
  }

  public double getTotalPriceExcludingTaxes() {
    return totalPriceExcludingTaxes;
  }

  public double getTotalPriceIncludingTaxes() {
    return totalPriceIncludingTaxes;
  }

  @Override
  public int hashCode() {
    // Hashes the same eight values that equals compares; adding a field to one of them requires
    // adding it to the other.
    return Objects.hash(
        currency,
        estimatedPriceForDuration,
        lateFeePerHour,
        lateFixedFee,
        pricePerKm,
        totalPrice,
        estimatedPriceWithoutVoucher,
        safetyDeposit);
  }

  public void setCurrency(final String currency) {
    this.currency = currency;
  }

  public void setDistancePrice(final double distancePrice) {
    this.distancePrice = distancePrice;
  }

  public void setDurationPrice(final double durationPrice) {
    this.durationPrice = durationPrice;
  }

  public void setEstimatedPriceForDuration(double estimatedPriceForDuration) {
    this.estimatedPriceForDuration = estimatedPriceForDuration;
  }

  public void setEstimatedPriceWithoutVoucher(double estimatedPriceWithoutVoucher) {
    this.estimatedPriceWithoutVoucher = estimatedPriceWithoutVoucher;
  }

  public void setFreeKmPerDay(final long freeKmPerDay) {
    this.freeKmPerDay = freeKmPerDay;
  }

  public void setLateFeePerHour(double lateFeePerHour) {
    this.lateFeePerHour = lateFeePerHour;
  }

  public void setLateFixedFee(double lateFixedFee) {
    this.lateFixedFee = lateFixedFee;
  }

  public void setLatePrice(final double latePrice) {
    this.latePrice = latePrice;
  }

  public void setPricePerKm(double pricePerKm) {
    this.pricePerKm = pricePerKm;
  }

  public void setSafetyDeposit(double safetyDeposit) {
    this.safetyDeposit = safetyDeposit;
  }

  public void setTaxesPrice(final double taxesPrice) {
    this.taxesPrice = taxesPrice;
  }

  public void setTotalPrice(double totalPrice) {
    this.totalPrice = totalPrice;
  }

  public void setTotalPriceExcludingTaxes(final double totalPriceExcludingTaxes) {
    this.totalPriceExcludingTaxes = totalPriceExcludingTaxes;
  }

  public void setTotalPriceIncludingTaxes(final double totalPriceIncludingTaxes) {
    this.totalPriceIncludingTaxes = totalPriceIncludingTaxes;
  }

  @NonNull
  @Override
  public String toString() {
    // LoganSquare.serialize goes through the generated mapper and so includes every field. If it
    // throws, the fallback string lists only currency and the seven doubles used by equals.
    try {
      return LoganSquare.serialize(this);
    } catch (Exception ignored) {
      return "Cost{"
          + "currency="
          + currency
          + "estimatedPriceForDuration="
          + estimatedPriceForDuration
          + ", lateFeePerHour="
          + lateFeePerHour
          + ", lateFixedFee="
          + lateFixedFee
          + ", pricePerKm="
          + pricePerKm
          + ", totalPrice="
          + totalPrice
          + ", estimatedPriceWithoutVoucher="
          + estimatedPriceWithoutVoucher
          + ", safetyDeposit="
          + safetyDeposit
          + '}';
    }
  }
}
