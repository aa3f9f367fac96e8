/*
 * Converts Site to and from JSON. parse checks for an object start, then hands each field to
 * parseField. parseField delegates address to the Address mapper, reads id and name as strings and
 * reads timeUnitOfBooking as an int. serialize leaves out null address, id and name but always
 * writes timeUnitOfBooking.
 */
package com.glide.io.models.booking;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.glide.io.models.account.Address;

import java.io.IOException;

public final class Site$$JsonObjectMapper extends JsonMapper<Site> {
  /**
   * Address mapper, looked up once when the class loads and reused for every site.
   */
  public static final JsonMapper<Address> COM_GLIDE_IO_MODELS_ACCOUNT_ADDRESS__JSONOBJECTMAPPER = LoganSquare.mapperFor(Address.class);

  @Override
  public Site parse(JsonParser jsonParser) throws IOException {
    Site instance = new Site();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      // A non-object value yields null; skipChildren keeps the parser aligned past an array.
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Consumes any nested value an unknown field left unread, so the loop continues at the next
      // field name.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(Site instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("address".equals(fieldName)) {
      instance.setAddress(COM_GLIDE_IO_MODELS_ACCOUNT_ADDRESS__JSONOBJECTMAPPER.parse(jsonParser));
    } else if ("id".equals(fieldName)) {
      instance.setId(jsonParser.getValueAsString(null));
    } else if ("name".equals(fieldName)) {
      instance.setName(jsonParser.getValueAsString(null));
    } else if ("timeUnitOfBooking".equals(fieldName)) {
      // getValueAsInt returns 0 for a value it cannot convert, which is the same as an absent
      // field leaving the int at 0.
      instance.setTimeUnitOfBooking(jsonParser.getValueAsInt());
    }
  }

  @Override
  public void serialize(Site object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.getAddress() != null) {
      jsonGenerator.writeFieldName("address");
      COM_GLIDE_IO_MODELS_ACCOUNT_ADDRESS__JSONOBJECTMAPPER.serialize(object.getAddress(), jsonGenerator, true);
    }
    if (object.getId() != null) {
      jsonGenerator.writeStringField("id", object.getId());
    }
    if (object.getName() != null) {
      jsonGenerator.writeStringField("name", object.getName());
    }
    // Always written because the int has no null state, so a site with no interval set sends 0.
    jsonGenerator.writeNumberField("timeUnitOfBooking", object.getTimeUnitOfBooking());
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
