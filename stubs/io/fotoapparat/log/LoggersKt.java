// Stands in for Fotoapparat's io.fotoapparat.log.LoggersKt (not served): logcat, file and combined loggers.
package io.fotoapparat.log;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public final class LoggersKt {
    private LoggersKt() {
    }

    public static Logger logcat() {
        return message -> android.util.Log.d("Fotoapparat", message);
    }

    /** Appends each message to fotoapparat.log in the app's external files folder (or its files folder). */
    public static Logger fileLogger(Context context) {
        File dir = context.getExternalFilesDir(null);
        File file = new File(dir != null ? dir : context.getFilesDir(), "fotoapparat.log");
        return message -> {
            try (FileWriter writer = new FileWriter(file, true)) {
                writer.write(message + "\n");
            } catch (IOException ignored) {
                // a log line that can't be written is dropped
            }
        };
    }

    public static Logger loggers(Logger... loggers) {
        return message -> {
            for (Logger logger : loggers) logger.log(message);
        };
    }
}
