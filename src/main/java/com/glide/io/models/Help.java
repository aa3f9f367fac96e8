/*
 * Holds a help section title and its list of SectionContents. Both fields are bound to JSON
 * through the mapper, and equality and hashing are based on their values.
 */
package com.glide.io.models;

import androidx.annotation.NonNull;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import app.support.util.AppUtils;

import java.util.ArrayList;
import java.util.Objects;

@JsonObject
public class Help {

    @JsonField
    public String section;
    @JsonField
    public ArrayList<SectionContents> sectionContents;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact class, so an instance of a subclass never equals a plain Help, even
        // with the same fields.
        if (o == null || Help.class != o.getClass()) return false;
        Help help = (Help) o;
        // The lists are compared element by element, so two Help objects with equal sections and
        // equal contents in the same order are equal.
        return Objects.equals(section, help.section) && Objects.equals(sectionContents, help.sectionContents);
    }

    public String getSection() {
        return section;
    }

    public ArrayList<SectionContents> getSectionContents() {
        return sectionContents;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, which keeps equal objects in the same hash bucket.
        return Objects.hash(section, sectionContents);
    }

    public void setSection(String section) {
        this.section = section;
    }

    public void setSectionContents(ArrayList<SectionContents> sectionContents) {
        this.sectionContents = sectionContents;
    }

    @NonNull
    @Override
    public String toString() {
        // Produces text shaped like Help{section='…', sectionContents=[…]}, with the list printed
        // through its own toString.
        StringBuilder builder = AppUtils.newBuilderWithString("Help{section='");
        AppUtils.appendStringCharString(builder, section, '\'', ", sectionContents=");
        return builder.append(sectionContents)
                .append('}')
                .toString();
    }
}
