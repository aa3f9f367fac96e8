/*
 * Converts a ParkingOneTimeSlot to and from JSON using Jackson's streaming parser and generator,
 * under LoganSquare's JsonMapper contract. parse walks the fields of one object and passes each
 * value to parseField, which fills the slot through its setters. Both dates go through one shared
 * StringFromDateConverter. The timeIntervals array is handed to the ParkingTimeInterval mapper one
 * element at a time. serialize writes the same field names back out, and leaves out the string and
 * list fields when they are null.
 */
package com.glide.io.models.booking;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.glide.io.utils.converter.StringFromDateConverter;

import app.support.util.AppUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public final class ParkingOneTimeSlot$$JsonObjectMapper extends JsonMapper<ParkingOneTimeSlot> {
  /**
   * Shared by startDate and endDate, and used both when parsing and when serializing.
   */
  public static final StringFromDateConverter COM_GLIDE_IO_UTILS_CONVERTER_STRINGFROMDATECONVERTER = new StringFromDateConverter();
  /**
   * Looked up once when the class loads, then reused for every interval element in both
   * directions.
   */
  public static final JsonMapper<ParkingTimeInterval> COM_GLIDE_IO_MODELS_BOOKING_PARKINGTIMEINTERVAL__JSONOBJECTMAPPER = LoganSquare.mapperFor(ParkingTimeInterval.class);

  @Override
  public ParkingOneTimeSlot parse(JsonParser jsonParser) throws IOException {
    ParkingOneTimeSlot instance = new ParkingOneTimeSlot();
    // A fresh parser has no current token yet, so one step puts it on the first token. A parser
    // that an outer mapper has already positioned is left where it is.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Any value other than an object, such as JSON null or an array, is skipped whole and gives
    // null instead of an empty slot.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // Each pass reads a field name, steps onto its value and lets parseField consume it. The loop
    // ends at this object's own closing brace.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // skipChildren acts only while the parser still sits on an object or array start. An unknown
      // nested field is therefore jumped over, and a value that parseField already consumed is
      // left alone.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(ParkingOneTimeSlot instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("comment".equals(fieldName)) {
      instance.setComment(jsonParser.getValueAsString(null));
    }
    else if ("endDate".equals(fieldName)) {
      instance.setEndDate(COM_GLIDE_IO_UTILS_CONVERTER_STRINGFROMDATECONVERTER.parse(jsonParser));
    }
    else if ("id".equals(fieldName)) {
      instance.setId(jsonParser.getValueAsString(null));
    }
    else if ("open".equals(fieldName)) {
      // A JSON null gives false here, and a field missing from the input leaves the default false.
      instance.setOpen(jsonParser.getValueAsBoolean());
    }
    else if ("startDate".equals(fieldName)) {
      instance.setStartDate(COM_GLIDE_IO_UTILS_CONVERTER_STRINGFROMDATECONVERTER.parse(jsonParser));
    }
    else if ("timeIntervals".equals(fieldName)) {
      // Any value that is not an array, null included, sets the list to null. An empty array []
      // gives an empty list, not null.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<ParkingTimeInterval> collection1 = new ArrayList<ParkingTimeInterval>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          ParkingTimeInterval _item;
          // An element that is not an object comes back as null from the nested parse and is still
          // added, so the list can hold null entries.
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
  public void serialize(ParkingOneTimeSlot object, JsonGenerator jsonGenerator,
      boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    // A null comment is left out rather than written as JSON null. Parsing the output leaves the
    // field null again, because parse never touches fields that are absent.
    if (object.getComment() != null) {
      jsonGenerator.writeStringField("comment", object.getComment());
    }

    COM_GLIDE_IO_UTILS_CONVERTER_STRINGFROMDATECONVERTER.serialize(object.getEndDate(), "endDate", true, jsonGenerator);
    if (object.getId() != null) {
      jsonGenerator.writeStringField("id", object.getId());
    }

    // A primitive, so it is always written, including when it is false.
    jsonGenerator.writeBooleanField("open", object.isOpen());
    COM_GLIDE_IO_UTILS_CONVERTER_STRINGFROMDATECONVERTER.serialize(object.getStartDate(), "startDate", true, jsonGenerator);
    java.util.ArrayList<ParkingTimeInterval> lslist = object.getTimeIntervals();
    // A null list writes no field at all, while an empty list writes an empty array.
    if (lslist != null){
      Iterator typeIterator = AppUtils.writeFieldArrayAndIterate(jsonGenerator, "timeIntervals", lslist);
      while (typeIterator.hasNext()) {
        ParkingTimeInterval _item = (ParkingTimeInterval) typeIterator.next();
        // Null entries are dropped, so a list of three with one null writes two objects.
        if (_item != null) {
          COM_GLIDE_IO_MODELS_BOOKING_PARKINGTIMEINTERVAL__JSONOBJECTMAPPER.serialize(_item, jsonGenerator, true);
        }
      }
      // Closes the array that the helper call left open, so the helper call and this line must
      // stay paired.
      jsonGenerator.writeEndArray();
    }

    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
