/*
 * Reads and writes SearchAddress JSON. parse advances through one object and passes each key to
 * parseField, which sets formattedAddress from the value text and builds coordinates with the
 * shared Coordinates mapper. serialize emits coordinates and then formattedAddress, and drops
 * whichever of them is null.
 */
package com.glide.io.models.booking;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class SearchAddress$$JsonObjectMapper extends JsonMapper<SearchAddress> {
  /**
   * Obtained once at class load and shared by parsing and serializing of the nested coordinates
   * object.
   */
  public static final JsonMapper<Coordinates> COM_GLIDE_IO_MODELS_BOOKING_COORDINATES__JSONOBJECTMAPPER = LoganSquare.mapperFor(Coordinates.class);

  @Override
  public SearchAddress parse(JsonParser jsonParser) throws IOException {
    SearchAddress instance = new SearchAddress();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Anything other than an object, a JSON null included, is skipped and parse returns null.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // skipChildren after each field steps over an object or array value that parseField did not
    // read, for example one under an unknown key, so the next token read is a field name or the
    // closing brace.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(SearchAddress instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("coordinates".equals(fieldName)) {
      // A null or non-object coordinates value sets the field to null, because the nested parse
      // returns null for it.
      instance.setCoordinates(COM_GLIDE_IO_MODELS_BOOKING_COORDINATES__JSONOBJECTMAPPER.parse(jsonParser));
    } else if ("formattedAddress".equals(fieldName)) {
      instance.setFormattedAddress(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(SearchAddress object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // With writeStartAndEnd false only the inner fields are written, for a caller that manages the
    // surrounding object itself.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.getCoordinates() != null) {
      jsonGenerator.writeFieldName("coordinates");
      COM_GLIDE_IO_MODELS_BOOKING_COORDINATES__JSONOBJECTMAPPER.serialize(object.getCoordinates(), jsonGenerator, true);
    }
    if (object.getFormattedAddress() != null) {
      jsonGenerator.writeStringField("formattedAddress", object.getFormattedAddress());
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
