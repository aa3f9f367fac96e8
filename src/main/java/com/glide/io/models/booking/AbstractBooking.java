/*
 * Base model for a booking shown in a carousel. It holds JSON-bound trip data (start and end
 * locations, vehicle, sharing type and one info block per sharing kind) and derives display values
 * from it. The duration, free-kilometre and price methods read dates and cost from the nested
 * blocks and fall back to 0, "" or null when a part is missing. The text helpers combine string
 * resources from a Context with these values. getDescription relies on isRoundTrip, and
 * getPrettyVehicleName relies on isPreBooked, which subclasses can override. The generated JSON
 * mapper fills the public fields through the setters, or directly for vehicleUsage.
 */
package com.glide.io.models.booking;

import alirezat775.lib.carouselview.CarouselModel;

import android.content.Context;
import android.text.Html;

import androidx.annotation.NonNull;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.glide.io.R;
import com.glide.io.models.custom_fields.CustomFieldValue;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import org.joda.time.DateTime;
import org.joda.time.Minutes;

/**
 * Model that holds information about a booking
 */
@JsonObject
public abstract class AbstractBooking extends CarouselModel {

  /**
   * Each concrete booking type supplies its own price text.
   */
  public abstract String getPriceText();

  /**
   * Filled from the JSON key "vehicleUsageAtBookingCreation"; compared against "RV" and
   * "TEST_DRIVE" below.
   */
  @JsonField
  public String vehicleUsage;

  /**
   * Also used as both the plural quantity and the displayed number in getDescription.
   */
  @JsonField
  public int reservedSeats;

  @JsonField
  public DateLocation end;

  @JsonField
  public DateLocation start;

  @JsonField(typeConverter = SharingType.EnumConverter.class)
  public SharingType type;

  @JsonField
  public Vehicle vehicle;

  @JsonField
  public CarSharingInfo carSharingInfo;

  @JsonField
  public RRSSharingInfo rrsSharingInfo;

  @JsonField
  public ShuttleInfo shuttleInfo;

  @JsonField
  public RideSharingInfo rideSharingInfo;

  @JsonField
  public ArrayList<CustomFieldValue> bookingCustomValues;

  @JsonField
  public String voucherCode;

  @JsonField
  public String comment;

  public boolean isPreBooked() {
    return false;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    AbstractBooking booking = (AbstractBooking) o;
    // Equality compares these fields by value, so two bookings parsed from the same JSON are
    // equal; hashCode hashes the same fields, which keeps the equals/hashCode contract.
    return reservedSeats == booking.reservedSeats
      && Objects.equals(carSharingInfo, booking.carSharingInfo)
      && Objects.equals(end, booking.end)
      && Objects.equals(rideSharingInfo, booking.rideSharingInfo)
      && Objects.equals(shuttleInfo, booking.shuttleInfo)
      && Objects.equals(rrsSharingInfo, booking.rrsSharingInfo)
      && Objects.equals(start, booking.start)
      && type == booking.type
      && Objects.equals(vehicle, booking.vehicle)
      && Objects.equals(bookingCustomValues, booking.bookingCustomValues)
      && Objects.equals(voucherCode, booking.voucherCode);
  }

  public ArrayList<CustomFieldValue> getBookingCustomValues() {
    return bookingCustomValues;
  }

  public CarSharingInfo getCarSharingInfo() {
    return carSharingInfo;
  }

  public String getComment() {
    return comment;
  }

  public String getCurrencySymbol() {
    // Falls back to the euro sign when there is no car-sharing cost to take a symbol from.
    return (carSharingInfo != null) && (carSharingInfo.getCost() != null) ? carSharingInfo.getCost().getCurrencySymbol() : "\u20ac";
  }

  /**
   * Builds the booking description: usage or sharing type, trip kind and number of persons.
   * @return a string with the booking description
   */
  public String getDescription(Context context){
    String description;
    // Car-sharing bookings with info are described by usage, private or business; every other case
    // uses the type's own text, so type must be non-null there.
    if (SharingType.CAR_SHARING == type && carSharingInfo != null){
      int stringId = UsageType.PRIVATE == carSharingInfo.getUsageType() ? R.string.PRIVATE : R.string.BUSINESS;
      description = context.getString(stringId);
    }else{
      description = type.stringify(context);
    }
    String roundTrip = isRoundTrip() ? context.getString(R.string.search_return) : context.getString(R.string.search_one_way);
    // The result is the usage or type text, the separator, the lower-cased trip kind, the "for"
    // string, and then the persons plural picked by reservedSeats (for example 2 picks the plural
    // form filled with 2).
    description += context.getString(R.string.colon_separator) + roundTrip.toLowerCase() + " " + context.getString(R.string._for) + " ";
    description += context.getResources().getQuantityString(R.plurals.persons, reservedSeats, reservedSeats);

    return description;
  }

  /**
   * Method that takes start and end booking dates and returns the total minutes that span between those.
   * @return an integer with the amount of minutes.
   */
  public int getDurationInMinutes() {
    // Returns 0 if either date is missing; Joda's minutesBetween drops partial minutes and is
    // negative when end is before start.
    if (start == null || start.getDate() == null || end == null || end.getDate() == null) {
      return 0;
    }
    return Minutes.minutesBetween(start.getDate(), end.getDate()).getMinutes();
  }

  public int getDurationToEndMinutes() {
    if (end != null && end.getDate() != null) {
      // Measured from the current time, so the value shrinks as time passes and turns negative
      // once the end has passed.
      return Minutes.minutesBetween(new DateTime(), end.getDate()).getMinutes();
    } else {
      return 0;
    }
  }

  public int getDurationToStartInMinutes() {
    if (start != null && start.getDate() != null) {
      // Counts down to the start from now; negative once the booking has started.
      return Minutes.minutesBetween(new DateTime(), start.getDate()).getMinutes();
    } else {
      return 0;
    }
  }

  public DateLocation getEnd() {
    return end;
  }

  public long getFreeKms() {
    // Only car-sharing bookings with a positive per-day allowance get free kilometres; all others
    // return 0.
    if (carSharingInfo != null && carSharingInfo.getCost() != null && carSharingInfo.getCost().getFreeKmPerDay() > 0) {
      if (start == null || start.getDate() == null || end == null || end.getDate() == null) {
        return 0;
      }
      Date startDate = start.getDate().toDate();
      Date endDate = end.getDate().toDate();
      if (startDate == null || endDate == null) {
        return 0;
      }
      // Whole minutes between the two instants; integer division drops leftover milliseconds.
      long differenceInMinutes = (endDate.getTime() - startDate.getTime()) / (60 * 1000);
      // Every started day counts in full: 1500 minutes is about 1.04 days and rounds up to 2,
      // while exactly 1440 minutes is 1 day.
      long days = (long) Math.ceil((double) differenceInMinutes / 1440);
      // For example, 100 free km per day over 2 days gives 200.
      return carSharingInfo.getCost().getFreeKmPerDay() * days;
    } else {
      return 0;
    }
  }

  public String getPaymentStatus() {
    return carSharingInfo == null ? null : carSharingInfo.getStatusPayment();
  }

  public CharSequence getPrettyVehicleName(Context context) {
    if (context == null || vehicle == null) {
      return null;
    }
    // Registration number is only shown when the booking is not pre-booked, otherwise only the vehicle name
    String vehicleReg = !isPreBooked() && vehicle.getRegistrationNumber() != null ? vehicle.getRegistrationNumber() : "";
    // The name and the registration (or "") fill the resource's placeholders, and the result is
    // parsed as HTML so any markup in the resource is rendered.
    return Html.fromHtml(context.getString(R.string.can_name_placeholder, getVehicleName(), vehicleReg));
  }

  public double getPrice() {
    // The first available source wins: shuttle price, then the car-sharing estimate, then the RRS
    // net total; a booking with none of these returns 0.
    if (shuttleInfo != null) {
      return shuttleInfo.getPrice();
    } else if (carSharingInfo != null && carSharingInfo.getCost() != null) {
      return carSharingInfo.getCost().getEstimatedPriceForDuration();
    } else if (rrsSharingInfo != null) {
      return rrsSharingInfo.getTotalNetAmount();
    } else {
      return 0;
    }
  }

  public double getPriceWithoutVoucher() {
    if (carSharingInfo != null && carSharingInfo.getCost() != null) {
      return carSharingInfo.getCost().getEstimatedPriceWithoutVoucher();
    } else {
      return 0;
    }
  }

  public String getPriceWithoutVoucherText() {
    // Only private car-sharing bookings show a price before the voucher; a value of 0 or less
    // gives null so callers can hide it.
    if (carSharingInfo != null && carSharingInfo.getCost() != null && UsageType.PRIVATE == carSharingInfo.getUsageType()) {
      double value = carSharingInfo.getCost().getEstimatedPriceWithoutVoucher();
      // Two decimals in the device locale, for example 12.5 with € becomes "12.50 €", or "12,50 €"
      // where a comma is the decimal mark.
      return value > 0 ? String.format(Locale.getDefault(), "%.2f %s", value, getCurrencySymbol()) : null;
    } else {
      return null;
    }
  }

  public int getReservedSeats() {
    return reservedSeats;
  }

  public RideSharingInfo getRideSharingInfo() {
    return rideSharingInfo;
  }

  public RRSSharingInfo getRrsSharingInfo() { return rrsSharingInfo; }

  public String getSafetyDepositText() {
    // Gives null unless there is a car-sharing deposit above 0; otherwise it is formatted like the
    // price above.
    if (carSharingInfo != null && carSharingInfo.getCost() != null && carSharingInfo.getCost().getSafetyDeposit() > 0) {
      return String.format(Locale.getDefault(), "%.2f %s", carSharingInfo.getCost().getSafetyDeposit(), getCurrencySymbol());
    } else {
      return null;
    }
  }

  public ShuttleInfo getShuttleInfo() {
    return shuttleInfo;
  }

  public DateLocation getStart() {
    return start;
  }

  public String getStartParkingAdditionalInfo() {
    return start != null && start.getParking() != null ? start.getParking().getAdditionalInformation() : "";
  }

  /**
   * Gets the parking name from the start of the booking
   *
   * @return a string with the name of the parking
   */
  public String getStartParkingName() {
    if (start == null) {
      return "";
    }
    // Car-sharing bookings use the start parking's name; other bookings, or car sharing without a
    // parking, fall back to the address text and then to "".
    if (SharingType.CAR_SHARING == type && start.getParking() != null) {
      return start.getParking().getName();
    }
    return start.getAddress() != null ? start.getAddress().getAddressText() : "";
  }

  public SharingType getType() {
    return type;
  }

  public Vehicle getVehicle() {
    return vehicle;
  }

  public String getVehicleName() {
    return vehicle != null ? vehicle.getVehicleName() : "";
  }

  public String getVoucherCode() {
    return voucherCode;
  }

  @Override
  public int hashCode() {
    return Objects.hash(carSharingInfo, end, reservedSeats, rideSharingInfo, shuttleInfo, rrsSharingInfo, start, type, vehicle, bookingCustomValues, voucherCode);
  }

  public boolean isBusiness() {
    return carSharingInfo != null && UsageType.BUSINESS == carSharingInfo.getUsageType();
  }

  public boolean isPrivate() {
    return carSharingInfo != null && UsageType.PRIVATE == carSharingInfo.getUsageType();
  }

  public boolean isRRS() {
    return type == SharingType.RRS_SHARING && rrsSharingInfo != null;
  }

  public boolean isReplacementVehicle() {
    // Matched exactly and case-sensitively; a null usage means neither a replacement vehicle nor a
    // test drive.
    return vehicleUsage != null && vehicleUsage.equals("RV");
  }

  /**
   * Method that indicates if booking its
   * - car sharing
   * - having a parking in start and end locations.
   * - starting and ending in the same parking.
   *
   * @return a boolean indicating if this booking is for going round trip
   */
  public boolean isRoundTrip() {
    // Parkings are compared by id with Objects.equals, so two null ids count as the same parking.
    return SharingType.CAR_SHARING == type && start != null && start.getParking() != null && end != null && end.getParking() != null
      && Objects.equals(start.getParking().getId(), end.getParking().getId());
  }

  @SuppressWarnings("unused")
  public boolean isTestDrive() {
    return vehicleUsage != null && vehicleUsage.equals("TEST_DRIVE");
  }


  public void setBookingCustomValues(ArrayList<CustomFieldValue> bookingCustomValues) {
    this.bookingCustomValues = bookingCustomValues;
  }

  public void setCarSharingInfo(CarSharingInfo carSharingInfo) {
    this.carSharingInfo = carSharingInfo;
  }

  public void setComment(String comment) {
    this.comment = comment;
  }

  public void setEnd(DateLocation end) {
    this.end = end;
  }

  public void setReservedSeats(int reservedSeats) {
    this.reservedSeats = reservedSeats;
  }

  public void setRideSharingInfo(RideSharingInfo rideSharingInfo) {
    this.rideSharingInfo = rideSharingInfo;
  }

  public void setRrsSharingInfo(RRSSharingInfo rrsSharingInfo) {
    this.rrsSharingInfo = rrsSharingInfo;
  }

  public void setShuttleInfo(ShuttleInfo shuttleInfo) {
    this.shuttleInfo = shuttleInfo;
  }

  public void setStart(DateLocation start) {
    this.start = start;
  }

  public void setType(SharingType type) {
    this.type = type;
  }

  public void setVehicle(Vehicle vehicle) {
    this.vehicle = vehicle;
  }

  public void setVoucherCode(String voucherCode) {
    this.voucherCode = voucherCode;
  }

  /**
   * Check if user should confirm that the EV is plugged in to charger before finishing booking.
   *
   * @return a {@link Boolean} indicating whether EV should be plugged before finishing booking.
   */
  public boolean shouldCheckChargerPluggedWhenFinishing() {
    // Needs an electric vehicle that is not a scooter, plus an end parking with its plugged-check
    // flag set; any missing piece gives false.
    return vehicle != null && vehicle.isElectric() && !vehicle.isScooter() && end != null &&(end.getParking() != null && end.getParking().getPluggedCheck());
  }

  @Override
  @NonNull
  public String toString() {
    return ", carSharingInfo=" + carSharingInfo +
      ", end=" + end +
      ", reservedSeats=" + reservedSeats +
      ", rideSharingInfo=" + rideSharingInfo +
      ", shuttleInfo=" + shuttleInfo +
      ", rrsSharingInfo=" + rrsSharingInfo +
      ", start=" + start +
      ", type=" + type +
      ", vehicle=" + vehicle +
      ", bookingCustomValues=" + bookingCustomValues +
      ", voucherCode=" + voucherCode;
  }
}
