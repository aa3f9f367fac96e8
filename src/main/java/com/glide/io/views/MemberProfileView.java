/*
 * Inflates its layout binding into itself and shows a profile's superCompanyName in the company
 * name text.
 */
package com.glide.io.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.glide.io.databinding.LayoutMemberProfileViewBinding;
import com.glide.io.models.account.MemberProfile;

/**
 * One of the member's profiles (its company) in the profiles screen.
 */
public class MemberProfileView extends LinearLayout {

    private final LayoutMemberProfileViewBinding binding;

    public MemberProfileView(Context context) {
        this(context, null);
    }

    public MemberProfileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated with this view as parent and attached, so the layout becomes its child; the
        // binding keeps the references that bind uses.
        binding = LayoutMemberProfileViewBinding.inflate(LayoutInflater.from(context), this, true);
    }

    public void bind(MemberProfile profile) {
        binding.tvCompanyName.setText(profile.superCompanyName);
    }
}
