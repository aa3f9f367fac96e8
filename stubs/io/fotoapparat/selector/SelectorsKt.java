// Stands in for Fotoapparat's io.fotoapparat.selector.SelectorsKt (not served): combining selectors.
package io.fotoapparat.selector;

public final class SelectorsKt {
    private SelectorsKt() {
    }

    @SafeVarargs
    public static <T> Selector<T> firstAvailable(Selector<T>... selectors) {
        return options -> {
            for (Selector<T> selector : selectors) {
                T chosen = selector.select(options);
                if (chosen != null) return chosen;
            }
            return null;
        };
    }

    static <T> Selector<T> single(T wanted) {
        return options -> {
            for (T option : options) if (option.equals(wanted)) return option;
            return null;
        };
    }
}
