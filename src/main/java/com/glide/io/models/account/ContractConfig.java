/*
 * Carries three display flags for a contract, which the JSON mapper sets through the setters. A
 * key that is missing from the JSON leaves its flag at Java's default of false.
 */
package com.glide.io.models.account;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject
public class ContractConfig {

    @JsonField
    public boolean oneWayDisplay;

    /**
     * Contract.isReplacementVehicleDisplay also gives false when the whole config is missing,
     * which matches this default.
     */
    @JsonField
    public boolean replacementVehicleDisplay;

    @JsonField
    public boolean returnTripDisplay;

    public boolean isOneWayDisplay() {
        return oneWayDisplay;
    }

    public boolean isReplacementVehicleDisplay() {
        return replacementVehicleDisplay;
    }

    public boolean isReturnTripDisplay() {
        return returnTripDisplay;
    }

    public void setOneWayDisplay(boolean oneWayDisplay) {
        this.oneWayDisplay = oneWayDisplay;
    }

    public void setReplacementVehicleDisplay(boolean replacementVehicleDisplay) {
        this.replacementVehicleDisplay = replacementVehicleDisplay;
    }

    public void setReturnTripDisplay(boolean returnTripDisplay) {
        this.returnTripDisplay = returnTripDisplay;
    }
}
