// Stands in for Fotoapparat's Capabilities (io.fotoapparat:fotoapparat, not served): what the open camera offers.
package io.fotoapparat.capability;

import io.fotoapparat.parameter.Zoom;

/**
 * Holds only the zoom; the library's capabilities also list flash modes, focus modes and more.
 */
public final class Capabilities {
    private final Zoom zoom;

    public Capabilities(Zoom zoom) {
        this.zoom = zoom;
    }

    public Zoom getZoom() {
        return zoom;
    }
}
