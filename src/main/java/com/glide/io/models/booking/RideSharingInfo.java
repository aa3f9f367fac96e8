/*
 * Holds a booking id and its owner as public annotated fields that LoganSquare maps to JSON, with
 * value equality, hashing and a readable string all based on both fields.
 */
package com.glide.io.models.booking;

import androidx.annotation.NonNull;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.Objects;

@JsonObject
public class RideSharingInfo {

    @JsonField
    public String bookingId;

    @JsonField
    public Owner owner;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // An exact class match is required, not instanceof, so a subclass instance never equals a
        // RideSharingInfo. Objects.equals treats two null fields as equal.
        if (obj == null || RideSharingInfo.class != obj.getClass()) return false;
        RideSharingInfo that = (RideSharingInfo) obj;
        return Objects.equals(owner, that.owner) &&
                Objects.equals(bookingId, that.bookingId);
    }

    public String getBookingId() {
        return bookingId;
    }

    public Owner getOwner() {
        return owner;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal objects always get equal hash
        // codes.
        return Objects.hash(bookingId, owner);
    }

    public void setBookingId(String bookingId) {
        this.bookingId = bookingId;
    }

    public void setOwner(Owner owner) {
        this.owner = owner;
    }

    @NonNull
    @Override
    public String toString() {
        return "RideSharingInfo{" +
                "bookingId='" + bookingId + '\'' +
                ", owner=" + owner +
                '}';
    }
}
