/*
 * Builds a Retrofit client for the platform API of one environment and wraps each API call so it
 * emits the decoded response body. The base URL comes from the application's manifest meta-data
 * under BASE_URL_META_DATA plus the environment's enum name, with DEFAULT_BASE_URL as the
 * fallback. An OkHttp interceptor signs each request whose Authorization header holds the UNSIGNED
 * marker: it stamps a UTC date header, asks RequestSigner to sign the dated request and replaces
 * the header. Most calls pass their response through body, which turns a failed status or an empty
 * body into an IBApiException; sendDiagnostics instead emits false on a failed status.
 */
package com.jallazo.inblue.sdk.serverManager.platform;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.jallazo.inblue.sdk.BuildConfig;
import com.jallazo.inblue.sdk.lib.InBlueLibEnvironment;
import com.jallazo.inblue.sdk.serverManager.platform.api.PlatformApi;
import com.jallazo.inblue.sdk.serverManager.platform.model.ConsentFromPlatform;
import com.jallazo.inblue.sdk.serverManager.platform.model.ConsentFromSmartphone;
import com.jallazo.inblue.sdk.serverManager.platform.model.FinalizeDeploymentParameters;
import com.jallazo.inblue.sdk.serverManager.platform.model.FinalizeUpdateParameters;
import com.jallazo.inblue.sdk.serverManager.platform.model.PatchTaOperationReturn;
import com.jallazo.inblue.sdk.serverManager.platform.model.PlatformDiagData;
import com.jallazo.inblue.sdk.serverManager.platform.model.PlatformRegistrationData;
import com.jallazo.inblue.sdk.serverManager.platform.model.PlatformSyncRequestData;
import com.jallazo.inblue.sdk.serverManager.platform.model.PlatformSyncVal;
import com.jallazo.inblue.sdk.serverManager.platform.model.PlatformToken;
import com.jallazo.inblue.sdk.serverManager.platform.model.TaOperationFromPlatform;
import com.jallazo.inblue.sdk.serverManager.platform.model.TaOperationReturnParameters;
import com.jallazo.inblue.sdk.virtualkeymanager.TeeManager;
import com.jallazo.inblue.utils.sdk.LogManager.LogManager;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Client of the InBlue platform for one environment. The base URL of each environment is a
 * setting: the application's meta-data {@value #BASE_URL_META_DATA} followed by the environment
 * name (for example {@code com.jallazo.inblue.platform.BASE_URL.DEVELOPMENT}), else
 * {@value #DEFAULT_BASE_URL}. Requests whose Authorization header is {@code NULL} are signed with the
 * secure element ({@link RequestSigner}).
 */
public class SecurePlatformManager {
    public static final String TAG = "InBlue.PlatformManager";
    public static final String BASE_URL_META_DATA = "com.jallazo.inblue.platform.BASE_URL.";
    public static final String API_VERSION = "v2";
    /**
     * Carries the signing time; it is added before signing so the signer sees it.
     */
    public static final String DATE_HEADER = "X-Inblue-Date";
    /**
     * Marker value: a request declared with this Authorization header is signed by the
     * interceptor, while any other value, or no header, is sent as it is.
     */
    public static final String UNSIGNED = "NULL";
    public static final String DEFAULT_BASE_URL = "http://localhost:8080/";

    public final InBlueLibEnvironment environment;
    public final String appInstallationId;
    public final PlatformApi api;

    public SecurePlatformManager(Context context, InBlueLibEnvironment environment, TeeManager teeManager, String appInstallationId) {
        this.environment = environment;
        this.appInstallationId = appInstallationId;
        String baseUrl = readBaseUrl(context, environment);
        LogManager.i(TAG, "Platform " + environment + ": " + baseUrl);
        final RequestSigner signer = new RequestSigner(teeManager);
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        if (!UNSIGNED.equals(request.header("Authorization"))) {
                            return chain.proceed(request);
                        }
                        // A new SimpleDateFormat per request, because that class is not
                        // thread-safe and OkHttp may run the interceptor on several threads. The T
                        // and Z in the pattern are literal, giving a compact UTC timestamp.
                        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
                        format.setTimeZone(TimeZone.getTimeZone("UTC"));
                        // The date header is set first and the signature computed over that dated
                        // request, so the request signed and the request sent carry the same date.
                        Request dated = request.newBuilder().header(DATE_HEADER, format.format(new Date())).build();
                        // header() replaces the marker value rather than adding a second
                        // Authorization header.
                        return chain.proceed(dated.newBuilder().header("Authorization", signer.sign(dated)).build());
                    }
                })
                .build();
        // The RxJava2 call adapter is created with the io scheduler, so every API Observable
        // subscribes on Schedulers.io and callers need not choose a thread for the network call.
        api = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .build()
                .create(PlatformApi.class);
    }

    private static String readBaseUrl(Context context, InBlueLibEnvironment environment) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // A missing meta-data bundle, a missing key for this environment, or an unknown
            // package name in the catch below all fall back to DEFAULT_BASE_URL. The key is the
            // prefix plus the enum name, for example the prefix followed by DEVELOPMENT.
            String url = metaData == null ? null : metaData.getString(BASE_URL_META_DATA + environment.name());
            return url == null ? DEFAULT_BASE_URL : url;
        } catch (PackageManager.NameNotFoundException e) {
            return DEFAULT_BASE_URL;
        }
    }

    /** The SDK is built to work with the platform. */
    public static boolean isConnectedToPlatform() {
        // Build-time flag, fixed for each build of the SDK; it does not test the network.
        return BuildConfig.CONNECT_TO_CLOUD;
    }

    public String getApiVersion() {
        return API_VERSION;
    }

    public InBlueLibEnvironment getEnvironment() {
        return environment;
    }

    public Observable<String> requestSyncVal(PlatformSyncRequestData data) {
        return api.synchronizeEcus(data).map(new Function<Response<PlatformSyncVal>, String>() {
            @Override
            public String apply(Response<PlatformSyncVal> response) throws Exception {
                // body throws on a failed or empty response, so the Observable errors instead of
                // emitting a missing sync value.
                return body(response).getSyncVal();
            }
        });
    }

    public Observable<Boolean> sendDiagnostics(PlatformDiagData data) {
        return api.sendRemoteDiag(appInstallationId, data).map(new Function<Response<Void>, Boolean>() {
            @Override
            public Boolean apply(Response<Void> response) {
                // Unlike the other calls, a non-2xx status is emitted as false rather than as an
                // error; a network failure still arrives as an error.
                return response.isSuccessful();
            }
        });
    }

    public Observable<TaOperationFromPlatform> finalizeDeployment(PlatformToken token, int taDeploymentCode, Date consentRequest,
                                                                 Date installationBegin, Date downloadEnd, Date installationEnd,
                                                                 boolean requestPushUsed, boolean authorizationPushUsed) {
        // Each date is formatted in UTC with milliseconds, and a null date stays null in the
        // payload.
        FinalizeDeploymentParameters.MonitoringInfos infos = new FinalizeDeploymentParameters.MonitoringInfos(
                format(consentRequest), format(installationBegin), format(downloadEnd), format(installationEnd),
                requestPushUsed, authorizationPushUsed);
        // The deployment code is sent as its decimal string, for example 42 becomes "42"; the
        // third field of the parameters is passed as null.
        return api.finalizeDeployment(new FinalizeDeploymentParameters(token.getToken(), String.valueOf(taDeploymentCode), null, infos))
                .map(SecurePlatformManager.<TaOperationFromPlatform>bodyOf());
    }

    public Observable<TaOperationFromPlatform> finalizeUpdate(int taDeploymentCode, Date consentRequest, Date installationBegin,
                                                             Date downloadEnd, Date installationEnd) {
        FinalizeUpdateParameters.MonitoringInfos infos = new FinalizeUpdateParameters.MonitoringInfos(
                format(consentRequest), format(installationBegin), format(downloadEnd), format(installationEnd));
        return api.finalizeUpdate(appInstallationId, new FinalizeUpdateParameters(String.valueOf(taDeploymentCode), infos))
                .map(SecurePlatformManager.<TaOperationFromPlatform>bodyOf());
    }

    public Observable<ConsentFromSmartphone> registerPlatform(PlatformRegistrationData data) {
        return api.provideGtoData(data).map(SecurePlatformManager.<ConsentFromSmartphone>bodyOf());
    }

    public Observable<TaOperationFromPlatform> getNextTaOperation() {
        return api.fetchFifoOperation(appInstallationId).map(SecurePlatformManager.<TaOperationFromPlatform>bodyOf());
    }

    public Observable<ConsentFromPlatform> getNextConsent() {
        return api.getNewConsent(appInstallationId).map(SecurePlatformManager.<ConsentFromPlatform>bodyOf());
    }

    /** Reports the result of a TA operation; emits whether the platform has another one. */
    public Observable<Boolean> sendTaOperationResult(String operationId, String eTag, Integer result) {
        // The eTag is sent along with the patch, and hasNext of the response body tells whether
        // another TA operation is waiting.
        return api.patchTaOperation(operationId, new TaOperationReturnParameters(appInstallationId, result), eTag)
                .map(new Function<Response<PatchTaOperationReturn>, Boolean>() {
                    @Override
                    public Boolean apply(Response<PatchTaOperationReturn> response) throws Exception {
                        return body(response).hasNext();
                    }
                });
    }

    /**
     * One generic mapper for the calls that only need the body; its type is fixed at each use by
     * the explicit type argument.
     */
    private static <T> Function<Response<T>, T> bodyOf() {
        return new Function<Response<T>, T>() {
            @Override
            public T apply(Response<T> response) throws Exception {
                return body(response);
            }
        };
    }

    private static <T> T body(Response<T> response) throws IBApiException {
        // A 2xx response with an empty body counts as a failure too, so mapped Observables never
        // emit null, which RxJava2 does not allow.
        if (!response.isSuccessful() || response.body() == null) {
            String message = response.message();
            // The error body text is preferred over the status message; if reading it fails, the
            // status message is kept.
            try {
                if (response.errorBody() != null) {
                    message = response.errorBody().string();
                }
            } catch (IOException e) {
                // keep the status message
            }
            // The exception carries the status code, the fixed source "HTTP", the message and the
            // current UTC time.
            throw new IBApiException(response.code(), "HTTP", message, format(new Date()));
        }
        return response.body();
    }

    private static String format(Date date) {
        // Null in, null out, so optional monitoring dates can be left empty.
        if (date == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }
}
