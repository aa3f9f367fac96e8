// Stands in for Fotoapparat's FotoapparatBuilder (io.fotoapparat:fotoapparat, not served).
package io.fotoapparat;

import android.content.Context;

import io.fotoapparat.configuration.CameraConfiguration;
import io.fotoapparat.error.CameraErrorListener;
import io.fotoapparat.log.Logger;
import io.fotoapparat.parameter.LensPosition;
import io.fotoapparat.parameter.Resolution;
import io.fotoapparat.parameter.ScaleType;
import io.fotoapparat.preview.FrameProcessor;
import io.fotoapparat.selector.LensPositionSelectorsKt;
import io.fotoapparat.selector.Selector;
import io.fotoapparat.view.CameraView;
import io.fotoapparat.view.FocusView;

public final class FotoapparatBuilder {
    final Context context;
    CameraView cameraView;
    /**
     * The focus view and scale type are stored, but the stub's Fotoapparat never reads them, while
     * the library uses them for tap-to-focus and for scaling the preview.
     */
    FocusView focusView;
    ScaleType scaleType = ScaleType.CenterCrop;
    Selector<LensPosition> lensPosition = LensPositionSelectorsKt.back();
    Logger logger = message -> { };
    CameraErrorListener errorListener = e -> { };
    final CameraConfiguration.Builder configuration = CameraConfiguration.builder();

    FotoapparatBuilder(Context context) {
        this.context = context;
    }

    public FotoapparatBuilder into(CameraView view) {
        cameraView = view;
        return this;
    }

    public FotoapparatBuilder focusView(FocusView view) {
        focusView = view;
        return this;
    }

    public FotoapparatBuilder photoResolution(Selector<Resolution> selector) {
        configuration.photoResolution(selector);
        return this;
    }

    public FotoapparatBuilder previewResolution(Selector<Resolution> selector) {
        configuration.previewResolution(selector);
        return this;
    }

    public FotoapparatBuilder previewScaleType(ScaleType type) {
        scaleType = type;
        return this;
    }

    public FotoapparatBuilder lensPosition(Selector<LensPosition> selector) {
        lensPosition = selector;
        return this;
    }

    public FotoapparatBuilder frameProcessor(FrameProcessor processor) {
        configuration.frameProcessor(processor);
        return this;
    }

    public FotoapparatBuilder logger(Logger logger) {
        this.logger = logger;
        return this;
    }

    public FotoapparatBuilder cameraErrorCallback(CameraErrorListener listener) {
        errorListener = listener;
        return this;
    }

    public Fotoapparat build() {
        if (cameraView == null) throw new IllegalStateException("CameraView is not set: call into()");
        return new Fotoapparat(this);
    }
}
