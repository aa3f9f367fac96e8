/*
 * Holds one search point: a date, an optional address and an optional site id, plus a local
 * booking interval. Of these, only date, address and siteId are JSON fields. equals, hashCode and
 * toString use the same three fields and leave out siteTimeInterval. The LatLng constructor builds
 * a SearchAddress whose coordinates are copied from the given position.
 */
package com.glide.io.models.booking;

import androidx.annotation.NonNull;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.glide.io.utils.converter.SearchBookingStringFromDateHourMinuteConverter;
import com.google.android.gms.maps.model.LatLng;

import java.util.Objects;

import org.joda.time.DateTime;

@JsonObject
public class SearchDateLocation {
  @JsonField(typeConverter = SearchBookingStringFromDateHourMinuteConverter.class) public DateTime date;
  @JsonField public SearchAddress address;
  @JsonField public String siteId;
  /**
   * Initial value of siteTimeInterval; it lies below anything
   * Site.getBookingTimeIntervalRoundedTo5 returns, which is always at least 5.
   */
  public static final int TIME_UNIT_OF_BOOKING_NONE = -1;
  /**
   * Fallback that Site uses when its rounded interval comes out zero or negative.
   */
  public static final int TIME_UNIT_OF_BOOKING_DEFAULT = 15;
  /**
   * Not a JSON field and not part of equals, so two locations that differ only in this value
   * compare equal and hash alike.
   */
  public int siteTimeInterval = TIME_UNIT_OF_BOOKING_NONE;

  /**
   * latLng must not be null because it is dereferenced at once; siteId stays null.
   */
  public SearchDateLocation(DateTime date, LatLng latLng){
    this.date = date;
    this.address = new SearchAddress();
    this.address.setCoordinates(new Coordinates(latLng.latitude, latLng.longitude));
  }

  public SearchDateLocation(DateTime date){
    this.date = date;
  }

  public SearchDateLocation(DateTime date, String siteID){
    this.date = date;
    this.siteId = siteID;
  }
  /**
   * Needed by the JSON mapper, which creates an empty instance and fills it through the setters.
   */
  public SearchDateLocation() {
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    // Requires the exact class, so an instance of a subclass never equals a plain
    // SearchDateLocation.
    if (obj == null || SearchDateLocation.class != obj.getClass()) {
      return false;
    }
    SearchDateLocation other = (SearchDateLocation) obj;
    return Objects.equals(address, other.address) && Objects.equals(date, other.date) && Objects
        .equals(siteId, other.siteId);
  }

  public SearchAddress getAddress() {
    return address;
  }

  public DateTime getDate() {
    return date;
  }

  public String getSiteId() {
    return siteId;
  }

  public int getSiteTimeInterval() {
    return siteTimeInterval;
  }

  @Override
  public int hashCode() {
    return Objects.hash(address, date, siteId);
  }

  public void setAddress(SearchAddress address) {
    this.address = address;
  }

  public void setDate(DateTime date) {
    this.date = date;
  }

  public void setSiteId(String siteId) {
    this.siteId = siteId;
  }

  public void setSiteTimeInterval(int siteTimeInterval) {
    this.siteTimeInterval = siteTimeInterval;
  }

  @NonNull @Override public String toString() {
    final StringBuilder sb = new StringBuilder("SearchDateLocation{");
    sb.append("address=").append(address);
    sb.append(", date=").append(date);
    sb.append(", siteId='").append(siteId).append('\'');
    sb.append('}');
    return sb.toString();
  }
}
