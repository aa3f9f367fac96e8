/*
 * Menu entry whose title comes from the android:text XML attribute and whose status mark stays
 * hidden until bind() gets a MemberStatus. The mark is then tinted with the status colour and
 * described by the status title for accessibility.
 */
package com.glide.io.views.account;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.glide.io.R;
import com.glide.io.databinding.LayoutAccountMenuOptionViewBinding;
import com.glide.io.models.account.MemberStatus;

/**
 * An entry of the account menu: its title and the review status of what it opens, as a coloured mark.
 */
public class AccountMenuOptionView extends RelativeLayout {

    private final LayoutAccountMenuOptionViewBinding binding;

    public AccountMenuOptionView(Context context) {
        this(context, null);
    }

    public AccountMenuOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        binding = LayoutAccountMenuOptionViewBinding.inflate(LayoutInflater.from(context), this, true);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AccountMenuOptionView);
        binding.tvTitle.setText(a.getText(R.styleable.AccountMenuOptionView_android_text));
        // Styled attributes are recycled once the title has been read from them.
        a.recycle();
        // One presence drawable serves for every status; the colour filter set in bind() is what
        // tells statuses apart.
        binding.ivStatus.setImageResource(android.R.drawable.presence_online);
        binding.ivStatus.setVisibility(View.GONE);
    }

    /**
     * Shows the given status (none when null).
     */
    public void bind(MemberStatus status) {
        if (status == null) {
            // A null status hides a mark left visible by an earlier bind.
            binding.ivStatus.setVisibility(View.GONE);
            return;
        }
        binding.ivStatus.setVisibility(View.VISIBLE);
        binding.ivStatus.setColorFilter(status.getColor(getContext()));
        binding.ivStatus.setContentDescription(status.getTitle(getContext()));
    }
}
