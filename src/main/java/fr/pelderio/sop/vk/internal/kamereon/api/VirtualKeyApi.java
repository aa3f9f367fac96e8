package fr.pelderio.sop.vk.internal.kamereon.api;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.squareup.moshi.Moshi;

import fr.pelderio.sop.vk.internal.kamereon.model.JobModel;
import fr.pelderio.sop.vk.internal.kamereon.model.LogModel;
import fr.pelderio.sop.vk.internal.kamereon.model.MessageModel;
import fr.pelderio.sop.vk.internal.kamereon.model.PopTokenModel;
import fr.pelderio.sop.vk.internal.kamereon.model.PopTokenRequestModel;

import moe.banana.jsonapi2.JsonApiConverterFactory;
import moe.banana.jsonapi2.ResourceAdapterFactory;

import retrofit2.Retrofit;

/***
 * A single instance of this class Virtual Key access and get a singleton instance of his REST service
 */
public class VirtualKeyApi {

    //////////////////////////////////////////////////////////////////////
    // CONSTANTS
    //////////////////////////////////////////////////////////////////////
    public final static String META_BASE_URL = "fr.pelderio.sop.vk.meta.BASE_URL";
    public final static String TAG = "VirtualKeyApi";



    //////////////////////////////////////////////////////////////////////
    // MEMBERS
    //////////////////////////////////////////////////////////////////////
    public final Retrofit mRetrofit;
    public final Moshi mMoshi;
    public final VirtualKeyRest mVirtualKeyRest;

    //////////////////////////////////////////////////////////////////////
    // CONSTRUCTORS
    //////////////////////////////////////////////////////////////////////

    /***
     * Constructor which instantiate the Moshi JSON-API parser and the Retrofit client toward Virtual Key REST services
     * based on the Renault specific JSON-API specification.
     */
    public VirtualKeyApi(Context p_appContext) {
        //Configure serialiser
        ResourceAdapterFactory adapterFactory = ResourceAdapterFactory.builder()
                .add(JobModel.class)
                .add(PopTokenModel.class)
                .add(PopTokenRequestModel.class)
                .add(MessageModel.class)
                .add(LogModel.class)
                .build();

        // Only the model classes added to the factory above are known to the JSON-API parser, so a
        // new resource type must be registered there too.
        mMoshi = new Moshi.Builder()
                .add(adapterFactory)
                .build();

        // Initialise REST layer
        mRetrofit = new Retrofit.Builder()
                .addConverterFactory(JsonApiConverterFactory.create(mMoshi))
                .baseUrl(getBaseUrl(p_appContext))
                .build();

        // Built once per instance; getService hands out this same proxy, so one Retrofit client is
        // shared by every caller.
        mVirtualKeyRest = mRetrofit.create(VirtualKeyRest.class);
    }


    /***
     * Look at the manifest file to get Kamereon base address from the meta fr.pelderio.sop.vk.meta.BASE_URL parameter.
     * @param p_context Application context to access meta data
     * @return an Https string with kamereon base address.
     */
    public static String getBaseUrl(Context p_context) {
        // Never returned as null: either the manifest value is assigned or an exception is thrown.
        String r_baseUrl = null;
        try {
            Context context = p_context;
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = ai.metaData;
            // A missing entry fails fast with a RuntimeException while the constructor runs,
            // before any Retrofit client exists.
            if (metaData != null && metaData.containsKey(META_BASE_URL)) {
                Log.i(TAG, "META BASE URL -> " + metaData.getString(META_BASE_URL));
                r_baseUrl = metaData.getString(META_BASE_URL);
            } else {
                Log.e(TAG, "Missing Kamereon base address in the manifest!");
                Log.e(TAG, "Please add the following line in AndroidManifset.xml:");
                Log.e(TAG, "<meta-data android:name=\"" +META_BASE_URL+"\" android:value=\"https://....platform.example\" />");
                throw new RuntimeException("Missing meta " + META_BASE_URL +" in app manifest");
            }

        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Package not found: " + e);
            // The original cause is only in the log line above; the thrown exception carries a
            // generic message.
            throw new RuntimeException("Unexpected error");
        }

        return r_baseUrl;
    }

    //////////////////////////////////////////////////////////////////////
    // GETTER / SETTER
    //////////////////////////////////////////////////////////////////////
    public VirtualKeyRest getService() {
        return mVirtualKeyRest;
    }

    //////////////////////////////////////////////////////////////////////
    // SINGLETON
    //////////////////////////////////////////////////////////////////////
    public static VirtualKeyApi sInstance;

    /**
     * Get the current instance of Virtual Key API
     */
    public static VirtualKeyApi getInstance(Context p_context) {
        // The first check skips the lock once the instance exists; the second keeps two threads
        // that both saw null from building two instances.
        if (sInstance == null) {
            synchronized (VirtualKeyApi.class) {
                if (sInstance == null) {
                    // The application context is used so the singleton never keeps an Activity
                    // alive.
                    sInstance = new VirtualKeyApi(p_context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

}
