/*
 * Reads and writes ContractConfig's three display flags as a flat JSON object. It follows the same
 * parse, parseField and serialize steps as the Contract and Document mappers. Keys other than the
 * three flags are skipped, and serialize always writes all three booleans.
 */
package com.glide.io.models.account;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class ContractConfig$$JsonObjectMapper extends JsonMapper<ContractConfig> {
  @Override
  public ContractConfig parse(JsonParser jsonParser) throws IOException {
    ContractConfig instance = new ContractConfig();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A non-object value, such as a JSON null, gives null, and Contract's display queries then
    // fall back to their defaults.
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
  public void parseField(ContractConfig instance, String fieldName, JsonParser jsonParser) throws IOException {
    // A JSON null, or a value that getValueAsBoolean cannot read as true, leaves the flag false.
    if ("oneWayDisplay".equals(fieldName)) {
      instance.setOneWayDisplay(jsonParser.getValueAsBoolean());
    } else if ("replacementVehicleDisplay".equals(fieldName)) {
      instance.setReplacementVehicleDisplay(jsonParser.getValueAsBoolean());
    } else if ("returnTripDisplay".equals(fieldName)) {
      instance.setReturnTripDisplay(jsonParser.getValueAsBoolean());
    }
  }

  @Override
  public void serialize(ContractConfig object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // Booleans are written without any condition, so the output always carries all three keys.
    jsonGenerator.writeBooleanField("oneWayDisplay", object.isOneWayDisplay());
    jsonGenerator.writeBooleanField("replacementVehicleDisplay", object.isReplacementVehicleDisplay());
    jsonGenerator.writeBooleanField("returnTripDisplay", object.isReturnTripDisplay());
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
