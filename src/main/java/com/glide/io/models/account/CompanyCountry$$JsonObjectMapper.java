/*
 * LoganSquare JsonMapper for CompanyCountry built on Jackson streaming. parse requires an object
 * at the parser's position and returns null otherwise. It reads companyId, countryCode and name
 * into a new instance and skips unknown keys together with any nested content. serialize emits the
 * three fields in a fixed order and omits each one that is null.
 */
package com.glide.io.models.account;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import java.io.IOException;

public final class CompanyCountry$$JsonObjectMapper extends JsonMapper<CompanyCountry> {

  @Override
  public CompanyCountry parse(JsonParser jsonParser) throws IOException {
    CompanyCountry instance = new CompanyCountry();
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
      // Moves past any array or object the field held, so keys nested inside it are never read as
      // top-level keys.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(CompanyCountry instance, String fieldName, JsonParser jsonParser) throws IOException {
    // All three keys are read as text: a numeric companyId of 42 becomes "42", and an object or
    // array value gives null.
    if ("companyId".equals(fieldName)) {
      instance.setCompanyId(jsonParser.getValueAsString(null));
    } else if ("countryCode".equals(fieldName)) {
      instance.setCountryCode(jsonParser.getValueAsString(null));
    } else if ("name".equals(fieldName)) {
      instance.setName(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(CompanyCountry object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // A null companyId is omitted rather than written as JSON null; the other two fields follow
    // the same rule.
    if (object.getCompanyId() != null) {
      jsonGenerator.writeStringField("companyId", object.getCompanyId());
    }
    if (object.getCountryCode() != null) {
      jsonGenerator.writeStringField("countryCode", object.getCountryCode());
    }
    if (object.getName() != null) {
      jsonGenerator.writeStringField("name", object.getName());
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
