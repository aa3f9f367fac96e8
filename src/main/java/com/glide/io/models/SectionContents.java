/*
 * Plain holder for a help entry's title and content strings, both nullable.
 * SectionContents$$JsonObjectMapper fills it through the setters and leaves out null fields when
 * writing.
 */
package com.glide.io.models;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * A question and its answer in a help section.
 */
@JsonObject
public class SectionContents {
    @JsonField
    public String content;
    @JsonField
    public String title;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
