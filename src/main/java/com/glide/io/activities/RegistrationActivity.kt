/*
 * Runs a registration or profile-completion form whose steps are views stacked in one layout, with
 * one visible at a time. The step list is built once the company is known: the session company for
 * a logged-in member, or one fetched by id for a new member, or null after a failed fetch. Next
 * validates the visible step and either advances or, on the last step, copies every step's inputs
 * into the member and sends it to the endpoint that matches the kind of registration. Success
 * hides the steps and shows RegistrationSuccessFragment, which calls back onRegistrationFinished.
 */
package com.glide.io.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.glide.io.R
import com.glide.io.databinding.ActivityRegistrationBinding
import com.glide.io.databinding.LayoutEmailPasswordViewBinding
import com.glide.io.fragments.account.RegistrationSuccessFragment
import com.glide.io.models.SessionData
import com.glide.io.models.account.Address
import com.glide.io.models.account.Company
import com.glide.io.models.account.DrivingLicence
import com.glide.io.models.account.Member
import com.glide.io.models.account.OAuthUserInfo
import com.glide.io.models.account.PhoneNumber
import com.glide.io.models.booking.Error
import com.glide.io.network.ApiService
import com.glide.io.utils.ErrorHelper
import com.glide.io.utils.Log
import com.glide.io.utils.ValidatorHelper
import com.glide.io.utils.hideKeyboard
import com.glide.io.views.account.DrivingLicenceView
import com.glide.io.views.account.PersonalInformationView
import org.joda.time.LocalDate

/**
 * The registration form, one step at a time: email and password (not for an SSO member), personal information,
 * then the driving licence when the company asks for it. With extra `companyId` it registers a new member of
 * that company (through the company's SSO with extra `oauthUserInfo`); without, it completes the profile of the
 * member logged in. Success shows RegistrationSuccessFragment, whose end returns RESULT_OK.
 */
class RegistrationActivity : BaseAppCompatActivity(), OnRegistrationStepsListener {

    private lateinit var binding: ActivityRegistrationBinding

    private var companyId: String? = null
    private var oauthUserInfo: OAuthUserInfo? = null
    private var company: Company? = null
    /**
     * A fresh Member for a new registration, otherwise the session member's copy; fillMember
     * writes the step inputs into it before sending.
     */
    private lateinit var member: Member

    /**
     * Ordered step views; currentStep indexes into this list, and the value steps.size marks that
     * the success screen is showing.
     */
    private val steps = mutableListOf<View>()
    private var currentStep = 0
    private var emailPasswordBinding: LayoutEmailPasswordViewBinding? = null
    private var personalInformationView: PersonalInformationView? = null
    private var drivingLicenceView: DrivingLicenceView? = null

    private val isNewMember: Boolean get() = companyId != null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        companyId = intent.getStringExtra(EXTRA_COMPANY_ID)
        oauthUserInfo = intent.getParcelableExtra(EXTRA_OAUTH_USER_INFO)
        member = if (isNewMember) Member() else copyOfSessionMember()

        binding = ActivityRegistrationBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.btnBack.setOnClickListener { onBackPressed() }
        binding.btnNext.setOnClickListener { nextStep() }
        binding.tvCreateAccountFor.visibility = if (isNewMember) View.VISIBLE else View.GONE
        binding.tvCreateAccountFor.setText(R.string.account_create_account_for)
        binding.tvUpdateProfile.visibility = if (isNewMember) View.GONE else View.VISIBLE
        binding.tvUpdateProfile.setText(R.string.account_update_profile)

        val id = companyId
        // Without a company id the session company is used at once. With one, the steps are built
        // only when the fetch returns; until then the list is empty and nextStep ignores taps.
        if (id == null) {
            setUpSteps(SessionData.getInstance().company)
        } else {
            binding.progressRelativeLayout.startAnimating()
            ApiService.getInstance(this).getCompany(id, object : ApiService.ApiResult<Company> {
                override fun success(result: Company?) {
                    binding.progressRelativeLayout.stopAnimating()
                    setUpSteps(result)
                }

                override fun error(error: Error?) {
                    binding.progressRelativeLayout.stopAnimating()
                    ErrorHelper.showErrorMessage(this@RegistrationActivity, error)
                    // A failed fetch still builds the steps with no company, and a null company
                    // always includes the driving-licence step.
                    setUpSteps(null)
                }
            })
        }
    }

    private fun setUpSteps(company: Company?) {
        this.company = company
        binding.tvCompanyName.text = company?.name

        // Email and password are asked only of a new member without SSO info; an SSO member's
        // login is taken from oauthUserInfo below.
        if (isNewMember && oauthUserInfo == null) {
            val emailPassword = LayoutEmailPasswordViewBinding.inflate(layoutInflater, binding.linearLayout, false)
            emailPasswordBinding = emailPassword
            steps += emailPassword.root
        }

        val personalInformation = PersonalInformationView(this)
        personalInformation.setTitleHidden(true)
        // The SSO values are written before bind, so the personal-information step shows them
        // prefilled.
        oauthUserInfo?.let {
            member.login = it.email
            member.firstName = it.givenName
            member.lastName = it.familyName
        }
        personalInformation.bind(member)
        personalInformationView = personalInformation
        steps += personalInformation

        // Example: for a non-SSO new member, a company with isDrivingLicenceRequired false gives
        // two steps (credentials, personal information), and a null company gives three.
        if (company == null || company.isDrivingLicenceRequired) {
            val drivingLicence = DrivingLicenceView(this)
            drivingLicence.setTitleHidden(true)
            drivingLicence.bind(member.drivingLicence)
            drivingLicenceView = drivingLicence
            steps += drivingLicence
        }

        steps.forEach { binding.linearLayout.addView(it) }
        showStep(0)
    }

    private fun showStep(index: Int) {
        currentStep = index
        steps.forEachIndexed { i, view -> view.visibility = if (i == index) View.VISIBLE else View.GONE }
    }

    override fun onBackPressed() {
        // Back goes to the previous step while a later step is visible. On the first step, or
        // after success when currentStep equals steps.size, it leaves the screen.
        if (currentStep > 0 && currentStep < steps.size) {
            showStep(currentStep - 1)
        } else {
            super.onBackPressed()
        }
    }

    private fun nextStep() {
        // The empty check covers taps that come before setUpSteps has run.
        if (steps.isEmpty() || !validateStep(steps[currentStep])) return
        binding.root.hideKeyboard()
        // With three steps, indices 0 and 1 advance and index 2 sends.
        if (currentStep < steps.size - 1) {
            showStep(currentStep + 1)
        } else {
            send()
        }
    }

    private fun validateStep(step: View): Boolean {
        val emailPassword = emailPasswordBinding
        // The credentials step is a layout binding rather than a custom view, so it is validated
        // field by field here. Both fields are checked before returning, so both errors can show
        // at once.
        if (emailPassword != null && step == emailPassword.root) {
            val email = emailPassword.etEmail.text.toString().trim()
            val password = emailPassword.etPassword.text.toString()
            val emailValid = ValidatorHelper.validateEmail(email)
            val passwordValid = ValidatorHelper.validatePassword(password)
            emailPassword.etEmail.error = if (emailValid) null else getString(R.string.input_error_invalid)
            emailPassword.etPassword.error = if (passwordValid) null else getString(R.string.register_password_pattern)
            return emailValid && passwordValid
        }
        // A branch matches only when its view equals the non-null step, so that view is non-null
        // and the assertions hold; any other view passes.
        return when (step) {
            personalInformationView -> personalInformationView!!.validate()
            drivingLicenceView -> drivingLicenceView!!.validate()
            else -> true
        }
    }

    private fun fillMember() {
        emailPasswordBinding?.let {
            member.login = it.etEmail.text.toString().trim()
            member.password = it.etPassword.text.toString()
        }
        // companyId is set only for a new member, so a profile update leaves the member's company
        // as it was.
        if (isNewMember) {
            member.companyId = companyId
        }

        personalInformationView?.let { view ->
            member.civility = view.selectedCivilityValue
            member.firstName = view.enteredFirstName
            member.lastName = view.enteredLastName
            // The address and phone objects are created only when absent, so an existing one keeps
            // the fields that no step edits.
            if (null == member.address) {
                member.address = Address()
            }
            member.address.streetName = view.enteredAddress
            member.address.city = view.enteredCity
            member.address.postalCode = view.enteredPostalCode
            member.address.country = view.selectedCountry?.isoCode
            // Example: address "1 Main St", postal code "75001", city "Paris" and country "France"
            // give "1 Main St, 75001 Paris, France".
            member.address.formattedAddress = "${view.enteredAddress}, ${view.enteredPostalCode} ${view.enteredCity}, ${view.selectedCountry?.name}"
            if (null == member.phoneNumber) {
                member.phoneNumber = PhoneNumber()
            }
            member.phoneNumber.countryCode = view.selectedPhoneCode
            member.phoneNumber.nationalNumber = view.enteredPhoneNumber
            member.birthDate = LocalDate.fromCalendarFields(view.selectedBirthday)
            if (SessionData.getInstance().isRmb2cFrance) {
                member.birthPlace = view.enteredPlaceOfBirth
            }
            member.commercialOffers = view.acceptCommercialPurposes
        }

        drivingLicenceView?.let { view ->
            if (null == member.drivingLicence) {
                member.drivingLicence = DrivingLicence()
            }
            // The driving-licence view writes its inputs into the member's licence object, which
            // is created just above when missing.
            view.fill(member.drivingLicence)
        }
    }

    private fun send() {
        // Inputs are copied into member only here, after every step has passed validation.
        fillMember()
        binding.progressRelativeLayout.startAnimating()
        val result = object : ApiService.ApiResult<Member> {
            override fun success(res: Member?) {
                Log.d(TAG, "Registration sent")
                binding.progressRelativeLayout.stopAnimating()
                showSuccess()
            }

            override fun error(error: Error?) {
                Log.d(TAG, "Registration failed: ${error?.status}")
                binding.progressRelativeLayout.stopAnimating()
                ErrorHelper.showErrorMessage(this@RegistrationActivity, error)
            }
        }
        when {
            // A logged-in member is updated; a new member with SSO info is registered through SSO;
            // any other new member is registered with email and password.
            !isNewMember -> ApiService.getInstance(this).updateMember(member, result)
            oauthUserInfo != null -> ApiService.getInstance(this).registerMemberSSO(member, result)
            else -> ApiService.getInstance(this).registerMember(member, result)
        }
    }

    private fun showSuccess() {
        steps.forEach { it.visibility = View.GONE }
        // steps.size is past the last index, so onBackPressed then leaves the screen instead of
        // showing a step.
        currentStep = steps.size
        binding.footerView.visibility = View.GONE
        binding.btnBack.visibility = View.GONE
        // commitAllowingStateLoss lets the fragment be shown even when the network callback
        // arrives after the activity saved its state.
        supportFragmentManager.beginTransaction()
                .replace(R.id.linear_layout, RegistrationSuccessFragment(), RegistrationSuccessFragment.TAG)
                .commitAllowingStateLoss()
    }

    override fun onRegistrationFinished() {
        setResult(Activity.RESULT_OK)
        // AuthentActivity waits for the result of an SSO registration; otherwise the session is open.
        if (callingActivity == null && SessionData.getInstance().member != null) {
            startActivity(Intent.makeRestartActivityTask(Intent(this, MainActivity::class.java).component))
        }
        finish()
    }

    override fun buildScreenBundle(): Bundle {
        val bundle = Bundle()
        bundle.putString("pageTopCategory", "Registration")
        bundle.putString("pageCategory", if (isNewMember) "Registration" else "CompleteProfile")
        bundle.putString("screenName", if (isNewMember) "Registration" else "CompleteProfile")
        return bundle
    }

    companion object {
        const val TAG = "RegistrationActivity"
        const val EXTRA_COMPANY_ID = "companyId"
        const val EXTRA_OAUTH_USER_INFO = "oauthUserInfo"
    }
}
