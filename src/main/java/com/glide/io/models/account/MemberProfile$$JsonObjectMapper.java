/*
 * Converts MemberProfile to and from a JSON object with an "active" flag and three strings: "id",
 * "superCompanyId" and "superCompanyName". parse reads field by field through parseField and
 * ignores any other names. serialize always writes the flag and writes each string only when it is
 * set.
 */
package com.glide.io.models.account;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import java.io.IOException;

public final class MemberProfile$$JsonObjectMapper extends JsonMapper<MemberProfile> {

  @Override
  public MemberProfile parse(JsonParser jsonParser) throws IOException {
    MemberProfile instance = new MemberProfile();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      // A JSON null or other non-object value gives null, so callers must handle a missing
      // profile.
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips the full value of any unknown object or array field, which keeps the loop on field
      // names.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(MemberProfile instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("active".equals(fieldName)) {
      // A JSON null or text other than a boolean reads as false, the same as an absent "active"
      // field.
      instance.setActive(jsonParser.getValueAsBoolean());
    } else if ("id".equals(fieldName)) {
      // Numbers and booleans are kept as their text, while a JSON null, object or array gives
      // null.
      instance.setId(jsonParser.getValueAsString(null));
    } else if ("superCompanyId".equals(fieldName)) {
      instance.setSuperCompanyId(jsonParser.getValueAsString(null));
    } else if ("superCompanyName".equals(fieldName)) {
      instance.setSuperCompanyName(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(MemberProfile object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // The flag is written even when false, so a parsed copy of the output always has it set
    // explicitly.
    jsonGenerator.writeBooleanField("active", object.isActive());
    if (object.getId() != null) {
      jsonGenerator.writeStringField("id", object.getId());
    }
    // Unset strings are left out entirely, so a round trip keeps them null.
    if (object.getSuperCompanyId() != null) {
      jsonGenerator.writeStringField("superCompanyId", object.getSuperCompanyId());
    }
    if (object.getSuperCompanyName() != null) {
      jsonGenerator.writeStringField("superCompanyName", object.getSuperCompanyName());
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
