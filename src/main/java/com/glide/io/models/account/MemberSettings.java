/*
 * Holds a member's notification preferences as five on/off flags and two integer settings. They
 * are exposed as public fields marked for LoganSquare JSON mapping and also through the getters
 * and setters the mapper calls. equals and hashCode both cover all seven fields, so two instances
 * parsed from the same JSON compare equal and hash alike. toString prints every field.
 */
package com.glide.io.models.account;

import androidx.annotation.NonNull;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.Objects;

@JsonObject
public class MemberSettings {
  @JsonField
  public boolean sendNotificationsBySms;
  @JsonField
  public boolean sendNotificationsByEmail;
  @JsonField
  public boolean sendPushNotifications;
  @JsonField
  public boolean sendMailForCallCenterChange;
  @JsonField
  public boolean sendMailForPersonalChange;
  /**
   * Both integer settings default to 0 when absent from JSON, and the setters enforce no range on
   * them.
   */
  @JsonField
  public int smsBeforeArrivalTime;
  @JsonField
  public int smsBeforeDepartureTime;

  /**
   * Requires the exact same class, so a subclass instance never equals a MemberSettings even when
   * every value matches.
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      // If the object is compared with itself then return true
      return true;
    }
    if (obj == null || MemberSettings.class != obj.getClass()) {
      return false;
    }

    // Each primitive is boxed for Objects.equals, which here amounts to a plain value comparison;
    // a single differing field among the seven makes the result false.
    MemberSettings that = (MemberSettings) obj;
    // Compare the data members and return accordingly
    return !(!Objects.equals(this.sendNotificationsBySms, that.sendNotificationsBySms)
            || !Objects.equals(this.sendNotificationsByEmail, that.sendNotificationsByEmail)
            || !Objects.equals(this.sendPushNotifications, that.sendPushNotifications)
            || !Objects.equals(this.sendMailForCallCenterChange, that.sendMailForCallCenterChange)
            || !Objects.equals(this.sendMailForPersonalChange, that.sendMailForPersonalChange)
            || !Objects.equals(this.smsBeforeArrivalTime, that.smsBeforeArrivalTime)
            || !Objects.equals(this.smsBeforeDepartureTime, that.smsBeforeDepartureTime));
  }

  public int getSmsBeforeArrivalTime() {
    return smsBeforeArrivalTime;
  }

  public int getSmsBeforeDepartureTime() {
    return smsBeforeDepartureTime;
  }

  @Override
  public int hashCode() {
    // Hashes the same seven fields that equals compares, so equal instances always give the same
    // hash, as HashMap and HashSet require.
    return Objects.hash(sendNotificationsBySms, sendNotificationsByEmail, sendPushNotifications, sendMailForCallCenterChange, sendMailForPersonalChange, smsBeforeArrivalTime, smsBeforeDepartureTime);
  }

  public boolean isSendMailForCallCenterChange() {
    return sendMailForCallCenterChange;
  }

  public boolean isSendMailForPersonalChange() {
    return sendMailForPersonalChange;
  }

  public boolean isSendNotificationsByEmail() {
    return sendNotificationsByEmail;
  }

  public boolean isSendNotificationsBySms() {
    return sendNotificationsBySms;
  }

  public boolean isSendPushNotifications() {
    return sendPushNotifications;
  }

  public void setSendMailForCallCenterChange(boolean sendMailForCallCenterChange) {
    this.sendMailForCallCenterChange = sendMailForCallCenterChange;
  }

  public void setSendMailForPersonalChange(boolean sendMailForPersonalChange) {
    this.sendMailForPersonalChange = sendMailForPersonalChange;
  }

  public void setSendNotificationsByEmail(boolean sendNotificationsByEmail) {
    this.sendNotificationsByEmail = sendNotificationsByEmail;
  }

  public void setSendNotificationsBySms(boolean sendNotificationsBySms) {
    this.sendNotificationsBySms = sendNotificationsBySms;
  }

  public void setSendPushNotifications(boolean sendPushNotifications) {
    this.sendPushNotifications = sendPushNotifications;
  }

  public void setSmsBeforeArrivalTime(int smsBeforeArrivalTime) {
    this.smsBeforeArrivalTime = smsBeforeArrivalTime;
  }

  public void setSmsBeforeDepartureTime(int smsBeforeDepartureTime) {
    this.smsBeforeDepartureTime = smsBeforeDepartureTime;
  }

  @NonNull
  @Override
  public String toString() {
    // Lists fields in declaration order, for example MemberSettings{sendNotificationsBySms=true,
    // sendNotificationsByEmail=false, ..., smsBeforeDepartureTime=0}.
    return "MemberSettings{" +
            "sendNotificationsBySms=" + sendNotificationsBySms +
            ", sendNotificationsByEmail=" + sendNotificationsByEmail +
            ", sendPushNotifications=" + sendPushNotifications +
            ", sendMailForCallCenterChange=" + sendMailForCallCenterChange + ", sendMailForPersonalChange=" + sendMailForPersonalChange +
            ", smsBeforeArrivalTime=" + smsBeforeArrivalTime +
            ", smsBeforeDepartureTime=" + smsBeforeDepartureTime +
            '}';
  }
}
