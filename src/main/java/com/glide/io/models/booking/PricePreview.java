/*
 * Holds the price returned for a booking preview as a single double. It gives value equality, a
 * matching hash and a readable string for logs. The JSON mapper reads and writes newPrice through
 * the getter and setter.
 */
package com.glide.io.models.booking;

import androidx.annotation.NonNull;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.Objects;

@JsonObject
public class PricePreview {

    @JsonField
    public double newPrice;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (null == o || PricePreview.class != o.getClass()) {
            return false;
        }

        PricePreview that = (PricePreview) o;
        // Both values are boxed to Double, whose equals compares bit patterns. As a result NaN
        // equals NaN, while 0.0 and -0.0 are not equal.
        return Objects.equals(newPrice, that.newPrice);
    }

    public double getNewPrice() {
        return newPrice;
    }

    @Override
    public int hashCode() {
        // Boxes the same value that equals compares, so equal previews give equal hash codes.
        return Objects.hash(newPrice);
    }

    public void setNewPrice(double newPrice) {
        this.newPrice = newPrice;
    }

    @NonNull
    @Override
    public String toString() {
        // For a price of 12.5 this returns PricePreview{, newPrice='12.5}.
        return "PricePreview{" +
                ", newPrice='" + newPrice +
                '}';
    }
}
