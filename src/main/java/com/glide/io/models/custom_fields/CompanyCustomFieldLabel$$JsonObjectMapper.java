/*
 * Maps CompanyCustomFieldLabel to and from a JSON object holding two strings, label and language.
 * parse loops over the fields and sets the known ones through parseField. serialize omits either
 * string when it is null, so a label with no language is written as a one-field object.
 */
package com.glide.io.models.custom_fields;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import java.io.IOException;

public final class CompanyCustomFieldLabel$$JsonObjectMapper extends JsonMapper<CompanyCustomFieldLabel> {

  @Override
  public CompanyCustomFieldLabel parse(JsonParser jsonParser) throws IOException {
    CompanyCustomFieldLabel instance = new CompanyCustomFieldLabel();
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
      // Skips the content of any nested value that parseField did not read, such as an object
      // under an unknown key.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(CompanyCustomFieldLabel instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("label".equals(fieldName)) {
      // A non-string scalar is kept as its text, so a numeric label 12 is stored as "12". A null,
      // an object or an array gives null.
      instance.setLabel(jsonParser.getValueAsString(null));
    } else if ("language".equals(fieldName)) {
      instance.setLanguage(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(CompanyCustomFieldLabel object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.getLabel() != null) {
      jsonGenerator.writeStringField("label", object.getLabel());
    }
    if (object.getLanguage() != null) {
      jsonGenerator.writeStringField("language", object.getLanguage());
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
