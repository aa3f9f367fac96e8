/*
 * Rebuilds the card rows on each bind(). Earlier rows are removed, then one inflated card layout
 * is appended per card; a null or empty list shows the no-card line instead.
 */
package com.glide.io.views.account.payment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.glide.io.databinding.LayoutPaymentCardViewBinding;
import com.glide.io.databinding.LayoutPaymentInformationViewBinding;
import com.glide.io.models.account.PaymentCard;

import java.util.List;
import java.util.Locale;

/**
 * The member's payment cards (brand, number, expiry), or a line saying there is none yet.
 */
public class PaymentInformationView extends LinearLayout {

    private final LayoutPaymentInformationViewBinding binding;

    public PaymentInformationView(Context context) {
        this(context, null);
    }

    public PaymentInformationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        binding = LayoutPaymentInformationViewBinding.inflate(LayoutInflater.from(context), this, true);
    }

    public void bind(List<PaymentCard> cards) {
        // Cleared first so that repeated binds do not pile up rows, and an empty list leaves no
        // old cards behind.
        binding.layoutCards.removeAllViews();
        boolean none = cards == null || cards.isEmpty();
        binding.tvNoCard.setVisibility(none ? View.VISIBLE : View.GONE);
        if (none) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (PaymentCard card : cards) {
            LayoutPaymentCardViewBinding cardBinding = LayoutPaymentCardViewBinding.inflate(inflater, binding.layoutCards, true);
            // The icon comes from the card type, so a card's getType() must not be null here.
            cardBinding.ivCardType.setImageResource(card.getType().getIconResId());
            cardBinding.tvCardNumber.setText(card.getNumberWithSpaces());
            // Locale.US keeps the digits ASCII whatever the device language. The month is padded
            // to two digits, so 3 becomes "03", while the year is printed as given, unpadded.
            cardBinding.tvExpiryDate.setText(String.format(Locale.US, "%02d/%d", card.getExpiryMonth(), card.getExpiryYear()));
        }
    }

    public void setTitleHidden(boolean hidden) {
        binding.tvTitle.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }
}
