/*
 * Reads and writes ParkingTimeInterval as a JSON object with two string fields, end and start.
 * parse loops over the object's fields and ignores unknown ones. serialize writes each string only
 * when it is set, so a null end or start is left out rather than written as JSON null.
 */
package com.glide.io.models.booking;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import java.io.IOException;

public final class ParkingTimeInterval$$JsonObjectMapper extends JsonMapper<ParkingTimeInterval> {

  @Override
  public ParkingTimeInterval parse(JsonParser jsonParser) throws IOException {
    ParkingTimeInterval instance = new ParkingTimeInterval();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A JSON null in place of an interval therefore produces a null result rather than an empty
    // interval.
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
  public void parseField(ParkingTimeInterval instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("end".equals(fieldName)) {
      // getValueAsString(null) returns the text of any scalar, so a number such as 8 becomes "8".
      // A JSON null, an object or an array gives null.
      instance.setEnd(jsonParser.getValueAsString(null));
    } else if ("start".equals(fieldName)) {
      instance.setStart(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(ParkingTimeInterval object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.getEnd() != null) {
      jsonGenerator.writeStringField("end", object.getEnd());
    }
    if (object.getStart() != null) {
      jsonGenerator.writeStringField("start", object.getStart());
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
