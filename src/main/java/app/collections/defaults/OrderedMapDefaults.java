/*
 * Static forwarder that returns the given OrderedMap's own MapIterator for walking its entries.
 */
package app.collections.defaults;

import org.apache.commons.collections4.MapIterator;
import org.apache.commons.collections4.OrderedMap;

public final class OrderedMapDefaults {
    public static MapIterator mapIterator(OrderedMap $this) {
        return $this.mapIterator();
    }
}
