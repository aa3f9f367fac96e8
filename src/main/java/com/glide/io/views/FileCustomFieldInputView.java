/*
 * Custom-field input for an image file, with a title, an add/show button and an inline error line.
 * The selection is kept either as a remote file id, taken from init's imageUrl, or as a local file
 * path, taken from didChangeImage. Each of those two calls clears the other field. A button click
 * asks the listener to pick an image when nothing is stored, or to view the stored one otherwise.
 * getCustomFieldValue and verifyInput read the same two fields. The delegate decides conditional
 * mandatoriness. init must run first, because updateTitle and getCustomFieldValue dereference
 * customField.
 */
package com.glide.io.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.glide.io.R;
import com.glide.io.models.custom_fields.CompanyCustomField;
import com.glide.io.models.custom_fields.CompanyCustomFieldType;
import com.glide.io.models.custom_fields.MemberCustomFieldValue;

import app.support.util.AppUtils;

import java.io.File;

public class FileCustomFieldInputView extends LinearLayout {

    public TextView tvTitle;
    public TextView tvError;
    public Button btnAddShowImage;


    public CompanyCustomField customField;
    public FileCustomFieldInputViewInteractionsListener listener;
    public CompanyCustomFieldInputView.CustomFieldViewDelegate delegate;

    /**
     * Path of an image picked on the device; getCustomFieldValue uses it only when remoteFileId is
     * empty.
     */
    public String localFilePath;
    /**
     * Id of an already uploaded file, seeded from init's imageUrl and cleared when a new local
     * image arrives.
     */
    public String remoteFileId;


    public FileCustomFieldInputView(Context context) {
        super(context);
        inflate(context);
    }

    public FileCustomFieldInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context);
    }

    public FileCustomFieldInputView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FileCustomFieldInputView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        inflate(context);
    }

    /**
     * Attaching to this (third argument true) makes the layout's views children of this view, so
     * findViewById can find them. Every constructor funnels here, so the three widget fields are
     * set before any other method runs.
     */
    private void inflate(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_file_custom_field_input_view, this, true);

        this.tvTitle =  findViewById(R.id.file_custom_field_tv_title);
        this.tvError =  findViewById(R.id.file_custom_field_tv_error);
        this.btnAddShowImage =  findViewById(R.id.file_custom_field_btn_image);
    }


    /**
     * Called by the host after a pick. Clearing remoteFileId makes the new local file the stored
     * value. A null file clears both fields, so the button goes back to the add label and the view
     * then holds no value. Any required-field error is hidden either way.
     */
    public void didChangeImage(@Nullable File photoFile) {
        this.localFilePath = (photoFile == null) ? null : photoFile.getAbsolutePath();
        this.remoteFileId = null;

        btnAddShowImage.setText((TextUtils.isEmpty(localFilePath))
                ? R.string.damage_reports_add_image
                : R.string.damage_reports_show_image);
        this.tvError.setText(null);
        this.tvError.setVisibility(GONE);
    }


    public CompanyCustomField getCustomField() {
        return customField;
    }

    public void setCustomField(CompanyCustomField customField) {
        this.customField = customField;
    }

    /**
     * Returns null when nothing is stored. Otherwise it fills exactly one of value or local path,
     * and the remote id wins: with remote "abc" and a local path both set, only value "abc" is
     * sent. customField must be non-null here.
     */
    @Nullable
    public MemberCustomFieldValue getCustomFieldValue() {
        if (TextUtils.isEmpty(remoteFileId) && TextUtils.isEmpty(localFilePath)) {
            return null;
        } else {
            MemberCustomFieldValue result = new MemberCustomFieldValue();
            if (!TextUtils.isEmpty(remoteFileId)) {
                result.setValue(remoteFileId);
            } else {
                result.setLocalFilePath(localFilePath);
            }
            result.setCompanyCustomFieldId(this.customField.getId());
            return  result;
        }
    }

    /**
     * Resets all state first, so a reused view of a non-FILE field ends with the add label, no
     * title and no click handler. Only a FILE field gets a title, the right label and a working
     * button.
     */
    public void init(CompanyCustomField customField,
                     @Nullable String imageUrl,
                     FileCustomFieldInputViewInteractionsListener listener,
                     CompanyCustomFieldInputView.CustomFieldViewDelegate delegate) {
        this.customField = customField;
        this.listener = listener;
        this.delegate = delegate;
        this.localFilePath = null;
        this.remoteFileId = imageUrl;

        tvTitle.setText(null);
        btnAddShowImage.setText(null);
        btnAddShowImage.setText(R.string.damage_reports_add_image);
        btnAddShowImage.setOnClickListener(null);

        if (customField != null && CompanyCustomFieldType.FILE.equals(customField.getFieldType())) {
            updateTitle();
            btnAddShowImage.setText((TextUtils.isEmpty(imageUrl))
                    ? R.string.damage_reports_add_image
                    : R.string.damage_reports_show_image);
            btnAddShowImage.setOnClickListener(imageOnClickListener);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        btnAddShowImage.setEnabled(enabled);
    }

    /**
     * The " *" marker appears only for fields whose mandatoriness is conditional and which the
     * delegate reports as mandatory. Without a delegate, or for a plainly mandatory field, the
     * title has no marker.
     */
    public void updateTitle() {
        String title = customField.getLocalizedLabel();
        boolean requiredFlagConditioned = customField.isMandatoryConditioned();
        if (requiredFlagConditioned && this.delegate != null && this.delegate.isCustomFieldMandatory(customField)) {
            title = AppUtils.concatTwoStrings(title, " *");
        }
        tvTitle.setText(title);
    }

    /**
     * Views that are not VISIBLE always pass, so hidden conditional fields never block a form. A
     * field is required when it is statically mandatory or when the delegate says so. The error
     * line is shown or cleared to match the result.
     */
    public boolean verifyInput() {
        boolean result = true;
        boolean mandatory = customField != null && getVisibility() == VISIBLE && (customField.isMandatory()
                || (this.delegate != null && this.delegate.isCustomFieldMandatory(customField)));

        if (mandatory) {
            if (TextUtils.isEmpty(remoteFileId) && TextUtils.isEmpty(localFilePath)) {
                result = false;
            }
        }

        if (result) {
            tvError.setText(null);
            tvError.setVisibility(GONE);
        } else {
            tvError.setText(getResources().getString(R.string.profile_input_error_required));
            tvError.setVisibility(VISIBLE);
        }

        return result;
    }

    /**
     * Does nothing until a listener is set through init. The pick-or-view choice uses the same
     * emptiness test as getCustomFieldValue.
     */
    public View.OnClickListener imageOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener == null) {
                return;
            }

            if (TextUtils.isEmpty(remoteFileId) && TextUtils.isEmpty(localFilePath)) {
                listener.onPickImage(FileCustomFieldInputView.this);
            } else {
                listener.onViewImage(FileCustomFieldInputView.this);
            }
        }
    };


    /**
     * Host callbacks. Each receives the view itself, so one listener can serve several file fields
     * and later call didChangeImage on the right one.
     */
    public interface FileCustomFieldInputViewInteractionsListener {

        void onPickImage(FileCustomFieldInputView ownerView);

        void onViewImage(FileCustomFieldInputView ownerView);

    }


}
