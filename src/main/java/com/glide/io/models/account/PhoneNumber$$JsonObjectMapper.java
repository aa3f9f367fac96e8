/*
 * Converts PhoneNumber objects to and from JSON for LoganSquare. parse steps through one JSON
 * object and passes each value to parseField, which stores the three string fields and ignores any
 * other key. serialize writes back only the non-null fields, so a PhoneNumber whose fields are all
 * null becomes {} when braces are requested.
 */
package com.glide.io.models.account;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class PhoneNumber$$JsonObjectMapper extends JsonMapper<PhoneNumber>
{
    @Override
    public PhoneNumber parse(JsonParser jsonParser) throws IOException
    {
        PhoneNumber instance = new PhoneNumber();
        if ( jsonParser.getCurrentToken() == null )
        {
            jsonParser.nextToken();
        }
        // A non-object value such as JSON null gives null rather than an empty PhoneNumber.
        if ( jsonParser.getCurrentToken() != JsonToken.START_OBJECT )
        {
            jsonParser.skipChildren();
            return null;
        }
        while ( jsonParser.nextToken() != JsonToken.END_OBJECT )
        {
            String fieldName = jsonParser.getCurrentName();
            jsonParser.nextToken();
            parseField( instance, fieldName, jsonParser );
            // Skips the rest of a nested object or array that parseField left unread, keeping the
            // loop on field names.
            jsonParser.skipChildren();
        }
        return instance;
    }

    @Override
    public void parseField(PhoneNumber instance, String fieldName, JsonParser jsonParser) throws IOException
    {
        if ( "countryCode".equals( fieldName ) )
        {
            // getValueAsString(null) yields null for a JSON null, an object or an array; a number
            // such as 44 comes back as the text "44".
            instance.setCountryCode( jsonParser.getValueAsString( null ) );
        }
        else if ( "name".equals( fieldName ) )
        {
            instance.setName( jsonParser.getValueAsString( null ) );
        }
        else if ( "nationalNumber".equals( fieldName ) )
        {
            instance.setNationalNumber( jsonParser.getValueAsString( null ) );
        }
    }

    @Override
    public void serialize(PhoneNumber object, JsonGenerator jsonGenerator, boolean writeStartAndEndObject) throws IOException
    {
        // When writeStartAndEndObject is false, only the fields are written and the caller must
        // supply the surrounding braces.
        if ( writeStartAndEndObject )
        {
            jsonGenerator.writeStartObject();
        }
        if ( object.getCountryCode() != null )
        {
            jsonGenerator.writeStringField( "countryCode", object.getCountryCode() );
        }
        if ( object.getName() != null )
        {
            jsonGenerator.writeStringField( "name", object.getName() );
        }
        if ( object.getNationalNumber() != null )
        {
            jsonGenerator.writeStringField( "nationalNumber", object.getNationalNumber() );
        }
        if ( writeStartAndEndObject )
        {
            jsonGenerator.writeEndObject();
        }
    }
}
