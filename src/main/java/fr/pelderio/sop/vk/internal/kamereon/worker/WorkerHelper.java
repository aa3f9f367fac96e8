/*
 * Polls a job-status endpoint over Retrofit and unpacks JSON:API documents. parseResponse turns a
 * response into its primary resource or null, logging HTTP codes and JSON:API errors along the
 * way. waitForJobCompletion calls the caller-supplied JobStatusEndpoint repeatedly and feeds each
 * response through parseResponse. It sleeps while the returned JobModel reports RUNNING and
 * returns the first resource of the requested class. The whole poll blocks the calling thread: up
 * to nine requests, with at most ten seconds between them.
 */
package fr.pelderio.sop.vk.internal.kamereon.worker;

import android.util.Log;

import fr.pelderio.sop.vk.internal.kamereon.model.JobModel;

import java.io.IOException;

import moe.banana.jsonapi2.ObjectDocument;
import moe.banana.jsonapi2.Resource;
import moe.banana.jsonapi2.ResourceIdentifier;

import org.jetbrains.annotations.NotNull;

import retrofit2.Response;

public class WorkerHelper {
    public static final boolean DEBUG = true;
    public static final String TAG = "WorkerHelper";

    /**
     * Upper bound in seconds on any wait taken from a Retry-After header; larger values are
     * clamped to this.
     */
    public static final int RETRY_AFTER_MAX_IN_S = 10;
    /**
     * Starting value of the retry counter; because the loop pre-decrements before testing, it
     * allows nine status requests, not ten.
     */
    public static final int NB_RETRIES = 10;

    /**
     * Lets the caller supply the status request as a lambda, so this helper needs no knowledge of
     * the API client; each call is expected to perform a fresh request.
     */
    public interface JobStatusEndpoint {
        Response<ObjectDocument<Resource>> execute() throws IOException;
    }


    /**
     * Returns the document's primary data only when the body parsed, carries data and the HTTP
     * status is 2xx; every other case logs and returns null. An empty body is checked first, so
     * documents without data report their JSON:API error codes and details rather than the HTTP
     * code.
     */
    public static <T extends ResourceIdentifier> T parseResponse(String logMsg,
                                                                 @NotNull Response<ObjectDocument<T>> response) {
        ObjectDocument<T> answer = response.body();
        if (answer == null) {
            Log.i(TAG, logMsg + ": Fail (HttpCode=" + response.code() + ")");
            Log.i(TAG, logMsg + ": Empty response)");
        } else if (!answer.hasData()) {
            Log.e(TAG, logMsg + ": no data");
            // Null code or detail fields are replaced with a placeholder so each error still
            // produces a complete log line.
            for (moe.banana.jsonapi2.Error error : answer.getErrors()) {
                String msg = error.getDetail();
                String code = error.getCode();
                if (code == null)
                    code = "<null>";
                if (msg == null)
                    msg = "<null>";
                Log.i(TAG, logMsg + " [" + code + "] " + msg);
            }
        } else {
            // A body that has data but a non-2xx status still yields null.
            if (response.isSuccessful()) {
                return answer.get();
            }
            Log.i(TAG, logMsg + ": Fail (HttpCode=" + response.code() + ")");
        }
        return null;
    }

    /**
     * Each pass ends in one of four ways: a null parse result returns null, a non-running JobModel
     * returns null, a RUNNING job sleeps and loops, and a resource of resultClass is returned.
     * Running out of retries also returns null.
     */
    public static <T extends Resource> T waitForJobCompletion(JobStatusEndpoint jobStatusEndpoint,
                                                              Class<T> resultClass) throws IOException {
        int retries = NB_RETRIES;
        while (--retries > 0) {
            Log.i(TAG, "GET jobStatus");
            Response<ObjectDocument<Resource>> answer = jobStatusEndpoint.execute();
            Resource result = parseResponse("GET jobStatus", answer);
            if (result == null)
                return null;
            else if (result instanceof JobModel) {
                JobModel jobModel = (JobModel) result;
                // Any other state, including a null one, ends polling with null.
                if (!"RUNNING".equals(jobModel.state))
                    return null;
                // Retry-After is read as whole seconds; a missing or non-integer value keeps the
                // default of 1 s, and anything above the cap is clamped, e.g. 30 becomes 10.
                String retryValue = answer.headers().get("Retry-After");
                int timeToWait = 1;
                if (retryValue != null) {
                    try {
                        timeToWait = Integer.parseInt(retryValue);
                    } catch (NumberFormatException e) {
                        Log.i(TAG, "Unexpected Retry-After header");
                    }
                }
                if (timeToWait > RETRY_AFTER_MAX_IN_S)
                    timeToWait = RETRY_AFTER_MAX_IN_S;

                Log.i(TAG, "Job is still running, let's try again in " + timeToWait + " s");
                try {
                    Thread.sleep(timeToWait * 1000);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag; the loop then goes on to the next request
                    // without having waited the full time.
                    Thread.currentThread().interrupt();
                }
            } else if (resultClass.isInstance(result)) {
                // Unchecked cast, guarded by the isInstance test just above.
                return (T) result;
            } else {
                Log.e(TAG, "Cannot decode answer");
                return null;
            }
        }
        Log.e(TAG, "Too much retry - let's give up");
        return null;
    }

}
