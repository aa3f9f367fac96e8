package com.jallazo.inblue.sdk.serverManager.platform.api;

import com.jallazo.inblue.sdk.serverManager.platform.model.ConsentFromPlatform;
import com.jallazo.inblue.sdk.serverManager.platform.model.ConsentFromSmartphone;
import com.jallazo.inblue.sdk.serverManager.platform.model.FinalizeDeploymentParameters;
import com.jallazo.inblue.sdk.serverManager.platform.model.FinalizeUpdateParameters;
import com.jallazo.inblue.sdk.serverManager.platform.model.PatchTaOperationReturn;
import com.jallazo.inblue.sdk.serverManager.platform.model.PlatformDiagData;
import com.jallazo.inblue.sdk.serverManager.platform.model.PlatformRegistrationData;
import com.jallazo.inblue.sdk.serverManager.platform.model.PlatformSyncRequestData;
import com.jallazo.inblue.sdk.serverManager.platform.model.PlatformSyncVal;
import com.jallazo.inblue.sdk.serverManager.platform.model.TaOperationFromPlatform;
import com.jallazo.inblue.sdk.serverManager.platform.model.TaOperationReturnParameters;

import io.reactivex.Observable;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Every call returns Observable<Response<T>>, so with the RxJava call adapter a non-2xx reply
 * arrives as a Response value, not as an error; check isSuccessful() before reading body(), which
 * may be null.
 */
public interface PlatformApi {

    /**
     * FinalizeDeployment is the last stage for a deployment sequence
     * Input: token, taDeploymentCode, mibData, consentRequestTimestamp, taDownloadEndTimestamp, taInstallationBeginTimestamp, taInstallationEndTimestamp, taDeploymentRequestPushUsed, taDeploymentAuthorizationPushUsed
     * @param param: {@link FinalizeDeploymentParameters} object to be sent to the platform
     * @return a {@link TaOperationFromPlatform} object
     */
    @POST("v2/apps/finalizeDeployment")
    @Headers({"Content-Type: application/json", "Accept: text/html",})
    Observable<Response<TaOperationFromPlatform>> finalizeDeployment(@Body FinalizeDeploymentParameters param);

    /**
     *
     * @param registrationParam: {@link PlatformRegistrationData} object to be sent to the platform
     * @return a {@link ConsentFromSmartphone} object
     */
    @POST("v1/apps/provideGtoData")
    @Headers({"Content-Type: application/json", "Accept: text/html"})
    Observable<Response<ConsentFromSmartphone>> provideGtoData(@Body PlatformRegistrationData registrationParam);

    /**
     * Synchronize data between sdk and platform
     *
     * @param synchronizeData : {@link PlatformSyncRequestData} object containing the data to be sent to the platform
     * @return a {@link PlatformSyncVal} object containing the sync value from platform
     */
    @POST("v1/ecus/synchronize")
    @Headers({"Authorization: NULL", "Content-Type: application/json", "Accept: text/html"})
    Observable<Response<PlatformSyncVal>> synchronizeEcus(@Body PlatformSyncRequestData synchronizeData);

    /**
     * Get Ta Operation from platform
     *
     * @param appInstallationId containing the appInstallationId to be sent to the platform
     * @return {@link TaOperationFromPlatform} object containing the TaOperation info from the platform
     */
    @GET("v1/taOperations/fifo")
    @Headers({"Authorization: NULL"})
    Observable<Response<TaOperationFromPlatform>> fetchFifoOperation(@Query("appInstallationId") String appInstallationId);

    /**
     * Finalize an update on the platform
     *
     * @param appInstallationId with the id of the app to be sent to the platform
     * @param finalizeUpdateParameters  object containing the deployment code and monitoring info to be sent to platform
     */
    @POST("/v1/apps/{appInstallationId}/finalizeUpdate")
    @Headers({"Authorization: NULL", "Content-Type: application/json", "Accept: text/html"})
    Observable<Response<TaOperationFromPlatform>> finalizeUpdate(@Path("appInstallationId") String appInstallationId, @Body FinalizeUpdateParameters finalizeUpdateParameters);

    /**
     * remoteDiag sends diagnostic data (smartphone, trx and key infos)
     * @param appInstallationId id of the app installation
     * @param platformDiagData object containing the data to be sent to platform
     */
    @POST("v1/apps/remoteDiag/{appInstallationId}")
    @Headers({"Authorization: NULL", "Content-Type: application/json", "Accept: text/html"})
    Observable<Response<Void>> sendRemoteDiag(@Path("appInstallationId") String appInstallationId, @Body PlatformDiagData platformDiagData);

    /**
     * Return the TA operation status
     * @param operationId: id of the operation
     * @param taReturnOp: object containing the result of TA operation
     * @param eTag: value sent in the If-Match header
     */
    @PATCH("v1/taOperations/{taOperationId}")
    @Headers({"Authorization: NULL", "Content-Type: application/json", "Accept: text/html"})
    Observable<Response<PatchTaOperationReturn>> patchTaOperation(@Path("taOperationId") String operationId, @Body TaOperationReturnParameters taReturnOp, @Header("If-Match") String eTag);


    /**
     * get a new consent from the platform
     * @param appInstallationId: id of the app installation
     * @return a {@link ConsentFromPlatform} object
     */
    @GET("/v1/apps/{appInstallationId}/newConsent")
    @Headers("Authorization: NULL")
    Observable<Response<ConsentFromPlatform>> getNewConsent(@Path("appInstallationId") String appInstallationId);
}
