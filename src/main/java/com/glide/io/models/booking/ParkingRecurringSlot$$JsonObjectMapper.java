/*
 * Reads and writes a ParkingRecurringSlot as a JSON object with Jackson streaming calls. parse
 * steps through the fields and passes each one to parseField. parseField builds the days list from
 * plain strings and sends each timeIntervals element to the ParkingTimeInterval mapper. serialize
 * writes days, id, open and timeIntervals in that order, and leaves out whichever of them is null.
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

public final class ParkingRecurringSlot$$JsonObjectMapper extends JsonMapper<ParkingRecurringSlot> {
  /**
   * A single mapper instance, fetched when the class loads and shared by parsing and writing.
   */
  public static final JsonMapper<ParkingTimeInterval> COM_GLIDE_IO_MODELS_BOOKING_PARKINGTIMEINTERVAL__JSONOBJECTMAPPER = LoganSquare.mapperFor(ParkingTimeInterval.class);

  @Override
  public ParkingRecurringSlot parse(JsonParser jsonParser) throws IOException {
    ParkingRecurringSlot instance = new ParkingRecurringSlot();
    // Moves onto the first token only when the parser has not been advanced yet.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A non-object value such as null is skipped in full, and the caller gets null rather than a
    // slot.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // Field name, then value, then parseField. The closing brace of this object ends the loop.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips the body of an object or array that parseField did not read, such as an unknown
      // field. It does nothing once a value has been consumed.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(ParkingRecurringSlot instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("days".equals(fieldName)) {
      // A non-array value, including null, leaves days as null, while [] becomes an empty list.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<String> collection1 = new ArrayList<String>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          String _item;
          // Each element is read as text. A JSON null element gives null, and a number such as 3
          // gives "3".
          _item = jsonParser.getValueAsString(null);
          collection1.add(_item);
        }
        instance.setDays(collection1);
      } else {
        instance.setDays(null);
      }

    }
    else if ("id".equals(fieldName)) {
      instance.setId(jsonParser.getValueAsString(null));
    }
    else if ("open".equals(fieldName)) {
      // Gives false for JSON null. When the field is absent the setter is never called and the
      // default false remains.
      instance.setOpen(jsonParser.getValueAsBoolean());
    }
    else if ("timeIntervals".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<ParkingTimeInterval> collection1 = new ArrayList<ParkingTimeInterval>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          ParkingTimeInterval _item;
          // The nested parse returns null for an element that is not an object, and that null is
          // kept in the list.
          _item = COM_GLIDE_IO_MODELS_BOOKING_PARKINGTIMEINTERVAL__JSONOBJECTMAPPER.parse(jsonParser);
          collection1.add(_item);
        }
        instance.setTimeIntervals(collection1);
      } else {
        instance.setTimeIntervals(null);
      }

    }
  }

  @Override
  public void serialize(ParkingRecurringSlot object, JsonGenerator jsonGenerator,
      boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    // The days list is written only when it is non-null, so a null list leaves no days key at all.
    java.util.ArrayList<String> lslist = object.getDays();
    if (lslist != null){
      Iterator typeIterator = AppUtils.writeFieldArrayAndIterate(jsonGenerator, "days", lslist);
      while (typeIterator.hasNext()) {
        String _item = (String) typeIterator.next();
        // Null strings are skipped, so ["MON", null] is written as ["MON"].
        if (_item != null) {
          jsonGenerator.writeString(_item);
        }
      }
      jsonGenerator.writeEndArray();
    }

    if (object.getId() != null) {
      jsonGenerator.writeStringField("id", object.getId());
    }

    // Always present in the output because it is a primitive.
    jsonGenerator.writeBooleanField("open", object.isOpen());
    java.util.ArrayList<ParkingTimeInterval> lslist2 = object.getTimeIntervals();
    // Same rule as days: a null list is omitted, and an empty one is written as [].
    if (lslist2 != null){
      Iterator typeIterator = AppUtils.writeFieldArrayAndIterate(jsonGenerator, "timeIntervals", lslist2);
      while (typeIterator.hasNext()) {
        ParkingTimeInterval _item = (ParkingTimeInterval) typeIterator.next();
        if (_item != null) {
          COM_GLIDE_IO_MODELS_BOOKING_PARKINGTIMEINTERVAL__JSONOBJECTMAPPER.serialize(_item, jsonGenerator, true);
        }
      }
      // Ends the array that the helper call opened for timeIntervals.
      jsonGenerator.writeEndArray();
    }

    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
