/*
 * Holds one file record with id, content, MIME type and name, mapped to JSON by the generated File
 * mapper. equals and hashCode both use all four fields, so two records are equal only when every
 * field matches.
 */
package com.glide.io.models.booking;

import androidx.annotation.NonNull;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.Objects;

@JsonObject
public class File
{
    @JsonField
    public String id;
    @JsonField
    public String content;
    @JsonField
    public String mimeType;
    /**
     * The default "name" stays unless it is replaced. Because it is non-null, serialize writes it;
     * after setName(null) the field is left out of the JSON.
     */
    @JsonField
    public String name = "name";

    /**
     * LoganSquare parsing creates instances through this no-argument constructor.
     */
    public File()
    {
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getContent()
    {
        return content;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    public String getMimeType()
    {
        return mimeType;
    }

    public void setMimeType(String mimeType)
    {
        this.mimeType = mimeType;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    @Override
    @NonNull
    public String toString()
    {
        return new StringBuilder("File{")
                .append("id='")
                .append(id)
                .append('\'')
                .append("content='")
                .append(content)
                .append('\'')
                .append(", mimeType='")
                .append(mimeType)
                .append('\'')
                .append(", name='")
                .append(name)
                .append('\'')
                .append('}')
                .toString();
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if ((o == null) || (File.class != o.getClass()))
        {
            return false;
        }
        File file = (File) o;
        // Objects.equals treats two null fields as equal.
        return !(!Objects.equals(id, file.id) ||
                !Objects.equals(content, file.content) ||
                !Objects.equals(mimeType, file.mimeType) ||
                !Objects.equals(name, file.name));
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(id, content, mimeType, name);
    }
}
