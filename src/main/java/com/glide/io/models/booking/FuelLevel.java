/*
 * Holds a fuel level as an id and an integer percentage. The getter caps reads at 100, while
 * equals, hashCode and toString use the raw stored value.
 */
package com.glide.io.models.booking;

import androidx.annotation.NonNull;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.Objects;

@JsonObject()
public class FuelLevel
{
    @JsonField
    public String id;
    @JsonField
    public int percentage;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public int getPercentage()
    {
        // Only the upper bound is enforced: 120 reads as 100, but -5 reads as -5.
        return Math.min(percentage, 100);
    }

    public void setPercentage(int percentage)
    {
        this.percentage = percentage;
    }

    @Override
    @NonNull
    public String toString()
    {
        return new StringBuilder("FuelLevel{")
                .append(", id='")
                .append(id)
                .append('\'')
                .append(", percentage=")
                .append(percentage)
                .append("}")
                .toString();
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || FuelLevel.class != o.getClass()) return false;
        FuelLevel fuelLevel = (FuelLevel) o;
        // The raw field is compared, so levels stored as 120 and 150 are unequal even though both
        // read as 100.
        return !(!Objects.equals(id, fuelLevel.id) ||
                !Objects.equals(percentage, fuelLevel.percentage));
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(id, percentage);
    }
}
