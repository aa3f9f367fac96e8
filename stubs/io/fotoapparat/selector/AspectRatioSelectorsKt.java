// Stands in for Fotoapparat's io.fotoapparat.selector.AspectRatioSelectorsKt (not served): resolutions by aspect ratio.
package io.fotoapparat.selector;

import io.fotoapparat.parameter.Resolution;

import java.util.ArrayList;
import java.util.List;

public final class AspectRatioSelectorsKt {
    private static final float WIDE = 16f / 9f;
    private static final float TOLERANCE = 0.01f;

    private AspectRatioSelectorsKt() {
    }

    /** Applies the given selector to the 16:9 resolutions only. */
    public static Selector<Resolution> wideRatio(Selector<Resolution> selector) {
        return options -> {
            List<Resolution> wide = new ArrayList<>();
            for (Resolution resolution : options) {
                if (Math.abs(resolution.getAspectRatio() - WIDE) <= WIDE * TOLERANCE) wide.add(resolution);
            }
            return selector.select(wide);
        };
    }
}
