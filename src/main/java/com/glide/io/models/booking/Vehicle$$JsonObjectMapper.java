/*
 * Converts Vehicle objects to and from JSON with the Jackson streaming API, in the form
 * LoganSquare expects of a JsonMapper. parse walks one JSON object token by token and passes each
 * key, with the parser on its value, to parseField, which matches the key and sets the matching
 * Vehicle property. serialize writes the properties back out under the same keys. Nested
 * Coordinates and FuelLevel values go through their own mappers, and the two enum types go through
 * their converters, all held in static fields and shared by every call. parse needs the parser at
 * the object's opening brace, or just before it.
 */
package com.glide.io.models.booking;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class Vehicle$$JsonObjectMapper extends JsonMapper<Vehicle>
{
  /**
   * Converters between the JSON text of fuelType and transmissionType and their enum constants;
   * they are created once and reused by both parseField and serialize.
   */
  public final static TransmissionType.EnumConverter COM_GLIDE_IO_MODELS_BOOKING_TRANSMISSIONTYPE_ENUMCONVERTER = new TransmissionType.EnumConverter();
  public final static FuelType.EnumConverter COM_GLIDE_IO_MODELS_BOOKING_FUELTYPE_ENUMCONVERTER = new FuelType.EnumConverter();

  /**
   * Mappers for the nested objects, looked up once from LoganSquare when this class loads, so no
   * call repeats the lookup.
   */
  public static final JsonMapper<Coordinates> COM_GLIDE_IO_MODELS_BOOKING_COORDINATES__JSONOBJECTMAPPER = LoganSquare.mapperFor(Coordinates.class);
  public static final JsonMapper<FuelLevel> COM_GLIDE_IO_MODELS_BOOKING_FUELLEVEL__JSONOBJECTMAPPER = LoganSquare.mapperFor(FuelLevel.class);

  /**
   * Returns null instead of a Vehicle when the value is not an object, such as a JSON null, a
   * string or an array. For an array, skipChildren steps over its contents so the caller's parser
   * stays in step.
   */
  @Override
  public Vehicle parse(JsonParser jsonParser) throws IOException
  {
    Vehicle instance = new Vehicle();
    // A fresh parser has no current token yet, so it is advanced once. A parser already on the
    // opening brace, as when this is called for a nested value, is left where it is.
    if (jsonParser.getCurrentToken() == null)
    {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT)
    {
      jsonParser.skipChildren();
      return null;
    }
    // Each pass reads a key, moves onto its value and lets parseField consume it. The loop ends on
    // the closing brace that matches the opening brace checked above.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT)
    {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // If parseField ignored the key, or read only the first token of an object or array value,
      // this skips the rest of that value so the next nextToken lands on a key. After a scalar
      // value it does nothing.
      jsonParser.skipChildren();
    }
    return instance;
  }

  /**
   * Keys that match no branch leave the instance unchanged. Key order in the JSON does not matter,
   * and a repeated key overwrites the earlier value.
   */
  @Override
  public void parseField(Vehicle instance, String fieldName, JsonParser jsonParser) throws IOException
  {
    if ("accessories".equals(fieldName))
    {
      // Any non-array value, JSON null included, sets accessories to null rather than to an empty
      // list. Each element is read as text, so ["a", 3, null] becomes the list ["a", "3", null].
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY)
      {
        ArrayList<String> list = new ArrayList<String>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY)
        {
          String value = jsonParser.getValueAsString(null);
          list.add(value);
        }
        instance.setAccessories(list);
      }
      else
      {
        instance.setAccessories(null);
      }
    }
    else if ("brand".equals(fieldName))
    {
      instance.setBrand(jsonParser.getValueAsString(null));
    }
    else if ("category".equals(fieldName))
    {
      instance.setCategory(jsonParser.getValueAsString(null));
    }
    else if ("color".equals(fieldName))
    {
      instance.setColor(jsonParser.getValueAsString(null));
    }
    else if ("coordinates".equals(fieldName))
    {
      instance.setCoordinates(COM_GLIDE_IO_MODELS_BOOKING_COORDINATES__JSONOBJECTMAPPER.parse(jsonParser));
    }
    else if ("doorsNumber".equals(fieldName))
    {
      // getValueAsInt gives 0 when the value cannot be read as a number, such as null or a
      // non-numeric string. A missing key also leaves the int at 0, so all three cases look the
      // same as zero doors.
      instance.setDoors(jsonParser.getValueAsInt());
    }
    else if ("fuelCardPinCode".equals(fieldName))
    {
      instance.setFuelCardPinCode(jsonParser.getValueAsString(null));
    }
    else if ("fuelLevel".equals(fieldName))
    {
      instance.setFuelLevel(COM_GLIDE_IO_MODELS_BOOKING_FUELLEVEL__JSONOBJECTMAPPER.parse(jsonParser));
    }
    else if ("fuelType".equals(fieldName))
    {
      instance.setFuelType(COM_GLIDE_IO_MODELS_BOOKING_FUELTYPE_ENUMCONVERTER.parse(jsonParser));
    }
    else if ("id".equals(fieldName))
    {
      instance.setId(jsonParser.getValueAsString(null));
    }
    else if ("model".equals(fieldName))
    {
      instance.setModel(jsonParser.getValueAsString(null));
    }
    else if ("pictureUrl".equals(fieldName))
    {
      instance.setPictureUrl(jsonParser.getValueAsString(null));
    }
    else if ("registrationNumber".equals(fieldName))
    {
      instance.setRegistrationNumber(jsonParser.getValueAsString(null));
    }
    else if ("seats".equals(fieldName))
    {
      instance.setSeats(jsonParser.getValueAsInt());
    }
    else if ("serviceLevel".equals(fieldName))
    {
      instance.setServiceLevel(jsonParser.getValueAsString(null));
    }
    else if ("systemType".equals(fieldName))
    {
      instance.setSystemType(jsonParser.getValueAsString(null));
    }
    else if ("transmissionType".equals(fieldName))
    {
      instance.setTransmissionType(COM_GLIDE_IO_MODELS_BOOKING_TRANSMISSIONTYPE_ENUMCONVERTER.parse(jsonParser));
    }
    else if ("type".equals(fieldName))
    {
      instance.setType(jsonParser.getValueAsString(null));
    }
    else if ("version".equals(fieldName))
    {
      instance.setVersion(jsonParser.getValueAsString(null));
    }
  }

  /**
   * With writeStartAndEnd false, only the fields are written, so a caller can add them to an
   * object it has already opened and will close itself.
   */
  @Override
  public void serialize(Vehicle object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException
  {
    if (writeStartAndEnd)
    {
      jsonGenerator.writeStartObject();
    }
    // A null list leaves the key out entirely, while null elements are dropped from the array, so
    // ["a", null] is written as ["a"].
    List<String> lista = object.getAccessories();
    if (lista != null)
    {
      jsonGenerator.writeFieldName("accessories");
      jsonGenerator.writeStartArray();
      for (String item : lista)
      {
        if (item != null)
        {
          jsonGenerator.writeString(item);
        }
      }
      jsonGenerator.writeEndArray();
    }
    // Null string fields are left out, so parsing the output sets them to null again.
    if (object.getBrand() != null)
    {
      jsonGenerator.writeStringField("brand", object.getBrand());
    }
    if (object.getCategory() != null)
    {
      jsonGenerator.writeStringField("category", object.getCategory());
    }
    if (object.getColor() != null)
    {
      jsonGenerator.writeStringField("color", object.getColor());
    }
    if (object.getCoordinates() != null)
    {
      jsonGenerator.writeFieldName("coordinates");
      // Passing true makes the nested mapper write its own braces after the key.
      COM_GLIDE_IO_MODELS_BOOKING_COORDINATES__JSONOBJECTMAPPER.serialize(object.getCoordinates(), jsonGenerator, true);
    }
    // The int fields have no null state and are always written, 0 included.
    jsonGenerator.writeNumberField("doorsNumber", object.getDoors());
    if (object.getFuelCardPinCode() != null)
    {
      jsonGenerator.writeStringField("fuelCardPinCode", object.getFuelCardPinCode());
    }
    if (object.getFuelLevel() != null)
    {
      jsonGenerator.writeFieldName("fuelLevel");
      COM_GLIDE_IO_MODELS_BOOKING_FUELLEVEL__JSONOBJECTMAPPER.serialize(object.getFuelLevel(), jsonGenerator, true);
    }

    // Unlike the other reference fields, there is no null check here; the converter receives the
    // key and the value, null included.
    COM_GLIDE_IO_MODELS_BOOKING_FUELTYPE_ENUMCONVERTER.serialize(object.getFuelType(), "fuelType", true, jsonGenerator);
    if (object.getId() != null)
    {
      jsonGenerator.writeStringField("id", object.getId());
    }
    if (object.getModel() != null)
    {
      jsonGenerator.writeStringField("model", object.getModel());
    }
    if (object.getPictureUrl() != null)
    {
      jsonGenerator.writeStringField("pictureUrl", object.getPictureUrl());
    }
    if (object.getRegistrationNumber() != null)
    {
      jsonGenerator.writeStringField("registrationNumber", object.getRegistrationNumber());
    }
    jsonGenerator.writeNumberField("seats", object.getSeats());
    if (object.getServiceLevel() != null)
    {
      jsonGenerator.writeStringField("serviceLevel", object.getServiceLevel());
    }
    if (object.getSystemType() != null)
    {
      jsonGenerator.writeStringField("systemType", object.getSystemType());
    }

    COM_GLIDE_IO_MODELS_BOOKING_TRANSMISSIONTYPE_ENUMCONVERTER.serialize(object.getTransmissionType(), "transmissionType", true, jsonGenerator);
    if (object.getType() != null)
    {
      jsonGenerator.writeStringField("type", object.getType());
    }
    if (object.getVersion() != null)
    {
      jsonGenerator.writeStringField("version", object.getVersion());
    }
    if (writeStartAndEnd)
    {
      jsonGenerator.writeEndObject();
    }
  }
}
