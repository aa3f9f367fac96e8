// Stands in for Fotoapparat's FocusMode (io.fotoapparat:fotoapparat, not served).
package io.fotoapparat.parameter;

/**
 * Only three of the library's focus modes.
 */
public enum FocusMode {
    CONTINUOUS_FOCUS_PICTURE, AUTO, FIXED
}
