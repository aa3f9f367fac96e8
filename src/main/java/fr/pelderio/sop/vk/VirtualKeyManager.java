/*
 * Gives the app one shared entry point, kept in a static field by createInstance, for virtual key
 * work done through a background service. Most methods get the service connection and hand their
 * action to then, so the action runs on the service when the connection supplies it rather than at
 * call time. The keyfob opener also registers a catchConnectionLost handler that detaches the
 * keyfob. Granting a right goes through WorkManager instead: a token work request is enqueued, and
 * its state can optionally be watched to report success or failure. Lock and unlock commands are
 * exposed as service PendingIntents keyed by a caller-chosen request id.
 */
package fr.pelderio.sop.vk;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import fr.pelderio.sop.vk.internal.VirtualKeyService;
import fr.pelderio.sop.vk.internal.VirtualKeyServiceConnection;
import fr.pelderio.sop.vk.internal.kamereon.worker.GetTokenWorker;
import fr.pelderio.sop.vk.internal.security.SecureStore;

public final class VirtualKeyManager {

    public final String TAG = "VirtualKeyMgr";
    public final Context mContext;
    /**
     * Stays null until createInstance runs, so getInstance returns null if it is called first.
     */
    public static VirtualKeyManager sInstance;

    public VirtualKeyManager(Context context) {
        mContext = context;
    }

    /**
     * Only the first call builds the instance, and later calls are ignored even with another
     * context. The application context is stored so the singleton does not hold on to an activity.
     */
    public static void createInstance(Context context) {
        if (sInstance == null) {
            sInstance = new VirtualKeyManager(context.getApplicationContext());
        }
    }

    public static VirtualKeyManager getInstance() {
        return sInstance;
    }

    /**
     * Both calls use slot 0, and the keys for that slot are generated, if needed, before the token
     * is built.
     */
    public String getSpInfoToken() {
        SecureStore secureStore = SecureStore.getInstance(mContext);

        secureStore.generateAllSpKeyIfNeeded(0);

        return secureStore.generateSpInfoToken(0);
    }

    /**
     * Open a new Virtual KeyFob connection
     *
     * @param callback to receive virtual keyfob state and exception
     * @return the opened VirtualKeyfob
     */
    public VirtualKeyfob openVirtualKeyfob(VirtualKeyfob.Callback callback) {
        return openVirtualKeyfob(callback, null);
    }

    /**
     * Open a new virtual keyfob that will be attached to VirtualKeyService
     * once the service is connected
     *
     * @param callback to receive virtual keyfob state and exception
     * @param provisioningCallback must be null:
     *                             ONLY AVAILABLE for build with PROVISIONING_MODE set to true
     * @return the opened VirtualKeyfob
     */
    public VirtualKeyfob openVirtualKeyfob(VirtualKeyfob.Callback callback, VirtualKeyfob.ProvisioningCallback provisioningCallback) {
        // Any non-null provisioning callback throws an unchecked exception, so in this build the
        // overload only accepts null.
        if (provisioningCallback != null) {
            throw new RuntimeException("provisioningCallback ONLY AVAILABLE for build with PROVISIONING_MODE set to true");
        }

        // The keyfob is returned before it is attached. Attachment happens later inside the then
        // callback, and on connection loss the keyfob is detached again. Callers cannot assume a
        // service is attached when this method returns.
        VirtualKeyfob virtualKeyfob = new VirtualKeyfob(mContext, callback, provisioningCallback);

        VirtualKeyServiceConnection.get(mContext)
                .then(virtualkeyService -> {
                    // attach VirtualKeyService client to virtualkeyService
                    virtualKeyfob.attachService(virtualkeyService);
                })
                .catchConnectionLost(virtualkeyService -> {
                    // detach VirtualKeyService client from virtualkeyService
                    virtualKeyfob.detachService();
                });

        return virtualKeyfob;
    }

    public void addRepositoryEventListener(RepositoryEventListener listener, boolean isFetchNeeded) {
        // new Handler() binds to the Looper of the calling thread, so this overload must be called
        // from a thread that has one, such as the main thread.
        addRepositoryEventListener(listener, isFetchNeeded, new Handler());
    }

    public void addRepositoryEventListener(RepositoryEventListener listener, boolean isFetchNeeded, Handler handler) {
        VirtualKeyServiceConnection.get(mContext)
                .then(localService -> {
                    // The adapter is built only once the connection delivers the service, and it
                    // is given the caller's handler.
                    VirtualKeyServiceConnection.RepoListenerAdapter adapter = VirtualKeyServiceConnection.createRepoListenerAdapter(listener, handler);
                    localService.addRepositoryListener(adapter, isFetchNeeded);
                });
    }

    public void removeRepositoryEventListener(RepositoryEventListener listener) {
        // Looks up the adapter made for this listener. If the listener was never added, or its add
        // is still waiting for the connection, nothing is found and the call does nothing.
        VirtualKeyServiceConnection.RepoListenerAdapter adapter = VirtualKeyServiceConnection.getRepoListenerAdapter(listener);
        if (adapter != null) {
            // clear runs at once, while removal from the service waits for the connection.
            adapter.clear();

            VirtualKeyServiceConnection.get(mContext)
                    .then(localService -> localService.removeRepositoryListener(adapter));
        }
    }

    public void register(VirtualKey virtualKey) {
        VirtualKeyServiceConnection.get(mContext)
                .then(localService -> localService.addVirtualKey(virtualKey));
    }

    public void remove(long virtualKeyId) {
        VirtualKeyServiceConnection.get(mContext)
                .then(localService -> localService.removeVirtualKey(virtualKeyId));
    }
    public void remove(VirtualKey virtualKey) {
        // Only the key's id is used, so this behaves the same as remove(long).
        remove(virtualKey.getId());
    }


    public static final String ACTION_VIRTUALKEY_EXPIRATION = "fr.pelderio.sop.vk.ACTION_NEW_VIRTUALKEY";
    public static final String EXTRA_VIRTUAL_EXPIRATION_DATE = "fr.pelderio.sop.vk.EXTRA_VIRTUAL_KEY_EXPIRATION";
    public static final String EXTRA_VIRTUAL_KEY_ID = "fr.pelderio.sop.vk.EXTRA_VIRTUAL_KEY_ID";

    public static final String ACTION_CAR_NOT_IN_RANGE = "fr.pelderio.sop.vk.ACTION_CAR_NOT_IN_RANGE";
    public static final String ACTION_DEVICE_ENTER_START_AREA = "fr.pelderio.sop.vk.ACTION_DEVICE_ENTER_START_AREA";
    public static final String ACTION_DEVICE_LEAVE_START_AREA = "fr.pelderio.sop.vk.ACTION_DEVICE_LEAVE_START_AREA";
    public static final String ACTION_CAR_IN_PROXIMITY = "fr.pelderio.sop.vk.ACTION_CAR_IN_PROXIMITY";
    public static final String EXTRA_CAR_NAME = "fr.pelderio.sop.vk.EXTRA_CAR_NAME";
    public static final String EXTRA_CAR_ID = "fr.pelderio.sop.vk.EXTRA_CAR_ID";
    public static final String EXTRA_CAR_REMOTE_PARKING = "fr.pelderio.sop.vk.EXTRA_REMOTE_PARKING";

    public static final int REMOTE_PARKING_NON_SUPPORTED = 0;


    public PendingIntent getPendingLockIntent(int requestId, String vin) {
        Intent intent = VirtualKeyService.getLockIntent(mContext, vin);
        // With FLAG_UPDATE_CURRENT, a second call with the same requestId and an equivalent intent
        // returns the existing PendingIntent with its extras replaced. Using different requestIds
        // keeps separate intents, for example one per vehicle.
        return PendingIntent.getService(mContext, requestId,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public PendingIntent getPendingUnlockIntent(int requestId, String vin) {
        Intent intent = VirtualKeyService.getUnlockIntent(mContext, vin);
        return PendingIntent.getService(mContext, requestId,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public interface AddNewRightCallback {
        void onSuccess(String rightId, String vin);
        void onFailure(String rightId, String vin, String error);
    }

    public void addNewRight(String vin, String rightId) {
        // The label defaults to the right id, the locale is null, and no callback is given.
        addNewRight(vin, rightId, rightId, null);
    }

    public void addNewRight(String vin, String rightId, String label, String locale) {
        addNewRight(vin, rightId, label, locale, null);
    }


    public void addNewRight(String vin, String rightId, String label, String locale, AddNewRightCallback callback) {
        // Callbacks default to running directly in the observer.
        addNewRight(vin, rightId, label, locale, callback, true);
    }

    public void addNewRight(String vin, String rightId, String label, String locale, AddNewRightCallback callback, boolean onMainThread) {

        // The request is enqueued before it is observed; the observer then reads its state by the
        // request's id.
        WorkRequest workRequest = GetTokenWorker.getWorkRequest(rightId, vin, label, locale);
        WorkManager.getInstance().enqueue(workRequest);

        if (callback != null) {
            //Followup on Job status thanks to WorkInfo
            //Once the job has succeeded or failed, the observer is removed
            LiveData<WorkInfo> workInfoByIdLiveData = WorkManager.getInstance().getWorkInfoByIdLiveData(workRequest.getId());
            // observeForever is not tied to any lifecycle. The observer removes itself only in the
            // SUCCEEDED and FAILED branches, and it ignores every other state.
            workInfoByIdLiveData.observeForever(new Observer<WorkInfo>() {
                @Override
                public void onChanged(final WorkInfo workInfo) {
                    if (workInfo != null) {
                        if (workInfo.getState() == WorkInfo.State.SUCCEEDED) {
                            workInfoByIdLiveData.removeObserver(this);
                            Runnable task = () -> callback.onSuccess(rightId, vin);

                            // When onMainThread is true, the callback runs inside onChanged, which
                            // LiveData calls on the main thread. When it is false, a new thread is
                            // started for this single callback.
                            if (!onMainThread) {
                                Log.i(TAG, "addNewRight succeed on background thread");
                                new Thread(task).start();
                            } else {
                                Log.i(TAG, "addNewRight succeed on mainthread");
                                task.run();
                            }

                        } else if (workInfo.getState() == WorkInfo.State.FAILED) {
                            // The failure reason passed to the callback is always the fixed text
                            // "unknown", because nothing is read from the WorkInfo output.
                            String errorStr = "unknown";
                            workInfoByIdLiveData.removeObserver(this);
                            Runnable task = () -> callback.onFailure(rightId, vin, errorStr);
                            if (!onMainThread) {
                                Log.i(TAG, "addNewRight failed on background thread");
                                new Thread(task).start();
                            } else {
                                Log.i(TAG, "addNewRight failed on mainthread");
                                task.run();
                            }

                        }
                    }
                }
            });
        }
    }

    public void deleteRight(String rightId) {
        // Pending or running token work tagged for this right is cancelled first. Then every
        // virtual key with this right id is removed once the service is connected.
        WorkManager.getInstance().cancelAllWorkByTag(GetTokenWorker.getTagForRightId(rightId));
        VirtualKeyServiceConnection.get(mContext)
                .then(localService -> localService.removeAllVirtualKeyWithRightId(rightId));
    }

    /**
     * Receives repository events through the adapter built in addRepositoryEventListener.
     */
    public interface RepositoryEventListener {
        void onVirtualKeyAdded(VirtualKey virtualKey);
        void onVirtualKeyRemoved(VirtualKey virtualKey);
        void onFetchAllVirtualKeyDone();
    }
}
