/*
 * Converts Feedback to and from JSON with LoganSquare over Jackson streaming. parse walks one
 * object and passes each key to parseField. parseField reads plain values itself, sends
 * damageReportPhotos to the shared DamageReportPhotos mapper, reads reports as an array of
 * FeedbackReport objects, and skips unknown keys. serialize mirrors this: null strings, null
 * photos and a null reports list are left out, while both cleanliness scores, sent and
 * uploadAttempts are always written.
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

public final class Feedback$$JsonObjectMapper extends JsonMapper<Feedback> {
  /**
   * Nested mappers fetched once from LoganSquare and shared by every call.
   */
  public static final JsonMapper<FeedbackReport> COM_GLIDE_IO_MODELS_BOOKING_FEEDBACKREPORT__JSONOBJECTMAPPER = LoganSquare.mapperFor(FeedbackReport.class);
  public static final JsonMapper<DamageReportPhotos> COM_GLIDE_IO_MODELS_BOOKING_DAMAGEREPORTPHOTOS__JSONOBJECTMAPPER = LoganSquare.mapperFor(DamageReportPhotos.class);

  @Override
  public Feedback parse(JsonParser jsonParser) throws IOException {
    Feedback instance = new Feedback();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A value that is not an object, such as JSON null, returns null rather than a Feedback with
    // its defaults.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // Each turn reads a key, steps onto its value and lets parseField consume it. skipChildren
    // then discards any object or array value left unread by an unknown key.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(Feedback instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("bookingId".equals(fieldName)) {
      instance.setBookingId(jsonParser.getValueAsString(null));
    } else if ("cleanlinessComment".equals(fieldName)) {
      instance.setCleanlinessComment(jsonParser.getValueAsString(null));
    } else if ("damageReportPhotos".equals(fieldName)) {
      instance.setDamageReportPhotos(COM_GLIDE_IO_MODELS_BOOKING_DAMAGEREPORTPHOTOS__JSONOBJECTMAPPER.parse(jsonParser));
    } else if ("externalCleanliness".equals(fieldName)) {
      // A null or non-numeric score becomes 0, replacing the field default of 5.
      instance.setExternalCleanliness(jsonParser.getValueAsInt());
    } else if ("internalCleanliness".equals(fieldName)) {
      instance.setInternalCleanliness(jsonParser.getValueAsInt());
    } else if ("reports".equals(fieldName)) {
      // Only an array fills the list; null or any other token sets reports to null. Each element
      // goes through the FeedbackReport mapper, which returns null for a non-object, so [{...},
      // null] yields a list with a null entry.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<FeedbackReport> collection = new ArrayList<FeedbackReport>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          
          collection.add(COM_GLIDE_IO_MODELS_BOOKING_FEEDBACKREPORT__JSONOBJECTMAPPER.parse(jsonParser));
        }
        instance.setReports(collection);
      } else {
        instance.setReports(null);
      }
    } else if ("sent".equals(fieldName)) {
      // getValueAsBoolean gives false for a null or value it cannot convert.
      instance.setSent(jsonParser.getValueAsBoolean());
    } else if ("type".equals(fieldName)) {
      instance.setType(jsonParser.getValueAsString(null));
    } else if ("uploadAttempts".equals(fieldName)) {
      // As with the scores, a null or non-numeric count becomes 0.
      instance.setUploadAttempts(jsonParser.getValueAsInt());
    } else if ("vehicleId".equals(fieldName)) {
      instance.setVehicleId(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(Feedback object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.getBookingId() != null) {
      jsonGenerator.writeStringField("bookingId", object.getBookingId());
    }
    if (object.getCleanlinessComment() != null) {
      jsonGenerator.writeStringField("cleanlinessComment", object.getCleanlinessComment());
    }
    if (object.getDamageReportPhotos() != null) {
      jsonGenerator.writeFieldName("damageReportPhotos");
      COM_GLIDE_IO_MODELS_BOOKING_DAMAGEREPORTPHOTOS__JSONOBJECTMAPPER.serialize(object.getDamageReportPhotos(), jsonGenerator, true);
    }
    jsonGenerator.writeNumberField("externalCleanliness", object.getExternalCleanliness());
    jsonGenerator.writeNumberField("internalCleanliness", object.getInternalCleanliness());
    List<FeedbackReport> reports = object.getReports();
    if (reports != null) {
      jsonGenerator.writeFieldName("reports");
      jsonGenerator.writeStartArray();
      
      for (FeedbackReport element : reports) {
        // Null elements are skipped, so a list holding a null comes back one entry shorter after a
        // round trip.
        if (element != null) {
          COM_GLIDE_IO_MODELS_BOOKING_FEEDBACKREPORT__JSONOBJECTMAPPER.serialize(element, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    // Primitive fields are written unconditionally, so a default Feedback still writes sent false
    // and uploadAttempts 0 next to the scores of 5.
    jsonGenerator.writeBooleanField("sent", object.isSent());
    if (object.getType() != null) {
      jsonGenerator.writeStringField("type", object.getType());
    }
    jsonGenerator.writeNumberField("uploadAttempts", object.getUploadAttempts());
    if (object.getVehicleId() != null) {
      jsonGenerator.writeStringField("vehicleId", object.getVehicleId());
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
