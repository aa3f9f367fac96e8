/*
 * Edits the member's company custom field values. onCreate takes a detached copy of the session
 * member and binds the session's subscription custom fields, with the member's current values,
 * into the form view. Saving validates the form, moves the entered values onto the copy and sends
 * it with updateMember; the progress overlay runs until either callback stops it. Success shows a
 * toast and closes the screen. Failure keeps the screen open with the error passed to ErrorHelper,
 * so the user can retry with the same edits.
 */
package com.glide.io.activities

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.glide.io.R
import com.glide.io.databinding.ActivityAdditionalInformationBinding
import com.glide.io.models.SessionData
import com.glide.io.models.account.Member
import com.glide.io.models.booking.Error
import com.glide.io.network.ApiService
import com.glide.io.utils.ErrorHelper
import com.glide.io.utils.Log
import com.glide.io.utils.hideKeyboard
import com.glide.io.utils.toastShort
import com.glide.io.views.FileCustomFieldInputView

/**
 * The custom fields the member's company asks for at subscription, saved with the member.
 */
class AdditionalInformationActivity : BaseAppCompatActivity(),
        FileCustomFieldInputView.FileCustomFieldInputViewInteractionsListener {

    private lateinit var binding: ActivityAdditionalInformationBinding

    private lateinit var currentMember: Member

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run first, because binding is lateinit and the next lines use it.
        setUpUI()
        currentMember = copyOfSessionMember()
        binding.additionalInformationView.bind(SessionData.getInstance().subscriptionCustomFields,
                currentMember.memberCustomValues, this)
    }

    override fun onPause() {
        super.onPause()
        // Closes any open keyboard when the screen leaves the foreground.
        binding.root.hideKeyboard()
    }

    private fun setUpUI() {
        binding = ActivityAdditionalInformationBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        setUpActionBar()
        binding.toolbar.findViewById<ImageView>(R.id.btn_back).visibility = View.VISIBLE
        binding.toolbar.findViewById<ImageView>(R.id.btn_back).setOnClickListener { onBackPressed() }
        setTitle(R.string.binding_additional_information)

        binding.additionalInformationView.setTitleHidden(true)
        binding.btnSave.setOnClickListener { saveChanges() }
    }

    // No present backend call uploads a member's file: file fields keep the value they have.
    override fun onPickImage(ownerView: FileCustomFieldInputView?) {}

    /**
     * Viewing a file field's picture does nothing here either.
     */
    override fun onViewImage(ownerView: FileCustomFieldInputView?) {}

    private fun saveChanges() {
        // Invalid input stops here, so nothing changes on the copy and no request is sent.
        if (!binding.additionalInformationView.validate()) return

        // When the view returns null, the member keeps the values it had. Otherwise each value
        // gets its field's id copied into companyCustomFieldId (null if it has no field), and then
        // the list replaces the member's values.
        binding.additionalInformationView.customFieldValues?.let { values ->
            values.forEach { value -> value.companyCustomFieldId = value.companyCustomField?.id }
            currentMember.memberCustomValues = values
        }

        binding.progressRelativeLayout.startAnimating()
        ApiService.getInstance(this).updateMember(currentMember, object : ApiService.ApiResult<Member> {
            override fun success(res: Member?) {
                Log.d(TAG, "Additional information saved")
                binding.progressRelativeLayout.stopAnimating()
                this@AdditionalInformationActivity.toastShort(getString(R.string.profile_save_success))
                finish()
            }

            override fun error(error: Error?) {
                Log.d(TAG, "Saving the additional information failed: ${error?.status}")
                binding.progressRelativeLayout.stopAnimating()
                ErrorHelper.showErrorMessageOrOpenRegistrationIf422(this@AdditionalInformationActivity, error)
            }
        })
    }

    override fun buildScreenBundle(): Bundle = screenBundle("AdditionalInformation")

    companion object {
        const val TAG = "AdditionalInformationActivity"
    }
}
