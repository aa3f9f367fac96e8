/*
 * Static forwarders that fetch or remove a key's values on the given SetValuedMap, returned as
 * plain Collection.
 */
package app.collections.defaults;

import java.util.Collection;

import org.apache.commons.collections4.SetValuedMap;

public final class SetValuedMapDefaults {
    public static Collection get(SetValuedMap $this, Object key) {
        return $this.get(key);
    }

    public static Collection remove(SetValuedMap $this, Object key) {
        return $this.remove(key);
    }
}
