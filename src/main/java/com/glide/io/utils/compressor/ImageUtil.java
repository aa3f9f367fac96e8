/*
 * Shrinks an image file to fit a bounding box and writes it, re-encoded, to a destination path.
 * compressToFile opens the output, calls decodeScaledBitmap and compresses the result into the
 * stream. decodeScaledBitmap first reads only the image bounds and computes a target size that
 * keeps the aspect ratio. It then gets a power-of-two subsampling factor from
 * calculateInSampleSize, decodes at that coarse size and rescales to the exact target. A null
 * bitmap, from an undecodable file or from running out of memory, makes compressToFile throw
 * IOException.
 */
package com.glide.io.utils.compressor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {
    public static File compressToFile(File origiFile, float maxWidth, float maxHeight, Bitmap.CompressFormat compressFormat, int quality, String destinationPath) throws IOException {
        FileOutputStream fileOutputStream = null;
        // The parent directory of destinationPath is created first so that FileOutputStream can
        // open the file inside it.
        File file = new File(destinationPath).getParentFile();
        if (!file.exists()) {
           file.mkdirs();
        }

        try {
            // The stream is opened before decoding, so the destination file exists even when
            // decoding then fails.
            fileOutputStream = new FileOutputStream(destinationPath);
            // write the compressed bitmap at the destination specified by destinationPath.
            Bitmap bitmap = decodeScaledBitmap(origiFile, maxWidth, maxHeight);
            if (bitmap == null) {
                throw new IOException("Unable to decode image: " + origiFile.getAbsolutePath());
            }
            bitmap.compress(compressFormat, quality, fileOutputStream);
        } finally {
            // The finally block flushes and closes the stream both on success and when the
            // IOException for a null bitmap is thrown.
            if (fileOutputStream != null) {
                fileOutputStream.flush();
                fileOutputStream.close();
            }
        }
        return new File(destinationPath);
    }

    public static Bitmap decodeScaledBitmap(File origiFile, float maxWidth, float maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass fills only outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(origiFile.getAbsolutePath(), options);

        int actualHeight = options.outHeight;
        int actualWidth = options.outWidth;
        float imgRatio = (float) actualWidth / (float) actualHeight;
        float maxRatio = maxWidth / maxHeight;

        // Images already within both limits keep their size and later get a sample size of 1.
        // Example: 4000x3000 into 1000x1000 has imgRatio 1.33 above maxRatio 1, so the scale is
        // 0.25 and the target is 1000x750.
        if (actualHeight > maxHeight || actualWidth > maxWidth) {
            // Images taller than the box are fitted by height and wider ones by width; an equal
            // ratio takes the box size exactly.
            if (imgRatio < maxRatio) {
                imgRatio = maxHeight / actualHeight;
                actualWidth = (int) (imgRatio * actualWidth);
                actualHeight = (int) maxHeight;
            } else if (imgRatio > maxRatio) {
                imgRatio = maxWidth / actualWidth;
                actualHeight = (int) (imgRatio * actualHeight);
                actualWidth = (int) maxWidth;
            } else {
                actualHeight = (int) maxHeight;
                actualWidth = (int) maxWidth;
            }
        }

        //setting inSampleSize value allows to load a scaled down version of the original image
        options.inSampleSize = calculateInSampleSize(options, actualWidth, actualHeight);

        //inJustDecodeBounds set to false to load the actual bitmap
        options.inJustDecodeBounds = false;

        //this options allow android to claim the bitmap memory if it runs low on memory
        options.inDither = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        // A 16 KB scratch buffer for the decoder to use while reading the file.
        options.inTempStorage = new byte[16 * 1024];

        Bitmap scaledBitmap = null;

        try {
            //load the bitmap from its path
            scaledBitmap = BitmapFactory.decodeFile(origiFile.getAbsolutePath(), options);
            // Truncation can give 0 for a very thin image, for example 10000x5 into 1000x1000
            // gives height 0. createScaledBitmap rejects non-positive sizes, so both values are
            // held at 1 or more.
            int targetWidth = Math.max(1, actualWidth);
            int targetHeight = Math.max(1, actualHeight);
            // The sampled decode only approximates the target by powers of two, so it is rescaled
            // when the size differs. In the example above, a sample size of 4 already yields
            // 1000x750, so no rescale happens.
            if (scaledBitmap != null && (scaledBitmap.getWidth() != targetWidth || scaledBitmap.getHeight() != targetHeight)) {
                Bitmap resized = Bitmap.createScaledBitmap(scaledBitmap, targetWidth, targetHeight, true);
                // The source is recycled only when a new bitmap was returned, so the result handed
                // back is never recycled.
                if (resized != scaledBitmap) {
                    scaledBitmap.recycle();
                }
                scaledBitmap = resized;
            }
        } catch (OutOfMemoryError e) {
            // An out-of-memory error is only logged. The method then returns whatever was
            // assigned, which is either null or the unscaled decode.
            e.printStackTrace();
        }

        return scaledBitmap;
    }

    /**
     * Reads the source size from options, so it must run after the bounds pass. With 4000x3000 and
     * a 1000x750 target, the halves are 2000x1500. Sample sizes 1 and 2 pass the test and give 2,
     * then 4; at 4 the halves shrink to 500x375, below the target, so 4 is returned. The result is
     * always a power of two and at least 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Oversized images start from a sample size of 1, then doubled while both
            // halved dimensions divided by the sample size still reach the requested size.
            inSampleSize = 1;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
}
