/*
 * Describes an application release: download link, locale, message, release date, update type and
 * version number. It is a LoganSquare JSON model that AppVersion$$JsonObjectMapper reads and
 * writes through its getters and setters.
 */
package com.glide.io.models.application;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.glide.io.utils.converter.StringFromDateHourMinuteConverter;

import java.io.Serializable;

import org.joda.time.DateTime;

/**
 * Implements Serializable but defines no equals or hashCode, so two instances compare by identity.
 */
@JsonObject
public class AppVersion implements Serializable
{
    @JsonField
    public String downloadLink;
    @JsonField
    public String locale;
    @JsonField
    public String message;
    /**
     * Each typeConverter names the class whose shared instance the mapper keeps in a static
     * constant to parse and write the field, here for the DateTime and below for the UpdateType.
     */
    @JsonField(typeConverter = StringFromDateHourMinuteConverter.class)
    public DateTime releaseDate;
    @JsonField(typeConverter = UpdateType.EnumConverter.class)
    public UpdateType updateType;
    @JsonField
    public String versionNumber;

    public String getDownloadLink()
    {
        return downloadLink;
    }

    public String getLocale()
    {
        return locale;
    }

    public String getMessage()
    {
        return message;
    }

    public DateTime getReleaseDate()
    {
        return releaseDate;
    }

    public UpdateType getUpdateType()
    {
        return updateType;
    }

    public String getVersionNumber()
    {
        return versionNumber;
    }

    public void setDownloadLink(String downloadLink)
    {
        this.downloadLink = downloadLink;
    }

    public void setLocale(String locale)
    {
        this.locale = locale;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    public void setReleaseDate(DateTime releaseDate)
    {
        this.releaseDate = releaseDate;
    }

    public void setUpdateType(UpdateType updateType)
    {
        this.updateType = updateType;
    }

    public void setVersionNumber(String versionNumber)
    {
        this.versionNumber = versionNumber;
    }
}
