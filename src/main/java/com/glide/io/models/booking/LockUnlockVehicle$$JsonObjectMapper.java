/*
 * Converts LockUnlockVehicle objects to and from JSON with Jackson's streaming parser and
 * generator, following LoganSquare's JsonMapper contract. parse walks one JSON object token by
 * token and passes each key to parseField, which copies recognised values onto a new instance
 * through its setters. serialize writes the same seven keys back. Unknown keys are read past and
 * ignored.
 */
package com.glide.io.models.booking;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class LockUnlockVehicle$$JsonObjectMapper extends JsonMapper<LockUnlockVehicle> {

  @Override
  public LockUnlockVehicle parse(JsonParser jsonParser) throws IOException {
    // The instance is built before the token checks and is simply dropped when the input turns out
    // not to be an object.
    LockUnlockVehicle instance = new LockUnlockVehicle();
    // A fresh parser has no current token, so it is moved onto the first one. A parser already
    // positioned by an enclosing mapper is left where it is.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Any value other than an object start, such as a JSON null or a string, yields null.
    // skipChildren steps over an array value so the caller's stream stays aligned.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // After an object or array value that parseField did not consume, such as one under an
      // unknown key, this jumps to the matching end token so the next nextToken reaches the
      // following key. For scalars it does nothing.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(LockUnlockVehicle instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("centralLock".equals(fieldName)) {
      instance.setCentralLock(jsonParser.getValueAsString(null));
    } else if ("fuelLvel".equals(fieldName)) {
      // getValueAsInt returns 0 for a JSON null or unparsable text, so those inputs look the same
      // as a real fuel level of 0.
      instance.setFuelLvel(jsonParser.getValueAsInt());
    } else if ("ignition".equals(fieldName)) {
      instance.setIgnition(jsonParser.getValueAsString(null));
    } else if ("immobilizer".equals(fieldName)) {
      instance.setImmobilizer(jsonParser.getValueAsString(null));
    } else if ("keyfob".equals(fieldName)) {
      instance.setKeyfob(jsonParser.getValueAsString(null));
    } else if ("mileage".equals(fieldName)) {
      // The number is read as a double and narrowed to float, which keeps only about seven
      // significant digits.
      instance.setMileage((float) jsonParser.getValueAsDouble());
    } else if ("position".equals(fieldName)) {
      instance.setPosition(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(LockUnlockVehicle object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // Passing false lets a caller write these fields into an object it has already opened.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // Null strings are left out rather than written as JSON null. On parse, an absent key leaves
    // the field null, so the value survives a round trip.
    if (object.getCentralLock() != null) {
      jsonGenerator.writeStringField("centralLock", object.getCentralLock());
    }
    // Primitive numbers are always written, so a fuel level of 0 appears as "fuelLvel":0.
    jsonGenerator.writeNumberField("fuelLvel", object.getFuelLvel());
    if (object.getIgnition() != null) {
      jsonGenerator.writeStringField("ignition", object.getIgnition());
    }
    if (object.getImmobilizer() != null) {
      jsonGenerator.writeStringField("immobilizer", object.getImmobilizer());
    }
    if (object.getKeyfob() != null) {
      jsonGenerator.writeStringField("keyfob", object.getKeyfob());
    }
    jsonGenerator.writeNumberField("mileage", object.getMileage());
    if (object.getPosition() != null) {
      jsonGenerator.writeStringField("position", object.getPosition());
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
