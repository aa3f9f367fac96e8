/*
 * Converts DateLocation objects to and from JSON with LoganSquare, using Jackson's streaming
 * parser and generator. parse walks one JSON object key by key and hands each value to parseField.
 * parseField sends known keys to the shared nested mappers for Address, Coordinates and Parking or
 * to the date converter, and ignores any other key. serialize writes the same four keys back and
 * leaves out nested objects that are null.
 */
package com.glide.io.models.booking;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.glide.io.models.account.Address;
import com.glide.io.utils.converter.StringFromDateHourMinuteConverter;

import java.io.IOException;

public final class DateLocation$$JsonObjectMapper extends JsonMapper<DateLocation> {
  /**
   * Shared static helpers: one date converter plus nested mappers looked up once from LoganSquare,
   * reused by every parse and serialize call.
   */
  public static final StringFromDateHourMinuteConverter COM_GLIDE_IO_UTILS_CONVERTER_STRINGFROMDATEHOURMINUTECONVERTER = new StringFromDateHourMinuteConverter();
  public static final JsonMapper<Address> COM_GLIDE_IO_MODELS_ACCOUNT_ADDRESS__JSONOBJECTMAPPER = LoganSquare.mapperFor(Address.class);
  public static final JsonMapper<Parking> COM_GLIDE_IO_MODELS_BOOKING_PARKING__JSONOBJECTMAPPER = LoganSquare.mapperFor(Parking.class);
  public static final JsonMapper<Coordinates> COM_GLIDE_IO_MODELS_BOOKING_COORDINATES__JSONOBJECTMAPPER = LoganSquare.mapperFor(Coordinates.class);

  @Override
  public DateLocation parse(JsonParser jsonParser) throws IOException {
    DateLocation instance = new DateLocation();
    // A fresh parser has no current token yet, so it is advanced once; a parser already sitting on
    // a value, as when this mapper is called for a nested field, is left where it is.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Anything other than an object, such as a JSON null or a number, is skipped along with its
    // children and yields null rather than an empty instance.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // Each turn starts on a field name: read it, step onto its value, let parseField consume it,
    // then skipChildren drops any object or array left unread, so an unknown key such as an extra
    // "notes" object does not throw the loop off.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(DateLocation instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("address".equals(fieldName)) {
      instance.setAddress(COM_GLIDE_IO_MODELS_ACCOUNT_ADDRESS__JSONOBJECTMAPPER.parse(jsonParser));
    } else if ("coordinates".equals(fieldName)) {
      instance.setCoordinates(COM_GLIDE_IO_MODELS_BOOKING_COORDINATES__JSONOBJECTMAPPER.parse(jsonParser));
    } else if ("date".equals(fieldName)) {
      // The converter reads the current value token and turns the text into a DateTime.
      instance.setDate(COM_GLIDE_IO_UTILS_CONVERTER_STRINGFROMDATEHOURMINUTECONVERTER.parse(jsonParser));
    } else if ("parking".equals(fieldName)) {
      instance.setParking(COM_GLIDE_IO_MODELS_BOOKING_PARKING__JSONOBJECTMAPPER.parse(jsonParser));
    }
  }

  @Override
  public void serialize(DateLocation object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // Passing false lets a caller write these fields into an object it opened itself.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.getAddress() != null) {
      jsonGenerator.writeFieldName("address");
      COM_GLIDE_IO_MODELS_ACCOUNT_ADDRESS__JSONOBJECTMAPPER.serialize(object.getAddress(), jsonGenerator, true);
    }
    if (object.getCoordinates() != null) {
      jsonGenerator.writeFieldName("coordinates");
      COM_GLIDE_IO_MODELS_BOOKING_COORDINATES__JSONOBJECTMAPPER.serialize(object.getCoordinates(), jsonGenerator, true);
    }
    // Unlike the nested objects, the date has no null check here; the converter receives the key
    // name and writes the field itself.
    COM_GLIDE_IO_UTILS_CONVERTER_STRINGFROMDATEHOURMINUTECONVERTER.serialize(object.getDate(), "date", true, jsonGenerator);
    if (object.getParking() != null) {
      jsonGenerator.writeFieldName("parking");
      COM_GLIDE_IO_MODELS_BOOKING_PARKING__JSONOBJECTMAPPER.serialize(object.getParking(), jsonGenerator, true);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
