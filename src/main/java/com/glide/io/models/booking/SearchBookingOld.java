/*
 * Data holder for a start and an end SearchDateLocation, an id and a passenger count. Its JSON
 * mapper fills it through the setters. It declares Parcelable, and equals and hashCode cover all
 * four fields.
 */
package com.glide.io.models.booking;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import app.support.util.AppUtils;

import java.util.Objects;

@SuppressLint("ParcelCreator")
@JsonObject
public class SearchBookingOld implements Parcelable
{
  @JsonField
  public SearchDateLocation end;

  @JsonField
  public String id;

  @JsonField
  public int passengers;

  @JsonField
  public SearchDateLocation start;

  /**
   * Objects.equals boxes passengers and compares it by value. The other fields are compared with
   * their own equals, and two nulls count as equal.
   */
  @Override
  public boolean equals(Object o)
  {
    if (this == o)
    {
      return true;
    }
    if (o == null || SearchBookingOld.class != o.getClass())
    {
      return false;
    }
    SearchBookingOld booking = (SearchBookingOld) o;
    return Objects.equals(passengers, booking.passengers) &&
      Objects.equals(start, booking.start) &&
      Objects.equals(end, booking.end) &&
      Objects.equals(id, booking.id);
  }

  /**
   * Returns 0, which declares no file descriptors among the contents.
   */
  @Override
  public int describeContents()
  {
    return 0;
  }

  public SearchDateLocation getEnd()
  {
    return end;
  }

  public String getId()
  {
    return id;
  }

  public int getPassengers()
  {
    return passengers;
  }

  public SearchDateLocation getStart()
  {
    return start;
  }

  /**
   * Hashes the same four fields that equals compares; the different order does not affect
   * consistency.
   */
  @Override
  public int hashCode()
  {
    return Objects.hash(start, end, passengers, id);
  }

  public void setEnd(SearchDateLocation end)
  {
    this.end = end;
  }

  public void setId(String id)
  {
    this.id = id;
  }

  public void setPassengers(int passengers)
  {
    this.passengers = passengers;
  }

  public void setStart(SearchDateLocation start)
  {
    this.start = start;
  }

  @NonNull
  @Override
  public String toString()
  {
    StringBuilder sb = AppUtils.newBuilderWithString("SearchBooking{");
    sb.append("end=").append(end);
    sb.append(", start=").append(start);
    sb.append(", passengers=").append(passengers);
    // The id is quoted in the output, for example id='abc', and a null id prints as id='null'.
    sb.append(", id='").append(id).append('\'');
    sb.append('}');
    return sb.toString();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags)
  {
  }
}
