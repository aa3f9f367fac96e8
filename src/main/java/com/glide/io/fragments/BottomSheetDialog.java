/*
 * A bottom sheet that shows a message, an icon and one or two buttons, and reports the positive
 * button to a listener. Content comes from the constructors or the public fields, and onCreateView
 * reads it when building the view. show stores the listener and then displays the sheet. The
 * positive button dismisses the sheet and then calls the listener; the optional negative button
 * only dismisses. The sheet is marked not cancelable, so the back key or an outside touch does not
 * close it.
 */
package com.glide.io.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.glide.io.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class BottomSheetDialog extends BottomSheetDialogFragment {
    public static final String TAG = "BottomSheetDialog";
    public BottomSheetDialogListener bottomSheetDialogListener;

    public String text;
    public Drawable icon;
    public String positiveButtonTitle;
    public String negativeButtonTitle;

    public interface BottomSheetDialogListener {
        void onBottomSheetAction(BottomSheetDialog dialog);
    }

    public BottomSheetDialog() {
    }

    /**
     * Passing no button titles leaves the positive button with its layout text, and the negative
     * button stays as the layout defines it.
     */
    public BottomSheetDialog(String text, Drawable icon) {
        this(text, icon, null, null);
    }

    public BottomSheetDialog(String text, Drawable icon, String positiveButtonTitle, String negativeButtonTitle) {
        this.text = text;
        this.icon = icon;
        this.positiveButtonTitle = positiveButtonTitle;
        this.negativeButtonTitle = negativeButtonTitle;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_bottom_sheet, container, false);

        TextView textView = v.findViewById(R.id.textView);
        ImageView imageView = v.findViewById(R.id.imageView);

        textView.setText(text);
        imageView.setImageDrawable(icon);

        Button confirmBtn = v.findViewById(R.id.btn_positive);

        if (!TextUtils.isEmpty(positiveButtonTitle)) {
            confirmBtn.setText(positiveButtonTitle);
        }
        confirmBtn.setOnClickListener(view -> {
            // dismissAllowingStateLoss dismisses even after the host has saved its state. The
            // listener receives this dialog, so it can read the fields the sheet was built with.
            dismissAllowingStateLoss();
            if (bottomSheetDialogListener != null) {
                bottomSheetDialogListener.onBottomSheetAction(this);
            }
        });
        // The negative button is made visible and wired only when a title is given.
        if (!TextUtils.isEmpty(negativeButtonTitle)) {
            Button cancelBtn = v.findViewById(R.id.btn_negative);
            cancelBtn.setVisibility(View.VISIBLE);
            cancelBtn.setText(negativeButtonTitle);
            cancelBtn.setOnClickListener(view -> dismissAllowingStateLoss());
        }

        setCancelable(false);
        return v;
    }

    /**
     * Setting the listener before super.show ensures it is in place before the view can be
     * clicked. With a null listener, the positive button only dismisses.
     */
    public void show(@NonNull FragmentManager manager, @Nullable String tag, BottomSheetDialogListener bottomSheetDialogListener) {
        this.bottomSheetDialogListener = bottomSheetDialogListener;
        super.show(manager, tag);
    }
}
