/*
 * Static forwarders that obtain the inverse view of a SortedBidiMap under two return types.
 */
package app.collections.defaults;

import org.apache.commons.collections4.BidiMap;
import org.apache.commons.collections4.OrderedBidiMap;
import org.apache.commons.collections4.SortedBidiMap;

public final class SortedBidiMapDefaults {
    /**
     * Makes the same call as inverseBidiMap below; the result fits OrderedBidiMap because a sorted
     * bidi map's inverse is itself ordered.
     */
    public static OrderedBidiMap orderedInverseBidiMap(SortedBidiMap $this) {
        return $this.inverseBidiMap();
    }

    public static BidiMap inverseBidiMap(SortedBidiMap $this) {
        return $this.inverseBidiMap();
    }
}
