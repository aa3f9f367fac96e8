/*
 * Data holder pairing one BookingMetaData with a list of SearchBookingResult values, filled by its
 * JSON mapper through the setters. equals, hashCode and toString all use both fields.
 */
package com.glide.io.models.booking;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import app.support.util.AppUtils;

import java.util.List;
import java.util.Objects;

@SuppressLint("ParcelCreator")
@JsonObject
public class SearchBookingResponse implements Parcelable
{

  @JsonField
  public BookingMetaData metadata;

  /**
   * Declared as List, so the setter accepts any implementation. The mapper's parseField supplies
   * only an ArrayList or null.
   */
  @JsonField
  public List<SearchBookingResult> results;

  @Override
  public boolean equals(Object o)
  {
    if (this == o)
    {
      return true;
    }
    if (o == null || SearchBookingResponse.class != o.getClass())
    {
      return false;
    }
    SearchBookingResponse that = (SearchBookingResponse) o;
    // Result lists compare element by element in order, and two null fields count as equal.
    return Objects.equals(metadata, that.metadata) &&
      Objects.equals(results, that.results);
  }

  /**
   * Returns 0, which declares no file descriptors among the contents.
   */
  @Override
  public int describeContents()
  {
    return 0;
  }

  public BookingMetaData getMetadata()
  {
    return metadata;
  }

  public List<SearchBookingResult> getResults()
  {
    return results;
  }

  @Override
  public int hashCode()
  {

    return Objects.hash(metadata, results);
  }

  public void setMetadata(BookingMetaData metadata)
  {
    this.metadata = metadata;
  }

  /**
   * Keeps the caller's list itself rather than a copy.
   */
  public void setResults(List<SearchBookingResult> results)
  {
    this.results = results;
  }

  @NonNull
  @Override
  public String toString()
  {
    StringBuilder sb = AppUtils.newBuilderWithString("SearchBookingResponse{");
    sb.append("metadata=").append(metadata);
    sb.append(", results=").append(results);
    sb.append('}');
    return sb.toString();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags)
  {

  }
}
