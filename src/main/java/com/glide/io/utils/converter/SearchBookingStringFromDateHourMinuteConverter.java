/*
 * Converts booking date-times between JSON strings and Joda DateTime. parse tries three formats in
 * turn: milliseconds with an offset, minutes with an offset, and minutes with no offset. Each also
 * accepts a bare ISO date. Text that none of them matches becomes the epoch instant, while a
 * missing value gives null. No formatter keeps the parsed offset, so results are in the default
 * zone, and serialize writes minute precision with no offset.
 */
package com.glide.io.utils.converter;

import com.bluelinelabs.logansquare.typeconverters.TypeConverter;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;

import java.io.IOException;
import java.util.Objects;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.DateTimeFormatterBuilder;
import org.joda.time.format.DateTimeParser;
import org.joda.time.format.ISODateTimeFormat;

public class SearchBookingStringFromDateHourMinuteConverter implements TypeConverter<DateTime> {

  public final ThreadLocal<DateTimeFormatter> mDateFormat = new ThreadLocal<DateTimeFormatter>() {
    @Override
    public DateTimeFormatter initialValue() {
      final DateTimeFormatter dateTimeParser =
              DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");
      final DateTimeParser[] parsers = new DateTimeParser[]{
              dateTimeParser.getParser(), ISODateTimeFormat.dateParser().getParser() };
      // Without withOffsetParsed, a parsed offset only shifts the instant, and the result is
      // expressed in the default zone.
      return new DateTimeFormatterBuilder().append(dateTimeParser.getPrinter(), parsers).toFormatter();
    }
  };

  public final ThreadLocal<DateTimeFormatter> mOldDateFormat = new ThreadLocal<DateTimeFormatter>() {
    @Override
    public DateTimeFormatter initialValue() {
      final DateTimeFormatter dateTimeParser =
              DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mmZZ");
      final DateTimeParser[] parsers = new DateTimeParser[]{
              dateTimeParser.getParser(), ISODateTimeFormat.dateParser().getParser() };
      return new DateTimeFormatterBuilder().append(dateTimeParser.getPrinter(), parsers).toFormatter();
    }
  };

  public final ThreadLocal<DateTimeFormatter> mInputDateFormat = new ThreadLocal<DateTimeFormatter>() {
    @Override
    public DateTimeFormatter initialValue() {
      // This pattern has no zone, so parsing reads the text as default-zone local time and
      // printing leaves out the offset.
      final DateTimeFormatter dateTimeParser = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm");
      final DateTimeParser[] parsers = new DateTimeParser[]{
              dateTimeParser.getParser(), ISODateTimeFormat.dateParser().getParser() };
      return new DateTimeFormatterBuilder().append(dateTimeParser.getPrinter(), parsers).toFormatter();
    }
  };

  @Override
  public DateTime parse(final JsonParser jsonParser) throws IOException {
    // A JSON null, or a token without a string value, gives null.
    final String jsonString = jsonParser.getValueAsString(null);

    if (jsonString == null) {
      return null;
    }
    try {
      // The most detailed format comes first. A value like ...T10:15+02:00 fails it and matches
      // the second format, and ...T10:15 falls through to the third.
      return Objects.requireNonNull(mDateFormat.get()).parseDateTime(jsonString);
    } catch (final IllegalArgumentException ex) {
      try {
        return Objects.requireNonNull(mOldDateFormat.get()).parseDateTime(jsonString);
      } catch (final IllegalArgumentException ex2) {
        try {
          return Objects.requireNonNull(mInputDateFormat.get()).parseDateTime(jsonString);
        } catch (final IllegalArgumentException ex3) {
          // Text that matches no format yields the instant at millisecond 0 instead of throwing.
          return new DateTime(0L);
        }
      }
    }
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
        // Output drops seconds and the offset: 10:15:42 prints as ...T10:15 in the value's own
        // zone.
        jsonGenerator.writeString(object.toString(mInputDateFormat.get()));
      } else {
        jsonGenerator.writeStringField(fieldName,
                object.toString(mInputDateFormat.get()));
      }
    }
  }

}
