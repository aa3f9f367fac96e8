/*
 * Converts NPS objects to and from JSON with two keys, comment and value. parse walks the object
 * and passes each key to parseField, ignoring unknown keys. serialize writes them back, leaving
 * out a null comment.
 */
package com.glide.io.models.booking;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class NPS$$JsonObjectMapper extends JsonMapper<NPS> {

  @Override
  public NPS parse(JsonParser jsonParser) throws IOException {
    NPS instance = new NPS();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A JSON null or other non-object value yields null rather than an empty NPS.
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
  public void parseField(NPS instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("comment".equals(fieldName)) {
      // A JSON null comment stays null. A numeric comment is kept as its text.
      instance.setComment(jsonParser.getValueAsString(null));
    } else if ("value".equals(fieldName)) {
      // getValueAsInt converts a text value such as "7" to 7 and turns null or unparsable input
      // into 0. A fractional number such as 8.7 is cut to 8.
      instance.setValue(jsonParser.getValueAsInt());
    }
  }

  @Override
  public void serialize(NPS object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.getComment() != null) {
      jsonGenerator.writeStringField("comment", object.getComment());
    }
    // value is always written, so an unset score goes out as 0.
    jsonGenerator.writeNumberField("value", object.getValue());
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
