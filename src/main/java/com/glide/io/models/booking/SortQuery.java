/*
 * Holds a sort order as a direction string and a property string, both mapped to JSON. Constants
 * supply the accepted direction values and the START_DATE property. Two prebuilt queries sort by
 * START_DATE: one ascending, one descending. equals and hashCode compare both strings.
 */
package com.glide.io.models.booking;

import androidx.annotation.NonNull;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.Objects;

@JsonObject
public class SortQuery {
  @JsonField public String direction;
  @JsonField public String property;

  public static final String PROPERTY_START_DATE = "START_DATE";

  public static final String SORT_TYPE_ASC = "ASC";
  public static final String SORT_TYPE_DESC = "DESC";

  /**
   * Ascending START_DATE order. The field is static and not final, and the object has setters, so
   * every user shares this one instance.
   */
  public static SortQuery UpcomingSortQuery = new SortQuery(SORT_TYPE_ASC, PROPERTY_START_DATE);
  /**
   * Descending START_DATE order, shared in the same way.
   */
  public static SortQuery PastSortQuery = new SortQuery(SORT_TYPE_DESC, PROPERTY_START_DATE);

  public SortQuery(String direction, String property) {
    this.direction = direction;
    this.property = property;
  }
    /**
     * Needed by the JSON mapper, which creates an empty instance and fills it through the setters.
     */
    public SortQuery() {
    }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    // Requires the exact class, so subclasses are never equal to a plain SortQuery.
    if (obj == null || SortQuery.class != obj.getClass()) {
      return false;
    }
    SortQuery other = (SortQuery) obj;
    return Objects.equals(direction, other.direction) && Objects.equals(property, other.property);
  }

  public String getDirection() {
    return direction;
  }

  public String getProperty() {
    return property;
  }

  @Override
  public int hashCode() {
    return Objects.hash(direction, property);
  }

  public void setDirection(String direction) {
    this.direction = direction;
  }

  public void setProperty(String property) {
    this.property = property;
  }

  @NonNull @Override public String toString() {
    final StringBuilder sb = new StringBuilder("SortQuery{");
    sb.append("direction=").append(direction);
    sb.append(", property=").append(property);
    sb.append('}');
    return sb.toString();
  }
}
