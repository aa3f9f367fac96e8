/*
 * Lets the signed-in member edit their personal details. onCreate builds the layout, takes a
 * working copy of the session member and binds it into the form view. Save validates the form,
 * writes each field back onto that copy and sends it through ApiService.updateMember. The progress
 * overlay runs while the request is pending. Success shows a toast and closes the screen, failure
 * hands the error to ErrorHelper, and both outcomes are reported to analytics.
 */
package com.glide.io.activities

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import com.bluelinelabs.logansquare.LoganSquare
import com.glide.io.R
import com.glide.io.databinding.ActivityPersonalInformationBinding
import com.glide.io.models.SessionData
import com.glide.io.models.account.Address
import com.glide.io.models.account.Member
import com.glide.io.models.account.PhoneNumber
import com.glide.io.models.booking.Error
import com.glide.io.network.ApiService
import com.glide.io.utils.ErrorHelper
import com.glide.io.utils.hideKeyboard
import com.glide.io.utils.toastShort
import com.glide.io.utils.analytics.TrackingUtils
import org.joda.time.LocalDate

class PersonalInformationActivity : BaseAppCompatActivity() {

    private lateinit var binding: ActivityPersonalInformationBinding

    private lateinit var currentMember: Member

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setUpUI()
        // Must run after setUpUI, because binding is first assigned there. When the JSON copy
        // succeeds, edits made in saveChanges leave the session member untouched; on the fallback
        // path they change the session instance itself.
        getCurrentMember()
        binding.personalInformationView.bind(currentMember)
    }

    override fun onPause() {
        super.onPause()
        binding.root.hideKeyboard()
    }

    // Copies the session member through a JSON round trip; falls back to the session instance on failure
    private fun getCurrentMember() {
        currentMember = try {
            val jsonString = LoganSquare.serialize(SessionData.getInstance().member)
            LoganSquare.parse(jsonString, Member::class.java)
        } catch (e: Exception) {
            SessionData.getInstance().member
        }
    }

    private fun setUpUI() {
        binding = ActivityPersonalInformationBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        setUpActionBar()
        binding.toolbar.findViewById<ImageView>(R.id.btn_back).visibility = View.VISIBLE
        binding.toolbar.findViewById<ImageView>(R.id.btn_back).setOnClickListener { onBackPressed() }
        setTitle(R.string.register_text_personal_information)

        binding.personalInformationView.setTitleHidden(true)

        binding.btnSave.setOnClickListener { saveChanges() }
    }

    private fun saveChanges() {
        // Nothing is changed or sent while the form reports invalid input.
        if (!binding.personalInformationView.validate()) return

        currentMember.civility = binding.personalInformationView.selectedCivilityValue
        currentMember.firstName = binding.personalInformationView.enteredFirstName
        currentMember.lastName = binding.personalInformationView.enteredLastName

        val streetName = binding.personalInformationView.enteredAddress
        val city = binding.personalInformationView.enteredCity
        val postalCode = binding.personalInformationView.enteredPostalCode
        val isoCode = binding.personalInformationView.selectedCountry?.isoCode
        val countryName = binding.personalInformationView.selectedCountry?.name
        // Address and phone objects are created only when missing, so an existing object keeps any
        // fields this method does not overwrite.
        if (null == currentMember.address) {
            currentMember.address = Address()
        }
        currentMember.address.streetName = streetName
        currentMember.address.city = city
        currentMember.address.postalCode = postalCode
        currentMember.address.country = isoCode
        // Example: street "1 Main St", postal code "75001", city "Paris" and country "France" give
        // "1 Main St, 75001 Paris, France".
        currentMember.address.formattedAddress = "$streetName, $postalCode $city, $countryName"

        if (null == currentMember.phoneNumber) {
            currentMember.phoneNumber = PhoneNumber()
        }
        currentMember.phoneNumber.countryCode = binding.personalInformationView.selectedPhoneCode
        currentMember.phoneNumber.nationalNumber = binding.personalInformationView.enteredPhoneNumber

        // Turns the view's selected Calendar into a date-only LocalDate, so the time of day is
        // dropped.
        val birthday = LocalDate.fromCalendarFields(binding.personalInformationView.selectedBirthday)
        currentMember.birthDate = birthday

        // Place of birth is written only when the session is isRmb2cFrance; otherwise the copy
        // keeps its current value.
        if (SessionData.getInstance().isRmb2cFrance) {
            currentMember.birthPlace = binding.personalInformationView.enteredPlaceOfBirth
        }

        currentMember.commercialOffers = binding.personalInformationView.acceptCommercialPurposes

        // Copies each custom value's linked field id into companyCustomFieldId. A value with no
        // linked field gets null, and the loop is skipped when the list itself is null.
        currentMember.memberCustomValues?.forEach { value ->
            value.companyCustomFieldId = value.companyCustomField?.id
        }

        // Each API callback stops this overlay, so it does not keep spinning after either outcome.
        binding.progressRelativeLayout.startAnimating()

        ApiService.getInstance(this).updateMember(currentMember, object : ApiService.ApiResult<Member> {
            @SuppressLint("LongLogTag")
            override fun success(res: Member?) {
                Log.d(TAG, "Successfully updated member's personal information")
                trackUpdatePersonalInformationEvent(true)
                binding.progressRelativeLayout.stopAnimating()
                this@PersonalInformationActivity.toastShort(getString(R.string.profile_save_success))
                // Closing the screen only on success keeps the form open after a failure, so the
                // entered data stays on screen.
                finish()
            }

            @SuppressLint("LongLogTag")
            override fun error(error: Error?) {
                Log.d(TAG, "Failed to update member's personal information")
                // The tracked label is "false" here and "true" on success.
                trackUpdatePersonalInformationEvent(false)
                binding.progressRelativeLayout.stopAnimating()
                ErrorHelper.showErrorMessageOrOpenRegistrationIf422(this@PersonalInformationActivity, error)
            }
        })
    }

    /**
     * Reports the save outcome as eventLabel. The validation status is read from the session
     * member, not the edited copy, and is left out when no member is in session.
     */
    private fun trackUpdatePersonalInformationEvent(isSuccessful: Boolean) {
        val bundle = Bundle()
        bundle.putString("eventCategory", "Profile")
        bundle.putString("eventAction", "ProfileDetails")
        bundle.putString("eventLabel", isSuccessful.toString())
        val selectedMember = SessionData.getInstance().member
        if (selectedMember != null) {
            bundle.putString("profileValidationStatus", selectedMember.status)
        }
        TrackingUtils.trackEvent(bundle)
    }

    /**
     * Supplies the screen-view parameters for this screen. profileValidationStatus is added only
     * when a session member exists.
     */
    override fun buildScreenBundle(): Bundle {
        val bundle = Bundle()
        bundle.putString("pageTopCategory", "Profile")
        bundle.putString("pageCategory", "ProfileDetails")
        bundle.putString("screenName", "ProfileDetails")
        val selectedMember = SessionData.getInstance().member
        if (selectedMember != null) {
            bundle.putString("profileValidationStatus", selectedMember.status)
        }
        return bundle
    }

    companion object {
        const val TAG = "PersonalInformationActivity"
    }
}
