/*
 * Streams ChangePassword to and from JSON with Jackson for LoganSquare. parse expects the parser
 * at or before an opening brace. It copies currentPassword and newPassword into a new instance
 * through the setters and ignores every other key. serialize writes only the fields that are not
 * null.
 */
package com.glide.io.models.account;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import java.io.IOException;

public final class ChangePassword$$JsonObjectMapper extends JsonMapper<ChangePassword> {

  @Override
  public ChangePassword parse(JsonParser jsonParser) throws IOException {
    ChangePassword instance = new ChangePassword();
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
  public void parseField(ChangePassword instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("currentPassword".equals(fieldName)) {
      // getValueAsString(null) returns null for JSON null, an object or an array, and the text of
      // any scalar, so a numeric value arrives as its digits.
      instance.setCurrentPassword(jsonParser.getValueAsString(null));
    } else if ("newPassword".equals(fieldName)) {
      instance.setNewPassword(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(ChangePassword object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // With writeStartAndEnd false, the fields go into an object that the caller has already opened
    // and will close.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.getCurrentPassword() != null) {
      jsonGenerator.writeStringField("currentPassword", object.getCurrentPassword());
    }
    if (object.getNewPassword() != null) {
      // Null fields are left out, so new ChangePassword("a", null) serializes as
      // {"currentPassword":"a"}.
      jsonGenerator.writeStringField("newPassword", object.getNewPassword());
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
