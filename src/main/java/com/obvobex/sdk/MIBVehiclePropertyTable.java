package com.obvobex.sdk;

import java.util.LinkedHashMap;

/**
 * The properties of a vehicle that an update has changed, with their new values.
 */
public class MIBVehiclePropertyTable extends LinkedHashMap<String, Object> {
}
