/*
 * Converts ComputedConfiguration objects to and from JSON. parse walks an object's fields and
 * passes each to parseField, which stores hotline through the shared Hotline mapper and the VAT
 * code and rate through setters; serialize writes them back through the getters.
 */
package com.glide.io.models.account;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class ComputedConfiguration$$JsonObjectMapper extends JsonMapper<ComputedConfiguration> {
	public static final JsonMapper<Hotline> COM_GLIDE_IO_MODELS_ACCOUNT_HOTLINE__JSONOBJECTMAPPER = LoganSquare.mapperFor(Hotline.class);
	
	@Override
	public ComputedConfiguration parse(JsonParser jsonParser) throws IOException {
		ComputedConfiguration instance;
        instance = new ComputedConfiguration();
    
		// A fresh parser is advanced to its first token, and anything other than an object start
		// yields null.
		if(jsonParser.getCurrentToken() == null) {
			jsonParser.nextToken();
		}
		if(jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
			jsonParser.skipChildren();
			return null;
		}
		// After each field, skipChildren passes over the nested value of any unknown key.
		while(jsonParser.nextToken() != JsonToken.END_OBJECT) {
			String fieldName = jsonParser.getCurrentName();
			jsonParser.nextToken();
			parseField(instance, fieldName, jsonParser);
			jsonParser.skipChildren();
		}
		return instance;
	}

	@Override
	public void parseField(ComputedConfiguration instance, String fieldName, JsonParser jsonParser) throws IOException {
		if ("hotline".equals(fieldName)) {
            instance.setHotline(COM_GLIDE_IO_MODELS_ACCOUNT_HOTLINE__JSONOBJECTMAPPER.parse(jsonParser));
        } else if ("vatCode".equals(fieldName)) {
            instance.setVatCode(jsonParser.getValueAsString(null));
        } else if ("vatRate".equals(fieldName)) {
            // getValueAsDouble gives 0.0 for a JSON null, so a null rate reads the same as zero. A
            // missing key leaves the field at its default of 0.0.
            instance.setVatRate(jsonParser.getValueAsDouble());
        }
	}

	@Override
	public void serialize(ComputedConfiguration object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
		if (writeStartAndEnd) {
			jsonGenerator.writeStartObject();
		}

		if (object.getHotline() != null) {
            jsonGenerator.writeFieldName("hotline");
            COM_GLIDE_IO_MODELS_ACCOUNT_HOTLINE__JSONOBJECTMAPPER.serialize(object.getHotline(), jsonGenerator, true);
        }

        if (object.getVatCode() != null) {
            jsonGenerator.writeStringField("vatCode", object.getVatCode());
        }

        // The rate is a primitive and is always written, so an unset rate goes out as 0.0. A null
        // hotline or vatCode is left out instead.
        jsonGenerator.writeNumberField("vatRate", object.getVatRate());

		if (writeStartAndEnd) {
			jsonGenerator.writeEndObject();
		}
	}
}
