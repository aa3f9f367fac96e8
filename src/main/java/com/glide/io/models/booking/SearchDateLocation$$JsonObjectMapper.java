/*
 * Converts SearchDateLocation to and from JSON through LoganSquare's streaming Jackson API. parse
 * checks that the parser is on an object start, then walks each field name, steps to its value and
 * hands it to parseField. parseField sends "address" to the SearchAddress mapper, "date" to the
 * date converter and "siteId" to a plain string read, and ignores any other name. serialize writes
 * address and siteId only when they are non-null but always passes date to the converter. It wraps
 * the fields in braces only when writeStartAndEnd is true. siteTimeInterval is neither read nor
 * written here.
 */
package com.glide.io.models.booking;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.glide.io.utils.converter.SearchBookingStringFromDateHourMinuteConverter;

import java.io.IOException;

public final class SearchDateLocation$$JsonObjectMapper extends JsonMapper<SearchDateLocation> {
  /**
   * One converter instance and one address mapper are built when the class loads and reused by
   * every parse and serialize call.
   */
  public static final SearchBookingStringFromDateHourMinuteConverter COM_GLIDE_IO_UTILS_CONVERTER_SEARCHBOOKINGSTRINGFROMDATEHOURMINUTECONVERTER = new SearchBookingStringFromDateHourMinuteConverter();
  public static final JsonMapper<SearchAddress> COM_GLIDE_IO_MODELS_BOOKING_SEARCHADDRESS__JSONOBJECTMAPPER = LoganSquare.mapperFor(SearchAddress.class);

  @Override
  public SearchDateLocation parse(JsonParser jsonParser) throws IOException {
    SearchDateLocation instance = new SearchDateLocation();
    // A fresh parser has no current token yet, so this advance lets parse start either at the very
    // beginning of a stream or on a value token that an enclosing mapper has already reached.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Any value that is not an object, such as a JSON null, yields null; skipChildren passes over
    // a whole array so the caller's parser stays aligned.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      // Moves from the FIELD_NAME token to its value, which is where parseField expects the parser
      // to be.
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // If an unknown field held an object or array that parseField left unread, this jumps to its
      // end so the next nextToken lands on the following field name; for scalars it does nothing.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(SearchDateLocation instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("address".equals(fieldName)) {
      instance.setAddress(COM_GLIDE_IO_MODELS_BOOKING_SEARCHADDRESS__JSONOBJECTMAPPER.parse(jsonParser));
    } else if ("date".equals(fieldName)) {
      instance.setDate(COM_GLIDE_IO_UTILS_CONVERTER_SEARCHBOOKINGSTRINGFROMDATEHOURMINUTECONVERTER.parse(jsonParser));
    } else if ("siteId".equals(fieldName)) {
      // Passing null as the default means a JSON null or a non-scalar value leaves siteId null.
      instance.setSiteId(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(SearchDateLocation object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.getAddress() != null) {
      jsonGenerator.writeFieldName("address");
      COM_GLIDE_IO_MODELS_BOOKING_SEARCHADDRESS__JSONOBJECTMAPPER.serialize(object.getAddress(), jsonGenerator, true);
    }
    // Unlike the other fields there is no null check here; the converter is given the field name
    // and writes the whole field itself.
    COM_GLIDE_IO_UTILS_CONVERTER_SEARCHBOOKINGSTRINGFROMDATEHOURMINUTECONVERTER.serialize(object.getDate(), "date", true, jsonGenerator);
    if (object.getSiteId() != null) {
      jsonGenerator.writeStringField("siteId", object.getSiteId());
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
