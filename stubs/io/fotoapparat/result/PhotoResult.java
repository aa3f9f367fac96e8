// Stands in for Fotoapparat's PhotoResult (io.fotoapparat:fotoapparat, not served): a taken photo.
package io.fotoapparat.result;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import kotlin.Unit;

public final class PhotoResult {
    private final Bitmap bitmap;

    public PhotoResult(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** Writes the photo to the file as a JPEG. */
    public PendingResult<Unit> saveToFile(File file) {
        return new PendingResult<>(() -> {
            try (OutputStream out = new FileOutputStream(file)) {
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) throw new IOException("JPEG not written");
            }
            return Unit.INSTANCE;
        });
    }
}
