/*
 * Static forwarder returning the inverse view of the given OrderedBidiMap, typed as a plain
 * BidiMap.
 */
package app.collections.defaults;

import org.apache.commons.collections4.BidiMap;
import org.apache.commons.collections4.OrderedBidiMap;

public final class OrderedBidiMapDefaults {
    public static BidiMap inverseBidiMap(OrderedBidiMap $this) {
        return $this.inverseBidiMap();
    }
}
