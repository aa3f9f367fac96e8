/*
 * Maps RRSSharingInfo to and from a flat JSON object of four prices and two integer allowances.
 * parse hands each field to parseField, which converts it with Jackson's lenient value getters.
 * serialize always writes all six numbers because they are primitives, so a field missing from the
 * input comes back out as 0.
 */
package com.glide.io.models.booking;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import java.io.IOException;

public final class RRSSharingInfo$$JsonObjectMapper extends JsonMapper<RRSSharingInfo> {

  @Override
  public RRSSharingInfo parse(JsonParser jsonParser) throws IOException {
    RRSSharingInfo instance = new RRSSharingInfo();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      // A JSON null under the pricing key gives a null RRSSharingInfo rather than one with zero
      // prices.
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
  public void parseField(RRSSharingInfo instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("additionalPricePerDay".equals(fieldName)) {
      // getValueAsDouble accepts numbers and numeric text. It yields 0.0 for null or unparseable
      // text, which cannot be told apart from a real zero price.
      instance.setAdditionalPricePerDay(jsonParser.getValueAsDouble());
    } else if ("additionalPricePerKm".equals(fieldName)) {
      instance.setAdditionalPricePerKm(jsonParser.getValueAsDouble());
    } else if ("energyPricePerLiter".equals(fieldName)) {
      instance.setEnergyPricePerLiter(jsonParser.getValueAsDouble());
    } else if ("includedDays".equals(fieldName)) {
      // getValueAsInt cuts a fractional value toward zero, so 2.9 included days becomes 2.
      instance.setIncludedDays(jsonParser.getValueAsInt());
    } else if ("includedKms".equals(fieldName)) {
      instance.setIncludedKms(jsonParser.getValueAsInt());
    } else if ("totalNetAmount".equals(fieldName)) {
      instance.setTotalNetAmount(jsonParser.getValueAsDouble());
    }
  }

  @Override
  public void serialize(RRSSharingInfo object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // With writeStartAndEnd false, these six fields go straight into whatever object the caller
    // has open.
    jsonGenerator.writeNumberField("additionalPricePerDay", object.getAdditionalPricePerDay());
    jsonGenerator.writeNumberField("additionalPricePerKm", object.getAdditionalPricePerKm());
    jsonGenerator.writeNumberField("energyPricePerLiter", object.getEnergyPricePerLiter());
    jsonGenerator.writeNumberField("includedDays", object.getIncludedDays());
    jsonGenerator.writeNumberField("includedKms", object.getIncludedKms());
    jsonGenerator.writeNumberField("totalNetAmount", object.getTotalNetAmount());
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
