/*
 * An Android screen for changing the account password. It has two password fields, each with an
 * end-drawable tap that shows or hides its text, and a save button that stays disabled until both
 * fields have text. Saving starts from the button or from Enter in the new-password field. Both
 * inputs are checked with ValidatorHelper.validatePassword, and a ChangePassword request goes to
 * ApiService only when both pass. The callback hides the progress view and logs an analytics event
 * with the outcome; on success it also stores the new password in PreferenceHelper and closes the
 * screen.
 */
package com.glide.io.activities

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import com.glide.io.R
import com.glide.io.databinding.ActivityChangePasswordBinding
import com.glide.io.models.account.ChangePassword
import com.glide.io.network.ApiService
import com.glide.io.utils.ErrorHelper
import com.glide.io.utils.Log
import com.glide.io.utils.PreferenceHelper
import com.glide.io.utils.ValidatorHelper
import com.glide.io.utils.analytics.TrackingUtils
import com.glide.io.utils.hideKeyboard
import com.glide.io.utils.setDisabled
import com.glide.io.utils.toastShort
import com.glide.io.views.onDrawableEndTouch
import com.glide.io.views.setShowPassword

class ChangePasswordActivity : BaseAppCompatActivity() {

  private lateinit var binding: ActivityChangePasswordBinding

  /**
   * Shown-or-hidden state for each field, starting hidden and changed only by the matching toggle
   * method.
   */
  private var isShowingCurrentPassword = false
  private var isShowingNewPassword = false

  /**
   * Both fields share this one watcher, so every edit re-checks both fields, not just the one
   * edited. For example, typing into the current field while the new field is empty keeps the
   * button disabled.
   */
  private val textWatcher = object : TextWatcher {
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
      // Saving needs both fields filled in
      val isEmpty = (binding.etCurrentPassword.text.isNullOrEmpty()
              || binding.etNewPassword.text.isNullOrEmpty())

      binding.btnSaveChanges.setDisabled(isEmpty)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
      // Ignore.
    }

    override fun afterTextChanged(s: Editable?) {
      // Ignore.
    }
  }

  override fun hideProgressBar() {
    binding.progressView.visibility = View.GONE
  }

  override fun showProgressBar() {
    binding.progressView.visibility = View.VISIBLE
  }

  /**
   * Screen-level analytics values, separate from the per-attempt event built in
   * trackChangePasswordEvent.
   */
  override fun getScreenAnalyticsBundle(): Bundle {
    val bundle = Bundle()
    bundle.putString("pageTopCategory", "Profile")
    bundle.putString("pageCategory", "ChangePassword")
    bundle.putString("screenName", "ChangePassword")

    return bundle
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    setUpUI()
  }

  override fun onPause() {
    super.onPause()

    // The keyboard is dismissed from both fields because either one may hold focus when the screen
    // is left.
    binding.etCurrentPassword.hideKeyboard()
    binding.etNewPassword.hideKeyboard()
  }

  private fun setUpUI() {
    binding = ActivityChangePasswordBinding.inflate(layoutInflater)
    setContentView(binding.root)
    setSupportActionBar(binding.toolbar)
    setUpActionBar()

    // Arrow
    binding.toolbar.findViewById<ImageView>(R.id.btn_back).apply {
      visibility = View.VISIBLE
    }

    binding.toolbar.findViewById<ImageView>(R.id.btn_back).setOnClickListener {
      onBackPressed()
    }

    // Title
    setTitle(R.string.credentials)

    // EditTexts
    binding.etCurrentPassword.addTextChangedListener(textWatcher)
    binding.etCurrentPassword.onDrawableEndTouch {
      toggleIsShowingCurrentPassword()
    }

    binding.etNewPassword.addTextChangedListener(textWatcher)
    binding.etNewPassword.onDrawableEndTouch {
      toggleIsShowingNewPassword()
    }

    // Only ACTION_DOWN is handled, so one Enter press saves once rather than on both down and up.
    // Returning true consumes the key. This path does not check the button's disabled state, so
    // empty fields reach saveChanges and rely on validatePassword.
    binding.etNewPassword.setOnKeyListener(View.OnKeyListener { _, keyCode, event ->
      if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
        saveChanges()
        return@OnKeyListener true
      }
      false
    })

    // Save Changes Button
    binding.btnSaveChanges.setDisabled(true)
    binding.btnSaveChanges.setOnClickListener {
      saveChanges()
    }
  }

  private fun toggleIsShowingCurrentPassword() {
    // Don't have an option to show/hide password if it's empty
    if (binding.etCurrentPassword.text.isNullOrEmpty()) {
      return
    }

    isShowingCurrentPassword = !isShowingCurrentPassword
    binding.etCurrentPassword.setShowPassword(isShowingCurrentPassword)
  }

  private fun toggleIsShowingNewPassword() {
    // Don't have an option to show/hide password if it's empty
    if (binding.etNewPassword.text.isNullOrEmpty()) {
      return
    }

    isShowingNewPassword = !isShowingNewPassword
    binding.etNewPassword.setShowPassword(isShowingNewPassword)
  }

  /**
   * If either password fails validation, no request is sent and one shared pattern message is
   * shown, without saying which field failed.
   */
  private fun saveChanges() {
    val currentPassword = binding.etCurrentPassword.text.toString()
    val isCurrentValid = ValidatorHelper.validatePassword(currentPassword)

    val newPassword = binding.etNewPassword.text.toString()
    val isNewValid = ValidatorHelper.validatePassword(newPassword)

    if (isCurrentValid && isNewValid) {
      // The progress view is shown before the request, and both callbacks hide it again.
      showProgressBar()
      val changePassword = ChangePassword(currentPassword, newPassword)
      ApiService.getInstance(this).changePassword(changePassword, object : ApiService.ApiResult<Void?> {
        override fun error(error: com.glide.io.models.booking.Error?) {
          Log.d(TAG, "PUT password failed: ${error?.status}")
          hideProgressBar()
          ErrorHelper.showErrorMessage(this@ChangePasswordActivity, error)
          trackChangePasswordEvent(false)
        }

        override fun success(res: Void?) {
          Log.d(TAG, "PUT password success")
          hideProgressBar()
          this@ChangePasswordActivity.toastShort(getString(R.string.profile_save_success))
          trackChangePasswordEvent(true)

          // Update the locally stored password
          PreferenceHelper.getInstance().password = newPassword

          // Only success closes the screen; on error it stays open with the typed values so the
          // user can retry.
          finish()
        }
      })

    } else {
      toastPasswordValidationError()
    }
  }

  private fun toastPasswordValidationError() {
    val errorMsg = getString(R.string.register_password_pattern)
    toastShort(errorMsg)
  }

  private fun trackChangePasswordEvent(isSuccessful: Boolean) {
    val bundle = Bundle()
    bundle.putString("eventCategory", "Profile")
    bundle.putString("eventAction", "ChangePassword")
    // Boolean.toString gives the label "true" or "false".
    bundle.putString("eventLabel", isSuccessful.toString())
    TrackingUtils.trackEvent(bundle)
  }

  companion object {
    const val TAG = "ChangePasswordActivity"
  }
}
