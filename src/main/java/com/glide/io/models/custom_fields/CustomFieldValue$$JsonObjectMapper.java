/*
 * Reads and writes CustomFieldValue as a flat JSON object with two string keys,
 * companyCustomFieldId and value. parse moves the parser onto the object, loops over its keys and
 * lets parseField set the matching property. serialize writes each key only when its property is
 * not null.
 */
package com.glide.io.models.custom_fields;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class CustomFieldValue$$JsonObjectMapper extends JsonMapper<CustomFieldValue> {
  @Override
  public CustomFieldValue parse(JsonParser jsonParser) throws IOException {
    CustomFieldValue instance = new CustomFieldValue();
    // An unadvanced parser is stepped onto its first token; one already positioned by an outer
    // mapper is left alone.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Non-object input such as JSON null gives null.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // An object or array under any key is skipped here; under a known key, getValueAsString has
      // already returned null for it.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(CustomFieldValue instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("companyCustomFieldId".equals(fieldName)) {
      // Numbers and booleans are stored as their text, and JSON null gives null.
      instance.setCompanyCustomFieldId(jsonParser.getValueAsString(null));
    }
    else if ("value".equals(fieldName)) {
      instance.setValue(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(CustomFieldValue object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.getCompanyCustomFieldId() != null) {
      jsonGenerator.writeStringField("companyCustomFieldId", object.getCompanyCustomFieldId());
    }
    if (object.getValue() != null) {
      jsonGenerator.writeStringField("value", object.getValue());
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
