/*
 * Plain model of a member notification with body, date, id and title, all kept as strings, so the
 * date stays unparsed text. The fields are public for LoganSquare, whose mapper goes through the
 * getters and setters.
 */
package com.glide.io.models.notification;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * A notification sent to the member.
 */
@JsonObject
public class Notification {
    @JsonField
    public String body;
    @JsonField
    public String date;
    @JsonField
    public String id;
    @JsonField
    public String title;

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
