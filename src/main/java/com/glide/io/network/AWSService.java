/*
 * Fetches JSON assets (a country list, an in-app message and an SSO configuration) from an asset
 * server and reports each result asynchronously through an ApiService.ApiResult. Each public
 * method builds a call from APICalls on the shared Retrofit client returned by getRetrofitClient,
 * enqueues it, and turns a successful, non-null body into success while every other outcome
 * becomes error(null). The base URL is read from a system property, falling back to BASE_URL, only
 * when the client is first built, so a later change to the property has no effect while the cached
 * client is kept.
 */
package com.glide.io.network;

import androidx.annotation.NonNull;

import com.github.aurae.retrofit2.LoganSquareConverterFactory;
import com.glide.io.models.account.CompanyCountry;
import com.glide.io.models.account.SSOConfig;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;

public class AWSService {

    /**
     * Paths here are relative, so Retrofit resolves them against the client's base URL.
     * getInAppMessage returns the raw ResponseBody, so no JSON converter is applied to it.
     */
    public interface APICalls {

        @GET("ENGIE_MOBILE/countries.json")
        Call<List<CompanyCountry>> getCountries();

        @GET("inappmessaging/b2b/latest.json")
        Call<ResponseBody> getInAppMessage();

        @GET("sso/config.json")
        Call<Map<String, SSOConfig>> getSSOConfig();

    }

    //Attributes
    public static Retrofit apiClient;
    /**
     * Retrofit requires a base URL that ends in "/" so that the relative paths in APICalls are
     * appended after it.
     */
    public static final String BASE_URL = "https://assets.example/mobile/";
    /** System property that points the client at another asset server (e.g. the stand-in on this machine). */
    public static final String BASE_URL_PROPERTY = "glide.assets.baseUrl";

    //Methods
    public static void getCountries(@NonNull final ApiService.ApiResult<List<CompanyCountry>> result) {
        // A new APICalls proxy is created for each request, but every proxy shares the single
        // cached Retrofit client.
        Call<List<CompanyCountry>> countries = getRetrofitClient().create(APICalls.class).getCountries();
        countries.enqueue(new Callback<List<CompanyCountry>>() {
            @Override
            public void onResponse(@NonNull Call<List<CompanyCountry>> call, @NonNull Response<List<CompanyCountry>> response) {
                // A non-2xx status and an empty body are handled the same way, so the caller
                // cannot tell them apart from error(null).
                if (response.isSuccessful() && response.body() != null) {
                    result.success(response.body());
                } else {
                    result.error(null);
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<CompanyCountry>> call, @NonNull Throwable t) {
                // Transport failures, such as no network or a JSON parse failure, are reported as
                // error(null), and the Throwable is not passed on.
                result.error(null);
            }
        });
    }

    public static void getInAppMessage(@NonNull final ApiService.ApiResult<String> result) {
        Call<ResponseBody> message = getRetrofitClient().create(APICalls.class).getInAppMessage();
        message.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {

                if (response.isSuccessful() && response.body() != null) {
                    try {
                        // string() reads the whole body into memory, and a body can be read only
                        // once. An IOException while reading goes to the error path instead of
                        // success.
                        result.success(response.body().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                        result.error(null);
                    }
                } else {
                    result.error(null);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                result.error(null);

            }
        });
    }

    /**
     * The first call builds the client and stores it in apiClient, and later calls return that
     * same instance. Retrofit tries converter factories in the order they were added, so
     * LoganSquare is asked first and Gson handles any type LoganSquare declines.
     */
    public static Retrofit getRetrofitClient() {

        if (apiClient == null) {
            apiClient =
                    new Retrofit.Builder()
                            .baseUrl(System.getProperty(BASE_URL_PROPERTY, BASE_URL))
                            .addConverterFactory(LoganSquareConverterFactory.create())
                            .addConverterFactory(GsonConverterFactory.create())
                            .build();
        }
        return apiClient;
    }

    public static void getSSOConfig(@Nonnull ApiService.ApiResult<SSOConfig> result) {

        Call<Map<String, SSOConfig>> config = getRetrofitClient().create(APICalls.class).getSSOConfig();
        config.enqueue(new Callback<Map<String, SSOConfig>>() {
            @Override
            public void onResponse(@NonNull Call<Map<String, SSOConfig>> call, @NonNull Response<Map<String, SSOConfig>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // The response map can hold several configurations, and only the entry under
                    // this fixed key is reported. If that key is absent, Map.get returns null and
                    // success is called with null.
                    result.success(response.body().get("ENGIE_MOBILE"));
                } else {
                    result.error(null);
                }
            }

            @Override
            public void onFailure(@NonNull Call<Map<String, SSOConfig>> call, @NonNull Throwable t) {
                result.error(null);

            }
        });
    }
}
