/*
 * Converts ItalianInvoicing to and from a JSON object with a "fiscalCode" string and an "italian"
 * boolean. parse passes each field to parseField in turn, and serialize writes the code only when
 * it is set but always writes the flag.
 */
package com.glide.io.models.account;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import java.io.IOException;

public final class ItalianInvoicing$$JsonObjectMapper extends JsonMapper<ItalianInvoicing> {

  @Override
  public ItalianInvoicing parse(JsonParser jsonParser) throws IOException {
    ItalianInvoicing instance = new ItalianInvoicing();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      // A JSON null or non-object input returns null, after skipping any array so the parser is
      // not left inside it.
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips whatever an unknown field held, whether object or array, before the next field name
      // is read.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(ItalianInvoicing instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("fiscalCode".equals(fieldName)) {
      instance.setFiscalCode(jsonParser.getValueAsString(null));
    } else if ("italian".equals(fieldName)) {
      // getValueAsBoolean gives false for a JSON null or unconvertible text, and true for a
      // nonzero number.
      instance.setItalian(jsonParser.getValueAsBoolean());
    }
  }

  @Override
  public void serialize(ItalianInvoicing object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.getFiscalCode() != null) {
      jsonGenerator.writeStringField("fiscalCode", object.getFiscalCode());
    }
    // The flag is written even when false, so the output always carries it, while a null fiscal
    // code is left out.
    jsonGenerator.writeBooleanField("italian", object.isItalian());
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
