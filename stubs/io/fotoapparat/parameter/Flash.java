// Stands in for Fotoapparat's Flash (io.fotoapparat:fotoapparat, not served).
package io.fotoapparat.parameter;

/**
 * No red-eye mode, which the library offers.
 */
public enum Flash {
    AUTO, ON, OFF, TORCH
}
