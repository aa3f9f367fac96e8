/*
 * Converts EmailUsage to and from a JSON object with a single boolean "used" field. parse moves
 * through the object one field at a time and passes each name to parseField; serialize writes the
 * flag back.
 */
package com.glide.io.models.account;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import java.io.IOException;

public final class EmailUsage$$JsonObjectMapper extends JsonMapper<EmailUsage> {

  @Override
  public EmailUsage parse(JsonParser jsonParser) throws IOException {
    EmailUsage instance = new EmailUsage();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      // A JSON null, array or scalar yields null instead of an instance. skipChildren first steps
      // over an array or object so the parser stays aligned for the caller.
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // An unknown field whose value is an object or array is skipped whole here. After a scalar
      // value this call does nothing.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(EmailUsage instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("used".equals(fieldName)) {
      // A JSON null or a value that cannot be converted reads as false, the same as the field's
      // default when it is absent.
      instance.setUsed(jsonParser.getValueAsBoolean());
    }
  }

  @Override
  public void serialize(EmailUsage object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    jsonGenerator.writeBooleanField("used", object.isUsed());
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
