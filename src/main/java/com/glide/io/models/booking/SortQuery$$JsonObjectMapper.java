/*
 * Converts SortQuery to and from JSON. parse walks the object fields and hands each one to
 * parseField. parseField keeps only "direction" and "property" as strings. serialize writes each
 * of them only when it is non-null.
 */
package com.glide.io.models.booking;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class SortQuery$$JsonObjectMapper extends JsonMapper<SortQuery> {
  @Override
  public SortQuery parse(JsonParser jsonParser) throws IOException {
    SortQuery instance = new SortQuery();
    // Advances onto the first token when parse is called at the very start of a stream.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      // A non-object value such as a JSON null yields null rather than an empty query.
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips any nested value of an unknown field so the loop stays on field boundaries.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(SortQuery instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("direction".equals(fieldName)) {
      // A JSON null or a non-scalar value leaves direction null.
      instance.setDirection(jsonParser.getValueAsString(null));
    } else if ("property".equals(fieldName)) {
      instance.setProperty(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(SortQuery object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // Null fields are left out, so an empty SortQuery serializes to an empty object.
    if (object.getDirection() != null) {
      jsonGenerator.writeStringField("direction", object.getDirection());
    }
    if (object.getProperty() != null) {
      jsonGenerator.writeStringField("property", object.getProperty());
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
