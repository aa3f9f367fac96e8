/*
 * Reads and writes BookingCreate JSON entirely through the AbstractBooking mapper, so a
 * booking-create object has exactly the parent's JSON fields and adds none of its own. parse walks
 * the object's fields and hands each one to parseField, which forwards it to the parent mapper.
 * serialize opens and closes the object itself and lets the parent write the fields in between.
 */
package com.glide.io.models.booking;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class BookingCreate$$JsonObjectMapper extends JsonMapper<BookingCreate> {

    /**
     * Looked up once when the class loads and shared by every parse and serialize call.
     */
    public static final JsonMapper<AbstractBooking> parentObjectMapper = LoganSquare.mapperFor(AbstractBooking.class);

    @Override
    public BookingCreate parse(JsonParser jsonParser) throws IOException {
        BookingCreate instance = new BookingCreate();
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        // Any value that is not an object, such as a JSON null, is skipped whole and yields null
        // rather than an empty booking.
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            return null;
        }
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.getCurrentName();
            jsonParser.nextToken();
            parseField(instance, fieldName, jsonParser);
            // Skips an object or array value that parseField left unread, such as an unknown
            // field, so the next nextToken lands on the following field name; after a scalar value
            // it does nothing.
            jsonParser.skipChildren();
        }
        return instance;
    }

    @Override
    public void parseField(BookingCreate object, String fieldName, JsonParser jsonParser) throws IOException {
        parentObjectMapper.parseField(object, fieldName, jsonParser);
    }

    @Override
    public void serialize(BookingCreate object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }

        // false makes the parent write only the fields, because the braces are already written
        // here; true would open a second, nested object.
        parentObjectMapper.serialize(object, jsonGenerator, false);

        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
