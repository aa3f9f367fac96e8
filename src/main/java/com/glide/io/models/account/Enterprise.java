/*
 * Pairs an identifier with a display name, both plain strings that stay null until set or parsed.
 */
package com.glide.io.models.account;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Enterprise a member can join with its unique id.
 */
@JsonObject
public class Enterprise {
    @JsonField
    public String id;
    @JsonField
    public String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
