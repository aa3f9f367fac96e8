// Stands in for Fotoapparat's FocusView (io.fotoapparat:fotoapparat, not served): where a touch asks the camera to focus.
package io.fotoapparat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Ignores touches, unlike the library's view, which asks the camera to focus.
 */
public class FocusView extends FrameLayout {
    public FocusView(Context context) {
        this(context, null);
    }

    public FocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
