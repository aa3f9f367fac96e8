// Stands in for Fotoapparat's camera error callback (io.fotoapparat:fotoapparat, not served).
package io.fotoapparat.error;

import io.fotoapparat.exception.camera.CameraException;

public interface CameraErrorListener {
    void onError(CameraException e);
}
