/*
 * Converts Owner to and from a JSON object with three strings and a nested phone number. parse
 * reads each field through parseField and hands "phoneNumber" to a PhoneNumber mapper that is
 * looked up once. serialize writes each value only when it is set.
 */
package com.glide.io.models.booking;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.glide.io.models.account.PhoneNumber;
import java.io.IOException;

public final class Owner$$JsonObjectMapper extends JsonMapper<Owner> {
  /**
   * Looked up once through LoganSquare.mapperFor when the class loads. It maps the account
   * package's PhoneNumber, despite the booking segment in its name.
   */
  public static final JsonMapper<PhoneNumber> COM_GLIDE_IO_MODELS_BOOKING_PHONENUMBER__JSONOBJECTMAPPER = LoganSquare.mapperFor(PhoneNumber.class);

  @Override
  public Owner parse(JsonParser jsonParser) throws IOException {
    Owner instance = new Owner();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      // A JSON null or any non-object input gives null instead of an empty Owner.
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // After the phone number mapper the parser is on its closing brace, so this skip only acts
      // on unknown object or array fields.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(Owner instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("email".equals(fieldName)) {
      // getValueAsString(null) gives null for a JSON null, object or array, and the text of a
      // number or boolean.
      instance.setEmail(jsonParser.getValueAsString(null));
    } else if ("firstname".equals(fieldName)) {
      instance.setFirstname(jsonParser.getValueAsString(null));
    } else if ("lastname".equals(fieldName)) {
      instance.setLastname(jsonParser.getValueAsString(null));
    } else if ("phoneNumber".equals(fieldName)) {
      // The nested mapper gives null for a JSON null or a non-object value, which leaves the phone
      // number unset.
      instance.setPhoneNumber(COM_GLIDE_IO_MODELS_BOOKING_PHONENUMBER__JSONOBJECTMAPPER.parse(jsonParser));
    }
  }

  @Override
  public void serialize(Owner object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // Each null string is left out of the output rather than written as JSON null.
    if (object.getEmail() != null) {
      jsonGenerator.writeStringField("email", object.getEmail());
    }
    if (object.getFirstname() != null) {
      jsonGenerator.writeStringField("firstname", object.getFirstname());
    }
    if (object.getLastname() != null) {
      jsonGenerator.writeStringField("lastname", object.getLastname());
    }
    if (object.getPhoneNumber() != null) {
      jsonGenerator.writeFieldName("phoneNumber");
      // Passing true makes the nested mapper write its own braces inside the "phoneNumber" field.
      COM_GLIDE_IO_MODELS_BOOKING_PHONENUMBER__JSONOBJECTMAPPER.serialize(object.getPhoneNumber(), jsonGenerator, true);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
