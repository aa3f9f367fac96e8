/*
 * Converts PageQuery objects to and from JSON with two integer keys, number and size. parse starts
 * from a new PageQuery, so any key absent from the input keeps its field default. serialize always
 * writes both keys.
 */
package com.glide.io.models.booking;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class PageQuery$$JsonObjectMapper extends JsonMapper<PageQuery> {

  @Override
  public PageQuery parse(JsonParser jsonParser) throws IOException {
    // The no-arg constructor keeps the defaults number 1 and size DefaultPageSize, and parsing
    // overwrites only the keys that are present.
    PageQuery instance = new PageQuery();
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
  public void parseField(PageQuery instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("number".equals(fieldName)) {
      // {"size":20} yields number 1 and size 20. {"number":null} sets number to 0, because
      // getValueAsInt returns 0 for null.
      instance.setNumber(jsonParser.getValueAsInt());
    } else if ("size".equals(fieldName)) {
      instance.setSize(jsonParser.getValueAsInt());
    }
  }

  @Override
  public void serialize(PageQuery object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // Both fields are primitives and always written, so {"number":1,"size":10} comes out even for
    // an untouched instance.
    jsonGenerator.writeNumberField("number", object.getNumber());
    jsonGenerator.writeNumberField("size", object.getSize());
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
