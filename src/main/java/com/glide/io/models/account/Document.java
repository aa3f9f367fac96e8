/*
 * Models a document with an id, a review status string and a list of files, each tagged with a
 * DocumentFileType. The front, back and selfie accessors find or replace the first file of their
 * type in that list. The status string maps to MemberStatus, and a null or unrecognised status
 * counts as awaiting review. Equality and hashing use id, status and files.
 */
package com.glide.io.models.account;

import androidx.annotation.NonNull;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

@JsonObject
public class Document {
    public static final String STATUS_APPROVED = "APPROVED";
    public static final String STATUS_NOT_APPROVED = "NOT_APPROVED";

    @JsonField
    public String id;

    /**
     * Starts empty but becomes null when the JSON sends files as null or a non-array, which is why
     * each reader below checks for null.
     */
    @JsonField
    public List<DocumentFile> files = new ArrayList<>();

    @JsonField
    public String status;

    /**
     * A linear scan that returns the first non-null file of the matching type. It returns null
     * when there is no such file or when files itself is null.
     */
    private DocumentFile getFile(@NonNull DocumentFileType type) {
        if (files != null) {
            for (DocumentFile file : files) {
                if (file != null && file.getType() == type) {
                    return file;
                }
            }
        }

        return null;
    }

    /**
     * Replaces the first file of the given type in place, or appends when there is none. For files
     * [FRONT a, BACK b], setFrontFile(c) gives [c, b], and setSelfieFile(d) then gives [c, b, d].
     */
    private void setFile(@NonNull DocumentFileType type, @NonNull DocumentFile documentFile) {
        if (this.files == null) {
            this.files = new ArrayList<>();
        }

        final DocumentFile currentFile = getFile(type);
        if (currentFile != null) {
            // indexOf uses DocumentFile.equals to find the slot of the file that getFile returned.
            files.set(files.indexOf(currentFile), documentFile);
        } else {
            files.add(documentFile);
        }
    }

    @Override
    public boolean equals( Object o ) {
        if ( this == o ) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final Document document = (Document) o;
        // True only when id, status and files all match; list equality compares the elements in
        // order.
        return  !Objects.equals(id, document.id) ||
                !Objects.equals(status, document.status) ||
                !Objects.equals(files, document.files) ?
                false :
                true;
    }

    public DocumentFile getBackFile() {
        return getFile(DocumentFileType.BACK);
    }

    public List<DocumentFile> getFiles() {
        return files;
    }

    public DocumentFile getFrontFile() {
        return getFile(DocumentFileType.FRONT);
    }

    public String getId() {
        return id;
    }

    public MemberStatus getMemberStatus() {
        // Substituting for null keeps the switch from throwing on a null string. Any value other
        // than the two constants also maps to TO_REVIEW.
        final String status = this.status != null ? this.status : "TO_REVIEW";

        switch (status) {
            case STATUS_APPROVED:
                return MemberStatus.APPROVED;
            case STATUS_NOT_APPROVED :
                return MemberStatus.NOT_APPROVED;
            default:
                return MemberStatus.TO_REVIEW;
        }
    }

    public DocumentFile getSelfieFile() {
        return getFile(DocumentFileType.SELFIE);
    }

    public String getStatus() {
        return status;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, status, files);
    }

    public boolean isApproved() {
        return STATUS_APPROVED.equals(status);
    }

    /**
     * True for NOT_APPROVED, TO_REVIEW and any null or unrecognised status.
     */
    public Boolean isEditable() {
        return getMemberStatus() != MemberStatus.APPROVED;
    }

    public boolean isNotApproved() {
        return STATUS_NOT_APPROVED.equals(status);
    }

    public void setApproved() {
        status = STATUS_APPROVED;
    }

    public void setBackFile(@NonNull DocumentFile file) {
        setFile(DocumentFileType.BACK, file);
    }

    public void setFiles(List<DocumentFile> files) {
        this.files = files;
    }

    public void setFrontFile(@NonNull DocumentFile file) {
        setFile(DocumentFileType.FRONT, file);
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setNotApproved() {
        status = STATUS_NOT_APPROVED;
    }

    public void setSelfieFile(@NonNull DocumentFile file) {
        setFile(DocumentFileType.SELFIE, file);
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @NonNull
    @Override
    public String toString() {
        return "Document{" +
                ", id='" + id + '\'' +
                ", files='" + files + '\'' +
                ", status='" + status + '\'' +
                '}';
    }
}
