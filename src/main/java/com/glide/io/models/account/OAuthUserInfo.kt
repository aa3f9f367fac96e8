/*
 * Holds OAuth user-info claims that Gson maps from the JSON keys given in each SerializedName, and
 * passes them between Android components as a Parcelable.
 */
package com.glide.io.models.account

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class OAuthUserInfo(
    @SerializedName("name")
    val name: String?,
    @SerializedName("given_name")
    val givenName: String?,
    @SerializedName("family_name")
    val familyName: String?,
    @SerializedName("email_verified")
    val emailVerified: Boolean,
    @SerializedName("preferred_username")
    val preferredUsername: String,
    @SerializedName("email")
    val email: String
) : Parcelable {
    /**
     * This is set after the object is created; Parcelize writes only constructor properties, so
     * this value is not carried through a parcel.
     */
    var accessToken: String = ""
}
