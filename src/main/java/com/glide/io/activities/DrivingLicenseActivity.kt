/*
 * Edits the member's driving licence and holds two helpers that the profile screens share.
 * onCreate binds the licence of a detached copy of the session member into the form. Saving
 * validates the form, writes it into the copy's licence and sends the whole member with
 * updateMember. copyOfSessionMember keeps unsaved edits off the session member. screenBundle
 * builds the screen view parameters that BaseAppCompatActivity's tracking picks up through
 * buildScreenBundle.
 */
package com.glide.io.activities

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.bluelinelabs.logansquare.LoganSquare
import com.glide.io.R
import com.glide.io.databinding.ActivityDrivingLicenseBinding
import com.glide.io.models.SessionData
import com.glide.io.models.account.DrivingLicence
import com.glide.io.models.account.Member
import com.glide.io.models.booking.Error
import com.glide.io.network.ApiService
import com.glide.io.utils.ErrorHelper
import com.glide.io.utils.Log
import com.glide.io.utils.hideKeyboard
import com.glide.io.utils.toastShort

/**
 * The member's driving licence: number, issue place and dates, saved with the member.
 */
class DrivingLicenseActivity : BaseAppCompatActivity() {

    private lateinit var binding: ActivityDrivingLicenseBinding

    private lateinit var currentMember: Member

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setUpUI()
        currentMember = copyOfSessionMember()
        // currentMember.drivingLicence may be null here for a member without one; saveChanges
        // handles that case.
        binding.drivingLicenceView.bind(currentMember.drivingLicence)
    }

    override fun onPause() {
        super.onPause()
        binding.root.hideKeyboard()
    }

    private fun setUpUI() {
        binding = ActivityDrivingLicenseBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        setUpActionBar()
        binding.toolbar.findViewById<ImageView>(R.id.btn_back).visibility = View.VISIBLE
        binding.toolbar.findViewById<ImageView>(R.id.btn_back).setOnClickListener { onBackPressed() }
        setTitle(R.string.binding_driving_licence)

        binding.drivingLicenceView.setTitleHidden(true)
        binding.btnSave.setOnClickListener { saveChanges() }
    }

    private fun saveChanges() {
        if (!binding.drivingLicenceView.validate()) return

        // A member without a licence gets an empty one, so fill has an object to write into.
        if (null == currentMember.drivingLicence) {
            currentMember.drivingLicence = DrivingLicence()
        }
        binding.drivingLicenceView.fill(currentMember.drivingLicence)

        // The overlay runs until one of the two callbacks stops it.
        binding.progressRelativeLayout.startAnimating()
        ApiService.getInstance(this).updateMember(currentMember, object : ApiService.ApiResult<Member> {
            override fun success(res: Member?) {
                Log.d(TAG, "Driving licence saved")
                binding.progressRelativeLayout.stopAnimating()
                this@DrivingLicenseActivity.toastShort(getString(R.string.profile_save_success))
                finish()
            }

            override fun error(error: Error?) {
                Log.d(TAG, "Saving the driving licence failed: ${error?.status}")
                binding.progressRelativeLayout.stopAnimating()
                // On failure the screen stays open with the edited copy, so saving again resends
                // the same values.
                ErrorHelper.showErrorMessageOrOpenRegistrationIf422(this@DrivingLicenseActivity, error)
            }
        })
    }

    override fun buildScreenBundle(): Bundle = screenBundle("DrivingLicence")

    companion object {
        const val TAG = "DrivingLicenseActivity"
    }
}

/** The session member through a JSON round trip, so that edits stay local until saved; the session instance on failure. */
internal fun copyOfSessionMember(): Member = try {
    // On the fallback path, edits change the session member itself, even when the save later
    // fails.
    LoganSquare.parse(LoganSquare.serialize(SessionData.getInstance().member), Member::class.java)
} catch (e: Exception) {
    SessionData.getInstance().member
}

/** The screen view parameters of a profile screen. */
internal fun screenBundle(screenName: String): Bundle {
    val bundle = Bundle()
    bundle.putString("pageTopCategory", "Profile")
    bundle.putString("pageCategory", screenName)
    bundle.putString("screenName", screenName)
    // profileValidationStatus is added only when a member is in session. pageCategory and
    // screenName both take the given name, e.g. "DrivingLicence".
    SessionData.getInstance().member?.let { bundle.putString("profileValidationStatus", it.status) }
    return bundle
}
