/*
 * Converts MemberSettings to and from JSON with a key-by-key pattern. parse checks for an object,
 * loops over its keys, passes each value to parseField, then skips whatever that left unread.
 * parseField maps five boolean keys and two integer keys onto setters and ignores any other key.
 * serialize writes all seven keys on every call, since every value is a primitive.
 */
package com.glide.io.models.account;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class MemberSettings$$JsonObjectMapper extends JsonMapper<MemberSettings> {
  @Override
  public MemberSettings parse(JsonParser jsonParser) throws IOException {
    MemberSettings instance = new MemberSettings();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A non-object value, including JSON null, yields null instead of a MemberSettings.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips nested objects or arrays under unknown keys so the loop lands on the next key.
      jsonParser.skipChildren();
    }
    return instance;
  }

  /**
   * Integers use getValueAsInt, which gives 0 for null or text that does not parse as a number,
   * while a string such as "30" gives 30. Booleans use getValueAsBoolean, with false as the
   * fallback.
   */
  @Override
  public void parseField(MemberSettings instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("sendMailForCallCenterChange".equals(fieldName)) {
      instance.setSendMailForCallCenterChange(jsonParser.getValueAsBoolean());
    } else if ("sendMailForPersonalChange".equals(fieldName)) {
      instance.setSendMailForPersonalChange(jsonParser.getValueAsBoolean());
    } else if ("sendNotificationsByEmail".equals(fieldName)) {
      instance.setSendNotificationsByEmail(jsonParser.getValueAsBoolean());
    } else if ("sendNotificationsBySms".equals(fieldName)) {
      instance.setSendNotificationsBySms(jsonParser.getValueAsBoolean());
    } else if ("sendPushNotifications".equals(fieldName)) {
      instance.setSendPushNotifications(jsonParser.getValueAsBoolean());
    } else if ("smsBeforeArrivalTime".equals(fieldName)) {
      instance.setSmsBeforeArrivalTime(jsonParser.getValueAsInt());
    } else if ("smsBeforeDepartureTime".equals(fieldName)) {
      instance.setSmsBeforeDepartureTime(jsonParser.getValueAsInt());
    }
  }

  /**
   * Output always carries exactly seven keys, so a settings object with all defaults serializes as
   * five false values and two zeros.
   */
  @Override
  public void serialize(MemberSettings object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    jsonGenerator.writeBooleanField("sendMailForCallCenterChange", object.isSendMailForCallCenterChange());
    jsonGenerator.writeBooleanField("sendMailForPersonalChange", object.isSendMailForPersonalChange());
    jsonGenerator.writeBooleanField("sendNotificationsByEmail", object.isSendNotificationsByEmail());
    jsonGenerator.writeBooleanField("sendNotificationsBySms", object.isSendNotificationsBySms());
    jsonGenerator.writeBooleanField("sendPushNotifications", object.isSendPushNotifications());
    jsonGenerator.writeNumberField("smsBeforeArrivalTime", object.getSmsBeforeArrivalTime());
    jsonGenerator.writeNumberField("smsBeforeDepartureTime", object.getSmsBeforeDepartureTime());
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
