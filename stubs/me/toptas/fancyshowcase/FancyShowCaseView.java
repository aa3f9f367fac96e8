// Stand-in for FancyShowCaseView (me.toptas.fancyshowcase, not on Maven Central): a coloured layer over the activity with a circle left clear around a view and a custom view on top.
package me.toptas.fancyshowcase;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class FancyShowCaseView extends FrameLayout {

    public interface OnViewInflateListener {
        void onViewInflated(View view);
    }

    private final Activity activity;
    private final int backgroundColor;
    private final boolean closeOnTouch;
    private final View focusView;
    private final double focusCircleRadiusFactor;
    private final FocusShape focusShape;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    private FancyShowCaseView(Builder builder) {
        super(builder.activity);
        activity = builder.activity;
        backgroundColor = builder.backgroundColor;
        closeOnTouch = builder.closeOnTouch;
        focusView = builder.focusView;
        focusCircleRadiusFactor = builder.focusCircleRadiusFactor;
        focusShape = builder.focusShape;
        setWillNotDraw(false);
        setClickable(true);
        paint.setColor(backgroundColor);
        paint.setStyle(Paint.Style.FILL);
        if (closeOnTouch) {
            setOnClickListener(v -> hide());
        }
        if (builder.customViewRes != 0) {
            View customView = LayoutInflater.from(activity).inflate(builder.customViewRes, this, false);
            addView(customView);
            if (builder.viewInflateListener != null) {
                builder.viewInflateListener.onViewInflated(customView);
            }
        }
    }

    /** Lays the showcase over the activity's content; any showcase already shown there is replaced. */
    public void show() {
        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        hideCurrent(activity);
        // The view is added at once with no fade, and hide() likewise removes it at once; the
        // library plays enter and exit animations by default.
        root.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void hide() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    public static void hideCurrent(Activity activity) {
        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = root.getChildCount() - 1; i >= 0; i--) {
            if (root.getChildAt(i) instanceof FancyShowCaseView) {
                root.removeViewAt(i);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        path.reset();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (focusView != null && focusShape == FocusShape.CIRCLE) {
            int[] focusLocation = new int[2];
            int[] ownLocation = new int[2];
            focusView.getLocationInWindow(focusLocation);
            getLocationInWindow(ownLocation);
            float cx = focusLocation[0] - ownLocation[0] + focusView.getWidth() / 2f;
            float cy = focusLocation[1] - ownLocation[1] + focusView.getHeight() / 2f;
            float radius = (float) (Math.hypot(focusView.getWidth(), focusView.getHeight()) / 2 * focusCircleRadiusFactor);
            if (radius > 0) {
                path.addCircle(cx, cy, radius, Path.Direction.CW);
            }
        }
        canvas.drawPath(path, paint);
        super.onDraw(canvas);
    }

    public static class Builder {
        private final Activity activity;
        private int customViewRes;
        private OnViewInflateListener viewInflateListener;
        private int backgroundColor;
        private boolean closeOnTouch = true;
        private View focusView;
        private double focusCircleRadiusFactor = 1;
        private FocusShape focusShape = FocusShape.CIRCLE;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder customView(int layoutResource, OnViewInflateListener listener) {
            this.customViewRes = layoutResource;
            this.viewInflateListener = listener;
            return this;
        }

        public Builder backgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Builder closeOnTouch(boolean closeOnTouch) {
            this.closeOnTouch = closeOnTouch;
            return this;
        }

        public Builder focusOn(View view) {
            this.focusView = view;
            return this;
        }

        public Builder focusCircleRadiusFactor(double factor) {
            this.focusCircleRadiusFactor = factor;
            return this;
        }

        /** This stand-in never animates the focus. */
        public Builder disableFocusAnimation() {
            return this;
        }

        public Builder focusShape(FocusShape focusShape) {
            this.focusShape = focusShape;
            return this;
        }

        public FancyShowCaseView build() {
            return new FancyShowCaseView(this);
        }
    }
}
