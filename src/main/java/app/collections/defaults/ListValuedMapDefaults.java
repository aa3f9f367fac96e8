/*
 * Static forwarders that fetch or remove a key's values on the given ListValuedMap, typed as plain
 * Collection.
 */
package app.collections.defaults;

import java.util.Collection;

import org.apache.commons.collections4.ListValuedMap;

public final class ListValuedMapDefaults {
    public static Collection get(ListValuedMap $this, Object key) {
        return $this.get(key);
    }

    public static Collection remove(ListValuedMap $this, Object key) {
        return $this.remove(key);
    }
}
