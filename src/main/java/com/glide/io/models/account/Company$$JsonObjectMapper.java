/*
 * Converts Company objects to and from JSON as a LoganSquare mapper built on the Jackson streaming
 * parser and generator. parse checks that the input starts an object, then walks its fields and
 * hands each name and value to parseField. parseField matches the name against the known keys and
 * stores the value through the Company setters. Nested objects and the sites array go to the
 * mappers held in the static fields, so the whole tree is read in one pass over the same parser.
 * serialize runs the other way: it reads each value through the getters and delegates nested
 * values to the same mappers.
 */
package com.glide.io.models.account;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.glide.io.models.booking.Site;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class Company$$JsonObjectMapper extends JsonMapper<Company> {
	/**
	 * Nested mappers are looked up once through LoganSquare when this class loads, and every call
	 * shares them. Both parse and serialize use them for the matching sub-objects.
	 */
	public static final JsonMapper<Site> COM_GLIDE_IO_MODELS_BOOKING_SITE__JSONOBJECTMAPPER = LoganSquare.mapperFor(Site.class);
	public static final JsonMapper<PhoneNumber> COM_GLIDE_IO_MODELS_ACCOUNT_PHONENUMBER__JSONOBJECTMAPPER = LoganSquare.mapperFor(PhoneNumber.class);
	public static final JsonMapper<ComputedConfiguration> COM_GLIDE_IO_MODELS_ACCOUNT_COMPUTEDCONFIGURATION__JSONOBJECTMAPPER = LoganSquare.mapperFor(ComputedConfiguration.class);
    public static final JsonMapper<Contract> COM_GLIDE_IO_MODELS_ACCOUNT_CONTRACT__JSONOBJECTMAPPER = LoganSquare.mapperFor(Contract.class);
	
	@Override
	public Company parse(JsonParser jsonParser) throws IOException {
		Company instance;
        instance = new Company();
    
		// A parser that has not been advanced yet has no current token, so it is moved onto the
		// first one. A parser already in position, as when a parent mapper calls in, is left where
		// it is.
		if(jsonParser.getCurrentToken() == null) {
			jsonParser.nextToken();
		}
		// Any value other than an object start, such as a JSON null or a scalar, is skipped and
		// yields null instead of a Company. Parent setters can therefore receive null.
		if(jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
			jsonParser.skipChildren();
			return null;
		}
		// Each pass reads a field name, steps onto its value and dispatches it. The later
		// skipChildren consumes an object or array value that parseField did not read, such as one
		// under an unknown key. After a nested mapper has read its value, the parser sits on the
		// closing token and skipChildren leaves it there.
		while(jsonParser.nextToken() != JsonToken.END_OBJECT) {
			String fieldName = jsonParser.getCurrentName();
			jsonParser.nextToken();
			parseField(instance, fieldName, jsonParser);
			jsonParser.skipChildren();
		}
		return instance;
	}

	/**
	 * Keys not listed here are ignored, and a key given twice keeps the later value.
	 * getValueAsString(null) yields null for a JSON null, and getValueAsBoolean yields false for
	 * one, so a null flag reads as false and a missing flag keeps its default of false.
	 */
	@Override
	public void parseField(Company instance, String fieldName, JsonParser jsonParser) throws IOException {
		if ("computedConfiguration".equals(fieldName)) {
            instance.setComputedConfiguration(COM_GLIDE_IO_MODELS_ACCOUNT_COMPUTEDCONFIGURATION__JSONOBJECTMAPPER.parse(jsonParser));
        } else if ("contract".equals(fieldName)) {
            instance.setContract(COM_GLIDE_IO_MODELS_ACCOUNT_CONTRACT__JSONOBJECTMAPPER.parse(jsonParser));
        } else if ("currency".equals(fieldName)) {
            instance.setCurrency(jsonParser.getValueAsString(null));
        } else if ("drivingLicenceRequired".equals(fieldName)) {
            instance.setDrivingLicenceRequired(jsonParser.getValueAsBoolean());
        } else if ("email".equals(fieldName)) {
            instance.setEmail(jsonParser.getValueAsString(null));
        } else if ("employerCertificateRequired".equals(fieldName)) {
            instance.setEmployerCertificateRequired(jsonParser.getValueAsBoolean());
        } else if ("fiscalNumber".equals(fieldName)) {
            instance.setFiscalNumber(jsonParser.getValueAsString(null));
        } else if ("id".equals(fieldName)) {
            instance.setId(jsonParser.getValueAsString(null));
        } else if ("identityDocumentRequired".equals(fieldName)) {
            instance.setIdentityDocumentRequired(jsonParser.getValueAsBoolean());
        } else if ("logoUrl".equals(fieldName)) {
            instance.setLogoUrl(jsonParser.getValueAsString(null));
        } else if ("name".equals(fieldName)) {
            instance.setName(jsonParser.getValueAsString(null));
        } else if ("phoneNumber".equals(fieldName)) {
            instance.setPhoneNumber(COM_GLIDE_IO_MODELS_ACCOUNT_PHONENUMBER__JSONOBJECTMAPPER.parse(jsonParser));
        } else if ("preBooking".equals(fieldName)) {
            instance.setPreBooking(jsonParser.getValueAsBoolean());
        } else if ("privacyPolicyUrl".equals(fieldName)) {
            instance.setPrivacyPolicyUrl(jsonParser.getValueAsString(null));
        } else if ("sendEmailsToManager".equals(fieldName)) {
            instance.setSendEmailsToManager(jsonParser.getValueAsBoolean());
        } else if ("sites".equals(fieldName)) {
            // Only an array value builds a list; a JSON null or any other value sets sites to
            // null. An empty array gives an empty list. The Site mapper returns null for a null
            // element, so [null, {...}] gives a two-entry list whose first entry is null.
            if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
                ArrayList<Site> list = new ArrayList<Site>();
                while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
                    list.add(COM_GLIDE_IO_MODELS_BOOKING_SITE__JSONOBJECTMAPPER.parse(jsonParser));
                }
                instance.setSites(list);
            } else {
                instance.setSites(null);
            }
        } else if ("termsOfSubscriptionUrl".equals(fieldName)) {
            instance.setTermsOfSubscriptionUrl(jsonParser.getValueAsString(null));
        } else if ("termsOfUseUrl".equals(fieldName)) {
            instance.setTermsOfUseUrl(jsonParser.getValueAsString(null));
        } else if ("useExternalInvoiceSystem".equals(fieldName)) {
            instance.setUseExternalInvoiceSystem(jsonParser.getValueAsString(null));
        } else if ("vatNumber".equals(fieldName)) {
            instance.setVatNumber(jsonParser.getValueAsString(null));
        }
	}

	/**
	 * When writeStartAndEnd is false, the caller must open and close the enclosing object, and
	 * only the fields are written here.
	 */
	@Override
	public void serialize(Company object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
		if (writeStartAndEnd) {
			jsonGenerator.writeStartObject();
		}

		// Reference-typed fields that are null are left out of the output rather than written as
		// JSON null. The boolean flags are always written, false included.
		if (object.getComputedConfiguration() != null) {
            jsonGenerator.writeFieldName("computedConfiguration");
            COM_GLIDE_IO_MODELS_ACCOUNT_COMPUTEDCONFIGURATION__JSONOBJECTMAPPER.serialize(object.getComputedConfiguration(), jsonGenerator, true);
        }

        if (object.getContract() != null) {
            jsonGenerator.writeFieldName("contract");
            COM_GLIDE_IO_MODELS_ACCOUNT_CONTRACT__JSONOBJECTMAPPER.serialize(object.getContract(), jsonGenerator, true);
        }

        if (object.getCurrency() != null) {
            jsonGenerator.writeStringField("currency", object.getCurrency());
        }

        jsonGenerator.writeBooleanField("drivingLicenceRequired", object.isDrivingLicenceRequired());

        if (object.getEmail() != null) {
            jsonGenerator.writeStringField("email", object.getEmail());
        }

        jsonGenerator.writeBooleanField("employerCertificateRequired", object.isEmployerCertificateRequired());

        if (object.getFiscalNumber() != null) {
            jsonGenerator.writeStringField("fiscalNumber", object.getFiscalNumber());
        }

        if (object.getId() != null) {
            jsonGenerator.writeStringField("id", object.getId());
        }

        jsonGenerator.writeBooleanField("identityDocumentRequired", object.isIdentityDocumentRequired());

        if (object.getLogoUrl() != null) {
            jsonGenerator.writeStringField("logoUrl", object.getLogoUrl());
        }

        if (object.getName() != null) {
            jsonGenerator.writeStringField("name", object.getName());
        }

        if (object.getPhoneNumber() != null) {
            jsonGenerator.writeFieldName("phoneNumber");
            COM_GLIDE_IO_MODELS_ACCOUNT_PHONENUMBER__JSONOBJECTMAPPER.serialize(object.getPhoneNumber(), jsonGenerator, true);
        }

        jsonGenerator.writeBooleanField("preBooking", object.isPreBooking());

        if (object.getPrivacyPolicyUrl() != null) {
            jsonGenerator.writeStringField("privacyPolicyUrl", object.getPrivacyPolicyUrl());
        }

        jsonGenerator.writeBooleanField("sendEmailsToManager", object.isSendEmailsToManager());

        List<Site> lsites = object.getSites();
        if (lsites != null) {
            jsonGenerator.writeFieldName("sites");
            jsonGenerator.writeStartArray();

            // Null list entries are skipped, so a list [null, site] is written as a one-element
            // array and reads back with one entry.
            for (Site sites : lsites) {
                if (sites != null) {
                    COM_GLIDE_IO_MODELS_BOOKING_SITE__JSONOBJECTMAPPER.serialize(sites, jsonGenerator, true);
                }
            }

            jsonGenerator.writeEndArray();
        }

        if (object.getTermsOfSubscriptionUrl() != null) {
            jsonGenerator.writeStringField("termsOfSubscriptionUrl", object.getTermsOfSubscriptionUrl());
        }

        if (object.getTermsOfUseUrl() != null) {
            jsonGenerator.writeStringField("termsOfUseUrl", object.getTermsOfUseUrl());
        }

        if (object.getUseExternalInvoiceSystem() != null) {
            jsonGenerator.writeStringField("useExternalInvoiceSystem", object.getUseExternalInvoiceSystem());
        }

        if (object.getVatNumber() != null) {
            jsonGenerator.writeStringField("vatNumber", object.getVatNumber());
        }

		if (writeStartAndEnd) {
			jsonGenerator.writeEndObject();
		}
	}
}
