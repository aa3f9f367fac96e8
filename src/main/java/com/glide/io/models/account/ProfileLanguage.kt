/*
 * Pairs a language ISO code with its styled display name.
 */
package com.glide.io.models.account

import android.text.SpannableString

data class ProfileLanguage(
    val isoCode: String,
    val displayName: SpannableString
)
