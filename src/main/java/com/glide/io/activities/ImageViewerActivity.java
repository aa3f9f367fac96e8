/*
 * Full-screen viewer for a damage photo stored on the device. The image loads from the file path
 * extra. Close returns RESULT_CANCELED, while delete asks for confirmation first and only on yes
 * returns RESULT_OK with ImageDeleted set to true.
 */
package com.glide.io.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import com.glide.io.R;
import com.glide.io.utils.AlertDialogHelper;

import java.io.File;

/**
 * Shows a damage photo taken on the phone (extra "localFilePath"); the user can remove it from the report, which
 * returns "ImageDeleted" = true (the caller drops the photo), or close the screen.
 */
public class ImageViewerActivity extends BaseFullScreenActivity {

    public static final String EXTRA_LOCAL_FILE_PATH = "localFilePath";
    public static final String EXTRA_IMAGE_DELETED = "ImageDeleted";

    public String localFilePath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);

        localFilePath = getIntent().getStringExtra(EXTRA_LOCAL_FILE_PATH);

        ImageView imageView = findViewById(R.id.image_viewer_iv_image);
        // Without a path the image view stays empty, but both buttons still work.
        if (localFilePath != null) {
            imageView.setImageURI(Uri.fromFile(new File(localFilePath)));
        }

        findViewById(R.id.image_viewer_btn_close).setOnClickListener(view -> {
            // Sets an explicit cancel, so the caller never reads a deletion from this button.
            setResult(Activity.RESULT_CANCELED);
            finish();
        });

        // The result is set only inside the dialog's listener, so the photo counts as deleted only
        // after confirmation.
        findViewById(R.id.image_viewer_btn_delete).setOnClickListener(view ->
                AlertDialogHelper.showYesOrNoAlert(this, getString(R.string.damage_reports_delete_image_confirmation), (dialog, which) -> {
                    Intent result = new Intent();
                    result.putExtra(EXTRA_IMAGE_DELETED, true);
                    setResult(Activity.RESULT_OK, result);
                    finish();
                }));
    }
}
