/*
 * Holds the two custom field lists a company defines, one for car-sharing bookings and one for
 * subscriptions, each bound to an upper-case JSON key.
 */
package com.glide.io.models.custom_fields;

import androidx.annotation.NonNull;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.Objects;

@JsonObject
public class CompanyCustomFields {

    /**
     * Null when the key was absent or its value was not an array; empty when the value was an
     * empty array. The booking list below follows the same rule.
     */
    @JsonField(name="SUBSCRIPTION")
    public ArrayList<CompanyCustomField> subscriptionCustomFields;
    @JsonField(name="CAR_SHARING_BOOKING")
    public ArrayList<CompanyCustomField> bookingCustomFields;

    public ArrayList<CompanyCustomField> getBookingCustomFields() {
        return bookingCustomFields;
    }

    public void setBookingCustomFields(ArrayList<CompanyCustomField> bookingCustomFields) {
        this.bookingCustomFields = bookingCustomFields;
    }

    public ArrayList<CompanyCustomField> getSubscriptionCustomFields() {
        return subscriptionCustomFields;
    }

    public void setSubscriptionCustomFields(ArrayList<CompanyCustomField> subscriptionCustomFields) {
        this.subscriptionCustomFields = subscriptionCustomFields;
    }

    @Override
    @NonNull
    public String toString() {
        return "CompanyCustomFieldLabel{" +
                "subscriptionCustomFields=" + subscriptionCustomFields +
                ", bookingCustomFields='" + bookingCustomFields+ '}';
    }

    @Override
    public int hashCode() {
        // ArrayList hashes by content and CompanyCustomField hashes its properties, so the result
        // changes when any field in either list changes.
        return Objects.hash(subscriptionCustomFields, bookingCustomFields);
    }
}
