/*
 * Holds one booking as received as JSON and answers the questions screens and analytics ask about
 * it. Most checks combine three things: the allowedActions flags, the state and status enums, and
 * inherited fields such as type, vehicle and the sharing-info objects. The virtual-key and
 * connectivity checks ignore the bluetoothToken field. They read the token that PreferenceHelper
 * has stored under this booking's id, so their results depend on what was saved there before.
 * Values and prices fall back to empty strings, "Null" or false when the data they need is
 * missing.
 */
package com.glide.io.models.booking;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.glide.io.utils.PreferenceHelper;
import com.glide.io.utils.StringUtils;

import java.util.Objects;

@SuppressLint("ParcelCreator")
@JsonObject
public class Booking extends AbstractBooking {
    /**
     * Number of leading characters of id that getReservationNumber returns.
     */
    public static final int RESERVATION_NUMBER_ID_SUBSTRING = 5;
    /**
     * Fields are public and annotated for the JSON mapper, which fills them through the setters
     * below; any of them may be null after parsing.
     */
    @JsonField
    public BookingActions allowedActions;
    @JsonField
    public String          comment;
    @JsonField
    public String          id;
    @JsonField(
        typeConverter = BookingState.EnumConverter.class
    )
    public BookingState    state;
    @JsonField(
        typeConverter = BookingStatus.EnumConverter.class
    )
    public BookingStatus   status;
    @JsonField
    public BluetoothToken  bluetoothToken;
    @JsonField
    public BluetoothInfo   bluetoothInfoStart;
    @JsonField
    public BluetoothInfo   bluetoothInfoEnd;

    /**
     * Returns the part of id before the first hyphen, for example "ab12-cd34" gives "ab12"; an id
     * with no hyphen is returned whole, and a null or empty id gives "".
     */
    public static String getShortId(String id) {
        if (TextUtils.isEmpty(id)) {
            return "";
        }
        return id.split("-")[0];
    }

    /**
     * True only for an upcoming car-sharing booking that may be started or locked/unlocked and
     * whose vehicle has coordinates with latitude or longitude strictly above zero; for example
     * (0, 0) gives false, while (-33.9, 151.2) passes on longitude.
     */
    public boolean canLocateVehicle() {
        if (allowedActions != null && (allowedActions.isStart() || allowedActions.isLockUnlock())) {
            if (BookingState.UPCOMING == state) {
                if (SharingType.CAR_SHARING.equals(type)) {
                    return (vehicle != null && vehicle.getCoordinates() != null && (vehicle.getCoordinates().getLatitude() > 0 || vehicle.getCoordinates().getLongitude() > 0));
                }
            }
        }
        return false;
    }

    /**
     * Requires exactly the same class, so instances of a subclass never equal a Booking; the three
     * Bluetooth fields are not compared, while the inherited state is compared through
     * super.equals.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (object == null || Booking.class != object.getClass()) return false;
        Booking booking = (Booking) object;
        return Objects.equals(comment, booking.comment) &&
                Objects.equals(id, booking.id) &&
                state == booking.state &&
                status == booking.status &&
                Objects.equals(allowedActions, booking.allowedActions) &&
                super.equals(object);
    }

    public BookingActions getAllowedActions() {
        return allowedActions;
    }

    /**
     * Chooses one label by priority: "Start" wins, then "CancelModify" for update or cancel, then,
     * only when both lockUnlock and end are allowed, "Finish" or "Unlock" depending on the unlock
     * flag stored for this id; lockUnlock without end, or no actions at all, stays "Null".
     */
    public String getAnalyticsMainAction() {
        String action = "Null";
        if (allowedActions != null) {
            if (allowedActions.isStart()) {
                action = "Start";
            } else if (allowedActions.isUpdate() || allowedActions.isCancel()) {
                action = "CancelModify";
            } else if (allowedActions.isLockUnlock()) {
                if (allowedActions.isEnd()) {
                    if (PreferenceHelper.getInstance().isBookingVehicleUnlocked(id)) {
                        action = "Finish";
                    } else {
                        action = "Unlock";
                    }
                }
            }
        }
        return action;
    }

    public BluetoothInfo getBluetoothInfoEnd() {
        return bluetoothInfoEnd;
    }

    public BluetoothInfo getBluetoothInfoStart() {
        return bluetoothInfoStart;
    }

    public BluetoothToken getBluetoothToken() {
        return bluetoothToken;
    }

    @Override
    public String getComment() {
        return comment;
    }

    public String getId() {
        return id;
    }

    /**
     * Shuttle info takes precedence, then car-sharing cost, then the rrs amount. A past
     * car-sharing booking shows the total including taxes and any other shows the estimate. A
     * private-usage booking shows its price even at 0, and every other case shows only amounts
     * above zero, otherwise "".
     */
    @Override
    public String getPriceText() {
        String result = "";
        if (shuttleInfo != null) {
            final double price = shuttleInfo.getPrice();
            if (price > 0)
                result = StringUtils.getPriceText(price);
        } else if (carSharingInfo != null && carSharingInfo.getCost() != null) {
            double price;
            if (BookingState.PAST.equals(state)) {
                price = carSharingInfo.getCost().getTotalPriceIncludingTaxes();
            } else {
                price = carSharingInfo.getCost().getEstimatedPriceForDuration();
            }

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

    /**
     * Returns the first five characters of id, for example "abc12345" gives "abc12"; id must
     * therefore be at least five characters long, or substring throws
     * StringIndexOutOfBoundsException.
     */
    public String getReservationNumber() {
        return id == null ? null : id.substring(0, RESERVATION_NUMBER_ID_SUBSTRING);
    }

    public BookingState getState() {
        return state;
    }

    public BookingStatus getStatus() {
        return status;
    }

    /**
     * Reads the token stored under this id, not the bluetoothToken field, and returns null when
     * none is stored.
     */
    public String getVirtualKeyDeviceId() {
        final BluetoothToken bluetoothToken = PreferenceHelper.getInstance().getBluetoothTokenForBooking(id);
        return bluetoothToken != null ? bluetoothToken.getVirtualKeyDeviceId() : null;
    }

    public String getVirtualKeyRightId() {
        final BluetoothToken bluetoothToken = PreferenceHelper.getInstance().getBluetoothTokenForBooking(id);
        return bluetoothToken != null ? bluetoothToken.getVirtualKeyRightId() : null;
    }

    /**
     * Pre-booked and canceled bookings never count as having actions; otherwise any one of the
     * start, lockUnlock, update, cancel or end flags is enough.
     */
    public boolean hasActions() {
        return !isPreBooked() && !BookingStatus.CANCELED.equals(status) &&
                allowedActions != null && ((allowedActions.isStart() || allowedActions.isLockUnlock() || allowedActions.isUpdate() || allowedActions.isCancel() || allowedActions.isEnd()));
    }

    /**
     * Hashes the same five own fields that equals compares, but no inherited state; objects that
     * are equal still get equal hashes, since equals checks these fields and more.
     */
    @Override
    public int hashCode() {
        return Objects.hash(comment, id, state, status, allowedActions);
    }

    public boolean isCanceled() {
        return BookingStatus.CANCELED == status;
    }

    public boolean isCompleted() {
        return BookingStatus.COMPLETED == status;
    }

    public boolean isInProgress() {
        return BookingStatus.IN_PROGRESS == status;
    }

    /**
     * Like the other token checks below, the answer depends on the token stored for this id and is
     * false when none is stored.
     */
    public boolean isInversBooking() {
        final BluetoothToken bluetoothToken = PreferenceHelper.getInstance().getBluetoothTokenForBooking(id);
        return bluetoothToken != null && bluetoothToken.isInvers();
    }

    public boolean isMIBBooking() {
        final BluetoothToken bluetoothToken = PreferenceHelper.getInstance().getBluetoothTokenForBooking(id);
        return bluetoothToken != null && bluetoothToken.isMIB();
    }

    /**
     * Unlike the other token checks, a missing stored token counts as non-BLE and returns true.
     */
    public boolean isNonBLEBooking() {
        final BluetoothToken bluetoothToken = PreferenceHelper.getInstance().getBluetoothTokenForBooking(id);
        return bluetoothToken == null || bluetoothToken.isNonBLE();
    }

    /**
     * Depends only on car-sharing info, so a booking without it is never pre-booked.
     */
    @Override
    public boolean isPreBooked() {
        return carSharingInfo != null && carSharingInfo.isPreBooked();
    }

    public boolean isScheduled() {
        return BookingStatus.SCHEDULED == status;
    }

    public boolean isStartable() {
        return allowedActions != null && allowedActions.isStart();
    }

    public boolean isVKBooking() {
        BluetoothToken bluetoothToken = PreferenceHelper.getInstance().getBluetoothTokenForBooking(id);
        return bluetoothToken != null && bluetoothToken.isVK();
    }

    public boolean isVehicleScooter() {
        return vehicle != null && vehicle.isScooter();
    }

    public void setAllowedActions(BookingActions allowedActions) {
        this.allowedActions = allowedActions;
    }

    public void setBluetoothInfoEnd(BluetoothInfo bluetoothInfoEnd) {
        this.bluetoothInfoEnd = bluetoothInfoEnd;
    }

    public void setBluetoothInfoStart(BluetoothInfo bluetoothInfoStart) {
        this.bluetoothInfoStart = bluetoothInfoStart;
    }

    public void setBluetoothToken(BluetoothToken bluetoothToken) {
        this.bluetoothToken = bluetoothToken;
    }

    @Override
    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setState(BookingState state) {
        this.state = state;
    }

    public void setStatus(BookingStatus status) {
        this.status = status;
    }

    @Override
    @NonNull
    public String toString() {
        return "Booking{" +
                "allowedActions=" + allowedActions +
                ", comment='" + comment + '\'' +
                ", id='" + id + '\'' +
                ", state=" + state +
                ", status=" + status +
                super.toString() + "}";
    }

}
