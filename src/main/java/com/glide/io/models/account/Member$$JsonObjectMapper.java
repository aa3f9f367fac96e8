/*
 * Converts Member objects to and from JSON with the LoganSquare mapper API over Jackson's
 * streaming parser and generator. parse walks one JSON object key by key and hands each value to
 * parseField. parseField matches the key against the known names and stores the converted value
 * through a setter. Nested objects go to the mappers for Address, Company, DrivingLicence,
 * Document, ItalianInvoicing, PhoneNumber and MemberCustomFieldValue, and the birth date goes to a
 * StringFromDateConverter. serialize goes the other way: it writes reference fields only when
 * non-null and boolean fields every time. The nested mappers and the converter are static and
 * shared by all calls, so the class keeps no per-call state.
 */
package com.glide.io.models.account;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.glide.io.models.custom_fields.MemberCustomFieldValue;
import com.glide.io.utils.converter.StringFromDateConverter;

import app.support.util.AppUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public final class Member$$JsonObjectMapper extends JsonMapper<Member> {
  /**
   * A single converter instance handles birthDate in both directions and is created once, when the
   * class loads.
   */
  public static final StringFromDateConverter COM_GLIDE_IO_UTILS_CONVERTER_STRINGFROMDATECONVERTER = new StringFromDateConverter();
  /**
   * Nested mappers are looked up once through LoganSquare.mapperFor and reused by every parse and
   * serialize call.
   */
  public static final JsonMapper<Address> COM_GLIDE_IO_MODELS_ACCOUNT_ADDRESS__JSONOBJECTMAPPER = LoganSquare.mapperFor(Address.class);
  public static final JsonMapper<DrivingLicence> COM_GLIDE_IO_MODELS_ACCOUNT_DRIVINGLICENCE__JSONOBJECTMAPPER = LoganSquare.mapperFor(DrivingLicence.class);
  public static final JsonMapper<MemberCustomFieldValue> COM_GLIDE_IO_MODELS_CUSTOM_FIELDS_MEMBERCUSTOMFIELDVALUE__JSONOBJECTMAPPER = LoganSquare.mapperFor(MemberCustomFieldValue.class);
  /**
   * The PhoneNumber mapper serves both phoneNumber and secondaryPhoneNumber.
   */
  public static final JsonMapper<PhoneNumber> COM_GLIDE_IO_MODELS_ACCOUNT_PHONENUMBER__JSONOBJECTMAPPER = LoganSquare.mapperFor(PhoneNumber.class);
  public static final JsonMapper<Company> COM_GLIDE_IO_MODELS_ACCOUNT_COMPANY__JSONOBJECTMAPPER = LoganSquare.mapperFor(Company.class);
  /**
   * The Document mapper serves both employerCertificate and identityDocument.
   */
  public static final JsonMapper<Document> COM_GLIDE_IO_MODELS_ACCOUNT_DOCUMENT__JSONOBJECTMAPPER = LoganSquare.mapperFor(Document.class);
  public static final JsonMapper<ItalianInvoicing> COM_GLIDE_IO_MODELS_ACCOUNT_ITALIANINVOICING__JSONOBJECTMAPPER = LoganSquare.mapperFor(ItalianInvoicing.class);

  /**
   * Returns a filled Member when the parser is on, or one step before, a START_OBJECT, and null
   * otherwise; a JSON null in place of the object yields null. Keys that parseField does not
   * handle are ignored, and keys absent from the JSON leave the Member's defaults in place.
   */
  @Override
  public Member parse(JsonParser jsonParser) throws IOException {
    // The instance is created before the token check, so it is discarded whenever null is
    // returned.
    Member instance = new Member();
    // A parser that has not been advanced yet has no current token, so one step is taken to reach
    // the first token; a parser already positioned inside a larger document is used as is.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      // An array or scalar in place of the object is stepped over in full, so the caller's parser
      // ends on that value's last token.
      jsonParser.skipChildren();
      return null;
    }
    // Each pass reads one key: the current token is the field name, nextToken moves onto its
    // value, and parseField consumes that value.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Moves past any object or array value that parseField did not read, such as an unknown key
      // holding {"a":{"b":1}}, so the loop resumes at the next key; after a scalar or a fully
      // parsed nested object it does nothing.
      jsonParser.skipChildren();
    }
    return instance;
  }

  /**
   * Expects the parser on the value token of fieldName and sets at most one Member property; an
   * unrecognised name changes nothing. String fields use getValueAsString(null), so a JSON null
   * gives null and a number such as 42 gives "42".
   */
  @Override
  public void parseField(Member instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("address".equals(fieldName)) {
      // Nested mappers return null when the value is not an object, so "address": null stores a
      // null address.
      instance.setAddress(COM_GLIDE_IO_MODELS_ACCOUNT_ADDRESS__JSONOBJECTMAPPER.parse(jsonParser));
    } else if ("birthDate".equals(fieldName)) {
      instance.setBirthDate(COM_GLIDE_IO_UTILS_CONVERTER_STRINGFROMDATECONVERTER.parse(jsonParser));
    } else if ("birthPlace".equals(fieldName)) {
      instance.setBirthPlace((String) jsonParser.getValueAsString(null));
    } else if ("civility".equals(fieldName)) {
      instance.setCivility((String) jsonParser.getValueAsString(null));
    } else if ("commercialOffers".equals(fieldName)) {
      // getValueAsBoolean reads JSON true or a nonzero number as true and gives false for null or
      // values Jackson cannot convert; the same holds for enabled, suspended, technician and vip.
      instance.setCommercialOffers(jsonParser.getValueAsBoolean());
    } else if ("company".equals(fieldName)) {
      instance.setCompany(COM_GLIDE_IO_MODELS_ACCOUNT_COMPANY__JSONOBJECTMAPPER.parse(jsonParser));
    } else if ("companyId".equals(fieldName)) {
      instance.setCompanyId((String) jsonParser.getValueAsString(null));
    } else if ("defaultSite".equals(fieldName)) {
      instance.setDefaultSite((String) jsonParser.getValueAsString(null));
    } else if ("drivingLicence".equals(fieldName)) {
      instance.setDrivingLicence(COM_GLIDE_IO_MODELS_ACCOUNT_DRIVINGLICENCE__JSONOBJECTMAPPER.parse(jsonParser));
    } else if ("employerCertificate".equals(fieldName)) {
      instance.setEmployerCertificate(COM_GLIDE_IO_MODELS_ACCOUNT_DOCUMENT__JSONOBJECTMAPPER.parse(jsonParser));
    } else if ("enabled".equals(fieldName)) {
      instance.setEnabled(jsonParser.getValueAsBoolean());
    } else if ("enterpriseUniqueId".equals(fieldName)) {
      instance.setEnterpriseUniqueId((String) jsonParser.getValueAsString(null));
    } else if ("firstName".equals(fieldName)) {
      instance.setFirstName((String) jsonParser.getValueAsString(null));
    } else if ("id".equals(fieldName)) {
      instance.setId((String) jsonParser.getValueAsString(null));
    } else if ("identityDocument".equals(fieldName)) {
      instance.setIdentityDocument(COM_GLIDE_IO_MODELS_ACCOUNT_DOCUMENT__JSONOBJECTMAPPER.parse(jsonParser));
    } else if ("italianInvoicing".equals(fieldName)) {
      instance.setItalianInvoicing(COM_GLIDE_IO_MODELS_ACCOUNT_ITALIANINVOICING__JSONOBJECTMAPPER.parse(jsonParser));
    } else if ("lastName".equals(fieldName)) {
      instance.setLastName((String) jsonParser.getValueAsString(null));
    } else if ("locale".equals(fieldName)) {
      instance.setLocale((String) jsonParser.getValueAsString(null));
    } else if ("login".equals(fieldName)) {
      instance.setLogin((String) jsonParser.getValueAsString(null));
    } else if ("managerEmail".equals(fieldName)) {
      instance.setManagerEmail((String) jsonParser.getValueAsString(null));
    } else if ("memberCustomValues".equals(fieldName)) {
      // Only a JSON array becomes a list; null or any other token stores null, and a non-array
      // object value is then skipped by parse.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<MemberCustomFieldValue> collection1 = new ArrayList<MemberCustomFieldValue>();
        // Each element goes through the nested mapper, which returns null for a non-object
        // element, so [{...}, null] gives a two-entry list whose second entry is null.
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          collection1.add(COM_GLIDE_IO_MODELS_CUSTOM_FIELDS_MEMBERCUSTOMFIELDVALUE__JSONOBJECTMAPPER.parse(jsonParser));
        }
        instance.setMemberCustomValues(collection1);
      } else {
        instance.setMemberCustomValues(null);
      }
    } else if ("password".equals(fieldName)) {
      instance.setPassword((String) jsonParser.getValueAsString(null));
    } else if ("paymentOrderCode".equals(fieldName)) {
      instance.setPaymentOrderCode((String) jsonParser.getValueAsString(null));
    } else if ("phoneNumber".equals(fieldName)) {
      instance.setPhoneNumber(COM_GLIDE_IO_MODELS_ACCOUNT_PHONENUMBER__JSONOBJECTMAPPER.parse(jsonParser));
    } else if ("profileReviewStatus".equals(fieldName)) {
      instance.setProfileReviewStatus((String) jsonParser.getValueAsString(null));
    } else if ("secondaryPhoneNumber".equals(fieldName)) {
      instance.setSecondaryPhoneNumber(COM_GLIDE_IO_MODELS_ACCOUNT_PHONENUMBER__JSONOBJECTMAPPER.parse(jsonParser));
    } else if ("status".equals(fieldName)) {
      instance.setStatus((String) jsonParser.getValueAsString(null));
    } else if ("suspended".equals(fieldName)) {
      instance.setSuspended(jsonParser.getValueAsBoolean());
    } else if ("technician".equals(fieldName)) {
      instance.setTechnician(jsonParser.getValueAsBoolean());
    } else if ("vip".equals(fieldName)) {
      instance.setVip(jsonParser.getValueAsBoolean());
    }
  }

  /**
   * With writeStartAndEnd false the fields are written without braces, so a caller can add them to
   * an object it has already opened. Null references are left out rather than written as JSON
   * null. The five boolean fields are written even when false, so parsing the output back restores
   * the same values for them.
   */
  @Override
  public void serialize(Member object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.getAddress() != null) {
      jsonGenerator.writeFieldName("address");
      COM_GLIDE_IO_MODELS_ACCOUNT_ADDRESS__JSONOBJECTMAPPER.serialize(object.getAddress(), jsonGenerator, true);
    }
    // birthDate is handed to the converter together with its key; the converter, not this method,
    // decides what is written for it.
    COM_GLIDE_IO_UTILS_CONVERTER_STRINGFROMDATECONVERTER.serialize(object.getBirthDate(), "birthDate", true, jsonGenerator);
    if (object.getBirthPlace() != null) {
      jsonGenerator.writeStringField("birthPlace", object.getBirthPlace());
    }
    if (object.getCivility() != null) {
      jsonGenerator.writeStringField("civility", object.getCivility());
    }
    jsonGenerator.writeBooleanField("commercialOffers", object.isCommercialOffers());
    if (object.getCompany() != null) {
      jsonGenerator.writeFieldName("company");
      COM_GLIDE_IO_MODELS_ACCOUNT_COMPANY__JSONOBJECTMAPPER.serialize(object.getCompany(), jsonGenerator, true);
    }
    if (object.getCompanyId() != null) {
      jsonGenerator.writeStringField("companyId", object.getCompanyId());
    }
    if (object.getDefaultSite() != null) {
      jsonGenerator.writeStringField("defaultSite", object.getDefaultSite());
    }
    if (object.getDrivingLicence() != null) {
      jsonGenerator.writeFieldName("drivingLicence");
      COM_GLIDE_IO_MODELS_ACCOUNT_DRIVINGLICENCE__JSONOBJECTMAPPER.serialize(object.getDrivingLicence(), jsonGenerator, true);
    }
    if (object.getEmployerCertificate() != null) {
      jsonGenerator.writeFieldName("employerCertificate");
      COM_GLIDE_IO_MODELS_ACCOUNT_DOCUMENT__JSONOBJECTMAPPER.serialize(object.getEmployerCertificate(), jsonGenerator, true);
    }
    jsonGenerator.writeBooleanField("enabled", object.isEnabled());
    if (object.getEnterpriseUniqueId() != null) {
      jsonGenerator.writeStringField("enterpriseUniqueId", object.getEnterpriseUniqueId());
    }
    if (object.getFirstName() != null) {
      jsonGenerator.writeStringField("firstName", object.getFirstName());
    }
    if (object.getId() != null) {
      jsonGenerator.writeStringField("id", object.getId());
    }
    if (object.getIdentityDocument() != null) {
      jsonGenerator.writeFieldName("identityDocument");
      COM_GLIDE_IO_MODELS_ACCOUNT_DOCUMENT__JSONOBJECTMAPPER.serialize(object.getIdentityDocument(), jsonGenerator, true);
    }
    if (object.getItalianInvoicing() != null) {
      jsonGenerator.writeFieldName("italianInvoicing");
      COM_GLIDE_IO_MODELS_ACCOUNT_ITALIANINVOICING__JSONOBJECTMAPPER.serialize(object.getItalianInvoicing(), jsonGenerator, true);
    }
    if (object.getLastName() != null) {
      jsonGenerator.writeStringField("lastName", object.getLastName());
    }
    if (object.getLocale() != null) {
      jsonGenerator.writeStringField("locale", object.getLocale());
    }
    if (object.getLogin() != null) {
      jsonGenerator.writeStringField("login", object.getLogin());
    }
    if (object.getManagerEmail() != null) {
      jsonGenerator.writeStringField("managerEmail", object.getManagerEmail());
    }
    // Null entries in the list are dropped while writing, so a list of three entries with one null
    // serializes as a two-element array; a null list writes no key at all.
    ArrayList<MemberCustomFieldValue> lista = object.getMemberCustomValues();
    if (lista != null) {
      // The helper is given the key and the list and returns an iterator over the list's entries;
      // the array is closed by writeEndArray below, and this method has no writeStartArray of its
      // own.
      Iterator<MemberCustomFieldValue> fieldArrayAndIterate1 = AppUtils.writeFieldArrayAndIterate(jsonGenerator, "memberCustomValues", lista);
      while (fieldArrayAndIterate1.hasNext()) {
        MemberCustomFieldValue next = fieldArrayAndIterate1.next();
        if (next != null) {
          COM_GLIDE_IO_MODELS_CUSTOM_FIELDS_MEMBERCUSTOMFIELDVALUE__JSONOBJECTMAPPER.serialize(next, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (object.getPassword() != null) {
      jsonGenerator.writeStringField("password", object.getPassword());
    }
    if (object.getPaymentOrderCode() != null) {
      jsonGenerator.writeStringField("paymentOrderCode", object.getPaymentOrderCode());
    }
    if (object.getPhoneNumber() != null) {
      jsonGenerator.writeFieldName("phoneNumber");
      COM_GLIDE_IO_MODELS_ACCOUNT_PHONENUMBER__JSONOBJECTMAPPER.serialize(object.getPhoneNumber(), jsonGenerator, true);
    }
    if (object.getProfileReviewStatus() != null) {
      jsonGenerator.writeStringField("profileReviewStatus", object.getProfileReviewStatus());
    }
    if (object.getSecondaryPhoneNumber() != null) {
      jsonGenerator.writeFieldName("secondaryPhoneNumber");
      COM_GLIDE_IO_MODELS_ACCOUNT_PHONENUMBER__JSONOBJECTMAPPER.serialize(object.getSecondaryPhoneNumber(), jsonGenerator, true);
    }
    if (object.getStatus() != null) {
      jsonGenerator.writeStringField("status", object.getStatus());
    }
    jsonGenerator.writeBooleanField("suspended", object.isSuspended());
    jsonGenerator.writeBooleanField("technician", object.getTechnician());
    jsonGenerator.writeBooleanField("vip", object.isVip());
    // Closes the object only when this call opened it, keeping start and end paired.
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
