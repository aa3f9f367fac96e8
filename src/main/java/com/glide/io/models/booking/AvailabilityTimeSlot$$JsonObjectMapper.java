/*
 * Reads and writes AvailabilityTimeSlot JSON with Jackson's streaming API. parse walks the
 * object's keys and passes each value to parseField. parseField sets end and start through a
 * shared date converter and parkingClosed as a boolean. serialize writes the same three keys.
 */
package com.glide.io.models.booking;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.glide.io.utils.converter.FlexibleSearchDateConverter;

import java.io.IOException;

public final class AvailabilityTimeSlot$$JsonObjectMapper extends JsonMapper<AvailabilityTimeSlot> {
  public static final FlexibleSearchDateConverter COM_GLIDE_IO_UTILS_CONVERTER_FLEXIBLESEARCHDATECONVERTER = new FlexibleSearchDateConverter();

  @Override
  public AvailabilityTimeSlot parse(JsonParser jsonParser) throws IOException {
    AvailabilityTimeSlot instance = new AvailabilityTimeSlot();
    // A fresh parser has no current token yet, so it is advanced once; a parser already on the
    // object's start token is used as it is.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A value that is not an object, such as null or an array, is skipped whole and gives null
    // instead of a slot.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      // Moves from the key onto its value before parseField reads it.
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips any nested object or array value, including one under an unknown key, so the loop
      // picks up again at the next key.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(AvailabilityTimeSlot instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("end".equals(fieldName)) {
      instance.setEnd(COM_GLIDE_IO_UTILS_CONVERTER_FLEXIBLESEARCHDATECONVERTER.parse(jsonParser));
    } else if ("parkingClosed".equals(fieldName)) {
      // getValueAsBoolean gives false for null or unreadable values.
      instance.setParkingClosed(jsonParser.getValueAsBoolean());
    } else if ("start".equals(fieldName)) {
      instance.setStart(COM_GLIDE_IO_UTILS_CONVERTER_FLEXIBLESEARCHDATECONVERTER.parse(jsonParser));
    }
  }

  @Override
  public void serialize(AvailabilityTimeSlot object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    // The converter gets the key and the value and decides how a null date is written.
    COM_GLIDE_IO_UTILS_CONVERTER_FLEXIBLESEARCHDATECONVERTER.serialize(object.getEnd(), "end", true, jsonGenerator);
    jsonGenerator.writeBooleanField("parkingClosed", object.isParkingClosed());
    COM_GLIDE_IO_UTILS_CONVERTER_FLEXIBLESEARCHDATECONVERTER.serialize(object.getStart(), "start", true, jsonGenerator);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
