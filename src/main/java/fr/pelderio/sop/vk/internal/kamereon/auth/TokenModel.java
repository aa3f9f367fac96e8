/*
 * Carries the access token response parsed by Moshi.
 */
package fr.pelderio.sop.vk.internal.kamereon.auth;

public class TokenModel {

    public String access_token;
    public String token_type;
    /**
     * Seconds; KvkAuth multiplies by 1000 for expiry.
     */
    public long expires_in;
    public String scope;
}
