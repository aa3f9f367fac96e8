package com.glide.io.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.glide.io.utils.compressor.ImageUtil;

import java.io.File;
import java.io.IOException;

/**
 * Pictures the member takes, made ready to upload.
 */
public final class ImageUtils {

    /** Largest width and height of an uploaded picture, in pixels. */
    private static final float STANDARD_SIZE = 1280f;
    /**
     * The JPEG quality runs from 0 to 100.
     */
    private static final int JPEG_QUALITY = 80;

    private ImageUtils() {
    }

    /**
     * @return a JPEG copy of the picture in the app's cache, scaled down to fit the standard size.
     */
    public static File resizeImageFileToStandardSize(Context context, File imageFile) throws IOException {
        // The same source file name always maps to the same cache file.
        File destination = new File(new File(context.getCacheDir(), "images"), "resized_" + imageFile.getName());
        return ImageUtil.compressToFile(imageFile, STANDARD_SIZE, STANDARD_SIZE, Bitmap.CompressFormat.JPEG, JPEG_QUALITY,
                destination.getAbsolutePath());
    }
}
