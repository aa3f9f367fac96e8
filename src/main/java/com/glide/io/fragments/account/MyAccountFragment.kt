/*
 * Builds the account menu for the signed-in member. The view is inflated only when the session
 * holds a member, and each menu row opens its own activity. Rows are hidden according to the
 * session's company and contract flags. Status texts, the active profile block and each row's
 * review state are refreshed in onResume from SessionData, so they show changes made in the
 * activities this menu opens. Logging out sends the stored refresh token in a form POST to the
 * realm's OpenID Connect logout endpoint before local credentials are cleared; without a token or
 * realm name, only the local logout runs.
 */
package com.glide.io.fragments.account

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.glide.io.R
import com.glide.io.activities.AdditionalInformationActivity
import com.glide.io.activities.ChangePasswordActivity
import com.glide.io.activities.DrivingLicenseActivity
import com.glide.io.activities.IdentityDocumentActivity
import com.glide.io.activities.MemberProfilesActivity
import com.glide.io.activities.NotificationsSettingsActivity
import com.glide.io.activities.PaymentInformationActivity
import com.glide.io.activities.PersonalInformationActivity
import com.glide.io.activities.ProfileLanguageActivity
import com.glide.io.activities.SelfieActivity
import com.glide.io.activities.TechnicianAccessActivity
import com.glide.io.adapter.DialogAdapter
import com.glide.io.databinding.FragmentMyAccountBinding
import com.glide.io.fragments.BaseFragment
import com.glide.io.models.SessionData
import com.glide.io.models.account.MemberStatus
import com.glide.io.network.AuthStateManager
import com.glide.io.utils.PreferenceHelper
import com.glide.io.utils.toastShort
import app.support.util.createStringBundle
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Relies on SessionData being filled before the screen is shown; onCreate and onCreateView both
 * treat a missing member as a signed-out session.
 */
class MyAccountFragment : BaseFragment() {

    /**
     * Assigned only in onCreateView when a member exists; onResume reads it and so depends on that
     * path having run.
     */
    lateinit var binding: FragmentMyAccountBinding

    /**
     * Holds two category keys from the helper plus screenName; profileValidationStatus is added
     * only when a member is present, so a signed-out session sends the bundle without that key.
     */
    override fun getAnalyticsData(): Bundle =
        createStringBundle("pageTopCategory", "Profile",
                                    "pageCategory", "ProfileMenu"
        )
            .apply {
                putString("screenName", "ProfileMenu")
                SessionData.getInstance().member?.let {
                    putString("profileValidationStatus", it.status)
                }
            }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing member means the session is gone, so preferences are cleared here before any
        // view is built.
        if (SessionData.getInstance().member == null) {
            PreferenceHelper.getInstance().logoutUser(context)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {

        // Returning null gives the fragment no view and leaves binding unassigned.
        return if (SessionData.getInstance().member != null) {
            binding = FragmentMyAccountBinding.inflate(inflater)

            val company = SessionData.getInstance().company
            // Hidden only when a company is known and says no licence is required; with no company
            // the row stays visible. onResume applies the same rule again.
            if (company != null && !company.isDrivingLicenceRequired) {
                binding.amovDrivingLicence.visibility = View.GONE
            }

            val contract = SessionData.getInstance().company?.contract
            // Hidden only when a contract exists and is neither private car sharing nor private
            // free floating; for example, both flags false hides the row, while either flag true
            // keeps it.
            if (contract != null && (!contract.isPrivateCarSharing && !contract.isPrivateFreeFloating)) {
                binding.amovPaymentInformation.visibility = View.GONE
            }

            val member = SessionData.getInstance().member
            // The technician row is shown only to members flagged as technicians.
            if (!member.technician) {
                binding.amovTechnicianAccess.visibility = View.GONE
            }

            binding.viewManageProfiles.setOnClickListener{
                startActivity(Intent(context, MemberProfilesActivity::class.java))
            }

            binding.amovPersonalInformation.setOnClickListener {
                startActivity(Intent(context, PersonalInformationActivity::class.java))
            }

            binding.amovDrivingLicence.setOnClickListener {
                startActivity(Intent(context, DrivingLicenseActivity::class.java))
            }

            binding.amovIdentityDocument.setOnClickListener {
                startActivity(Intent(context, IdentityDocumentActivity::class.java))
            }

            binding.amovSelfie.setOnClickListener {
                startActivity(Intent(context, SelfieActivity::class.java))
            }

            binding.amovAdditionalInformation.setOnClickListener {
                startActivity(Intent(context, AdditionalInformationActivity::class.java))
            }

            binding.amovPaymentInformation.setOnClickListener {
                startActivity(Intent(context, PaymentInformationActivity::class.java))
            }

            binding.amovNotificationsAndAlerts.setOnClickListener {
                startActivity(Intent(context, NotificationsSettingsActivity::class.java))
            }

            binding.amovChangePassword.setOnClickListener {
                startActivity(Intent(context, ChangePasswordActivity::class.java))
            }

            binding.amovTechnicianAccess.setOnClickListener {
                startActivity(Intent(context, TechnicianAccessActivity::class.java))
            }

            binding.amovProfileLanguage.setOnClickListener {
                startActivity(Intent(context, ProfileLanguageActivity::class.java))
            }

            // Logout goes through token revocation on the server rather than clearing preferences
            // directly.
            binding.tvLogOut.setOnClickListener {
                logOut()
            }

            binding.root
        } else {
            null
        }
    }

    private fun logOut() {
        // A present refresh token means the server-side session must be ended too; without one,
        // only local data is cleared.
        val authState = AuthStateManager.getInstance(requireContext()).current

        val refreshToken = authState.refreshToken
        if (refreshToken != null) {
            logOutFromKeycloak(refreshToken)
        } else {
            PreferenceHelper.getInstance().logoutUser(context)
        }
    }

    private fun logOutFromKeycloak(refreshToken: String) {
        // The realm name fills the endpoint path, so without it the server call cannot be built
        // and only the local logout runs.
        val keycloakRealmName = PreferenceHelper.getInstance().keycloakRealmName
        if (keycloakRealmName == null) {
            PreferenceHelper.getInstance().logoutUser(context)
            return
        }

        // Fall back to the default SSO server when no base URL is stored
        val keycloakUrl = PreferenceHelper.getInstance().keycloakBaseUrl
                .let { if (it.isNullOrEmpty()) "https://sso.service.example/auth/" else it }

        // A new client is built on each logout with no converter; the response type is Unit, so
        // only the status code is used.
        val keycloakService = Retrofit.Builder()
                .baseUrl(keycloakUrl)
                .build()
                .create(KeycloakLogoutService::class.java)

        // The application context is taken before the async call so the auth state can still be
        // reset if the fragment is detached when the reply arrives.
        val appContext = requireContext().applicationContext
        // The dialog covers the request and is hidden on both the response path and the failure
        // path.
        val progressDialog = DialogAdapter.generateProgressDialog(activity, null)
        progressDialog.show()

        // The client id is lowercased before sending; the realm fills the path placeholder and the
        // refresh token goes as a form field.
        keycloakService.logOut(keycloakRealmName,
                "YOUR_CLIENT_ID".toLowerCase(),
                refreshToken)
                .enqueue(object :Callback<Unit>{
                    override fun onResponse(call: Call<Unit>, response: Response<Unit>) {
                        progressDialog.hide()
                        // Only 204 No Content counts as success; any other status, such as 400,
                        // keeps the user signed in and shows an error toast.
                        if (response.code() == 204) {
                            // Local credentials are cleared first, then the stored auth state is
                            // reset, so a later logout finds no refresh token and takes the local
                            // path.
                            PreferenceHelper.getInstance().logoutUser(context)
                            val authStateManager = AuthStateManager.getInstance(appContext)
                            authStateManager.resetState()

                        } else {
                            // context is null once the fragment is detached, and in that case the
                            // toast is skipped.
                            context?.let { it.toastShort(it.getString(R.string.profile_error_send_api)) }
                        }
                    }

                    // A network or I/O failure leaves the user signed in with the same message as
                    // a non-204 reply.
                    override fun onFailure(call: Call<Unit>, t: Throwable) {
                        progressDialog.hide()
                        context?.let { it.toastShort(it.getString(R.string.profile_error_send_api)) }
                    }
                })
    }

    /**
     * Runs each time the screen comes back to the foreground, picking up changes made in the
     * activities opened from the menu.
     */
    override fun onResume() {
        super.onResume()

        val member = SessionData.getInstance().member
        val company = SessionData.getInstance().company

        // Both member and company are needed; if either is missing, the screen keeps whatever it
        // showed before.
        if (member != null && company != null) {
            // Takes the first profile marked active; the result is null when there are no profiles
            // or none is active, which hides the profile block.
            val profile = SessionData.getInstance().profiles?.firstOrNull { it.active }
            binding.tvName.text = member.fullName

            // Suspension replaces the status title, but the text colour still comes from
            // memberStatus.
            binding.tvStatus.text = if (member.isSuspended) {
                getString(R.string.user_status_suspended)
            } else {
                member.memberStatus.getTitle(requireContext())
            }
            binding.tvStatus.setTextColor(member.memberStatus.getColor(requireContext()))

            if (profile != null) {
                binding.tvActiveProfileTitle.text = getString(R.string.active_profile)
                binding.tvActiveProfile.text = profile.superCompanyName
                binding.tvChangeActiveProfile.text = getString(R.string.manage_my_profiles)
                binding.layoutActiveProfile.visibility = View.VISIBLE
            } else {
                binding.layoutActiveProfile.visibility = View.GONE
            }
            val memberStatus = member.profileReviewMemberStatus
            binding.amovPersonalInformation.bind(memberStatus)

            if (company.isDrivingLicenceRequired) {
                // A missing licence falls back to NOT_APPROVED, so the row shows a not-approved
                // state rather than none; the identity document and selfie rows use the same
                // fallback.
                binding.amovDrivingLicence.bind(member.drivingLicence?.memberStatus
                        ?: MemberStatus.NOT_APPROVED)
                binding.amovDrivingLicence.visibility = View.VISIBLE
            } else {
                binding.amovDrivingLicence.visibility = View.GONE
            }

            if (company.isIdentityDocumentRequired) {
                binding.amovIdentityDocument.bind(member.identityDocument?.memberStatus
                        ?: MemberStatus.NOT_APPROVED)
                binding.amovIdentityDocument.visibility = View.VISIBLE
            } else {
                binding.amovIdentityDocument.visibility = View.GONE
            }

            if (company.isIdentitySelfieDocumentRequired) {
                // The selfie row is bound to the identity document's status.
                binding.amovSelfie.bind(member.identityDocument?.memberStatus
                        ?: MemberStatus.NOT_APPROVED)
                binding.amovSelfie.visibility = View.VISIBLE
            } else {
                binding.amovSelfie.visibility = View.GONE
            }


            // Hidden when SessionData reports no additional information; otherwise it shows the
            // same profile review status as the personal information row.
            if (SessionData.getInstance().noAdditionalInformation()) {
                binding.amovAdditionalInformation.visibility = View.GONE
            } else {
                binding.amovAdditionalInformation.bind(member.profileReviewMemberStatus)
                binding.amovAdditionalInformation.visibility = View.VISIBLE
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The path is relative to the base URL, which Retrofit requires to end with a slash, or the
     * builder throws.
     */
    interface KeycloakLogoutService {
        @POST("realms/{realmName}/protocol/openid-connect/logout")
        @Headers("Content-Type: application/x-www-form-urlencoded")
        @FormUrlEncoded
        fun logOut(@Path("realmName") realmName:String,
                   @Field("client_id") clientId:String,
                    @Field("refresh_token") refreshToken:String ): Call<Unit>
    }

    companion object {
        const val TAG = "MyAccountFragment"
    }
}
