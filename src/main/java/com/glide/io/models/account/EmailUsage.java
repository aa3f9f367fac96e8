package com.glide.io.models.account;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Whether an email is already used by an account.
 */
@JsonObject
public class EmailUsage {
    /**
     * Defaults to false, which is also what a missing or null "used" key leaves.
     */
    @JsonField
    public boolean used;

    public boolean isUsed() {
        return used;
    }

    public void setUsed(boolean used) {
        this.used = used;
    }
}
