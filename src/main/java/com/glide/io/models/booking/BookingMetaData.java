/*
 * Holds the search facets and pagination info that accompany a booking list.
 * BookingMetaData$$JsonObjectMapper fills and reads it through the setters and getters here.
 * Either field may be null, because the mapper sets it from whatever the JSON holds and omits it
 * on output when it is null.
 */
package com.glide.io.models.booking;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.Objects;

@JsonObject
@SuppressLint("ParcelCreator")
public class BookingMetaData implements Parcelable {

    @JsonField
    public SearchBookingFacets facets;

    @JsonField
    public PageInfo paginationInfo;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || BookingMetaData.class != o.getClass()) return false;
        BookingMetaData that = (BookingMetaData) o;
        // Objects.equals treats two null fields as equal, so two empty metadata objects compare
        // equal and hash alike.
        return Objects.equals(facets, that.facets) &&
                Objects.equals(paginationInfo, that.paginationInfo);
    }

    public SearchBookingFacets getFacets() {
        return facets;
    }

    public PageInfo getPaginationInfo() {
        return paginationInfo;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(facets, paginationInfo);
    }

    public void setFacets(SearchBookingFacets facets) {
        this.facets = facets;
    }

    public void setPaginationInfo(PageInfo paginationInfo) {
        this.paginationInfo = paginationInfo;
    }

    @NonNull
    @Override
    public String toString() {
        return "BookingMetaData{" +
                "facets=" + facets +
                ", paginationInfo=" + paginationInfo +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
