/*
 * Reads and writes the Error model as JSON with LoganSquare over Jackson streaming. parse walks
 * one object and passes each key to parseField, which fills status, errorCode, message and the
 * validationErrors string array and skips unknown keys. serialize writes the same fields back,
 * omitting null strings and a null array but always writing status.
 */
package com.glide.io.models.booking;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;

public final class Error$$JsonObjectMapper extends JsonMapper<Error> {
  @Override
  public Error parse(JsonParser jsonParser) throws IOException {
    Error instance = new Error();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A value that is not an object, such as JSON null, returns null instead of an Error.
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
  public void parseField(Error instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("errorCode".equals(fieldName)) {
      // A JSON null here gives a null string because of the null default.
      instance.setErrorCode(jsonParser.getValueAsString(null));
    } else if ("message".equals(fieldName)) {
      instance.setMessage(jsonParser.getValueAsString(null));
    } else if ("status".equals(fieldName)) {
      // getValueAsInt gives 0 for a null or non-numeric value.
      instance.setStatus(jsonParser.getValueAsInt());
    } else if ("validationErrors".equals(fieldName)) {
      // Only a real array is read; null or any other token sets the field to null. Each element is
      // read as a string, so ["a", null] becomes {"a", null}.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<String> values = new ArrayList<String>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          
          values.add(jsonParser.getValueAsString(null));
        }
        instance.setValidationErrors(values.toArray(new String[values.size()]));
      } else {
        instance.setValidationErrors(null);
      }
    }
  }

  @Override
  public void serialize(Error object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.getErrorCode() != null) {
      jsonGenerator.writeStringField("errorCode", object.getErrorCode());
    }
    if (object.getMessage() != null) {
      jsonGenerator.writeStringField("message", object.getMessage());
    }
    // status is a primitive, so it is written every time, including 0.
    jsonGenerator.writeNumberField("status", object.getStatus());
    String[] validationErrors = object.getValidationErrors();
    if (validationErrors != null) {
      jsonGenerator.writeFieldName("validationErrors");
      jsonGenerator.writeStartArray();
      // Null entries are dropped, so {"a", null} is written as ["a"] and comes back one element
      // shorter.
      for (String value : validationErrors) {
        if (value != null) {
        jsonGenerator.writeString(value);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
