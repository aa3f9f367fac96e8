// Stands in for Fotoapparat's ScaleType (io.fotoapparat:fotoapparat, not served): how the preview fills its view.
package io.fotoapparat.parameter;

public enum ScaleType {
    CenterCrop, CenterInside
}
