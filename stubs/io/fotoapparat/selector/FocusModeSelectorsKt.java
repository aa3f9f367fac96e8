// Stands in for Fotoapparat's io.fotoapparat.selector.FocusModeSelectorsKt (not served).
package io.fotoapparat.selector;

import io.fotoapparat.parameter.FocusMode;

public final class FocusModeSelectorsKt {
    private FocusModeSelectorsKt() {
    }

    public static Selector<FocusMode> continuousFocusPicture() {
        return SelectorsKt.single(FocusMode.CONTINUOUS_FOCUS_PICTURE);
    }

    public static Selector<FocusMode> autoFocus() {
        return SelectorsKt.single(FocusMode.AUTO);
    }

    public static Selector<FocusMode> fixed() {
        return SelectorsKt.single(FocusMode.FIXED);
    }
}
