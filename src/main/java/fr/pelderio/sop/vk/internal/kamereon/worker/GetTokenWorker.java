/*
 * WorkManager job that turns a right id into a virtual key. getWorkRequest packs right id, VIN,
 * label and locale into the input data and tags the request by right. doWork makes sure the keys
 * of kid SP_KID exist, signs a request carrying the right and device claims, posts it to Kamereon,
 * waits on the returned job for a PopTokenModel and converts it with toVirtualKey; the key is then
 * handed to the service connection on the main thread. A missing job, missing token or unreadable
 * token ends in failure, an IOException in retry.
 */
package fr.pelderio.sop.vk.internal.kamereon.worker;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;

import fr.pelderio.sop.vk.VirtualKey;
import fr.pelderio.sop.vk.internal.VirtualKeyServiceConnection;
import fr.pelderio.sop.vk.internal.kamereon.api.VirtualKeyApi;
import fr.pelderio.sop.vk.internal.kamereon.api.VirtualKeyRest;
import fr.pelderio.sop.vk.internal.kamereon.model.JobModel;
import fr.pelderio.sop.vk.internal.kamereon.model.PopTokenModel;
import fr.pelderio.sop.vk.internal.kamereon.model.PopTokenRequestModel;
import fr.pelderio.sop.vk.internal.security.SecureStore;

import java.io.IOException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

/**
 * Gets the proof-of-possession token of a right from Kamereon and adds its VirtualKey to the service's repository.
 */
public class GetTokenWorker extends Worker {
    public static final String TAG = "GetTokenWorker";

    /**
     * Input data keys; getWorkRequest writes and doWork reads them under the same names.
     */
    public static final String KEY_RIGHT_ID = "rightId";
    public static final String KEY_VIN = "vin";
    public static final String KEY_LABEL = "label";
    public static final String KEY_LOCALE = "locale";
    public static final String REQUEST_LOCALE_CLAIM = "locale";

    /**
     * One key id for key generation, the signed request and the info token alike.
     */
    public static final int SP_KID = 0;

    public GetTokenWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    public static String getTagForRightId(String rightId) {
        // One tag per right, so the work for a given right can be looked up by its id.
        return "fr.pelderio.sop.vk.GetToken." + rightId;
    }

    public static WorkRequest getWorkRequest(String rightId, String vin, String label, String locale) {
        Data data = new Data.Builder()
                .putString(KEY_RIGHT_ID, rightId)
                .putString(KEY_VIN, vin)
                .putString(KEY_LABEL, label)
                .putString(KEY_LOCALE, locale)
                .build();
        return new OneTimeWorkRequest.Builder(GetTokenWorker.class)
                .setInputData(data)
                .addTag(getTagForRightId(rightId))
                .build();
    }

    @NonNull
    @Override
    public Result doWork() {
        String rightId = getInputData().getString(KEY_RIGHT_ID);
        String vin = getInputData().getString(KEY_VIN);
        String label = getInputData().getString(KEY_LABEL);
        String locale = getInputData().getString(KEY_LOCALE);
        Context context = getApplicationContext();

        SecureStore secureStore = SecureStore.getInstance(context);
        // Runs before generateSignedRequest and generateSpInfoToken, which use keys of the same
        // kid.
        secureStore.generateAllSpKeyIfNeeded(SP_KID);
        Map<String, String> claims = new HashMap<>();
        claims.put(PopTokenRequestModel.REQUEST_RIGHTID_CLAIM, rightId);
        claims.put(PopTokenRequestModel.REQUEST_OS_CLAIM, PopTokenRequestModel.REQUEST_OS_VALUE);
        claims.put(PopTokenRequestModel.REQUEST_MODEL_CLAIM, Build.MODEL);
        claims.put(PopTokenRequestModel.REQUEST_OS_VER_CLAIM, Build.VERSION.RELEASE);
        claims.put(PopTokenRequestModel.REQUEST_APP_NAME_CLAIM, context.getPackageName());
        // A null locale leaves the claim out rather than sending a null value.
        if (locale != null) {
            claims.put(REQUEST_LOCALE_CLAIM, locale);
        }
        PopTokenRequestModel request = new PopTokenRequestModel();
        request.requestToken = secureStore.generateSignedRequest(SP_KID, claims);
        request.spInfoToken = secureStore.generateSpInfoToken(SP_KID);

        VirtualKeyRest rest = VirtualKeyApi.getInstance(context).getService();
        try {
            JobModel job = WorkerHelper.parseResponse("POST tokens", rest.postGenerateToken(request).execute());
            // An unusable response is final: failure, not retry.
            if (job == null) {
                return Result.failure();
            }
            // The helper gets a call fetching this job's status by its id and the class to read
            // the finished result as; null means no token came.
            PopTokenModel popToken = WorkerHelper.waitForJobCompletion(
                    () -> rest.getTokenJobStatus(job.getId()).execute(), PopTokenModel.class);
            if (popToken == null) {
                return Result.failure();
            }
            VirtualKey vk = toVirtualKey(popToken, rightId, vin, label);
            if (vk == null) {
                return Result.failure();
            }
            // The service connection lives on the main thread.
            new Handler(Looper.getMainLooper()).post(
                    () -> VirtualKeyServiceConnection.get(context).then(binder -> binder.addVirtualKey(vk)));
            // Success is reported once the add is posted, before the service has stored the key.
            return Result.success();
        } catch (IOException e) {
            Log.i(TAG, "Kamereon not reachable, retry later: " + e);
            // IOException from execute means no answer was received; WorkManager runs the work
            // again later.
            return Result.retry();
        }
    }

    /** The VirtualKey of a token: jti, vin, nbf and exp are the token's claims; the VirtualKey id comes from jti. */
    static VirtualKey toVirtualKey(PopTokenModel popToken, String rightId, String vin, String label) {
        // A malformed token or a non-string vin claim raises ParseException, which yields null.
        try {
            JWTClaimsSet claims = SignedJWT.parse(popToken.popToken).getJWTClaimsSet();
            // The token names the car it opens.
            String carId = claims.getStringClaim("vin") != null ? claims.getStringClaim("vin") : vin;
            String jti = claims.getJWTID();
            // The id is the jti's hashCode read as an unsigned 32-bit number, so -1 becomes
            // 4294967295; nbf and exp go from milliseconds to seconds, 1700000000000 giving
            // 1700000000, and -1 marks an absent claim.
            return new VirtualKey(jti.hashCode() & 0xFFFFFFFFL, 0, label, null, popToken.popToken, jti, carId, rightId,
                    claims.getNotBeforeTime() != null ? claims.getNotBeforeTime().getTime() / 1000 : -1,
                    claims.getExpirationTime() != null ? claims.getExpirationTime().getTime() / 1000 : -1,
                    popToken.endRight, popToken.carPublicKey, popToken.userKeyId, popToken.identityKeyStartTime,
                    popToken.identityKeyPeriod, Base64.decode(popToken.identityKeys, Base64.DEFAULT),
                    Base64.decode(popToken.identityKeyFirst, Base64.DEFAULT), popToken.logToken, popToken.flags);
        } catch (ParseException e) {
            Log.e(TAG, "Cannot read the token: " + e);
            return null;
        }
    }
}
