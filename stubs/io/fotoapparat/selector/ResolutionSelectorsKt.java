// Stands in for Fotoapparat's io.fotoapparat.selector.ResolutionSelectorsKt (not served).
package io.fotoapparat.selector;

import io.fotoapparat.parameter.Resolution;

public final class ResolutionSelectorsKt {
    private ResolutionSelectorsKt() {
    }

    public static Selector<Resolution> highestResolution() {
        return options -> {
            Resolution best = null;
            for (Resolution resolution : options) {
                if (best == null || resolution.getArea() > best.getArea()) best = resolution;
            }
            return best;
        };
    }
}
