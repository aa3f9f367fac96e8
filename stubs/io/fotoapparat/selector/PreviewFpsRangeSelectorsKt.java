// Stands in for Fotoapparat's io.fotoapparat.selector.PreviewFpsRangeSelectorsKt (not served).
package io.fotoapparat.selector;

import io.fotoapparat.parameter.FpsRange;

public final class PreviewFpsRangeSelectorsKt {
    private PreviewFpsRangeSelectorsKt() {
    }

    public static Selector<FpsRange> highestFps() {
        return options -> {
            FpsRange best = null;
            for (FpsRange range : options) {
                if (best == null || range.max > best.max || (range.max == best.max && range.min > best.min)) best = range;
            }
            return best;
        };
    }
}
