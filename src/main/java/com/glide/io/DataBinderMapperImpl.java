/*
 * Picks and builds the data-binding class for each of the app's 42 layouts from a layout resource
 * id and an inflated root view, and maps a tag string back to its layout resource id. Three static
 * tables share the work. INTERNAL_LAYOUT_ID_LOOKUP turns R.layout ids into local ids 1 to 42,
 * which drive the switch in the one-view getDataBinder. InnerLayoutIdLookup turns tag strings into
 * R.layout ids for getLayoutId, and InnerBrLookup gives names for binding variable ids in
 * convertBrIdToString. The tables are filled by static initializers when their classes load, so no
 * setup call is needed, and unlisted layouts or tags yield null or 0.
 */
package com.glide.io;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.glide.io.databinding.ActivityAdditionalInformationBindingImpl;
import com.glide.io.databinding.ActivityChangePasswordBindingImpl;
import com.glide.io.databinding.ActivityDrivingLicenseBindingImpl;
import com.glide.io.databinding.ActivityIdentityDocumentBindingImpl;
import com.glide.io.databinding.ActivityMemberProfilesBindingImpl;
import com.glide.io.databinding.ActivityNotificationsSettingsBindingImpl;
import com.glide.io.databinding.ActivityNpsBindingImpl;
import com.glide.io.databinding.ActivityPaymentInformationBindingImpl;
import com.glide.io.databinding.ActivityPersonalInformationBindingImpl;
import com.glide.io.databinding.ActivityProfileLanguageBindingImpl;
import com.glide.io.databinding.ActivityRegistrationBindingImpl;
import com.glide.io.databinding.ActivityRegistrationSuccessBindingImpl;
import com.glide.io.databinding.ActivitySelfieBindingImpl;
import com.glide.io.databinding.ActivityTechnicianAccessBindingImpl;
import com.glide.io.databinding.ActivityWelcomeTestDriveBindingImpl;
import com.glide.io.databinding.FragmentMyAccountBindingImpl;
import com.glide.io.databinding.FragmentSsoEmailBindingImpl;
import com.glide.io.databinding.LayoutAccountMenuOptionViewBindingImpl;
import com.glide.io.databinding.LayoutAdditionalInformationViewBindingImpl;
import com.glide.io.databinding.LayoutCheckmarkInputViewBindingImpl;
import com.glide.io.databinding.LayoutCountryInputViewBindingImpl;
import com.glide.io.databinding.LayoutDateInputViewBindingImpl;
import com.glide.io.databinding.LayoutDrivingLicenceViewBindingImpl;
import com.glide.io.databinding.LayoutEmailPasswordViewBindingImpl;
import com.glide.io.databinding.LayoutIdentityDocumentViewBindingImpl;
import com.glide.io.databinding.LayoutImageInputViewBindingImpl;
import com.glide.io.databinding.LayoutListSearchResultsViewBindingImpl;
import com.glide.io.databinding.LayoutMemberProfileViewBindingImpl;
import com.glide.io.databinding.LayoutPaymentCardViewBindingImpl;
import com.glide.io.databinding.LayoutPaymentInformationViewBindingImpl;
import com.glide.io.databinding.LayoutPersonalInformationViewBindingImpl;
import com.glide.io.databinding.LayoutPhoneNumberInputViewBindingImpl;
import com.glide.io.databinding.LayoutProgressRelativeLayoutBindingImpl;
import com.glide.io.databinding.LayoutSegmentedInputViewBindingImpl;
import com.glide.io.databinding.LayoutSelfieViewBindingImpl;
import com.glide.io.databinding.LayoutSubtitleButtonBindingImpl;
import com.glide.io.databinding.LayoutSwitchInputViewBindingImpl;
import com.glide.io.databinding.LayoutTextInputViewBindingImpl;
import com.glide.io.databinding.ListItemProfileLanguageBindingImpl;
import com.glide.io.databinding.RecyclerItemListSearchResultHeaderBindingImpl;
import com.glide.io.databinding.RecyclerItemListSearchResultItemBindingImpl;
import com.glide.io.databinding.RecyclerItemTechnicianVehicleBindingImpl;

import app.support.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Adding a layout means keeping four places in agreement: a new LAYOUT_ constant, its put into
 * INTERNAL_LAYOUT_ID_LOOKUP, a case in the one-view getDataBinder, and its tag string in
 * InnerLayoutIdLookup. A constant that is missing from the lookup is never reached. A lookup entry
 * with no matching case falls out of the switch, so getDataBinder returns null for that layout
 * instead of a binding.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Local ids start at 1, not 0, because SparseIntArray.get returns 0 for a missing key.
   * getDataBinder treats any result above 0 as a known layout, so no layout may be given 0.
   */
  public static final int LAYOUT_ACTIVITYADDITIONALINFORMATION = 1;

  public static final int LAYOUT_ACTIVITYCHANGEPASSWORD = 2;

  public static final int LAYOUT_ACTIVITYDRIVINGLICENSE = 3;

  public static final int LAYOUT_ACTIVITYIDENTITYDOCUMENT = 4;

  public static final int LAYOUT_ACTIVITYMEMBERPROFILES = 5;

  public static final int LAYOUT_ACTIVITYNOTIFICATIONSSETTINGS = 6;

  /**
   * Each of these values is used directly as a case label below, so two constants with the same
   * value would stop the switch from compiling.
   */
  public static final int LAYOUT_ACTIVITYNPS = 7;

  public static final int LAYOUT_ACTIVITYPAYMENTINFORMATION = 8;

  public static final int LAYOUT_ACTIVITYPERSONALINFORMATION = 9;

  public static final int LAYOUT_ACTIVITYPROFILELANGUAGE = 10;

  public static final int LAYOUT_ACTIVITYREGISTRATION = 11;

  public static final int LAYOUT_ACTIVITYREGISTRATIONSUCCESS = 12;

  public static final int LAYOUT_ACTIVITYSELFIE = 13;

  public static final int LAYOUT_ACTIVITYTECHNICIANACCESS = 14;

  public static final int LAYOUT_ACTIVITYWELCOMETESTDRIVE = 15;

  /**
   * Fragment layouts come after the activity layouts. Numbering follows the layout file names in
   * sorted order, but the code only needs the values to be unique and positive.
   */
  public static final int LAYOUT_FRAGMENTMYACCOUNT = 16;

  public static final int LAYOUT_FRAGMENTSSOEMAIL = 17;

  /**
   * Reusable view layouts take 18 to 38, continuing the same sorted order.
   */
  public static final int LAYOUT_LAYOUTACCOUNTMENUOPTIONVIEW = 18;

  public static final int LAYOUT_LAYOUTADDITIONALINFORMATIONVIEW = 19;

  public static final int LAYOUT_LAYOUTCHECKMARKINPUTVIEW = 20;

  public static final int LAYOUT_LAYOUTCOUNTRYINPUTVIEW = 21;

  public static final int LAYOUT_LAYOUTDATEINPUTVIEW = 22;

  public static final int LAYOUT_LAYOUTDRIVINGLICENCEVIEW = 23;

  public static final int LAYOUT_LAYOUTEMAILPASSWORDVIEW = 24;

  public static final int LAYOUT_LAYOUTIDENTITYDOCUMENTVIEW = 25;

  public static final int LAYOUT_LAYOUTIMAGEINPUTVIEW = 26;

  public static final int LAYOUT_LAYOUTLISTSEARCHRESULTSVIEW = 27;

  public static final int LAYOUT_LAYOUTMEMBERPROFILEVIEW = 28;

  public static final int LAYOUT_LAYOUTPAYMENTCARDVIEW = 29;

  public static final int LAYOUT_LAYOUTPAYMENTINFORMATIONVIEW = 30;

  public static final int LAYOUT_LAYOUTPERSONALINFORMATIONVIEW = 31;

  public static final int LAYOUT_LAYOUTPHONENUMBERINPUTVIEW = 32;

  /**
   * The value only has to match the one stored for R.layout.layout_progress_relative_layout in the
   * lookup table below. The switch reaches its case through that table, never through the resource
   * id itself.
   */
  public static final int LAYOUT_LAYOUTPROGRESSRELATIVELAYOUT = 33;

  public static final int LAYOUT_LAYOUTSEGMENTEDINPUTVIEW = 34;

  public static final int LAYOUT_LAYOUTSELFIEVIEW = 35;

  public static final int LAYOUT_LAYOUTSUBTITLEBUTTON = 36;

  public static final int LAYOUT_LAYOUTSWITCHINPUTVIEW = 37;

  public static final int LAYOUT_LAYOUTTEXTINPUTVIEW = 38;

  /**
   * List and recycler item layouts take the last four ids, 39 to 42.
   */
  public static final int LAYOUT_LISTITEMPROFILELANGUAGE = 39;

  public static final int LAYOUT_RECYCLERITEMLISTSEARCHRESULTHEADER = 40;

  public static final int LAYOUT_RECYCLERITEMLISTSEARCHRESULTITEM = 41;

  /**
   * 42 is the highest local id and equals the number of layouts. It is also the initial size given
   * to both lookup tables.
   */
  public static final int LAYOUT_RECYCLERITEMTECHNICIANVEHICLE = 42;

  // Maps layout resource ids to the local ids used by getDataBinder
  public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(42);

  static {
    // Keys are R.layout resource ids, and values are the local ids declared above. A repeated key
    // would overwrite the earlier entry in the SparseIntArray, so each layout must appear once.
    // For example, R.layout.activity_additional_information maps to 1.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_additional_information, LAYOUT_ACTIVITYADDITIONALINFORMATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_change_password, LAYOUT_ACTIVITYCHANGEPASSWORD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_driving_license, LAYOUT_ACTIVITYDRIVINGLICENSE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_identity_document, LAYOUT_ACTIVITYIDENTITYDOCUMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_member_profiles, LAYOUT_ACTIVITYMEMBERPROFILES);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_notifications_settings, LAYOUT_ACTIVITYNOTIFICATIONSSETTINGS);
    // R.layout.activity_nps is stored with value 7, which later selects the LAYOUT_ACTIVITYNPS
    // case in getDataBinder.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_nps, LAYOUT_ACTIVITYNPS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_payment_information, LAYOUT_ACTIVITYPAYMENTINFORMATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_personal_information, LAYOUT_ACTIVITYPERSONALINFORMATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_profile_language, LAYOUT_ACTIVITYPROFILELANGUAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_registration, LAYOUT_ACTIVITYREGISTRATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_registration_success, LAYOUT_ACTIVITYREGISTRATIONSUCCESS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_selfie, LAYOUT_ACTIVITYSELFIE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_technician_access, LAYOUT_ACTIVITYTECHNICIANACCESS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_welcome_test_drive, LAYOUT_ACTIVITYWELCOMETESTDRIVE);
    // Fragment layouts are registered the same way as activities. The mapper does not care which
    // kind of component inflates the view.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_my_account, LAYOUT_FRAGMENTMYACCOUNT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_sso_email, LAYOUT_FRAGMENTSSOEMAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_account_menu_option_view, LAYOUT_LAYOUTACCOUNTMENUOPTIONVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_additional_information_view, LAYOUT_LAYOUTADDITIONALINFORMATIONVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_checkmark_input_view, LAYOUT_LAYOUTCHECKMARKINPUTVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_country_input_view, LAYOUT_LAYOUTCOUNTRYINPUTVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_date_input_view, LAYOUT_LAYOUTDATEINPUTVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_driving_licence_view, LAYOUT_LAYOUTDRIVINGLICENCEVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_email_password_view, LAYOUT_LAYOUTEMAILPASSWORDVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_identity_document_view, LAYOUT_LAYOUTIDENTITYDOCUMENTVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_image_input_view, LAYOUT_LAYOUTIMAGEINPUTVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_list_search_results_view, LAYOUT_LAYOUTLISTSEARCHRESULTSVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_member_profile_view, LAYOUT_LAYOUTMEMBERPROFILEVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_payment_card_view, LAYOUT_LAYOUTPAYMENTCARDVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_payment_information_view, LAYOUT_LAYOUTPAYMENTINFORMATIONVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_personal_information_view, LAYOUT_LAYOUTPERSONALINFORMATIONVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_phone_number_input_view, LAYOUT_LAYOUTPHONENUMBERINPUTVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_progress_relative_layout, LAYOUT_LAYOUTPROGRESSRELATIVELAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_segmented_input_view, LAYOUT_LAYOUTSEGMENTEDINPUTVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_selfie_view, LAYOUT_LAYOUTSELFIEVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_subtitle_button, LAYOUT_LAYOUTSUBTITLEBUTTON);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_switch_input_view, LAYOUT_LAYOUTSWITCHINPUTVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_text_input_view, LAYOUT_LAYOUTTEXTINPUTVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.list_item_profile_language, LAYOUT_LISTITEMPROFILELANGUAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.recycler_item_list_search_result_header, LAYOUT_RECYCLERITEMLISTSEARCHRESULTHEADER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.recycler_item_list_search_result_item, LAYOUT_RECYCLERITEMLISTSEARCHRESULTITEM);
    // This is the last of the 42 puts. After the static block runs, the table is only read,
    // through get in getDataBinder.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.recycler_item_technician_vehicle, LAYOUT_RECYCLERITEMTECHNICIANVEHICLE);
  }

  /**
   * Chooses the binding for a single root view in two stages. The resource id is first turned into
   * a local id, then the view's tag must equal the tag string expected for that layout. Only when
   * both match is the binding constructed with the given component and view. The result is null
   * for layouts this mapper does not list, and an exception for a listed layout whose view carries
   * a missing or wrong tag.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // A layoutId that was never put into the table returns 0 here, not an exception. Layouts that
    // belong to other mappers therefore skip straight to the final return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Only positive local ids go on to the tag checks. A 0 from a missed lookup leaves the switch
    // unvisited.
    if(localizedLayoutId > 0) {
      // The tag is read only after the layout is known, so views from unlisted layouts are never
      // required to carry a tag.
      final Object tag = view.getTag();
      // A listed layout whose root view has no tag cannot be matched to any binding. This stops
      // with a RuntimeException rather than returning null, so callers see the failure right away.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // The switch has no default. Each of the 42 cases either returns a new binding or throws, so
      // control only reaches the final return null when no case matched at all.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYADDITIONALINFORMATION: {
          // Calling equals on the literal works for any tag object, including non-String tags,
          // which simply fail the match. The tag must equal the whole string exactly, including
          // the layout/ prefix and the _0 suffix, or the case throws.
          if ("layout/activity_additional_information_0".equals(tag)) {
            return new ActivityAdditionalInformationBindingImpl(component, view);
          }
          // The message is built by AppUtils.concatStringObject from a fixed prefix that names the
          // expected layout and from the tag actually received. This lets a mismatch be traced to
          // the view that carried it.
          throw new IllegalArgumentException(AppUtils.concatStringObject("The tag for activity_additional_information is invalid. Received: ", tag));
        }
        case  LAYOUT_ACTIVITYCHANGEPASSWORD: {
          if ("layout/activity_change_password_0".equals(tag)) {
            return new ActivityChangePasswordBindingImpl(component, view);
          }
          throw new IllegalArgumentException(AppUtils.concatStringObject("The tag for activity_change_password is invalid. Received: ", tag));
        }
        case  LAYOUT_ACTIVITYDRIVINGLICENSE: {
          if ("layout/activity_driving_license_0".equals(tag)) {
            return new ActivityDrivingLicenseBindingImpl(component, view);
          }
          throw new IllegalArgumentException(AppUtils.concatStringObject("The tag for activity_driving_license is invalid. Received: ", tag));
        }
        case  LAYOUT_ACTIVITYIDENTITYDOCUMENT: {
          if ("layout/activity_identity_document_0".equals(tag)) {
            return new ActivityIdentityDocumentBindingImpl(component, view);
          }
          throw new IllegalArgumentException(AppUtils.concatStringObject("The tag for activity_identity_document is invalid. Received: ", tag));
        }
        case  LAYOUT_ACTIVITYMEMBERPROFILES: {
          if ("layout/activity_member_profiles_0".equals(tag)) {
            return new ActivityMemberProfilesBindingImpl(component, view);
          }
          throw new IllegalArgumentException(AppUtils.concatStringObject("The tag for activity_member_profiles is invalid. Received: ", tag));
        }
        case  LAYOUT_ACTIVITYNOTIFICATIONSSETTINGS: {
          if ("layout/activity_notifications_settings_0".equals(tag)) {
            return new ActivityNotificationsSettingsBindingImpl(component, view);
          }
          throw new IllegalArgumentException(AppUtils.concatStringObject("The tag for activity_notifications_settings is invalid. Received: ", tag));
        }
        // Worked case: getDataBinder(component, view, R.layout.activity_nps) finds local id 7 and
        // lands here. If the view's tag is "layout/activity_nps_0", a new ActivityNpsBindingImpl
        // is returned. Any other non-null tag throws IllegalArgumentException.
        case  LAYOUT_ACTIVITYNPS: {
          if ("layout/activity_nps_0".equals(tag)) {
            return new ActivityNpsBindingImpl(component, view);
          }
          throw new IllegalArgumentException(AppUtils.concatStringObject("The tag for activity_nps is invalid. Received: ", tag));
        }
        case  LAYOUT_ACTIVITYPAYMENTINFORMATION: {
          if ("layout/activity_payment_information_0".equals(tag)) {
            return new ActivityPaymentInformationBindingImpl(component, view);
          }
          throw new IllegalArgumentException(AppUtils.concatStringObject("The tag for activity_payment_information is invalid. Received: ", tag));
        }
        case  LAYOUT_ACTIVITYPERSONALINFORMATION: {
          if ("layout/activity_personal_information_0".equals(tag)) {
            return new ActivityPersonalInformationBindingImpl(component, view);
          }
          throw new IllegalArgumentException(AppUtils.concatStringObject("The tag for activity_personal_information is invalid. Received: ", tag));
        }
        case  LAYOUT_ACTIVITYPROFILELANGUAGE: {
          if ("layout/activity_profile_language_0".equals(tag)) {
            return new ActivityProfileLanguageBindingImpl(component, view);
          }
          throw new IllegalArgumentException(AppUtils.concatStringObject("The tag for activity_profile_language is invalid. Received: ", tag));
        }
        case  LAYOUT_ACTIVITYREGISTRATION: {
          if ("layout/activity_registration_0".equals(tag)) {
            return new ActivityRegistrationBindingImpl(component, view);
          }
          throw new IllegalArgumentException(AppUtils.concatStringObject("The tag for activity_registration is invalid. Received: ", tag));
        }
        case  LAYOUT_ACTIVITYREGISTRATIONSUCCESS: {
          if ("layout/activity_registration_success_0".equals(tag)) {
            return new ActivityRegistrationSuccessBindingImpl(component, view);
          }
          throw new IllegalArgumentException(AppUtils.concatStringObject("The tag for activity_registration_success is invalid. Received: ", tag));
        }
        case  LAYOUT_ACTIVITYSELFIE: {
          if ("layout/activity_selfie_0".equals(tag)) {
            return new ActivitySelfieBindingImpl(component, view);
          }
          throw new IllegalArgumentException(AppUtils.concatStringObject("The tag for activity_selfie is invalid. Received: ", tag));
        }
        case  LAYOUT_ACTIVITYTECHNICIANACCESS: {
          if ("layout/activity_technician_access_0".equals(tag)) {
            return new ActivityTechnicianAccessBindingImpl(component, view);
          }
          throw new IllegalArgumentException(AppUtils.concatStringObject("The tag for activity_technician_access is invalid. Received: ", tag));
        }
        case  LAYOUT_ACTIVITYWELCOMETESTDRIVE: {
          if ("layout/activity_welcome_test_drive_0".equals(tag)) {
            return new ActivityWelcomeTestDriveBindingImpl(component, view);
          }
          throw new IllegalArgumentException(AppUtils.concatStringObject("The tag for activity_welcome_test_drive is invalid. Received: ", tag));
        }
        // Fragment layouts follow the same rule as activities: a tag match builds the binding, and
        // anything else throws.
        case  LAYOUT_FRAGMENTMYACCOUNT: {
          if ("layout/fragment_my_account_0".equals(tag)) {
            return new FragmentMyAccountBindingImpl(component, view);
          }
          throw new IllegalArgumentException(AppUtils.concatStringObject("The tag for fragment_my_account is invalid. Received: ", tag));
        }
        case  LAYOUT_FRAGMENTSSOEMAIL: {
          if ("layout/fragment_sso_email_0".equals(tag)) {
            return new FragmentSsoEmailBindingImpl(component, view);
          }
          throw new IllegalArgumentException(AppUtils.concatStringObject("The tag for fragment_sso_email is invalid. Received: ", tag));
        }
        // The layout_ cases cover reusable views. Each one still needs its own exact tag, so
        // sharing a binding class between layouts would need separate cases.
        case  LAYOUT_LAYOUTACCOUNTMENUOPTIONVIEW: {
          if ("layout/layout_account_menu_option_view_0".equals(tag)) {
            return new LayoutAccountMenuOptionViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException(AppUtils.concatStringObject("The tag for layout_account_menu_option_view is invalid. Received: ", tag));
        }
        case  LAYOUT_LAYOUTADDITIONALINFORMATIONVIEW: {
          if ("layout/layout_additional_information_view_0".equals(tag)) {
            return new LayoutAdditionalInformationViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException(AppUtils.concatStringObject("The tag for layout_additional_information_view is invalid. Received: ", tag));
        }
        case  LAYOUT_LAYOUTCHECKMARKINPUTVIEW: {
          if ("layout/layout_checkmark_input_view_0".equals(tag)) {
            return new LayoutCheckmarkInputViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException(AppUtils.concatStringObject("The tag for layout_checkmark_input_view is invalid. Received: ", tag));
        }
        case  LAYOUT_LAYOUTCOUNTRYINPUTVIEW: {
          if ("layout/layout_country_input_view_0".equals(tag)) {
            return new LayoutCountryInputViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException(AppUtils.concatStringObject("The tag for layout_country_input_view is invalid. Received: ", tag));
        }
        case  LAYOUT_LAYOUTDATEINPUTVIEW: {
          if ("layout/layout_date_input_view_0".equals(tag)) {
            return new LayoutDateInputViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException(AppUtils.concatStringObject("The tag for layout_date_input_view is invalid. Received: ", tag));
        }
        case  LAYOUT_LAYOUTDRIVINGLICENCEVIEW: {
          if ("layout/layout_driving_licence_view_0".equals(tag)) {
            return new LayoutDrivingLicenceViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException(AppUtils.concatStringObject("The tag for layout_driving_licence_view is invalid. Received: ", tag));
        }
        case  LAYOUT_LAYOUTEMAILPASSWORDVIEW: {
          if ("layout/layout_email_password_view_0".equals(tag)) {
            return new LayoutEmailPasswordViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException(AppUtils.concatStringObject("The tag for layout_email_password_view is invalid. Received: ", tag));
        }
        case  LAYOUT_LAYOUTIDENTITYDOCUMENTVIEW: {
          if ("layout/layout_identity_document_view_0".equals(tag)) {
            return new LayoutIdentityDocumentViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException(AppUtils.concatStringObject("The tag for layout_identity_document_view is invalid. Received: ", tag));
        }
        case  LAYOUT_LAYOUTIMAGEINPUTVIEW: {
          if ("layout/layout_image_input_view_0".equals(tag)) {
            return new LayoutImageInputViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException(AppUtils.concatStringObject("The tag for layout_image_input_view is invalid. Received: ", tag));
        }
        // Each case constructs a new binding on every call. The mapper holds no reference to
        // bindings it has returned, so repeated calls for the same view give separate objects.
        case  LAYOUT_LAYOUTLISTSEARCHRESULTSVIEW: {
          if ("layout/layout_list_search_results_view_0".equals(tag)) {
            return new LayoutListSearchResultsViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException(AppUtils.concatStringObject("The tag for layout_list_search_results_view is invalid. Received: ", tag));
        }
        case  LAYOUT_LAYOUTMEMBERPROFILEVIEW: {
          if ("layout/layout_member_profile_view_0".equals(tag)) {
            return new LayoutMemberProfileViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException(AppUtils.concatStringObject("The tag for layout_member_profile_view is invalid. Received: ", tag));
        }
        case  LAYOUT_LAYOUTPAYMENTCARDVIEW: {
          if ("layout/layout_payment_card_view_0".equals(tag)) {
            return new LayoutPaymentCardViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException(AppUtils.concatStringObject("The tag for layout_payment_card_view is invalid. Received: ", tag));
        }
        case  LAYOUT_LAYOUTPAYMENTINFORMATIONVIEW: {
          if ("layout/layout_payment_information_view_0".equals(tag)) {
            return new LayoutPaymentInformationViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException(AppUtils.concatStringObject("The tag for layout_payment_information_view is invalid. Received: ", tag));
        }
        case  LAYOUT_LAYOUTPERSONALINFORMATIONVIEW: {
          if ("layout/layout_personal_information_view_0".equals(tag)) {
            return new LayoutPersonalInformationViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException(AppUtils.concatStringObject("The tag for layout_personal_information_view is invalid. Received: ", tag));
        }
        case  LAYOUT_LAYOUTPHONENUMBERINPUTVIEW: {
          if ("layout/layout_phone_number_input_view_0".equals(tag)) {
            return new LayoutPhoneNumberInputViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException(AppUtils.concatStringObject("The tag for layout_phone_number_input_view is invalid. Received: ", tag));
        }
        case  LAYOUT_LAYOUTPROGRESSRELATIVELAYOUT: {
          if ("layout/layout_progress_relative_layout_0".equals(tag)) {
            return new LayoutProgressRelativeLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException(AppUtils.concatStringObject("The tag for layout_progress_relative_layout is invalid. Received: ", tag));
        }
        case  LAYOUT_LAYOUTSEGMENTEDINPUTVIEW: {
          if ("layout/layout_segmented_input_view_0".equals(tag)) {
            return new LayoutSegmentedInputViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException(AppUtils.concatStringObject("The tag for layout_segmented_input_view is invalid. Received: ", tag));
        }
        case  LAYOUT_LAYOUTSELFIEVIEW: {
          if ("layout/layout_selfie_view_0".equals(tag)) {
            return new LayoutSelfieViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException(AppUtils.concatStringObject("The tag for layout_selfie_view is invalid. Received: ", tag));
        }
        case  LAYOUT_LAYOUTSUBTITLEBUTTON: {
          if ("layout/layout_subtitle_button_0".equals(tag)) {
            return new LayoutSubtitleButtonBindingImpl(component, view);
          }
          throw new IllegalArgumentException(AppUtils.concatStringObject("The tag for layout_subtitle_button is invalid. Received: ", tag));
        }
        case  LAYOUT_LAYOUTSWITCHINPUTVIEW: {
          if ("layout/layout_switch_input_view_0".equals(tag)) {
            return new LayoutSwitchInputViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException(AppUtils.concatStringObject("The tag for layout_switch_input_view is invalid. Received: ", tag));
        }
        case  LAYOUT_LAYOUTTEXTINPUTVIEW: {
          if ("layout/layout_text_input_view_0".equals(tag)) {
            return new LayoutTextInputViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException(AppUtils.concatStringObject("The tag for layout_text_input_view is invalid. Received: ", tag));
        }
        // List item layouts go through the same tag check, so each item view inflated from this
        // layout must carry the "layout/list_item_profile_language_0" tag.
        case  LAYOUT_LISTITEMPROFILELANGUAGE: {
          if ("layout/list_item_profile_language_0".equals(tag)) {
            return new ListItemProfileLanguageBindingImpl(component, view);
          }
          throw new IllegalArgumentException(AppUtils.concatStringObject("The tag for list_item_profile_language is invalid. Received: ", tag));
        }
        case  LAYOUT_RECYCLERITEMLISTSEARCHRESULTHEADER: {
          if ("layout/recycler_item_list_search_result_header_0".equals(tag)) {
            return new RecyclerItemListSearchResultHeaderBindingImpl(component, view);
          }
          throw new IllegalArgumentException(AppUtils.concatStringObject("The tag for recycler_item_list_search_result_header is invalid. Received: ", tag));
        }
        case  LAYOUT_RECYCLERITEMLISTSEARCHRESULTITEM: {
          if ("layout/recycler_item_list_search_result_item_0".equals(tag)) {
            return new RecyclerItemListSearchResultItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException(AppUtils.concatStringObject("The tag for recycler_item_list_search_result_item is invalid. Received: ", tag));
        }
        // This is the last case, local id 42, the highest value INTERNAL_LAYOUT_ID_LOOKUP can
        // return.
        case  LAYOUT_RECYCLERITEMTECHNICIANVEHICLE: {
          if ("layout/recycler_item_technician_vehicle_0".equals(tag)) {
            return new RecyclerItemTechnicianVehicleBindingImpl(component, view);
          }
          throw new IllegalArgumentException(AppUtils.concatStringObject("The tag for recycler_item_technician_vehicle is invalid. Received: ", tag));
        }
      }
    }
    // Reached only when the lookup returned 0, meaning the layout is not one of the 42 listed
    // here.
    return null;
  }

  /**
   * Handles requests that supply several root views. A null or empty array returns null before any
   * lookup. For a listed layout, the first view must carry a tag or a RuntimeException is thrown.
   * In every path that does not throw, the result is null, because no listed layout has a
   * multi-view binding in this mapper.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Checking length before indexing keeps views[0] below from throwing on an empty array.
    if(views == null || views.length == 0) {
      return null;
    }
    // The same lookup as the one-view method is used, so an unlisted layoutId gives 0 and skips
    // the tag check.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is examined. Tags on the other views in the array are not read.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    // Any call that did not throw returns null here, whether or not the layout was found.
    return null;
  }

  /**
   * Maps a view tag back to its R.layout resource id through InnerLayoutIdLookup. This is the
   * reverse of the tag check in getDataBinder. For example, "layout/fragment_sso_email_0" gives
   * R.layout.fragment_sso_email, which INTERNAL_LAYOUT_ID_LOOKUP then maps to 17. A null tag or
   * any tag not in the table gives 0.
   */
  @Override
  public int getLayoutId(String tag) {
    // The null check comes before the lookup, so a null tag returns 0 without touching the map.
    if (tag == null) {
      return 0;
    }
    // The lookup needs an exact string match, with no trimming or case folding. A tag missing its
    // _0 suffix, for instance, is not found.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // The Integer is compared with null before unboxing. Unboxing a missing entry directly would
    // throw NullPointerException, so the null case is turned into 0 instead.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Names a binding variable id through InnerBrLookup. Only id 0 is present, giving "_all". Every
   * other id returns null, since SparseArray.get returns null for absent keys.
   */
  @Override
  public String convertBrIdToString(int localId) {
    // The value is returned as found, with no fallback, so callers receive null for ids other than
    // 0.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Returns the other mappers this one depends on. Here that is exactly one mapper, from the data
   * binding base adapters library. A new instance is created on each call.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The list is sized for its single entry and is built fresh, so callers may change it without
    // affecting later calls.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // The class is fully qualified because its simple name is the same as this class's own name,
    // so an import would clash.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Holds the table that convertBrIdToString reads. It is filled once when the nested class first
   * loads.
   */
  public static class InnerBrLookup {
    /**
     * The initial capacity of 1 matches the one entry put below.
     */
    public static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      // Id 0 is given the name "_all". It is the only binding variable id this mapper can name.
      sKeys.put(0, "_all");
    }
  }

  /**
   * Holds the tag-to-resource table for getLayoutId. Being a separate nested class, it is loaded
   * only when getLayoutId first reads sKeys, not when the outer class loads.
   */
  public static class InnerLayoutIdLookup {
    /**
     * 42 is an initial capacity hint, not a limit. HashMap grows past its load factor as needed,
     * so entries beyond 42 are still kept.
     */
    public static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(42);

    static {
      // Each key is the exact tag string that the matching case in getDataBinder compares against.
      // The value is the R.layout id that INTERNAL_LAYOUT_ID_LOOKUP uses as its key. Changing a
      // string here without changing the matching literal in getDataBinder makes the two lookups
      // disagree about the same view.
      sKeys.put("layout/activity_additional_information_0", R.layout.activity_additional_information);
      sKeys.put("layout/activity_change_password_0", R.layout.activity_change_password);
      sKeys.put("layout/activity_driving_license_0", R.layout.activity_driving_license);
      sKeys.put("layout/activity_identity_document_0", R.layout.activity_identity_document);
      sKeys.put("layout/activity_member_profiles_0", R.layout.activity_member_profiles);
      sKeys.put("layout/activity_notifications_settings_0", R.layout.activity_notifications_settings);
      sKeys.put("layout/activity_nps_0", R.layout.activity_nps);
      sKeys.put("layout/activity_payment_information_0", R.layout.activity_payment_information);
      sKeys.put("layout/activity_personal_information_0", R.layout.activity_personal_information);
      sKeys.put("layout/activity_profile_language_0", R.layout.activity_profile_language);
      sKeys.put("layout/activity_registration_0", R.layout.activity_registration);
      sKeys.put("layout/activity_registration_success_0", R.layout.activity_registration_success);
      sKeys.put("layout/activity_selfie_0", R.layout.activity_selfie);
      sKeys.put("layout/activity_technician_access_0", R.layout.activity_technician_access);
      sKeys.put("layout/activity_welcome_test_drive_0", R.layout.activity_welcome_test_drive);
      // Fragment tags use the same pattern as activity tags: a layout/ prefix, the file name, then
      // _0.
      sKeys.put("layout/fragment_my_account_0", R.layout.fragment_my_account);
      sKeys.put("layout/fragment_sso_email_0", R.layout.fragment_sso_email);
      sKeys.put("layout/layout_account_menu_option_view_0", R.layout.layout_account_menu_option_view);
      sKeys.put("layout/layout_additional_information_view_0", R.layout.layout_additional_information_view);
      sKeys.put("layout/layout_checkmark_input_view_0", R.layout.layout_checkmark_input_view);
      sKeys.put("layout/layout_country_input_view_0", R.layout.layout_country_input_view);
      sKeys.put("layout/layout_date_input_view_0", R.layout.layout_date_input_view);
      sKeys.put("layout/layout_driving_licence_view_0", R.layout.layout_driving_licence_view);
      sKeys.put("layout/layout_email_password_view_0", R.layout.layout_email_password_view);
      sKeys.put("layout/layout_identity_document_view_0", R.layout.layout_identity_document_view);
      sKeys.put("layout/layout_image_input_view_0", R.layout.layout_image_input_view);
      sKeys.put("layout/layout_list_search_results_view_0", R.layout.layout_list_search_results_view);
      sKeys.put("layout/layout_member_profile_view_0", R.layout.layout_member_profile_view);
      sKeys.put("layout/layout_payment_card_view_0", R.layout.layout_payment_card_view);
      sKeys.put("layout/layout_payment_information_view_0", R.layout.layout_payment_information_view);
      // A repeated key in put would replace the earlier value, so each tag must be listed once for
      // getLayoutId to return the right resource.
      sKeys.put("layout/layout_personal_information_view_0", R.layout.layout_personal_information_view);
      sKeys.put("layout/layout_phone_number_input_view_0", R.layout.layout_phone_number_input_view);
      sKeys.put("layout/layout_progress_relative_layout_0", R.layout.layout_progress_relative_layout);
      sKeys.put("layout/layout_segmented_input_view_0", R.layout.layout_segmented_input_view);
      sKeys.put("layout/layout_selfie_view_0", R.layout.layout_selfie_view);
      sKeys.put("layout/layout_subtitle_button_0", R.layout.layout_subtitle_button);
      sKeys.put("layout/layout_switch_input_view_0", R.layout.layout_switch_input_view);
      sKeys.put("layout/layout_text_input_view_0", R.layout.layout_text_input_view);
      sKeys.put("layout/list_item_profile_language_0", R.layout.list_item_profile_language);
      sKeys.put("layout/recycler_item_list_search_result_header_0", R.layout.recycler_item_list_search_result_header);
      sKeys.put("layout/recycler_item_list_search_result_item_0", R.layout.recycler_item_list_search_result_item);
      // This is the 42nd and last entry, matching the last local id in INTERNAL_LAYOUT_ID_LOOKUP.
      // Both tables list the same 42 layouts in the same order.
      sKeys.put("layout/recycler_item_technician_vehicle_0", R.layout.recycler_item_technician_vehicle);
    }
  }
}
