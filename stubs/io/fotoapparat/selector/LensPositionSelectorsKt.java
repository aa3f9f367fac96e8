// Stands in for Fotoapparat's io.fotoapparat.selector.LensPositionSelectorsKt (not served).
package io.fotoapparat.selector;

import io.fotoapparat.parameter.LensPosition;

public final class LensPositionSelectorsKt {
    private LensPositionSelectorsKt() {
    }

    public static Selector<LensPosition> back() {
        return SelectorsKt.single(LensPosition.BACK);
    }

    public static Selector<LensPosition> front() {
        return SelectorsKt.single(LensPosition.FRONT);
    }
}
