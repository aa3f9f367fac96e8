/*
 * Converts PageInfo to and from a JSON object of three integers using the Jackson streaming API.
 * parse checks the start token, then loops over the fields and hands each value to parseField.
 * serialize writes every property, and its braces are optional so the fields can also sit inside
 * an enclosing object.
 */
package com.glide.io.models.booking;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import java.io.IOException;

public final class PageInfo$$JsonObjectMapper extends JsonMapper<PageInfo> {

  @Override
  public PageInfo parse(JsonParser jsonParser) throws IOException {
    PageInfo instance = new PageInfo();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // Each turn reads a field name, then moves onto its value. skipChildren afterwards jumps over
    // an unknown nested object or array, so that object's inner fields are not read as fields of
    // this page.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(PageInfo instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("number".equals(fieldName)) {
      // getValueAsInt yields 0 for a JSON null or non-numeric text, which matches the value of an
      // absent field.
      instance.setNumber(jsonParser.getValueAsInt());
    } else if ("size".equals(fieldName)) {
      instance.setSize(jsonParser.getValueAsInt());
    } else if ("totalElements".equals(fieldName)) {
      instance.setTotalElements(jsonParser.getValueAsInt());
    }
  }

  @Override
  public void serialize(PageInfo object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    jsonGenerator.writeNumberField("number", object.getNumber());
    jsonGenerator.writeNumberField("size", object.getSize());
    jsonGenerator.writeNumberField("totalElements", object.getTotalElements());
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
