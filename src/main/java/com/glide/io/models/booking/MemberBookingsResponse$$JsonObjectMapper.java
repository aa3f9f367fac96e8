/*
 * Reads and writes MemberBookingsResponse JSON, pairing a PageInfo object with a results array of
 * Booking objects. Both nested types are handed to mappers looked up once from LoganSquare and
 * kept in static fields. parse loops over the keys, and parseField fills pageInfo or builds the
 * results list. serialize writes pageInfo and then results, skipping either one when it is null.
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

public final class MemberBookingsResponse$$JsonObjectMapper extends JsonMapper<MemberBookingsResponse> {

  /**
   * Shared by every call. The mapper for each results element is looked up only once.
   */
  public static final JsonMapper<Booking> COM_GLIDE_IO_MODELS_BOOKING_BOOKING__JSONOBJECTMAPPER = LoganSquare.mapperFor(Booking.class);

  public static final JsonMapper<PageInfo> COM_GLIDE_IO_MODELS_BOOKING_PAGEINFO__JSONOBJECTMAPPER = LoganSquare.mapperFor(PageInfo.class);

  @Override
  public MemberBookingsResponse parse(JsonParser jsonParser) throws IOException {
    MemberBookingsResponse instance = new MemberBookingsResponse();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A non-object response, such as a bare JSON null, returns null instead of an empty response.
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
  public void parseField(MemberBookingsResponse instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("pageInfo".equals(fieldName)) {
      // The nested mapper consumes the whole pageInfo object. A non-object value gives a null
      // pageInfo.
      instance.setPageInfo(COM_GLIDE_IO_MODELS_BOOKING_PAGEINFO__JSONOBJECTMAPPER.parse(jsonParser));
    } else if ("results".equals(fieldName)) {
      // [] yields an empty list, while a JSON null or non-array value sets results to null, so
      // callers must handle both.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<Booking> bookingList = new ArrayList<Booking>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {

          // The element mapper starts on the element's first token and must finish on its last
          // one. Otherwise the next nextToken would not land on the following element or
          // END_ARRAY.
          Booking booking = COM_GLIDE_IO_MODELS_BOOKING_BOOKING__JSONOBJECTMAPPER.parse(jsonParser);

          // Whatever the element mapper returns is added as is, so the list keeps the order of the
          // JSON array.
          bookingList.add(booking);
        }
        instance.setResults(bookingList);
      } else {
        instance.setResults(null);
      }
    }
  }

  @Override
  public void serialize(MemberBookingsResponse object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.getPageInfo() != null) {
      jsonGenerator.writeFieldName("pageInfo");
      COM_GLIDE_IO_MODELS_BOOKING_PAGEINFO__JSONOBJECTMAPPER.serialize(object.getPageInfo(), jsonGenerator, true);
    }
    List<Booking> lstSaved = object.getResults();
    if (lstSaved != null) {
      jsonGenerator.writeFieldName("results");
      jsonGenerator.writeStartArray();
      for (Booking booking : lstSaved) {
        // Null bookings are skipped on write, so the array written can be shorter than the list.
        if (booking != null) {
          COM_GLIDE_IO_MODELS_BOOKING_BOOKING__JSONOBJECTMAPPER.serialize(booking, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
