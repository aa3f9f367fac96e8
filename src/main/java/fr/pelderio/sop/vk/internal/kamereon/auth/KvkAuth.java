package fr.pelderio.sop.vk.internal.kamereon.auth;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import com.squareup.moshi.Moshi;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.moshi.MoshiConverterFactory;

/**
 * Holds client credentials and caches one access token, refreshed on demand and shared by every
 * client built with createHttpClient.
 */
public class KvkAuth {

    public static final String TAG = "KvkAuth";
    public static final boolean DEBUG = false;

    final public KauthRest mKauthRest;

    // Credential
    public String mClientId;
    public String mClientSecret;

    // Token received
    public TokenModel mToken;
    /**
     * Epoch milliseconds, computed from the time the token request started.
     */
    public long mTokenExpiration;



    //////////////////////////////////////////////////////////////////////
    // CONSTRUCTORS
    //////////////////////////////////////////////////////////////////////

    /**
     * Prepare the repository to retrieve tokens from the Kauth service
     * @param p_interface REST interface on Kauth API
     */
    public KvkAuth(KauthRest p_interface) {
        mKauthRest = p_interface;
    }

    //////////////////////////////////////////////////////////////////////
    // SINGLETON
    //////////////////////////////////////////////////////////////////////
    public static KvkAuth sInstance;

    /**
     * The whole check runs under the class lock, so only the first caller's context is used and
     * later contexts are ignored.
     */
    public static KvkAuth getInstance(Context p_context) {
        synchronized (KvkAuth.class) {
            if (sInstance == null) {
                Context context = p_context.getApplicationContext();
                KauthRest kauthRest = getRestInterface(context);
                sInstance = new KvkAuth(kauthRest);
            }
            return sInstance;
        }

    }

    /**
     * A separate manifest key from the one VirtualKeyApi reads.
     */
    public static final String META_BASE_URL = "fr.pelderio.sop.vks.meta.KAUTH_BASE_URL";

    /***
     * Look at the manifest file to get Kamereon base address from the meta fr.pelderio.sop.vks.meta.KAUTH_BASE_URL parameter.
     * The meta parameter shall provide a valid Kamereon address without remaining /
     * @param p_context Application context to access meta data
     * @return an Https string with kamereon base address.
     */
    public static String getKauthBaseUrl(Context p_context) {
        try {
            Context context = p_context;
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = ai.metaData;
            if (metaData != null && metaData.containsKey(META_BASE_URL)) {
                return metaData.getString(META_BASE_URL);
            } else {



                Log.e(TAG, "Missing Kamereon base address in the manifest!");
                Log.e(TAG, "Please add the following line in AndroidManifset.xml:");
                Log.e(TAG, "<meta-data android:name=\"" +META_BASE_URL+"\" android:value=\"https://....platform.example\" />");
                throw new RuntimeException("Missing meta " + META_BASE_URL +" in app manifest");
            }

        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Package not found: " + e);
            throw new RuntimeException("Unexpected error");
        }
    }

    /**
     * Prepare a REST interface on Kauth API
     */
    public static KauthRest getRestInterface(Context p_context) {
        // Parser
        Moshi moshi = new Moshi.Builder()
                .build();

        // REST
        Retrofit retrofit = new Retrofit.Builder()
                .addConverterFactory(MoshiConverterFactory.create(moshi))
                .baseUrl(getKauthBaseUrl(p_context)+"/")
                .build();

        return retrofit.create(KauthRest.class);
    }


    //////////////////////////////////////////////////////////////////////
    // GETTER / SETTER
    //////////////////////////////////////////////////////////////////////

    /**
     * return an OkHttpClient which will automatically fill Authorization header with appropriate token before each request.
     * @return An instance of OkHttp
     */
    public OkHttpClient createHttpClient() {

        // Prepare OkHttp client to add token
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        okHttpClientBuilder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {

                // Runs before every request and may block on a network call for a new token; an
                // IOException fails that request.
                TokenModel tokenJob = getToken();
                // addHeader adds to, and does not replace, any Authorization header already on the
                // request.
                Request request = chain.request().newBuilder()
                        .addHeader("Authorization", tokenJob.token_type + " " + tokenJob.access_token)
                        .build();

                return chain.proceed(request);

            }
        });

        return okHttpClientBuilder.build();
    }

    /**
     * Provide current access token (check that the token does not expire within 10s, or request a new one)
     * @return the current token
     * @throws IOException if no new token could be received
     */
    public synchronized TokenModel getToken() throws IOException {
        // Generate token if not yet exist
        if (mToken == null || mTokenExpiration - 10_000 < System.currentTimeMillis()) {

            // Prepare API call
            long queryDate = System.currentTimeMillis();
            // setCredential must have been called first, or the request is sent with null id and
            // secret.
            Call<TokenModel> call = mKauthRest.getAccessToken(mClientId, mClientSecret, "client_credentials");
            retrofit2.Response<TokenModel> response = call.execute();
            // On failure the previous token and expiry stay as they were, so the next call tries
            // again.
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("Fail to get new token");
            } else {
                mToken = response.body();
                // expires_in is in seconds. Query at 1,000,000 ms with expires_in 3600 gives
                // 4,600,000; the 10 s margin renews from 4,590,000.
                mTokenExpiration = queryDate + (mToken.expires_in * 1000);
                Log.i(TAG, "New access token successfully received");
            }

        }
        return mToken;
    }


    public void setCredential(Pair<String, String> p_credential) {
        // The pair's first is the client id and second is the secret.
        setCredential(p_credential.first, p_credential.second);
    }

    /**
     * Shares the lock with getToken, so a refresh never mixes old and new credentials.
     */
    public synchronized void setCredential(String p_clientId, String p_clientSecret) {
        mClientId = p_clientId;
        mClientSecret = p_clientSecret;
        // Reset current token to be sure to regenerate one
        mToken = null;

    }

}
