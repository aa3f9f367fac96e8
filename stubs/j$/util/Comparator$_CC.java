// Stand-in for desugar_jdk_libs' j$.util.Comparator$-CC (the default methods of Comparator, as D8 rewrites them).
package j$.util;

import j$.util.function.Function;
import j$.util.function.ToDoubleFunction;
import j$.util.function.ToIntFunction;
import j$.util.function.ToLongFunction;

import java.util.Collections;
import java.util.Comparator;

public final class Comparator$_CC {
    private Comparator$_CC() {
    }

    public static Comparator $default$reversed(Comparator comparator) {
        return Collections.reverseOrder(comparator);
    }

    public static Comparator $default$thenComparing(Comparator comparator, Comparator other) {
        // No null check on other here: the JDK's thenComparing throws NullPointerException at
        // once, while this one fails only when a comparison ties and other is reached.
        return (a, b) -> {
            int result = comparator.compare(a, b);
            return result != 0 ? result : other.compare(a, b);
        };
    }

    @SuppressWarnings("unchecked")
    public static Comparator $default$thenComparing(Comparator comparator, Function keyExtractor, Comparator keyComparator) {
        return $default$thenComparing(comparator, (a, b) -> keyComparator.compare(keyExtractor.apply(a), keyExtractor.apply(b)));
    }

    @SuppressWarnings("unchecked")
    public static Comparator $default$thenComparing(Comparator comparator, Function keyExtractor) {
        return $default$thenComparing(comparator, (a, b) -> ((Comparable) keyExtractor.apply(a)).compareTo(keyExtractor.apply(b)));
    }

    public static Comparator $default$thenComparingDouble(Comparator comparator, ToDoubleFunction keyExtractor) {
        return $default$thenComparing(comparator, (a, b) -> Double.compare(keyExtractor.applyAsDouble(a), keyExtractor.applyAsDouble(b)));
    }

    public static Comparator $default$thenComparingInt(Comparator comparator, ToIntFunction keyExtractor) {
        return $default$thenComparing(comparator, (a, b) -> Integer.compare(keyExtractor.applyAsInt(a), keyExtractor.applyAsInt(b)));
    }

    public static Comparator $default$thenComparingLong(Comparator comparator, ToLongFunction keyExtractor) {
        return $default$thenComparing(comparator, (a, b) -> Long.compare(keyExtractor.applyAsLong(a), keyExtractor.applyAsLong(b)));
    }
}
