/*
 * Holds the parts of a postal address plus a point coordinate, and builds display strings from
 * them. The generated mapper reads and writes the seven annotated string fields and coordinates.
 * formattedAddressAttributed has no JsonField annotation, so it is only set in code. Each text
 * helper joins a fixed subset of the parts with single-space separators and skips empty ones. The
 * helpers differ only in which parts they use and in what they return when no part is present.
 * Equality and hashing look only at the seven string fields.
 */
package com.glide.io.models.account;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.glide.io.models.booking.Coordinates;

import app.support.util.AppUtils;

import java.util.Objects;

/**
 * A physical address, mapped to and from JSON with LoganSquare.
 */
@JsonObject
public class Address
{
	@JsonField
	public String streetNumber;

	@JsonField
	public String streetName;

	@JsonField
	public String city;

	@JsonField
	public String postalCode;

	@JsonField
	public String country;

	@JsonField
	public String countryCode;

	// Point coordinate.
	@JsonField
	public Coordinates coordinates;

	@JsonField
	public String formattedAddress;

	/**
	 * The mapper neither reads nor writes this field, and equals, hashCode and toString ignore it.
	 */
	public String formattedAddressAttributed;

	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		// Because of the exact-class test, a subclass instance never equals an Address, even when
		// its fields match. coordinates is not compared, so two addresses that differ only in
		// their point are equal.
		if (!(o instanceof Address) || Address.class != o.getClass()) return false;
		Address address = (Address) o;
		return !(!Objects.equals(streetNumber, address.streetNumber) || !Objects.equals(streetName, address.streetName) ||
				!Objects.equals(city, address.city) || !Objects.equals(postalCode, address.postalCode) ||
				!Objects.equals(country, address.country) || !Objects.equals(countryCode, address.countryCode) ||
				!Objects.equals(formattedAddress, address.formattedAddress));
	}

	public String getAddressText()
	{
		String addressText = "";

		// Parts are added in the order street number, street name, city. A separator is inserted
		// only when text already comes before the part, so nothing is prepended when the earlier
		// parts are empty.
		if (!TextUtils.isEmpty(streetNumber))
			addressText = streetNumber;

		if (!TextUtils.isEmpty(streetName))
		{
			if (!TextUtils.isEmpty(addressText))
				addressText = AppUtils.concatTwoStrings(addressText, " ");
			addressText = AppUtils.newBuilderWithString(addressText)
					.append(streetName)
					.toString();
		}

		if (!TextUtils.isEmpty(city))
		{
			if (!TextUtils.isEmpty(addressText))
				addressText = AppUtils.concatTwoStrings(addressText, " ");
			addressText = AppUtils.newBuilderWithString(addressText)
					.append(city)
					.toString();
		}

		// If none of the three parts is set, formattedAddress is returned instead, and it may
		// itself be null. For example, an Address with only formattedAddress set returns that
		// string unchanged.
		if (TextUtils.isEmpty(addressText))
			addressText = formattedAddress;

		return addressText;
	}

	public String getCity()
	{
		return city;
	}

	public String getCityText()
	{
		String addressText = "";

		if (!TextUtils.isEmpty(postalCode))
			addressText = postalCode;

		if (!TextUtils.isEmpty(city))
		{
			if (!TextUtils.isEmpty(addressText))
				addressText = AppUtils.concatTwoStrings(addressText, " ");
			addressText = AppUtils.newBuilderWithString(addressText)
					.append(city)
					.toString();
		}

		// Falls back to country when there is neither a postal code nor a city. If country is also
		// empty, the result becomes null, so callers get null rather than an empty string when no
		// part is known.
		if (TextUtils.isEmpty(addressText))
			addressText = country;
		if (TextUtils.isEmpty(addressText))
			addressText = null;

		return addressText;
	}

	public Coordinates getCoordinates()
	{
		return coordinates;
	}

	public String getCountry()
	{
		return country;
	}

	public String getCountryCode()
	{
		return countryCode;
	}

	public String getFormattedAddress()
	{
		return formattedAddress;
	}

	public String getFormattedAddressAttributed()
	{
		return formattedAddressAttributed;
	}

	/**
	 * Unlike the other text helpers, this one has no fallback: when all five parts are empty it
	 * returns an empty string, never null.
	 */
	public String getFullAddressText()
	{
		String addressText = "";

		if (!TextUtils.isEmpty(streetNumber))
			addressText = streetNumber;

		if (!TextUtils.isEmpty(streetName))
		{
			if (!TextUtils.isEmpty(addressText))
				addressText = AppUtils.concatTwoStrings(addressText, " ");
			addressText = AppUtils.newBuilderWithString(addressText)
					.append(streetName)
					.toString();
		}

		if (!TextUtils.isEmpty(city))
		{
			if (!TextUtils.isEmpty(addressText))
				addressText = AppUtils.concatTwoStrings(addressText, " ");
			addressText = AppUtils.newBuilderWithString(addressText)
					.append(city)
					.toString();
		}

		if (!TextUtils.isEmpty(postalCode))
		{
			if (!TextUtils.isEmpty(addressText))
				addressText = AppUtils.concatTwoStrings(addressText, " ");
			addressText = AppUtils.newBuilderWithString(addressText)
					.append(postalCode)
					.toString();
		}

		if (!TextUtils.isEmpty(country))
		{
			if (!TextUtils.isEmpty(addressText))
				addressText = AppUtils.concatTwoStrings(addressText, " ");
			addressText = AppUtils.newBuilderWithString(addressText)
					.append(country)
					.toString();
		}

		return addressText;
	}

	public String getPostalCode()
	{
		return postalCode;
	}

	public String getStreetName()
	{
		return streetName;
	}

	public String getStreetNumber()
	{
		return streetNumber;
	}

	public String getStreetText()
	{
		String addressText = "";

		if (!TextUtils.isEmpty(streetNumber))
			addressText = streetNumber;

		if (!TextUtils.isEmpty(streetName))
		{
			if (!TextUtils.isEmpty(addressText))
				addressText = AppUtils.concatTwoStrings(addressText, " ");
			addressText = AppUtils.newBuilderWithString(addressText)
					.append(streetName)
					.toString();
		}

		// An empty result becomes null, so an address with only a city or a formatted address has
		// no street text.
		if (TextUtils.isEmpty(addressText))
			addressText = null;

		return addressText;
	}

	@Override
	public int hashCode()
	{
		// Hashes the same seven fields that equals compares, so equal objects get equal hashes.
		// coordinates is left out of both.
		return Objects.hash(streetNumber, streetName, city, postalCode,
				country, countryCode, formattedAddress);
	}

	public void setCity(String city)
	{
		this.city = city;
	}

	public void setCoordinates(Coordinates coordinates)
	{
		this.coordinates = coordinates;
	}

	public void setCountry(String country)
	{
		this.country = country;
	}

	public void setCountryCode(String countryCode)
	{
		this.countryCode = countryCode;
	}

	public void setFormattedAddress(String formattedAddress)
	{
		this.formattedAddress = formattedAddress;
	}

	public void setFormattedAddressAttributed(String formattedAddressAttributed)
	{
		this.formattedAddressAttributed = formattedAddressAttributed;
	}

	public void setPostalCode(String postalCode)
	{
		this.postalCode = postalCode;
	}

	public void setStreetName(String streetName)
	{
		this.streetName = streetName;
	}

	public void setStreetNumber(String streetNumber)
	{
		this.streetNumber = streetNumber;
	}

	@NonNull
	@Override
	public String toString()
	{
		// Builds text of the form Address{streetNumber='…', …} over the seven fields that equals
		// compares, in the same order. coordinates and formattedAddressAttributed are not
		// included.
		StringBuilder stringBuilder = AppUtils.newBuilderWithString("Address{streetNumber='");
		AppUtils.appendStringCharString(stringBuilder, streetNumber, '\'', ", streetName='");
		AppUtils.appendStringCharString(stringBuilder, streetName, '\'', ", city='");
		AppUtils.appendStringCharString(stringBuilder, city, '\'', ", postalCode='");
		AppUtils.appendStringCharString(stringBuilder, postalCode, '\'', ", country='");
		AppUtils.appendStringCharString(stringBuilder, country, '\'', ", countryCode='");
		AppUtils.appendStringCharString(stringBuilder, countryCode, '\'', ", formattedAddress='");
		return stringBuilder.append(formattedAddress)
				.append('\'')
				.append('}')
				.toString();
	}
}
