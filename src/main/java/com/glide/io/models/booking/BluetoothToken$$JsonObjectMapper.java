/*
 * Converts BluetoothToken to and from JSON as a LoganSquare JsonMapper over Jackson's streaming
 * API. parse walks the top-level object and hands each value to parseField. That method reads the
 * strings with a null default and rebuilds vehicleKeys from a nested object. serialize always
 * writes called, writes each string and the map only when non-null, and writes null map values as
 * JSON null, mirroring what parse restores.
 */
package com.glide.io.models.booking;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class BluetoothToken$$JsonObjectMapper extends JsonMapper<BluetoothToken> {


    @Override
    public BluetoothToken parse(JsonParser jsonParser) throws IOException {
     BluetoothToken instance = new BluetoothToken();
      if (jsonParser.getCurrentToken() == null) {
        jsonParser.nextToken();
      }
      // Non-object input returns null rather than an empty token; skipChildren moves past any
      // array so the stream stays consistent.
      if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
        jsonParser.skipChildren();
        return null;
      }
      while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
        String key = jsonParser.getCurrentName();
        jsonParser.nextToken();
        parseField(instance, key, jsonParser);
        // After vehicleKeys is read the parser sits on the nested END_OBJECT, where this call does
        // nothing; for an unknown object or array value it skips to the end.
        jsonParser.skipChildren();
      }
    return instance;
    }

    @Override
    public void parseField(BluetoothToken instance, String fieldName, JsonParser jsonParser) throws IOException {
     
            if("called".equals(fieldName)) {
              instance.setCalled(jsonParser.getValueAsBoolean());
            } else if("deviceId".equals(fieldName)) {
              // getValueAsString(null) yields null for a JSON null, object or array, and the text
              // of a scalar, so a number 5 becomes "5".
              instance.setDeviceId(jsonParser.getValueAsString(null));
            } else if("sessionKey".equals(fieldName)) {
              instance.setSessionKey(jsonParser.getValueAsString(null));
            } else if("token".equals(fieldName)) {
              instance.setToken(jsonParser.getValueAsString(null));
            } else if("vehicleKeys".equals(fieldName)) {
                        // Only an object value builds a map; any other value, including JSON null,
                        // leaves vehicleKeys null.
                        if(jsonParser.getCurrentToken() == JsonToken.START_OBJECT) {
                        // A HashMap keeps no key order, so serialize may write the entries in a
                        // different order than they were read.
                        Map<String, String> hashMap = new HashMap<String, String>();
                                while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
                        // On a FIELD_NAME token getText returns the key itself.
                        String key = jsonParser.getText();
                        jsonParser.nextToken();
                        if (jsonParser.getCurrentToken() == JsonToken.VALUE_NULL) {
                            // A JSON null is kept as a present key with a null value, so
                            // containsKey on that key is still true afterwards.
                            hashMap.put(key, null);
                        } else {
                            hashMap.put(key, jsonParser.getValueAsString(null));
                        }
                    }
                                instance.setVehicleKeys(hashMap);
                  } else {
                        instance.setVehicleKeys(null);
                  }
            }
        }

    @Override
    public void serialize(BluetoothToken instance, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    
        jsonGenerator.writeBooleanField("called", instance.isCalled());
      
        // Null strings are left out instead of being written as JSON null; parse then leaves them
        // null, giving the same state back.
        if(instance.getDeviceId() != null) {
                jsonGenerator.writeStringField("deviceId", instance.getDeviceId());

        }
      
        if(instance.getSessionKey() != null) {
                jsonGenerator.writeStringField("sessionKey", instance.getSessionKey());

        }
      
        if(instance.getToken() != null) {
                jsonGenerator.writeStringField("token", instance.getToken());

        }
      
                Map<String, String> hashMap = instance.getVehicleKeys();
                // A null map omits the property entirely, while an empty map is written as {}.
                if (hashMap != null) {
                jsonGenerator.writeFieldName("vehicleKeys");
                jsonGenerator.writeStartObject();
                for (Map.Entry<String, String> entry : hashMap.entrySet()) {
                jsonGenerator.writeFieldName(entry.getKey().toString());
                // Null values are written as JSON null, which parseField turns back into a null
                // entry under the same key.
                if (entry.getValue() != null) {
                jsonGenerator.writeString(entry.getValue());
            } else {
                jsonGenerator.writeNull();
            }
                }
                jsonGenerator.writeEndObject();
        }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }

}
