/*
 * Models a driving licence as a Document plus two Joda LocalDate values and two strings, with
 * value equality. Its equals, hashCode and toString also use id and files, which are fields
 * inherited from Document rather than declared here. The JSON mapping comes from the annotated
 * public fields.
 */
package com.glide.io.models.account;

import androidx.annotation.NonNull;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.glide.io.utils.converter.StringFromDateConverter;

import java.util.Objects;

import org.joda.time.LocalDate;

@JsonObject
public class DrivingLicence extends Document {

    /**
     * Both date fields are converted to and from JSON strings by StringFromDateConverter.
     */
    @JsonField(typeConverter = StringFromDateConverter.class)
    public LocalDate deliveranceDate;

    @JsonField(typeConverter = StringFromDateConverter.class)
    public LocalDate expirationDate;

    @JsonField
    public String cityDeliverance;

    @JsonField
    public String licenceNumber;


    public LocalDate getDeliveranceDate() {
        return deliveranceDate;
    }


    public LocalDate getExpirationDate() {
        return expirationDate;
    }


    public String getCityDeliverance() {
        return cityDeliverance;
    }


    public String getLicenceNumber() {
        return licenceNumber;
    }


    public void setDeliveranceDate(LocalDate deliveranceDate) {
        this.deliveranceDate = deliveranceDate;
    }


    public void setExpirationDate(LocalDate expirationDate) {
        this.expirationDate = expirationDate;
    }


    public void setCityDeliverance(String cityDeliverance) {
        this.cityDeliverance = cityDeliverance;
    }


    public void setLicenceNumber(String licenceNumber) {
        this.licenceNumber = licenceNumber;
    }


    @Override
    public boolean equals(Object o) {

        if (this == o) {
            return true;
        }

        // Requires the exact class, so neither a plain Document nor another subclass ever compares
        // equal.
        if (o == null || DrivingLicence.class != o.getClass()) {
            return false;
        }

        DrivingLicence that = (DrivingLicence) o;
        // Compares the four fields declared here plus the inherited id and files. A change to the
        // set of fields must be made both here and in hashCode.
        return Objects.equals(expirationDate, that.expirationDate) &&
                Objects.equals(deliveranceDate, that.deliveranceDate) &&
                Objects.equals(id, that.id) &&
                Objects.equals(cityDeliverance, that.cityDeliverance) &&
                Objects.equals(licenceNumber, that.licenceNumber) &&
                Objects.equals(files, that.files);
    }


    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares, so equal licences always get equal
        // hashes.
        return Objects.hash(deliveranceDate, expirationDate, id, cityDeliverance, licenceNumber, files);
    }


    @NonNull
    @Override
    public String toString() {
        return "DrivingLicence{" +
                "deliveranceDate=" + deliveranceDate +
                "expirationDate=" + expirationDate +
                ", id='" + id + '\'' +
                ", cityDeliverance='" + cityDeliverance + '\'' +
                ", licenceNumber='" + licenceNumber + '\'' +
                ", files='" + files + '\'' +
                '}';
    }
}
