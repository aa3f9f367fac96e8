/*
 * Lists the member's profiles and lets the member switch which one is active. On creation it draws
 * whatever profiles the session already holds, then fetches them from the server, stores the
 * result in the session and draws again; showProfiles renders both passes. A tap on a non-active
 * profile calls the switch endpoint, marks that profile active in the session list, replaces the
 * session member and company, and restarts the task at MainActivity.
 */
package com.glide.io.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.glide.io.R
import com.glide.io.databinding.ActivityMemberProfilesBinding
import com.glide.io.models.SessionData
import com.glide.io.models.account.Member
import com.glide.io.models.account.MemberProfile
import com.glide.io.models.booking.Error
import com.glide.io.network.ApiService
import com.glide.io.utils.ErrorHelper
import com.glide.io.utils.Log
import com.glide.io.views.MemberProfileView

/**
 * The member's profiles (one per company): the active one, and the others, a tap on which switches to it.
 */
class MemberProfilesActivity : BaseAppCompatActivity() {

    private lateinit var binding: ActivityMemberProfilesBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setUpUI()
        // Drawing the cached list first gives an immediate view, and the fetch below may replace
        // it.
        showProfiles(SessionData.getInstance().profiles)
        fetchProfiles()
    }

    private fun setUpUI() {
        binding = ActivityMemberProfilesBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        setUpActionBar()
        binding.toolbar.findViewById<ImageView>(R.id.btn_back).visibility = View.VISIBLE
        binding.toolbar.findViewById<ImageView>(R.id.btn_back).setOnClickListener { onBackPressed() }
        setTitle(R.string.manage_my_profiles)

        // Adding a profile (another company) has no flow in present code: the button stays hidden.
        binding.btnAddProfile.visibility = View.GONE
    }

    private fun fetchProfiles() {
        // The progress animation is stopped in both callbacks, so it always ends however the
        // request finishes.
        binding.progressRelativeLayout.startAnimating()
        ApiService.getInstance(this).getProfiles(object : ApiService.ApiResult<List<MemberProfile>> {
            override fun success(profiles: List<MemberProfile>?) {
                binding.progressRelativeLayout.stopAnimating()
                // The fetched list replaces the session's list, which is the one switchTo later
                // updates.
                SessionData.getInstance().profiles = profiles
                showProfiles(profiles)
            }

            override fun error(error: Error?) {
                binding.progressRelativeLayout.stopAnimating()
                ErrorHelper.showErrorMessage(this@MemberProfilesActivity, error)
            }
        })
    }

    private fun showProfiles(profiles: List<MemberProfile>?) {
        // Only the first profile flagged active is shown as active; a null list hides both
        // sections.
        val active = profiles?.firstOrNull { it.active }
        binding.layoutActiveProfileContainer.visibility = if (active != null) View.VISIBLE else View.GONE
        active?.let { binding.viewActiveProfile.bind(it) }

        // orEmpty turns a null list into an empty one, which hides the other-profiles section.
        val others = profiles?.filter { !it.active }.orEmpty()
        binding.layoutOtherProfilesContainer.visibility = if (others.isEmpty()) View.GONE else View.VISIBLE
        // Old rows are removed first, because this runs twice (cached, then fetched) and would
        // otherwise show every row twice.
        binding.layoutOtherProfiles.removeAllViews()
        for (profile in others) {
            val view = MemberProfileView(this)
            view.bind(profile)
            // Each listener captures its own loop profile, so a tap switches to the profile on
            // that row.
            view.setOnClickListener { switchTo(profile) }
            binding.layoutOtherProfiles.addView(view)
        }
    }

    private fun switchTo(profile: MemberProfile) {
        binding.progressRelativeLayout.startAnimating()
        ApiService.getInstance(this).switchToProfile(profile.id, object : ApiService.ApiResult<Member> {
            override fun success(member: Member?) {
                Log.d(TAG, "Switched to the profile of ${profile.superCompanyName}")
                binding.progressRelativeLayout.stopAnimating()
                // Every profile's flag is set to whether its id matches the chosen one. The
                // session list then shows the switch without a new fetch.
                SessionData.getInstance().profiles?.forEach { it.active = it.id == profile.id }
                if (member != null) {
                    SessionData.getInstance().member = member
                    // The company is replaced only when the returned member carries one; otherwise
                    // the session keeps its previous company.
                    member.company?.let { SessionData.getInstance().company = it }
                }
                // makeRestartActivityTask clears the task and starts MainActivity as its root, so
                // the screens opened under the old profile are discarded.
                startActivity(Intent.makeRestartActivityTask(Intent(this@MemberProfilesActivity, MainActivity::class.java).component))
            }

            override fun error(error: Error?) {
                binding.progressRelativeLayout.stopAnimating()
                ErrorHelper.showErrorMessage(this@MemberProfilesActivity, error)
            }
        })
    }

    override fun buildScreenBundle(): Bundle = screenBundle("ManageProfiles")

    companion object {
        const val TAG = "MemberProfilesActivity"
    }
}
