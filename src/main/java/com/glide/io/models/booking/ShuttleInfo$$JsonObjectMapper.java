/*
 * Converts ShuttleInfo to and from JSON. parse checks for an object start, then hands each field's
 * value to parseField. parseField reads duration and price as doubles and routeId as a string, and
 * delegates shuttleCompany to the Company mapper. Unknown names are skipped. serialize always
 * writes both numbers but leaves out routeId and shuttleCompany when they are null.
 */
package com.glide.io.models.booking;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.glide.io.models.account.Company;

import java.io.IOException;

public final class ShuttleInfo$$JsonObjectMapper extends JsonMapper<ShuttleInfo> {
  /**
   * Company mapper, looked up once when the class loads and shared by every call.
   */
  public static final JsonMapper<Company> COM_GLIDE_IO_MODELS_ACCOUNT_COMPANY__JSONOBJECTMAPPER = LoganSquare.mapperFor(Company.class);

  @Override
  public ShuttleInfo parse(JsonParser jsonParser) throws IOException {
    ShuttleInfo instance = new ShuttleInfo();
    // Advances onto the first token when parse is called at the very start of a stream.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      // A non-object value such as a JSON null yields null instead of an empty ShuttleInfo.
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips any unread nested object or array of an unknown field so the loop resumes at the
      // next field name.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(ShuttleInfo instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("duration".equals(fieldName)) {
      // getValueAsDouble returns 0.0 when the value cannot be read as a number, such as a JSON
      // null.
      instance.setDuration(jsonParser.getValueAsDouble());
    } else if ("price".equals(fieldName)) {
      instance.setPrice(jsonParser.getValueAsDouble());
    } else if ("routeId".equals(fieldName)) {
      instance.setRouteId(jsonParser.getValueAsString(null));
    } else if ("shuttleCompany".equals(fieldName)) {
      instance.setShuttleCompany(COM_GLIDE_IO_MODELS_ACCOUNT_COMPANY__JSONOBJECTMAPPER.parse(jsonParser));
    }
  }

  @Override
  public void serialize(ShuttleInfo object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // duration and price are primitives with no null state, so they are always written; 0.0 is
    // written when they were never set.
    jsonGenerator.writeNumberField("duration", object.getDuration());
    jsonGenerator.writeNumberField("price", object.getPrice());
    // A null routeId is left out, and parsing that output leaves routeId null again.
    if (object.getRouteId() != null) {
      jsonGenerator.writeStringField("routeId", object.getRouteId());
    }
    if (object.getShuttleCompany() != null) {
      jsonGenerator.writeFieldName("shuttleCompany");
      COM_GLIDE_IO_MODELS_ACCOUNT_COMPANY__JSONOBJECTMAPPER.serialize(object.getShuttleCompany(), jsonGenerator, true);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
