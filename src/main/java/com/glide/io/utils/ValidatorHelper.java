package com.glide.io.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.glide.io.R;
import com.glide.io.views.ClearableAutoCompleteTextView;
import com.glide.io.views.FormInputDateViewGeneric;

import java.util.regex.Pattern;

/**
 * Checks of what the member types in forms.
 */
public final class ValidatorHelper {

    /** At least 8 characters, with at least one letter and one digit. */
    private static final Pattern PASSWORD_PATTERN = Pattern.compile("^(?=.*\\p{L})(?=.*\\d).{8,}$");

    private ValidatorHelper() {
    }

    /**
     * @return true when the field holds nothing but blanks.
     */
    public static boolean isFieldEmpty(EditText field) {
        // Trimmed, so a field of spaces counts as empty.
        return field.getText() == null || TextUtils.isEmpty(field.getText().toString().trim());
    }

    public static boolean validateEmail(String email) {
        // Surrounding blanks are ignored for the check only; the string itself is not changed.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    public static boolean validatePassword(String password) {
        // matches() needs the whole string to fit. Because "." matches no line break, a password
        // containing a newline fails.
        return password != null && PASSWORD_PATTERN.matcher(password).matches();
    }

    /**
     * @return the icon shown at the end of a field in error, sized for EditText.setError.
     */
    public static Drawable getErrorDrawable(Context context) {
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_field_error);
        if (drawable != null) {
            // setError(CharSequence, Drawable) draws the icon only if its bounds are already set.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        return drawable;
    }

    /**
     * A mandatory address field: false, with the field in error, while nothing is typed in it.
     */
    public static boolean verifyAutoCompleteCustomMandatory(ClearableAutoCompleteTextView field, Context context) {
        if (field.getText() == null || TextUtils.isEmpty(field.getText().toString().trim())) {
            field.setError(context.getString(R.string.profile_input_error_required), getErrorDrawable(context));
            return false;
        }
        // Clears both the message and the icon once the field is filled.
        field.setError(null, null);
        return true;
    }

    /**
     * A mandatory date field: false, with the field in error, while no date is picked.
     */
    public static boolean verifyFormInputDateViewGenericMandatory(FormInputDateViewGeneric field, Context context) {
        // Only a date held by getmSelectedDateTime counts; text typed into the field without a
        // pick does not.
        if (field.getmSelectedDateTime() == null) {
            field.getEtDate().setError(context.getString(R.string.profile_input_error_required), getErrorDrawable(context));
            return false;
        }
        field.getEtDate().setError(null, null);
        return true;
    }
}
