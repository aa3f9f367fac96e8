/*
 * Holds one shuttle offer: a route id, a duration, a price and the operating Company, all mapped
 * to JSON. equals, hashCode and toString cover the same four fields.
 */
package com.glide.io.models.booking;

import androidx.annotation.NonNull;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.glide.io.models.account.Company;

import java.util.Objects;

@JsonObject
public class ShuttleInfo {
  @JsonField public String routeId;
  @JsonField public double duration;
  @JsonField public double price;
  @JsonField public Company shuttleCompany;

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    // Requires the exact class, so subclasses are never equal to a plain ShuttleInfo.
    if (obj == null || ShuttleInfo.class != obj.getClass()) {
      return false;
    }
    ShuttleInfo other = (ShuttleInfo) obj;
    // Objects.equals boxes the doubles, and Double.equals compares bit patterns: NaN equals NaN,
    // while 0.0 and -0.0 are different.
    return Objects.equals(routeId, other.routeId) && Objects.equals(duration, other.duration)
        && Objects.equals(price, other.price) && Objects
        .equals(shuttleCompany, other.shuttleCompany);
  }

  public double getDuration() {
    return duration;
  }

  public double getPrice() {
    return price;
  }

  public String getRouteId() {
    return routeId;
  }

  public Company getShuttleCompany() {
    return shuttleCompany;
  }

  @Override
  public int hashCode() {
    // Hashes the same four fields that equals compares, so equal objects always hash alike.
    return Objects.hash(routeId, duration, price, shuttleCompany);
  }

  public void setDuration(double duration) {
    this.duration = duration;
  }

  public void setPrice(double price) {
    this.price = price;
  }

  public void setRouteId(String routeId) {
    this.routeId = routeId;
  }

  public void setShuttleCompany(Company shuttleCompany) {
    this.shuttleCompany = shuttleCompany;
  }

  @NonNull @Override public String toString() {
    final StringBuilder sb = new StringBuilder("ShuttleInfo{");
    sb.append("routeId='").append(routeId).append('\'');
    sb.append(", duration=").append(duration);
    sb.append(", price=").append(price);
    sb.append(", shuttleCompany=").append(shuttleCompany);
    sb.append('}');
    return sb.toString();
  }
}
