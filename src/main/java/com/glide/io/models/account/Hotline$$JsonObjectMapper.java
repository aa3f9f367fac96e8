/*
 * Maps Hotline to and from JSON: five string fields plus a list of PhoneNumber objects, each
 * element handled by PhoneNumber's own LoganSquare mapper. parse reads one object and sends each
 * key to parseField, where unknown keys are ignored. serialize leaves out null strings and a null
 * list, and drops null elements inside the list. As a result, a list holding nulls does not come
 * back the same after a round trip.
 */
package com.glide.io.models.account;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class Hotline$$JsonObjectMapper extends JsonMapper<Hotline> {
  /**
   * Fetched once from LoganSquare and reused for every phone number element, both when reading and
   * when writing.
   */
  public static final JsonMapper<PhoneNumber> COM_GLIDE_IO_MODELS_ACCOUNT_PHONENUMBER__JSONOBJECTMAPPER = LoganSquare.mapperFor(PhoneNumber.class);

  @Override
  public Hotline parse(JsonParser jsonParser) throws IOException {
    Hotline instance = new Hotline();
    // Advance to the first token when the parser has not been started.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Non-object input yields null rather than a Hotline.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips a nested value that parseField did not consume.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(Hotline instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("customerServiceEmail".equals(fieldName)) {
      instance.setCustomerServiceEmail(jsonParser.getValueAsString(null));
    }
    else if ("customerServiceName".equals(fieldName)) {
      instance.setCustomerServiceName(jsonParser.getValueAsString(null));
    }
    else if ("id".equals(fieldName)) {
      instance.setId(jsonParser.getValueAsString(null));
    }
    else if ("name".equals(fieldName)) {
      instance.setName(jsonParser.getValueAsString(null));
    }
    else if ("noReplyEmail".equals(fieldName)) {
      instance.setNoReplyEmail(jsonParser.getValueAsString(null));
    }
    else if ("phoneNumbers".equals(fieldName)) {
      // Only a JSON array builds a list. For example, "phoneNumbers": [] gives an empty list,
      // while "phoneNumbers": null or a string gives null.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<PhoneNumber> tempResult = new ArrayList<PhoneNumber>();
        // Each nextToken lands on the start of the next element, and the element mapper consumes
        // it. Whatever parse returns is added, null included, so the list length equals the array
        // length.
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          PhoneNumber item;

          item = COM_GLIDE_IO_MODELS_ACCOUNT_PHONENUMBER__JSONOBJECTMAPPER.parse(jsonParser);
          tempResult.add(item);
        }
        instance.setPhoneNumbers(tempResult);
      }
      else {
        // A non-array value clears any list that was set before, rather than leaving it untouched.
        instance.setPhoneNumbers(null);
      }
    }
  }

  @Override
  public void serialize(Hotline object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.getCustomerServiceEmail() != null) {
      jsonGenerator.writeStringField("customerServiceEmail", object.getCustomerServiceEmail());
    }
    if (object.getCustomerServiceName() != null) {
      jsonGenerator.writeStringField("customerServiceName", object.getCustomerServiceName());
    }
    if (object.getId() != null) {
      jsonGenerator.writeStringField("id", object.getId());
    }
    if (object.getName() != null) {
      jsonGenerator.writeStringField("name", object.getName());
    }
    if (object.getNoReplyEmail() != null) {
      jsonGenerator.writeStringField("noReplyEmail", object.getNoReplyEmail());
    }
    // The getter is read once, so the null check and the loop see the same list.
    List<PhoneNumber> phoneNumbers = object.getPhoneNumbers();
    // A null list leaves out the key entirely, while an empty list is written as [].
    if (phoneNumbers != null) {
      jsonGenerator.writeFieldName("phoneNumbers");
      jsonGenerator.writeStartArray();

      for (PhoneNumber element : phoneNumbers) {
        // Null elements are skipped, so [a, null, b] is written as a two-element array.
        if (element != null) {
          // true, because each element must be written as its own complete JSON object.
          COM_GLIDE_IO_MODELS_ACCOUNT_PHONENUMBER__JSONOBJECTMAPPER.serialize(element, jsonGenerator, true);
        }
      }

      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
