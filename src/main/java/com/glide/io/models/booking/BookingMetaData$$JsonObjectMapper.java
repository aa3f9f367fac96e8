/*
 * Maps BookingMetaData to and from a JSON object with two optional nested objects, facets and
 * paginationInfo, each handled by its own type's mapper. parse reads each field name, moves to the
 * value and lets parseField pick the nested mapper by name; names it does not know are skipped.
 * serialize writes each nested object only when it is non-null, so a missing part is left out
 * rather than written as null.
 */
package com.glide.io.models.booking;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class BookingMetaData$$JsonObjectMapper extends JsonMapper<BookingMetaData> {

    /**
     * Both nested mappers are fetched once at class load and reused by every call.
     */
    public static final JsonMapper<PageInfo> COM_GLIDE_IO_MODELS_BOOKING_PAGEINFO__JSONOBJECTMAPPER = LoganSquare.mapperFor(PageInfo.class);
    public static final JsonMapper<SearchBookingFacets> COM_GLIDE_IO_MODELS_BOOKING_SEARCHBOOKINGFACETS__JSONOBJECTMAPPER = LoganSquare.mapperFor(SearchBookingFacets.class);

    @Override
    public BookingMetaData parse(JsonParser jsonParser) throws IOException {
        BookingMetaData instance = new BookingMetaData();
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        // A value that is not an object, including JSON null, is skipped and yields null.
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            return null;
        }
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.getCurrentName();
            jsonParser.nextToken();
            parseField(instance, fieldName, jsonParser);
            // Skips any object or array value that parseField did not consume, keeping the loop
            // aligned on the next field name.
            jsonParser.skipChildren();
        }
        return instance;
    }

    @Override
    public void parseField(BookingMetaData object, String fieldName, JsonParser jsonParser) throws IOException {
        // Names match exactly and case-sensitively; if a field appears twice, the last value wins.
        if ("facets".equals(fieldName)) {
            // The nested mapper returns null when the value is not an object, which leaves facets
            // null.
            object.setFacets(COM_GLIDE_IO_MODELS_BOOKING_SEARCHBOOKINGFACETS__JSONOBJECTMAPPER.parse(jsonParser));
        } else if ("paginationInfo".equals(fieldName)) {
            object.setPaginationInfo(COM_GLIDE_IO_MODELS_BOOKING_PAGEINFO__JSONOBJECTMAPPER.parse(jsonParser));
        }
    }

    @Override
    public void serialize(BookingMetaData object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }

        if (object.getFacets() != null) {
            jsonGenerator.writeFieldName("facets");
            // true makes the nested mapper write its own braces after the field name.
            COM_GLIDE_IO_MODELS_BOOKING_SEARCHBOOKINGFACETS__JSONOBJECTMAPPER.serialize(object.getFacets(), jsonGenerator, true);
        }

        if (object.getPaginationInfo() != null) {
            jsonGenerator.writeFieldName("paginationInfo");
            COM_GLIDE_IO_MODELS_BOOKING_PAGEINFO__JSONOBJECTMAPPER.serialize(object.getPaginationInfo(), jsonGenerator, true);
        }

        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
