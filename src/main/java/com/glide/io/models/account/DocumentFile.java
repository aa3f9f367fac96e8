/*
 * Holds a file reference as an id plus a DocumentFileType, filled from JSON through the annotated
 * public fields, with value equality over both fields.
 */
package com.glide.io.models.account;

import androidx.annotation.NonNull;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.Objects;

@JsonObject
public class DocumentFile {

    @JsonField
    public String fileId;

    /**
     * The enum is read and written through DocumentFileType.EnumConverter rather than
     * LoganSquare's default handling.
     */
    @JsonField(typeConverter = DocumentFileType.EnumConverter.class)
    public DocumentFileType type;


    public String getFileId() {
        return fileId;
    }


    public DocumentFileType getType() {
        return type;
    }


    public void setFileId(String fileId) {
        this.fileId = fileId;
    }


    public void setType(DocumentFileType type) {
        this.type = type;
    }


    @Override
    public boolean equals(Object o) {

        if (this == o) {
            return true;
        }

        // The class must match exactly, so an instance of a subclass is never equal to a
        // DocumentFile.
        if (o == null || DocumentFile.class != o.getClass()) {
            return false;
        }

        DocumentFile that = (DocumentFile) o;
        return Objects.equals(fileId, that.fileId) &&
                Objects.equals(type, that.type);
    }


    /**
     * This still agrees with equals, because it uses only the two fields that equals compares.
     */
    @Override
    public int hashCode() {
        // fileId is hashed twice
        return Objects.hash(fileId, fileId, type);
    }


    @NonNull
    @Override
    public String toString() {
        return "DocumentFile{, " +
                "fileId='" + fileId + '\'' +
                ", type='" + type + '\'' +
                '}';
    }
}
