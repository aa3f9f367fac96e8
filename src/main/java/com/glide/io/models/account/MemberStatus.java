/*
 * Lists five review states, each tied to a string resource for its label and a color resource for
 * its tint. The constants hold only resource ids, so getTitle and getColor need a Context to
 * resolve them.
 */
package com.glide.io.models.account;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.glide.io.R;

/**
 * Review status of a member or of one of its documents.
 */
public enum MemberStatus {
    /**
     * APPLIED and TO_REVIEW share the pending color, and NOT_APPROVED and TO_COMPLETE share the
     * not-approved color, so the color alone cannot tell these states apart.
     */
    APPLIED(R.string.member_status_applied, R.color.member_status_pending),
    APPROVED(R.string.member_status_approved, R.color.member_status_approved),
    NOT_APPROVED(R.string.member_status_not_approved, R.color.member_status_not_approved),
    TO_COMPLETE(R.string.member_status_to_complete, R.color.member_status_not_approved),
    TO_REVIEW(R.string.member_status_to_review, R.color.member_status_pending);

    public final int titleResId;
    public final int colorResId;

    MemberStatus(int titleResId, int colorResId) {
        this.titleResId = titleResId;
        this.colorResId = colorResId;
    }

    public String getTitle(Context context) {
        return context.getString(titleResId);
    }

    public int getColor(Context context) {
        // ContextCompat resolves the color id into a packed ARGB int for the given context.
        return ContextCompat.getColor(context, colorResId);
    }
}
