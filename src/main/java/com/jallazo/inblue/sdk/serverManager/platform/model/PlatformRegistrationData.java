/*
 * Immutable request body for PlatformApi.provideGtoData, created only through its Builder. Callers
 * set token, deviceFingerPrint, serviceId, teeId and taId on the Builder, then call build, which
 * runs the private constructor. That constructor refuses to create an instance unless all five
 * values are non-null.
 */
package com.jallazo.inblue.sdk.serverManager.platform.model;

/**
 * Object to store Registration data to platform, it uses a builder
 */
public final class PlatformRegistrationData {

    //
    // Data
    //

    public final String token;
    public final String deviceFingerPrint;
    public final String serviceId;
    public final String teeId;
    public final String taId;

    // The reason to have a private constructor is to prevent creating the object without using the builder
    private PlatformRegistrationData(Builder builder) {

        // Checks run in a fixed order and stop at the first null, so with both token and teeId
        // unset the exception names only the token. Empty strings pass, since only null is
        // rejected.
        if (builder.token == null) {
            throw new IllegalStateException("Token can't be null");
        } else if (builder.deviceFingerPrint == null) {
            throw new IllegalStateException("deviceFingerPrint can't be null");
        } else if (builder.serviceId == null) {
            throw new IllegalStateException("serviceId can't be null");
        } else if (builder.teeId == null) {
            throw new IllegalStateException("teeId can't be null");
        } else if (builder.taId == null) {
            throw new IllegalStateException("taId can't be null");
        }

        // Reached only when all five checks pass, so every final field of a built instance is
        // non-null.
        this.token = builder.token;
        this.deviceFingerPrint = builder.deviceFingerPrint;
        this.serviceId = builder.serviceId;
        this.teeId = builder.teeId;
        this.taId = builder.taId;
    }

    //
    // Public methods
    //

    public String getDeviceFingerPrint() {
        return deviceFingerPrint;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getTaId() {
        return taId;
    }

    public String getTeeId() {
        return teeId;
    }

    public String getToken() {
        return token;
    }

    /**
     * Builder fields are public, so they can be set directly as well as through the chained
     * setters; build checks them either way.
     */
    public final static class Builder {
        public String token;
        public String deviceFingerPrint;
        public String serviceId;
        public String teeId;
        public String taId;

        /**
         * Each call creates a new instance from the builder's current values, so one builder can
         * produce several objects, and later setter calls do not affect instances already built.
         */
        public PlatformRegistrationData build() {
            return new PlatformRegistrationData(this);
        }

        public Builder setDeviceFingerPrint(String deviceFingerPrint) {
            this.deviceFingerPrint = deviceFingerPrint;
            return this;
        }

        public Builder setServiceId(String serviceId) {
            this.serviceId = serviceId;
            return this;
        }

        public Builder setTaId(String taId) {
            this.taId = taId;
            return this;
        }

        public Builder setTeeId(String teeId) {
            this.teeId = teeId;
            return this;
        }

        public Builder setToken(String token) {
            this.token = token;
            return this;
        }
    }
}
