// Stands in for Fotoapparat's CameraView (io.fotoapparat:fotoapparat, not served): the view the preview is shown in.
package io.fotoapparat.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CameraView extends FrameLayout {
    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the stand-in camera's preview, a plain grey picture, or nothing once the camera stops. */
    public void setPreviewRunning(boolean running) {
        setBackgroundColor(running ? Color.DKGRAY : Color.BLACK);
    }
}
