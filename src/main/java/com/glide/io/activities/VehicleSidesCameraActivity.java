/*
 * Guides the user through photographing a vehicle one side at a time and hands the results back to
 * the caller. A JSON DamageReportPhotos arrives in the starting intent, and each accepted photo's
 * local path is stored on it. The same object is serialized back with RESULT_OK once the last side
 * is done. currentVehicleSide walks 0 front-left, 1 front-right, 2 back-right, 3 back-left and,
 * only for commercial vehicles, 4 trunk, skipping sides that already have a path. The camera runs
 * between onStart and onStop. The zoom seek bar and the pinch gesture share scaleFactor and
 * cameraZoom, so either one can move the other's display.
 */
package com.glide.io.activities;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;

import com.bluelinelabs.logansquare.LoganSquare;
import com.glide.io.R;
import com.glide.io.models.booking.DamageReportPhotos;
import com.glide.io.utils.ImageUtils;
import com.glide.io.utils.Log;
import com.glide.io.views.VerticalSeekBar;

import io.fotoapparat.Fotoapparat;
import io.fotoapparat.configuration.CameraConfiguration;
import io.fotoapparat.configuration.UpdateConfiguration;
import io.fotoapparat.parameter.ScaleType;
import io.fotoapparat.parameter.Zoom;
import io.fotoapparat.preview.Frame;
import io.fotoapparat.preview.FrameProcessor;
import io.fotoapparat.result.PhotoResult;
import io.fotoapparat.selector.FlashSelectorsKt;
import io.fotoapparat.selector.LensPositionSelectorsKt;
import io.fotoapparat.view.CameraView;
import io.fotoapparat.view.FocusView;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static io.fotoapparat.log.LoggersKt.fileLogger;
import static io.fotoapparat.log.LoggersKt.logcat;
import static io.fotoapparat.log.LoggersKt.loggers;
import static io.fotoapparat.selector.AspectRatioSelectorsKt.wideRatio;
import static io.fotoapparat.selector.FlashSelectorsKt.autoFlash;
import static io.fotoapparat.selector.FlashSelectorsKt.off;
import static io.fotoapparat.selector.FlashSelectorsKt.on;
import static io.fotoapparat.selector.FocusModeSelectorsKt.autoFocus;
import static io.fotoapparat.selector.FocusModeSelectorsKt.continuousFocusPicture;
import static io.fotoapparat.selector.FocusModeSelectorsKt.fixed;
import static io.fotoapparat.selector.LensPositionSelectorsKt.back;
import static io.fotoapparat.selector.LensPositionSelectorsKt.front;
import static io.fotoapparat.selector.PreviewFpsRangeSelectorsKt.highestFps;
import static io.fotoapparat.selector.ResolutionSelectorsKt.highestResolution;
import static io.fotoapparat.selector.SelectorsKt.firstAvailable;
import static io.fotoapparat.selector.SensorSensitivitySelectorsKt.highestSensorSensitivity;

public class VehicleSidesCameraActivity extends BaseFullScreenActivity implements ScaleGestureDetector.OnScaleGestureListener {

    /**
     * Used both to read the incoming photos and to return them; the value is LoganSquare JSON of
     * DamageReportPhotos.
     */
    public static final String KEY_VEHICLE_PHOTOS = "vehiclePhotos";
    /**
     * Index of the side to start on, from 0 to 4; defaults to 0 (front-left) when the extra is
     * absent.
     */
    public static final String KEY_CURRENT_SIDE = "currentSide";

    public static final String LOGGING_TAG = "Camera Example";

    /**
     * Flash states, cycled in the order AUTO, ON, TORCH, OFF and back to AUTO by
     * changeFlashModeOnClick.
     */
    public static final int FLASH_AUTO = 0;
    public static final int FLASH_ON = 1;
    public static final int FLASH_TORCH = 2;
    public static final int FLASH_OFF = 3;

    public static final String KEY_IS_START_FEEDBACK = "isStartFeedback";
    public static final String KEY_IS_COMMERCIAL = "isCommercial";

    public View layoutCapture;
    public View layoutResult;
    public View layoutVehicleSide;
    public View layoutZoom;
    public View progressView;
    public TextView tvSideNumber;
    public TextView tvSideName;
    public TextView tvSideHelp;
    public ImageView ivSide;
    public ImageView ivMaskLeft;
    public ImageView ivMaskRight;
    public ImageView ivMaskCenter;
    public TextView tvZoomLevel;
    public ImageView ivResult;

    public AppCompatImageButton btnFlash;
    public AppCompatImageButton btnRotateCamera;
    public VerticalSeekBar seekBarZoom;
    public CameraView cameraView;
    public FocusView focusView;
    public View pinchToZoomView;
    public Fotoapparat fotoapparat;

    /**
     * Starts at 0, which is FLASH_AUTO, so the first press of the flash button requests flash on.
     */
    public int currentFlashMode = 0;
    /**
     * Starts true to match lensPosition(back()) in createFotoapparat; flipped by
     * rotateCameraOnClick and read by adjustViewContent to choose the rotate icon.
     */
    public boolean activeCameraBack = true;
    /**
     * Set only by setupZoom, which runs only when the camera reports variable zoom; updateZoom,
     * updateZoomFromGesture and onScale all read it.
     */
    public Zoom.VariableZoom cameraZoom;
    public ScaleGestureDetector gestureScale;
    /**
     * Zoom as a multiplier, from a zoom ratio in hundredths divided by 100; for example a ratio of
     * 250 gives 2.5, shown as "2.5 X".
     */
    public float scaleFactor = 1.0f;

    /**
     * Set only after a capture is resized successfully; usePhotoOnClick stores whatever value it
     * holds against the current side.
     */
    public String currentImageFilePath;

    public int currentVehicleSide = 0;
    public boolean isCommercial;

    /**
     * Placeholder until onCreate parses the intent extra; it is kept when the extra is missing or
     * fails to parse.
     */
    public DamageReportPhotos damageReportPhotos = new DamageReportPhotos();

    /**
     * Passed only to switchTo when the lens is rotated. Focus and flash each take the first mode
     * in the listed order that the device supports.
     */
    public CameraConfiguration cameraConfiguration = CameraConfiguration.builder()
            .photoResolution(wideRatio(highestResolution()))
            .previewResolution(wideRatio(highestResolution()))
            .focusMode(firstAvailable(
                    continuousFocusPicture(),
                    autoFocus(),
                    fixed()
            ))
            .flash(firstAvailable(
                    autoFlash(),
                    on(),
                    off()
            ))
            .previewFpsRange(highestFps())
            .sensorSensitivity(highestSensorSensitivity())
            .frameProcessor(new SampleFrameProcessor())
            .build();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_sides_camera);

        // A missing or malformed extra throws, and the exception is swallowed here. A null parse
        // result is replaced just below, so later code can rely on a non-null object.
        try {
            damageReportPhotos = LoganSquare.parse(getIntent().getStringExtra(KEY_VEHICLE_PHOTOS), DamageReportPhotos.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (damageReportPhotos == null) {
            damageReportPhotos = new DamageReportPhotos();
        }

        isCommercial = getIntent().getBooleanExtra(KEY_IS_COMMERCIAL, false);

        currentVehicleSide = getIntent().getIntExtra(KEY_CURRENT_SIDE, 0);

        cameraView = (CameraView) findViewById(R.id.cameraView);
        focusView = (FocusView) findViewById(R.id.focusView);
        pinchToZoomView = findViewById(R.id.pinchToZoomView);
        btnRotateCamera = (AppCompatImageButton) findViewById(R.id.btn_rotate_camera);
        btnFlash = (AppCompatImageButton) findViewById(R.id.btn_flash);
        seekBarZoom = (VerticalSeekBar) findViewById(R.id.zoomSeekBar);
        tvZoomLevel = (TextView) findViewById(R.id.tv_zoom_level);
        layoutZoom = findViewById(R.id.layout_zoom);
        ivResult = (ImageView) findViewById(R.id.iv_result);
        layoutCapture = findViewById(R.id.layout_capture);
        layoutResult = findViewById(R.id.layout_result);
        layoutVehicleSide = findViewById(R.id.layout_vehicle_side);
        tvSideNumber = (TextView) findViewById(R.id.tv_vehicle_side_number);
        tvSideName = (TextView) findViewById(R.id.tv_vehicle_side_name);
        tvSideHelp = (TextView) findViewById(R.id.tv_vehicle_side_help);
        ivSide = (ImageView) findViewById(R.id.iv_vehicle_side_icon);
        ivMaskLeft = (ImageView) findViewById(R.id.iv_vehicle_mask_left);
        ivMaskRight = (ImageView) findViewById(R.id.iv_vehicle_mask_right);
        ivMaskCenter = (ImageView) findViewById(R.id.iv_vehicle_mask_center);
        progressView = findViewById(R.id.layout_progress);

        // Tints the seek bar's indeterminate drawable white.
        seekBarZoom.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, android.R.color.white), PorterDuff.Mode.SRC_IN);

        // Order matters: the camera must exist before checkAvailableCameras queries it, and the
        // views must be bound before updateSideView fills them. The scale detector is used only
        // once adjustViewContent installs the touch listener.
        fotoapparat = createFotoapparat();
        checkAvailableCameras();
        updateSideView();
        gestureScale = new ScaleGestureDetector(this, this);
    }

    @Override
    public void onStart() {
        super.onStart();
        //noinspection MissingPermission
        fotoapparat.start();
        adjustViewContent();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Paired with start() in onStart, so the camera is released whenever the activity is not
        // visible.
        fotoapparat.stop();
    }

    @Override
    public Bundle getAnalyticsParams() {
        final Bundle bundle = new Bundle();
        bundle.putString("pageTopCategory", "DamageReport");
        // The category depends on the caller's KEY_IS_START_FEEDBACK flag and defaults to the end
        // report.
        bundle.putString("pageCategory", getIntent().getBooleanExtra(KEY_IS_START_FEEDBACK, false) ? "StartDamageReport" : "EndDamageReport");
        bundle.putString("screenName", "VehiclePhotosCamera");
        return bundle;
    }

    public void cancelOnClick(View view) {
        // Returns no data, so paths accepted earlier in this session are not handed back.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    public void capturePhotoOnClick(View view) {
        // The loading view is hidden on both the success and failure paths of the save callback.
        showLoading();
        PhotoResult photoResult = fotoapparat.takePicture();
        // Names the temporary JPEG in the external cache by the current time in milliseconds, for
        // example temp_<millis>.jpeg.
        final File tempFile = new File(getExternalCacheDir(), new StringBuilder().append("temp_").append(new Date().getTime()).append(".jpeg").toString());
        // The save finishes asynchronously; the callback posts to the UI thread because it touches
        // views.
        photoResult.saveToFile(tempFile).whenDone(unit -> runOnUiThread(() -> {
            try {
                // Writes a resized copy to a new file. The temporary capture is deleted only after
                // the preview is shown, so it remains if resizing throws.
                final File resizedCroppedFile = ImageUtils.resizeImageFileToStandardSize(VehicleSidesCameraActivity.this, tempFile);
                currentImageFilePath = resizedCroppedFile.getAbsolutePath();
                ivResult.setImageURI(Uri.fromFile(resizedCroppedFile));
                hideLoading();
                layoutCapture.setVisibility(View.GONE);
                layoutResult.setVisibility(View.VISIBLE);
                tempFile.delete();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(LOGGING_TAG, "Couldn't capture photo.");
                hideLoading();
                ivResult.setImageDrawable(null);
            }
            // Guide masks are cleared in both outcomes; updateSideView sets them again when the
            // next side is shown.
            ivMaskLeft.setImageDrawable(null);
            ivMaskRight.setImageDrawable(null);
            ivMaskCenter.setImageDrawable(null);
        }));
    }

    public void changeFlashModeOnClick(View view) {
        // Each case applies the next flash mode, swaps the icon and records the new state. A value
        // outside 0 to 3 matches no case and changes nothing.
        switch (currentFlashMode) {
            case FLASH_AUTO:
                fotoapparat.updateConfiguration(UpdateConfiguration.builder()
                        .flash(FlashSelectorsKt.on())
                        .build());
                btnFlash.setImageResource(R.drawable.ic_flash_on);
                currentFlashMode = FLASH_ON;
                break;
            case FLASH_ON:
                fotoapparat.updateConfiguration(UpdateConfiguration.builder()
                        .flash(FlashSelectorsKt.torch())
                        .build());
                btnFlash.setImageResource(R.drawable.ic_torch);
                currentFlashMode = FLASH_TORCH;
                break;
            case FLASH_TORCH:
                fotoapparat.updateConfiguration(UpdateConfiguration.builder()
                        .flash(FlashSelectorsKt.off())
                        .build());
                btnFlash.setImageResource(R.drawable.ic_flash_off);
                currentFlashMode = FLASH_OFF;
                break;
            case FLASH_OFF:
                fotoapparat.updateConfiguration(UpdateConfiguration.builder()
                        .flash(FlashSelectorsKt.autoFlash())
                        .build());
                btnFlash.setImageResource(R.drawable.ic_flash_auto);
                currentFlashMode = FLASH_AUTO;
                break;
        }
    }

    public void retakePhotoOnClick(View view) {
        // Only swaps layouts; the previous path stays in currentImageFilePath until the next
        // capture replaces it.
        layoutCapture.setVisibility(View.VISIBLE);
        layoutResult.setVisibility(View.GONE);
    }

    public void usePhotoOnClick(View view) {
        // Stores the path for the current side; a side outside 0 to 4 stores nothing but still
        // advances.
        switch (currentVehicleSide) {
            case 0:
                damageReportPhotos.setFrontLeftPhotoLocalFilePath(currentImageFilePath);
                break;
            case 1:
                damageReportPhotos.setFrontRightPhotoLocalFilePath(currentImageFilePath);
                break;
            case 2:
                damageReportPhotos.setBackRightPhotoLocalFilePath(currentImageFilePath);
                break;
            case 3:
                damageReportPhotos.setBackLeftPhotoLocalFilePath(currentImageFilePath);
                break;
            case 4:
                damageReportPhotos.setTrunkPhotoLocalFilePath(currentImageFilePath);
                break;
        }
        gotoNextSideOrFinish();
    }

    /**
     * Advances to the next side that has no stored path. Sides that already have one are skipped
     * by recursing, and each recursive call returns at once so the UI below runs only once. For
     * example, from side 0 with sides 1 and 2 already filled, the recursion lands on side 3.
     */
    private void gotoNextSideOrFinish() {
        switch (currentVehicleSide) {
            case 0:
                currentVehicleSide = 1;
                if (damageReportPhotos.getFrontRightPhotoLocalFilePath() != null) {
                    gotoNextSideOrFinish();
                    return;
                }
                break;
            case 1:
                currentVehicleSide = 2;
                if (damageReportPhotos.getBackRightPhotoLocalFilePath() != null) {
                    gotoNextSideOrFinish();
                    return;
                }
                break;
            case 2:
                currentVehicleSide = 3;
                if (damageReportPhotos.getBackLeftPhotoLocalFilePath() != null) {
                    gotoNextSideOrFinish();
                    return;
                }
                break;
            case 3:
                // Non-commercial reports finish after back-left. Commercial reports go on to the
                // trunk, and if the trunk is already filled the recursion reaches case 4 and
                // finishes.
                if (isCommercial) {
                    currentVehicleSide = 4;
                    if (damageReportPhotos.getTrunkPhotoLocalFilePath() != null) {
                        gotoNextSideOrFinish();
                        return;
                    }
                } else {
                    Intent result = new Intent();
                    try {
                        // If serialization throws, the result still goes out with RESULT_OK but
                        // without the photos extra.
                        result.putExtra(KEY_VEHICLE_PHOTOS, LoganSquare.serialize(damageReportPhotos));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    setResult(Activity.RESULT_OK, result);
                    finish();
                    return;
                }
                break;
            case 4:
                Intent result = new Intent();
                try {
                    result.putExtra(KEY_VEHICLE_PHOTOS, LoganSquare.serialize(damageReportPhotos));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                setResult(Activity.RESULT_OK, result);
                finish();
                return;
        }
        // Reached only when a new side actually needs a photo; it refreshes the labels and masks
        // and returns to the capture layout.
        updateSideView();

        layoutCapture.setVisibility(View.VISIBLE);
        layoutResult.setVisibility(View.GONE);

        // Width of the capture layout, used to place the side panel just off the right edge.
        int deviceWith = layoutCapture.getWidth();

        final View layout = layoutVehicleSide;

        // A zero-duration move puts the panel off-screen; when it ends, the panel slides back to 0
        // over 500 ms.
        layout.animate()
                .translationX(deviceWith)
                .setDuration(0).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The listener is cleared first; otherwise this slide's end would fire
                // onAnimationEnd again and restart the sequence.
                layout.animate()
                        .setListener(null)
                        .translationX(0)
                        .setDuration(500);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    private void updateSideView() {
        // Shown 1-based, so side 3 displays "4".
        tvSideNumber.setText(String.valueOf(currentVehicleSide + 1));
        // Front-left and back-right use the left mask, front-right and back-left the right mask,
        // and trunk the center mask. The other two masks are cleared so only one guide shows. The
        // commercial flag picks utility artwork for sides 0 to 3, while the trunk always uses it.
        switch (currentVehicleSide) {
            case 0:
                ivSide.setImageResource(isCommercial ? R.drawable.ic_car_front_left_utility_white : R.drawable.ic_car_front_left_white);
                tvSideName.setText(R.string.vehicle_side_front_left);
                tvSideHelp.setText(getText(R.string.vehicle_camera_help_front_left));
                ivMaskLeft.setImageResource(isCommercial ? R.drawable.ic_vehicle_mask_front_left_utility : R.drawable.ic_vehicle_mask_front_left);
                ivMaskRight.setImageDrawable(null);
                ivMaskCenter.setImageDrawable(null);
                break;
            case 1:
                ivSide.setImageResource(isCommercial ? R.drawable.ic_car_front_right_utility_white : R.drawable.ic_car_front_right_white);
                tvSideName.setText(R.string.vehicle_side_front_right);
                tvSideHelp.setText(getText(R.string.vehicle_camera_help_front_right));
                ivMaskRight.setImageResource(isCommercial ? R.drawable.ic_vehicle_mask_front_right_utility : R.drawable.ic_vehicle_mask_front_right);
                ivMaskLeft.setImageDrawable(null);
                ivMaskCenter.setImageDrawable(null);
                break;
            case 2:
                ivSide.setImageResource(isCommercial ? R.drawable.ic_car_rear_right_utility_white : R.drawable.ic_car_rear_right_white);
                tvSideName.setText(R.string.vehicle_side_back_right);
                tvSideHelp.setText(getText(R.string.vehicle_camera_help_back_right));
                ivMaskLeft.setImageResource(isCommercial ? R.drawable.ic_vehicle_mask_back_right_utility : R.drawable.ic_vehicle_mask_back_right);
                ivMaskRight.setImageDrawable(null);
                ivMaskCenter.setImageDrawable(null);
                break;
            case 3:
                ivSide.setImageResource(isCommercial ? R.drawable.ic_car_rear_left_utility_white : R.drawable.ic_car_rear_left_white);
                tvSideName.setText(R.string.vehicle_side_back_left);
                tvSideHelp.setText(getText(R.string.vehicle_camera_help_back_left));
                ivMaskRight.setImageResource(isCommercial ? R.drawable.ic_vehicle_mask_back_left_utility : R.drawable.ic_vehicle_mask_back_left);
                ivMaskLeft.setImageDrawable(null);
                ivMaskCenter.setImageDrawable(null);
                break;
            case 4:
                ivSide.setImageResource(R.drawable.ic_car_trunk_utility_white);
                tvSideName.setText(R.string.vehicle_side_trunk);
                tvSideHelp.setText(getText(R.string.vehicle_camera_help_trunk));
                ivMaskCenter.setImageResource(R.drawable.ic_vehicle_mask_trunk_utility);
                ivMaskRight.setImageDrawable(null);
                ivMaskLeft.setImageDrawable(null);
                break;
        }
    }

    private Fotoapparat createFotoapparat() {
        // Opens the back lens to match activeCameraBack and center-crops the preview to fill the
        // view. It logs to logcat and a file, and any camera error is shown as a long toast with
        // the exception text.
        return Fotoapparat
                .with(this)
                .into(cameraView)
                .focusView(focusView)
                .photoResolution(wideRatio(highestResolution()))
                .previewResolution(wideRatio(highestResolution()))
                .previewScaleType(ScaleType.CenterCrop)
                .lensPosition(back())
                .frameProcessor(new SampleFrameProcessor())
                .logger(loggers(
                        logcat(),
                        fileLogger(this)
                ))
                .cameraErrorCallback(e -> Toast.makeText(VehicleSidesCameraActivity.this, e.toString(), Toast.LENGTH_LONG).show())
                .build();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void adjustViewContent() {
        // Capabilities arrive asynchronously. Zoom controls appear only for variable zoom;
        // otherwise both the slider and the pinch overlay are hidden.
        fotoapparat
                .getCapabilities()
                .whenDone(capabilities -> {
                    if (capabilities != null && capabilities.getZoom() instanceof Zoom.VariableZoom) {
                        layoutZoom.setVisibility(View.VISIBLE);
                        pinchToZoomView.setVisibility(View.VISIBLE);
                        setupZoom((Zoom.VariableZoom) capabilities.getZoom());
                        // Each touch goes to the focus view for tap-to-focus and to the scale
                        // detector for pinch zoom. Returning true consumes it.
                        pinchToZoomView.setOnTouchListener((v, event) -> {
                            focusView.onTouchEvent(event);
                            gestureScale.onTouchEvent(event);
                            return true;
                        });
                    } else {
                        layoutZoom.setVisibility(View.GONE);
                        pinchToZoomView.setVisibility(View.GONE);
                    }
                });
        // Shows the lens the button will switch to: the front icon while the back lens is active.
        btnRotateCamera.setImageResource(activeCameraBack ? R.drawable.ic_camera_front : R.drawable.ic_camera_rear);
    }

    private void checkAvailableCameras() {
        // Hides the rotate button when no front-facing lens is available.
        boolean isFront = fotoapparat.isAvailable(LensPositionSelectorsKt.front());
        btnRotateCamera.setVisibility(isFront ? View.VISIBLE : View.GONE);
    }

    public void rotateCameraOnClick(View view) {
        // XOR with true flips the flag.
        activeCameraBack ^= true;
        fotoapparat.switchTo(
                activeCameraBack
                        ? back()
                        : front(),
                cameraConfiguration
        );
        // Resets zoom to none for the new lens; adjustViewContent then re-reads capabilities and
        // rebuilds the zoom range for that lens.
        scaleFactor = 1.0f;
        seekBarZoom.setProgress(0);

        adjustViewContent();
    }

    private void setupZoom(Zoom.VariableZoom cameraZoom) {
        // The maximum is the camera's highest zoom index, so every progress value is an index into
        // getZoomRatios.
        seekBarZoom.setMax(cameraZoom.getMaxZoom());
        this.cameraZoom = cameraZoom;
        layoutZoom.setVisibility(View.VISIBLE);
        seekBarZoom.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                                   @Override
                                                   public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                                       applyZoom(VehicleSidesCameraActivity.this, progress);
                                                   }

                                                   @Override
                                                   public void onStartTrackingTouch(SeekBar seekBar) {

                                                   }

                                                   @Override
                                                   public void onStopTrackingTouch(SeekBar seekBar) {

                                                   }
                                               }

        );
        // Starts the new range at index 0 and updates the label to match.
        updateZoom(0);
    }

    /**
     * Static entry point used by the anonymous listener to reach updateZoom on the given activity.
     */
    public static void applyZoom(VehicleSidesCameraActivity myCameraActivity, int progress) {
        myCameraActivity.updateZoom(progress);
    }

    private void updateZoom(int progress) {
        // Fotoapparat takes zoom as a fraction of the maximum: with a max of 30, progress 15 gives
        // 0.5.
        fotoapparat.setZoom((float) progress / (float) seekBarZoom.getMax());
        // Ratios are in hundredths, so a ratio of 200 at this index sets scaleFactor to 2.0.
        scaleFactor = ((float) cameraZoom.getZoomRatios().get(progress)) / 100;
        tvZoomLevel.setText(String.format(Locale.getDefault(), "%.1f X", scaleFactor));
    }

    private void updateZoomFromGesture() {
        // Converts the gesture multiplier into the hundredths unit of the ratio list; 1.7 becomes
        // 170.
        float requiredZoomRatio = scaleFactor * 100;
        int result = 0;

        List<Integer> zoomRatios = cameraZoom.getZoomRatios();
        // Stops at the first ratio above the required one; falls back to the last checked index otherwise
        int progress = result + 1;
        // With ratios [100,150,200,250] and 170 required: index 1 (150) fits and sets result to 1,
        // then index 2 (200) exceeds it and breaks, so progress is 2. With 300 required, the loop
        // runs to 4 and falls back to result 3.
        for (; progress < zoomRatios.size(); progress++) {
            if (zoomRatios.get(progress) > requiredZoomRatio)
                break;
            result = progress;
        }
        if (progress >= zoomRatios.size()) {
            progress = result;
        }
        // Keeps progress within the seek bar range before applying it. The label shows the
        // gesture's scaleFactor, not the ratio of the chosen index.
        if (progress <= seekBarZoom.getMax()) {
            fotoapparat.setZoom((float) progress / (float) seekBarZoom.getMax());
            seekBarZoom.setProgress(progress);
            tvZoomLevel.setText(String.format(Locale.getDefault(), "%.1f X", scaleFactor));
        }
    }

    public void showLoading() {
        // Covers the screen while a capture is being saved and resized.
        progressView.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        progressView.setVisibility(View.GONE);
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning true lets the detector go on to deliver onScale events for this gesture.
        return true;
    }

    /**
     * Receives preview frames and discards them; it is given to both the initial camera and the
     * configuration used when switching lenses.
     */
    public class SampleFrameProcessor implements FrameProcessor {
        private SampleFrameProcessor() {
        }

        @Override
        public void process(@NonNull Frame frame) {
        }
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // getScaleFactor is the change since the last consumed event, so multiplying accumulates
        // the pinch into the current zoom.
        float newValue = scaleFactor * detector.getScaleFactor();
        // The upper bound is the ratio at the highest zoom index; a ratio of 400 caps the
        // multiplier at 4.0.
        float maxZoomValue = (float) (cameraZoom.getZoomRatios().get(cameraZoom.getMaxZoom())) / 100;
        newValue = Math.min(maxZoomValue, newValue);
        newValue = Math.max(1.0f, newValue);
        // Truncates to two decimals: 1.2378 becomes 123.78, then 123, then 1.23.
        newValue = (int) (newValue * 100) / 100.0f;
        // Zoom is updated only when the rounded value actually changes, which skips tiny pinch
        // movements.
        if (newValue != scaleFactor) {
            Log.i("OnScale", new StringBuilder().append("Scale factor ****** ").append(scaleFactor).toString());
            scaleFactor = newValue;
            updateZoomFromGesture();
        }
        // Returning true marks the event consumed, so the next getScaleFactor is measured from
        // this point.
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {

    }
}
