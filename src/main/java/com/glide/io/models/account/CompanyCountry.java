/*
 * Holds one country entry linked to a company as three plain strings. They can be read or set
 * through the annotated public fields or the matching getters and setters, and each stays null
 * when the JSON lacks it.
 */
package com.glide.io.models.account;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * A country where a B2C company offers the service.
 */
@JsonObject
public class CompanyCountry {
    @JsonField
    public String companyId;
    /**
     * The code is stored as received. No format or letter case is checked here.
     */
    @JsonField
    public String countryCode;
    @JsonField
    public String name;

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
