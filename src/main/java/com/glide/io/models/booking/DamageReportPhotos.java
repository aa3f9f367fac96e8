/*
 * Tracks photos of five spots on a vehicle: front left, front right, back right, back left and
 * trunk. Each spot has a photo id and a local file path, and all ten are strings serialized by the
 * generated LoganSquare mapper. The copy constructor and the Parcel constructor both fill all ten
 * fields. hasAllPhotos and hasPhotos look only at the local file paths and never at the ids.
 */
package com.glide.io.models.booking;

import android.os.Parcel;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject
public class DamageReportPhotos {

  @JsonField public String frontLeftPhotoId;

  @JsonField public String frontRightPhotoId;

  @JsonField public String backRightPhotoId;

  @JsonField public String backLeftPhotoId;

  @JsonField public String trunkPhotoId;

  @JsonField public String frontLeftPhotoLocalFilePath;

  @JsonField public String frontRightPhotoLocalFilePath;

  @JsonField public String backRightPhotoLocalFilePath;

  @JsonField public String backLeftPhotoLocalFilePath;

  @JsonField public String trunkPhotoLocalFilePath;

  /**
   * The mapper's parse creates instances through this constructor and then fills them with
   * setters.
   */
  public DamageReportPhotos() {}

  /**
   * Copies references; String is immutable, so later setter calls on either object do not affect
   * the other.
   */
  public DamageReportPhotos(final DamageReportPhotos other) {
    this.frontLeftPhotoId = other.frontLeftPhotoId;
    this.frontRightPhotoId = other.frontRightPhotoId;
    this.backRightPhotoId = other.backRightPhotoId;
    this.backLeftPhotoId = other.backLeftPhotoId;
    this.trunkPhotoId = other.trunkPhotoId;

    this.frontLeftPhotoLocalFilePath = other.frontLeftPhotoLocalFilePath;
    this.frontRightPhotoLocalFilePath = other.frontRightPhotoLocalFilePath;
    this.backRightPhotoLocalFilePath = other.backRightPhotoLocalFilePath;
    this.backLeftPhotoLocalFilePath = other.backLeftPhotoLocalFilePath;
    this.trunkPhotoLocalFilePath = other.trunkPhotoLocalFilePath;
  }

  /**
   * Reads ten strings in a fixed order: the five ids, then the five paths, each group ordered
   * front-left, front-right, back-right, back-left, trunk. Whatever writes the Parcel must use the
   * same order, or values land in the wrong fields.
   */
  public DamageReportPhotos(final Parcel in) {
    frontLeftPhotoId = in.readString();
    frontRightPhotoId = in.readString();
    backRightPhotoId = in.readString();
    backLeftPhotoId = in.readString();
    trunkPhotoId = in.readString();

    frontLeftPhotoLocalFilePath = in.readString();
    frontRightPhotoLocalFilePath = in.readString();
    backRightPhotoLocalFilePath = in.readString();
    backLeftPhotoLocalFilePath = in.readString();
    trunkPhotoLocalFilePath = in.readString();
  }

  public String getBackLeftPhotoId() {
    return backLeftPhotoId;
  }

  public String getBackLeftPhotoLocalFilePath() {
    return backLeftPhotoLocalFilePath;
  }

  public String getBackRightPhotoId() {
    return backRightPhotoId;
  }

  public String getBackRightPhotoLocalFilePath() {
    return backRightPhotoLocalFilePath;
  }

  public String getFrontLeftPhotoId() {
    return frontLeftPhotoId;
  }

  public String getFrontLeftPhotoLocalFilePath() {
    return frontLeftPhotoLocalFilePath;
  }

  public String getFrontRightPhotoId() {
    return frontRightPhotoId;
  }

  public String getFrontRightPhotoLocalFilePath() {
    return frontRightPhotoLocalFilePath;
  }

  public String getTrunkPhotoId() {
    return trunkPhotoId;
  }

  public String getTrunkPhotoLocalFilePath() {
    return trunkPhotoLocalFilePath;
  }

  /**
   * Because && binds tighter than ?:, the condition is (hasAllBasePhotos && isDamageReported).
   * With all four base paths set and the flag true, the result is whether the trunk path is set.
   * With the flag false, the result is true whatever the trunk. If any base path is null, the
   * result is false either way.
   */
  public boolean hasAllPhotos(final boolean isDamageReported) {
    final boolean hasAllBasePhotos = frontLeftPhotoLocalFilePath != null
        && frontRightPhotoLocalFilePath != null
        && backRightPhotoLocalFilePath != null
        && backLeftPhotoLocalFilePath != null;

    return hasAllBasePhotos && isDamageReported ? trunkPhotoLocalFilePath != null : hasAllBasePhotos;
  }

  /**
   * True as soon as any one of the five local paths is set; an object holding only photo ids
   * returns false.
   */
  public boolean hasPhotos() {
    return frontLeftPhotoLocalFilePath != null
        || frontRightPhotoLocalFilePath != null
        || backRightPhotoLocalFilePath != null
        || backLeftPhotoLocalFilePath != null
        || trunkPhotoLocalFilePath != null;
  }

  public void setBackLeftPhotoId(final String backLeftPhotoId) {
    this.backLeftPhotoId = backLeftPhotoId;
  }

  public void setBackLeftPhotoLocalFilePath(final String backLeftPhotoLocalFilePath) {
    this.backLeftPhotoLocalFilePath = backLeftPhotoLocalFilePath;
  }

  public void setBackRightPhotoId(final String backRightPhotoId) {
    this.backRightPhotoId = backRightPhotoId;
  }

  public void setBackRightPhotoLocalFilePath(final String backRightPhotoLocalFilePath) {
    this.backRightPhotoLocalFilePath = backRightPhotoLocalFilePath;
  }

  public void setFrontLeftPhotoId(final String frontLeftPhotoId) {
    this.frontLeftPhotoId = frontLeftPhotoId;
  }

  public void setFrontLeftPhotoLocalFilePath(final String frontLeftPhotoLocalFilePath) {
    this.frontLeftPhotoLocalFilePath = frontLeftPhotoLocalFilePath;
  }

  public void setFrontRightPhotoId(final String frontRightPhotoId) {
    this.frontRightPhotoId = frontRightPhotoId;
  }

  public void setFrontRightPhotoLocalFilePath(final String frontRightPhotoLocalFilePath) {
    this.frontRightPhotoLocalFilePath = frontRightPhotoLocalFilePath;
  }

  public void setTrunkPhotoId(final String trunkPhotoId) {
    this.trunkPhotoId = trunkPhotoId;
  }

  public void setTrunkPhotoLocalFilePath(final String trunkPhotoLocalFilePath) {
    this.trunkPhotoLocalFilePath = trunkPhotoLocalFilePath;
  }
}
