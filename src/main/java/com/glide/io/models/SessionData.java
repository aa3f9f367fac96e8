/*
 * Holds the in-memory state of a user session in one shared instance: the member and company,
 * company custom fields, upcoming and past bookings, and state used by the booking flow. Each
 * mutation of the two booking lists ends by re-sorting that list with its own comparator. The
 * booking in progress is mirrored into PreferenceHelper so that it outlives this object. Network
 * calls through ApiService write their results back into this same instance from callbacks.
 */
package com.glide.io.models;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.glide.io.R;
import com.glide.io.models.account.Company;
import com.glide.io.models.account.Member;
import com.glide.io.models.account.MemberProfile;
import com.glide.io.models.booking.Booking;
import com.glide.io.models.booking.BookingState;
import com.glide.io.models.booking.MemberBookingQuery;
import com.glide.io.models.booking.MemberBookingsResponse;
import com.glide.io.models.booking.SearchBooking;
import com.glide.io.models.booking.SearchBookingResult;
import com.glide.io.models.booking.Site;
import com.glide.io.models.custom_fields.CompanyCustomField;
import com.glide.io.models.custom_fields.CompanyCustomFields;
import com.glide.io.network.ApiService;
import com.glide.io.utils.Log;
import com.glide.io.utils.PreferenceHelper;

import app.booking.sort.BookingSessionPrimaryComparator;
import app.booking.sort.BookingSessionSecondaryComparator;
import app.support.util.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Data of the current application session.
 *
 * @see PreferenceHelper
 */
public final class SessionData {

    /**
     * Created eagerly and returned by getInstance. Most fields are public, but only the setters,
     * for example setMember, carry side effects such as persisting to preferences.
     */
    public static final SessionData INSTANCE = new SessionData();
    public Booking bookingToModify;
    /**
     * Used only as a fallback; getCompany prefers the company attached to the member.
     */
    private Company company;
    public CompanyCustomFields companyCustomFields;
    public Booking currentBooking;
    public boolean inAppMessageOpened;
    public Member member;
    /**
     * Starts non-null, so getSearchBooking returns an object until setSearchBooking is given null.
     */
    public SearchBooking searchBooking = new SearchBooking();
    public SearchBookingResult selectedSharing;
    public boolean shouldShowBookingDynamicHelp;
    public List<MemberProfile> profiles;
    /**
     * Within this class both lists are only changed in place and never reassigned, so a reference
     * obtained from a getter sees later refreshes.
     */
    public ArrayList<Booking> upcomingBookings = new ArrayList<>();
    public ArrayList<Booking> pastBookings = new ArrayList<>();

    /**
     * Compares the start dates of the two bookings by descending order.
     */
    public static int compareStartDateDescending(Booking first, Booking second) {
        // If either booking lacks a start or a start date, the two are treated as equal.
        if (first.getStart() == null ||
                first.getStart().getDate() == null ||
                second.getStart() == null ||
                second.getStart().getDate() == null) {
            return 0;
        }
        // The operands are swapped to get descending order: when first starts earlier than second,
        // the result is positive and first sorts after second.
        return second.getStart().getDate().compareTo(first.getStart().getDate());
    }

    /**
     * Compares the start dates of the two bookings by ascending order.
     */
    public static int compareStartDateAscending(Booking first, Booking second) {
        if (first.getStart() == null ||
                first.getStart().getDate() == null ||
                second.getStart() == null ||
                second.getStart().getDate() == null) {
            // If either booking lacks a start or a start date, the two are treated as equal.
            return 0;
        }
        return first.getStart().getDate().compareTo(second.getStart().getDate());
    }

    /**
     * A static accessor that lets the anonymous callback in refreshUpcomingBookings reach this
     * instance's list.
     */
    public static ArrayList<Booking> getUpcomingBookingsOf(SessionData instance) {
        return instance.upcomingBookings;
    }

    /**
     * Returns its argument so the store can be used inside an expression.
     */
    public static CompanyCustomFields storeCompanyCustomFields(SessionData instance, final CompanyCustomFields customFields) {
        instance.companyCustomFields = customFields;
        return customFields;
    }

    public static SessionData getInstance() {
        return INSTANCE;
    }

    /**
     * Adds the new bookings to past bookings.
     *
     * @param newPastBookings bookings to add.
     */
    public void addPastBookings(@NonNull List<Booking> newPastBookings) {

        boolean changing;
        for (Booking newBooking : newPastBookings) {
            changing = false;
            // The size is read again for each new booking, so bookings appended earlier in this
            // call are searched too. Duplicate ids in the input therefore collapse to the last
            // one.
            for (int i = 0, size = pastBookings.size(); i < size; i++) {
                Booking bookingInPastList = pastBookings.get(i);
                // TextUtils.equals treats two null ids as equal, so a booking with a null id
                // replaces the first past booking that also has a null id.
                if (TextUtils.equals(newBooking.getId(), bookingInPastList.getId())) {
                    changing = true;
                    pastBookings.set(i, newBooking);
                    break;
                }
            }
            if (!changing) {// If not already in the list, add booking.
                pastBookings.add(newBooking);
            }
        }

        // Sorted once, after all merges, rather than after each insert.
        sortPastBookings();
    }

    /**
     * @return booking custom fields of the member company.
     */
    public ArrayList<CompanyCustomField> getBookingCustomFields() {
        // Null until custom fields have been loaded or set.
        return companyCustomFields == null ? null : companyCustomFields.getBookingCustomFields();
    }

    /**
     * @return first upcoming or preferences saved in-progress booking or null.
     */
    public Booking getBookingInProgress() {
        // The in-memory list wins; the stored copy is used only when no upcoming booking reports
        // being in progress.
        for (Booking upcomingBooking : upcomingBookings) {
            if (upcomingBooking.isInProgress()) {
                return upcomingBooking;
            }
        }
        Booking bookingInProgressInPrefs = PreferenceHelper.getInstance()
                .getBookingInProgress();
        // The stored copy can be stale, so it is returned only if it still reports being in
        // progress.
        return bookingInProgressInPrefs == null || !bookingInProgressInPrefs.isInProgress() ?
                null : bookingInProgressInPrefs;
    }

    /**
     * @return booking to modify.
     */
    public Booking getBookingToModify() {
        return bookingToModify;
    }

    /**
     * @return company model of the member.
     */
    public Company getCompany() {
        // The member's company overrides any company set through setCompany.
        if (member != null && member.getCompany() != null) {
            return member.getCompany();
        }
        return company;
    }

    /**
     * @return company custom fields of the member.
     */
    public CompanyCustomFields getCompanyCustomFields() {
        return companyCustomFields;
    }

    /**
     * @return credit card authorization message according to currency.
     */
    public String getCreditCardAuthorizationText(Context context) {
        // The amount is fixed at 2 and prefixed to the symbol, so with symbol "$" the format
        // argument is "2 $".
        return context.getString(R.string.payment_card_authorization_explanation, AppUtils.newBuilderWithString("2 ")
                .append(getCurrencySymbol())
                .toString());
    }

    /**
     * @return currency symbol by default euro.
     */
    public String getCurrencySymbol() {
        // The fallback applies when the member, the company or the currency code is missing;
        // otherwise the company's symbol is returned as is.
        return member != null && member.getCompany() != null && !TextUtils.isEmpty(member.getCompany()
                .getCurrency()) ? member.getCompany().getCurrencySymbol() : "\u20ac";
    }

    /**
     * @return current booking.
     */
    public Booking getCurrentBooking() {
        return currentBooking;
    }

    /**
     * @return connected user information.
     */
    public Member getMember() {
        return member;
    }

    /**
     * @return past bookings of the connected user.
     */
    public ArrayList<Booking> getPastBookings() {
        return pastBookings;
    }

    public List<MemberProfile> getProfiles() {
        return profiles;
    }

    /**
     * @return booking used to search for available sharings.
     */
    public SearchBooking getSearchBooking() {
        return searchBooking;
    }

    /**
     * @return selected sharing model during the booking process.
     */
    public SearchBookingResult getSelectedSharing() {
        return selectedSharing;
    }

    public boolean getShouldShowBookingDynamicHelp() {
        return shouldShowBookingDynamicHelp;
    }

    /**
     * @return profile information custom fields of the member company.
     */
    public ArrayList<CompanyCustomField> getSubscriptionCustomFields() {
        return companyCustomFields == null ? null : companyCustomFields.getSubscriptionCustomFields();
    }

    /**
     * @return list of upcoming bookings.
     */
    public ArrayList<Booking> getUpcomingBookings() {
        return upcomingBookings;
    }

    /**
     * @return true if company custom fields has at least one visible booking custom field.
     */
    public boolean hasBookingCustomFields() {

        ArrayList<CompanyCustomField> bookingCustomFields = getBookingCustomFields();

        // Null and empty lists both count as having no booking fields.
        if (bookingCustomFields == null || bookingCustomFields.isEmpty()) {
            return false;
        }

        // Hidden fields do not count; a single visible field is enough.
        for (CompanyCustomField customField : bookingCustomFields) {

            if (customField.isVisible()) {
                return true;
            }

        }

        return false;
    }

    /**
     * @return true if the member has any upcoming paid bookings.
     */
    public boolean hasPaidUpcomingBookings() {
        // Returns true as soon as one upcoming booking reports isPrivate.
        for (Booking upcomingBooking : upcomingBookings) {
            if (upcomingBooking.isPrivate()) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return true if company custom fields has at least one visible profile information custom field.
     */
    public boolean hasProfileCustomFields() {

        ArrayList<CompanyCustomField> subscriptionCustomFields = getSubscriptionCustomFields();

        // Null and empty lists both count as having no profile fields.
        if (subscriptionCustomFields == null || subscriptionCustomFields.isEmpty()) {
            return false;
        }

        // Hidden fields do not count; a single visible field is enough.
        for (CompanyCustomField customField : subscriptionCustomFields) {

            if (customField.isVisible()) {
                return true;
            }

        }

        return false;
    }

    public boolean isFlexibleSearchEnabled() {

        // A connected member is required even though getCompany could fall back to the stored
        // company field.
        Member connectedMember = getMember();
        if (connectedMember == null) {
            return false;
        } else {
            Company connectedMemberCompany = getCompany();
            // Every link in the chain must be present; a company without a contract gives false.
            return connectedMemberCompany != null
                    && connectedMemberCompany.getContract() != null
                    && connectedMemberCompany.getContract()
                    .isFlexibleSearch();
        }
    }

    /**
     * @return true if the in-app message was opened.
     */
    public boolean isInAppMessageOpened() {
        return inAppMessageOpened;
    }

    public boolean isRmb2cFrance() {
        Company company = getCompany();
        // Objects.equals makes a company with a null id give false rather than throwing.
        return company != null && Objects.equals("fb10f1b9-abb4-483a-a308-8afae9749d57", company.getId());
    }

    /**
     * @return true if the company asks no additional information from the member.
     */
    public Boolean noAdditionalInformation() {
        // Resolved through getCompany, so the member's company takes priority.
        Company company = getCompany();

        if (company == null) {
            // With no company there is nothing extra to collect, so the answer is true.
            return true;
        }

        // Any visible profile custom field means additional information is needed.
        if (hasProfileCustomFields()) {
            return false;
        }

        // When a member is connected, the employer certificate requirement is ignored; without a
        // member, the company must not require a certificate.
        boolean noProfileAndCertificateZoneRequired = member != null || !company.isEmployerCertificateRequired();

        // All three must hold: no manager emails, the certificate condition above, and no Italian
        // invoice system. The result is never null despite the boxed type.
        return !company.isSendEmailsToManager() && noProfileAndCertificateZoneRequired && !company.useItalianInvoiceSystem();
    }

    /**
     * Add the newly created booking to upcoming bookings.
     */
    public void onBookingCreated(Booking newBooking) {
        // Bookings that are null or have no id are ignored, and no duplicate check is made.
        if (newBooking != null && !TextUtils.isEmpty(newBooking.getId())) {
            // Inserting at the front only matters for ties, because the stable sort that follows
            // decides the final position.
            upcomingBookings.add(0, newBooking);
            sortUpcomingBookings();
        }
    }

    /**
     * Update the upcoming or past booking corresponding to the updated booking.
     *
     * @param updatedBooking latest booking to update.
     */
    public void onBookingUpdated(Booking updatedBooking) {

        // Exits early on a missing id, which keeps the getId().equals call further down from
        // failing on a null id.
        if (updatedBooking == null || TextUtils.isEmpty(updatedBooking.getId())) {
            return;
        }

        int index;
        // An upcoming booking is replaced or appended in the upcoming list; any other state moves
        // it into, or updates it within, the past list.
        if (BookingState.UPCOMING.equals(updatedBooking.getState())) {

            index = -1;
            for (int i = 0, size = upcomingBookings.size(); i < size; i++) {
                // The local named member is a Booking and shadows the member field within the
                // loop.
                Booking member = upcomingBookings.get(i);
                if (TextUtils.equals(updatedBooking.getId(), member.getId())) {
                    index = i;
                    break;
                }
            }

            if (index != -1) {
                upcomingBookings.set(index, updatedBooking);
            } else {// If not already in the list, add booking.
                upcomingBookings.add(updatedBooking);
            }

            sortUpcomingBookings();

        } else {

            index = -1;
            // These locals point at the same list objects as the fields, so the changes below
            // affect the session lists.
            final ArrayList<Booking> upcomingBookings = this.upcomingBookings;
            for (int i = 0, size = upcomingBookings.size(); i < size; i++) {
                Booking member = upcomingBookings.get(i);
                if (TextUtils.equals(updatedBooking.getId(), member.getId())) {
                    index = i;
                    break;
                }
            }

            if (index != -1) {
                // A booking that is no longer upcoming leaves the upcoming list and goes to the
                // front of the past list, and the sort then places it.
                upcomingBookings.remove(index);
                pastBookings.add(0, updatedBooking);
                sortPastBookings();
            } else {

                // The booking was not upcoming, so it is merged into the past list by id,
                // replacing a match or being appended.
                index = -1;
                ArrayList<Booking> pastBookings = this.pastBookings;
                for (int i = 0, size = pastBookings.size(); i < size; i++) {
                    Booking member = pastBookings.get(i);
                    if (TextUtils.equals(updatedBooking.getId(), member.getId())) {
                        index = i;
                        break;
                    }
                }

                if (index != -1) {
                    pastBookings.set(index, updatedBooking);
                } else {// If not already in the list, add booking.
                    pastBookings.add(updatedBooking);
                }

                sortPastBookings();
            }
        }

        // Keeps the stored in-progress booking in step with the latest update.
        if (updatedBooking.isInProgress()) {
            PreferenceHelper.getInstance()
                    .setBookingInProgress(updatedBooking);
        } else {
            Booking inProgressBooking = PreferenceHelper.getInstance()
                    .getBookingInProgress();

            // The stored booking is cleared only when it has this same id and the update no longer
            // allows lock or unlock; otherwise it stays.
            if ((updatedBooking.getAllowedActions() == null || !updatedBooking.getAllowedActions()
                    .isLockUnlock()) && inProgressBooking != null && updatedBooking.getId()
                    .equals(inProgressBooking.getId())) {
                PreferenceHelper.getInstance()
                        .setBookingInProgress(null);
            }

        }
    }

    /**
     * Update the booking in progress after refreshing upcoming bookings.
     */
    public void onUpcomingBookingsUpdated() {
        // Stores the first upcoming booking that reports being in progress, and clears the stored
        // booking when there is none or the list is empty.
        if (!upcomingBookings.isEmpty()) {
            boolean found = false;
            for (Booking upcomingBooking : upcomingBookings) {
                if (upcomingBooking.isInProgress()) {
                    found = true;
                    PreferenceHelper.getInstance()
                            .setBookingInProgress(upcomingBooking);
                    break;
                }
            }
            if (!found) {
                PreferenceHelper.getInstance()
                        .setBookingInProgress(null);
            }
        } else {
            PreferenceHelper.getInstance()
                    .setBookingInProgress(null);
        }
    }

    /**
     * Call API to get member bookings.
     *
     * @see #getUpcomingBookings()
     */
    public void refreshUpcomingBookings(@NonNull final Context context, final ApiService.ApiResult<MemberBookingsResponse> apiResult) {

        // Both outcomes are passed on to apiResult when it is non-null. The session list is
        // changed only on success.
        ApiService.getInstance(context)
                .getBookings(MemberBookingQuery.AllUpcomingBookingsQuery, new ApiService.ApiResult<MemberBookingsResponse>() {

                    @Override
                    public void error(com.glide.io.models.booking.Error error) {

                        Log.d(getClass().getName(), "getUpcomingBookings FAILURE");

                        if (apiResult != null) {
                            apiResult.error(error);
                        }

                    }

                    @Override
                    public void success(MemberBookingsResponse response) {

                        Log.d(getClass().getName(), "getUpcomingBookings success");

                        // When a response has no results, the list is left as it was and no
                        // broadcast is sent, but the caller is still notified.
                        if (response.getResults() != null) {

                            // Broadcast the booking update
                            context.sendBroadcast(new Intent("booking.update.broadcast"));

                            // Cleared and refilled in place, so existing references to the list
                            // see the new content.
                            getUpcomingBookingsOf(SessionData.this).clear();
                            getUpcomingBookingsOf(SessionData.this).addAll(response.getResults());
                            onUpcomingBookingsUpdated();
                        }

                        if (apiResult != null) {
                            apiResult.success(response);
                        }

                    }

                });

    }

    /**
     * Calls api to get company custom fields for connected member.
     */
    public void retrieveCompanyCustomFieldsForConnectedMember(Context context, final ApiService.ApiCompletion apiCompletion) {
        // Without a member or a company nothing is requested, and apiCompletion is not called.
        if (member != null && member.getCompany() != null) {
            retrieveCompanyCustomFieldsForCompany(context, member.getCompany().getId(), apiCompletion);
        }
    }

    /**
     * @param bookingToModify booking model to modify.
     */
    public void setBookingToModify(Booking bookingToModify) {
        this.bookingToModify = bookingToModify;
    }

    /**
     * @param company company model.
     */
    public void setCompany(Company company) {
        this.company = company;
    }

    public void setCompanyCustomFields(CompanyCustomFields companyCustomFields) {
        this.companyCustomFields = companyCustomFields;
    }

    /**
     * @param currentBooking current booking.
     */
    public void setCurrentBooking(Booking currentBooking) {
        this.currentBooking = currentBooking;
    }

    /**
     * One-way: this class has no method to set the flag back to false.
     */
    public void setInAppMessageOpened() {
        inAppMessageOpened = true;
    }

    /**
     * Sets the connected user information.
     *
     * @param newMember user information or null.
     */
    public void setMember(Member newMember) {

        // Runs only when the member, its default site, its company and the company's site list are
        // all present.
        if (newMember != null && newMember.getDefaultSite() != null && newMember.getCompany() != null && newMember.getCompany()
                .getSites() != null) {

            int targetSiteIndex = -1;

            int index = 0;
            // Finds the position of the first site whose id matches the default site.
            for (Site site : newMember.getCompany()
                    .getSites()) {
                if (newMember.getDefaultSite()
                        .equals(site.getId())) {
                    targetSiteIndex = index;
                    break;
                }
                index++;
            }
            if (targetSiteIndex >= 0) {
                // Moves the default site to the front, so sites [A, B, C] with default B become
                // [B, A, C]. The member's own list is changed in place, and with no match the
                // order is kept.
                Site targetSite = newMember.getCompany()
                        .getSites()
                        .get(targetSiteIndex);
                newMember.getCompany()
                        .getSites()
                        .remove(targetSiteIndex);
                newMember.getCompany()
                        .getSites()
                        .add(0, targetSite);
            }
        }

        // Stores the company id, or null when there is no member or no company, before the member
        // is stored.
        PreferenceHelper.getInstance()
                .setLastConnectedUserCompanyId(newMember == null || newMember.getCompany() == null ? null : newMember.getCompany()
                        .getId());

        PreferenceHelper.getInstance()
                .setMember(newMember);

        // The field is set last, after both preference writes.
        member = newMember;
    }

    public void setProfiles(List<MemberProfile> profiles) {
        this.profiles = profiles;
    }

    /**
     * @param searchBooking booking used to search sharings.
     */
    public void setSearchBooking(SearchBooking searchBooking) {
        this.searchBooking = searchBooking;
    }

    /**
     * @param selectedSharing sharing model selected by the connected user during the booking process.
     */
    public void setSelectedSharing(SearchBookingResult selectedSharing) {
        this.selectedSharing = selectedSharing;
    }

    public void setShouldShowBookingDynamicHelp(boolean shouldShow) {
        shouldShowBookingDynamicHelp = shouldShow;
    }

    private void retrieveCompanyCustomFieldsForCompany(final Context context, String companyId, final ApiService.ApiCompletion callback) {

        // With no context, the method returns without making a request or calling the callback.
        if (context == null) {
            return;
        }

        ApiService
                .getInstance(context)
                .getCompanyCustomFields(
                        companyId,
                        new ApiService.ApiResult<CompanyCustomFields>() {
                            @Override
                            public void error(com.glide.io.models.booking.Error error) {

                                // On error, the previously stored custom fields are kept, and the
                                // callback still runs so the caller can continue.
                                Log.e(getClass().getName(), "Error loading company custom fields");

                                if (callback != null) {
                                    callback.completed();
                                }

                            }


                            @Override
                            public void success(CompanyCustomFields companyCustomFields) {

                                // Stores whatever the API returned, which replaces any earlier
                                // value.
                                storeCompanyCustomFields(SessionData.this, companyCustomFields);

                                if (callback != null) {
                                    callback.completed();
                                }

                            }

                        }
                );

    }

    /**
     * Past bookings use the primary comparator.
     */
    private void sortPastBookings() {
        Collections.sort(pastBookings, BookingSessionPrimaryComparator.INSTANCE);
    }

    /**
     * Upcoming bookings use the secondary comparator, which is a different ordering from the one
     * used for past bookings.
     */
    private void sortUpcomingBookings() {
        Collections.sort(upcomingBookings, BookingSessionSecondaryComparator.INSTANCE);
    }

}
