/*
 * A score paired with an optional text comment, mapped to JSON by the generated NPS mapper. equals
 * and hashCode compare both fields.
 */
package com.glide.io.models.booking;

import androidx.annotation.NonNull;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.Objects;

@JsonObject
public class NPS {

    @JsonField
    public String comment;

    /**
     * Primitive int, so a score that was never set is indistinguishable from a score of 0.
     */
    @JsonField
    public int value;

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) return true;
        // instanceof also rejects null and lets subclass instances compare equal to an NPS.
        if (!(obj instanceof  NPS)) return false;

        final NPS nps = (NPS) obj;
        return Objects.equals(value, nps.value) &&
                Objects.equals(comment, nps.comment);
    }

    public String getComment() {
        return comment;
    }

    public int getValue() {
        return value;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal objects hash alike.
        return Objects.hash(value, comment);
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setValue(int value) {
        this.value = value;
    }

    @NonNull
    @Override
    public String toString() {
        // Lists value before comment and leaves the comment unquoted, with null printing as null.
        return "NPS{" +
                "value=" + value +
                ", comment=" + comment +
                '}';
    }
}
