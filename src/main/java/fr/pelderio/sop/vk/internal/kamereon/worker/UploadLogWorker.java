/*
 * WorkManager job that sends one log entry to Kamereon. getWorkRequest fixes the entry at enqueue
 * time: car id, log token, type, a UTC timestamp and the parameters as JSON, all stored as strings
 * in the input data. doWork copies them into a LogModel with the SP producer and posts it under
 * the log token; a non-2xx answer ends in failure, an IOException in retry.
 */
package fr.pelderio.sop.vk.internal.kamereon.worker;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.squareup.moshi.Moshi;

import fr.pelderio.sop.vk.internal.kamereon.api.VirtualKeyApi;
import fr.pelderio.sop.vk.internal.kamereon.model.LogModel;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Uploads one SDK log entry to Kamereon (POST /v1/upload-logs with the VirtualKey's log token).
 */
public class UploadLogWorker extends Worker {
    public static final String TAG = "UploadLogWorker";

    public static final String KEY_CAR_ID = "carId";
    public static final String KEY_LOG_TOKEN = "logToken";
    public static final String KEY_TYPE = "type";
    public static final String KEY_DATE = "date";
    public static final String KEY_PARAMETERS = "parameters";

    public UploadLogWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    public static OneTimeWorkRequest getWorkRequest(String carId, String logToken, String type,
                                                    LinkedHashMap<String, Object> parameters) {
        // The date is taken when the request is built, so retries keep the original collection
        // time, e.g. 2024-03-05T10:00:00.000Z.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Data holds only simple values, so the parameter map travels as a JSON string, its keys
        // in LinkedHashMap insertion order.
        Data data = new Data.Builder()
                .putString(KEY_CAR_ID, carId)
                .putString(KEY_LOG_TOKEN, logToken)
                .putString(KEY_TYPE, type)
                .putString(KEY_DATE, format.format(new Date()))
                .putString(KEY_PARAMETERS, new Moshi.Builder().build().adapter(Object.class).toJson(parameters))
                .build();
        return new OneTimeWorkRequest.Builder(UploadLogWorker.class).setInputData(data).build();
    }

    @NonNull
    @Override
    public Result doWork() {
        String logToken = getInputData().getString(KEY_LOG_TOKEN);
        // Returning success rather than failure lets WorkManager drop the entry without retrying.
        if (logToken == null) {
            // Logs of a key not yet known have nowhere to go.
            return Result.success();
        }
        LogModel log = new LogModel();
        log.collectionDate = getInputData().getString(KEY_DATE);
        log.producer = LogModel.SP_PRODUCER;
        log.type = getInputData().getString(KEY_TYPE);
        log.vkecuId = getInputData().getString(KEY_CAR_ID);
        log.parameters = getInputData().getString(KEY_PARAMETERS);
        try {
            boolean sent = VirtualKeyApi.getInstance(getApplicationContext()).getService()
                    .postLog(logToken, log).execute().isSuccessful();
            // isSuccessful covers only 2xx codes; any other answer fails without retry.
            return sent ? Result.success() : Result.failure();
        } catch (IOException e) {
            Log.i(TAG, "Kamereon not reachable, retry later: " + e);
            return Result.retry();
        }
    }
}
