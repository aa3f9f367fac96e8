/*
 * Holds a phone number as country code, national number and name strings, mapped to JSON by
 * PhoneNumber$$JsonObjectMapper. Equality covers all three fields, and getFullNumber joins the two
 * number parts.
 */
package com.glide.io.models.account;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.Objects;

@JsonObject
public class PhoneNumber
{
    @JsonField public String countryCode;
    @JsonField public String nationalNumber;
    @JsonField public String name;

    /**
     * The mapper's parse creates instances with this no-argument constructor and then fills the
     * fields through the setters.
     */
    public PhoneNumber()
    {
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        // Only the exact PhoneNumber class matches, so subclasses never compare equal.
        if (obj == null || PhoneNumber.class != obj.getClass())
        {
            return false;
        }
        PhoneNumber that = (PhoneNumber) obj;
        return Objects.equals(countryCode, that.countryCode) && Objects.equals(nationalNumber, that.nationalNumber) && Objects.equals(name,
                                                                                                                                       that.name);
    }

    public String getCountryCode()
    {
        return countryCode;
    }

    public String getFullNumber()
    {
        // Joins the two parts with no separator, and TextUtils.isEmpty treats null and "" alike.
        // For example, "+44" and "7700900" give "+447700900". An empty country code returns
        // nationalNumber unchanged, which may be null, and a country code with no national number
        // returns the code alone.
        return TextUtils.isEmpty(countryCode) ? nationalNumber : countryCode + (TextUtils.isEmpty(nationalNumber) ? "" : nationalNumber);
    }

    public String getName()
    {
        return name;
    }

    public String getNationalNumber()
    {
        return nationalNumber;
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(countryCode, nationalNumber, name);
    }

    public void setCountryCode(String countryCode)
    {
        this.countryCode = countryCode;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setNationalNumber(String nationalNumber)
    {
        this.nationalNumber = nationalNumber;
    }

    @NonNull
    @Override
    public String toString()
    {
        return "PhoneNumber{" + "countryCode='" + countryCode + '\'' + ", nationalNumber='" + nationalNumber + '\'' + ", name='" + name + '\''
                + '}';
    }
}
