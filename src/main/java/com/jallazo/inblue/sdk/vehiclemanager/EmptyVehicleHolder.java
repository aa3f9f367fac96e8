/*
 * Declares a public class with no fields, constructors or methods beyond the defaults.
 */
package com.jallazo.inblue.sdk.vehiclemanager;

public class EmptyVehicleHolder {

}
