/*
 * Holds one availability window: start and end times as Joda DateTime, and whether the parking is
 * closed during it. The generated mapper fills the fields from JSON, using
 * FlexibleSearchDateConverter for both dates.
 */
package com.glide.io.models.booking;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.glide.io.utils.converter.FlexibleSearchDateConverter;

import org.joda.time.DateTime;

@SuppressLint("ParcelCreator")
@JsonObject
public class AvailabilityTimeSlot implements Parcelable {

  @JsonField(typeConverter = FlexibleSearchDateConverter.class)
  public DateTime end;

  /**
   * A primitive, so it stays false when the key is missing from the JSON.
   */
  @JsonField
  public boolean parkingClosed;

  @JsonField(typeConverter = FlexibleSearchDateConverter.class)
  public DateTime start;

  public DateTime getEnd() {
    return end;
  }

  public DateTime getStart() {
    return start;
  }

  public boolean isParkingClosed() {
    return parkingClosed;
  }


  public void setEnd(DateTime end) {
    this.end = end;
  }

  public void setParkingClosed(boolean parkingClosed) {
    this.parkingClosed = parkingClosed;
  }

  public void setStart(DateTime start) {
    this.start = start;
  }

  @Override
  public int describeContents() {
    // Reports no special contents, such as file descriptors, so the value is 0.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {

  }
}
