/*
 * Holds a VAT code, a VAT rate and a hotline, filled by its JSON mapper through the setters;
 * equals and hashCode compare all three fields.
 */
package com.glide.io.models.account;

import androidx.annotation.NonNull;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import app.support.util.AppUtils;

import java.util.Objects;

@JsonObject
public class ComputedConfiguration {
    @JsonField
    public Hotline hotline;
    @JsonField
    public String vatCode;
    /**
     * A primitive, so it defaults to 0.0 and can never be absent; an unset rate and a rate of zero
     * look the same.
     */
    @JsonField
    public double vatRate;

    /**
     * vatRate is boxed to Double, whose equals compares bit patterns. As a result, two NaN rates
     * count as equal, while 0.0 and -0.0 do not.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || ComputedConfiguration.class != o.getClass()) return false;
        ComputedConfiguration that = (ComputedConfiguration) o;
        return Objects.equals(vatCode, that.vatCode) &&
                Objects.equals(vatRate, that.vatRate) &&
                Objects.equals(hotline, that.hotline);
    }

    public Hotline getHotline() {
        return this.hotline;
    }

    public String getVatCode() {
        return this.vatCode;
    }

    public double getVatRate() {
        return this.vatRate;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals uses, so equal objects share a hash code.
        return Objects.hash(vatCode, vatRate, hotline);
    }

    public void setHotline(Hotline hotline) {
        this.hotline = hotline;
    }

    public void setVatCode(String vatCode) {
        this.vatCode = vatCode;
    }

    public void setVatRate(double vatRate) {
        this.vatRate = vatRate;
    }

    @NonNull
    @Override
    public String toString() {
        StringBuilder sb = AppUtils.newBuilderWithString("ComputedConfiguration{vatCode=");
        sb.append(this.vatCode);
        sb.append(", vatRate='");
        sb.append(this.vatRate);
        sb.append('\'');
        sb.append(", hotline='");
        sb.append(this.hotline);
        sb.append('}');
        return sb.toString();
    }
}
