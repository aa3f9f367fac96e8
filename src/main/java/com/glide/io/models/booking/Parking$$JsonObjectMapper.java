/*
 * Maps Parking to and from JSON, and delegates the nested address, coordinates and site objects to
 * the mappers LoganSquare provides for those classes. parse reads field by field through
 * parseField. serialize writes each non-null string and object, and always writes the boolean.
 * Each nested mapper is called after its field name with writeStartAndEnd set to true, so it is
 * asked to write its own braces.
 */
package com.glide.io.models.booking;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.glide.io.models.account.Address;
import java.io.IOException;

public final class Parking$$JsonObjectMapper extends JsonMapper<Parking> {
  /**
   * Looked up once when this class loads and reused for every nested address, coordinates or site
   * value.
   */
  public static final JsonMapper<Address> COM_GLIDE_IO_MODELS_BOOKING_ADDRESS__JSONOBJECTMAPPER = LoganSquare.mapperFor(Address.class);
  public static final JsonMapper<Coordinates> COM_GLIDE_IO_MODELS_BOOKING_COORDINATES__JSONOBJECTMAPPER = LoganSquare.mapperFor(Coordinates.class);
  public static final JsonMapper<Site> COM_GLIDE_IO_MODELS_BOOKING_SITE__JSONOBJECTMAPPER = LoganSquare.mapperFor(Site.class);

  @Override
  public Parking parse(JsonParser jsonParser) throws IOException {
    Parking instance = new Parking();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(Parking instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("additionalInformation".equals(fieldName)) {
      instance.setAdditionalInformation(jsonParser.getValueAsString(null));
    } else if ("address".equals(fieldName)) {
      // The nested mapper gets the parser already on the value token, and whatever it returns,
      // including null, replaces the address. The outer skipChildren still skips anything it left
      // unread.
      instance.setAddress(COM_GLIDE_IO_MODELS_BOOKING_ADDRESS__JSONOBJECTMAPPER.parse(jsonParser));
    } else if ("coordinates".equals(fieldName)) {
      instance.setCoordinates(COM_GLIDE_IO_MODELS_BOOKING_COORDINATES__JSONOBJECTMAPPER.parse(jsonParser));
    } else if ("id".equals(fieldName)) {
      instance.setId(jsonParser.getValueAsString(null));
    } else if ("name".equals(fieldName)) {
      instance.setName(jsonParser.getValueAsString(null));
    } else if ("pluggedCheck".equals(fieldName)) {
      // getValueAsBoolean is true for JSON true, for a non-zero integer or for the text "true". A
      // null or anything else gives false.
      instance.setPluggedCheck(jsonParser.getValueAsBoolean());
    } else if ("site".equals(fieldName)) {
      instance.setSite(COM_GLIDE_IO_MODELS_BOOKING_SITE__JSONOBJECTMAPPER.parse(jsonParser));
    }
  }

  @Override
  public void serialize(Parking object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.getAdditionalInformation() != null) {
      jsonGenerator.writeStringField("additionalInformation", object.getAdditionalInformation());
    }
    // Reads the field directly because getAddress returns only the address text as a String.
    // Writing the nested JSON needs the Address object itself.
    if (object.address != null) {
      jsonGenerator.writeFieldName("address");
      COM_GLIDE_IO_MODELS_BOOKING_ADDRESS__JSONOBJECTMAPPER.serialize(object.address, jsonGenerator, true);
    }
    if (object.getCoordinates() != null) {
      jsonGenerator.writeFieldName("coordinates");
      COM_GLIDE_IO_MODELS_BOOKING_COORDINATES__JSONOBJECTMAPPER.serialize(object.getCoordinates(), jsonGenerator, true);
    }
    if (object.getId() != null) {
      jsonGenerator.writeStringField("id", object.getId());
    }
    if (object.getName() != null) {
      jsonGenerator.writeStringField("name", object.getName());
    }
    // Always written, even when false, since a primitive has no absent state.
    jsonGenerator.writeBooleanField("pluggedCheck", object.getPluggedCheck());
    if (object.getSite() != null) {
      jsonGenerator.writeFieldName("site");
      COM_GLIDE_IO_MODELS_BOOKING_SITE__JSONOBJECTMAPPER.serialize(object.getSite(), jsonGenerator, true);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
