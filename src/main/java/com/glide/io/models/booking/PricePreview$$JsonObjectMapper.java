/*
 * Reads and writes a PricePreview, whose only field is newPrice. parse runs the field loop,
 * parseField keeps only newPrice, and serialize always writes it.
 */
package com.glide.io.models.booking;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class PricePreview$$JsonObjectMapper extends JsonMapper<PricePreview> {
  @Override
  public PricePreview parse(JsonParser jsonParser) throws IOException {
    PricePreview instance = new PricePreview();
    // Steps onto the first token only for a parser that has not started yet.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A value that is not an object, such as null, is skipped and gives null.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Jumps over any object or array under a key that is ignored, so the parser lands on the
      // next field name.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(PricePreview instance, String fieldName, JsonParser jsonParser) throws IOException {
    // A JSON null gives 0.0, and a numeric string such as "12.5" is converted to 12.5.
    if ("newPrice".equals(fieldName)) {
      instance.setNewPrice(jsonParser.getValueAsDouble());
    }
  }

  @Override
  public void serialize(PricePreview object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    // Always written, so a price that was never set goes out as 0.0.
    jsonGenerator.writeNumberField("newPrice", object.getNewPrice());
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
