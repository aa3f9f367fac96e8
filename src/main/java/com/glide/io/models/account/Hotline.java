/*
 * Models a support hotline: an id, a name, customer service contact details, a no-reply address
 * and a list of phone numbers. Every field is public and mapped to JSON by annotation, with value
 * equality over all six fields.
 */
package com.glide.io.models.account;

import androidx.annotation.NonNull;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;
import java.util.Objects;

@JsonObject
public class Hotline {

    @JsonField
    public String id;

    @JsonField
    public String name;

    @JsonField
    public String customerServiceEmail;

    @JsonField
    public String customerServiceName;

    @JsonField
    public String noReplyEmail;

    /**
     * The list can be null. The setter stores the reference it receives as is, not a copy.
     */
    @JsonField
    public List<PhoneNumber> phoneNumbers;


    public String getId() {
        return id;
    }


    public String getName() {
        return name;
    }


    public String getCustomerServiceEmail() {
        return customerServiceEmail;
    }


    public String getCustomerServiceName() {
        return customerServiceName;
    }


    public String getNoReplyEmail() {
        return noReplyEmail;
    }


    public List<PhoneNumber> getPhoneNumbers() {
        return phoneNumbers;
    }


    public void setId(String id) {
        this.id = id;
    }


    public void setName(String name) {
        this.name = name;
    }


    public void setCustomerServiceEmail(String customerServiceEmail) {
        this.customerServiceEmail = customerServiceEmail;
    }


    public void setCustomerServiceName(String customerServiceName) {
        this.customerServiceName = customerServiceName;
    }


    public void setNoReplyEmail(String noReplyEmail) {
        this.noReplyEmail = noReplyEmail;
    }


    /**
     * Later changes to the passed list show through this object, including in equals and hashCode.
     */
    public void setPhoneNumbers(List<PhoneNumber> phoneNumbers) {
        this.phoneNumbers = phoneNumbers;
    }


    @Override
    public boolean equals(Object o) {

        if (this == o) {
            return true;
        }

        // Requires the exact class, so a subclass instance never compares equal.
        if (o == null || Hotline.class != o.getClass()) {
            return false;
        }

        Hotline hotline = (Hotline) o;
        // The phone number lists are compared with List.equals: same length, same order, and
        // elements equal by PhoneNumber's own equals.
        return Objects.equals(id, hotline.id) &&
                Objects.equals(name, hotline.name) &&
                Objects.equals(customerServiceEmail, hotline.customerServiceEmail) &&
                Objects.equals(customerServiceName, hotline.customerServiceName) &&
                Objects.equals(noReplyEmail, hotline.noReplyEmail) &&
                Objects.equals(phoneNumbers, hotline.phoneNumbers);
    }


    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares, which keeps the two consistent.
        return Objects.hash(id, name, customerServiceEmail, customerServiceName, noReplyEmail, phoneNumbers);
    }


    @NonNull
    @Override
    public String toString() {
        // phoneNumbers is printed through the list's toString, which calls each element's
        // toString.
        return "Hotline{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", customerServiceEmail='" + customerServiceEmail + '\'' +
                ", customerServiceName='" + customerServiceName + '\'' +
                ", noReplyEmail='" + noReplyEmail + '\'' +
                ", phoneNumbers=" + phoneNumbers +
                '}';
    }
}
