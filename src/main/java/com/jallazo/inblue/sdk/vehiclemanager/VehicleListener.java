/*
 * Declares thirteen callbacks, onVehicleEventA through onVehicleEventM, each taking the Vehicle
 * concerned. None has a default body, so an implementer must define every one and can leave empty
 * any it does not need.
 */
package com.jallazo.inblue.sdk.vehiclemanager;

import com.jallazo.inblue.sdk.Vehicle;

/**
 * Listener notified with a {@link Vehicle} on vehicle events.
 */
public interface VehicleListener {

	void onVehicleEventA(Vehicle vehicle);

	void onVehicleEventB(Vehicle vehicle);

	void onVehicleEventC(Vehicle vehicle);

	void onVehicleEventD(Vehicle vehicle);

	void onVehicleEventE(Vehicle vehicle);

	void onVehicleEventF(Vehicle vehicle);

	void onVehicleEventG(Vehicle vehicle);

	void onVehicleEventH(Vehicle vehicle);

	void onVehicleEventI(Vehicle vehicle);

	void onVehicleEventJ(Vehicle vehicle);

	void onVehicleEventK(Vehicle vehicle);

	void onVehicleEventL(Vehicle vehicle);

	void onVehicleEventM(Vehicle vehicle);

}
