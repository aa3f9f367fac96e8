/*
 * Converts MemberCustomFieldValue to and from JSON with Jackson's streaming API for LoganSquare.
 * It handles companyCustomField itself by passing it to the CompanyCustomField mapper, and it
 * reads and writes localFilePath directly. Every other key on input, and the remaining output, go
 * to the CustomFieldValue mapper, so that mapper alone reads and writes the inherited fields.
 */
package com.glide.io.models.custom_fields;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import java.io.IOException;

public final class MemberCustomFieldValue$$JsonObjectMapper extends JsonMapper<MemberCustomFieldValue> {
  public static final JsonMapper<CustomFieldValue> parentObjectMapper = LoganSquare.mapperFor(CustomFieldValue.class);
  public static final JsonMapper<CompanyCustomField> COM_GLIDE_IO_MODELS_CUSTOM_FIELDS_COMPANYCUSTOMFIELD__JSONOBJECTMAPPER = LoganSquare.mapperFor(CompanyCustomField.class);

  @Override
  public MemberCustomFieldValue parse(JsonParser jsonParser) throws IOException {
    MemberCustomFieldValue instance = new MemberCustomFieldValue();
    // A parser that has not been advanced yet has no current token, so it is stepped once before
    // the object check.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Anything other than an object, including a JSON null, is skipped whole and yields null
    // rather than an empty instance.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // After parseField, skipChildren drops any nested object or array that a handler left
      // unread; on a scalar value it does nothing.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(MemberCustomFieldValue instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("companyCustomField".equals(fieldName)) {
      instance.setCompanyCustomField(COM_GLIDE_IO_MODELS_CUSTOM_FIELDS_COMPANYCUSTOMFIELD__JSONOBJECTMAPPER.parse(jsonParser));
    } else if ("localFilePath".equals(fieldName)) {
      instance.setLocalFilePath(jsonParser.getValueAsString(null));
    } else {
      parentObjectMapper.parseField(instance, fieldName, jsonParser);
    }
  }

  @Override
  public void serialize(MemberCustomFieldValue object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.getCompanyCustomField() != null) {
      jsonGenerator.writeFieldName("companyCustomField");
      COM_GLIDE_IO_MODELS_CUSTOM_FIELDS_COMPANYCUSTOMFIELD__JSONOBJECTMAPPER.serialize(object.getCompanyCustomField(), jsonGenerator, true);
    }
    if (object.getLocalFilePath() != null) {
      jsonGenerator.writeStringField("localFilePath", object.getLocalFilePath());
    }
    // Parent fields are written with writeStartAndEnd false, so they go into this same object
    // after the two own fields.
    parentObjectMapper.serialize(object, jsonGenerator, false);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
