/*
 * Converts a DocumentFile to and from JSON using LoganSquare's mapper contract over Jackson's
 * streaming parser and generator. parse walks one JSON object and passes each field name, with the
 * parser placed on its value, to parseField. parseField fills fileId as a string and type through
 * a shared enum converter, and ignores other keys. serialize writes fileId only when it is
 * non-null, and always hands type to the converter.
 */
package com.glide.io.models.account;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class DocumentFile$$JsonObjectMapper extends JsonMapper<DocumentFile> {
  /**
   * One converter instance is shared by every parse and serialize call on this mapper.
   */
  public static final DocumentFileType.EnumConverter COM_GLIDE_IO_MODELS_ACCOUNT_DOCUMENTFILETYPE_ENUMCONVERTER = new DocumentFileType.EnumConverter();

  @Override
  public DocumentFile parse(JsonParser jsonParser) throws IOException {
    DocumentFile instance = new DocumentFile();
    // A fresh parser has not read any token yet, so step to the first one before checking for an
    // object start.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Any value that is not an object yields null. skipChildren consumes a whole array, or does
    // nothing for a scalar, so the stream ends up after that value.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      // Move from the field name to its value so parseField reads the value.
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // If parseField left a nested object or array unread, such as an unknown key's value, skip
      // it so the loop resumes at the next field name.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(DocumentFile instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("fileId".equals(fieldName)) {
      instance.setFileId(jsonParser.getValueAsString(null));
    }
    else if ("type".equals(fieldName)) {
      instance.setType(COM_GLIDE_IO_MODELS_ACCOUNT_DOCUMENTFILETYPE_ENUMCONVERTER.parse(jsonParser));
    }
  }

  @Override
  public void serialize(DocumentFile object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.getFileId() != null) {
      jsonGenerator.writeStringField("fileId", object.getFileId());
    }
    // Unlike fileId, type has no null check here, so what gets written for a null type is left to
    // the converter.
    COM_GLIDE_IO_MODELS_ACCOUNT_DOCUMENTFILETYPE_ENUMCONVERTER.serialize(object.getType(), "type", true, jsonGenerator);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
