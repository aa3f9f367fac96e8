/*
 * A vehicle map in insertion order, with a shallow copy to hand out and a list snapshot of the
 * values that callers can loop over while the map changes.
 */
package com.obvobex.sdk;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The known vehicles, by transceiver id (upper case).
 */
public class MIBVehicleTable extends LinkedHashMap<String, MIBVehicle> {

    public MIBVehicleTable copy() {
        MIBVehicleTable copy = new MIBVehicleTable();
        copy.putAll(this);
        return copy;
    }

    public List<MIBVehicle> getValues() {
        return new ArrayList<>(values());
    }

    @Override
    public String toString() {
        // Prints only the ids, e.g. [AB12, CD34].
        return keySet().toString();
    }
}
