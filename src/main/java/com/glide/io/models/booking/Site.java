/*
 * Describes a site: its Address, id, name and booking time unit, all mapped to JSON.
 * getBookingTimeIntervalRoundedTo5 turns the time unit into a positive multiple of 5. When that
 * result is not positive it falls back to SearchDateLocation.TIME_UNIT_OF_BOOKING_DEFAULT. equals,
 * hashCode and toString use all four fields.
 */
package com.glide.io.models.booking;

import androidx.annotation.NonNull;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.glide.io.models.account.Address;

import java.util.Objects;

@JsonObject public class Site {
  @JsonField public Address address;
  @JsonField public String id;
  @JsonField public String name;
  @JsonField public int timeUnitOfBooking;

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || Site.class != obj.getClass()) {
      return false;
    }
    Site other = (Site) obj;
    // The int is boxed for Objects.equals, which still compares it by value.
    return Objects.equals(address, other.address) && Objects.equals(id, other.id) && Objects
        .equals(name, other.name) && Objects.equals(timeUnitOfBooking, other.timeUnitOfBooking);
  }

  public Address getAddress() {
    return address;
  }

  /**
   * @return time interval to book for the next available booking slot rounded to next multiple of 5
   * e.g. 30 stays 30, 32 becomes 35
   */
  public int getBookingTimeIntervalRoundedTo5() {
    // Float division keeps the fraction so ceil can round up. With 0 the result is 0.0, so the
    // default is used. With -3 the division gives -0.6, ceil gives -0.0, and that also falls to
    // the default.
    double val = Math.ceil(timeUnitOfBooking/5f) * 5;

    // a non-positive interval falls back to the default
    if (val <= 0) {
      // Returns 15 in those cases.
      val = SearchDateLocation.TIME_UNIT_OF_BOOKING_DEFAULT;
    }

    // val is always a whole number here, so the cast loses nothing.
    return (int)val;
  }

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public int getTimeUnitOfBooking() {
    return timeUnitOfBooking;
  }

  @Override
  public int hashCode() {
    // Uses the same four fields as equals, so equal sites share a hash code.
    return Objects.hash(address, id, name, timeUnitOfBooking);
  }

  public void setAddress(Address address) {
    this.address = address;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setTimeUnitOfBooking(int timeUnitOfBooking) {
    this.timeUnitOfBooking = timeUnitOfBooking;
  }

  @NonNull @Override public String toString() {
    final StringBuilder sb = new StringBuilder("Site{");
    sb.append("address=").append(address);
    sb.append(", id='").append(id).append('\'');
    sb.append(", name='").append(name).append('\'');
    sb.append(", timeUnitOfBooking='").append(timeUnitOfBooking).append('\'');
    sb.append('}');
    return sb.toString();
  }
}
