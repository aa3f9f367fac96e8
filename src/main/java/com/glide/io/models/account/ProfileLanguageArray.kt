/*
 * Builds the list of selectable profile languages once, during construction, from a bundled raw
 * JSON resource. Each entry becomes a ProfileLanguage whose name is a SpannableString, and the
 * Catalan name gets a flag image in front of it.
 */
package com.glide.io.models.account

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.DynamicDrawableSpan
import android.text.style.ImageSpan
import androidx.core.content.ContextCompat
import com.glide.io.R
import org.json.JSONObject

class ProfileLanguageArray(context: Context) {
    val languages: List<ProfileLanguage>

    init {
        val inputStream = context.resources.openRawResource(R.raw.supported_profile_languages)
        // use closes the reader even if reading fails; the whole resource is read on the calling
        // thread.
        val jsonData = inputStream.bufferedReader().use { it.readText() }
        val jsonContent = JSONObject(jsonData)
        // getJSONArray and getString throw JSONException when a key is missing, so a malformed
        // resource makes the constructor fail.
        val content = jsonContent.getJSONArray("content")
        val languages = mutableListOf<ProfileLanguage>()
        for (i in 0 until content.length()) {
            val entry = content.getJSONObject(i)
            val isoCode = entry.getString("iso_code")
            val displayName = entry.getString("display_name")
            val spannableName = if (isoCode == "ca") {
                // The name starts with four spaces. The span below covers the first three with the
                // flag, which leaves one space as a gap before the name.
                val catalanName = SpannableString("    ${ displayName }")
                val flag = ContextCompat.getDrawable(context, R.drawable.ic_flag_catalan)!!
                // These bounds give the image a width of 22dp, with its top 2dp down and its
                // bottom at 15dp, so it is 13dp tall.
                flag.setBounds(
                    0,
                    context.resources.getDimension(R.dimen.dimen_2_dp).toInt(),
                    context.resources.getDimension(R.dimen.dimen_22_dp).toInt(),
                    context.resources.getDimension(R.dimen.dimen_15_dp).toInt()
                )
                val imageSpan = ImageSpan(flag, DynamicDrawableSpan.ALIGN_BASELINE)
                catalanName.setSpan(imageSpan, 0, 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                catalanName
            } else {
                SpannableString(displayName)
            }

            languages += ProfileLanguage(isoCode, spannableName)
        }
        this.languages = languages
    }
}
