// Stands in for Fotoapparat's CameraConfiguration (io.fotoapparat:fotoapparat, not served): how to pick each camera setting.
package io.fotoapparat.configuration;

import io.fotoapparat.parameter.FocusMode;
import io.fotoapparat.parameter.Flash;
import io.fotoapparat.parameter.FpsRange;
import io.fotoapparat.parameter.Resolution;
import io.fotoapparat.preview.FrameProcessor;
import io.fotoapparat.selector.FlashSelectorsKt;
import io.fotoapparat.selector.FocusModeSelectorsKt;
import io.fotoapparat.selector.PreviewFpsRangeSelectorsKt;
import io.fotoapparat.selector.ResolutionSelectorsKt;
import io.fotoapparat.selector.Selector;
import io.fotoapparat.selector.SelectorsKt;
import io.fotoapparat.selector.SensorSensitivitySelectorsKt;

/**
 * Lacks the library's JPEG quality, exposure compensation and anti-banding settings.
 */
public final class CameraConfiguration {
    public final Selector<Resolution> photoResolution;
    public final Selector<Resolution> previewResolution;
    public final Selector<FocusMode> focusMode;
    public final Selector<Flash> flashMode;
    public final Selector<FpsRange> previewFpsRange;
    public final Selector<Integer> sensorSensitivity;
    public final FrameProcessor frameProcessor;

    private CameraConfiguration(Builder builder) {
        photoResolution = builder.photoResolution;
        previewResolution = builder.previewResolution;
        focusMode = builder.focusMode;
        flashMode = builder.flashMode;
        previewFpsRange = builder.previewFpsRange;
        sensorSensitivity = builder.sensorSensitivity;
        frameProcessor = builder.frameProcessor;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private Selector<Resolution> photoResolution = ResolutionSelectorsKt.highestResolution();
        private Selector<Resolution> previewResolution = ResolutionSelectorsKt.highestResolution();
        private Selector<FocusMode> focusMode = SelectorsKt.firstAvailable(FocusModeSelectorsKt.continuousFocusPicture(),
                FocusModeSelectorsKt.autoFocus(), FocusModeSelectorsKt.fixed());
        private Selector<Flash> flashMode = FlashSelectorsKt.off();
        private Selector<FpsRange> previewFpsRange = PreviewFpsRangeSelectorsKt.highestFps();
        private Selector<Integer> sensorSensitivity = SensorSensitivitySelectorsKt.highestSensorSensitivity();
        private FrameProcessor frameProcessor;

        public Builder photoResolution(Selector<Resolution> selector) {
            photoResolution = selector;
            return this;
        }

        public Builder previewResolution(Selector<Resolution> selector) {
            previewResolution = selector;
            return this;
        }

        public Builder focusMode(Selector<FocusMode> selector) {
            focusMode = selector;
            return this;
        }

        public Builder flash(Selector<Flash> selector) {
            flashMode = selector;
            return this;
        }

        public Builder previewFpsRange(Selector<FpsRange> selector) {
            previewFpsRange = selector;
            return this;
        }

        public Builder sensorSensitivity(Selector<Integer> selector) {
            sensorSensitivity = selector;
            return this;
        }

        public Builder frameProcessor(FrameProcessor processor) {
            frameProcessor = processor;
            return this;
        }

        public CameraConfiguration build() {
            return new CameraConfiguration(this);
        }
    }
}
