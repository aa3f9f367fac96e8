// Stands in for Fotoapparat's PendingResult (io.fotoapparat:fotoapparat, not served): a camera result handed on the main thread.
package io.fotoapparat.result;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

public final class PendingResult<T> {

    public interface WhenDoneListener<T> {
        /** Gets the result, or null when the camera could not produce it. */
        void whenDone(T result);
    }

    private final Callable<T> work;

    public PendingResult(Callable<T> work) {
        this.work = work;
    }

    public void whenDone(WhenDoneListener<T> listener) {
        T result;
        try {
            // Runs on the caller's thread, unlike the library, which works in the background.
            result = work.call();
        } catch (Exception e) {
            result = null;
        }
        final T done = result;
        new Handler(Looper.getMainLooper()).post(() -> listener.whenDone(done));
    }
}
