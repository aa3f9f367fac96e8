// Stands in for Fotoapparat's Resolution (io.fotoapparat:fotoapparat, not served): a picture size in pixels.
package io.fotoapparat.parameter;

public final class Resolution {
    public final int width;
    public final int height;

    public Resolution(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getArea() {
        return width * height;
    }

    public float getAspectRatio() {
        return (float) width / (float) height;
    }
}
