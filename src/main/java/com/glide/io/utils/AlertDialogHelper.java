/*
 * Builds and shows AppCompat alert dialogs with the platform's localized OK, Cancel, Yes and No
 * labels. Each method shows its dialog at once, and only showOKAlert hands the dialog back so the
 * caller can dismiss it later.
 */
package com.glide.io.utils;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * The app's alert dialogs.
 */
public final class AlertDialogHelper {

    /**
     * Holds only static helpers, so no instance is made.
     */
    private AlertDialogHelper() {
    }

    public static AlertDialog showOKAlert(Context context, String title, String message) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * The Cancel button has no listener, so tapping it only dismisses the dialog; okListener runs
     * only on OK.
     */
    public static void showOKCancelAlert(Context context, String title, String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, okListener)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public static void showYesOrNoAlert(Context context, String message, DialogInterface.OnClickListener yesListener) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, yesListener)
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    /**
     * Both buttons take the caller's text and listeners. A null listener makes its button simply
     * close the dialog.
     */
    public static void showTwoChoicesAlertAlert(Context context, String title, String message, String okText,
                                                DialogInterface.OnClickListener okListener, String cancelText,
                                                DialogInterface.OnClickListener cancelListener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(okText, okListener)
                .setNegativeButton(cancelText, cancelListener)
                .show();
    }
}
