/*
 * Retrofit declaration of the Kauth call that trades client credentials for an access token.
 */
package fr.pelderio.sop.vk.internal.kamereon.auth;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Interface of retrofit access to get access token
 */
public interface KauthRest {


    /**
     * The fields are sent form-encoded, and the relative path is appended to the base URL, which
     * getRestInterface ends with a slash.
     */
    @FormUrlEncoded
    @POST("access_token")
    Call<TokenModel> getAccessToken(@Field("client_id") String p_clientId,
                                    @Field("client_secret") String p_clientSecret,
                                    @Field("grant_type") String p_grantType);



}
