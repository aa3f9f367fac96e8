/*
 * Converts SearchBooking to and from JSON. parse stands on one object and loops over its keys,
 * handing each value to parseField. parseField reads the strings and the passenger count directly,
 * builds the five string lists element by element and delegates start and end to one shared
 * SearchDateLocation mapper. serialize writes the non-null fields in alphabetical key order and
 * always writes passengers because it is a primitive. Four of the lists go through
 * AppUtils.writeFieldArrayAndIterate, while usageTypes has its array opened directly on the
 * generator.
 */
package com.glide.io.models.booking;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import app.support.util.AppUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class SearchBooking$$JsonObjectMapper extends JsonMapper<SearchBooking> {
  /**
   * One mapper, looked up at class load, serves both start and end in both directions.
   */
  public static final JsonMapper<SearchDateLocation> COM_GLIDE_IO_MODELS_BOOKING_SEARCHDATELOCATION__JSONOBJECTMAPPER = LoganSquare.mapperFor(SearchDateLocation.class);

  @Override
  public SearchBooking parse(JsonParser jsonParser) throws IOException {
    SearchBooking instance = new SearchBooking();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Non-object input, JSON null included, is skipped and gives null instead of an empty
    // SearchBooking.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // After parseField runs, skipChildren moves past any array or object value left unread, such
    // as an unknown key holding a nested object, so the loop lands on the next FIELD_NAME.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(SearchBooking instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("accessories".equals(fieldName)) {
      // Only an array builds a list, and [] gives an empty list. Any other value, JSON null
      // included, sets the field to null. Each element goes through getValueAsString(null), so
      // ["GPS", null] yields a two-item list whose second item is null.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<String> list = new ArrayList<String>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          String item;
          item = jsonParser.getValueAsString(null);
          list.add(item);
        }
        instance.setAccessories(list);
      } else {
        instance.setAccessories(null);
      }
    } else if ("categories".equals(fieldName)) {
      // Same array rule as accessories: an array gives a list, and anything else stores null.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<String> list = new ArrayList<String>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          String item;
          item = jsonParser.getValueAsString(null);
          list.add(item);
        }
        instance.setCategories(list);
      } else {
        instance.setCategories(null);
      }
    } else if ("companyId".equals(fieldName)) {
      instance.setCompanyId(jsonParser.getValueAsString(null));
    } else if ("end".equals(fieldName)) {
      // The nested mapper consumes the whole end object and leaves the parser on its END_OBJECT,
      // so the outer skipChildren has nothing left to skip.
      instance.setEnd(COM_GLIDE_IO_MODELS_BOOKING_SEARCHDATELOCATION__JSONOBJECTMAPPER.parse(jsonParser));
    } else if ("fuelTypes".equals(fieldName)) {
      // Same array handling again; the per-field copies differ only in the setter they call.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<String> list = new ArrayList<String>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          String item;
          item = jsonParser.getValueAsString(null);
          list.add(item);
        }
        instance.setFuelTypes(list);
      } else {
        instance.setFuelTypes(null);
      }
    } else if ("originalBookingId".equals(fieldName)) {
      instance.setOriginalBookingId(jsonParser.getValueAsString(null));
    } else if ("passengers".equals(fieldName)) {
      // getValueAsInt falls back to 0 for JSON null or for text that is not a number, so
      // "passengers": null stores 0. A numeric string such as "3" stores 3.
      instance.setPassengers(jsonParser.getValueAsInt());
    } else if ("sort".equals(fieldName)) {
      instance.setSort(jsonParser.getValueAsString(null));
    } else if ("start".equals(fieldName)) {
      // Uses the same SearchDateLocation mapper as end.
      instance.setStart(COM_GLIDE_IO_MODELS_BOOKING_SEARCHDATELOCATION__JSONOBJECTMAPPER.parse(jsonParser));
    } else if ("startParkingId".equals(fieldName)) {
      instance.setStartParkingId(jsonParser.getValueAsString(null));
    } else if ("transmissionTypes".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<String> list = new ArrayList<String>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          String item;
          item = jsonParser.getValueAsString(null);
          list.add(item);
        }
        instance.setTransmissionTypes(list);
      } else {
        instance.setTransmissionTypes(null);
      }
    } else if ("usageTypes".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<String> list = new ArrayList<String>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          String item;
          item = jsonParser.getValueAsString(null);
          list.add(item);
        }
        instance.setUsageTypes(list);
      } else {
        instance.setUsageTypes(null);
      }
    } else if ("vehicleType".equals(fieldName)) {
      instance.setVehicleType(jsonParser.getValueAsString(null));
    } else if ("voucherCode".equals(fieldName)) {
      instance.setVoucherCode(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(SearchBooking object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // With false, the caller owns the enclosing braces and only the fields are written.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    ArrayList<String> accessories = object.getAccessories();
    if (accessories != null) {
      // writes the field name and opens the array, then hands back the list's iterator
      Iterator iterator = AppUtils.writeFieldArrayAndIterate(jsonGenerator, "accessories", accessories);

      // Null elements are skipped rather than written as JSON null, so a list holding "GPS" and
      // null comes out as ["GPS"] and does not survive a round trip unchanged.
      while (iterator.hasNext()) {
        String item = (String) iterator.next();
        if (item != null)
          jsonGenerator.writeString(item);
      }
      // The helper opened the array, so it has to be closed here before the next field is written.
      jsonGenerator.writeEndArray();
    }
    ArrayList<String> categories = object.getCategories();
    if (categories != null) {
      // Same helper pattern as accessories, with the array closed after the loop.
      Iterator iterator = AppUtils.writeFieldArrayAndIterate(jsonGenerator, "categories", categories);

      while (iterator.hasNext()) {
        String item = (String) iterator.next();
        if (item != null)
          jsonGenerator.writeString(item);
      }
      jsonGenerator.writeEndArray();
    }
    if (object.getCompanyId() != null) {
      jsonGenerator.writeStringField("companyId", object.getCompanyId());
    }
    if (object.getEnd() != null) {
      jsonGenerator.writeFieldName("end");
      COM_GLIDE_IO_MODELS_BOOKING_SEARCHDATELOCATION__JSONOBJECTMAPPER.serialize(object.getEnd(), jsonGenerator, true);
    }
    ArrayList<String> fuelTypes = object.getFuelTypes();
    if (fuelTypes != null) {
      Iterator iterator = AppUtils.writeFieldArrayAndIterate(jsonGenerator, "fuelTypes", fuelTypes);

      while (iterator.hasNext()) {
        String item = (String) iterator.next();
        if (item != null)
          jsonGenerator.writeString(item);
      }
      jsonGenerator.writeEndArray();
    }
    if (object.getOriginalBookingId() != null) {
      jsonGenerator.writeStringField("originalBookingId", object.getOriginalBookingId());
    }
    // Written even when never set, as 0, because an int cannot be null.
    jsonGenerator.writeNumberField("passengers", object.getPassengers());
    if (object.getSort() != null) {
      jsonGenerator.writeStringField("sort", object.getSort());
    }
    if (object.getStart() != null) {
      jsonGenerator.writeFieldName("start");
      COM_GLIDE_IO_MODELS_BOOKING_SEARCHDATELOCATION__JSONOBJECTMAPPER.serialize(object.getStart(), jsonGenerator, true);
    }
    if (object.getStartParkingId() != null) {
      jsonGenerator.writeStringField("startParkingId", object.getStartParkingId());
    }
    ArrayList<String> transmissionTypes = object.getTransmissionTypes();
    if (transmissionTypes != null) {
      Iterator iterator = AppUtils.writeFieldArrayAndIterate(jsonGenerator, "transmissionTypes", transmissionTypes);

      while (iterator.hasNext()) {
        String item = (String) iterator.next();
        if (item != null)
          jsonGenerator.writeString(item);
      }
      jsonGenerator.writeEndArray();
    }
    List<String> usageTypes = object.getUsageTypes();
    if (usageTypes != null) {
      // Here the field name and the array start are written directly on the generator. Null
      // elements are still skipped, as they are for the other lists.
      jsonGenerator.writeFieldName("usageTypes");
      jsonGenerator.writeStartArray();
      for (String item : usageTypes) {
        if (item != null)
          jsonGenerator.writeString(item);
      }
      jsonGenerator.writeEndArray();
    }
    if (object.getVehicleType() != null) {
      jsonGenerator.writeStringField("vehicleType", object.getVehicleType());
    }
    if (object.getVoucherCode() != null) {
      jsonGenerator.writeStringField("voucherCode", object.getVoucherCode());
    }
    // Closes the object only when this call opened it.
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
