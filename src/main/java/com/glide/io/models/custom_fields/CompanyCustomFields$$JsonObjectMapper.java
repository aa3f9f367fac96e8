/*
 * Converts CompanyCustomFields to and from a JSON object holding two arrays of custom fields under
 * the keys CAR_SHARING_BOOKING and SUBSCRIPTION. parse steps through the object's keys, and
 * parseField builds each list by passing every array element to the CompanyCustomField mapper.
 * Other keys are ignored and their contents skipped. serialize writes the booking list first, then
 * the subscription list, and leaves out any list that is null.
 */
package com.glide.io.models.custom_fields;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import app.support.util.AppUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public final class CompanyCustomFields$$JsonObjectMapper extends JsonMapper<CompanyCustomFields> {
  /**
   * Element mapper shared by both lists, fetched once when the class loads.
   */
  public static final JsonMapper<CompanyCustomField> COM_GLIDE_IO_MODELS_CUSTOM_FIELDS_COMPANYCUSTOMFIELD__JSONOBJECTMAPPER = LoganSquare.mapperFor(CompanyCustomField.class);

  @Override
  public CompanyCustomFields parse(JsonParser jsonParser) throws IOException {
    CompanyCustomFields instance = new CompanyCustomFields();
    // An unadvanced parser is stepped onto its first token; one positioned by a caller is left as
    // it is.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A non-object value such as JSON null gives null rather than an empty container.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips an unread object or array under an unknown key; after a list has been read, the
      // parser sits on its closing bracket and this does nothing.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(CompanyCustomFields instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("CAR_SHARING_BOOKING".equals(fieldName)) {
      // A non-array value sets the list to null, while an empty array gives an empty list.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<CompanyCustomField> collection1 = new ArrayList<CompanyCustomField>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          // An element that is not an object comes back as null and is still added.
          CompanyCustomField mappedValue1 = COM_GLIDE_IO_MODELS_CUSTOM_FIELDS_COMPANYCUSTOMFIELD__JSONOBJECTMAPPER.parse(jsonParser);
          collection1.add(mappedValue1);
        }
        instance.setBookingCustomFields(collection1);
      } else {
        instance.setBookingCustomFields(null);
      }
    }
    else if ("SUBSCRIPTION".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<CompanyCustomField> collection1 = new ArrayList<CompanyCustomField>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          CompanyCustomField mappedValue1 = COM_GLIDE_IO_MODELS_CUSTOM_FIELDS_COMPANYCUSTOMFIELD__JSONOBJECTMAPPER.parse(jsonParser);
          collection1.add(mappedValue1);
        }
        instance.setSubscriptionCustomFields(collection1);
      } else {
        instance.setSubscriptionCustomFields(null);
      }
    }
  }

  @Override
  public void serialize(CompanyCustomFields object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    ArrayList<CompanyCustomField> bookingCustomFields_array = object.getBookingCustomFields();
    if (bookingCustomFields_array != null) {

        // The loop writes one object per element into the array named CAR_SHARING_BOOKING, and
        // writeEndArray below closes it.
        Iterator<CompanyCustomField> listItem_array = AppUtils.<CompanyCustomField>writeFieldArrayAndIterate(jsonGenerator, "CAR_SHARING_BOOKING", bookingCustomFields_array);
      while (listItem_array.hasNext()) {
        CompanyCustomField bookingCustomField = listItem_array.next();
        // Null entries are left out, so a list parsed with null elements is written back shorter.
        if (bookingCustomField != null) {
          COM_GLIDE_IO_MODELS_CUSTOM_FIELDS_COMPANYCUSTOMFIELD__JSONOBJECTMAPPER.serialize(bookingCustomField, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }

    ArrayList<CompanyCustomField> subscriptionCustomFields_array = object.getSubscriptionCustomFields();
    if (subscriptionCustomFields_array != null) {

        // Same pattern as the booking list, under the SUBSCRIPTION key.
        Iterator<CompanyCustomField> listItem_array = AppUtils.<CompanyCustomField>writeFieldArrayAndIterate(jsonGenerator, "SUBSCRIPTION", subscriptionCustomFields_array);
      while (listItem_array.hasNext()) {
        CompanyCustomField subscriptionCustomField = listItem_array.next();
        if (subscriptionCustomField != null) {
          COM_GLIDE_IO_MODELS_CUSTOM_FIELDS_COMPANYCUSTOMFIELD__JSONOBJECTMAPPER.serialize(subscriptionCustomField, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }

    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
