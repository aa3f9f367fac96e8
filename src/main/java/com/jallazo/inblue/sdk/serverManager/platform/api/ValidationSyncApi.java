package com.jallazo.inblue.sdk.serverManager.platform.api;

import com.jallazo.inblue.sdk.serverManager.platform.model.PlatformSyncVal;
import com.jallazo.inblue.sdk.serverManager.platform.model.ValidationSyncRequestData;

import io.reactivex.Observable;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * Uses the same relative path as PlatformApi.synchronizeEcus but sends no Authorization header.
 * Its body is ValidationSyncRequestData, which adds timeOperation and timeValue.
 */
public interface ValidationSyncApi  {

    /**
     * Synchronize data between sdk and platform
     *
     * @param validationSyncData : {@link ValidationSyncRequestData} object containing the data to be sent to the platform
     * @return a {@link PlatformSyncVal} object containing the sync value from platform
     */
    @POST("v1/ecus/synchronize")
    @Headers({"Content-Type: application/json", "Accept: text/html"})
    Observable<Response<PlatformSyncVal>> synchronizeValidation(@Body ValidationSyncRequestData validationSyncData);
}
