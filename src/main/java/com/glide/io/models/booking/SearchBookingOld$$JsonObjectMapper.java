/*
 * Converts SearchBookingOld to and from JSON. The start and end values go through one shared
 * SearchDateLocation mapper, and id and passengers are read as scalars. parse drives the loop over
 * the object and parseField matches the field names. serialize writes end, id, passengers and
 * start in that order.
 */
package com.glide.io.models.booking;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

@SuppressWarnings({ "unused", "UnnecessaryLocalVariable" })
public final class SearchBookingOld$$JsonObjectMapper
  extends JsonMapper<SearchBookingOld>
{
  public static final JsonMapper<SearchDateLocation> COM_GLIDE_IO_MODELS_BOOKING_SEARCHDATELOCATION__JSONOBJECTMAPPER =
    LoganSquare.mapperFor(SearchDateLocation.class);

  // Returns null when the value is not a JSON object. Otherwise it returns an instance with only
  // the recognised fields set, and values of unknown fields are skipped after parseField.
  @Override
  public SearchBookingOld parse(JsonParser jsonParser)
    throws IOException
  {
    final SearchBookingOld instance = new SearchBookingOld();
    if (jsonParser.getCurrentToken() == null)
    {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT)
    {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT)
    {
      final String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(
    final SearchBookingOld instance,
    final String fieldName,
    final JsonParser jsonParser)
    throws IOException
  {
    // start and end use the same nested mapper, which receives the parser on the value's first
    // token.
    if ("end".equals(fieldName))
    {
      final SearchDateLocation res =
        COM_GLIDE_IO_MODELS_BOOKING_SEARCHDATELOCATION__JSONOBJECTMAPPER.parse(jsonParser);
      instance.setEnd(res);
    }
    else if ("id".equals(fieldName))
    {
      final String res = jsonParser.getValueAsString(null);
      instance.setId(res);
    }
    else if ("passengers".equals(fieldName))
    {
      // getValueAsInt returns the number and parses numeric strings. It falls back to 0 for null
      // or non-numeric text, so "passengers": null and a missing key both leave 0.
      final int res = jsonParser.getValueAsInt();
      instance.setPassengers(res);
    }
    else if ("start".equals(fieldName))
    {
      final SearchDateLocation res =
        COM_GLIDE_IO_MODELS_BOOKING_SEARCHDATELOCATION__JSONOBJECTMAPPER.parse(jsonParser);
      instance.setStart(res);
    }
  }

  @Override
  public void serialize(
    final SearchBookingOld interactionInfo,
    final JsonGenerator jsonGenerator,
    final boolean writeStartAndEnd)
    throws IOException
  {
    if (writeStartAndEnd)
    {
      jsonGenerator.writeStartObject();
    }
    final SearchDateLocation lsend =
      interactionInfo.getEnd();
    if (lsend != null)
    {
      jsonGenerator.writeFieldName("end");
      COM_GLIDE_IO_MODELS_BOOKING_SEARCHDATELOCATION__JSONOBJECTMAPPER.serialize(
        lsend, jsonGenerator, true);
    }
    final String lsid = interactionInfo.getId();
    if (lsid != null)
    {
      jsonGenerator.writeStringField("id", lsid);
    }
    // Written every time, since an int cannot be null. A count of 0 therefore appears as
    // "passengers": 0, while a null start, end or id is left out.
    jsonGenerator.writeNumberField(
      "passengers",
      interactionInfo.getPassengers());
    final SearchDateLocation lsstart =
      interactionInfo.getStart();
    if (lsstart != null)
    {
      jsonGenerator.writeFieldName("start");
      COM_GLIDE_IO_MODELS_BOOKING_SEARCHDATELOCATION__JSONOBJECTMAPPER.serialize(
        lsstart, jsonGenerator, true);
    }
    if (writeStartAndEnd)
    {
      jsonGenerator.writeEndObject();
    }
  }
}
