/*
 * Checks WorkerHelper against responses built in memory. parseResponse must return the resource
 * only for a successful HTTP response whose document has no errors. waitForJobCompletion polls an
 * endpoint from answers, which hands out one queued resource per call. It must return the first
 * resource of the wanted class, and null on a failed job, on an unexpected class, or once it stops
 * retrying.
 */
package fr.pelderio.sop.vk.internal.kamereon.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import fr.pelderio.sop.vk.internal.kamereon.model.JobModel;
import fr.pelderio.sop.vk.internal.kamereon.model.MessageModel;
import fr.pelderio.sop.vk.internal.kamereon.model.PopTokenModel;

import java.util.ArrayDeque;
import java.util.Arrays;
import moe.banana.jsonapi2.Error;
import moe.banana.jsonapi2.ObjectDocument;
import moe.banana.jsonapi2.Resource;
import okhttp3.Headers;
import okhttp3.ResponseBody;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import retrofit2.Response;

/** Kamereon answers: a resource only from a successful document with data; queue jobs polled until they end. */
@RunWith(RobolectricTestRunner.class)
public class WorkerHelperTest {

    @Test
    public void parseResponseGivesTheDataOfSuccessfulDocumentsOnly() {
        JobModel job = new JobModel();
        assertSame(job, WorkerHelper.parseResponse("ok", Response.success(new ObjectDocument<>(job))));

        ObjectDocument<JobModel> failed = new ObjectDocument<>();
        Error error = new Error();
        error.code = "UNKNOWN_RIGHT";
        // An error inside an HTTP 200 document is enough to get null.
        failed.getErrors().add(error);
        assertNull(WorkerHelper.parseResponse("errors", Response.success(failed)));
        assertNull(WorkerHelper.parseResponse("http 500",
                Response.<ObjectDocument<JobModel>>error(500, ResponseBody.create(null, "{}"))));
    }

    @Test
    public void aJobIsPolledWhileRunningAndGivesItsResultOrNothing() throws Exception {
        PopTokenModel token = new PopTokenModel();
        // Two RUNNING jobs come first, then the token, so the third poll returns it.
        assertSame(token, WorkerHelper.waitForJobCompletion(answers(job("RUNNING"), job("RUNNING"), token),
                PopTokenModel.class));
        assertNull(WorkerHelper.waitForJobCompletion(answers(job("RUNNING"), job(JobModel.STATE_FAIL)),
                PopTokenModel.class));
        // A resource that is neither a job nor a PopTokenModel ends polling with null at once.
        assertNull(WorkerHelper.waitForJobCompletion(answers(new MessageModel()), PopTokenModel.class));

        // There are NB_RETRIES + 1 RUNNING answers, so the queue is never emptied before the
        // helper stops.
        Resource[] forever = new Resource[WorkerHelper.NB_RETRIES + 1];
        Arrays.fill(forever, job("RUNNING"));
        WorkerHelper.JobStatusEndpoint endpoint = answers(forever);
        assertNull(WorkerHelper.waitForJobCompletion(endpoint, PopTokenModel.class));
        assertEquals(2, remaining);   // gives up after NB_RETRIES - 1 polls
    }

    /**
     * Rewritten on each endpoint call, so after waitForJobCompletion it tells how many answers
     * were never read.
     */
    private int remaining;

    private static JobModel job(String state) {
        JobModel job = new JobModel();
        job.state = state;
        return job;
    }

    private WorkerHelper.JobStatusEndpoint answers(Resource... resources) {
        ArrayDeque<Resource> queue = new ArrayDeque<>(Arrays.asList(resources));
        return () -> {
            // Once the queue is empty, poll gives null, which is wrapped as a document with no
            // data.
            Resource next = queue.poll();
            remaining = queue.size();
            return Response.success(new ObjectDocument<>(next), Headers.of("Retry-After", "0"));
        };
    }
}
