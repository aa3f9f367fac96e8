// Stands in for Fotoapparat's Logger (io.fotoapparat:fotoapparat, not served).
package io.fotoapparat.log;

public interface Logger {
    void log(String message);
}
