/*
 * Lets the member pick a message language from the supported list and saves it with the member. It
 * preselects the language whose ISO code matches the member's locale and keeps the save button
 * disabled until a language is selected. Saving writes the chosen code into the member held here,
 * sends it through updateMember, and closes the screen on success.
 */
package com.glide.io.activities

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ImageView
import com.glide.io.R
import com.glide.io.databinding.ActivityProfileLanguageBinding
import com.glide.io.models.account.Member
import com.glide.io.models.account.ProfileLanguage
import com.glide.io.models.account.ProfileLanguageArray
import com.glide.io.models.booking.Error
import com.glide.io.network.ApiService
import com.glide.io.utils.ErrorHelper
import com.glide.io.utils.Log
import com.glide.io.utils.setDisabled
import com.glide.io.utils.toastShort

/**
 * The language the member's messages are written in, among the supported ones, saved with the member.
 */
class ProfileLanguageActivity : BaseAppCompatActivity() {

    private lateinit var binding: ActivityProfileLanguageBinding

    private lateinit var currentMember: Member
    private lateinit var languages: List<ProfileLanguage>
    private var selectedLanguage: ProfileLanguage? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        currentMember = copyOfSessionMember()
        languages = ProfileLanguageArray(this).languages
        setUpUI()
    }

    private fun setUpUI() {
        binding = ActivityProfileLanguageBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        setUpActionBar()
        binding.toolbar.findViewById<ImageView>(R.id.btn_back).visibility = View.VISIBLE
        binding.toolbar.findViewById<ImageView>(R.id.btn_back).setOnClickListener { onBackPressed() }
        setTitle(R.string.binding_profile_language)

        // The dropdown entries are the display names in the same order as languages, so a clicked
        // position indexes straight into that list.
        binding.spinnerSelectedLanguage.setAdapter(ArrayAdapter<CharSequence>(this,
                android.R.layout.simple_dropdown_item_1line, languages.map { it.displayName }))
        // The match ignores case, so a locale of "FR" selects a language whose code is "fr". No
        // match leaves nothing selected, and the save button stays disabled.
        selectedLanguage = languages.firstOrNull { it.isoCode.equals(currentMember.locale, ignoreCase = true) }
        selectedLanguage?.let { binding.spinnerSelectedLanguage.setText(it.displayName, false) }
        binding.spinnerSelectedLanguage.setOnItemClickListener { _, _, position, _ ->
            selectedLanguage = languages[position]
            // Any pick enables saving, even picking the current language again.
            binding.btnSaveChanges.setDisabled(false)
        }

        binding.btnSaveChanges.setDisabled(selectedLanguage == null)
        binding.btnSaveChanges.setOnClickListener { saveChanges() }
    }

    private fun saveChanges() {
        val language = selectedLanguage ?: return
        // The locale is set before the request, so after a failure the member keeps the new value
        // and a retry sends it again.
        currentMember.locale = language.isoCode

        binding.progressRelativeLayout.startAnimating()
        ApiService.getInstance(this).updateMember(currentMember, object : ApiService.ApiResult<Member> {
            override fun success(res: Member?) {
                Log.d(TAG, "Profile language saved: ${language.isoCode}")
                binding.progressRelativeLayout.stopAnimating()
                this@ProfileLanguageActivity.toastShort(getString(R.string.profile_save_success))
                // The screen closes only on success, so after an error it stays open for a retry.
                finish()
            }

            override fun error(error: Error?) {
                Log.d(TAG, "Saving the profile language failed: ${error?.status}")
                binding.progressRelativeLayout.stopAnimating()
                ErrorHelper.showErrorMessage(this@ProfileLanguageActivity, error)
            }
        })
    }

    override fun buildScreenBundle(): Bundle = screenBundle("ProfileLanguage")

    companion object {
        const val TAG = "ProfileLanguageActivity"
    }
}
