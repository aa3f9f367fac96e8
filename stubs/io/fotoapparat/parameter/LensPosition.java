// Stands in for Fotoapparat's LensPosition (io.fotoapparat:fotoapparat, not served).
package io.fotoapparat.parameter;

public enum LensPosition {
    BACK, FRONT
}
