package com.glide.io.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.bluelinelabs.logansquare.LoganSquare;
import com.glide.io.R;
import com.glide.io.activities.RegistrationActivity;
import com.glide.io.models.booking.Error;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * Builds the errors of the backend calls and shows them to the member.
 */
public final class ErrorHelper {

    private static final String TAG = "ErrorHelper";

    private ErrorHelper() {
    }

    /**
     * Failures with no HTTP response use status -1, as RegisterMemberCallback does.
     */
    public static Error createError(int status, String message) {
        Error error = new Error();
        error.setStatus(status);
        error.setMessage(message);
        return error;
    }

    /**
     * @return the Error the backend wrote in the body of a failed response; without one, an Error with the
     * HTTP status and message. The status is always the response's.
     */
    public static Error getErrorFromInputStream(Response<?> response) {
        Error error = null;
        // The error body can be read only once. It is closed in the finally so the connection is
        // released whether or not parsing works.
        ResponseBody body = response.errorBody();
        if (body != null) {
            try {
                error = LoganSquare.parse(body.byteStream(), Error.class);
            } catch (IOException | RuntimeException e) {
                Log.d(TAG, "No error in the body of a " + response.code() + " response", e);
            } finally {
                body.close();
            }
        }
        if (error == null) {
            return createError(response.code(), response.message());
        }
        // The status is always replaced with the HTTP code, so the 422 check holds whatever status
        // the body carries.
        error.setStatus(response.code());
        return error;
    }

    /**
     * Shows the error's message in a dialog, or a generic message when it has none.
     */
    public static void showErrorMessage(Context context, Error error) {
        // With no context nothing is shown, and the error is dropped.
        if (context == null) {
            return;
        }
        // A missing or empty message is shown as the generic error text.
        String message = error != null && !TextUtils.isEmpty(error.getMessage()) ? error.getMessage() : context.getString(R.string.error_generic);
        new AlertDialog.Builder(context)
                .setTitle(R.string.error_title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * A 422 means the member's profile lacks what the backend needs: the registration form opens to complete it.
     * Any other error is shown as a message.
     */
    public static void showErrorMessageOrOpenRegistrationIf422(Activity activity, Error error) {
        // A null activity or error skips the registration form. showErrorMessage then returns at
        // once for a null activity.
        if (activity != null && error != null && error.getStatus() == 422) {
            activity.startActivity(new Intent(activity, RegistrationActivity.class));
            return;
        }
        showErrorMessage(activity, error);
    }
}
