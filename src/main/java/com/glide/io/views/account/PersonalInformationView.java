/*
 * Sets the inputs' rules in the constructor, fills them from a Member in bind(), checks them in
 * validate(), and exposes the entered values through getters for the caller to assemble. The
 * address inputs share the selected country: choosing a country pushes its ISO code into the
 * street, postal code and city inputs, and the postal code is then checked against that country's
 * pattern. The email is shown but not editable. The place of birth is shown only for one session
 * configuration.
 */
package com.glide.io.views.account;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.glide.io.R;
import com.glide.io.databinding.LayoutPersonalInformationViewBinding;
import com.glide.io.models.SessionData;
import com.glide.io.models.account.Member;
import com.glide.io.views.input.CountryInputView;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * The member's personal information form (registration and profile): civility, names, birth, phone,
 * postal address and the terms to accept. validate() checks every required field.
 */
public class PersonalInformationView extends LinearLayout {

    /** A member must be of age to drive. */
    private static final int MINIMUM_AGE = 18;

    /**
     * Postal code formats keyed by ISO country code, matched against the whole entered text, so a
     * country without an entry gets no format check. For example, "1012 AB" and "1012AB" both
     * match NL because the space is optional, but "1012 ab" fails. "75001" passes for FR and fails
     * for BE.
     */
    private static final Map<String, String> POSTAL_CODE_PATTERNS = new HashMap<>();

    static {
        POSTAL_CODE_PATTERNS.put("FR", "\\d{5}");
        POSTAL_CODE_PATTERNS.put("DE", "\\d{5}");
        POSTAL_CODE_PATTERNS.put("ES", "\\d{5}");
        POSTAL_CODE_PATTERNS.put("IT", "\\d{5}");
        POSTAL_CODE_PATTERNS.put("BE", "\\d{4}");
        POSTAL_CODE_PATTERNS.put("CH", "\\d{4}");
        POSTAL_CODE_PATTERNS.put("LU", "\\d{4}");
        POSTAL_CODE_PATTERNS.put("NL", "\\d{4} ?[A-Z]{2}");
        POSTAL_CODE_PATTERNS.put("PT", "\\d{4}-\\d{3}");
    }

    private final LayoutPersonalInformationViewBinding binding;

    public PersonalInformationView(Context context) {
        this(context, null);
    }

    public PersonalInformationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        binding = LayoutPersonalInformationViewBinding.inflate(LayoutInflater.from(context), this, true);
        // The displayed labels are paired by position with the codes MR and MRS, and
        // getSelectedCivilityValue() returns the code.
        binding.sivCivility.init(Arrays.asList(context.getString(R.string.binding_civility_mr),
                context.getString(R.string.binding_civility_mrs)), Arrays.asList("MR", "MRS"));
        binding.sivCivility.setRequired(true);
        binding.tivFirstName.setRequired(true);
        binding.tivLastName.setRequired(true);
        // TYPE_NULL stops the keyboard from editing the login email, which is only displayed; no
        // getter reads it back.
        binding.tivEmail.setInputType(InputType.TYPE_NULL);
        binding.divBirthday.setRequired(true);
        // The latest birthday allowed is MINIMUM_AGE years before the current moment, so someone
        // born less than eighteen years ago is refused.
        Calendar latestBirthday = Calendar.getInstance();
        latestBirthday.add(Calendar.YEAR, -MINIMUM_AGE);
        binding.divBirthday.setMaxDate(latestBirthday);
        binding.phoneNumberInputView.setRequired(true);
        binding.tivAddress.setRequired(true);
        binding.tivPostalCode.setRequired(true);
        binding.tivPostalCode.setPatternsByCountry(POSTAL_CODE_PATTERNS);
        binding.tivCity.setRequired(true);
        binding.countryInputView.setRequired(true);
        // Also fires when bind() calls setSelectedCountry(), so an address loaded from the member
        // is checked against its country's pattern too.
        binding.countryInputView.setOnCountrySelectedListener(country -> {
            binding.tivAddress.setCountry(country.isoCode);
            binding.tivPostalCode.setCountry(country.isoCode);
            binding.tivCity.setCountry(country.isoCode);
        });
        // The three terms are required, while commercial offers are optional and not part of
        // validate().
        binding.chivTermsOfUse.setRequired(true);
        binding.chivPrivacyPolicy.setRequired(true);
        binding.chivTermsOfSubscription.setRequired(true);
    }

    /**
     * Fills the form with the member's information. A registered member has already accepted the terms.
     */
    public void bind(Member member) {
        if (member == null) {
            return;
        }
        binding.sivCivility.setSelectedValue(member.getCivility());
        binding.tivFirstName.setText(member.getFirstName());
        binding.tivLastName.setText(member.getLastName());
        binding.tivEmail.setText(member.getLogin());
        if (member.getBirthDate() != null) {
            binding.divBirthday.setDate(member.getBirthDate().toDateTimeAtStartOfDay().toGregorianCalendar());
        }
        binding.tivPlaceOfBirth.setText(member.getBirthPlace());
        // Place of birth is neither required nor validated, and its visibility follows the
        // session, not the member.
        binding.tivPlaceOfBirth.setVisibility(SessionData.getInstance().isRmb2cFrance() ? View.VISIBLE : View.GONE);
        if (member.getPhoneNumber() != null) {
            binding.phoneNumberInputView.setPhoneNumber(member.getPhoneNumber().getCountryCode(),
                    member.getPhoneNumber().getNationalNumber());
        }
        if (member.getAddress() != null) {
            if (member.getAddress().getCountry() != null) {
                // The country is selected before the texts are set, so the address inputs already
                // know their country.
                binding.countryInputView.setSelectedCountry(member.getAddress().getCountry());
            }
            binding.tivAddress.setText(member.getAddress().getStreetName());
            binding.tivPostalCode.setText(member.getAddress().getPostalCode());
            binding.tivCity.setText(member.getAddress().getCity());
        }
        binding.chivCommercialPurposes.setChecked(member.isCommercialOffers());
        // A member with an id counts as registered and starts with the three terms ticked; a
        // member with a null id must tick them before validate() passes.
        boolean registered = member.getId() != null;
        binding.chivTermsOfUse.setChecked(registered);
        binding.chivPrivacyPolicy.setChecked(registered);
        binding.chivTermsOfSubscription.setChecked(registered);
    }

    public void setTitleHidden(boolean hidden) {
        binding.tvTitle.setVisibility(hidden ? View.GONE : View.VISIBLE);
        binding.ivAvatar.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    /**
     * @return true when every required field is filled in and well formed; each wrong field shows its error.
     */
    public boolean validate() {
        // Building the array runs all twelve validate() calls before the loop, so the loop's early
        // return cannot skip a field's check.
        boolean[] results = {
                binding.sivCivility.validate(),
                binding.tivFirstName.validate(),
                binding.tivLastName.validate(),
                binding.divBirthday.validate(),
                binding.phoneNumberInputView.validate(),
                binding.tivAddress.validate(),
                binding.tivPostalCode.validate(),
                binding.tivCity.validate(),
                binding.countryInputView.validate(),
                binding.chivTermsOfUse.validate(),
                binding.chivPrivacyPolicy.validate(),
                binding.chivTermsOfSubscription.validate()
        };
        for (boolean result : results) {
            if (!result) {
                return false;
            }
        }
        return true;
    }

    public String getSelectedCivilityValue() {
        return binding.sivCivility.getSelectedValue();
    }

    public String getEnteredFirstName() {
        return binding.tivFirstName.getText();
    }

    public String getEnteredLastName() {
        return binding.tivLastName.getText();
    }

    public String getEnteredAddress() {
        return binding.tivAddress.getText();
    }

    public String getEnteredCity() {
        return binding.tivCity.getText();
    }

    public String getEnteredPostalCode() {
        return binding.tivPostalCode.getText();
    }

    public String getEnteredPhoneNumber() {
        // Returns the number as entered; the phone code chosen beside it comes from
        // getSelectedPhoneCode().
        return binding.phoneNumberInputView.getEnteredPhoneNumber();
    }

    public String getEnteredPlaceOfBirth() {
        return binding.tivPlaceOfBirth.getText();
    }

    public CountryInputView.Country getSelectedCountry() {
        // Null until a country is picked or found by bind().
        return binding.countryInputView.getSelectedCountry();
    }

    public String getSelectedPhoneCode() {
        return binding.phoneNumberInputView.getSelectedPhoneCode();
    }

    public Calendar getSelectedBirthday() {
        return binding.divBirthday.getDate();
    }

    /**
     * Commercial offers are returned as ticked, with no required check.
     */
    public boolean getAcceptCommercialPurposes() {
        return binding.chivCommercialPurposes.isChecked();
    }
}
