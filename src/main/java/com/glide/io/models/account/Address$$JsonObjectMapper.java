/*
 * Converts between JSON objects and Address using Jackson's streaming parser and generator as a
 * LoganSquare mapper. parse walks one object's fields and hands each name and value to parseField,
 * which sets the matching property. serialize writes each non-null property back under the same
 * names. The nested coordinates value is handled in both directions by the Coordinates mapper held
 * in the static field.
 */
package com.glide.io.models.account;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.glide.io.models.booking.Coordinates;

import java.io.IOException;

public final class Address$$JsonObjectMapper extends JsonMapper<Address> {
  /**
   * Looked up once when the class initializes and shared by parse and serialize for the nested
   * coordinates object.
   */
  public static final JsonMapper<Coordinates> COM_GLIDE_IO_MODELS_BOOKING_COORDINATES__JSONOBJECTMAPPER = LoganSquare.mapperFor(Coordinates.class);

  @Override
  public Address parse(JsonParser jsonParser) throws IOException {
    Address instance = new Address();
    // A fresh parser has no current token yet, so it is moved onto the first one. A parser that is
    // already positioned, as for a nested field, is left where it is.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A JSON null, array or scalar is skipped and yields null rather than an empty Address.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // When parseField ignores an unknown field whose value is an object or array, this skips its
      // contents so the loop resumes at the next name.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(Address instance, String fieldName, JsonParser jsonParser) throws IOException {
    // Unlisted names are ignored. getValueAsString(null) gives null for a JSON null, object or
    // array value.
    if ("city".equals(fieldName)) {
      instance.setCity(jsonParser.getValueAsString(null));
    } else if ("coordinates".equals(fieldName)) {
      instance.setCoordinates(COM_GLIDE_IO_MODELS_BOOKING_COORDINATES__JSONOBJECTMAPPER.parse(jsonParser));
    } else if ("country".equals(fieldName)) {
      instance.setCountry(jsonParser.getValueAsString(null));
    } else if ("countryCode".equals(fieldName)) {
      instance.setCountryCode(jsonParser.getValueAsString(null));
    } else if ("formattedAddress".equals(fieldName)) {
      instance.setFormattedAddress(jsonParser.getValueAsString(null));
    } else if ("postalCode".equals(fieldName)) {
      instance.setPostalCode(jsonParser.getValueAsString(null));
    } else if ("streetName".equals(fieldName)) {
      instance.setStreetName(jsonParser.getValueAsString(null));
    } else if ("streetNumber".equals(fieldName)) {
      instance.setStreetNumber(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(Address object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // Null properties are omitted rather than written as JSON null.
    if (object.getCity() != null) {
      jsonGenerator.writeStringField("city", object.getCity());
    }
    if (object.getCoordinates() != null) {
      jsonGenerator.writeFieldName("coordinates");
      // Passing true makes the nested mapper write its own braces under the key.
      COM_GLIDE_IO_MODELS_BOOKING_COORDINATES__JSONOBJECTMAPPER.serialize(object.getCoordinates(), jsonGenerator, true);
    }
    if (object.getCountry() != null) {
      jsonGenerator.writeStringField("country", object.getCountry());
    }
    if (object.getCountryCode() != null) {
      jsonGenerator.writeStringField("countryCode", object.getCountryCode());
    }
    if (object.getFormattedAddress() != null) {
      jsonGenerator.writeStringField("formattedAddress", object.getFormattedAddress());
    }
    if (object.getPostalCode() != null) {
      jsonGenerator.writeStringField("postalCode", object.getPostalCode());
    }
    if (object.getStreetName() != null) {
      jsonGenerator.writeStringField("streetName", object.getStreetName());
    }
    if (object.getStreetNumber() != null) {
      jsonGenerator.writeStringField("streetNumber", object.getStreetNumber());
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
