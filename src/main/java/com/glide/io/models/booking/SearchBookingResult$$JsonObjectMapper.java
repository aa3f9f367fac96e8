/*
 * Maps SearchBookingResult, a subclass of AbstractBooking. It handles its own fromFlexibleSearch
 * flag and delegates every other field to the mapper for AbstractBooking. parse and serialize
 * therefore work on one flat JSON object that mixes the fields of both classes.
 */
package com.glide.io.models.booking;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import java.io.IOException;

public final class SearchBookingResult$$JsonObjectMapper extends JsonMapper<SearchBookingResult> {
  public static final JsonMapper<AbstractBooking> parentObjectMapper = LoganSquare.mapperFor(AbstractBooking.class);

  @Override
  public SearchBookingResult parse(JsonParser jsonParser) throws IOException {
    SearchBookingResult instance = new SearchBookingResult();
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
  public void parseField(SearchBookingResult instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("fromFlexibleSearch".equals(fieldName)) {
      instance.setFromFlexibleSearch(jsonParser.getValueAsBoolean());
    } else {
      // Every other name, known or not, goes to the parent mapper's parseField, which decides
      // whether it sets an inherited field.
      parentObjectMapper.parseField(instance, fieldName, jsonParser);
    }
  }

  @Override
  public void serialize(SearchBookingResult object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    jsonGenerator.writeBooleanField("fromFlexibleSearch", object.isFromFlexibleSearch());
    // Passing false asks the parent not to open its own object, so its fields go into the object
    // already started here, after fromFlexibleSearch.
    parentObjectMapper.serialize(object, jsonGenerator, false);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
