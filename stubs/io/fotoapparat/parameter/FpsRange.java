// Stands in for Fotoapparat's FpsRange (io.fotoapparat:fotoapparat, not served): preview frames per second.
package io.fotoapparat.parameter;

public final class FpsRange {
    public final int min;
    public final int max;

    public FpsRange(int min, int max) {
        this.min = min;
        this.max = max;
    }
}
