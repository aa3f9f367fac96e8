/*
 * Holds the criteria for a vehicle booking search: start and end date-locations, a passenger
 * count, string-list filters and several ids. The annotated public fields are what LoganSquare
 * reads and writes as JSON. The class also computes the duration between the start and end dates
 * and carries a lastSearchEmpty flag that is never part of the JSON.
 */
package com.glide.io.models.booking;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.joda.time.Minutes;

@SuppressLint("ParcelCreator")
@JsonObject
public class SearchBooking implements Parcelable {

    /**
     * String values for accessories entries. Nothing in the shown code checks list contents
     * against them, so any string parses.
     */
    public static final String ACCESSORY_AIR_CONDITIONING = "AIR_CONDITIONING";
    public static final String ACCESSORY_BLUETOOTH = "BLUETOOTH";
    public static final String ACCESSORY_FOLDING_SEATS = "FOLDING_SEATS";
    public static final String ACCESSORY_GPS = "GPS";
    public static final String ACCESSORY_LARGE_TRUCK = "LARGE_TRUCK";
    public static final String ACCESSORY_RADIO_CD = "RADIO_CD";
    /**
     * String values for vehicleType, which is a plain string that accepts any text on parse.
     */
    public static final String VEHICLE_TYPE_COMMERCIAL = "COMMERCIAL";
    public static final String VEHICLE_TYPE_MOTOR_SCOOTER = "MOTOR_SCOOTER";
    public static final String VEHICLE_TYPE_PASSENGER = "PASSENGER";
    public boolean lastSearchEmpty;

    @JsonField
    public ArrayList<String> accessories;
    @JsonField
    public ArrayList<String> categories;
    @JsonField
    public SearchDateLocation end;
    @JsonField
    public ArrayList<String> fuelTypes;
    @JsonField
    public String originalBookingId;
    /**
     * A primitive, so a JSON object with no passengers key leaves it at 0, and the mapper always
     * writes it.
     */
    @JsonField
    public int passengers;
    @JsonField
    public SearchDateLocation start;
    @JsonField
    public String startParkingId;
    @JsonField
    public ArrayList<String> transmissionTypes;
    /**
     * Declared as List rather than ArrayList, unlike the other four filter lists, so its setter
     * and its serializer path differ from theirs.
     */
    @JsonField
    public List<String> usageTypes;
    @JsonField
    public String voucherCode;
    @JsonField
    public String companyId;

    @JsonField
    public String vehicleType;
    @JsonField
    public String sort;

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        final SearchBooking that = (SearchBooking) obj;
        // getClass is compared exactly, so subclasses never compare equal. The lists compare
        // element by element in order, so ["GPS","BLUETOOTH"] does not equal ["BLUETOOTH","GPS"].
        return this.passengers == that.passengers &&
                Objects.equals(this.accessories, that.accessories) &&
                Objects.equals(this.categories, that.categories) &&
                Objects.equals(this.end, that.end) &&
                Objects.equals(this.fuelTypes, that.fuelTypes) &&
                Objects.equals(this.originalBookingId, that.originalBookingId) &&
                Objects.equals(this.start, that.start) &&
                Objects.equals(this.startParkingId, that.startParkingId) &&
                Objects.equals(this.transmissionTypes, that.transmissionTypes) &&
                Objects.equals(this.usageTypes, that.usageTypes) &&
                Objects.equals(this.voucherCode, that.voucherCode) &&
                Objects.equals(this.companyId, that.companyId) &&
                Objects.equals(this.vehicleType, that.vehicleType);
    }

    public ArrayList<String> getAccessories() {
        return accessories;
    }

    public ArrayList<String> getCategories() {
        return categories;
    }

    public String getCompanyId() {
        return companyId;
    }

    /**
     * Counts the whole minutes from the start date to the end date with Joda-Time
     * Minutes.minutesBetween and drops any partial minute. The result is negative when end comes
     * before start. If either side or its date is missing, the method returns 0. Example: start
     * 10:00, end 12:30 on the same day gives 150.
     */
    public int getDurationInMinutes() {
        if (start != null && start.getDate() != null && end != null && end.getDate() != null) {
            return Minutes.minutesBetween(start.getDate(), end.getDate())
                    .getMinutes();
        }
        return 0;
    }

    public SearchDateLocation getEnd() {
        return end;
    }

    public ArrayList<String> getFuelTypes() {
        return fuelTypes;
    }

    public String getOriginalBookingId() {
        return originalBookingId;
    }

    public int getPassengers() {
        return passengers;
    }

    public String getSort() {
        return this.sort;
    }

    public SearchDateLocation getStart() {
        return start;
    }

    public String getStartParkingId() {
        return startParkingId;
    }

    public ArrayList<String> getTransmissionTypes() {
        return transmissionTypes;
    }

    public List<String> getUsageTypes() {
        return usageTypes;
    }

    public String getVehicleType() {
        return this.vehicleType;
    }

    public String getVoucherCode() {
        return voucherCode;
    }

    @Override
    public int hashCode() {
        // Hashes the same set of fields that equals compares, so equal searches hash alike. The
        // list hashes depend on element order, matching the ordered comparison in equals.
        return Objects.hash(accessories, categories, end, fuelTypes, originalBookingId, passengers, start, startParkingId, transmissionTypes,
                usageTypes, voucherCode, companyId, vehicleType);
    }

    /**
     * Only changed through setLastSearchEmpty; JSON parsing never sets it.
     */
    public boolean isLastSearchEmpty() {
        return lastSearchEmpty;
    }

    /**
     * Stores the caller's list reference without copying, so later changes to that list show
     * through this object and its equals and hashCode.
     */
    public void setAccessories(ArrayList<String> accessories) {
        this.accessories = accessories;
    }

    public void setCategories(ArrayList<String> categories) {
        this.categories = categories;
    }

    public void setCompanyId(final String companyId) {
        this.companyId = companyId;
    }

    public void setEnd(SearchDateLocation end) {
        this.end = end;
    }

    public void setFuelTypes(ArrayList<String> fuelTypes) {
        this.fuelTypes = fuelTypes;
    }

    public void setLastSearchEmpty(boolean lastSearchEmpty) {
        this.lastSearchEmpty = lastSearchEmpty;
    }

    public void setOriginalBookingId(String originalBookingId) {
        this.originalBookingId = originalBookingId;
    }

    public void setPassengers(int passengers) {
        this.passengers = passengers;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public void setStart(SearchDateLocation start) {
        this.start = start;
    }

    public void setStartParkingId(String startParkingId) {
        this.startParkingId = startParkingId;
    }

    public void setTransmissionTypes(ArrayList<String> transmissionTypes) {
        this.transmissionTypes = transmissionTypes;
    }

    public void setUsageTypes(List<String> usageTypes) {
        this.usageTypes = usageTypes;
    }

    public void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
    }

    public void setVoucherCode(final String voucherCode) {
        this.voucherCode = voucherCode;
    }

    @Override
    @NonNull
    public String toString() {
        // lastSearchEmpty is not included in the output. The id strings are quoted, so a null id
        // prints as 'null'.
        final StringBuilder sb = new StringBuilder("SearchBooking{");
        sb.append("accessories=")
                .append(accessories);
        sb.append(", categories=")
                .append(categories);
        sb.append(", end=")
                .append(end);
        sb.append(", fuelTypes=")
                .append(fuelTypes);
        sb.append(", originalBookingId='")
                .append(originalBookingId)
                .append('\'');
        sb.append(", passengers=")
                .append(passengers);
        sb.append(", start=")
                .append(start);
        sb.append(", startParkingId='")
                .append(startParkingId)
                .append('\'');
        sb.append(", transmissionTypes=")
                .append(transmissionTypes);
        sb.append(", usageTypes=")
                .append(usageTypes);
        sb.append(", voucherCode=")
                .append(voucherCode);
        sb.append(", companyId=")
                .append(companyId);
        sb.append(", vehicleType=")
                .append(vehicleType);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public int describeContents() {
        // 0 reports that no file descriptors or other special objects are part of the parcel
        // contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
