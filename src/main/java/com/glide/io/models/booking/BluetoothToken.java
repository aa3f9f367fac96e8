/*
 * BluetoothToken holds the credentials returned for a booking: device id, token, session key, a
 * called flag and a vehicleKeys map. isInvers needs all three strings non-empty, while isVK and
 * isMIB test the map's "provider" entry, and isNonBLE holds when none of those three does. The
 * virtual-key getters read specific map entries, but only when isVK holds.
 */
package com.glide.io.models.booking;

import android.text.TextUtils;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.Map;
import java.util.Objects;

@JsonObject
public class BluetoothToken {
    @JsonField
    public String deviceId;
    @JsonField
    public String token;
    @JsonField
    public String sessionKey;
    @JsonField
    public boolean called;
    @JsonField
    public Map<String, String> vehicleKeys;

    public String getDeviceId() {
        return this.deviceId;
    }

    public String getSessionKey() {
        return this.sessionKey;
    }

    public String getSpInfoToken() {

        // isVK ensures vehicleKeys is non-null before containsKey; the result is null when isVK is
        // false, the key is absent, or the key maps to null.
        return isVK() && vehicleKeys.containsKey("spInfoToken") ?
                vehicleKeys.get("spInfoToken") : null;
    }

    public String getToken() {
        return this.token;
    }

    public Map<String, String> getVehicleKeys() {
        return vehicleKeys;
    }

    public void setVehicleKeys(Map<String, String> vehicleKeys) {
        this.vehicleKeys = vehicleKeys;
    }

    public String getVirtualKeyDeviceId() {
        return isVK() && vehicleKeys.containsKey("id") ?
                vehicleKeys.get("id") : null;
    }

    public String getVirtualKeyRightId() {
        return isVK() && vehicleKeys.containsKey("driveKey") ?
                vehicleKeys.get("driveKey") : null;
    }

    public boolean isCalled() {
        return called;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so one missing or empty string makes this false.
     */
    public boolean isInvers() {
        return !TextUtils.isEmpty(this.token) &&
                !TextUtils.isEmpty(this.sessionKey) && !TextUtils.isEmpty(this.deviceId);
    }

    /**
     * The checks can overlap, since a token with all three strings and a provider map is both
     * isInvers and isVK; this is true only when all three are false.
     */
    public boolean isNonBLE() {
        return !this.isInvers() && !this.isMIB() && !this.isVK();
    }

    public boolean isVK() {
        // Objects.equals tolerates a null provider value; the match is exact and case-sensitive,
        // so "VirtualKey" does not count.
        return null != this.vehicleKeys && this.vehicleKeys.containsKey("provider") &&
                Objects.equals(this.vehicleKeys.get("provider"), "virtualkey");
    }

    public boolean isMIB() {
        return null != this.vehicleKeys && this.vehicleKeys.containsKey("provider") &&
                Objects.equals(this.vehicleKeys.get("provider"), "obvobex");
    }

    public void setCalled(boolean called) {
        this.called = called;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public void setToken(String token) {
        this.token = token;
    }

}
