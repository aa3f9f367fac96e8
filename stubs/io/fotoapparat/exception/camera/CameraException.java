// Stands in for Fotoapparat's CameraException (io.fotoapparat:fotoapparat, not served): the camera could not be used.
package io.fotoapparat.exception.camera;

public class CameraException extends RuntimeException {
    public CameraException(String message) {
        super(message);
    }
}
