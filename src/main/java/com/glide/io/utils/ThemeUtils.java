package com.glide.io.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.glide.io.R;

/**
 * The app's theme: its name, style, fonts, notification look and the colors and drawables of the current theme.
 */
public final class ThemeUtils {

    /** Brand this build is themed for: ENGIE (its assets key is ENGIE_MOBILE, its ids com.rcimobility.engie.carsharing). */
    private static final String COMPANY = "ENGIE";
    /**
     * isCompanyGBH compares this with COMPANY; with COMPANY as set here, that check returns false.
     */
    private static final String COMPANY_GBH = "GBH";

    private ThemeUtils() {
    }

    /**
     * @return true in the GBH brand's build (the Guadeloupe and Martinique hotlines).
     */
    public static boolean isCompanyGBH() {
        return COMPANY_GBH.equals(COMPANY);
    }

    public static String getAppName(Context context) {
        return context.getString(R.string.app_name);
    }

    public static int getAppTheme() {
        return R.style.AppTheme;
    }

    @ColorInt
    public static int getColorFromAttribute(Context context, @AttrRes int attribute) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attribute, value, true);
        // A reference to a color resource comes back as resourceId and is read through resources,
        // so qualifiers apply. A literal color comes back in data. An attribute the theme doesn't
        // resolve leaves both at 0, giving a transparent color.
        return value.resourceId != 0 ? ContextCompat.getColor(context, value.resourceId) : value.data;
    }

    public static Drawable getDrawableFromAttribute(Context context, @AttrRes int attribute) {
        // The TypedArray has to be recycled. The finally recycles it after the drawable has been
        // read and on failure too.
        TypedArray array = context.obtainStyledAttributes(new int[]{attribute});
        try {
            return array.getDrawable(0);
        } finally {
            array.recycle();
        }
    }

    /** @return the string resource holding the asset path of the regular font. */
    public static int getFontPathRegular() {
        return R.string.font_path_regular;
    }

    /** @return the string resource holding the asset path of the bold font. */
    public static int getFontPathBold() {
        return R.string.font_path_bold;
    }

    public static int getNotificationIcon() {
        return R.drawable.ic_notification;
    }

    /**
     * Returns a color resource id, not a color int; callers must resolve it.
     */
    public static int getNotificationTinColor() {
        return R.color.notification_tint;
    }

    public static int getNotificationCustomLayout() {
        return R.layout.notification_custom;
    }

    @ColorInt
    public static int getPrimaryColor(Context context) {
        return getColorFromAttribute(context, androidx.appcompat.R.attr.colorPrimary);
    }

    @ColorInt
    public static int getSecondaryColor(Context context) {
        return getColorFromAttribute(context, androidx.appcompat.R.attr.colorAccent);
    }

    /**
     * @return the drawable drawn in a bitmap, tinted with the theme's primary color.
     */
    public static Bitmap getTintedBitmapFromRes(Context context, @DrawableRes int drawableRes) {
        // mutate() keeps the tint off other users of the same drawable resource. wrap lets
        // DrawableCompat apply the tint on every API level.
        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, drawableRes).mutate());
        DrawableCompat.setTint(drawable, getPrimaryColor(context));
        // Drawables with no intrinsic size, such as colors and some shapes, report -1. Clamping to
        // 1 keeps createBitmap from throwing and gives a 1x1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A drawable's bounds start empty, so without this it would draw nothing; it is stretched
        // to the whole bitmap.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
