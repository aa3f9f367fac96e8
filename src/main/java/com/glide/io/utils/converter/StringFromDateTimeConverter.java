/*
 * Converts JSON strings to Joda DateTime and back using the full ISO date-time layout (date, time
 * with milliseconds, and offset), with one formatter per thread. A missing value gives null, and a
 * null value writes JSON null.
 */
package com.glide.io.utils.converter;

import com.bluelinelabs.logansquare.typeconverters.TypeConverter;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;

import java.io.IOException;
import java.util.Objects;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

public class StringFromDateTimeConverter implements TypeConverter<DateTime> {

  public final ThreadLocal<DateTimeFormatter> mDateFormat = new ThreadLocal<DateTimeFormatter>() {
    @Override
    public DateTimeFormatter initialValue() {
      // ISODateTimeFormat.dateTime prints as yyyy-MM-dd'T'HH:mm:ss.SSSZZ and parses that same full
      // layout.
      return ISODateTimeFormat.dateTime();
    }
  };

  @Override
  public DateTime parse(final JsonParser jsonParser) throws IOException {
    final String jsonString = jsonParser.getValueAsString(null);
    if (jsonString == null) {
      return null;
    }
    // There is no fallback: text that does not match throws IllegalArgumentException. Without
    // withOffsetParsed, the result is in the default zone.
    return Objects.requireNonNull(mDateFormat.get()).parseDateTime(jsonString);
  }

  @Override
  public void serialize(
          final DateTime object,
          final String fieldName,
          final boolean writeFieldNameForObject,
          final JsonGenerator jsonGenerator) throws IOException {
    // A null value writes a JSON null, after the field name when one is given.
    if (object == null) {
      if (fieldName != null) {
        jsonGenerator.writeFieldName(fieldName);
      }
      jsonGenerator.writeNull();
    } else {
      if (fieldName == null) {
        jsonGenerator.writeString(object.toString(mDateFormat.get()));
      } else {
        jsonGenerator.writeStringField(fieldName, object.toString(mDateFormat.get()));
      }
    }
  }

}
