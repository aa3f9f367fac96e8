/*
 * Gates camera use on runtime permissions. checkCameraAndStoragePermission answers at once when
 * CAMERA and WRITE_EXTERNAL_STORAGE are both held. Otherwise it asks only for the missing ones and
 * parks the callback in permissionCallback until onRequestPermissionsResult delivers the answer
 * for request code 508.
 */
package com.glide.io.activities;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Base of the screens that take photos: asks for the camera and storage permissions before the camera opens.
 */
public class BaseCameraActivity extends BaseAppCompatActivity {

    public static final int CAMERA_AND_STORAGE_PERMISSIONS_CODE = 508;

    /**
     * Holds one pending request at a time: a second call before the result arrives replaces the
     * first callback, which is then never called.
     */
    public Function1<? super Boolean, Unit> permissionCallback;

    /** Calls back with true when both permissions are granted (asking for the missing ones first), else false. */
    public void checkCameraAndStoragePermission(Function1<? super Boolean, Unit> callback) {
        List<String> missing = new ArrayList<>();
        for (String permission : new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.invoke(true);
        } else {
            permissionCallback = callback;
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), CAMERA_AND_STORAGE_PERMISSIONS_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_AND_STORAGE_PERMISSIONS_CODE && permissionCallback != null) {
            // An empty result array, as when the request is interrupted, counts as refused.
            // Otherwise every entry must be granted, e.g. [granted, denied] gives false.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            Function1<? super Boolean, Unit> callback = permissionCallback;
            // Cleared before the call, so the callback can ask again without its new request being
            // wiped.
            permissionCallback = null;
            callback.invoke(granted);
        }
    }
}
