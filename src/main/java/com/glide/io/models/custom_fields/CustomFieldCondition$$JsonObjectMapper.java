/*
 * Maps CustomFieldCondition to and from a JSON object with an integer position and an
 * expected-value string. parse reads the fields one by one through parseField. serialize always
 * writes the position, and writes the expected value only when it is set.
 */
package com.glide.io.models.custom_fields;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import java.io.IOException;

public final class CustomFieldCondition$$JsonObjectMapper extends JsonMapper<CustomFieldCondition> {

  @Override
  public CustomFieldCondition parse(JsonParser jsonParser) throws IOException {
    CustomFieldCondition instance = new CustomFieldCondition();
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
  public void parseField(CustomFieldCondition instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("dependsOnPosition".equals(fieldName)) {
      // A JSON null or non-numeric text reads as position 0, which the written output cannot tell
      // apart from a real position 0.
      instance.setDependsOnPosition(jsonParser.getValueAsInt());
    } else if ("expectedValueForPosition".equals(fieldName)) {
      // Any scalar is accepted as text, so JSON true becomes "true" and 5 becomes "5". A null
      // yields null, which serialize then leaves out.
      instance.setExpectedValueForPosition(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(CustomFieldCondition object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    jsonGenerator.writeNumberField("dependsOnPosition", object.getDependsOnPosition());
    if (object.getExpectedValueForPosition() != null) {
      jsonGenerator.writeStringField("expectedValueForPosition", object.getExpectedValueForPosition());
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
