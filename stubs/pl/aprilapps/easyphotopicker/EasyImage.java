// Stands in for EasyImage (com.github.jkwiecien:EasyImage, not served): takes a photo with the phone's camera app into
// a file of the app's cache, shared with the camera app through the app's FileProvider.
package pl.aprilapps.easyphotopicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.IOException;
import java.util.Collections;

public final class EasyImage {

    /**
     * Only CAMERA exists in this stub, while EasyImage also offers gallery and document sources.
     */
    public enum ImageSource {
        CAMERA
    }

    /** The request code of the camera app's result. */
    public static final int REQ_TAKE_PICTURE = 0x1A6E;

    private static final String PREFS = "pl.aprilapps.easyphotopicker";
    private static final String KEY_PHOTO_PATH = "lastPhotoPath";
    private static final String KEY_TYPE = "lastType";
    private static final String KEY_ALLOW_MULTIPLE = "allowMultiplePickInGallery";

    private EasyImage() {
    }

    public static final class Configuration {
        private final Context context;

        private Configuration(Context context) {
            this.context = context;
        }

        /**
         * The flag is stored, but nothing in this stub reads it, since the stub has no gallery
         * picking.
         */
        public Configuration setAllowMultiplePickInGallery(boolean allowMultiple) {
            prefs(context).edit().putBoolean(KEY_ALLOW_MULTIPLE, allowMultiple).apply();
            return this;
        }
    }

    public static Configuration configuration(Context context) {
        return new Configuration(context);
    }

    public static void openCamera(Activity activity, int type) {
        Intent intent = cameraIntent(activity, type);
        if (intent != null) activity.startActivityForResult(intent, REQ_TAKE_PICTURE);
    }

    public static void openCamera(Fragment fragment, int type) {
        Intent intent = cameraIntent(fragment.requireContext(), type);
        if (intent != null) fragment.startActivityForResult(intent, REQ_TAKE_PICTURE);
    }

    /**
     * Only the camera request code is handled here and the data intent is ignored, while EasyImage
     * also handles the results of its gallery and document pickers.
     */
    public static void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity, DefaultCallback callback) {
        if (requestCode != REQ_TAKE_PICTURE) return;
        SharedPreferences prefs = prefs(activity);
        int type = prefs.getInt(KEY_TYPE, 0);
        String path = prefs.getString(KEY_PHOTO_PATH, null);
        if (resultCode != Activity.RESULT_OK) {
            callback.onCanceled(ImageSource.CAMERA, type);
            return;
        }
        File photo = path == null ? null : new File(path);
        if (photo == null || !photo.exists() || photo.length() == 0) {
            callback.onImagePickerError(new IOException("The camera app wrote no photo"), ImageSource.CAMERA, type);
            return;
        }
        prefs.edit().remove(KEY_PHOTO_PATH).apply();
        callback.onImagesPicked(Collections.singletonList(photo), ImageSource.CAMERA, type);
    }

    /** The file the camera was asked to fill when that capture was canceled, or null. */
    public static File lastlyTakenButCanceledPhoto(Context context) {
        String path = prefs(context).getString(KEY_PHOTO_PATH, null);
        if (path == null) return null;
        prefs(context).edit().remove(KEY_PHOTO_PATH).apply();
        File photo = new File(path);
        return photo.exists() ? photo : null;
    }

    private static Intent cameraIntent(Context context, int type) {
        try {
            File dir = new File(context.getCacheDir(), "EasyImage");
            if (!dir.exists() && !dir.mkdirs()) throw new IOException("No folder for the photo");
            File photo = File.createTempFile("ipf_", ".jpg", dir);
            prefs(context).edit().putString(KEY_PHOTO_PATH, photo.getAbsolutePath()).putInt(KEY_TYPE, type).apply();
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".easyphotopicker.fileprovider", photo);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            return intent;
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
