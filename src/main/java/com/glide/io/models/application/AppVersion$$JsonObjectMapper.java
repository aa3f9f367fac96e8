/*
 * Converts AppVersion objects to and from JSON for LoganSquare. parse reads one JSON object token
 * by token and passes each value to parseField. parseField sets the four string fields directly
 * and hands releaseDate and updateType to two shared converter instances. serialize writes the
 * string fields only when they are non-null and always routes the other two through the same
 * converters. Unknown keys are ignored, and a repeated key keeps its last value.
 */
package com.glide.io.models.application;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.glide.io.utils.converter.StringFromDateHourMinuteConverter;

import java.io.IOException;

public final class AppVersion$$JsonObjectMapper extends JsonMapper<AppVersion>
{
    /**
     * Created once when the class loads and shared by every parse and serialize call through this
     * mapper.
     */
    public static final UpdateType.EnumConverter COM_GLIDE_IO_MODELS_APPLICATION_UPDATETYPE_ENUMCONVERTER = new UpdateType.EnumConverter();
    public static final StringFromDateHourMinuteConverter COM_GLIDE_IO_UTILS_CONVERTER_STRINGFROMDATEHOURMINUTECONVERTER = new StringFromDateHourMinuteConverter();

    @Override
    public AppVersion parse(JsonParser jsonParser) throws IOException
    {
        AppVersion instance = new AppVersion();
        if ( jsonParser.getCurrentToken() == null )
        {
            jsonParser.nextToken();
        }
        // Anything other than an object, including JSON null, yields null instead of an
        // AppVersion.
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
            // Moves past any nested object or array that parseField left unread, so the loop
            // resumes at the next field name.
            jsonParser.skipChildren();
        }
        return instance;
    }

    @Override
    public void parseField(AppVersion instance, String fieldName, JsonParser jsonParser) throws IOException
    {
        if ( "downloadLink".equals( fieldName ) )
        {
            instance.setDownloadLink( jsonParser.getValueAsString( null ) );
        }
        else if ( "locale".equals( fieldName ) )
        {
            instance.setLocale( jsonParser.getValueAsString( null ) );
        }
        else if ( "message".equals( fieldName ) )
        {
            instance.setMessage( jsonParser.getValueAsString( null ) );
        }
        else if ( "releaseDate".equals( fieldName ) )
        {
            // The converter reads the value at the parser's current token, and how it treats null
            // or malformed text is left to it.
            instance.setReleaseDate( COM_GLIDE_IO_UTILS_CONVERTER_STRINGFROMDATEHOURMINUTECONVERTER.parse( jsonParser ) );
        }
        else if ( "updateType".equals( fieldName ) )
        {
            instance.setUpdateType( COM_GLIDE_IO_MODELS_APPLICATION_UPDATETYPE_ENUMCONVERTER.parse( jsonParser ) );
        }
        else if ( "versionNumber".equals( fieldName ) )
        {
            instance.setVersionNumber( jsonParser.getValueAsString( null ) );
        }
    }

    @Override
    public void serialize(AppVersion object, JsonGenerator jsonGenerator, boolean writeStartAndEndObject) throws IOException
    {
        if ( writeStartAndEndObject )
        {
            jsonGenerator.writeStartObject();
        }
        if ( object.getDownloadLink() != null )
        {
            jsonGenerator.writeStringField( "downloadLink", object.getDownloadLink() );
        }
        if ( object.getLocale() != null )
        {
            jsonGenerator.writeStringField( "locale", object.getLocale() );
        }
        if ( object.getMessage() != null )
        {
            jsonGenerator.writeStringField( "message", object.getMessage() );
        }
        // Unlike the string fields, these two are written without a null check, so a null date or
        // type is left to the converter. The true argument asks the converter to write the field
        // name as well.
        COM_GLIDE_IO_UTILS_CONVERTER_STRINGFROMDATEHOURMINUTECONVERTER.serialize( object.getReleaseDate(), "releaseDate", true,
                                                                                  jsonGenerator );
        COM_GLIDE_IO_MODELS_APPLICATION_UPDATETYPE_ENUMCONVERTER.serialize( object.getUpdateType(), "updateType", true, jsonGenerator );
        if ( object.getVersionNumber() != null )
        {
            jsonGenerator.writeStringField( "versionNumber", object.getVersionNumber() );
        }
        if ( writeStartAndEndObject )
        {
            jsonGenerator.writeEndObject();
        }
    }
}
