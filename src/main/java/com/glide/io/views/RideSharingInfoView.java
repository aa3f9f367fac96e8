/*
 * Shows the ride-sharing owner's name, email and phone with an optional comment, and makes the
 * email and phone tappable. The constructors inflate the layout and bind the child views, and init
 * then fills them and hides whatever has no content.
 */
package com.glide.io.views;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.glide.io.R;
import com.glide.io.models.booking.Owner;

import app.support.util.AppUtils;

public class RideSharingInfoView extends LinearLayout {

    /**
     * Wrapper around the ride-sharing content from the layout; it is bound in inflate, and init
     * does not change it.
     */
    public View layoutContent;
    public TextView tvOwnerName;
    public TextView tvOwnerEmail;
    public TextView tvOwnerPhone;
    public TextView tvComment;
    public View layoutComment;

    public RideSharingInfoView(Context context) {
        super(context);
        inflate(context);
    }

    public RideSharingInfoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context);
    }

    public RideSharingInfoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public RideSharingInfoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflate(context);
    }

    /**
     * Binds the child views. init depends on these fields being set, so every constructor calls
     * this after super.
     */
    private void inflate(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_ride_sharing_info, this, true);
        layoutContent = findViewById(R.id.layout_ride_sharing_content);
        tvOwnerName = findViewById(R.id.tv_ride_sharing_owner_name);
        tvOwnerEmail = findViewById(R.id.tv_ride_sharing_owner_email);
        tvOwnerPhone = findViewById(R.id.tv_ride_sharing_owner_phone);
        tvComment = findViewById(R.id.tv_ride_sharing_comment);
        layoutComment = findViewById(R.id.layout_ride_sharing_comment);
    }

    /**
     * The owner views are updated only when owner is non-null; with a null owner they keep what
     * earlier init calls set. The comment and the overall visibility are refreshed on every call.
     */
    public void init(Owner owner, String comment) {

        if (owner != null) {

            final var ownerName = owner.getFirstname() + " " + owner.getLastname();
            tvOwnerName.setText(ownerName);
            tvOwnerName.setVisibility(TextUtils.isEmpty(ownerName) ? View.GONE : View.VISIBLE);

            final var ownerEmail = owner.getEmail();
            tvOwnerEmail.setText(ownerEmail);

            if(!TextUtils.isEmpty(ownerEmail)) {
                tvOwnerEmail.setVisibility(View.VISIBLE);
                // The click handler reads the text from the tapped view at click time and opens an
                // email composer through a mailto: URI with ACTION_SENDTO.
                tvOwnerEmail.setOnClickListener(view -> {
                    final var email = ((TextView) view).getText();
                    final var uriString = AppUtils.newBuilderWithString("mailto:")
                            .append(email.toString())
                            .toString();

                    // ActivityNotFoundException is caught and ignored, so a tap does nothing when
                    // no app can handle the intent.
                    try {
                        Intent intent = new Intent(Intent.ACTION_SENDTO);
                        intent.setData(Uri.parse(uriString));
                        getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // No email client installed
                    }
                });
            } else {
                tvOwnerEmail.setVisibility(View.GONE);
            }

            // The phone text is null when the owner has no phone number object, which hides the
            // phone view below.
            final String ownerPhone = owner.getPhoneNumber() != null ? owner.getPhoneNumber().getFullNumber() : null;
            tvOwnerPhone.setText(ownerPhone);
            if(!TextUtils.isEmpty(ownerPhone)) {
                tvOwnerPhone.setVisibility(View.VISIBLE);
                tvOwnerPhone.setOnClickListener(view -> {
                    final var phoneNumber = ((TextView) view).getText();
                    try {
                        // ACTION_DIAL only opens the dialer with the number filled in; the user
                        // still places the call, so no call permission is needed.
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:".concat(phoneNumber.toString())));
                        getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // No calling app installed
                    }
                });
            } else {
                tvOwnerPhone.setVisibility(View.GONE);
            }

        }

        tvComment.setText(comment);

        layoutComment.setVisibility(TextUtils.isEmpty(comment) ? View.GONE : View.VISIBLE);
        // The whole view is hidden only when there is neither an owner nor a comment.
        setVisibility(owner == null && TextUtils.isEmpty(comment) ? View.GONE : View.VISIBLE);
    }

}
