/*
 * Converts CarSharingInfo to and from a JSON object. parse steps through the object's fields, and
 * parseField sets each known name through the model's setters. It hands cost and pickUp to their
 * own mappers and usageType to UsageType's converter, and skips unknown names. serialize always
 * writes the number and boolean fields, even when they are zero or false. It writes cost, pickUp
 * and statusPayment only when they are non-null, and leaves usageType to the converter.
 */
package com.glide.io.models.booking;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class CarSharingInfo$$JsonObjectMapper extends JsonMapper<CarSharingInfo> {

    /**
     * The converter and the mappers are created once and shared by all calls.
     */
    public static final UsageType.EnumConverter COM_GLIDE_IO_MODELS_BOOKING_USAGETYPE_ENUMCONVERTER = new UsageType.EnumConverter();
    public static final JsonMapper<Cost> COM_GLIDE_IO_MODELS_BOOKING_COST__JSONOBJECTMAPPER = LoganSquare.mapperFor(Cost.class);
    public static final JsonMapper<PickUp> COM_GLIDE_IO_MODELS_BOOKING_PICKUP__JSONOBJECTMAPPER = LoganSquare.mapperFor(PickUp.class);

    @Override
    public CarSharingInfo parse(JsonParser jsonParser) throws IOException {
        CarSharingInfo instance = new CarSharingInfo();
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        // A value that is not an object, such as JSON null, yields null after it is skipped.
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            return null;
        }
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.getCurrentName();
            jsonParser.nextToken();
            parseField(instance, fieldName, jsonParser);
            // Skips any object or array value that parseField did not consume, so the loop stays
            // on field names.
            jsonParser.skipChildren();
        }
        return instance;
    }

    @Override
    public void parseField(CarSharingInfo object, String fieldName, JsonParser jsonParser) throws IOException {
        if ("availableSeats".equals(fieldName)) {
            // Jackson's getValueAsInt returns 0 for a null or non-scalar value and converts
            // numeric text such as "3" to 3.
            object.setAvailableSeats(jsonParser.getValueAsInt());
        } else if ("cost".equals(fieldName)) {
            object.setCost(COM_GLIDE_IO_MODELS_BOOKING_COST__JSONOBJECTMAPPER.parse(jsonParser));
        } else if ("distanceTravelled".equals(fieldName)) {
            // Falls back to 0.0 when the value cannot be read as a number.
            object.setDistanceTravelled(jsonParser.getValueAsDouble());
        } else if ("lateDuration".equals(fieldName)) {
            object.setLateDuration(jsonParser.getValueAsInt());
        } else if ("openToRideSharing".equals(fieldName)) {
            // A JSON true, a non-zero integer or the text "true" give true; anything else gives
            // false.
            object.setOpenToRideSharing(jsonParser.getValueAsBoolean());
        } else if ("pickUp".equals(fieldName)) {
            object.setPickUp(COM_GLIDE_IO_MODELS_BOOKING_PICKUP__JSONOBJECTMAPPER.parse(jsonParser));
        } else if ("preBooked".equals(fieldName)) {
            object.setPreBooked(jsonParser.getValueAsBoolean());
        } else if ("statusPayment".equals(fieldName)) {
            // The null default keeps statusPayment null for a JSON null or non-scalar value
            // instead of producing text.
            object.setStatusPayment(jsonParser.getValueAsString(null));
        } else if ("usageType".equals(fieldName)) {
            object.setUsageType(COM_GLIDE_IO_MODELS_BOOKING_USAGETYPE_ENUMCONVERTER.parse(jsonParser));
        }
    }

    @Override
    public void serialize(CarSharingInfo object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }

        // Primitives have no null, so they are written unconditionally; a field missing on input
        // stays at 0 or false.
        jsonGenerator.writeNumberField("availableSeats", object.getAvailableSeats());

        if (object.getCost() != null) {
            jsonGenerator.writeFieldName("cost");
            COM_GLIDE_IO_MODELS_BOOKING_COST__JSONOBJECTMAPPER.serialize(object.getCost(), jsonGenerator, true);
        }

        jsonGenerator.writeNumberField("distanceTravelled", object.getDistanceTravelled());
        jsonGenerator.writeNumberField("lateDuration", object.getLateDuration());
        jsonGenerator.writeBooleanField("openToRideSharing", object.isOpenToRideSharing());

        if (object.getPickUp() != null) {
            jsonGenerator.writeFieldName("pickUp");
            COM_GLIDE_IO_MODELS_BOOKING_PICKUP__JSONOBJECTMAPPER.serialize(object.getPickUp(), jsonGenerator, true);
        }

        jsonGenerator.writeBooleanField("preBooked", object.isPreBooked());

        if (object.getStatusPayment() != null) {
            jsonGenerator.writeStringField("statusPayment", object.getStatusPayment());
        }

        // true asks the converter to write the usageType field name itself before the value.
        COM_GLIDE_IO_MODELS_BOOKING_USAGETYPE_ENUMCONVERTER.serialize(object.getUsageType(), "usageType", true, jsonGenerator);
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
