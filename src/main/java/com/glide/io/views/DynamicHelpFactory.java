/*
 * Shows a list of help pages in a fullscreen translucent dialog, one at a time, over a dimmed
 * backdrop with an optional hole cut around a focused area. showDynamicHelp builds the dialog
 * around a HelpView, which keeps the current page index. HelpView fills its picture, title and
 * text for each page, places that text beside the focused area during layout and cuts the hole
 * during drawing. A tap anywhere advances; past the last page HelpView runs the completion, which
 * dismisses the dialog and then runs the caller's onDone.
 */
package com.glide.io.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Dynamic help: pages shown one after the other over the screen, each with a title, an optional text and picture,
 * and optionally a focused area (a view, or a position) left uncovered by the dimmed background. A tap goes to the
 * next page; after the last one the help closes and onDone runs.
 */
public final class DynamicHelpFactory {

    /**
     * Holds only static members and is never instantiated.
     */
    private DynamicHelpFactory() {
    }

    /** A focused area by its centre and size, in window pixels. */
    public static class DynamicHelpFocusedPosition {
        public final int x, y, width, height;

        public DynamicHelpFocusedPosition(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }
    }

    public static class DynamicHelpPageContent {
        /**
         * String and drawable resource ids; text and drawable may be 0 to leave them out, which
         * hides their views, while the title is always set.
         */
        public final int title, text, drawable;
        public final DynamicHelpFocusedPosition position;
        public final View focusedView;
        /** The text goes below the focused area (else above it); the area is a circle (else a rectangle). */
        public final boolean textBelow, circle;
        /** Room left around the focused area, in pixels. */
        public final int margin;

        public DynamicHelpPageContent(int title, int text, int drawable, DynamicHelpFocusedPosition position) {
            // Defaults to text below the area, a rectangle and no margin.
            this(title, text, drawable, position, null, true, false, 0);
        }

        public DynamicHelpPageContent(int title, int text, int drawable, DynamicHelpFocusedPosition position, boolean textBelow, boolean circle, int margin) {
            this(title, text, drawable, position, null, textBelow, circle, margin);
        }

        public DynamicHelpPageContent(int title, int text, int drawable, View focusedView, boolean textBelow, boolean circle, int margin) {
            this(title, text, drawable, null, focusedView, textBelow, circle, margin);
        }

        private DynamicHelpPageContent(int title, int text, int drawable, DynamicHelpFocusedPosition position, View focusedView,
                                       boolean textBelow, boolean circle, int margin) {
            this.title = title;
            this.text = text;
            this.drawable = drawable;
            this.position = position;
            this.focusedView = focusedView;
            this.textBelow = textBelow;
            this.circle = circle;
            this.margin = margin;
        }

        /**
         * A view wins over a position; with neither, the page has no focused area and is dimmed
         * everywhere. A view at (100, 200) sized 50 x 40 with margin 8 gives (92, 192, 158, 248);
         * a position centred at (200, 300) sized 100 x 60 with margin 10 gives (140, 260, 260,
         * 340).
         */
        RectF focusedArea() {
            if (focusedView != null) {
                int[] location = new int[2];
                // Read at each call, so the area follows the view's window position at each layout
                // and each draw.
                focusedView.getLocationInWindow(location);
                return new RectF(location[0] - margin, location[1] - margin,
                        location[0] + focusedView.getWidth() + margin, location[1] + focusedView.getHeight() + margin);
            }
            if (position != null) {
                return new RectF(position.x - position.width / 2f - margin, position.y - position.height / 2f - margin,
                        position.x + position.width / 2f + margin, position.y + position.height / 2f + margin);
            }
            return null;
        }
    }

    public static void showDynamicHelp(Activity activity, List<? extends DynamicHelpPageContent> pages) {
        showDynamicHelp(activity, pages, null, false);
    }

    public static void showDynamicHelp(Activity activity, List<? extends DynamicHelpPageContent> pages, Runnable onDone) {
        showDynamicHelp(activity, pages, onDone, false);
    }

    /** @param cancelable the back key may close the help (onDone then doesn't run) */
    public static void showDynamicHelp(Activity activity, List<? extends DynamicHelpPageContent> pages, Runnable onDone, boolean cancelable) {
        // With nothing to show, onDone still runs at once, so the caller's follow-up isn't
        // skipped.
        if (activity == null || activity.isFinishing() || pages == null || pages.isEmpty()) {
            if (onDone != null) onDone.run();
            return;
        }
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setCancelable(cancelable);
        // The dialog is dismissed before the caller's onDone, so the help is already closing when
        // the caller continues.
        HelpView view = new HelpView(activity, pages, () -> {
            dialog.dismiss();
            if (onDone != null) onDone.run();
        });
        dialog.setContentView(view);
        dialog.show();
    }

    private static final class HelpView extends FrameLayout {
        /**
         * page indexes this list; the guard in showDynamicHelp keeps it non-empty, so the
         * constructor's first showPage has a page to show.
         */
        private final List<? extends DynamicHelpPageContent> pages;
        private final Runnable onDone;
        private final Paint dim = new Paint(), clear = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final LinearLayout content;
        private final ImageView picture;
        private final TextView title, text;
        private int page;

        HelpView(Context context, List<? extends DynamicHelpPageContent> pages, Runnable onDone) {
            super(context);
            this.pages = pages;
            this.onDone = onDone;
            setWillNotDraw(false);
            // CLEAR needs a layer of this view's own to erase the dim from; with the software
            // layer, the hole shows the activity behind the translucent dialog.
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            // Black at alpha 200 out of 255.
            dim.setColor(Color.argb(200, 0, 0, 0));
            clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            int padding = (int) (24 * getResources().getDisplayMetrics().density);
            content = new LinearLayout(context);
            content.setOrientation(LinearLayout.VERTICAL);
            content.setGravity(Gravity.CENTER_HORIZONTAL);
            content.setPadding(padding, padding, padding, padding);
            picture = new ImageView(context);
            title = new TextView(context);
            text = new TextView(context);
            title.setTextColor(Color.WHITE);
            title.setTextSize(20);
            title.setGravity(Gravity.CENTER);
            text.setTextColor(Color.WHITE);
            text.setGravity(Gravity.CENTER);
            content.addView(picture);
            content.addView(title);
            content.addView(text);
            addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            // The content children take no clicks, so a tap anywhere, on the text as well, reaches
            // this listener.
            setOnClickListener(v -> next());
            showPage();
        }

        private void next() {
            if (++page < pages.size()) {
                showPage();
            } else {
                onDone.run();
            }
        }

        private void showPage() {
            DynamicHelpPageContent current = pages.get(page);
            // A resource id of 0 hides the view instead of loading anything.
            picture.setVisibility(current.drawable != 0 ? VISIBLE : GONE);
            if (current.drawable != 0) picture.setImageResource(current.drawable);
            title.setText(current.title);
            text.setVisibility(current.text != 0 ? VISIBLE : GONE);
            if (current.text != 0) text.setText(current.text);
            // A new page can have another focused area, so layout must run again to move the text
            // and drawing again to move the hole.
            requestLayout();
            invalidate();
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            RectF area = pages.get(page).focusedArea();
            // Without a focused area the content keeps its centred position from its layout
            // params.
            if (area != null) {
                // the text beside the focused area, below or above it
                float y = pages.get(page).textBelow ? area.bottom : area.top - content.getHeight();
                // Clamped to stay on screen: with the area's top at 100 and content 300 tall, text
                // above would start at -200 and is pulled to 0. Content taller than the view also
                // ends at 0.
                content.setY(Math.max(0, Math.min(y, getHeight() - content.getHeight())));
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), dim);
            DynamicHelpPageContent current = pages.get(page);
            RectF area = current.focusedArea();
            if (area != null) {
                if (current.circle) {
                    // The larger side is the diameter, so an area 140 x 80 gets a circle of radius
                    // 70 around its centre.
                    canvas.drawCircle(area.centerX(), area.centerY(), Math.max(area.width(), area.height()) / 2, clear);
                } else {
                    canvas.drawRect(area, clear);
                }
            }
        }
    }
}
