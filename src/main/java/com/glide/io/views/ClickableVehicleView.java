/*
 * Draws a vehicle outline split into four touch regions and fills the selected one: the front
 * quarter, the back quarter, and the middle cut into left and right halves. Drawing and hit
 * testing both first recompute the body rectangle from the current size, padding and utility flag,
 * so the outline and the touch regions stay aligned. A touch lifted inside the body updates the
 * selection, fires a click and then tells the listener. Setting a part from code only redraws and
 * never calls the listener.
 */
package com.glide.io.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.glide.io.R;
import com.glide.io.models.booking.VehiclePart;

/**
 * The vehicle seen from above, front up: a tap on its front, right, back or left side selects that part and tells
 * the listener. A utility vehicle is drawn longer. With no part selected the selection is OTHER.
 */
public class ClickableVehicleView extends View {

    public interface VehiclePartListener {
        void onVehiclePartSelected(VehiclePart vehiclePart);
    }

    private VehiclePartListener listener;
    private boolean utility;
    /**
     * Never null: it starts as OTHER and selectCarPart maps null to OTHER, so onDraw can switch on
     * it.
     */
    private VehiclePart selectedVehiclePart = VehiclePart.OTHER;

    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF body = new RectF();

    public ClickableVehicleView(Context context) {
        this(context, null);
    }

    public ClickableVehicleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(4f);
        outlinePaint.setColor(ContextCompat.getColor(context, R.color.gray_3));
        selectedPaint.setStyle(Paint.Style.FILL);
        selectedPaint.setColor(ContextCompat.getColor(context, R.color.accent));
    }

    public void setListener(VehiclePartListener listener) {
        this.listener = listener;
    }

    public void setUtility(boolean utility) {
        this.utility = utility;
        invalidate();
    }

    /** Highlights the part; null or OTHER clears the highlight. */
    public void selectCarPart(VehiclePart vehiclePart) {
        selectedVehiclePart = vehiclePart == null ? VehiclePart.OTHER : vehiclePart;
        invalidate();
    }

    public VehiclePart getSelectedVehiclePart() {
        return selectedVehiclePart;
    }

    private void layoutBody() {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The body takes the full content height and a width of height/2.2 (height/2.6 for a
        // utility), capped by the available width. For 400 x 440 content a car is 200 wide and a
        // utility about 169, centred 100 or about 115 past the left padding.
        float bodyWidth = Math.min(width, height / (utility ? 2.6f : 2.2f));
        float left = getPaddingLeft() + (width - bodyWidth) / 2f;
        body.set(left, getPaddingTop(), left + bodyWidth, getPaddingTop() + height);
    }

    /** The part under a point of the body: the front and back quarters, else the left or right half. */
    private VehiclePart partAt(float x, float y) {
        // Touches outside the body, the side margins included, select nothing.
        if (!body.contains(x, y)) return null;
        float quarter = body.height() / 4f;
        // With a body 440 tall the quarter is 110, so a point 50 below the top is FRONT and one
        // 400 below is BACK; points between are split at the centre line, and a point exactly on a
        // quarter line belongs to the middle.
        if (y < body.top + quarter) return VehiclePart.FRONT;
        if (y > body.bottom - quarter) return VehiclePart.BACK;
        return x < body.centerX() ? VehiclePart.LEFT : VehiclePart.RIGHT;
    }

    private RectF partRect(VehiclePart part) {
        float quarter = body.height() / 4f;
        // Builds the same four regions that partAt tests, so the fill matches what a touch
        // selects; OTHER falls to the default and returns null, so nothing is filled.
        switch (part) {
            case FRONT:
                return new RectF(body.left, body.top, body.right, body.top + quarter);
            case BACK:
                return new RectF(body.left, body.bottom - quarter, body.right, body.bottom);
            case LEFT:
                return new RectF(body.left, body.top + quarter, body.centerX(), body.bottom - quarter);
            case RIGHT:
                return new RectF(body.centerX(), body.top + quarter, body.right, body.bottom - quarter);
            default:
                return null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        layoutBody();
        RectF selected = partRect(selectedVehiclePart);
        // The fill goes down before the outline, so the strokes stay visible over it.
        if (selected != null) canvas.drawRect(selected, selectedPaint);
        float radius = body.width() / 4f;
        canvas.drawRoundRect(body, radius, radius, outlinePaint);
        float quarter = body.height() / 4f;
        canvas.drawLine(body.left, body.top + quarter, body.right, body.top + quarter, outlinePaint);
        canvas.drawLine(body.left, body.bottom - quarter, body.right, body.bottom - quarter, outlinePaint);
        canvas.drawLine(body.centerX(), body.top + quarter, body.centerX(), body.bottom - quarter, outlinePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        if (event.getAction() == MotionEvent.ACTION_UP) {
            layoutBody();
            VehiclePart part = partAt(event.getX(), event.getY());
            if (part != null) {
                // The selection changes before the listener runs, so getSelectedVehiclePart
                // already returns the new part inside the callback; tapping the selected part
                // again notifies again.
                selectCarPart(part);
                performClick();
                if (listener != null) listener.onVehiclePartSelected(part);
            }
        }
        // Consuming every event, ACTION_DOWN included, is what makes the later ACTION_UP arrive
        // here; a disabled view returns false instead and lets the touch pass on.
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
