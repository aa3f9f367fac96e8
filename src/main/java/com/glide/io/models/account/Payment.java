/*
 * Holds a payment's brand, number, expiry month and expiry year as a LoganSquare JSON model.
 * Payment$$JsonObjectMapper reads and writes it through its getters and setters, and equality is
 * by value over all four fields.
 */
package com.glide.io.models.account;

import androidx.annotation.NonNull;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.Objects;

@JsonObject
public class Payment
{
    @JsonField
    public String brand;
    @JsonField
    public int expiryMonth;
    @JsonField
    public int expiryYear;
    @JsonField
    public String number;

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        // Only the exact class matches, so a subclass instance is never equal to a Payment, even
        // when every field is the same.
        if (obj == null || Payment.class != obj.getClass())
        {
            return false;
        }
        Payment otherCard = (Payment) obj;
        // Objects.equals boxes the two ints, and a null brand or number equals only another null.
        return Objects.equals(expiryMonth, otherCard.expiryMonth) && Objects.equals(expiryYear, otherCard.expiryYear)
                && Objects.equals(brand, otherCard.brand) && Objects.equals(number, otherCard.number);
    }

    public String getBrand()
    {
        return brand;
    }

    public int getExpiryMonth()
    {
        return expiryMonth;
    }

    public int getExpiryYear()
    {
        return expiryYear;
    }

    public String getNumber()
    {
        return number;
    }

    @Override
    public int hashCode()
    {
        // Hashes the same four fields that equals compares, so equal payments always hash alike.
        return Objects.hash(brand, expiryMonth, expiryYear, number);
    }

    public void setBrand(String brand)
    {
        this.brand = brand;
    }

    public void setExpiryMonth(int expiryMonth)
    {
        this.expiryMonth = expiryMonth;
    }

    public void setExpiryYear(int expiryYear)
    {
        this.expiryYear = expiryYear;
    }

    public void setNumber(String number)
    {
        this.number = number;
    }

    @NonNull
    @Override
    public String toString()
    {
        // A null string prints as 'null' inside the quotes.
        return "Payment{" + "brand='" + brand + '\'' + ", expiryMonth=" + expiryMonth + ", expiryYear=" + expiryYear + ", number='"
                + number + '\'' + '}';
    }
}
