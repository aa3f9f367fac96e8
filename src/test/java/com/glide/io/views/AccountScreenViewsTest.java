/*
 * Inflates account screens under Robolectric with the app theme and drives their custom views
 * directly. Before each test, a personal information form is filled with values that pass
 * validate(). Each form test then breaks one field and expects validate() to return false, often
 * also checking the error placed on that field's inner edit text. Other tests inflate the account,
 * payment and notification screens to check a menu option's status binding, the progress overlay's
 * visibility and stacking, and the segmented control's single choice.
 */
package com.glide.io.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.databinding.DataBindingUtil;

import com.glide.io.R;
import com.glide.io.databinding.ActivityNotificationsSettingsBinding;
import com.glide.io.databinding.ActivityPaymentInformationBinding;
import com.glide.io.databinding.ActivityPersonalInformationBinding;
import com.glide.io.databinding.FragmentMyAccountBinding;
import com.glide.io.databinding.LayoutAccountMenuOptionViewBinding;
import com.glide.io.databinding.LayoutPersonalInformationViewBinding;
import com.glide.io.models.account.MemberStatus;
import com.glide.io.utils.ViewExtensionsKt;
import com.glide.io.views.account.PersonalInformationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * The personal information screen's form (ActivityPersonalInformationBinding.personalInformationView):
 * what validate() refuses before the member is updated; and what the account screens' bound views show.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreenViewsTest {

    private LayoutInflater inflater;
    private PersonalInformationView view;
    private LayoutPersonalInformationViewBinding form;

    @Before
    public void fillInAValidForm() {
        // Wrapping the application in AppTheme lets themed attributes in the inflated layouts
        // resolve.
        inflater = LayoutInflater.from(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        view = ActivityPersonalInformationBinding.inflate(inflater).personalInformationView;
        // The form's fields live in a data-bound layout that is the view's first child, so the
        // binding is read from child 0.
        form = DataBindingUtil.getBinding(view.getChildAt(0));
        form.sivCivility.setSelectedValue("MRS");
        form.tivFirstName.setText("Alice");
        form.tivLastName.setText("Martin");
        // Thirty years is well over the minimum age that a later test crosses.
        form.divBirthday.setDate(yearsAgo(30));
        // The number is given with spaces; the value handed over later is digits only.
        form.phoneNumberInputView.setPhoneNumber("+33", "6 12 34 56 78");
        form.countryInputView.setSelectedCountry("FR");
        form.tivAddress.setText("1 rue de Rivoli");
        form.tivPostalCode.setText("75001");
        form.tivCity.setText("Paris");
        form.chivTermsOfUse.setChecked(true);
        form.chivPrivacyPolicy.setChecked(true);
        form.chivTermsOfSubscription.setChecked(true);
    }

    /**
     * Counts back from the current clock, so the age tests stay relative to the day they run.
     */
    private static Calendar yearsAgo(int years) {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.YEAR, -years);
        return date;
    }

    /**
     * Each input view holds an inner EditText with id edit_text, which is where validate() puts
     * its error message.
     */
    private static EditText editText(View inputView) {
        return inputView.findViewById(R.id.edit_text);
    }

    @Test
    public void aCompleteFormIsValidAndHandsOverItsValues() {
        assertTrue(view.validate());
        assertEquals("MRS", view.getSelectedCivilityValue());
        assertEquals("Alice", view.getEnteredFirstName());
        assertEquals("FR", view.getSelectedCountry().isoCode);
        assertEquals("+33", view.getSelectedPhoneCode());
        // The spaces typed into the number are removed: "6 12 34 56 78" is handed over as
        // "612345678".
        assertEquals("612345678", view.getEnteredPhoneNumber());
        assertEquals(form.divBirthday.getDate(), view.getSelectedBirthday());
    }

    @Test
    public void aRequiredTextLeftEmptyIsRefused() {
        // Text made only of spaces counts as empty for a required field.
        form.tivLastName.setText("  ");
        assertFalse(view.validate());
        assertNotNull(editText(form.tivLastName).getError());
    }

    @Test
    public void aBirthdayUnderTheMinimumAgeIsRefused() {
        // Seventeen years is below the minimum age, and the error shown is the
        // binding_date_too_late text.
        form.divBirthday.setDate(yearsAgo(17));
        assertFalse(view.validate());
        assertEquals(view.getContext().getString(R.string.binding_date_too_late), editText(form.divBirthday).getError().toString());
    }

    @Test
    public void aPostalCodeOutOfTheCountryFormatIsRefused() {
        // Four digits fail the postal code format for the selected country. Switching to BE then
        // makes the same code pass, which shows the rule follows the selected country.
        form.tivPostalCode.setText("7500");
        assertFalse(view.validate());
        assertNotNull(editText(form.tivPostalCode).getError());

        form.countryInputView.setSelectedCountry("BE");
        assertTrue(view.validate());
    }

    @Test
    public void anIncompletePhoneNumberIsRefused() {
        // Too few digits for the +33 code make the phone number invalid.
        form.phoneNumberInputView.setPhoneNumber("+33", "1234");
        assertFalse(view.validate());
    }

    @Test
    public void unacceptedTermsOrNoCivilityAreRefused() {
        // Each acceptance box and the civility are checked on their own. Restoring the privacy box
        // before clearing the civility isolates the second failure.
        form.chivPrivacyPolicy.setChecked(false);
        assertFalse(view.validate());
        form.chivPrivacyPolicy.setChecked(true);
        form.sivCivility.setSelectedValue(null);
        assertFalse(view.validate());
    }

    @Test
    public void theMemberStatusReachesTheAccountMenuOption() {
        FragmentMyAccountBinding account = FragmentMyAccountBinding.inflate(inflater);
        // Binding a status should show the status icon, with the status text as its content
        // description.
        account.amovDrivingLicence.bind(MemberStatus.NOT_APPROVED);

        // The title and icon sit in the option's inner bound layout, which is reached through
        // child 0.
        LayoutAccountMenuOptionViewBinding option = DataBindingUtil.getBinding(account.amovDrivingLicence.getChildAt(0));
        assertEquals(view.getContext().getString(R.string.binding_driving_licence), option.tvTitle.getText().toString());
        assertEquals(View.VISIBLE, option.ivStatus.getVisibility());
        assertEquals(view.getContext().getString(R.string.member_status_not_approved), option.ivStatus.getContentDescription());
    }

    @Test
    public void theProgressOverlayCoversTheScreenWhileARequestRuns() {
        ActivityPaymentInformationBinding screen = ActivityPaymentInformationBinding.inflate(inflater);
        // The overlay is inside the layout from the start but hidden until a request runs.
        View overlay = screen.progressRelativeLayout.findViewById(R.id.progress_view);
        assertEquals(View.GONE, overlay.getVisibility());

        screen.progressRelativeLayout.startAnimating();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // startAnimating moves the overlay to the last child so it draws above every other child.
        assertSame(overlay, screen.progressRelativeLayout.getChildAt(screen.progressRelativeLayout.getChildCount() - 1));
        screen.progressRelativeLayout.stopAnimating();
        assertEquals(View.GONE, overlay.getVisibility());
    }

    @Test
    public void aNotificationDelaySegmentIsChosenAloneAndNotWhileDisabled() {
        ActivityNotificationsSettingsBinding screen = ActivityNotificationsSettingsBinding.inflate(inflater);
        SegmentedControl delays = screen.scDeparture;
        delays.init(Arrays.asList("15 min", "30 min", "45 min"), false);
        delays.setSelectedIndexes(Collections.singletonList(0));
        List<List<Integer>> reported = new ArrayList<>();
        // Each selection change is recorded as the list of selected indexes.
        delays.setOnSelectionChangedListener(reported::add);

        // Clicking another segment replaces the selection instead of adding to it. The listener
        // fires once with [2], and the segment selected before is cleared.
        delays.getChildAt(2).performClick();
        assertEquals(Collections.singletonList(2), delays.getSelectedIndexes());
        assertEquals(Collections.singletonList(Collections.singletonList(2)), reported);
        assertFalse(delays.getChildAt(0).isSelected());

        // While the control is disabled, clicks leave the selection as it was.
        ViewExtensionsKt.setDisabled(delays, true);
        delays.getChildAt(1).performClick();
        assertEquals(Collections.singletonList(2), delays.getSelectedIndexes());
    }
}
