/*
 * Holds one right record with its identifiers and dates kept as raw strings, and only isExpired
 * interprets any of them. The fields are public, but the JSON mapper reads and writes them through
 * the getters and setters.
 */
package com.glide.io.ble.vk;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import org.joda.time.DateTime;

@JsonObject
public class VKRight {

    @JsonField
    public String endDate;

    @JsonField
    public String id;

    @JsonField
    public String rights;

    @JsonField
    public String spInfoToken;

    @JsonField
    public String spInfoTokenHash;

    @JsonField
    public String startDate;

    @JsonField
    public String vehicleId;

    /**
     * A parsed object with no downloaded key keeps this false.
     */
    @JsonField
    public boolean downloaded = false;

    public String getEndDate() {
        return endDate;
    }

    public String getId() {
        return id;
    }

    public String getRights() {
        return rights;
    }

    public String getSpInfoToken() {
        return spInfoToken;
    }

    public String getSpInfoTokenHash() {
        return spInfoTokenHash;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    /**
     * Parses endDate on every call with Joda's ISO-8601 parser. A null endDate counts as not
     * expired, while a string that is not ISO-8601 makes DateTime.parse throw
     * IllegalArgumentException.
     */
    public boolean isExpired() {
        if (endDate != null) {
            // The local shadows the field, so VKRight.this is needed to read the stored string.
            DateTime endDate = DateTime.parse(VKRight.this.endDate);
            return endDate != null && endDate.isBeforeNow();
        } else {
            return false;
        }
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setRights(String rights) {
        this.rights = rights;
    }

    public void setSpInfoToken(String spInfoToken) {
        this.spInfoToken = spInfoToken;
    }

    public void setSpInfoTokenHash(String spInfoTokenHash) {
        this.spInfoTokenHash = spInfoTokenHash;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }
}
