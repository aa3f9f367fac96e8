/*
 * Maps DrivingLicence to and from JSON, reusing the mapper of its parent class Document for the
 * inherited fields. parseField handles four keys of its own and passes every other key to the
 * parent mapper's parseField. serialize writes its own fields and then has the parent mapper write
 * its fields into the same open object. Both dates go through one StringFromDateConverter, which
 * sets their string format.
 */
package com.glide.io.models.account;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.glide.io.utils.converter.StringFromDateConverter;

import java.io.IOException;

public final class DrivingLicence$$JsonObjectMapper extends JsonMapper<DrivingLicence> {
  /**
   * Looked up once, when the class loads, so LoganSquare must already be able to supply a mapper
   * for Document at that point.
   */
  public static final JsonMapper<Document> parentObjectMapper = LoganSquare.mapperFor(Document.class);
  public static final StringFromDateConverter COM_GLIDE_IO_UTILS_CONVERTER_STRINGFROMDATECONVERTER = new StringFromDateConverter();

  @Override
  public DrivingLicence parse(JsonParser jsonParser) throws IOException {
    DrivingLicence instance = new DrivingLicence();
    // A fresh parser has no current token yet, so advance to the first one.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A non-object value returns null after its contents are skipped.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips any nested value left unread, so the loop stays on field names.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(DrivingLicence instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("cityDeliverance".equals(fieldName)) {
      instance.setCityDeliverance(jsonParser.getValueAsString(null));
    }
    else if ("deliveranceDate".equals(fieldName)) {
      instance.setDeliveranceDate(COM_GLIDE_IO_UTILS_CONVERTER_STRINGFROMDATECONVERTER.parse(jsonParser));
    }
    else if ("expirationDate".equals(fieldName)) {
      instance.setExpirationDate(COM_GLIDE_IO_UTILS_CONVERTER_STRINGFROMDATECONVERTER.parse(jsonParser));
    }
    else if ("licenceNumber".equals(fieldName)) {
      instance.setLicenceNumber(jsonParser.getValueAsString(null));
    }
    else {
      // Any key not listed above, inherited fields included, is left to Document's mapper.
      parentObjectMapper.parseField(instance, fieldName, jsonParser);
    }
  }

  @Override
  public void serialize(DrivingLicence object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.getCityDeliverance() != null) {
      jsonGenerator.writeStringField("cityDeliverance", object.getCityDeliverance());
    }
    // The dates are passed to the converter without the null check the string fields get.
    COM_GLIDE_IO_UTILS_CONVERTER_STRINGFROMDATECONVERTER.serialize(object.getDeliveranceDate(), "deliveranceDate", true, jsonGenerator);
    COM_GLIDE_IO_UTILS_CONVERTER_STRINGFROMDATECONVERTER.serialize(object.getExpirationDate(), "expirationDate", true, jsonGenerator);
    if (object.getLicenceNumber() != null) {
      jsonGenerator.writeStringField("licenceNumber", object.getLicenceNumber());
    }
    // Passing false makes the parent write its fields into the object already opened here instead
    // of starting a nested one. The call must come before writeEndObject.
    parentObjectMapper.serialize(object, jsonGenerator, false);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
