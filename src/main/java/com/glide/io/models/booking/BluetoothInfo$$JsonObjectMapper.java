/*
 * Converts BluetoothInfo to and from JSON as a LoganSquare JsonMapper over Jackson's streaming
 * parser and generator. parse checks that the parser sits on an object start. For each field name
 * it then advances to the value and passes it to parseField, which matches the name and calls the
 * matching setter. serialize writes all nine properties with their getters, optionally wrapped in
 * the object's braces.
 */
package com.glide.io.models.booking;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class BluetoothInfo$$JsonObjectMapper extends JsonMapper<BluetoothInfo> {


    @Override
    public BluetoothInfo parse(JsonParser jsonParser) throws IOException {
     // The instance is created before the token checks and is simply dropped when the input turns
     // out not to be an object.
     BluetoothInfo instance = new BluetoothInfo();
      // A parser that has not been advanced yet has no current token, so it is stepped onto the
      // first token before the object check.
      if (jsonParser.getCurrentToken() == null) {
        jsonParser.nextToken();
      }
      // For non-object input such as an array or a scalar, skipChildren moves past any array
      // subtree so the stream stays consistent, and null is returned instead of an empty instance.
      if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
        jsonParser.skipChildren();
        return null;
      }
      // Each iteration starts on a FIELD_NAME token; the following nextToken moves onto that
      // field's value.
      while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
        String key = jsonParser.getCurrentName();
        jsonParser.nextToken();
        parseField(instance, key, jsonParser);
        // If the value was an object or array that parseField did not consume (an unknown key),
        // this jumps to its end so the next nextToken yields the next field name; for scalars it
        // does nothing.
        jsonParser.skipChildren();
      }
    return instance;
    }

    @Override
    public void parseField(BluetoothInfo instance, String fieldName, JsonParser jsonParser) throws IOException {
     
            // Names not matched below are ignored, and absent fields keep Java defaults of 0 or
            // false; Jackson's getValueAs* methods coerce rather than throw, giving 0 or false for
            // a null or unconvertible value.
            if("cruisingRange".equals(fieldName)) {
              instance.setCruisingRange(jsonParser.getValueAsInt());
            } else if("engineOn".equals(fieldName)) {
              instance.setEngineOn(jsonParser.getValueAsBoolean());
            } else if("fuel".equals(fieldName)) {
              instance.setFuel(jsonParser.getValueAsInt());
            } else if("gpsTimestamp".equals(fieldName)) {
              instance.setGpsTimestamp(jsonParser.getValueAsLong());
            } else if("latitude".equals(fieldName)) {
              instance.setLatitude(jsonParser.getValueAsDouble());
            } else if("lockedDoors".equals(fieldName)) {
              instance.setLockedDoors(jsonParser.getValueAsBoolean());
            } else if("lockedImmobilizer".equals(fieldName)) {
              instance.setLockedImmobilizer(jsonParser.getValueAsBoolean());
            } else if("longitude".equals(fieldName)) {
              instance.setLongitude(jsonParser.getValueAsDouble());
            } else if("mileage".equals(fieldName)) {
              instance.setMileage(jsonParser.getValueAsDouble());
            }
        }

    @Override
    public void serialize(BluetoothInfo instance, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        // Passing false lets a caller write these fields into an object it has already opened.
        if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    
        // Every field is written even when it is 0 or false, unlike toGsonObject, so zero values
        // survive a round trip.
        jsonGenerator.writeNumberField("cruisingRange", instance.getCruisingRange());
      
        jsonGenerator.writeBooleanField("engineOn", instance.isEngineOn());
      
        jsonGenerator.writeNumberField("fuel", instance.getFuel());
      
        jsonGenerator.writeNumberField("gpsTimestamp", instance.getGpsTimestamp());
      
        jsonGenerator.writeNumberField("latitude", instance.getLatitude());
      
        jsonGenerator.writeBooleanField("lockedDoors", instance.isLockedDoors());
      
        jsonGenerator.writeBooleanField("lockedImmobilizer", instance.isLockedImmobilizer());
      
        jsonGenerator.writeNumberField("longitude", instance.getLongitude());
      
        jsonGenerator.writeNumberField("mileage", instance.getMileage());
      
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }

}
