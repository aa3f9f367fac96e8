// Stands in for Fotoapparat's Zoom (io.fotoapparat:fotoapparat, not served): what zoom a camera offers.
package io.fotoapparat.parameter;

import java.util.List;

/**
 * No fixed-zoom subtype: a lens without zoom gets null, not the library's fixed zoom.
 */
public abstract class Zoom {
    private Zoom() {
    }

    /** Zoom levels 0..maxZoom; zoomRatios holds each level's magnification in percent (100 = none). */
    public static final class VariableZoom extends Zoom {
        private final int maxZoom;
        private final List<Integer> zoomRatios;

        public VariableZoom(int maxZoom, List<Integer> zoomRatios) {
            this.maxZoom = maxZoom;
            this.zoomRatios = zoomRatios;
        }

        public int getMaxZoom() {
            return maxZoom;
        }

        public List<Integer> getZoomRatios() {
            return zoomRatios;
        }
    }
}
