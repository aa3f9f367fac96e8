/*
 * Helpers around the current session's company: they show a dialog for calling its hotline, open
 * the dialer, record an analytics event, and look up the company's sites and the member's default
 * site. All state is read from SessionData and nothing is stored here. Hotline numbers come from
 * the company's computed configuration, then from a fixed pair when ThemeUtils.isCompanyGBH()
 * holds, and otherwise from a phone number in the string resources.
 */
package com.glide.io.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.glide.io.R;
import com.glide.io.models.SessionData;
import com.glide.io.models.account.Company;
import com.glide.io.models.account.Member;
import com.glide.io.models.account.PhoneNumber;
import com.glide.io.models.booking.Site;
import com.glide.io.utils.analytics.TrackingUtils;

import app.support.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class SessionDataHelper {
    /**
     * With two or more hotlines the dialog lists them and dials the tapped one; with exactly one,
     * or none, a single positive button dials that number or the resource fallback. An empty list
     * counts as none. Unnamed entries are labelled by position, so a second unnamed entry shows
     * Hotline 2.
     */
    public static void callHotline(Context context) {
        if (context == null) {
            return;
        }
        AlertDialog.Builder callDialog = new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.help_call_title));
        callDialog.setNegativeButton(context.getString(R.string.help_call_negative_button), null);
        List<PhoneNumber> hotlines = SessionDataHelper.getCompanyHotline();
        boolean hasMultipleHotlines = hotlines != null && hotlines.size() > 1;
        if (hasMultipleHotlines) {
            String[] hotlineNames = new String[hotlines.size()];
            String[] hotlineNumbers = new String[hotlines.size()];
            int index = 0;
            while (index < hotlines.size()) {
                PhoneNumber phoneNumber = hotlines.get(index);
                hotlineNames[index] = TextUtils.isEmpty(phoneNumber.getName()) ?
                        AppUtils.newBuilderWithString("Hotline ").append(index + 1).toString() : phoneNumber.getName();
                hotlineNumbers[index] = phoneNumber.getFullNumber();
                index++;
            }
            // position indexes hotlineNumbers in the same order as the names shown, so the tapped
            // label dials its own number.
            callDialog.setItems(hotlineNames, (dialog, position) -> SessionDataHelper.callPhoneNumber(context, hotlineNumbers[position]));

        } else {
            String phoneNumber = hotlines != null && hotlines.size() == 1 ?
                    hotlines.get(0).getFullNumber() : context.getString(R.string.help_phone_number);
            callDialog.setPositiveButton(context.getString(R.string.help_call_positive_button),
                    (dialog, id) -> callPhoneNumber(context, phoneNumber));
        }
        callDialog.show();
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in without placing the call; the
     * tracking event is sent only after startActivity returns, and a device with no dialer is
     * silently ignored.
     */
    public static void callPhoneNumber(Context context, String phoneNumber) {
        if (context == null) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + phoneNumber));
            context.startActivity(intent);
            SessionDataHelper.trackCallHotlineEvent();
        } catch (ActivityNotFoundException e) {
            // no app can handle the dial intent
        }
    }

    /**
     * Never null: a missing company or site list yields an empty list.
     */
    public static List<Site> getCompaniesSites() {
        Company componyData = SessionData.getInstance().getCompany();
        return componyData != null && componyData.getSites() != null ?
                componyData.getSites() : new ArrayList<>();
    }

    /**
     * May return null, and the configured hotline's own list may also be null; callHotline treats
     * both as no hotline and uses the resource number.
     */
    public static List<PhoneNumber> getCompanyHotline() {
        Company componyData = SessionData.getInstance().getCompany();
        if (componyData != null && componyData.getComputedConfiguration() != null
                && componyData.getComputedConfiguration().getHotline() != null) {
            return componyData.getComputedConfiguration().getHotline()
                    .getPhoneNumbers();
        }
        if (ThemeUtils.isCompanyGBH()) {
            // fixed hotlines when the company configuration has none
            ArrayList<PhoneNumber> phoneNumbers = new ArrayList<>();

            PhoneNumber guadeloupeNumber = new PhoneNumber();
            guadeloupeNumber.setName("Guadeloupe");
            guadeloupeNumber.setCountryCode("+590");
            guadeloupeNumber.setNationalNumber("590000000");
            phoneNumbers.add(guadeloupeNumber);

            PhoneNumber martiniqueNumber = new PhoneNumber();
            martiniqueNumber.setName("Martinique");
            martiniqueNumber.setCountryCode("+596");
            martiniqueNumber.setNationalNumber("596000000");
            phoneNumbers.add(martiniqueNumber);

            return phoneNumbers;
        }
        return null;
    }

    /**
     * Null when no member is signed in, the member has no default site id, or no company site has
     * that id; each site's id must be non-null for the comparison.
     */
    @Nullable
    public static Site getDefaultSite() {
        Member member = SessionData.getInstance().getMember();
        if (member == null) {
            return null;
        }
        List<Site> sites = SessionDataHelper.getCompaniesSites();
        if (sites == null) {
            return null;
        }
        Site defaultSite = null;
        String defaultSiteId = SessionData.getInstance().getMember().getDefaultSite();
        if (defaultSiteId != null) {
            for (Site site : sites) {
                if (site.getId().equals(defaultSiteId)) {
                    defaultSite = site;
                    break;
                }
            }
        }
        return defaultSite;
    }

    /**
     * Called by callPhoneNumber after each dial intent that starts.
     */
    public static void trackCallHotlineEvent() {
        Bundle params = new Bundle();
        params.putString("eventCategory", "Help");
        params.putString("eventAction", "CallHotline");
        TrackingUtils.trackEvent(params);
    }
}
