/*
 * Shows a terms-of-use checkbox and a button that opens the signed-in member's company terms URL
 * with an ACTION_VIEW intent. The checkbox text turns red only when a caller asks isChecked()
 * while the box is unchecked. It goes back to the themed default color once the user checks it.
 * Any exception while reading the session chain or starting the activity is printed and swallowed,
 * so a failed tap does nothing visible.
 */
package com.glide.io.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.glide.io.R;
import com.glide.io.models.SessionData;
import com.glide.io.utils.ThemeUtils;

public class SummaryConditionView extends LinearLayout {
    /**
     * Public so callers can read or set the box directly; assigned during inflation, so it is
     * non-null after any constructor returns.
     */
    public CheckBox checkBox;

    public SummaryConditionView(Context context) {
        super(context);
        inflate(context);
    }

    public SummaryConditionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context);
    }

    public SummaryConditionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context);
    }

    @TargetApi(21)
    public SummaryConditionView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflate(context);
    }

    private void inflate(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.layout_summary_condition_view, this, true);

        checkBox = (CheckBox) findViewById(R.id.cgu_check_box);
        // Only checking resets the color; unchecking leaves whatever color is current, so red
        // comes only from an isChecked() call.
        checkBox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked) {
                checkBox.setTextColor(ThemeUtils.getColorFromAttribute(getContext(), R.attr.glide_default_text_color));
            }
        });

        findViewById(R.id.btn_download_cgu).setOnClickListener(v -> {
            try {
                String url = SessionData.getInstance().getMember().getCompany().getTermsOfUseUrl();
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                getContext().startActivity(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Not a plain getter: it also repaints the text, red when unchecked and the default color when
     * checked, so calling it at submit time flags missing consent.
     */
    public boolean isChecked() {
        boolean isChecked = checkBox.isChecked();

        int color = isChecked ? ThemeUtils.getColorFromAttribute(getContext(), R.attr.glide_default_text_color)
                : getResources().getColor(R.color.red);

        checkBox.setTextColor(color);

        return isChecked;
    }
}
