/*
 * Abstraction for a source that streams device virtual keys as an RxJava Observable.
 */
package com.jallazo.inblue.sdk.vehiclemanager.access;

import com.jallazo.inblue.sdk.virtualkeymanager.DeviceKey;

import io.reactivex.Observable;

public interface VirtualKeySource {
    Observable<DeviceKey> observeVirtualKeys();
}
