/*
 * Retrofit declarations of the Virtual Key server calls, built by VirtualKeyApi with its JSON-API
 * converter. Tokens and VKECU messages share one shape: a POST returns a Job, a queue-jobs GET
 * reports on a job by uid, and a GET by uid fetches a result. Logs use a single POST with no
 * response body. Every path starts with a slash, so Retrofit resolves it from the host root and
 * drops any path in the base URL.
 */
package fr.pelderio.sop.vk.internal.kamereon.api;

import fr.pelderio.sop.vk.internal.kamereon.model.JobModel;
import fr.pelderio.sop.vk.internal.kamereon.model.LogModel;
import fr.pelderio.sop.vk.internal.kamereon.model.MessageModel;
import fr.pelderio.sop.vk.internal.kamereon.model.PopTokenModel;
import fr.pelderio.sop.vk.internal.kamereon.model.PopTokenRequestModel;

import moe.banana.jsonapi2.ObjectDocument;
import moe.banana.jsonapi2.Resource;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/****
 * Interface of RestFull API used to communicate with Virtual Key Server
 *
 */

public interface VirtualKeyRest {



    //////////////////////////////////////////////////////////////////////
    // POP TOKEN METHODS (for SP only)
    //////////////////////////////////////////////////////////////////////

    @POST("/v1/tokens")
    Call<ObjectDocument<JobModel>> postGenerateToken(@Body PopTokenRequestModel p_trustedToken);


    /**
     * Typed as the generic Resource rather than JobModel, so the returned data is not bound to
     * JobModel and callers must check its class before reading a state.
     */
    @GET("/v1/tokens/queue-jobs/{uid}")
    Call<ObjectDocument<Resource>> getTokenJobStatus(@Path("uid") String p_uid);


    /**
     * Fetches a PopTokenModel resource by its uid.
     */
    @GET("/v1/tokens/{uid}")
    Call<ObjectDocument<PopTokenModel>> getToken(@Path("uid") String p_uid);

    //////////////////////////////////////////////////////////////////////
    // VKECU messages
    //////////////////////////////////////////////////////////////////////

    @POST("/v1/messages")
    Call<ObjectDocument<JobModel>> postVkEcuMessage(@Body MessageModel p_message);


    /**
     * Same generic Resource typing as getTokenJobStatus.
     */
    @GET("/v1/messages/queue-jobs/{uid}")
    Call<ObjectDocument<Resource>> getVkEcuMessageJobStatus(@Path("uid") String p_uid);


    /**
     * Returns a MessageModel, the same type that postVkEcuMessage sends.
     */
    @GET("/v1/messages/{uid}")
    Call<ObjectDocument<MessageModel>> getVkEcuMessage(@Path("uid") String p_uid);


    //////////////////////////////////////////////////////////////////////
    // LOG uploads
    //////////////////////////////////////////////////////////////////////
    @POST("/v1/upload-logs")
    Call<Void> postLog(@Query("logToken") String p_logToken, @Body LogModel p_logModel);

}
