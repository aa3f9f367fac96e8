/*
 * Mutable bundle of app, SDK, TA, TEE and device identifiers, together with a push token and an
 * app installation id. The constructor fills thirteen of the fifteen fields from its arguments and
 * sets the other two to constants. Four fields (keyRotationVersion, taInstalled, teeEnv,
 * teeVersion) also have setters for later change, and every field is public.
 */
package com.jallazo.inblue.sdk.serverManager.platform.model;

/**
 * class for identification data of the smartphone and app
 */
public class IdentificationDataSmartphone {
    //
    // Data
    //
    public String osVersion;
    public String deviceId;
    public String notificationSystem;
    public String appInstallationId;
    public String sdkVersion;
    public String smartphoneModel;
    public String smartphoneType;
    public String token;

    public String teeVersion;
    public String keyRotationVersion;
    public String taVersion;
    public String appName;
    public String appVersion;
    public String taInstalled;
    public String teeEnv;

    //
    // Constructor
    //
    public IdentificationDataSmartphone(String appName, String appVersion, String sdkVersion,String taVersion, String osVersion, String deviceId, String token, String appInstallationId,String smartphoneModel, String teeVersion, String keyRotationVersion, String taInstalled, String teeEnv) {
        // The parameter order (appName, appVersion, sdkVersion, taVersion, osVersion, deviceId,
        // token, appInstallationId, smartphoneModel, teeVersion, keyRotationVersion, taInstalled,
        // teeEnv) does not follow the field declaration order. All parameters are Strings, so a
        // swapped argument compiles without error.
        this.appName = appName;
        this.appVersion = appVersion;
        this.sdkVersion = sdkVersion;
        this.taVersion = taVersion;
        this.osVersion = osVersion;
        this.deviceId = deviceId;
        // smartphoneType and notificationSystem are constants, not arguments: every instance
        // reports "android" and "FCM" unless those public fields are reassigned directly, since
        // they have no setters.
        this.smartphoneType = "android";
        this.notificationSystem = "FCM";
        this.token = token;
        this.appInstallationId = appInstallationId;
        this.smartphoneModel = smartphoneModel;
        this.keyRotationVersion = keyRotationVersion;
        this.teeVersion = teeVersion;
        this.teeEnv = teeEnv;
        this.taInstalled = taInstalled;
    }

    //
    // Public methods
    //

    public String getAppInstallationId() {
        return appInstallationId;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getKeyRotationVersion() {
        return keyRotationVersion;
    }

    public String getNotificationSystem() {
        return notificationSystem;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public String getSmartphoneModel() {
        return smartphoneModel;
    }

    public String getSmartphoneType() {
        return smartphoneType;
    }

    public String getTaInstalled() {
        return taInstalled;
    }

    public String getTaVersion() {
        return taVersion;
    }

    public String getTeeEnv() {
        return teeEnv;
    }

    public String getTeeVersion() {
        return teeVersion;
    }

    public String getToken() {
        return token;
    }

    /**
     * Setters exist only for the four TEE and TA state fields, so these can be updated on an
     * existing instance without rebuilding the other values.
     */
    public void setKeyRotationVersion(String keyRotationVersion) {
        this.keyRotationVersion = keyRotationVersion;
    }

    public void setTaInstalled(String taInstalled) {
        this.taInstalled = taInstalled;
    }

    public void setTeeEnv(String teeEnv) {
        this.teeEnv = teeEnv;
    }

    public void setTeeVersion(String teeVersion) {
        this.teeVersion = teeVersion;
    }
}
