/*
 * Plain data holder for six lists, five of strings and one of Parking values. The JSON mapper
 * fills them through the setters and reads them through the getters. equals, hashCode and toString
 * all cover the same six fields, so two instances parsed from the same JSON compare equal.
 */
package com.glide.io.models.booking;

import androidx.annotation.NonNull;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import app.support.util.AppUtils;

import java.util.ArrayList;
import java.util.Objects;

@JsonObject
@SuppressWarnings({"unused", "squid:S1200", "squid:S1448", "squid:S00107", "squid:S1192"})
public class SearchBookingFacets
{
  // Public and also exposed through accessors. Any of these fields may be null when its key was
  // missing from the parsed JSON or its value was not an array.
  @JsonField
  public ArrayList<String> accessories;

  @JsonField
  public ArrayList<String> categories;

  @JsonField
  public ArrayList<String> fuelTypes;

  @JsonField
  public ArrayList<Parking> startParkings;

  @JsonField
  public ArrayList<String> transmissionTypes;

  @JsonField
  public ArrayList<String> usageTypes;

  // Compares the lists by content and element order through ArrayList.equals, and counts two null
  // lists as equal. A subclass instance never equals an instance of this class, because the
  // classes must match exactly.
  @Override
  public boolean equals(Object o)
  {
    if (this == o)
    {
      return true;
    }
    if (o == null || SearchBookingFacets.class != o.getClass())
    {
      return false;
    }
    SearchBookingFacets that = (SearchBookingFacets) o;
    return Objects.equals(accessories, that.accessories) &&
      Objects.equals(categories, that.categories) &&
      Objects.equals(fuelTypes, that.fuelTypes) &&
      Objects.equals(startParkings, that.startParkings) &&
      Objects.equals(transmissionTypes, that.transmissionTypes) &&
      Objects.equals(usageTypes, that.usageTypes);
  }

  public ArrayList<String> getAccessories()
  {
    return accessories;
  }

  public ArrayList<String> getCategories()
  {
    return categories;
  }

  public ArrayList<String> getFuelTypes()
  {
    return fuelTypes;
  }

  public ArrayList<Parking> getStartParkings()
  {
    return startParkings;
  }

  public ArrayList<String> getTransmissionTypes()
  {
    return transmissionTypes;
  }

  public ArrayList<String> getUsageTypes()
  {
    return usageTypes;
  }

  @Override
  public int hashCode()
  {

    // Hashes the same six fields that equals compares, so instances that compare equal also hash
    // equal.
    return Objects.hash(accessories, categories, fuelTypes, startParkings, transmissionTypes, usageTypes);
  }

  // Stores the given list itself, so later changes the caller makes to that list show through this
  // object.
  public void setAccessories(ArrayList<String> accessories)
  {
    this.accessories = accessories;
  }

  public void setCategories(ArrayList<String> categories)
  {
    this.categories = categories;
  }

  public void setFuelTypes(ArrayList<String> fuelTypes)
  {
    this.fuelTypes = fuelTypes;
  }

  public void setStartParkings(ArrayList<Parking> startParkings)
  {
    this.startParkings = startParkings;
  }

  public void setTransmissionTypes(ArrayList<String> transmissionTypes)
  {
    this.transmissionTypes = transmissionTypes;
  }

  public void setUsageTypes(ArrayList<String> usageTypes)
  {
    this.usageTypes = usageTypes;
  }

  @NonNull
  @Override
  public String toString()
  {
    StringBuilder sb = AppUtils.newBuilderWithString("SearchBookingFacets{");
    // A null list prints as "null", for example "accessories=null".
    sb.append("accessories=").append(accessories);
    sb.append(", categories=").append(categories);
    sb.append(", fuelTypes=").append(fuelTypes);
    sb.append(", startParkings=").append(startParkings);
    sb.append(", transmissionTypes=").append(transmissionTypes);
    sb.append(", usageTypes=").append(usageTypes);
    sb.append('}');
    return sb.toString();
  }
}
