/*
 * Maps AbstractBooking to and from JSON using LoganSquare on top of Jackson's streaming API.
 * parseField is called once per JSON key, with the parser already on that key's value. It sends
 * the value to the matching setter and hands nested objects to the shared static mapper for each
 * component type. Unknown keys are ignored. serialize writes the same keys back, leaving out null
 * object and string fields but always writing reservedSeats and passing the type to the enum
 * converter. The static mappers are looked up once when the class loads and are used in both
 * directions.
 */
package com.glide.io.models.booking;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.glide.io.models.custom_fields.CustomFieldValue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public final class AbstractBooking$$JsonObjectMapper extends JsonMapper<AbstractBooking> {
  /**
   * Converts SharingType to and from its JSON form; used for the "type" key in both parse and
   * serialize.
   */
  public static final SharingType.EnumConverter COM_GLIDE_IO_MODELS_BOOKING_SHARINGTYPE_ENUMCONVERTER = new SharingType.EnumConverter();
  /**
   * A single DateLocation mapper serves both the "start" and "end" keys.
   */
  public static final JsonMapper<DateLocation> COM_GLIDE_IO_MODELS_BOOKING_DATELOCATION__JSONOBJECTMAPPER = LoganSquare.mapperFor(DateLocation.class);
  public static final JsonMapper<RRSSharingInfo> COM_GLIDE_IO_MODELS_BOOKING_RRSSHARINGINFO__JSONOBJECTMAPPER = LoganSquare.mapperFor(RRSSharingInfo.class);
  public static final JsonMapper<ShuttleInfo> COM_GLIDE_IO_MODELS_BOOKING_SHUTTLEINFO__JSONOBJECTMAPPER = LoganSquare.mapperFor(ShuttleInfo.class);
  public static final JsonMapper<Vehicle> COM_GLIDE_IO_MODELS_BOOKING_VEHICLE__JSONOBJECTMAPPER = LoganSquare.mapperFor(Vehicle.class);
  public static final JsonMapper<RideSharingInfo> COM_GLIDE_IO_MODELS_BOOKING_RIDESHARINGINFO__JSONOBJECTMAPPER = LoganSquare.mapperFor(RideSharingInfo.class);
  public static final JsonMapper<CustomFieldValue> COM_GLIDE_IO_MODELS_CUSTOM_FIELDS_CUSTOMFIELDVALUE__JSONOBJECTMAPPER = LoganSquare.mapperFor(CustomFieldValue.class);
  public static final JsonMapper<CarSharingInfo> COM_GLIDE_IO_MODELS_BOOKING_CARSHARINGINFO__JSONOBJECTMAPPER = LoganSquare.mapperFor(CarSharingInfo.class);

  @Override
  public AbstractBooking parse(JsonParser jsonParser) throws IOException {
    return null;
  }

  @Override
  public void parseField(AbstractBooking instance, String fieldName, JsonParser jsonParser) throws IOException {
    // Expects the parser to be on the value already; anything other than an array start, such as
    // JSON null, sets the list to null rather than keeping an earlier value.
    if ("bookingCustomValues".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<CustomFieldValue> values = new ArrayList<CustomFieldValue>();
        // Each nextToken lands on the next element's START_OBJECT, which the nested mapper reads
        // through its closing brace; an empty array [] gives an empty list, not null.
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          values.add(COM_GLIDE_IO_MODELS_CUSTOM_FIELDS_CUSTOMFIELDVALUE__JSONOBJECTMAPPER.parse(jsonParser));
        }
        instance.setBookingCustomValues(values);
      } else {
        instance.setBookingCustomValues(null);
      }
    } else if ("carSharingInfo".equals(fieldName)) {
      instance.setCarSharingInfo(COM_GLIDE_IO_MODELS_BOOKING_CARSHARINGINFO__JSONOBJECTMAPPER.parse(jsonParser));
    } else if ("comment".equals(fieldName)) {
      // getValueAsString(null) returns null for JSON null or non-scalar values, so the field is
      // cleared instead of getting the text "null".
      instance.setComment((String) jsonParser.getValueAsString(null));
    } else if ("end".equals(fieldName)) {
      instance.setEnd(COM_GLIDE_IO_MODELS_BOOKING_DATELOCATION__JSONOBJECTMAPPER.parse(jsonParser));
    } else if ("reservedSeats".equals(fieldName)) {
      // getValueAsInt gives 0 when the value cannot be read as a number, for example null or a
      // non-numeric string.
      instance.setReservedSeats(jsonParser.getValueAsInt());
    } else if ("rideSharingInfo".equals(fieldName)) {
      instance.setRideSharingInfo(COM_GLIDE_IO_MODELS_BOOKING_RIDESHARINGINFO__JSONOBJECTMAPPER.parse(jsonParser));
    } else if ("rrsSharingInfo".equals(fieldName)) {
      instance.setRrsSharingInfo(COM_GLIDE_IO_MODELS_BOOKING_RRSSHARINGINFO__JSONOBJECTMAPPER.parse(jsonParser));
    } else if ("shuttleInfo".equals(fieldName)) {
      instance.setShuttleInfo(COM_GLIDE_IO_MODELS_BOOKING_SHUTTLEINFO__JSONOBJECTMAPPER.parse(jsonParser));
    } else if ("start".equals(fieldName)) {
      instance.setStart(COM_GLIDE_IO_MODELS_BOOKING_DATELOCATION__JSONOBJECTMAPPER.parse(jsonParser));
    } else if ("type".equals(fieldName)) {
      instance.setType(COM_GLIDE_IO_MODELS_BOOKING_SHARINGTYPE_ENUMCONVERTER.parse(jsonParser));
    } else if ("vehicle".equals(fieldName)) {
      instance.setVehicle(COM_GLIDE_IO_MODELS_BOOKING_VEHICLE__JSONOBJECTMAPPER.parse(jsonParser));
    } else if ("vehicleUsageAtBookingCreation".equals(fieldName)) {
      // Assigned straight to the public field; the JSON key "vehicleUsageAtBookingCreation"
      // differs from the field name, so both must change together.
      instance.vehicleUsage = (String) jsonParser.getValueAsString(null);
    } else if ("voucherCode".equals(fieldName)) {
      instance.setVoucherCode((String) jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(AbstractBooking object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // writeStartAndEnd is false when the caller has already opened the enclosing object and only
    // wants these keys written into it.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    ArrayList<CustomFieldValue> lista = object.getBookingCustomValues();
    // A null list leaves the key out entirely, while an empty list writes
    // "bookingCustomValues":[]; null elements are skipped, so a list of three with one null writes
    // two entries.
    if (lista != null) {
      jsonGenerator.writeFieldName("bookingCustomValues");
      jsonGenerator.writeStartArray();
      Iterator<CustomFieldValue> lce = lista.iterator();
      while (lce.hasNext()) {
        CustomFieldValue lceItem = lce.next();
        if (lceItem != null) {
          // Each element is written as a complete object, so true makes the nested mapper open and
          // close its braces.
          COM_GLIDE_IO_MODELS_CUSTOM_FIELDS_CUSTOMFIELDVALUE__JSONOBJECTMAPPER.serialize(lceItem, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }

    if (object.getCarSharingInfo() != null) {
      jsonGenerator.writeFieldName("carSharingInfo");
      COM_GLIDE_IO_MODELS_BOOKING_CARSHARINGINFO__JSONOBJECTMAPPER.serialize(object.getCarSharingInfo(), jsonGenerator, true);
    }

    if (object.getComment() != null) {
      jsonGenerator.writeStringField("comment", object.getComment());
    }

    if (object.getEnd() != null) {
      jsonGenerator.writeFieldName("end");
      COM_GLIDE_IO_MODELS_BOOKING_DATELOCATION__JSONOBJECTMAPPER.serialize(object.getEnd(), jsonGenerator, true);
    }

    // reservedSeats is a primitive with no null state, so it is always written, as 0 when never
    // set.
    jsonGenerator.writeNumberField("reservedSeats", object.getReservedSeats());
    if (object.getRideSharingInfo() != null) {
      jsonGenerator.writeFieldName("rideSharingInfo");
      COM_GLIDE_IO_MODELS_BOOKING_RIDESHARINGINFO__JSONOBJECTMAPPER.serialize(object.getRideSharingInfo(), jsonGenerator, true);
    }

    if (object.getRrsSharingInfo() != null) {
      jsonGenerator.writeFieldName("rrsSharingInfo");
      COM_GLIDE_IO_MODELS_BOOKING_RRSSHARINGINFO__JSONOBJECTMAPPER.serialize(object.getRrsSharingInfo(), jsonGenerator, true);
    }

    if (object.getShuttleInfo() != null) {
      jsonGenerator.writeFieldName("shuttleInfo");
      COM_GLIDE_IO_MODELS_BOOKING_SHUTTLEINFO__JSONOBJECTMAPPER.serialize(object.getShuttleInfo(), jsonGenerator, true);
    }

    if (object.getStart() != null) {
      jsonGenerator.writeFieldName("start");
      COM_GLIDE_IO_MODELS_BOOKING_DATELOCATION__JSONOBJECTMAPPER.serialize(object.getStart(), jsonGenerator, true);
    }

    // Unlike the other object fields there is no null guard here; the converter receives the value
    // and the key name and decides what to write.
    COM_GLIDE_IO_MODELS_BOOKING_SHARINGTYPE_ENUMCONVERTER.serialize(object.getType(), "type", true, jsonGenerator);
    if (object.getVehicle() != null) {
      jsonGenerator.writeFieldName("vehicle");
      COM_GLIDE_IO_MODELS_BOOKING_VEHICLE__JSONOBJECTMAPPER.serialize(object.getVehicle(), jsonGenerator, true);
    }

    if (object.vehicleUsage != null) {
      jsonGenerator.writeStringField("vehicleUsageAtBookingCreation", object.vehicleUsage);
    }

    if (object.getVoucherCode() != null) {
      jsonGenerator.writeStringField("voucherCode", object.getVoucherCode());
    }

    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
