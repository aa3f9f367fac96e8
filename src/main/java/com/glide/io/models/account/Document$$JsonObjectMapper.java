/*
 * Converts Document to and from JSON with a Jackson streaming parser and generator. parse visits
 * each key of one object, and parseField fills id, status and the files list. Each list element is
 * built with the DocumentFile mapper, which is looked up once when the class loads. serialize
 * writes files first and then id and status, leaving out null values.
 */
package com.glide.io.models.account;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class Document$$JsonObjectMapper extends JsonMapper<Document> {
  public static final JsonMapper<DocumentFile> COM_GLIDE_IO_MODELS_ACCOUNT_DOCUMENTFILE__JSONOBJECTMAPPER = LoganSquare.mapperFor(DocumentFile.class);

  @Override
  public Document parse(JsonParser jsonParser) throws IOException {
    Document instance = new Document();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(Document instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("files".equals(fieldName)) {
      // A JSON null or any non-array value sets files to null, replacing the empty list the field
      // starts with.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<DocumentFile> collection1 = new ArrayList<DocumentFile>();
        // Each element token goes to the DocumentFile mapper, which returns null for a non-object
        // element, so the list can hold null entries.
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          collection1.add(COM_GLIDE_IO_MODELS_ACCOUNT_DOCUMENTFILE__JSONOBJECTMAPPER.parse(jsonParser));
        }
        instance.setFiles(collection1);
      } else {
        instance.setFiles(null);
      }
    } else if ("id".equals(fieldName)) {
      instance.setId(jsonParser.getValueAsString(null));
    } else if ("status".equals(fieldName)) {
      instance.setStatus(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(Document object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    List<DocumentFile> llistDocumentFile = object.getFiles();
    // A null list leaves the key out entirely, while an empty list is written as an empty files
    // array.
    if (llistDocumentFile != null) {
      jsonGenerator.writeFieldName("files");
      jsonGenerator.writeStartArray();
      for (DocumentFile objectlistDocumentFile : llistDocumentFile) {
        // Null entries are skipped, so [a, null, b] is written as a two-element array and reads
        // back without the gap.
        if (objectlistDocumentFile != null) {
          COM_GLIDE_IO_MODELS_ACCOUNT_DOCUMENTFILE__JSONOBJECTMAPPER.serialize(objectlistDocumentFile, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (object.getId() != null) {
      jsonGenerator.writeStringField("id", object.getId());
    }
    if (object.getStatus() != null) {
      jsonGenerator.writeStringField("status", object.getStatus());
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
