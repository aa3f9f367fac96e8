/*
 * Gson model for single sign-on settings. Only keycloakBaseUrl is declared nullable.
 */
package com.glide.io.models.account

import com.google.gson.annotations.SerializedName

data class SSOConfig(
    @SerializedName("superCompanyId")
    val superCompanyId: String,
    @SerializedName("identityProvider")
    val identityProvider: String,
    @SerializedName("realm")
    val realm: String,
    @SerializedName("keycloakBaseUrl")
    val keycloakBaseUrl: String?
)
