/*
 * Reads and writes Notification JSON with Jackson's streaming API for LoganSquare. parse walks the
 * keys of one object and hands each key to parseField, which copies body, date, id and title as
 * strings and ignores any other key. serialize writes those four fields only when they are
 * non-null.
 */
package com.glide.io.models.notification;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import java.io.IOException;

public final class Notification$$JsonObjectMapper extends JsonMapper<Notification> {

  @Override
  public Notification parse(JsonParser jsonParser) throws IOException {
    Notification instance = new Notification();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A root that is not an object, including a JSON null, gives null.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Unknown keys whose values are objects or arrays are passed over here, because parseField
      // leaves them unread.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(Notification instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("body".equals(fieldName)) {
      // getValueAsString(null) turns numbers and booleans into text, and gives null for a JSON
      // null or a container.
      instance.setBody(jsonParser.getValueAsString(null));
    } else if ("date".equals(fieldName)) {
      instance.setDate(jsonParser.getValueAsString(null));
    } else if ("id".equals(fieldName)) {
      instance.setId(jsonParser.getValueAsString(null));
    } else if ("title".equals(fieldName)) {
      instance.setTitle(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(Notification object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // With writeStartAndEnd false, the fields go into an object the caller has already opened.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.getBody() != null) {
      jsonGenerator.writeStringField("body", object.getBody());
    }
    if (object.getDate() != null) {
      jsonGenerator.writeStringField("date", object.getDate());
    }
    if (object.getId() != null) {
      jsonGenerator.writeStringField("id", object.getId());
    }
    if (object.getTitle() != null) {
      jsonGenerator.writeStringField("title", object.getTitle());
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
