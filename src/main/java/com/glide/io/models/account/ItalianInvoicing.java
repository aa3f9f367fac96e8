/*
 * Holds a fiscal code string and an italian flag. The code starts as null and the flag as false
 * until they are set or parsed.
 */
package com.glide.io.models.account;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * Italian invoicing details of a member.
 */
@JsonObject
public class ItalianInvoicing {
    @JsonField
    public String fiscalCode;
    @JsonField
    public boolean italian;

    public String getFiscalCode() {
        return fiscalCode;
    }

    public void setFiscalCode(String fiscalCode) {
        this.fiscalCode = fiscalCode;
    }

    public boolean isItalian() {
        return italian;
    }

    public void setItalian(boolean italian) {
        this.italian = italian;
    }
}
