/*
 * Holds one company's account settings as read from and written to JSON: identity and contact
 * details, legal links, tax numbers, a contract, a nested computed configuration, its sites and
 * several boolean requirements. Every field except parkings carries @JsonField, and the companion
 * mapper fills and reads those fields through the setters and getters. parkings therefore never
 * comes from JSON and is set only through setParkings. equals, hashCode and toString all cover the
 * same twenty JSON fields and leave parkings out. A few methods derive answers from stored values:
 * the currency symbol, whether a selfie identity document is needed, and whether the Italian
 * invoice system applies.
 */
package com.glide.io.models.account;

import androidx.annotation.NonNull;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.glide.io.models.booking.Parking;
import com.glide.io.models.booking.Site;
import com.glide.io.utils.CountryCodes;

import app.support.util.AppUtils;

import java.util.List;
import java.util.Objects;

/**
 * Fields are public as well as reachable through setters, so other code can change them directly.
 * Nothing in this class checks a value when it is assigned.
 */
@JsonObject
public class Company {
    @JsonField
    public ComputedConfiguration computedConfiguration;
    @JsonField
    public Contract contract;
    @JsonField
    public String currency;
    @JsonField
    public boolean drivingLicenceRequired;
    @JsonField
    public String email;
    @JsonField
    public boolean employerCertificateRequired;
    @JsonField
    public String fiscalNumber;
    @JsonField
    public String id;
    @JsonField
    public boolean identityDocumentRequired;
    @JsonField
    public String logoUrl;
    @JsonField
    public String name;
    @JsonField
    public PhoneNumber phoneNumber;
    @JsonField
    public boolean preBooking;
    @JsonField
    public String privacyPolicyUrl;
    @JsonField
    public boolean sendEmailsToManager;
    @JsonField
    public List<Site> sites;
    @JsonField
    public String termsOfSubscriptionUrl;
    @JsonField
    public String termsOfUseUrl;
    @JsonField
    public String useExternalInvoiceSystem;
    @JsonField
    public String vatNumber;
    public List<Parking> parkings;

    /**
     * Requires the exact same runtime class, so an instance of a subclass is never equal to a
     * Company. Lists and nested objects are compared through their own equals, and the booleans
     * are compared by value after boxing.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || Company.class != o.getClass()) return false;
        Company company = (Company) o;
        return Objects.equals(contract, company.contract) &&
                Objects.equals(email, company.email) &&
                Objects.equals(fiscalNumber, company.fiscalNumber) &&
                Objects.equals(id, company.id) &&
                Objects.equals(logoUrl, company.logoUrl) &&
                Objects.equals(name, company.name) &&
                Objects.equals(phoneNumber, company.phoneNumber) &&
                Objects.equals(sites, company.sites) &&
                Objects.equals(termsOfUseUrl, company.termsOfUseUrl) &&
                Objects.equals(termsOfSubscriptionUrl, company.termsOfSubscriptionUrl) &&
                Objects.equals(privacyPolicyUrl, company.privacyPolicyUrl) &&
                Objects.equals(vatNumber, company.vatNumber) &&
                Objects.equals(computedConfiguration, company.computedConfiguration) &&
                Objects.equals(drivingLicenceRequired, company.drivingLicenceRequired) &&
                Objects.equals(identityDocumentRequired, company.identityDocumentRequired) &&
                Objects.equals(employerCertificateRequired, company.employerCertificateRequired) &&
                Objects.equals(currency, company.currency) &&
                Objects.equals(sendEmailsToManager, company.sendEmailsToManager) &&
                Objects.equals(preBooking, company.preBooking) &&
                Objects.equals(useExternalInvoiceSystem, company.useExternalInvoiceSystem);
    }

    public ComputedConfiguration getComputedConfiguration() {
        return this.computedConfiguration;
    }

    public Contract getContract() {
        return this.contract;
    }

    public String getCurrency() {
        return this.currency;
    }

    /**
     * Passes the stored currency code, which is null when the JSON had none, to CountryCodes and
     * returns what that call returns.
     */
    public String getCurrencySymbol() {
        return CountryCodes.getCurrencySymbol(currency);
    }

    public String getEmail() {
        return this.email;
    }

    public String getFiscalNumber() {
        return this.fiscalNumber;
    }

    public String getId() {
        return this.id;
    }

    public String getLogoUrl() {
        return this.logoUrl;
    }

    public String getName() {
        return this.name;
    }

    public List<Parking> getParkings() {
        return this.parkings;
    }

    public PhoneNumber getPhoneNumber() {
        return this.phoneNumber;
    }

    public String getPrivacyPolicyUrl() {
        return this.privacyPolicyUrl;
    }

    /**
     * Returns the stored list itself, not a copy. Adding to or removing from it changes this
     * company and its hash code.
     */
    public List<Site> getSites() {
        return this.sites;
    }

    public String getTermsOfSubscriptionUrl() {
        return this.termsOfSubscriptionUrl;
    }

    public String getTermsOfUseUrl() {
        return this.termsOfUseUrl;
    }

    public String getUseExternalInvoiceSystem() {
        return this.useExternalInvoiceSystem;
    }

    public String getVatNumber() {
        return this.vatNumber;
    }

    /**
     * Hashes exactly the fields that equals compares, so equal companies share a hash code. Sites
     * and nested objects hash by content, so a Company used as a map key must not change while it
     * is stored.
     */
    @Override
    public int hashCode() {
        return Objects.hash(contract, email, fiscalNumber, id, logoUrl, name, phoneNumber, sites, termsOfUseUrl, termsOfSubscriptionUrl, privacyPolicyUrl, vatNumber, computedConfiguration, drivingLicenceRequired, identityDocumentRequired, employerCertificateRequired, currency, sendEmailsToManager, preBooking, useExternalInvoiceSystem);
    }

    public boolean isDrivingLicenceRequired() {
        return this.drivingLicenceRequired;
    }

    public boolean isEmployerCertificateRequired() {
        return this.employerCertificateRequired;
    }

    public boolean isIdentityDocumentRequired() {
        return this.identityDocumentRequired;
    }

    /**
     * True only when identityDocumentRequired is set and the id equals one of the two fixed id
     * strings exactly. For any other id, including null, the result is false even when the
     * identity document flag is true.
     */
    public boolean isIdentitySelfieDocumentRequired() {
        return this.identityDocumentRequired && (Objects.equals(this.id, "fb10f1b9-abb4-483a-a308-8afae9749d57") || Objects.equals(this.id, "bf5fee16-55d1-433f-9207-609a19f8e666"));
    }

    public boolean isPreBooking() {
        return this.preBooking;
    }

    public boolean isSendEmailsToManager() {
        return this.sendEmailsToManager;
    }

    public void setComputedConfiguration(ComputedConfiguration computedConfiguration) {
        this.computedConfiguration = computedConfiguration;
    }

    public void setContract(Contract contract) {
        this.contract = contract;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setDrivingLicenceRequired(boolean drivingLicenceRequired) {
        this.drivingLicenceRequired = drivingLicenceRequired;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEmployerCertificateRequired(boolean employerCertificateRequired) {
        this.employerCertificateRequired = employerCertificateRequired;
    }

    public void setFiscalNumber(String fiscalNumber) {
        this.fiscalNumber = fiscalNumber;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIdentityDocumentRequired(boolean identityDocumentRequired) {
        this.identityDocumentRequired = identityDocumentRequired;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParkings(List<Parking> parkings) {
        this.parkings = parkings;
    }

    public void setPhoneNumber(PhoneNumber phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setPreBooking(boolean preBooking) {
        this.preBooking = preBooking;
    }

    public void setPrivacyPolicyUrl(String privacyPolicyUrl) {
        this.privacyPolicyUrl = privacyPolicyUrl;
    }

    public void setSendEmailsToManager(boolean sendEmailsToManager) {
        this.sendEmailsToManager = sendEmailsToManager;
    }

    /**
     * Stores the list reference as given. This may be null, or a list holding null entries built
     * by the mapper.
     */
    public void setSites(List<Site> sites) {
        this.sites = sites;
    }

    public void setTermsOfSubscriptionUrl(String termsOfSubscriptionUrl) {
        this.termsOfSubscriptionUrl = termsOfSubscriptionUrl;
    }

    public void setTermsOfUseUrl(String termsOfUseUrl) {
        this.termsOfUseUrl = termsOfUseUrl;
    }

    public void setUseExternalInvoiceSystem(String useExternalInvoiceSystem) {
        this.useExternalInvoiceSystem = useExternalInvoiceSystem;
    }

    public void setVatNumber(String vatNumber) {
        this.vatNumber = vatNumber;
    }

    /**
     * Builds a one-line dump of the twenty JSON fields in an order different from the
     * declarations, without parkings. Booleans and the computed configuration are printed between
     * single quotes.
     */
    @NonNull
    @Override
    public String toString() {
        StringBuilder sb = AppUtils.newBuilderWithString("Company{id='");
        AppUtils.appendStringCharString(sb, this.id, '\'', ", name='");
        AppUtils.appendStringCharString(sb, this.name, '\'', ", sites=");
        sb.append(this.sites);
        sb.append(", contract=");
        sb.append(this.contract);
        sb.append(", email='");
        AppUtils.appendStringCharString(sb, this.email, '\'', ", fiscalNumber='");
        AppUtils.appendStringCharString(sb, this.fiscalNumber, '\'', ", logoUrl='");
        AppUtils.appendStringCharString(sb, this.logoUrl, '\'', ", phoneNumber=");
        sb.append(this.phoneNumber);
        sb.append(", termsOfUseUrl='");
        AppUtils.appendStringCharString(sb, this.termsOfUseUrl, '\'', ", termsOfSubscriptionUrl='");
        AppUtils.appendStringCharString(sb, this.termsOfSubscriptionUrl, '\'', ", privacyPolicyUrl='");
        AppUtils.appendStringCharString(sb, this.privacyPolicyUrl, '\'', ", vatNumber='");
        AppUtils.appendStringCharString(sb, this.vatNumber, '\'', ", computedConfiguration='");
        sb.append(this.computedConfiguration);
        sb.append('\'');
        sb.append(", drivingLicenceRequired='");
        sb.append(this.drivingLicenceRequired);
        sb.append('\'');
        sb.append(", identityDocumentRequired='");
        sb.append(this.identityDocumentRequired);
        sb.append('\'');
        sb.append(", employerCertificateRequired='");
        sb.append(this.employerCertificateRequired);
        sb.append('\'');
        sb.append(", currency='");
        AppUtils.appendStringCharString(sb, this.currency, '\'', ", sendEmailsToManager='");
        sb.append(this.sendEmailsToManager);
        sb.append('\'');
        sb.append(", preBooking='");
        sb.append(this.preBooking);
        sb.append('\'');
        sb.append(", useExternalInvoiceSystem='");
        sb.append(this.useExternalInvoiceSystem);
        sb.append('\'');
        sb.append('}');
        return sb.toString();
    }

    /**
     * Compares case-sensitively against the exact text ITALIAN. For example, "italian" gives
     * false, and so does a null field or any other value.
     */
    public boolean useItalianInvoiceSystem() {
        if ("ITALIAN".equals(this.useExternalInvoiceSystem)) {
            return true;
        }
        return false;
    }
}
