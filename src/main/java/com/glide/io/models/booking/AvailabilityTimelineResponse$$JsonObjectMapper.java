/*
 * Converts an availability timeline to and from JSON. It hands the time slots, the parking and the
 * vehicle to mappers that are looked up once and kept in static fields. parse walks the object and
 * passes each field to parseField. serialize writes the slot list, the parking, the flag and the
 * vehicle, leaving out any that are null apart from the flag.
 */
package com.glide.io.models.booking;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import java.io.IOException;
import java.util.ArrayList;

public final class AvailabilityTimelineResponse$$JsonObjectMapper extends JsonMapper<AvailabilityTimelineResponse> {
  /**
   * Looked up once when the class loads and shared by every parse and serialize call.
   */
  public static final JsonMapper<AvailabilityTimeSlot> COM_GLIDE_IO_MODELS_BOOKING_AVAILABILITYTIMESLOT__JSONOBJECTMAPPER = LoganSquare.mapperFor(AvailabilityTimeSlot.class);
  public static final JsonMapper<Parking> COM_GLIDE_IO_MODELS_BOOKING_PARKING__JSONOBJECTMAPPER = LoganSquare.mapperFor(Parking.class);
  public static final JsonMapper<Vehicle> COM_GLIDE_IO_MODELS_BOOKING_VEHICLE__JSONOBJECTMAPPER = LoganSquare.mapperFor(Vehicle.class);

  @Override
  public AvailabilityTimelineResponse parse(JsonParser jsonParser) throws IOException {
    AvailabilityTimelineResponse instance = new AvailabilityTimelineResponse();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      // A JSON null or other non-object value gives null rather than an empty response.
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // After a nested mapper the parser sits on the closing brace, so this skip only acts on
      // unknown object or array fields.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(AvailabilityTimelineResponse instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("availabilities".equals(fieldName)) {
      // Only a JSON array fills the list. An empty array gives an empty list, while null or any
      // other value gives no list at all.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<AvailabilityTimeSlot> collection1 = new ArrayList<AvailabilityTimeSlot>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          AvailabilityTimeSlot value;
          // The slot mapper returns null for a JSON null element, and that null is added as it is.
          // For example, [slotA, null] gives a list of size 2.
          value = COM_GLIDE_IO_MODELS_BOOKING_AVAILABILITYTIMESLOT__JSONOBJECTMAPPER.parse(jsonParser);
          collection1.add(value);
        }
        instance.setAvailabilities(collection1);
      } else {
        instance.setAvailabilities(null);
      }
    } else if ("parking".equals(fieldName)) {
      // The nested mapper reads the object up to its closing brace. A JSON null here gives a null
      // parking.
      instance.setParking(COM_GLIDE_IO_MODELS_BOOKING_PARKING__JSONOBJECTMAPPER.parse(jsonParser));
    } else if ("privateCarsharing".equals(fieldName)) {
      // A JSON null or unconvertible value reads as false.
      instance.setPrivateCarsharing(jsonParser.getValueAsBoolean());
    } else if ("vehicle".equals(fieldName)) {
      instance.setVehicle(COM_GLIDE_IO_MODELS_BOOKING_VEHICLE__JSONOBJECTMAPPER.parse(jsonParser));
    }
  }

  @Override
  public void serialize(AvailabilityTimelineResponse object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    ArrayList<AvailabilityTimeSlot> lsavailabilities = object.getAvailabilities();
    // A null list leaves out the field, while an empty list writes [].
    if (lsavailabilities != null) {
      jsonGenerator.writeFieldName("availabilities");
      jsonGenerator.writeStartArray();
      for (AvailabilityTimeSlot item : lsavailabilities) {
        // Null items are dropped, so a list [slotA, null] is written as a one-element array, and a
        // parsed copy is shorter than the original.
        if (item != null) {
          // Passing true makes the slot mapper write its own braces, since each array item is a
          // complete object.
          COM_GLIDE_IO_MODELS_BOOKING_AVAILABILITYTIMESLOT__JSONOBJECTMAPPER.serialize(item, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (object.getParking() != null) {
      jsonGenerator.writeFieldName("parking");
      COM_GLIDE_IO_MODELS_BOOKING_PARKING__JSONOBJECTMAPPER.serialize(object.getParking(), jsonGenerator, true);
    }
    // The flag is written even when false, unlike the nullable fields around it.
    jsonGenerator.writeBooleanField("privateCarsharing", object.isPrivateCarsharing());
    if (object.getVehicle() != null) {
      jsonGenerator.writeFieldName("vehicle");
      COM_GLIDE_IO_MODELS_BOOKING_VEHICLE__JSONOBJECTMAPPER.serialize(object.getVehicle(), jsonGenerator, true);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
