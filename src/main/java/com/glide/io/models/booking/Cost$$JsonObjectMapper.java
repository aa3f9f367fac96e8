/*
 * Converts Cost objects to and from JSON through Jackson's streaming parser and generator, as a
 * LoganSquare JsonMapper. parse walks one JSON object token by token and hands each field name,
 * with the parser on its value, to parseField. parseField copies known keys into the matching
 * setter and ignores the rest. serialize writes the fields back under the same key names, with or
 * without the surrounding braces.
 */
package com.glide.io.models.booking;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class Cost$$JsonObjectMapper extends JsonMapper<Cost> {
  public Cost parse(JsonParser jsonParser) throws IOException {
    Cost object = new Cost();
    // A fresh parser has no current token yet, so it is advanced once; when called mid-stream, the
    // parser already sits on the object's opening token.
    if (jsonParser.getCurrentToken() == null){
      jsonParser.nextToken();
    }
    // Anything other than an object, such as a JSON null or an array, is skipped whole and yields
    // null rather than an empty Cost.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // Each pass starts on a FIELD_NAME token; the inner nextToken moves onto its value before
    // parseField reads it.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(object, fieldName, jsonParser);
      // If the value was an object or array, this skips past its end so the next nextToken lands
      // on the following field name; for scalar values it does nothing.
      jsonParser.skipChildren();
    }
    return object;
  }

  /**
   * Unrecognised keys change nothing and leave the field at its default. Jackson's
   * getValueAsDouble and getValueAsLong return 0 when the value cannot be converted, for example a
   * JSON null.
   */
  public void parseField(Cost object, String fieldName, JsonParser jsonParser) throws IOException {
    if ("currency".equals(fieldName)) {
      object.setCurrency(jsonParser.getValueAsString(null));
    } else if ("distancePrice".equals(fieldName)) {
      object.setDistancePrice(jsonParser.getValueAsDouble());
    } else if ("durationPrice".equals(fieldName)) {
      object.setDurationPrice(jsonParser.getValueAsDouble());
    } else if ("estimatedPriceForDuration".equals(fieldName)) {
      object.setEstimatedPriceForDuration(jsonParser.getValueAsDouble());
    } else if ("estimatedPriceWithoutVoucher".equals(fieldName)) {
      object.setEstimatedPriceWithoutVoucher(jsonParser.getValueAsDouble());
    } else if ("freeKmPerDay".equals(fieldName)) {
      object.setFreeKmPerDay(jsonParser.getValueAsLong());
    } else if ("lateFeePerHour".equals(fieldName)) {
      object.setLateFeePerHour(jsonParser.getValueAsDouble());
    } else if ("lateFixedFee".equals(fieldName)) {
      object.setLateFixedFee(jsonParser.getValueAsDouble());
    } else if ("latePrice".equals(fieldName)) {
      object.setLatePrice(jsonParser.getValueAsDouble());
    } else if ("pricePerKm".equals(fieldName)) {
      object.setPricePerKm(jsonParser.getValueAsDouble());
    } else if ("safetyDeposit".equals(fieldName)) {
      object.setSafetyDeposit(jsonParser.getValueAsDouble());
    } else if ("taxesPrice".equals(fieldName)) {
      object.setTaxesPrice(jsonParser.getValueAsDouble());
    } else if ("totalPrice".equals(fieldName)) {
      object.setTotalPrice(jsonParser.getValueAsDouble());
    } else if ("totalPriceExcludingTaxes".equals(fieldName)) {
      object.setTotalPriceExcludingTaxes(jsonParser.getValueAsDouble());
    } else if ("totalPriceIncludingTaxes".equals(fieldName)) {
      object.setTotalPriceIncludingTaxes(jsonParser.getValueAsDouble());
    }
  }

  /**
   * Passing false for writeStartAndEnd lets a caller write these fields into an object it has
   * already opened.
   */
  public void serialize(Cost object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // currency is left out when null. The numeric fields are written unconditionally, so unset
    // prices appear in the output as 0.
    if (object.getCurrency() != null) {
      jsonGenerator.writeStringField("currency", object.getCurrency());
    }
    jsonGenerator.writeNumberField("distancePrice", object.getDistancePrice());
    jsonGenerator.writeNumberField("durationPrice", object.getDurationPrice());
    jsonGenerator.writeNumberField("estimatedPriceForDuration", object.getEstimatedPriceForDuration());
    jsonGenerator.writeNumberField("estimatedPriceWithoutVoucher", object.getEstimatedPriceWithoutVoucher());
    jsonGenerator.writeNumberField("freeKmPerDay", object.getFreeKmPerDay());
    jsonGenerator.writeNumberField("lateFeePerHour", object.getLateFeePerHour());
    jsonGenerator.writeNumberField("lateFixedFee", object.getLateFixedFee());
    jsonGenerator.writeNumberField("latePrice", object.getLatePrice());
    jsonGenerator.writeNumberField("pricePerKm", object.getPricePerKm());
    jsonGenerator.writeNumberField("safetyDeposit", object.getSafetyDeposit());
    jsonGenerator.writeNumberField("taxesPrice", object.getTaxesPrice());
    jsonGenerator.writeNumberField("totalPrice", object.getTotalPrice());
    jsonGenerator.writeNumberField("totalPriceExcludingTaxes", object.getTotalPriceExcludingTaxes());
    jsonGenerator.writeNumberField("totalPriceIncludingTaxes", object.getTotalPriceIncludingTaxes());
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
