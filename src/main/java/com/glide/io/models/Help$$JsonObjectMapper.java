/*
 * Reads and writes Help objects as JSON by walking Jackson tokens by hand. parse loops over an
 * object's fields and passes each value to parseField, which fills section and sectionContents and
 * ignores any other name. Each element of sectionContents is handled by the shared SectionContents
 * mapper. serialize mirrors this and leaves out null fields and null elements.
 */
package com.glide.io.models;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import app.support.util.AppUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public final class Help$$JsonObjectMapper extends JsonMapper<Help> {
  public static final JsonMapper<com.glide.io.models.SectionContents> COM_GLIDE_IO_MODELS_SECTIONCONTENTS__JSONOBJECTMAPPER = LoganSquare.mapperFor(com.glide.io.models.SectionContents.class);

  @Override
  public Help parse(JsonParser parser) throws IOException {
    Help instance = new Help();
    // A fresh parser has no current token yet, so it is advanced once to reach the value to read.
    if (parser.getCurrentToken() == null) {
      parser.nextToken();
    }
    // Any value that is not an object, such as a JSON null or a string, is skipped whole and
    // yields null rather than an empty Help.
    if (parser.getCurrentToken() != JsonToken.START_OBJECT) {
      parser.skipChildren();
      return null;
    }
    while (parser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = parser.getCurrentName();
      // Moves from the field name onto its value, because parseField expects to be positioned on
      // the value.
      parser.nextToken();
      parseField(instance, fieldName, parser);
      // Has no effect after a scalar or a fully read array; for an unknown field holding an object
      // or array, it skips that whole value so the loop resumes at the next field name.
      parser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(Help instance, String fieldName, JsonParser parser) throws IOException {
    if ("section".equals(fieldName)) {
      // Gives null when the value is a JSON null or is not a scalar.
      instance.setSection(parser.getValueAsString(null));
    } else if ("sectionContents".equals(fieldName)) {
      if (parser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<SectionContents> list1 = new ArrayList<>();
        // Each element goes to the nested mapper, which returns null for non-object elements, so
        // the list can contain nulls.
        while (parser.nextToken() != JsonToken.END_ARRAY) {
          SectionContents item1 = COM_GLIDE_IO_MODELS_SECTIONCONTENTS__JSONOBJECTMAPPER.parse(parser);
          list1.add(item1);
        }
        instance.setSectionContents(list1);
      } else {
        // A non-array value, such as JSON null, clears the list instead of leaving the previous
        // value.
        instance.setSectionContents(null);
      }
    }
  }

  @Override
  public void serialize(Help object, JsonGenerator generator, boolean writeStartAndEnd) throws IOException {
    // When false, the braces are left to the caller, so these fields can be written into an object
    // the caller has already opened.
    if (writeStartAndEnd) {
      generator.writeStartObject();
    }
    if (object.getSection() != null) {
      generator.writeStringField("section", object.getSection());
    }
    ArrayList<SectionContents> lists = object.getSectionContents();
    if (lists != null) {
      // The helper writes the field name and opens the array; writeEndArray below closes it.
      Iterator<SectionContents> lists1_iter = AppUtils.writeFieldArrayAndIterate(generator, "sectionContents", lists);
      while (lists1_iter.hasNext()) {
        SectionContents lists1_item = lists1_iter.next();
        // Null elements are dropped, so a list of three with one null serializes as a two-element
        // array.
        if (lists1_item != null) {
          COM_GLIDE_IO_MODELS_SECTIONCONTENTS__JSONOBJECTMAPPER.serialize(lists1_item, generator, true);
        }
      }
      generator.writeEndArray();
    }
    if (writeStartAndEnd) {
      generator.writeEndObject();
    }
  }
}
