// Stands in for Fotoapparat (io.fotoapparat:fotoapparat, not served): a plain camera with a back and a front lens whose
// preview and photos are a plain grey picture, so the camera screens run without a device camera.
package io.fotoapparat;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;

import io.fotoapparat.capability.Capabilities;
import io.fotoapparat.configuration.CameraConfiguration;
import io.fotoapparat.configuration.UpdateConfiguration;
import io.fotoapparat.error.CameraErrorListener;
import io.fotoapparat.exception.camera.CameraException;
import io.fotoapparat.log.Logger;
import io.fotoapparat.parameter.Flash;
import io.fotoapparat.parameter.FocusMode;
import io.fotoapparat.parameter.FpsRange;
import io.fotoapparat.parameter.LensPosition;
import io.fotoapparat.parameter.Resolution;
import io.fotoapparat.parameter.Zoom;
import io.fotoapparat.preview.Frame;
import io.fotoapparat.result.PendingResult;
import io.fotoapparat.result.PhotoResult;
import io.fotoapparat.selector.Selector;
import io.fotoapparat.view.CameraView;

import java.util.Arrays;
import java.util.List;

public final class Fotoapparat {
    private static final List<LensPosition> LENSES = Arrays.asList(LensPosition.BACK, LensPosition.FRONT);
    private static final List<Resolution> RESOLUTIONS = Arrays.asList(
            new Resolution(1920, 1080), new Resolution(1280, 720), new Resolution(1024, 768), new Resolution(640, 480));
    private static final List<FpsRange> FPS_RANGES = Arrays.asList(new FpsRange(15, 30), new FpsRange(30, 30));
    private static final List<Integer> SENSITIVITIES = Arrays.asList(100, 200, 400, 800);
    /** The back lens zooms (levels 0..4); the front one doesn't. */
    private static final Zoom.VariableZoom BACK_ZOOM = new Zoom.VariableZoom(4, Arrays.asList(100, 150, 200, 300, 400));

    private final Context context;
    private final CameraView cameraView;
    private final Logger logger;
    private final CameraErrorListener errorListener;
    private Selector<LensPosition> lensSelector;
    private CameraConfiguration configuration;

    private LensPosition lens;
    private boolean started;
    private Resolution photoResolution;
    private Flash flash;
    private float zoomLevel;

    Fotoapparat(FotoapparatBuilder builder) {
        context = builder.context;
        cameraView = builder.cameraView;
        logger = builder.logger;
        errorListener = builder.errorListener;
        lensSelector = builder.lensPosition;
        configuration = builder.configuration.build();
    }

    public static FotoapparatBuilder with(Context context) {
        return new FotoapparatBuilder(context);
    }

    /**
     * This stub always reports a back and a front lens, whatever the device has, while the library
     * checks the cameras the device actually offers.
     */
    public boolean isAvailable(Selector<LensPosition> selector) {
        return selector.select(LENSES) != null;
    }

    public void start() {
        if (context.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            errorListener.onError(new CameraException("Camera permission is not granted"));
            return;
        }
        lens = lensSelector.select(LENSES);
        if (lens == null) {
            errorListener.onError(new CameraException("No camera at the selected lens position"));
            return;
        }
        photoResolution = configuration.photoResolution.select(RESOLUTIONS);
        Resolution previewResolution = configuration.previewResolution.select(RESOLUTIONS);
        if (photoResolution == null || previewResolution == null) {
            errorListener.onError(new CameraException("No resolution fits the configuration"));
            return;
        }
        flash = configuration.flashMode.select(flashModes());
        FocusMode focusMode = configuration.focusMode.select(focusModes());
        FpsRange fps = configuration.previewFpsRange.select(FPS_RANGES);
        Integer iso = configuration.sensorSensitivity.select(SENSITIVITIES);
        zoomLevel = 0f;
        started = true;
        cameraView.setPreviewRunning(true);
        logger.log("Camera " + lens + " started: photo " + photoResolution.width + "x" + photoResolution.height
                + ", flash " + flash + ", focus " + focusMode + ", fps " + (fps == null ? "-" : fps.max) + ", iso " + iso);
        if (configuration.frameProcessor != null) {
            // Only one blank frame, once per start, reaches the frame processor, whereas the
            // library passes it each preview frame from the camera.
            configuration.frameProcessor.process(new Frame(previewResolution,
                    new byte[previewResolution.width * previewResolution.height * 3 / 2]));
        }
    }

    public void stop() {
        if (!started) return;
        started = false;
        cameraView.setPreviewRunning(false);
        logger.log("Camera " + lens + " stopped");
    }

    /** The photo: a plain grey picture at the chosen photo resolution. */
    public PhotoResult takePicture() {
        Resolution size = photoResolution != null ? photoResolution : RESOLUTIONS.get(0);
        Bitmap bitmap = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        logger.log("Photo taken with flash " + flash + " at zoom " + zoomLevel);
        return new PhotoResult(bitmap);
    }

    /**
     * Only the flash setting is applied here; the library also applies the other settings an
     * UpdateConfiguration carries, such as focus mode and frame processor.
     */
    public void updateConfiguration(UpdateConfiguration update) {
        if (update.flashMode != null) {
            Flash chosen = update.flashMode.select(flashModes());
            if (chosen != null) flash = chosen;
            logger.log("Flash " + flash);
        }
    }

    public PendingResult<Capabilities> getCapabilities() {
        return new PendingResult<>(() -> {
            if (!started) throw new CameraException("Camera is not started");
            return new Capabilities(lens == LensPosition.BACK ? BACK_ZOOM : null);
        });
    }

    public void switchTo(Selector<LensPosition> selector, CameraConfiguration configuration) {
        stop();
        lensSelector = selector;
        this.configuration = configuration;
        start();
    }

    /** Zoom from 0 (none) to 1 (the lens's highest). */
    public void setZoom(float level) {
        // The level is only kept for the photo log and never reaches a camera, unlike the library,
        // which sets the lens's zoom.
        zoomLevel = Math.max(0f, Math.min(1f, level));
    }

    private List<Flash> flashModes() {
        return lens == LensPosition.FRONT ? Arrays.asList(Flash.OFF) : Arrays.asList(Flash.values());
    }

    private List<FocusMode> focusModes() {
        return lens == LensPosition.FRONT ? Arrays.asList(FocusMode.FIXED) : Arrays.asList(FocusMode.values());
    }
}
