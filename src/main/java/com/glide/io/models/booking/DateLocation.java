/*
 * Holds one date together with a place: an address, coordinates and parking details, all public
 * fields mapped to JSON through the annotations. The date goes through
 * StringFromDateHourMinuteConverter, so JSON carries it as text rather than as a DateTime object.
 * The getters and setters read and write the fields directly. equals, hashCode and toString all
 * use the same four fields.
 */
package com.glide.io.models.booking;

import androidx.annotation.NonNull;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.glide.io.models.account.Address;
import com.glide.io.utils.converter.StringFromDateHourMinuteConverter;

import java.util.Objects;

import org.joda.time.DateTime;

/***
 * Date and location, mapped to and from JSON.
 */
@JsonObject
public class DateLocation
{

    /**
     * These fields match the keys "date", "address", "coordinates" and "parking" that
     * DateLocation$$JsonObjectMapper reads and writes.
     */
    @JsonField(typeConverter = StringFromDateHourMinuteConverter.class)
    public DateTime   date;
    @JsonField
    public Address address;
    @JsonField
    public Coordinates coordinates;
    @JsonField
    public Parking     parking;


    public Address getAddress()
    {
        return address;
    }


    public Coordinates getCoordinates()
    {
        return coordinates;
    }


    public DateTime getDate()
    {
        return date;
    }


    public Parking getParking()
    {
        return parking;
    }


    public void setAddress( Address address )
    {
        this.address = address;
    }


    public void setCoordinates( Coordinates coordinates )
    {
        this.coordinates = coordinates;
    }


    public void setDate( DateTime date )
    {
        this.date = date;
    }


    public void setParking( Parking parking )
    {
        this.parking = parking;
    }


    @Override
    public boolean equals( Object o )
    {
        if ( this == o )
            return true;
        if ( o == null || getClass() != o.getClass() )
            return false;
        DateLocation that = (DateLocation) o;
        return Objects.equals( date, that.date ) && Objects.equals( address, that.address )
                && Objects.equals( coordinates, that.coordinates ) && Objects.equals( parking, that.parking );
    }


    @Override
    public int hashCode()
    {
        return Objects.hash( date, address, coordinates, parking );
    }


    @NonNull
    @Override
    public String toString()
    {
        // Nested values print through their own toString, and null fields print as "null".
        final StringBuilder sb = new StringBuilder( "DateLocation{" );
        sb.append( "date=" ).append( date );
        sb.append( ", address=" ).append( address );
        sb.append( ", coordinates=" ).append( coordinates );
        sb.append( ", parking=" ).append( parking );
        sb.append( '}' );
        return sb.toString();
    }
}
