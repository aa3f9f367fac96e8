/*
 * Converts VKRight objects to and from JSON with LoganSquare's JsonMapper on Jackson's streaming
 * API. parse walks one object and passes each key to parseField, with the parser already on that
 * key's value. parseField stores the value through the matching setter. serialize writes the same
 * eight keys from the getters, so a key renamed in one method must change in the other.
 */
package com.glide.io.ble.vk;

import com.bluelinelabs.logansquare.JsonMapper;

public final class VKRight$$JsonObjectMapper extends JsonMapper<VKRight> {
    @Override
    public VKRight parse(com.fasterxml.jackson.core.JsonParser jsonParser) throws java.io.IOException {
        VKRight instance = new VKRight();
        // A fresh parser has no current token, so it is advanced once. A parser already on a value
        // is left there, which lets this parse an object nested in a larger document.
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        // A non-object value such as null or an array is skipped and yields null, not an empty
        // VKRight.
        if (jsonParser.getCurrentToken() == com.fasterxml.jackson.core.JsonToken.START_OBJECT) {
            while (jsonParser.nextToken() != com.fasterxml.jackson.core.JsonToken.END_OBJECT) {
                String fieldName = jsonParser.getCurrentName();
                jsonParser.nextToken();
                parseField(instance, fieldName, jsonParser);
                // For an object or array value this jumps past its end, so the next token is the
                // following key; on a scalar it does nothing.
                jsonParser.skipChildren();
            }
            return instance;
        }
        jsonParser.skipChildren();
        return null;
    }

    @Override
    public void parseField(VKRight instance, String fieldName, com.fasterxml.jackson.core.JsonParser jsonParser) throws java.io.IOException {
        // Unknown keys match no branch and are ignored. For downloaded, true or a nonzero number
        // gives true and a JSON null gives false.
        if ("downloaded".equals(fieldName)) {
            instance.setDownloaded(jsonParser.getValueAsBoolean());
        } else if ("endDate".equals(fieldName)) {
            instance.setEndDate(jsonParser.getValueAsString(null));
        } else if ("id".equals(fieldName)) {
            instance.setId(jsonParser.getValueAsString(null));
        } else if ("rights".equals(fieldName)) {
            instance.setRights(jsonParser.getValueAsString(null));
        } else if ("spInfoToken".equals(fieldName)) {
            instance.setSpInfoToken(jsonParser.getValueAsString(null));
        } else if ("spInfoTokenHash".equals(fieldName)) {
            instance.setSpInfoTokenHash(jsonParser.getValueAsString(null));
        } else if ("startDate".equals(fieldName)) {
            instance.setStartDate(jsonParser.getValueAsString(null));
        } else if ("vehicleId".equals(fieldName)) {
            instance.setVehicleId(jsonParser.getValueAsString(null));
        }
    }

    @Override
    public void serialize(VKRight object, com.fasterxml.jackson.core.JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws java.io.IOException {
        // Pass false when the caller has already opened the enclosing object.
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        // downloaded is always written; a null string field is left out, and parsing the output
        // leaves it null again.
        jsonGenerator.writeBooleanField("downloaded", object.isDownloaded());
        if (object.getEndDate() != null) {
            jsonGenerator.writeStringField("endDate", object.getEndDate());
        }
        if (object.getId() != null) {
            jsonGenerator.writeStringField("id", object.getId());
        }
        if (object.getRights() != null) {
            jsonGenerator.writeStringField("rights", object.getRights());
        }
        if (object.getSpInfoToken() != null) {
            jsonGenerator.writeStringField("spInfoToken", object.getSpInfoToken());
        }
        if (object.getSpInfoTokenHash() != null) {
            jsonGenerator.writeStringField("spInfoTokenHash", object.getSpInfoTokenHash());
        }
        if (object.getStartDate() != null) {
            jsonGenerator.writeStringField("startDate", object.getStartDate());
        }
        if (object.getVehicleId() != null) {
            jsonGenerator.writeStringField("vehicleId", object.getVehicleId());
        }
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
