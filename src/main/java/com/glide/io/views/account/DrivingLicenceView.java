package com.glide.io.views.account;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.glide.io.databinding.LayoutDrivingLicenceViewBinding;

import java.util.Calendar;

/**
 * The driving licence form: number, issue place and dates, and pictures of both sides. A licence is
 * issued by today and expires after it; one without expiration date hides the expiration date.
 */
public class DrivingLicenceView extends LinearLayout {

    public DrivingLicenceView(Context context) {
        this(context, null);
    }

    public DrivingLicenceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutDrivingLicenceViewBinding binding =
                LayoutDrivingLicenceViewBinding.inflate(LayoutInflater.from(context), this, true);
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        binding.divIssueDate.setMaxDate(today);
        binding.divExpirationDate.setMinDate(today);
        binding.sivNoExpirationDate.setOnCheckedChangeListener((button, noExpirationDate) ->
                binding.divExpirationDate.setVisibility(noExpirationDate ? View.GONE : View.VISIBLE));
    }
}
