package com.glide.io.utils;

import com.bluelinelabs.logansquare.LoganSquare;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Reads and writes the JSON models (LoganSquare).
 */
public final class ModelsHelper {

    private static final String TAG = "ModelsHelper";

    private ModelsHelper() {
    }

    /**
     * @return the model as JSON, or null when it can't be written.
     */
    public static String toJsonString(Object model) {
        // A null model gives null instead of an exception.
        if (model == null) {
            return null;
        }
        try {
            return LoganSquare.serialize(model);
        } catch (IOException e) {
            Log.e(TAG, "Can't write " + model.getClass().getSimpleName(), e);
            return null;
        }
    }

    /**
     * @return the model read from the JSON, or null when the JSON is missing or not valid.
     */
    public static <T> T loadFromJsonString(Class<T> type, String json) {
        // Missing JSON gives null, the same as invalid JSON.
        if (json == null) {
            return null;
        }
        try {
            return LoganSquare.parse(json, type);
        } catch (IOException e) {
            Log.e(TAG, "Can't read " + type.getSimpleName(), e);
            return null;
        }
    }

    /**
     * @return the list of models read from a JSON array (a raw resource), or null when it isn't valid.
     */
    public static <T> List<T> loadJsonFromRaw(Class<T> type, InputStream inputStream) {
        // The try-with-resources closes the caller's stream, even on failure, so the stream can't
        // be reused.
        try (InputStream input = inputStream) {
            return LoganSquare.parseList(input, type);
        } catch (IOException e) {
            Log.e(TAG, "Can't read a list of " + type.getSimpleName(), e);
            // Returns null rather than an empty list, so a bad file can be told apart from an
            // empty array.
            return null;
        }
    }
}
