/*
 * Holds a member account as mapped to and from JSON by LoganSquare, with plain accessors over
 * public fields that callers may also set directly. Raw status strings become MemberStatus values
 * through fixed string switches, and the approval helpers build on that mapping.
 * requiresProfileCompletion combines the member's own fields with the requirements of its Company
 * and with subscription custom-field definitions read from the SessionData singleton, so its
 * answer depends on session state as well as on this object. Equality, hashing and toString each
 * cover a chosen subset of the fields.
 */
package com.glide.io.models.account;

import androidx.annotation.NonNull;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.glide.io.models.SessionData;
import com.glide.io.models.custom_fields.CompanyCustomField;
import com.glide.io.models.custom_fields.MemberCustomFieldValue;
import com.glide.io.utils.converter.StringFromDateConverter;

import java.util.ArrayList;
import java.util.Objects;

import org.joda.time.LocalDate;

@JsonObject
public class Member {
  @JsonField public String id;
  @JsonField public String defaultSite;
  @JsonField public String login;
  @JsonField public String firstName;
  @JsonField public String lastName;
  @JsonField public PhoneNumber phoneNumber;
  @JsonField public PhoneNumber secondaryPhoneNumber;
  @JsonField public Address address;
  @JsonField public String companyId;
  @JsonField public Company company;
  @JsonField public String password;
  @JsonField public String civility;
  @JsonField public Document identityDocument;
  @JsonField public Document employerCertificate;
  @JsonField public String enterpriseUniqueId;
  @JsonField public boolean technician;
  @JsonField public String paymentOrderCode;
  @JsonField public String locale;
  @JsonField public DrivingLicence drivingLicence;
  /**
   * Birth date goes through StringFromDateConverter instead of LoganSquare's default handling, so
   * the JSON format of this value is whatever that converter reads and writes.
   */
  @JsonField(typeConverter = StringFromDateConverter.class)
  public LocalDate birthDate;
  @JsonField public String birthPlace;
  @JsonField public boolean enabled;
  @JsonField public boolean vip;
  /**
   * Null and empty mean different things downstream: requiresProfileCompletion skips the matching
   * loop when this is null, so every mandatory field then counts as missing.
   */
  @JsonField public ArrayList<MemberCustomFieldValue> memberCustomValues;
  @JsonField public String status;
  @JsonField public String profileReviewStatus;
  @JsonField public boolean commercialOffers;
  @JsonField public boolean suspended;
  @JsonField public String managerEmail;
  @JsonField public ItalianInvoicing italianInvoicing;

  /**
   * Exact class match, so a subclass instance is never equal to a Member. companyId, password,
   * technician and paymentOrderCode are not compared, so two members differing only in those are
   * equal.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || Member.class != o.getClass()) {
      return false;
    }
    Member member = (Member) o;
    return enabled == member.enabled
        && vip == member.vip
        && Objects.equals(address, member.address)
        && Objects.equals(birthDate, member.birthDate)
        && Objects.equals(birthPlace, member.birthPlace)
        && Objects.equals(company, member.company)
        && Objects.equals(locale, member.locale)
        && Objects.equals(drivingLicence, member.drivingLicence)
        && Objects.equals(firstName, member.firstName)
        && Objects.equals(id, member.id)
        && Objects.equals(defaultSite, member.defaultSite)
        && Objects.equals(lastName, member.lastName)
        && Objects.equals(login, member.login)
        && Objects.equals(civility, member.civility)
        && Objects.equals(identityDocument, member.identityDocument)
        && Objects.equals(employerCertificate, member.employerCertificate)
        && Objects.equals(enterpriseUniqueId, member.enterpriseUniqueId)
        && Objects.equals(phoneNumber, member.phoneNumber)
        && Objects.equals(secondaryPhoneNumber, member.secondaryPhoneNumber)
        && Objects.equals(memberCustomValues, member.memberCustomValues)
        && Objects.equals(status, member.status)
        && Objects.equals(profileReviewStatus, member.profileReviewStatus)
        && commercialOffers == member.commercialOffers
        && suspended == member.suspended
        && Objects.equals(managerEmail, member.managerEmail)
        && Objects.equals(italianInvoicing, member.italianInvoicing);
  }

  public Address getAddress() {
    return address;
  }

  public LocalDate getBirthDate() {
    return birthDate;
  }

  public String getBirthPlace() {
    return birthPlace;
  }

  public String getCivility() {
    return civility;
  }

  public Company getCompany() {
    return company;
  }

  public String getCompanyId() { return companyId; }

  public String getDefaultSite() {
    return defaultSite;
  }

  public DrivingLicence getDrivingLicence() {
    return drivingLicence;
  }

  public Document getEmployerCertificate() {
    return employerCertificate;
  }

  public String getEnterpriseUniqueId() {
    return enterpriseUniqueId;
  }

  public String getFirstName() {
    return firstName;
  }

  /**
   * Plain string concatenation, so a null part prints as the word null, e.g. firstName "Ana" and
   * lastName null give "Ana null".
   */
  public String getFullName() {
    return firstName + " " + lastName;
  }

  public String getId() {
    return id;
  }

  public Document getIdentityDocument() {
    return identityDocument;
  }

  /**
   * Returns null both when no invoicing data exists and when it exists without a fiscal code.
   */
  public String getItalianFiscalCode() {
    return italianInvoicing != null ? italianInvoicing.getFiscalCode() : null;
  }

  public ItalianInvoicing getItalianInvoicing() {
    return italianInvoicing;
  }

  public String getLastName() {
    return lastName;
  }

  public String getLocale() {
    return locale;
  }

  public String getLogin() {
    return login;
  }

  public String getManagerEmail() {
    return managerEmail;
  }

  public ArrayList<MemberCustomFieldValue> getMemberCustomValues() {
    return memberCustomValues;
  }

  /**
   * Matching is exact and case-sensitive; null, unknown values and e.g. "approved" in lower case
   * all fall to NOT_APPROVED.
   */
  public MemberStatus getMemberStatus() {
    switch (status != null ? status : "NOT_APPROVED") {
      case "APPLIED" : return MemberStatus.APPLIED;
      case "TO_COMPLETE" : return MemberStatus.TO_COMPLETE;
      case "TO_REVIEW" : return MemberStatus.TO_REVIEW;
      case "APPROVED" : return MemberStatus.APPROVED;
      default: return MemberStatus.NOT_APPROVED;
    }
  }

  public String getPassword() {
    return password;
  }

  public String getPaymentOrderCode() {
    return paymentOrderCode;
  }

  public PhoneNumber getPhoneNumber() {
    return phoneNumber;
  }

  /**
   * Defaults the other way from getMemberStatus: null and any unlisted value, including "APPLIED"
   * and "TO_COMPLETE", give TO_REVIEW.
   */
  public MemberStatus getProfileReviewMemberStatus() {
    switch (profileReviewStatus != null ? profileReviewStatus : "TO_REVIEW") {
      case "APPROVED" : return MemberStatus.APPROVED;
      case "NOT_APPROVED" : return MemberStatus.NOT_APPROVED;
      default: return MemberStatus.TO_REVIEW;
    }
  }

  public String getProfileReviewStatus() {
    return profileReviewStatus;
  }

  public PhoneNumber getSecondaryPhoneNumber() {
    return secondaryPhoneNumber;
  }

  public String getStatus() {
    return status;
  }

  public boolean getTechnician() {
    return technician;
  }

  /**
   * Hashes exactly the 26 fields that equals compares, which keeps equal members at equal hash
   * codes; a field added to one method must be added to the other.
   */
  @Override
  public int hashCode() {

    return Objects.hash(
        address,
        birthDate,
        birthPlace,
        company,
        locale,
        drivingLicence,
        enabled,
        firstName,
        id,
        defaultSite,
        lastName,
        login,
        phoneNumber,
        secondaryPhoneNumber,
        vip,
        civility,
        identityDocument,
        employerCertificate,
        enterpriseUniqueId,
        memberCustomValues,
        status,
        profileReviewStatus,
        commercialOffers,
        suspended,
        managerEmail,
        italianInvoicing);
  }

  /**
   * isApproved, isNotApproved and isToComplete all go through getMemberStatus, so a null or
   * unknown status makes isNotApproved true.
   */
  public boolean isApproved() {
    return getMemberStatus() == MemberStatus.APPROVED;
  }

  public boolean isCommercialOffers() {
    return commercialOffers;
  }

  public boolean isEnabled() {
    return enabled;
  }

  /**
   * False when there is no invoicing object, without creating one.
   */
  public boolean isItalian() {
    return italianInvoicing != null && italianInvoicing.isItalian();
  }

  public boolean isNotApproved() {
    return getMemberStatus() == MemberStatus.NOT_APPROVED;
  }

  public boolean isSuspended() {
    return suspended;
  }

  public boolean isToComplete() {
    return getMemberStatus() == MemberStatus.TO_COMPLETE;
  }

  public boolean isVip() {
    return vip;
  }

  /**
   * Order matters: a TO_COMPLETE status forces true and an APPROVED status forces false before any
   * field is inspected, so an approved member with missing data still returns false.
   */
  public boolean requiresProfileCompletion() {
    if (isToComplete()) {
      return true;
    }

    if (isApproved()) {
      return false;
    }

    // Since && binds tighter than ||, a missing birth place counts only when isRmb2cFrance() is
    // true, while a missing birth date, address or phone number always counts. Example: birthDate,
    // address and phoneNumber set, birthPlace null, isRmb2cFrance() false gives false here and
    // checking continues.
    if (
        birthDate == null
            || address == null
            || phoneNumber == null
            || birthPlace == null
                && SessionData.getInstance().isRmb2cFrance()
    ) {
      return true;
    }

    // Without a company, the licence and identity document rules are skipped entirely and only the
    // custom-field check below can still return true.
    if (company != null) {
      if (company.isDrivingLicenceRequired()) {
        if (drivingLicence == null) {
          return true;
        }
        // A licence counts as complete only when all five parts are present; any one of them null
        // is enough to require completion.
        if (drivingLicence.getLicenceNumber() == null
            || drivingLicence.getDeliveranceDate() == null
            || drivingLicence.getCityDeliverance() == null
            || drivingLicence.getFrontFile() == null
            || drivingLicence.getBackFile() == null) {
          return true;
        }
      }

      if (company.isIdentityDocumentRequired()) {
        if (identityDocument == null) {
          return true;
        }
        if (identityDocument.getFrontFile() == null
            || identityDocument.getBackFile() == null) {
          return true;
        }
      }

      // Checked separately from the front and back rule above, so a selfie can be required even
      // when the company does not require the identity document itself.
      if (company.isIdentitySelfieDocumentRequired() &&
          (identityDocument == null || identityDocument.getSelfieFile() == null)) {
        return true;
      }
    }

    // Iterates the subscription custom fields of the session's company custom fields; the outer
    // null test is made on SessionData's own getSubscriptionCustomFields().
    if (SessionData.getInstance().getSubscriptionCustomFields() != null) {
      for (CompanyCustomField companyCustomField :
          SessionData.getInstance().getCompanyCustomFields().getSubscriptionCustomFields()) {
        // Only fields that are visible, mandatory and have a localized label are enforced; any
        // other field is ignored even if it has no value.
        if (companyCustomField.isVisible() && companyCustomField.isMandatory() && companyCustomField.getLocalizedLabelV2() != null) {
          boolean fieldMissing = true;
          if (memberCustomValues != null) {
            for (MemberCustomFieldValue customValue : memberCustomValues) {
              // A stored value satisfies a field when either its own companyCustomFieldId or the
              // id of its nested companyCustomField matches, so values carrying only one of the
              // two references are both accepted. Only presence is checked, not the content of the
              // value.
              if (Objects.equals(companyCustomField.getId(), customValue.getCompanyCustomFieldId())
                  || (customValue.getCompanyCustomField() != null
                      && Objects.equals(
                          companyCustomField.getId(), customValue.getCompanyCustomField().getId()))) {
                fieldMissing = false;
                break;
              }
            }
          }
          // One mandatory field with no matching value ends the scan with true; reaching the end
          // of the loop without a miss falls through to false.
          if (fieldMissing) {
            return true;
          }
        }
      }
    }
    return false;
  }

  public void setAddress(Address address) {
    this.address = address;
  }

  public void setBirthDate(LocalDate birthDate) {
    this.birthDate = birthDate;
  }

  public void setBirthPlace(String birthPlace) {
    this.birthPlace = birthPlace;
  }

  public void setCivility(String civility) {
    this.civility = civility;
  }

  public void setCommercialOffers(boolean commercialOffers) {
    this.commercialOffers = commercialOffers;
  }

  public void setCompany(Company company) {
    this.company = company;
  }

  public void setCompanyId(String companyId) {
    this.companyId = companyId;
  }

  public void setDefaultSite(String defaultSite) {
    this.defaultSite = defaultSite;
  }

  public void setDrivingLicence(DrivingLicence drivingLicence) {
    this.drivingLicence = drivingLicence;
  }

  public void setEmployerCertificate(Document employerCertificate) {
    this.employerCertificate = employerCertificate;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public void setEnterpriseUniqueId(String enterpriseUniqueId) {
    this.enterpriseUniqueId = enterpriseUniqueId;
  }

  public void setFirstName(String firstName) {
    this.firstName = firstName;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setIdentityDocument(Document identityDocument) {
    this.identityDocument = identityDocument;
  }

  /**
   * Creates the invoicing object on first use so the flag can be set when none was parsed; an
   * existing object is changed in place, so any other holder of that same instance sees the new
   * value.
   */
  public void setItalian(boolean italian) {
    if (italianInvoicing == null) {
      italianInvoicing = new ItalianInvoicing();
    }
    italianInvoicing.setItalian(italian);
  }

  /**
   * Same lazy creation as setItalian, so setting the two values in either order ends with one
   * shared invoicing object.
   */
  public void setItalianFiscalCode(String fiscalCode) {
    if (italianInvoicing == null) {
      italianInvoicing = new ItalianInvoicing();
    }
    italianInvoicing.setFiscalCode(fiscalCode);
  }

  public void setItalianInvoicing(ItalianInvoicing italianInvoicing) {
    this.italianInvoicing = italianInvoicing;
  }

  public void setLastName(String lastName) {
    this.lastName = lastName;
  }

  public void setLocale(String locale) {
    this.locale = locale;
  }

  public void setLogin(String login) {
    this.login = login;
  }

  public void setManagerEmail(String managerEmail) {
    this.managerEmail = managerEmail;
  }

  public void setMemberCustomValues(ArrayList<MemberCustomFieldValue> memberCustomValues) {
    this.memberCustomValues = memberCustomValues;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public void setPaymentOrderCode(String paymentOrderCode) {
    this.paymentOrderCode = paymentOrderCode;
  }

  public void setPhoneNumber(PhoneNumber phoneNumber) {
    this.phoneNumber = phoneNumber;
  }

  public void setProfileReviewStatus(String profileReviewStatus) {
    this.profileReviewStatus = profileReviewStatus;
  }

  public void setSecondaryPhoneNumber(PhoneNumber secondaryPhoneNumber) {
    this.secondaryPhoneNumber = secondaryPhoneNumber;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public void setSuspended(boolean suspended) {
    this.suspended = suspended;
  }

  public void setTechnician(boolean technician) {
    this.technician = technician;
  }

  public void setVip(boolean vip) {
    this.vip = vip;
  }

  /**
   * Leaves out password, companyId, technician and paymentOrderCode; nested objects print through
   * their own toString.
   */
  @NonNull
  @Override
  public String toString() {
    return "Member{" +
        "id='" + id + '\'' +
        ", defaultSite='" + defaultSite + '\'' +
        ", login='" + login + '\'' +
        ", firstName='" + firstName + '\'' +
        ", lastName='" + lastName + '\'' +
        ", phoneNumber=" + phoneNumber +
        ", secondaryPhoneNumber=" + secondaryPhoneNumber +
        ", address=" + address +
        ", vip=" + vip +
        ", civility=" + civility +
        ", identityDocument=" + identityDocument +
        ", employerCertificate=" + employerCertificate +
        ", enterpriseUniqueId=" + enterpriseUniqueId +
        ", company=" + company +
        ", locale=" + locale +
        ", drivingLicence=" + drivingLicence +
        ", birthDate=" + birthDate +
        ", birthPlace=" + birthPlace +
        ", enabled=" + enabled +
        ", memberCustomValues=" + memberCustomValues +
        ", status=" + status +
        ", profileReviewStatus=" + profileReviewStatus +
        ", commercialOffers=" + commercialOffers +
        ", suspended=" + suspended +
        ", managerEmail=" + managerEmail +
        ", italianInvoicing=" + italianInvoicing +
        '}';
  }
}
