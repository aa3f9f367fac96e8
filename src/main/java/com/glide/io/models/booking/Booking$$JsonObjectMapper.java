/*
 * Maps JSON objects to and from Booking, reading and writing the fields Booking declares itself
 * and handing every other field to the mapper for AbstractBooking. parse walks the object one
 * field at a time and sends each name and value to parseField, which either fills a Booking
 * property or passes the field to the parent mapper. Nested objects go to the BookingActions,
 * BluetoothInfo and BluetoothToken mappers, and the two enums go through their converters.
 * serialize writes this class's fields first and then the parent's into the same JSON object.
 */
package com.glide.io.models.booking;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class Booking$$JsonObjectMapper extends JsonMapper<Booking> {
    /**
     * Mapper for the fields declared on AbstractBooking; parseField falls back to it for any name
     * not matched here, and serialize calls it to add the inherited fields.
     */
    public static final JsonMapper<AbstractBooking>  parentObjectMapper                                   = LoganSquare.mapperFor(AbstractBooking.class);
    /**
     * Static helpers built once when the class loads and shared by all calls; the single
     * BluetoothInfo mapper serves both bluetoothInfoStart and bluetoothInfoEnd.
     */
    public static final BookingState.EnumConverter   COM_GLIDE_IO_MODELS_BOOKING_BOOKINGSTATE_ENUMCONVERTER = new BookingState.EnumConverter();
    public static final BookingStatus.EnumConverter  COM_GLIDE_IO_MODELS_BOOKING_BOOKINGSTATUS_ENUMCONVERTER = new BookingStatus.EnumConverter();
    public static final JsonMapper<BookingActions>   COM_GLIDE_IO_MODELS_BOOKING_BOOKINGACTIONS__JSONOBJECTMAPPER = LoganSquare.mapperFor(BookingActions.class);
    public static final JsonMapper<BluetoothToken>   COM_GLIDE_IO_MODELS_BOOKING_BLUETOOTHTOKEN__JSONOBJECTMAPPER = LoganSquare.mapperFor(BluetoothToken.class);
    public static final JsonMapper<BluetoothInfo>    COM_GLIDE_IO_MODELS_BOOKING_BLUETOOTHINFO__JSONOBJECTMAPPER   = LoganSquare.mapperFor(BluetoothInfo.class);

    @Override
    public Booking parse(JsonParser jsonParser) throws IOException {
        Booking instance = new Booking();
        // A top-level caller may hand over a parser that has not read any token yet, so it is
        // advanced once; nested calls arrive already sitting on START_OBJECT.
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        // A value that is not an object, such as JSON null or an array, yields null; skipChildren
        // first skips the whole array so the caller's parser stays aligned.
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            return null;
        }
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.getCurrentName();
            // Moves from the FIELD_NAME token onto its value, which is where parseField and the
            // nested mappers expect to start.
            jsonParser.nextToken();
            parseField(instance, fieldName, jsonParser);
            // If parseField ignored a value that is an object or array, this skips its whole
            // subtree so the next loop step lands on the next field name; on a scalar or an
            // already consumed END token it does nothing.
            jsonParser.skipChildren();
        }
        return instance;
    }

    @Override
    public void parseField(Booking instance, String fieldName, JsonParser jsonParser) throws IOException {
        // Nested objects are read by their own mappers starting from the current token; comment
        // and id are read with a null default, so JSON null gives a null string.
        if ("allowedActions".equals(fieldName)) {
            instance.setAllowedActions(COM_GLIDE_IO_MODELS_BOOKING_BOOKINGACTIONS__JSONOBJECTMAPPER.parse(jsonParser));
        } else if ("bluetoothInfoEnd".equals(fieldName)) {
            instance.setBluetoothInfoEnd(COM_GLIDE_IO_MODELS_BOOKING_BLUETOOTHINFO__JSONOBJECTMAPPER.parse(jsonParser));
        } else if ("bluetoothInfoStart".equals(fieldName)) {
            instance.setBluetoothInfoStart(COM_GLIDE_IO_MODELS_BOOKING_BLUETOOTHINFO__JSONOBJECTMAPPER.parse(jsonParser));
        } else if ("bluetoothToken".equals(fieldName)) {
            instance.setBluetoothToken(COM_GLIDE_IO_MODELS_BOOKING_BLUETOOTHTOKEN__JSONOBJECTMAPPER.parse(jsonParser));
        } else if ("comment".equals(fieldName)) {
            instance.setComment(jsonParser.getValueAsString(null));
        } else if ("id".equals(fieldName)) {
            instance.setId(jsonParser.getValueAsString(null));
        } else if ("state".equals(fieldName)) {
            instance.setState(COM_GLIDE_IO_MODELS_BOOKING_BOOKINGSTATE_ENUMCONVERTER.parse(jsonParser));
        } else if ("status".equals(fieldName)) {
            instance.setStatus(COM_GLIDE_IO_MODELS_BOOKING_BOOKINGSTATUS_ENUMCONVERTER.parse(jsonParser));
        } else {
            // Every other name, including the inherited booking fields, is passed to the parent
            // mapper, which decides what to do with it.
            parentObjectMapper.parseField(instance, fieldName, jsonParser);
        }
    }

    @Override
    public void serialize(Booking object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        // Passing false lets a caller write these fields into an object it has already opened,
        // which is how this method itself uses the parent mapper.
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }

        // Null references are left out entirely rather than written as JSON null; on parsing, a
        // missing key leaves the field at its default null, so the value comes back the same.
        if (object.getAllowedActions() != null) {
            jsonGenerator.writeFieldName("allowedActions");
            COM_GLIDE_IO_MODELS_BOOKING_BOOKINGACTIONS__JSONOBJECTMAPPER.serialize(object.getAllowedActions(), jsonGenerator, true);
        }

        if (object.getBluetoothInfoEnd() != null) {
            jsonGenerator.writeFieldName("bluetoothInfoEnd");
            COM_GLIDE_IO_MODELS_BOOKING_BLUETOOTHINFO__JSONOBJECTMAPPER.serialize(object.getBluetoothInfoEnd(), jsonGenerator, true);
        }

        if (object.getBluetoothInfoStart() != null) {
            jsonGenerator.writeFieldName("bluetoothInfoStart");
            COM_GLIDE_IO_MODELS_BOOKING_BLUETOOTHINFO__JSONOBJECTMAPPER.serialize(object.getBluetoothInfoStart(), jsonGenerator, true);
        }

        if (object.getBluetoothToken() != null) {
            jsonGenerator.writeFieldName("bluetoothToken");
            COM_GLIDE_IO_MODELS_BOOKING_BLUETOOTHTOKEN__JSONOBJECTMAPPER.serialize(object.getBluetoothToken(), jsonGenerator, true);
        }

        if (object.getComment() != null) {
            jsonGenerator.writeStringField("comment", object.getComment());
        }

        if (object.getId() != null) {
            jsonGenerator.writeStringField("id", object.getId());
        }

        // The enums are handed over even when null, and the converter handles that case; true asks
        // it to write the field name as well.
        COM_GLIDE_IO_MODELS_BOOKING_BOOKINGSTATE_ENUMCONVERTER.serialize(object.getState(), "state", true, jsonGenerator);
        COM_GLIDE_IO_MODELS_BOOKING_BOOKINGSTATUS_ENUMCONVERTER.serialize(object.getStatus(), "status", true, jsonGenerator);
        // Inherited fields go into the same object (false means no extra braces), after this
        // class's own fields.
        parentObjectMapper.serialize(object, jsonGenerator, false);
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
