/*
 * Converts SearchBookingFacets to and from JSON with Jackson's streaming parser and generator,
 * following LoganSquare's JsonMapper contract. parse walks one JSON object token by token and
 * passes each field name, with the parser on its value, to parseField. parseField fills the
 * matching list and ignores any other name. Five lists hold strings; startParkings goes through
 * the shared Parking mapper in both directions. serialize writes the six lists in a fixed order
 * and leaves out any list that is null.
 */
package com.glide.io.models.booking;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;

@SuppressWarnings({ "unused", "UnnecessaryLocalVariable" })
public final class SearchBookingFacets$$JsonObjectMapper
  extends JsonMapper<SearchBookingFacets>
{
  // Looked up once when the class loads and reused for every Parking element read or written
  // below.
  public static final JsonMapper<Parking> COM_GLIDE_IO_MODELS_BOOKING_PARKING__JSONOBJECTMAPPER =
    LoganSquare.mapperFor(Parking.class);

  // Returns null rather than an empty instance when the value is not a JSON object, for example a
  // literal null or an array. In that case skipChildren has already moved the parser past the
  // whole value.
  @Override
  public SearchBookingFacets parse(JsonParser jsonParser)
    throws IOException
  {
    final SearchBookingFacets instance = new SearchBookingFacets();
    // A parser that has not been read yet has no current token, so it is advanced once onto the
    // first token. A parser already on START_OBJECT, as when called for a nested element, stays
    // where it is.
    if (jsonParser.getCurrentToken() == null)
    {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT)
    {
      jsonParser.skipChildren();
      return null;
    }
    // Each pass lands on a FIELD_NAME token and takes its name, then steps onto the value so that
    // parseField sees the value's first token.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT)
    {
      final String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Handles the case where parseField did not consume a nested object or array, such as an
      // unknown field whose value is an object. This skips to that value's closing token, so the
      // next nextToken lands on the following field name. After a list has been read, the parser
      // already sits on END_ARRAY and nothing is skipped.
      jsonParser.skipChildren();
    }
    return instance;
  }

  // Expects the parser on the value's first token. An unrecognised name leaves the instance
  // unchanged, and the caller skips its value.
  @Override
  public void parseField(
    final SearchBookingFacets instance,
    final String fieldName,
    final JsonParser jsonParser)
    throws IOException
  {
    if ("accessories".equals(fieldName))
    {
      // Any value that is not an array, such as JSON null, stores null instead of an empty list.
      // So "accessories": null clears a list that was set earlier. The other list fields below
      // follow the same rule.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY)
      {
        // noinspection CollectionWithoutInitialCapacity
        final ArrayList<String> parsed = new ArrayList<String>();
        JsonToken nextToken = jsonParser.nextToken();
        while (nextToken != JsonToken.END_ARRAY)
        {
          // getValueAsString(null) returns the text of string and number tokens and null for a
          // JSON null. So ["a", null, 3] becomes the list "a", null, "3".
          final String res = jsonParser.getValueAsString(null);
          parsed.add(res);
          nextToken = jsonParser.nextToken();
        }
        instance.setAccessories(parsed);
      }
      else
      {
        instance.setAccessories(null);
      }
    }
    else if ("categories".equals(fieldName))
    {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY)
      {
        // noinspection CollectionWithoutInitialCapacity
        final ArrayList<String> parsed = new ArrayList<String>();
        JsonToken nextToken = jsonParser.nextToken();
        while (nextToken != JsonToken.END_ARRAY)
        {
          final String res = jsonParser.getValueAsString(null);
          parsed.add(res);
          nextToken = jsonParser.nextToken();
        }
        instance.setCategories(parsed);
      }
      else
      {
        instance.setCategories(null);
      }
    }
    else if ("fuelTypes".equals(fieldName))
    {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY)
      {
        // noinspection CollectionWithoutInitialCapacity
        final ArrayList<String> parsed = new ArrayList<String>();
        JsonToken nextToken = jsonParser.nextToken();
        while (nextToken != JsonToken.END_ARRAY)
        {
          final String res = jsonParser.getValueAsString(null);
          parsed.add(res);
          nextToken = jsonParser.nextToken();
        }
        instance.setFuelTypes(parsed);
      }
      else
      {
        instance.setFuelTypes(null);
      }
    }
    else if ("startParkings".equals(fieldName))
    {
      // Each element is passed to the shared Parking mapper, starting at the element's first
      // token. Whatever that mapper returns is added without a null check.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY)
      {
        // noinspection CollectionWithoutInitialCapacity
        final ArrayList<Parking> parsed = new ArrayList<Parking>();
        JsonToken nextToken = jsonParser.nextToken();
        while (nextToken != JsonToken.END_ARRAY)
        {
          final Parking res = COM_GLIDE_IO_MODELS_BOOKING_PARKING__JSONOBJECTMAPPER.parse(jsonParser);
          parsed.add(res);
          nextToken = jsonParser.nextToken();
        }
        instance.setStartParkings(parsed);
      }
      else
      {
        instance.setStartParkings(null);
      }
    }
    else if ("transmissionTypes".equals(fieldName))
    {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY)
      {
        // noinspection CollectionWithoutInitialCapacity
        final ArrayList<String> parsed = new ArrayList<String>();
        JsonToken nextToken = jsonParser.nextToken();
        while (nextToken != JsonToken.END_ARRAY)
        {
          final String res = jsonParser.getValueAsString(null);
          parsed.add(res);
          nextToken = jsonParser.nextToken();
        }
        instance.setTransmissionTypes(parsed);
      }
      else
      {
        instance.setTransmissionTypes(null);
      }
    }
    else if ("usageTypes".equals(fieldName))
    {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY)
      {
        // noinspection CollectionWithoutInitialCapacity
        final ArrayList<String> parsed = new ArrayList<String>();
        JsonToken nextToken = jsonParser.nextToken();
        while (nextToken != JsonToken.END_ARRAY)
        {
          final String res = jsonParser.getValueAsString(null);
          parsed.add(res);
          nextToken = jsonParser.nextToken();
        }
        instance.setUsageTypes(parsed);
      }
      else
      {
        instance.setUsageTypes(null);
      }
    }
  }

  // With writeStartAndEnd false, the fields go into an object the caller has already opened and
  // will close, so this output can be embedded. With true, they are wrapped in their own braces.
  @Override
  public void serialize(
    final SearchBookingFacets interactionInfo,
    final JsonGenerator jsonGenerator,
    final boolean writeStartAndEnd)
    throws IOException
  {
    if (writeStartAndEnd)
    {
      jsonGenerator.writeStartObject();
    }
    final ArrayList<String> lsaccessories = interactionInfo.getAccessories();
    // A null list writes no key at all, while an empty list writes "accessories": []. The two stay
    // distinct when read back: the field is null in the first case and an empty list in the
    // second.
    if (lsaccessories != null)
    {
      jsonGenerator.writeFieldName("accessories");
      jsonGenerator.writeStartArray();
      for (final String lsaccessoriesItem : lsaccessories)
      {
        // Null elements are dropped rather than written as JSON null. So the list "a", null, "b"
        // is written as ["a","b"] and reads back with two elements.
        if (lsaccessoriesItem != null)
        {
          jsonGenerator.writeString(lsaccessoriesItem);
        }
      }
      jsonGenerator.writeEndArray();
    }
    final ArrayList<String> lscategories = interactionInfo.getCategories();
    if (lscategories != null)
    {
      jsonGenerator.writeFieldName("categories");
      jsonGenerator.writeStartArray();
      for (final String lscategoriesItem : lscategories)
      {
        if (lscategoriesItem != null)
        {
          jsonGenerator.writeString(lscategoriesItem);
        }
      }
      jsonGenerator.writeEndArray();
    }
    final ArrayList<String> lsfuelTypes = interactionInfo.getFuelTypes();
    if (lsfuelTypes != null)
    {
      jsonGenerator.writeFieldName("fuelTypes");
      jsonGenerator.writeStartArray();
      for (final String lsfuelTypesItem : lsfuelTypes)
      {
        if (lsfuelTypesItem != null)
        {
          jsonGenerator.writeString(lsfuelTypesItem);
        }
      }
      jsonGenerator.writeEndArray();
    }
    final ArrayList<Parking> lsstartParkings = interactionInfo.getStartParkings();
    if (lsstartParkings != null)
    {
      jsonGenerator.writeFieldName("startParkings");
      jsonGenerator.writeStartArray();
      for (final Parking lsstartParkingsItem : lsstartParkings)
      {
        // Each Parking is written as a complete object with its own braces, because true is passed
        // for writeStartAndEnd.
        if (lsstartParkingsItem != null)
        {
          COM_GLIDE_IO_MODELS_BOOKING_PARKING__JSONOBJECTMAPPER.serialize(
            lsstartParkingsItem, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    final ArrayList<String> lstransmissionTypes = interactionInfo.getTransmissionTypes();
    if (lstransmissionTypes != null)
    {
      jsonGenerator.writeFieldName("transmissionTypes");
      jsonGenerator.writeStartArray();
      for (final String lstransmissionTypesItem : lstransmissionTypes)
      {
        if (lstransmissionTypesItem != null)
        {
          jsonGenerator.writeString(lstransmissionTypesItem);
        }
      }
      jsonGenerator.writeEndArray();
    }
    final ArrayList<String> lsusageTypes = interactionInfo.getUsageTypes();
    if (lsusageTypes != null)
    {
      jsonGenerator.writeFieldName("usageTypes");
      jsonGenerator.writeStartArray();
      for (final String lsusageTypesItem : lsusageTypes)
      {
        if (lsusageTypesItem != null)
        {
          jsonGenerator.writeString(lsusageTypesItem);
        }
      }
      jsonGenerator.writeEndArray();
    }
    // Closes the object only if it was opened above, which keeps the braces balanced when the
    // output is embedded.
    if (writeStartAndEnd)
    {
      jsonGenerator.writeEndObject();
    }
  }
}
