/*
 * Holds one profile of a member: an active flag, its own id, and the id and name of a super
 * company. All are plain values with getters and setters, and they start as false and null.
 */
package com.glide.io.models.account;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * A profile of the member in one of its companies.
 */
@JsonObject
public class MemberProfile {
    @JsonField
    public boolean active;
    @JsonField
    public String id;
    /**
     * The super company's id and name are stored separately. Nothing here keeps them consistent
     * with each other.
     */
    @JsonField
    public String superCompanyId;
    @JsonField
    public String superCompanyName;

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSuperCompanyId() {
        return superCompanyId;
    }

    public void setSuperCompanyId(String superCompanyId) {
        this.superCompanyId = superCompanyId;
    }

    public String getSuperCompanyName() {
        return superCompanyName;
    }

    public void setSuperCompanyName(String superCompanyName) {
        this.superCompanyName = superCompanyName;
    }
}
