// Stands in for Fotoapparat's selector function type (io.fotoapparat:fotoapparat, not served): picks one of a camera's options.
package io.fotoapparat.selector;

public interface Selector<T> {
    /** The chosen option, or null when none fits. */
    T select(Iterable<T> options);
}
