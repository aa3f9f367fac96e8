/*
 * Converts RideSharingInfo to and from JSON through the LoganSquare JsonMapper contract on
 * Jackson's streaming parser and generator. parse walks one object's tokens and hands each key to
 * parseField, which fills bookingId from the value text and delegates owner to the shared Owner
 * mapper. serialize writes the same two keys and leaves out any that are null.
 */
package com.glide.io.models.booking;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class RideSharingInfo$$JsonObjectMapper extends JsonMapper<RideSharingInfo> {
  /**
   * Looked up once when the class loads and reused by both parse and serialize for the nested
   * owner object.
   */
  public static final JsonMapper<Owner> COM_GLIDE_IO_MODELS_BOOKING_OWNER__JSONOBJECTMAPPER = LoganSquare.mapperFor(Owner.class);

  @Override
  public RideSharingInfo parse(JsonParser jsonParser) throws IOException {
    RideSharingInfo instance = new RideSharingInfo();
    // A fresh parser has no current token yet, so it is advanced once; a caller that already
    // placed the parser on START_OBJECT skips this step.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Any value other than an object, JSON null included, is skipped whole and yields null rather
    // than an empty instance.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // Each pass reads a FIELD_NAME, steps onto its value and lets parseField consume it.
    // skipChildren then jumps past any object or array left unread, such as one under an unknown
    // key, so the loop stays on field names.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(RideSharingInfo instance, String fieldName, JsonParser jsonParser) throws IOException {
    // Keys other than these two fall through and are ignored, and getValueAsString(null) gives
    // null for a JSON null value.
    if ("bookingId".equals(fieldName)) {
      instance.setBookingId(jsonParser.getValueAsString(null));
    } else if ("owner".equals(fieldName)) {
      instance.setOwner(COM_GLIDE_IO_MODELS_BOOKING_OWNER__JSONOBJECTMAPPER.parse(jsonParser));
    }
  }

  @Override
  public void serialize(RideSharingInfo object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // With false, only the inner fields are written, for a caller that opens and closes the
    // surrounding object itself.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.getBookingId() != null) {
      jsonGenerator.writeStringField("bookingId", object.getBookingId());
    }
    if (object.getOwner() != null) {
      jsonGenerator.writeFieldName("owner");
      // true makes the Owner mapper wrap the owner in its own braces right after the field name.
      COM_GLIDE_IO_MODELS_BOOKING_OWNER__JSONOBJECTMAPPER.serialize(object.getOwner(), jsonGenerator, true);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
