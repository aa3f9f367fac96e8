/*
 * Callbacks through which the library reports init success, vehicle list updates, state changes,
 * key loading status and errors.
 */
package com.jallazo.inblue.sdk.lib;

import com.jallazo.inblue.sdk.InBlueLib;
import com.jallazo.inblue.sdk.Vehicle;

import java.util.List;

public interface InBlueLibListenerCommon
{
	public void onInitSuccess();
	public void onUpdate(List<? extends Vehicle> vehicles);
	public void onStateHasChanged(InBlueLib.State state);
	public void onKeyLoading(InBlueLib.KeyStatus keyStatus);
	public void onError(InBlueLib.Error error);
	
}
