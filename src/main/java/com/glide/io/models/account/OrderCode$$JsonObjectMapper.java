/*
 * Converts OrderCode to and from a JSON object with one "orderCode" string. parse checks for an
 * opening brace and reads fields through parseField until the closing brace, and serialize writes
 * the code only when it is set.
 */
package com.glide.io.models.account;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import java.io.IOException;

public final class OrderCode$$JsonObjectMapper extends JsonMapper<OrderCode> {

  @Override
  public OrderCode parse(JsonParser jsonParser) throws IOException {
    OrderCode instance = new OrderCode();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      // A JSON null or other non-object value gives null instead of an OrderCode.
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips the body of an unknown field that holds an object or array.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(OrderCode instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("orderCode".equals(fieldName)) {
      // getValueAsString(null) keeps a number as text, for example 123 becomes "123", and gives
      // null for a JSON null.
      instance.setOrderCode(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(OrderCode object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // A null code is left out, so the output may be an empty object {}.
    if (object.getOrderCode() != null) {
      jsonGenerator.writeStringField("orderCode", object.getOrderCode());
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
