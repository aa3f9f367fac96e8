/*
 * Maps a ParkingSchedule to and from JSON. The schedule holds an alwaysOpen flag and two lists,
 * one of one-time slots and one of recurring slots. parse drives the field loop and parseField
 * builds each list by handing every element to the slot type's own mapper, so that mapper's rules
 * on nulls and unknown fields apply inside each element. serialize writes alwaysOpen first, then
 * each non-null list, and asks each slot mapper to write a complete object per element.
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

public final class ParkingSchedule$$JsonObjectMapper extends JsonMapper<ParkingSchedule> {
  /**
   * Shared for every one-time slot element, whether parsing or writing.
   */
  public static final JsonMapper<ParkingOneTimeSlot> COM_GLIDE_IO_MODELS_BOOKING_PARKINGONETIMESLOT__JSONOBJECTMAPPER = LoganSquare.mapperFor(ParkingOneTimeSlot.class);
  /**
   * Shared for every recurring slot element, whether parsing or writing.
   */
  public static final JsonMapper<ParkingRecurringSlot> COM_GLIDE_IO_MODELS_BOOKING_PARKINGRECURRINGSLOT__JSONOBJECTMAPPER = LoganSquare.mapperFor(ParkingRecurringSlot.class);

  @Override
  public ParkingSchedule parse(JsonParser jsonParser) throws IOException {
    ParkingSchedule instance = new ParkingSchedule();
    // Steps onto the first token only when the parser has not started yet, so nested use stays in
    // place.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Input that is not an object gives null, and the value is skipped so the parser stays in
    // step.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // Reads pairs of field name and value until the closing brace of this schedule.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips an array or object value that parseField left unread, such as one under an unknown
      // key.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(ParkingSchedule instance, String fieldName, JsonParser jsonParser) throws IOException {
    // A JSON null or a missing key leaves this flag false.
    if ("alwaysOpen".equals(fieldName)) {
      instance.setAlwaysOpen(jsonParser.getValueAsBoolean());
    }
    else if ("oneTimeSlots".equals(fieldName)) {
      // A non-array value sets the list to null, and [] gives an empty list.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<ParkingOneTimeSlot> collection1 = new ArrayList<ParkingOneTimeSlot>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          ParkingOneTimeSlot _item;
          // Each element is parsed as a whole object. An element that is not an object becomes a
          // null entry in the list.
          _item = COM_GLIDE_IO_MODELS_BOOKING_PARKINGONETIMESLOT__JSONOBJECTMAPPER.parse(jsonParser);
          collection1.add(_item);
        }
        instance.setOneTimeSlots(collection1);
      } else {
        instance.setOneTimeSlots(null);
      }

    }
    else if ("recurringSlots".equals(fieldName)) {
      // Built the same way as oneTimeSlots, with null for a non-array value and an empty list for
      // [].
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<ParkingRecurringSlot> collection1 = new ArrayList<ParkingRecurringSlot>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          ParkingRecurringSlot _item;
          _item = COM_GLIDE_IO_MODELS_BOOKING_PARKINGRECURRINGSLOT__JSONOBJECTMAPPER.parse(jsonParser);
          collection1.add(_item);
        }
        instance.setRecurringSlots(collection1);
      } else {
        instance.setRecurringSlots(null);
      }

    }
  }

  @Override
  public void serialize(ParkingSchedule object, JsonGenerator jsonGenerator,
      boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    // Written first and always, because it is a primitive.
    jsonGenerator.writeBooleanField("alwaysOpen", object.isAlwaysOpen());
    java.util.ArrayList<ParkingOneTimeSlot> lslist = object.getOneTimeSlots();
    // A null list omits the oneTimeSlots key entirely.
    if (lslist != null){
      Iterator typeIterator = AppUtils.writeFieldArrayAndIterate(jsonGenerator, "oneTimeSlots", lslist);
      while (typeIterator.hasNext()) {
        ParkingOneTimeSlot _item = (ParkingOneTimeSlot) typeIterator.next();
        // Null elements are not written. Each remaining one is written with its own braces because
        // writeStartAndEnd is true.
        if (_item != null) {
          COM_GLIDE_IO_MODELS_BOOKING_PARKINGONETIMESLOT__JSONOBJECTMAPPER.serialize(_item, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }

    java.util.ArrayList<ParkingRecurringSlot> lslist2 = object.getRecurringSlots();
    // Omitted when null, in the same way as oneTimeSlots.
    if (lslist2 != null){
      Iterator typeIterator = AppUtils.writeFieldArrayAndIterate(jsonGenerator, "recurringSlots", lslist2);
      while (typeIterator.hasNext()) {
        ParkingRecurringSlot _item = (ParkingRecurringSlot) typeIterator.next();
        if (_item != null) {
          COM_GLIDE_IO_MODELS_BOOKING_PARKINGRECURRINGSLOT__JSONOBJECTMAPPER.serialize(_item, jsonGenerator, true);
        }
      }
      // Closes the array that the helper opened for recurringSlots.
      jsonGenerator.writeEndArray();
    }

    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
