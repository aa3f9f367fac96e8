/*
 * Reads and writes SearchBookingFilters. Its three string lists travel as JSON arrays, and its
 * other fields are a boolean, an integer and a string. parse moves field by field and builds a new
 * ArrayList for each array it meets. serialize writes a list only when it is non-null, and always
 * writes the boolean and the passenger count.
 */
package com.glide.io.models.booking;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import java.io.IOException;
import java.util.ArrayList;

public final class SearchBookingFilters$$JsonObjectMapper extends JsonMapper<SearchBookingFilters> {

  @Override
  public SearchBookingFilters parse(JsonParser jsonParser) throws IOException {
    SearchBookingFilters instance = new SearchBookingFilters();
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
  public void parseField(SearchBookingFilters instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("accessories".equals(fieldName)) {
      // Only an actual array fills the list. A JSON null or a scalar in its place sets accessories
      // to null, which getFiltersCount treats the same as an empty list. Each element goes through
      // getValueAsString, so a number becomes its text and a JSON null becomes a null entry.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<String> collection1 = new ArrayList<String>();
        // The loop stops on the array's END_ARRAY token and leaves the parser there, so the
        // caller's skipChildren has nothing left to skip.
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          String value;
          value = jsonParser.getValueAsString(null);
          collection1.add(value);
        }
        instance.setAccessories(collection1);
      } else {
        instance.setAccessories(null);
      }
    } else if ("fuelTypes".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<String> collection1 = new ArrayList<String>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          String value;
          value = jsonParser.getValueAsString(null);
          collection1.add(value);
        }
        instance.setFuelTypes(collection1);
      } else {
        instance.setFuelTypes(null);
      }
    } else if ("oneWayTrip".equals(fieldName)) {
      instance.setOneWayTrip(jsonParser.getValueAsBoolean());
    } else if ("passengers".equals(fieldName)) {
      // An absent passengers field keeps the class default of 1, but an explicit JSON null or
      // non-numeric text yields 0.
      instance.setPassengers(jsonParser.getValueAsInt());
    } else if ("transmissionTypes".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<String> collection1 = new ArrayList<String>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          String value;
          value = jsonParser.getValueAsString(null);
          collection1.add(value);
        }
        instance.setTransmissionTypes(collection1);
      } else {
        instance.setTransmissionTypes(null);
      }
    } else if ("vehicleType".equals(fieldName)) {
      instance.setVehicleType(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(SearchBookingFilters object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    ArrayList<String> lsaccessories = object.getAccessories();
    if (lsaccessories != null) {
      // An empty list still produces an empty array, while a null list omits the key entirely.
      jsonGenerator.writeFieldName("accessories");
      jsonGenerator.writeStartArray();
      for (String item : lsaccessories) {
        // Null entries are dropped on output, so a parsed list ["a", null] is written back as
        // ["a"] and a round trip can shrink the list.
        if (item != null) {
          jsonGenerator.writeString(item);
        }
      }
      jsonGenerator.writeEndArray();
    }
    ArrayList<String> lsfuelTypes = object.getFuelTypes();
    if (lsfuelTypes != null) {
      jsonGenerator.writeFieldName("fuelTypes");
      jsonGenerator.writeStartArray();
      for (String item : lsfuelTypes) {
        if (item != null) {
          jsonGenerator.writeString(item);
        }
      }
      jsonGenerator.writeEndArray();
    }
    // Both primitives are always written, so a default instance still outputs oneWayTrip false and
    // passengers 1.
    jsonGenerator.writeBooleanField("oneWayTrip", object.isOneWayTrip());
    jsonGenerator.writeNumberField("passengers", object.getPassengers());
    ArrayList<String> lstransmissionTypes = object.getTransmissionTypes();
    if (lstransmissionTypes != null) {
      jsonGenerator.writeFieldName("transmissionTypes");
      jsonGenerator.writeStartArray();
      for (String item : lstransmissionTypes) {
        if (item != null) {
          jsonGenerator.writeString(item);
        }
      }
      jsonGenerator.writeEndArray();
    }
    // A null vehicle type is left out rather than written as JSON null.
    if (object.getVehicleType() != null) {
      jsonGenerator.writeStringField("vehicleType", object.getVehicleType());
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
