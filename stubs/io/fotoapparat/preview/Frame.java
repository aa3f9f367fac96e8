// Stands in for Fotoapparat's preview Frame (io.fotoapparat:fotoapparat, not served): one preview image.
package io.fotoapparat.preview;

import io.fotoapparat.parameter.Resolution;

public final class Frame {
    public final Resolution size;
    public final byte[] image;

    public Frame(Resolution size, byte[] image) {
        this.size = size;
        this.image = image;
    }
}
