/*
 * Converts FuelLevel objects to and from JSON through LoganSquare's JsonMapper, using Jackson
 * streaming. parse reads one object and passes each value to parseField, which sets id or
 * percentage. serialize writes id only when it is non-null and always writes percentage, taking it
 * from the capped getter.
 */
package com.glide.io.models.booking;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class FuelLevel$$JsonObjectMapper extends JsonMapper<FuelLevel> {
  @Override
  public FuelLevel parse(JsonParser jsonParser) throws IOException {
    FuelLevel instance = new FuelLevel();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Non-object input is skipped and gives null.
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
  public void parseField(FuelLevel instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("id".equals(fieldName)) {
      instance.setId(jsonParser.getValueAsString(null));
    } else if ("percentage".equals(fieldName)) {
      // getValueAsInt returns 0 when the value cannot be converted, such as a JSON null or an
      // unparseable string.
      instance.setPercentage(jsonParser.getValueAsInt());
    }
  }

  @Override
  public void serialize(FuelLevel object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.getId() != null) {
      jsonGenerator.writeStringField("id", object.getId());
    }
    // getPercentage caps the value at 100, so a stored 130 is written as 100. Output can therefore
    // differ from the raw field.
    jsonGenerator.writeNumberField("percentage", object.getPercentage());
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
