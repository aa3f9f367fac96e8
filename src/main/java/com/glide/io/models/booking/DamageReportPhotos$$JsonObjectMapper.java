/*
 * Converts DamageReportPhotos to and from JSON as a LoganSquare JsonMapper over Jackson's
 * streaming parser and generator. parse steps through one JSON object and passes each field name,
 * with the parser positioned on its value, to parseField, which sets the matching string property.
 * serialize writes the ten string properties under the same key names, leaving out any that are
 * null. A round trip therefore keeps nulls as nulls: an omitted key is never set and stays null in
 * the new object.
 */
package com.glide.io.models.booking;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class DamageReportPhotos$$JsonObjectMapper extends JsonMapper<DamageReportPhotos> {
  public DamageReportPhotos parse(JsonParser jsonParser) throws IOException {
    DamageReportPhotos object = new DamageReportPhotos();
    // Advances a fresh parser onto its first token; when called while nested in a larger document,
    // the current token is already the object start.
    if (jsonParser.getCurrentToken() == null){
      jsonParser.nextToken();
    }
    // A non-object value, such as a JSON null, is skipped and gives null instead of an empty
    // DamageReportPhotos.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // Each iteration begins on a field name and then moves to its value, so parseField always sees
    // the value token.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(object, fieldName, jsonParser);
      // Skips over a nested object or array value that parseField did not read, keeping the loop
      // aligned on field names; scalars are unaffected.
      jsonParser.skipChildren();
    }
    return object;
  }

  /**
   * Every property is a string read with getValueAsString(null), so a JSON null or a non-scalar
   * value sets the field to null. Keys not listed are ignored.
   */
  public void parseField(DamageReportPhotos object, String fieldName, JsonParser jsonParser) throws IOException {
    if ("backLeftPhotoId".equals(fieldName)) {
      object.setBackLeftPhotoId(jsonParser.getValueAsString(null));
    } else if ("backLeftPhotoLocalFilePath".equals(fieldName)) {
      object.setBackLeftPhotoLocalFilePath(jsonParser.getValueAsString(null));
    } else if ("backRightPhotoId".equals(fieldName)) {
      object.setBackRightPhotoId(jsonParser.getValueAsString(null));
    } else if ("backRightPhotoLocalFilePath".equals(fieldName)) {
      object.setBackRightPhotoLocalFilePath(jsonParser.getValueAsString(null));
    } else if ("frontLeftPhotoId".equals(fieldName)) {
      object.setFrontLeftPhotoId(jsonParser.getValueAsString(null));
    } else if ("frontLeftPhotoLocalFilePath".equals(fieldName)) {
      object.setFrontLeftPhotoLocalFilePath(jsonParser.getValueAsString(null));
    } else if ("frontRightPhotoId".equals(fieldName)) {
      object.setFrontRightPhotoId(jsonParser.getValueAsString(null));
    } else if ("frontRightPhotoLocalFilePath".equals(fieldName)) {
      object.setFrontRightPhotoLocalFilePath(jsonParser.getValueAsString(null));
    } else if ("trunkPhotoId".equals(fieldName)) {
      object.setTrunkPhotoId(jsonParser.getValueAsString(null));
    } else if ("trunkPhotoLocalFilePath".equals(fieldName)) {
      object.setTrunkPhotoLocalFilePath(jsonParser.getValueAsString(null));
    }
  }

  /**
   * With writeStartAndEnd false, only the fields are emitted, into an object the caller has
   * already started.
   */
  public void serialize(DamageReportPhotos object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // Each property is guarded separately, so an object with only some photos produces only those
    // keys.
    if (object.getBackLeftPhotoId() != null) {
      jsonGenerator.writeStringField("backLeftPhotoId", object.getBackLeftPhotoId());
    }
    if (object.getBackLeftPhotoLocalFilePath() != null) {
      jsonGenerator.writeStringField("backLeftPhotoLocalFilePath", object.getBackLeftPhotoLocalFilePath());
    }
    if (object.getBackRightPhotoId() != null) {
      jsonGenerator.writeStringField("backRightPhotoId", object.getBackRightPhotoId());
    }
    if (object.getBackRightPhotoLocalFilePath() != null) {
      jsonGenerator.writeStringField("backRightPhotoLocalFilePath", object.getBackRightPhotoLocalFilePath());
    }
    if (object.getFrontLeftPhotoId() != null) {
      jsonGenerator.writeStringField("frontLeftPhotoId", object.getFrontLeftPhotoId());
    }
    if (object.getFrontLeftPhotoLocalFilePath() != null) {
      jsonGenerator.writeStringField("frontLeftPhotoLocalFilePath", object.getFrontLeftPhotoLocalFilePath());
    }
    if (object.getFrontRightPhotoId() != null) {
      jsonGenerator.writeStringField("frontRightPhotoId", object.getFrontRightPhotoId());
    }
    if (object.getFrontRightPhotoLocalFilePath() != null) {
      jsonGenerator.writeStringField("frontRightPhotoLocalFilePath", object.getFrontRightPhotoLocalFilePath());
    }
    if (object.getTrunkPhotoId() != null) {
      jsonGenerator.writeStringField("trunkPhotoId", object.getTrunkPhotoId());
    }
    if (object.getTrunkPhotoLocalFilePath() != null) {
      jsonGenerator.writeStringField("trunkPhotoLocalFilePath", object.getTrunkPhotoLocalFilePath());
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
