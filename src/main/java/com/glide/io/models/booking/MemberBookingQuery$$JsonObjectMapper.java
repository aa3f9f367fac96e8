/*
 * Reads and writes MemberBookingQuery JSON. The nested page and sort objects are handed to the
 * PageQuery and SortQuery mappers, which are looked up once from LoganSquare and kept in static
 * fields. parse loops over the object's keys, and parseField dispatches on each one; states is
 * read as an array of strings. serialize writes page, sort and states in that order and skips any
 * that are null.
 */
package com.glide.io.models.booking;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class MemberBookingQuery$$JsonObjectMapper extends JsonMapper<MemberBookingQuery> {

  /**
   * Looked up once when the class loads and shared by every parse and serialize call.
   */
  public static final JsonMapper<SortQuery> COM_GLIDE_IO_MODELS_BOOKING_SORTQUERY__JSONOBJECTMAPPER = LoganSquare.mapperFor(SortQuery.class);

  public static final JsonMapper<PageQuery> COM_GLIDE_IO_MODELS_BOOKING_PAGEQUERY__JSONOBJECTMAPPER = LoganSquare.mapperFor(PageQuery.class);

  @Override
  public MemberBookingQuery parse(JsonParser jsonParser) throws IOException {
    MemberBookingQuery instance = new MemberBookingQuery();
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
  public void parseField(MemberBookingQuery instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("page".equals(fieldName)) {
      // The nested parse starts on the START_OBJECT where the outer loop stopped and ends on its
      // END_OBJECT, so the later skipChildren does nothing. A non-object value makes it return
      // null, which leaves page null.
      instance.setPage(COM_GLIDE_IO_MODELS_BOOKING_PAGEQUERY__JSONOBJECTMAPPER.parse(jsonParser));
    } else if ("sort".equals(fieldName)) {
      instance.setSort(COM_GLIDE_IO_MODELS_BOOKING_SORTQUERY__JSONOBJECTMAPPER.parse(jsonParser));
    } else if ("states".equals(fieldName)) {
      // Only a real array fills the list. [] gives an empty list, while a JSON null or any other
      // value sets states to null.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<String> stateList = new ArrayList<String>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {

          // A JSON null element becomes a null entry in the list. A number is kept as its text, so
          // 3 becomes "3".
          String state = jsonParser.getValueAsString(null);

          stateList.add(state);
        }
        instance.setStates(stateList);
      } else {
        instance.setStates(null);
      }
    }
  }

  @Override
  public void serialize(MemberBookingQuery object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.getPage() != null) {
      jsonGenerator.writeFieldName("page");
      // true because the nested value needs its own braces after the field name.
      COM_GLIDE_IO_MODELS_BOOKING_PAGEQUERY__JSONOBJECTMAPPER.serialize(object.getPage(), jsonGenerator, true);
    }
    if (object.getSort() != null) {
      jsonGenerator.writeFieldName("sort");
      COM_GLIDE_IO_MODELS_BOOKING_SORTQUERY__JSONOBJECTMAPPER.serialize(object.getSort(), jsonGenerator, true);
    }
    List<String> lstSaved = object.getStates();
    if (lstSaved != null) {
      jsonGenerator.writeFieldName("states");
      jsonGenerator.writeStartArray();
      for (String state : lstSaved) {
        // Null entries are dropped on write, so a list ["A", null] goes out as ["A"] and parses
        // back with a single element.
        if (state != null) {
          jsonGenerator.writeString(state);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
