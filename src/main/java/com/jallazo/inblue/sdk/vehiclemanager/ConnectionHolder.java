package com.jallazo.inblue.sdk.vehiclemanager;

import com.jallazo.inblue.communication.vehicle.sdk.InBlueConnection;
import com.jallazo.inblue.communication.vehicle.sdk.InBlueDevice;

/**
 * class to hold connection and optionally an extra data object.
 *
 * @param <T > the type of extra data used
 */
public class ConnectionHolder<T> {

	/**
	 * May be null; getDevice() checks for that and returns null instead of throwing.
	 */
	public final InBlueConnection connection;
	public final T data;

	public ConnectionHolder(final InBlueConnection connection, final T data){
		this.connection = connection;
		this.data = data;
	}

	public InBlueConnection getConnection(){
		return connection;
	}
	/**
	 * Returns null when no connection is held, so callers must handle a missing device.
	 */
	public InBlueDevice getDevice(){
		return connection != null ? connection.getDevice() : null;
	}
	public T getData(){
		return data;
	}

}
