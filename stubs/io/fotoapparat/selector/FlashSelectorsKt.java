// Stands in for Fotoapparat's io.fotoapparat.selector.FlashSelectorsKt (not served).
package io.fotoapparat.selector;

import io.fotoapparat.parameter.Flash;

public final class FlashSelectorsKt {
    private FlashSelectorsKt() {
    }

    public static Selector<Flash> autoFlash() {
        return SelectorsKt.single(Flash.AUTO);
    }

    public static Selector<Flash> on() {
        return SelectorsKt.single(Flash.ON);
    }

    public static Selector<Flash> off() {
        return SelectorsKt.single(Flash.OFF);
    }

    public static Selector<Flash> torch() {
        return SelectorsKt.single(Flash.TORCH);
    }
}
