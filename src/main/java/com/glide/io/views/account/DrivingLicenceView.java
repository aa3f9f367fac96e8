/*
 * Binds a DrivingLicence to text inputs, date inputs and a no-expiration switch, checks them in
 * validate(), and writes them back with fill(). Dates are Joda LocalDate in the model and Calendar
 * in the date inputs, converted at the start of the day in both directions. The switch hides the
 * expiration date input, and validate() and fill() then ignore that input.
 */
package com.glide.io.views.account;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.glide.io.databinding.LayoutDrivingLicenceViewBinding;
import com.glide.io.models.account.DrivingLicence;

import org.joda.time.LocalDate;

import java.util.Calendar;

/**
 * The driving licence form: number, issue place and dates, and pictures of both sides. A licence is
 * issued by today and expires after it; one without expiration date hides the expiration date.
 */
public class DrivingLicenceView extends LinearLayout {

    private final LayoutDrivingLicenceViewBinding binding;

    public DrivingLicenceView(Context context) {
        this(context, null);
    }

    public DrivingLicenceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        binding = LayoutDrivingLicenceViewBinding.inflate(LayoutInflater.from(context), this, true);
        // Today truncated to midnight, so both date bounds below refer to the start of the current
        // day.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        binding.tivLicenceNumber.setRequired(true);
        binding.tivIssuePlace.setRequired(true);
        binding.divIssueDate.setRequired(true);
        binding.divIssueDate.setMaxDate(today);
        binding.divExpirationDate.setRequired(true);
        binding.divExpirationDate.setMinDate(today);
        // Only changes visibility: an expiration date already entered stays in the input, and
        // validate() and fill() skip it by checking the switch.
        binding.sivNoExpirationDate.setOnCheckedChangeListener((button, noExpirationDate) ->
                binding.divExpirationDate.setVisibility(noExpirationDate ? View.GONE : View.VISIBLE));
    }

    public void setTitleHidden(boolean hidden) {
        binding.tvTitle.setVisibility(hidden ? View.GONE : View.VISIBLE);
        binding.ivAvatar.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    /**
     * Fills the form with the licence, if any.
     */
    public void bind(DrivingLicence licence) {
        if (licence == null) {
            return;
        }
        binding.tivLicenceNumber.setText(licence.licenceNumber);
        binding.tivIssuePlace.setText(licence.cityDeliverance);
        // The issue date input is left as it is when the licence has no issue date.
        if (licence.deliveranceDate != null) {
            binding.divIssueDate.setDate(licence.deliveranceDate.toDateTimeAtStartOfDay().toGregorianCalendar());
        }
        // A licence without an expiration date turns the switch on.
        binding.sivNoExpirationDate.setChecked(licence.expirationDate == null);
        if (licence.expirationDate != null) {
            binding.divExpirationDate.setDate(licence.expirationDate.toDateTimeAtStartOfDay().toGregorianCalendar());
        }
    }

    /**
     * @return true when the number, issue place and date are given, and an expiration date unless there is none.
     */
    public boolean validate() {
        // Building the array runs every check before the loop, so a failing field does not stop
        // later fields from being checked, unlike a && chain.
        boolean[] results = {
                binding.tivLicenceNumber.validate(),
                binding.tivIssuePlace.validate(),
                binding.divIssueDate.validate(),
                binding.sivNoExpirationDate.isChecked() || binding.divExpirationDate.validate()
        };
        for (boolean result : results) {
            if (!result) {
                return false;
            }
        }
        return true;
    }

    /**
     * Writes the entered values into the licence.
     */
    public void fill(DrivingLicence licence) {
        licence.licenceNumber = binding.tivLicenceNumber.getText();
        licence.cityDeliverance = binding.tivIssuePlace.getText();
        Calendar issueDate = binding.divIssueDate.getDate();
        // A missing issue date becomes null rather than failing the conversion.
        licence.deliveranceDate = issueDate == null ? null : LocalDate.fromCalendarFields(issueDate);
        Calendar expirationDate = binding.divExpirationDate.getDate();
        // The switch takes precedence: when it is on, the licence gets no expiration date even if
        // the input still holds one.
        licence.expirationDate = binding.sivNoExpirationDate.isChecked() || expirationDate == null
                ? null : LocalDate.fromCalendarFields(expirationDate);
    }
}
