/*
 * Collects log entries about virtual keys and hands each one to WorkManager as a one-time upload
 * job. A Builder gathers a type, the key's carId and logToken, and named parameters; send then
 * enqueues an UploadLogWorker request built from them. Messages raised before a key is at hand can
 * be queued with addPendingLog and later sent, tagged with a key, by flushPendingLogs.
 */
package fr.pelderio.sop.vk.internal.kamereon;

import android.util.Log;
import android.util.Pair;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import fr.pelderio.sop.vk.VirtualKey;
import fr.pelderio.sop.vk.internal.kamereon.worker.UploadLogWorker;

import java.util.LinkedHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class VkLog {

	public static final String TAG = "VkLog";

	/**
	 * Shared process-wide and across threads; entries wait here until flushPendingLogs runs.
	 */
	public static final ConcurrentLinkedQueue<Pair<String, String>> sPendingLogs = new ConcurrentLinkedQueue<>();

	public static Builder createLog() {
		return new Builder();
	}

	public static void addPendingLog(String type, String message) {
		sPendingLogs.add(new Pair<>(type, message));
	}

	public static void flushPendingLogs(VirtualKey key) {
		// poll removes each entry as it reads it, so each pending log is sent once, and entries
		// that another thread adds during the loop are picked up too.
		Pair<String, String> pop = sPendingLogs.poll();
		while (pop != null) {
			createLog().setVirtualKey(key).setType(pop.first).addParam("msg", pop.second).send();
			pop = sPendingLogs.poll();
		}
	}

	public static class Builder {

		public String carId;
		public String logToken;
		public String type;
		/**
		 * Insertion order is kept, so id and rid come before any parameters added after
		 * setVirtualKey.
		 */
		public final LinkedHashMap<String, Object> parameters;

		public Builder() {
			parameters = new LinkedHashMap<>();
		}

		public Builder setType(String type) {
			this.type = type;
			return this;
		}

		public Builder setVirtualKey(VirtualKey virtualKey) {
			// A null key leaves carId and logToken null and adds no id or rid.
			if (virtualKey != null) {
				parameters.put("id", virtualKey.getId());
				parameters.put("rid", virtualKey.getRightId());
				carId = virtualKey.getCarId();
				logToken = virtualKey.getLogToken();
			}
			return this;
		}

		public Builder addParam(String key, String value) {
			parameters.put(key, value);
			return this;
		}

		public Builder addParam(String key, int value) {
			parameters.put(key, value);
			return this;
		}

		/**
		 * Unlike the int and boolean overloads, a long is stored as its decimal string; for
		 * example, 1234567890123 becomes "1234567890123".
		 */
		public Builder addParam(String key, long value) {
			parameters.put(key, String.valueOf(value));
			return this;
		}

		public Builder addParam(String key, boolean value) {
			parameters.put(key, value);
			return this;
		}

		public void send() {
			Log.i(TAG, "Log ready for upload");
			// WorkManager.getInstance() without a Context relies on WorkManager already being
			// initialised. send returns once the request is enqueued and does not wait for the
			// upload.
			OneTimeWorkRequest workRequest = UploadLogWorker.getWorkRequest(carId, logToken, type, parameters);
			WorkManager.getInstance().enqueue(workRequest);
		}
	}

}
