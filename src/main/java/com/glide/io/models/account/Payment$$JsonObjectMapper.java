/*
 * Converts Payment objects to and from JSON as a LoganSquare JsonMapper, using Jackson's streaming
 * parser and generator. parse walks one JSON object and hands each value to parseField, which
 * calls the matching setter and ignores unknown keys. serialize writes the four fields back and
 * leaves out null strings.
 */
package com.glide.io.models.account;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class Payment$$JsonObjectMapper extends JsonMapper<Payment>
{
    @Override
    public Payment parse(JsonParser jsonParser) throws IOException
    {
        Payment instance = new Payment();
        // A fresh parser has no current token yet, so it is advanced once; a parser that already
        // sits on a token is left where it is.
        if ( jsonParser.getCurrentToken() == null )
        {
            jsonParser.nextToken();
        }
        // Any non-object value, such as JSON null or an array, yields null. skipChildren moves
        // past an array so the caller's parser stays in step.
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
            // If parseField left a nested object or array unread, for example under an unknown
            // key, this skips to its end so the next token is the following field name.
            jsonParser.skipChildren();
        }
        return instance;
    }

    @Override
    public void parseField(Payment instance, String fieldName, JsonParser jsonParser) throws IOException
    {
        if ( "brand".equals( fieldName ) )
        {
            instance.setBrand( jsonParser.getValueAsString( null ) );
        }
        else if ( "expiryMonth".equals( fieldName ) )
        {
            // getValueAsInt gives 0 for null or unreadable values, while the string "12" gives 12.
            instance.setExpiryMonth( jsonParser.getValueAsInt() );
        }
        else if ( "expiryYear".equals( fieldName ) )
        {
            instance.setExpiryYear( jsonParser.getValueAsInt() );
        }
        else if ( "number".equals( fieldName ) )
        {
            instance.setNumber( jsonParser.getValueAsString( null ) );
        }
    }

    @Override
    public void serialize(Payment object, JsonGenerator jsonGenerator, boolean writeStartAndEndObject) throws IOException
    {
        if ( writeStartAndEndObject )
        {
            jsonGenerator.writeStartObject();
        }
        if ( object.getBrand() != null )
        {
            jsonGenerator.writeStringField( "brand", object.getBrand() );
        }
        // The ints are always written, so an unset month or year goes out as 0.
        jsonGenerator.writeNumberField( "expiryMonth", object.getExpiryMonth() );
        jsonGenerator.writeNumberField( "expiryYear", object.getExpiryYear() );
        if ( object.getNumber() != null )
        {
            jsonGenerator.writeStringField( "number", object.getNumber() );
        }
        if ( writeStartAndEndObject )
        {
            jsonGenerator.writeEndObject();
        }
    }
}
