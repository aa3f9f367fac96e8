package com.glide.io.activities;

import android.os.Bundle;

import com.glide.io.R;
import com.glide.io.databinding.ActivityWelcomeTestDriveBinding;

/**
 * Welcomes a member whose first booking is a test drive or a replacement vehicle; "next" answers RESULT_OK, upon
 * which the sign-in screen opens the registration form.
 */
public class WelcomeTestDriveActivity extends BaseAppCompatActivity {

    public enum Type {
        TEST_DRIVE,
        REPLACEMENT_VEHICLE
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityWelcomeTestDriveBinding binding = ActivityWelcomeTestDriveBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // A missing or unrecognised "Type" extra shows the test-drive text; only
        // REPLACEMENT_VEHICLE picks the other string.
        Type type = (Type) getIntent().getSerializableExtra("Type");
        binding.tvWelcome.setText(type == Type.REPLACEMENT_VEHICLE ? R.string.welcome_replacement_vehicle : R.string.welcome_test_drive);
        binding.btnNext.setOnClickListener(view -> {
            // Only this button answers RESULT_OK; leaving with back gives the caller
            // RESULT_CANCELED, so no registration form follows.
            setResult(RESULT_OK);
            finish();
        });
    }
}
