/*
 * Converts SearchBookingResponse to and from JSON: one metadata object and a list of results, each
 * handled by its own shared mapper. parse walks the outer object and passes each field to
 * parseField. serialize writes metadata and then results, and leaves out whichever is null.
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

@SuppressWarnings({ "unused", "UnnecessaryLocalVariable" })
public final class SearchBookingResponse$$JsonObjectMapper
  extends JsonMapper<SearchBookingResponse>
{
  // Both nested mappers are looked up once when the class loads and are shared by every call.
  public static final JsonMapper<BookingMetaData> COM_GLIDE_IO_MODELS_BOOKING_BOOKINGMETADATA__JSONOBJECTMAPPER =
    LoganSquare.mapperFor(BookingMetaData.class);
  public static final JsonMapper<SearchBookingResult> COM_GLIDE_IO_MODELS_BOOKING_SEARCHBOOKINGRESULT__JSONOBJECTMAPPER =
    LoganSquare.mapperFor(SearchBookingResult.class);

  @Override
  public SearchBookingResponse parse(JsonParser jsonParser)
    throws IOException
  {
    final SearchBookingResponse instance = new SearchBookingResponse();
    if (jsonParser.getCurrentToken() == null)
    {
      jsonParser.nextToken();
    }
    // Any value other than an object, including a literal null, yields null after the value is
    // skipped.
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
      // Skips the nested value of an unrecognised field, so the loop resumes at the next field
      // name. After results has been read, the parser sits on END_ARRAY and nothing is skipped.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(
    final SearchBookingResponse instance,
    final String fieldName,
    final JsonParser jsonParser)
    throws IOException
  {
    if ("metadata".equals(fieldName))
    {
      final BookingMetaData res =
        COM_GLIDE_IO_MODELS_BOOKING_BOOKINGMETADATA__JSONOBJECTMAPPER.parse(jsonParser);
      instance.setMetadata(res);
    }
    else if ("results".equals(fieldName))
    {
      // A value that is not an array, for example "results": null, stores null rather than an
      // empty list.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY)
      {
        // noinspection CollectionWithoutInitialCapacity
        final ArrayList<SearchBookingResult> parsed = new ArrayList<SearchBookingResult>();
        JsonToken nextToken = jsonParser.nextToken();
        while (nextToken != JsonToken.END_ARRAY)
        {
          // Each element is parsed from its first token, and whatever the nested mapper returns is
          // added as is. The list therefore keeps one entry per array element.
          final SearchBookingResult res =
            COM_GLIDE_IO_MODELS_BOOKING_SEARCHBOOKINGRESULT__JSONOBJECTMAPPER.parse(jsonParser);
          parsed.add(res);
          nextToken = jsonParser.nextToken();
        }
        instance.setResults(parsed);
      }
      else
      {
        instance.setResults(null);
      }
    }
  }

  @Override
  public void serialize(
    final SearchBookingResponse interactionInfo,
    final JsonGenerator jsonGenerator,
    final boolean writeStartAndEnd)
    throws IOException
  {
    if (writeStartAndEnd)
    {
      jsonGenerator.writeStartObject();
    }
    final BookingMetaData lsmetadata =
      interactionInfo.getMetadata();
    if (lsmetadata != null)
    {
      jsonGenerator.writeFieldName("metadata");
      COM_GLIDE_IO_MODELS_BOOKING_BOOKINGMETADATA__JSONOBJECTMAPPER.serialize(
        lsmetadata, jsonGenerator, true);
    }
    // Read as a List because the field is declared that way, so any List implementation set by a
    // caller is written.
    final List<SearchBookingResult> lsresults = interactionInfo.getResults();
    if (lsresults != null)
    {
      jsonGenerator.writeFieldName("results");
      jsonGenerator.writeStartArray();
      for (final SearchBookingResult lsresultsItem : lsresults)
      {
        // Null entries are dropped, so the written array can be shorter than the list.
        if (lsresultsItem != null)
        {
          COM_GLIDE_IO_MODELS_BOOKING_SEARCHBOOKINGRESULT__JSONOBJECTMAPPER.serialize(
            lsresultsItem, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd)
    {
      jsonGenerator.writeEndObject();
    }
  }
}
