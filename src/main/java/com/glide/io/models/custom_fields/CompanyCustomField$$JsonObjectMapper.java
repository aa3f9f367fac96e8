/*
 * Converts CompanyCustomField objects to and from JSON using Jackson's streaming parser and
 * generator, in the shape LoganSquare's JsonMapper expects. parse walks one JSON object key by key
 * and passes each value to parseField, which sets the matching property and ignores any other key.
 * Labels and conditions go through element mappers held in the static fields, and the type goes
 * through its enum converter. serialize writes the properties back, omitting null strings, lists
 * and conditions but always writing the three int properties.
 */
package com.glide.io.models.custom_fields;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import app.support.util.AppUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public final class CompanyCustomField$$JsonObjectMapper extends JsonMapper<CompanyCustomField> {
  /**
   * Fetched once when the class loads and shared by every parse and serialize call; the two fields
   * below follow the same pattern.
   */
  public static final JsonMapper<CompanyCustomFieldLabel> COM_GLIDE_IO_MODELS_CUSTOM_FIELDS_COMPANYCUSTOMFIELDLABEL__JSONOBJECTMAPPER = LoganSquare.mapperFor(CompanyCustomFieldLabel.class);
  public static final CompanyCustomFieldType.EnumConverter COM_GLIDE_IO_MODELS_CUSTOM_FIELDS_COMPANYCUSTOMFIELDTYPE_ENUMCONVERTER = new CompanyCustomFieldType.EnumConverter();
  public static final JsonMapper<CustomFieldCondition> COM_GLIDE_IO_MODELS_CUSTOM_FIELDS_CUSTOMFIELDCONDITION__JSONOBJECTMAPPER = LoganSquare.mapperFor(CustomFieldCondition.class);

  @Override
  public CompanyCustomField parse(JsonParser jsonParser) throws IOException {
    CompanyCustomField instance = new CompanyCustomField();
    // A parser that has not been advanced has no current token, so it is stepped onto the first
    // one; a parser already positioned by an outer loop is left where it is.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Any non-object value, JSON null included, is skipped and yields null, so a list built with
    // this mapper can hold null entries.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips the body of an object or array that parseField left unread, such as one under an
      // unknown key. After a nested mapper has read its value, the parser sits on the closing
      // token and nothing is skipped.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(CompanyCustomField instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("fieldType".equals(fieldName)) {
      instance.setFieldType(COM_GLIDE_IO_MODELS_CUSTOM_FIELDS_COMPANYCUSTOMFIELDTYPE_ENUMCONVERTER.parse(jsonParser));
    }
    else if ("form".equals(fieldName)) {
      instance.setForm(jsonParser.getValueAsString(null));
    }
    else if ("id".equals(fieldName)) {
      instance.setId(jsonParser.getValueAsString(null));
    }
    else if ("companyCustomFieldLabels".equals(fieldName)) {
      // Only a JSON array fills the list; null or any other value sets it to null, while an empty
      // array gives an empty list.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<CompanyCustomFieldLabel> collection1 = new ArrayList<CompanyCustomFieldLabel>();
        // Each element is parsed from its own opening token; an element that is not an object is
        // added as null.
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          CompanyCustomFieldLabel mappedValue1 = COM_GLIDE_IO_MODELS_CUSTOM_FIELDS_COMPANYCUSTOMFIELDLABEL__JSONOBJECTMAPPER.parse(jsonParser);
          collection1.add(mappedValue1);
        }
        instance.setLabels(collection1);
      } else {
        instance.setLabels(null);
      }
    }
    else if ("mandatory".equals(fieldName)) {
      instance.setMandatory(jsonParser.getValueAsString(null));
    }
    else if ("mandatoryCondition".equals(fieldName)) {
      instance.setMandatoryCondition(COM_GLIDE_IO_MODELS_CUSTOM_FIELDS_CUSTOMFIELDCONDITION__JSONOBJECTMAPPER.parse(jsonParser));
    }
    else if ("max".equals(fieldName)) {
      // getValueAsInt returns 0 when the value cannot be read as an int, such as null or a
      // non-numeric string, so this matches an absent key, which also leaves 0.
      instance.setMax(jsonParser.getValueAsInt());
    }
    else if ("min".equals(fieldName)) {
      instance.setMin(jsonParser.getValueAsInt());
    }
    else if ("position".equals(fieldName)) {
      instance.setPosition(jsonParser.getValueAsInt());
    }
    else if ("usageType".equals(fieldName)) {
      instance.setUsageType(jsonParser.getValueAsString(null));
    }
    else if ("visible".equals(fieldName)) {
      instance.setVisible(jsonParser.getValueAsString(null));
    }
    else if ("visibleCondition".equals(fieldName)) {
      instance.setVisibleCondition(COM_GLIDE_IO_MODELS_CUSTOM_FIELDS_CUSTOMFIELDCONDITION__JSONOBJECTMAPPER.parse(jsonParser));
    }
  }

  @Override
  public void serialize(CompanyCustomField object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // The converter receives the key and true and writes the type itself; how a null type comes
    // out is decided there.
    COM_GLIDE_IO_MODELS_CUSTOM_FIELDS_COMPANYCUSTOMFIELDTYPE_ENUMCONVERTER.serialize(object.getFieldType(), "fieldType", true, jsonGenerator);
    if (object.getForm() != null) {
      jsonGenerator.writeStringField("form", object.getForm());
    }
    if (object.getId() != null) {
      jsonGenerator.writeStringField("id", object.getId());
    }
    ArrayList<CompanyCustomFieldLabel> companyCustomFieldLabels = object.getLabels();
    if (companyCustomFieldLabels != null) {
        Iterator<CompanyCustomFieldLabel> listItem = AppUtils.<CompanyCustomFieldLabel>writeFieldArrayAndIterate(jsonGenerator, "companyCustomFieldLabels", companyCustomFieldLabels);
      while (listItem.hasNext()) {
        CompanyCustomFieldLabel companyCustomFieldLabel = listItem.next();
        // Null entries, which parse can produce, are dropped, so the written array can be shorter
        // than the list.
        if (companyCustomFieldLabel != null) {
          COM_GLIDE_IO_MODELS_CUSTOM_FIELDS_COMPANYCUSTOMFIELDLABEL__JSONOBJECTMAPPER.serialize(companyCustomFieldLabel, jsonGenerator, true);
        }
      }
      // Closes the array whose elements the loop above wrote.
      jsonGenerator.writeEndArray();
    }

    if (object.getMandatory() != null) {
      jsonGenerator.writeStringField("mandatory", object.getMandatory());
    }
    if (object.getMandatoryCondition() != null) {
      jsonGenerator.writeFieldName("mandatoryCondition");
      COM_GLIDE_IO_MODELS_CUSTOM_FIELDS_CUSTOMFIELDCONDITION__JSONOBJECTMAPPER.serialize(object.getMandatoryCondition(), jsonGenerator, true);
    }
    // These ints are always written, so a bound that was absent on input is written back as 0.
    jsonGenerator.writeNumberField("max", object.getMax());
    jsonGenerator.writeNumberField("min", object.getMin());
    jsonGenerator.writeNumberField("position", object.getPosition());
    if (object.getUsageType() != null) {
      jsonGenerator.writeStringField("usageType", object.getUsageType());
    }
    if (object.getVisible() != null) {
      jsonGenerator.writeStringField("visible", object.getVisible());
    }
    if (object.getVisibleCondition() != null) {
      jsonGenerator.writeFieldName("visibleCondition");
      COM_GLIDE_IO_MODELS_CUSTOM_FIELDS_CUSTOMFIELDCONDITION__JSONOBJECTMAPPER.serialize(object.getVisibleCondition(), jsonGenerator, true);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
