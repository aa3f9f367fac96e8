/*
 * Maps the flat JSON object of permitted booking actions to and from BookingActions, which holds
 * nine boolean fields. parse walks the object field by field and sends each value to parseField,
 * which sets the flag whose name matches. serialize always writes all nine flags, wrapped in
 * braces only when asked to.
 */
package com.glide.io.models.booking;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class BookingActions$$JsonObjectMapper extends JsonMapper<BookingActions> {

    @Override
    public BookingActions parse(JsonParser jsonParser) throws IOException {
        BookingActions instance = new BookingActions();
        // Same entry steps as the other object mappers: advance if the parser has not started, and
        // return null for anything other than an object.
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
            // Skips the subtree of an unmatched key whose value is an object or array, so the loop
            // resumes at the next field name.
            jsonParser.skipChildren();
        }
        return instance;
    }

    @Override
    public void parseField(BookingActions instance, String fieldName, JsonParser jsonParser) throws IOException {
        // Names that match no flag are ignored without error, so flags missing from the JSON keep
        // their false default.
        if ("cancel".equals(fieldName)) {
            // getValueAsBoolean follows Jackson's coercion: true for JSON true, for a non-zero
            // integer or for the string "true", and false for null and other values.
            instance.setCancel(jsonParser.getValueAsBoolean());
        } else if ("damageReportPhotos".equals(fieldName)) {
            instance.setDamageReportPhotos(jsonParser.getValueAsBoolean());
        } else if ("end".equals(fieldName)) {
            instance.setEnd(jsonParser.getValueAsBoolean());
        } else if ("endBookingReport".equals(fieldName)) {
            instance.setEndBookingReport(jsonParser.getValueAsBoolean());
        } else if ("lockUnlock".equals(fieldName)) {
            instance.setLockUnlock(jsonParser.getValueAsBoolean());
        } else if ("report".equals(fieldName)) {
            instance.setReport(jsonParser.getValueAsBoolean());
        } else if ("start".equals(fieldName)) {
            instance.setStart(jsonParser.getValueAsBoolean());
        } else if ("startBookingReport".equals(fieldName)) {
            instance.setStartBookingReport(jsonParser.getValueAsBoolean());
        } else if ("update".equals(fieldName)) {
            instance.setUpdate(jsonParser.getValueAsBoolean());
        }
    }

    @Override
    public void serialize(BookingActions object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }

        // Every flag is written even when false, so the output always has all nine keys, and
        // parsing it restores an equal object.
        jsonGenerator.writeBooleanField("cancel", object.isCancel());
        jsonGenerator.writeBooleanField("damageReportPhotos", object.isDamageReportPhotos());
        jsonGenerator.writeBooleanField("end", object.isEnd());
        jsonGenerator.writeBooleanField("endBookingReport", object.isEndBookingReport());
        jsonGenerator.writeBooleanField("lockUnlock", object.isLockUnlock());
        jsonGenerator.writeBooleanField("report", object.isReport());
        jsonGenerator.writeBooleanField("start", object.isStart());
        jsonGenerator.writeBooleanField("startBookingReport", object.isStartBookingReport());
        jsonGenerator.writeBooleanField("update", object.isUpdate());
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
