/*
 * Converts FeedbackReport objects to and from JSON through LoganSquare's JsonMapper contract,
 * using Jackson's streaming parser and generator. parse walks the fields of one JSON object and
 * hands each value to parseField, which matches the field name and calls the matching setter.
 * createdDate is read and written by the shared date converter, not by the parser directly.
 * serialize writes each string only when it is non-null, always writes localId, and leaves
 * createdDate to the converter.
 */
package com.glide.io.models.booking;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.glide.io.utils.converter.StringFromDateHourMinuteConverter;

import java.io.IOException;

public final class FeedbackReport$$JsonObjectMapper extends JsonMapper<FeedbackReport> {
  /**
   * One converter instance, held statically, handles createdDate for both parse and serialize.
   */
  public static final StringFromDateHourMinuteConverter COM_GLIDE_IO_UTILS_CONVERTER_STRINGFROMDATEHOURMINUTECONVERTER = new StringFromDateHourMinuteConverter();

  @Override
  public FeedbackReport parse(JsonParser jsonParser) throws IOException {
    FeedbackReport instance = new FeedbackReport();
    // A parser that has not been advanced has no current token, so it is moved onto the first
    // token; a caller that already positioned it on START_OBJECT is left as is.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Any input other than an object, such as JSON null or an array, is skipped whole and yields
    // null. The report built above is then discarded, not returned empty.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // Each pass lands on a FIELD_NAME, then steps onto its value. skipChildren afterwards jumps
    // past nested objects or arrays that parseField did not consume, so unknown structured fields
    // cannot throw the loop off; on scalars it does nothing.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(FeedbackReport instance, String fieldName, JsonParser jsonParser) throws IOException {
    // Unmatched names fall through every branch and are ignored. Strings are read with a null
    // default, so JSON null or a non-scalar value sets the field to null.
    if ("area".equals(fieldName)) {
      instance.setArea(jsonParser.getValueAsString(null));
    } else if ("comment".equals(fieldName)) {
      instance.setComment(jsonParser.getValueAsString(null));
    } else if ("createdDate".equals(fieldName)) {
      instance.setCreatedDate(COM_GLIDE_IO_UTILS_CONVERTER_STRINGFROMDATEHOURMINUTECONVERTER.parse(jsonParser));
    } else if ("fileId".equals(fieldName)) {
      instance.setFileId(jsonParser.getValueAsString(null));
    } else if ("fileThumbnailUrl".equals(fieldName)) {
      instance.setFileThumbnailUrl(jsonParser.getValueAsString(null));
    } else if ("fileUrl".equals(fieldName)) {
      instance.setFileUrl(jsonParser.getValueAsString(null));
    } else if ("id".equals(fieldName)) {
      instance.setId(jsonParser.getValueAsString(null));
    } else if ("localFilePath".equals(fieldName)) {
      instance.setLocalFilePath(jsonParser.getValueAsString(null));
    } else if ("localId".equals(fieldName)) {
      // getValueAsLong returns 0 when the value cannot be converted to a number, so a bad localId
      // becomes 0 rather than failing.
      instance.setLocalId(jsonParser.getValueAsLong());
    } else if ("type".equals(fieldName)) {
      instance.setType(jsonParser.getValueAsString(null));
    } else if ("vehicleId".equals(fieldName)) {
      instance.setVehicleId(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(FeedbackReport object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // With false, the fields are written into an object the caller has already opened and will
    // close.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // Null strings are left out instead of being written as JSON null; parsing the output leaves
    // them null anyway.
    if (object.getArea() != null) {
      jsonGenerator.writeStringField("area", object.getArea());
    }
    if (object.getComment() != null) {
      jsonGenerator.writeStringField("comment", object.getComment());
    }
    COM_GLIDE_IO_UTILS_CONVERTER_STRINGFROMDATEHOURMINUTECONVERTER.serialize(object.getCreatedDate(), "createdDate", true, jsonGenerator);
    if (object.getFileId() != null) {
      jsonGenerator.writeStringField("fileId", object.getFileId());
    }
    if (object.getFileThumbnailUrl() != null) {
      jsonGenerator.writeStringField("fileThumbnailUrl", object.getFileThumbnailUrl());
    }
    if (object.getFileUrl() != null) {
      jsonGenerator.writeStringField("fileUrl", object.getFileUrl());
    }
    if (object.getId() != null) {
      jsonGenerator.writeStringField("id", object.getId());
    }
    if (object.getLocalFilePath() != null) {
      jsonGenerator.writeStringField("localFilePath", object.getLocalFilePath());
    }
    // localId is a primitive, so it is written on every call, including the 0 case.
    jsonGenerator.writeNumberField("localId", object.getLocalId());
    if (object.getType() != null) {
      jsonGenerator.writeStringField("type", object.getType());
    }
    if (object.getVehicleId() != null) {
      jsonGenerator.writeStringField("vehicleId", object.getVehicleId());
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
