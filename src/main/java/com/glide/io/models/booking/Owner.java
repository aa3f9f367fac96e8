/*
 * Holds an owner's contact details: email, first name, last name and a nested PhoneNumber. Each
 * has a plain getter and setter and stays null until set or parsed.
 */
package com.glide.io.models.booking;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.glide.io.models.account.PhoneNumber;

/**
 * Owner of a shared ride.
 */
@JsonObject
public class Owner {
    @JsonField
    public String email;
    @JsonField
    public String firstname;
    @JsonField
    public String lastname;
    /**
     * A nested object rather than a string. It is read and written by the PhoneNumber mapper, not
     * as text.
     */
    @JsonField
    public PhoneNumber phoneNumber;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public PhoneNumber getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(PhoneNumber phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
