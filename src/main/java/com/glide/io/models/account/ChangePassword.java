/*
 * Request body that holds the current and new password as plain strings, read and written through
 * ChangePassword$$JsonObjectMapper.
 */
package com.glide.io.models.account;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Body of the change-password call.
 */
@JsonObject
public class ChangePassword {
    @JsonField
    public String currentPassword;
    @JsonField
    public String newPassword;

    /**
     * The mapper's parse needs this constructor, because it creates an empty instance before
     * filling it field by field.
     */
    public ChangePassword() {
    }

    /**
     * Stores both values as given; nulls are allowed and are then dropped from the JSON.
     */
    public ChangePassword(String currentPassword, String newPassword) {
        this.currentPassword = currentPassword;
        this.newPassword = newPassword;
    }

    public String getCurrentPassword() {
        return currentPassword;
    }

    public void setCurrentPassword(String currentPassword) {
        this.currentPassword = currentPassword;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }
}
