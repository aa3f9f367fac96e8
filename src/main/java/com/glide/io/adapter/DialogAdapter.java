/*
 * Static helpers that build dialogs for a given Context; the private constructor keeps the class
 * from being instantiated.
 */
package com.glide.io.adapter;

import android.app.ProgressDialog;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/**
 * The app's simple dialogs: a message with OK, and a progress dialog.
 */
public final class DialogAdapter {

    private DialogAdapter() {
    }

    public static AlertDialog generateAndShowSimpleDialog(Context context, String message) {
        // Builds the dialog and shows it in one call, so the returned dialog is already on screen;
        // OK only dismisses it.
        return new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
                .show();
    }

    public static ProgressDialog generateProgressDialog(Context context, String message) {
        // Returned unshown and not cancelable: the caller must show it and later dismiss it,
        // because back presses won't close it.
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        return progressDialog;
    }
}
