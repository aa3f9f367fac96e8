/*
 * Reads and writes Contract as JSON through LoganSquare's JsonMapper over a Jackson streaming
 * parser and generator. parse walks the keys of one object and hands each value to parseField,
 * which picks the matching setter by key name. Both dates go through one shared
 * StringFromDateConverter, and the nested interfaceConfig goes through the ContractConfig mapper,
 * which is looked up once when the class loads. serialize writes the fields back in alphabetical
 * key order. It leaves out null strings and a null config but always writes every boolean.
 */
package com.glide.io.models.account;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.glide.io.utils.converter.StringFromDateConverter;

import java.io.IOException;

public final class Contract$$JsonObjectMapper extends JsonMapper<Contract> {
  /**
   * One converter instance serves both date fields in both directions.
   */
  public static final StringFromDateConverter COM_GLIDE_IO_UTILS_CONVERTER_STRINGFROMDATECONVERTER = new StringFromDateConverter();
  /**
   * Resolved once when this class loads, so every nested interfaceConfig reuses the same mapper.
   */
  public static final JsonMapper<ContractConfig> COM_GLIDE_IO_MODELS_ACCOUNT_CONTRACTCONFIG__JSONOBJECTMAPPER = LoganSquare.mapperFor(ContractConfig.class);

  @Override
  public Contract parse(JsonParser jsonParser) throws IOException {
    Contract instance = new Contract();
    // A fresh parser has no current token yet, so it is moved onto the first one. A parser that is
    // already positioned, as when a parent mapper calls in, is left where it is.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Any value other than an object, such as a JSON null, yields null; skipChildren consumes an
    // array's contents so the caller's position stays consistent.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // Each pass starts on a FIELD_NAME token, and the second nextToken moves onto its value before
    // dispatch.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // If parseField left the parser on the start of an object or array it did not read, as for
      // an unknown key, this jumps past it. After a nested mapper has consumed its value the
      // parser sits on an end token, and this does nothing.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(Contract instance, String fieldName, JsonParser jsonParser) throws IOException {
    // Unknown keys fall through every branch and are ignored. Booleans use getValueAsBoolean, so a
    // JSON null gives false.
    if ("businessCarSharing".equals(fieldName)) {
      instance.setBusinessCarSharing(jsonParser.getValueAsBoolean());
    } else if ("businessFreeFloating".equals(fieldName)) {
      instance.setBusinessFreeFloating(jsonParser.getValueAsBoolean());
    } else if ("contractEnd".equals(fieldName)) {
      instance.setContractEnd(COM_GLIDE_IO_UTILS_CONVERTER_STRINGFROMDATECONVERTER.parse(jsonParser));
    } else if ("contractStart".equals(fieldName)) {
      instance.setContractStart(COM_GLIDE_IO_UTILS_CONVERTER_STRINGFROMDATECONVERTER.parse(jsonParser));
    } else if ("flexibleSearch".equals(fieldName)) {
      instance.setFlexibleSearch(jsonParser.getValueAsBoolean());
    } else if ("id".equals(fieldName)) {
      // Passing null as the default makes a JSON null or a non-scalar value produce null.
      instance.setId(jsonParser.getValueAsString(null));
    } else if ("interfaceConfig".equals(fieldName)) {
      // The nested mapper returns null when the value is not an object, which leaves
      // interfaceConfig null.
      instance.setInterfaceConfig(COM_GLIDE_IO_MODELS_ACCOUNT_CONTRACTCONFIG__JSONOBJECTMAPPER.parse(jsonParser));
    } else if ("name".equals(fieldName)) {
      instance.setName(jsonParser.getValueAsString(null));
    } else if ("privateCarSharing".equals(fieldName)) {
      instance.setPrivateCarSharing(jsonParser.getValueAsBoolean());
    } else if ("privateFreeFloating".equals(fieldName)) {
      instance.setPrivateFreeFloating(jsonParser.getValueAsBoolean());
    } else if ("reference".equals(fieldName)) {
      instance.setReference(jsonParser.getValueAsString(null));
    } else if ("rideSharing".equals(fieldName)) {
      instance.setRideSharing(jsonParser.getValueAsBoolean());
    } else if ("shuttle".equals(fieldName)) {
      instance.setShuttle(jsonParser.getValueAsBoolean());
    }
  }

  @Override
  public void serialize(Contract object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // When false, the caller has already opened the enclosing object and will close it, so only
    // the field entries are written here.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    jsonGenerator.writeBooleanField("businessCarSharing", object.isBusinessCarSharing());
    jsonGenerator.writeBooleanField("businessFreeFloating", object.isBusinessFreeFloating());
    // The true flag asks the converter to write the field name itself before the value.
    COM_GLIDE_IO_UTILS_CONVERTER_STRINGFROMDATECONVERTER.serialize(object.getContractEnd(), "contractEnd", true, jsonGenerator);
    COM_GLIDE_IO_UTILS_CONVERTER_STRINGFROMDATECONVERTER.serialize(object.getContractStart(), "contractStart", true, jsonGenerator);
    jsonGenerator.writeBooleanField("flexibleSearch", object.isFlexibleSearch());
    // Null strings are left out rather than written as JSON null, so parsing the output back still
    // leaves them null.
    if (object.getId() != null) {
      jsonGenerator.writeStringField("id", object.getId());
    }
    if (object.getInterfaceConfig() != null) {
      jsonGenerator.writeFieldName("interfaceConfig");
      COM_GLIDE_IO_MODELS_ACCOUNT_CONTRACTCONFIG__JSONOBJECTMAPPER.serialize(object.getInterfaceConfig(), jsonGenerator, true);
    }
    if (object.getName() != null) {
      jsonGenerator.writeStringField("name", object.getName());
    }
    jsonGenerator.writeBooleanField("privateCarSharing", object.isPrivateCarSharing());
    jsonGenerator.writeBooleanField("privateFreeFloating", object.isPrivateFreeFloating());
    if (object.getReference() != null) {
      jsonGenerator.writeStringField("reference", object.getReference());
    }
    jsonGenerator.writeBooleanField("rideSharing", object.isRideSharing());
    jsonGenerator.writeBooleanField("shuttle", object.isShuttle());
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
