/*
 * Static forwarder that returns the values view of the given BidiMap.
 */
package app.collections.defaults;

import java.util.Collection;

import org.apache.commons.collections4.BidiMap;

public final class BidiMapDefaults {
    public static Collection values(BidiMap $this) {
        return $this.values();
    }
}
