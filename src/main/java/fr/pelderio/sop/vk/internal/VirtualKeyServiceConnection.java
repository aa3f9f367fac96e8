/*
 * Keeps one shared binding to the local VirtualKeyService and funnels work to it as jobs. Jobs
 * given before the binding is up are queued in mJobs and run by onServiceConnected; later jobs are
 * posted to a handler on the main looper. On disconnection the shared instance is dropped and the
 * lost-connection jobs are run once with a null binder. RepoListenerAdapter relays repository
 * events to a listener through a handler while holding the listener only weakly.
 */
package fr.pelderio.sop.vk.internal;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.Nullable;

import fr.pelderio.sop.vk.VirtualKey;
import fr.pelderio.sop.vk.VirtualKeyManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * Manages connection and disconnection to the VirtualKeyService.
 * <p>
 * Jobs given before the service is connected are queued and run once the connection is established.
 * {@link VirtualKeyServiceConnection#execute(Job)} runs a job and waits for it to be done.
 */
public class VirtualKeyServiceConnection implements ServiceConnection {
    public interface Job {
        void doJob(VirtualKeyService.LocalBinder binder_);
    }

    public static class RepoListenerAdapter implements VirtualKeyManager.RepositoryEventListener {
        public final Handler mHandler;
        public final WeakReference<VirtualKeyManager.RepositoryEventListener> mListener;

        /**
         * Holding the listener through a WeakReference lets the listener be collected even while
         * this adapter stays registered with the repository.
         */
        private RepoListenerAdapter(VirtualKeyManager.RepositoryEventListener listener_, Handler handler_) {
            this.mHandler = handler_;
            mListener = new WeakReference<>(listener_);
        }

        @Override
        public void onFetchAllVirtualKeyDone() {
            // Each callback is posted, so the listener runs on the handler's thread, and is
            // skipped if the listener was collected or clear() was called before the post ran.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    VirtualKeyManager.RepositoryEventListener vkRepoListener = mListener.get();
                    if (vkRepoListener != null) {
                        vkRepoListener.onFetchAllVirtualKeyDone();
                    }
                }
            });
        }

        @Override
        public void onVirtualKeyAdded(final VirtualKey vk) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    VirtualKeyManager.RepositoryEventListener vkRepoListener = mListener.get();
                    if (vkRepoListener != null) {
                        vkRepoListener.onVirtualKeyAdded(vk);
                    }
                }
            });
        }

        @Override
        public void onVirtualKeyRemoved(final VirtualKey vk) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    VirtualKeyManager.RepositoryEventListener vkRepoListener = mListener.get();
                    if (vkRepoListener != null) {
                        vkRepoListener.onVirtualKeyRemoved(vk);
                    }
                }
            });
        }

        /**
         * After this, any posted or future callback finds a null referent and does nothing.
         */
        public void clear() {
            mListener.clear();
        }
    }

    public static final String TAG = "VKSConn";
    public static VirtualKeyServiceConnection sInstance = null;

    /**
     * Keys are held weakly and each adapter holds its listener only weakly too, so an entry goes
     * away once its listener is no longer reachable elsewhere.
     */
    public static WeakHashMap<VirtualKeyManager.RepositoryEventListener, RepoListenerAdapter> sRepoListenerAdapters = new WeakHashMap<>();

    public static VirtualKeyServiceConnection get(Context context) {
        boolean firstTimeCreated = false;

        // Double-checked creation: only the call that creates the instance starts and binds the
        // service, so later calls just return the shared instance.
        if (sInstance == null) {
            synchronized (VirtualKeyServiceConnection.class) {
                if (sInstance == null) {
                    sInstance = new VirtualKeyServiceConnection(context.getApplicationContext().getMainLooper());
                    firstTimeCreated = true;
                }
            }
        }
        if (firstTimeCreated) {
            // Start the service, then bind to it
            if (Build.VERSION.SDK_INT >= 26) {
                context.startForegroundService(VirtualKeyService.getIntent(context));
            } else {
                context.startService(VirtualKeyService.getIntent(context));
            }
            // Binding uses the application context so the binding is not tied to the caller's
            // context.
            context.getApplicationContext().bindService(VirtualKeyService.getIntent(context),
                    sInstance,
                    Context.BIND_AUTO_CREATE);
        }
        return sInstance;
    }

    public final Handler mHandler;
    @Nullable
    public VirtualKeyService.LocalBinder mVkService;
    public final ArrayList<Job> mJobs = new ArrayList<>();
    public final ArrayList<Job> mLostConnectionJobs = new ArrayList<>();
    public boolean mIsConnected = false;

    /**
     * Use {@link #get(Context)} to get the shared instance.
     */
    public VirtualKeyServiceConnection(Looper looper) {
        mHandler = new Handler(looper);
    }

    /**
     * Jobs added here run once with a null binder when the service disconnects, then the list is
     * emptied.
     */
    public void catchConnectionLost(Job job) {
        mLostConnectionJobs.add(job);
    }

    /**
     * Synchronous access to the Service, which is otherwise accessed asynchronously with {@link #then(Job)}
     * <p>
     * The calling thread is blocked until the job is done.
     */
    public VirtualKeyServiceConnection execute(final Job job) {
        // The caller holds the job's monitor before queuing the wrapper, and the wrapper needs the
        // same monitor, so notifyAll cannot run until the caller is inside wait(), which releases
        // it.
        synchronized (job) {
            then(new Job() {
                @Override
                public void doJob(VirtualKeyService.LocalBinder binder) {
                    synchronized (job) {
                        job.doJob(binder);
                        job.notifyAll();
                    }
                }
            });
            boolean keepWaiting = true;
            boolean interrupted = false;
            while (keepWaiting) {
                try {
                    job.wait();
                    keepWaiting = false;
                } catch (InterruptedException exception_) {
                    // An interrupt does not end the wait; it is remembered and the thread's
                    // interrupt flag is set again once the job has run.
                    interrupted = true;
                }
            }
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
        return this;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Log.i(TAG, "Connected to VirtualKey Service");
        mVkService = (VirtualKeyService.LocalBinder) service;
        ArrayList<Job> waitingJobs;
        // The queue is copied and cleared under the lock and the flag set at the same time, so a
        // job is either queued here or posted by then(), never both; the copy runs outside the
        // lock.
        synchronized (mJobs) {
            mIsConnected = true;
            waitingJobs = new ArrayList<>(mJobs);
            mJobs.clear();
        }
        // Do the waiting jobs
        for (Job job : waitingJobs) {
            job.doJob(mVkService);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        mIsConnected = false;
        synchronized (VirtualKeyServiceConnection.class) {
            // Clearing the shared instance makes the next get() create, start and bind a fresh
            // connection.
            sInstance = null;
        }
        for (Job job : mLostConnectionJobs) {
            job.doJob(null);
        }
        mLostConnectionJobs.clear();
    }

    public VirtualKeyServiceConnection then(final Job job) {
        synchronized (mJobs) {
        // While connected the job is posted to the main-looper handler; otherwise it waits in
        // mJobs until onServiceConnected runs it.
        if (mIsConnected) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The service may have been disconnected before the job runs
                    if (mIsConnected) {
                        // Rechecking the flag at run time drops a job whose connection was lost
                        // after it was posted.
                        job.doJob(mVkService);
                    }
                }
            });
        } else {
            mJobs.add(job);
        }
        }
        return this;
    }

    public static RepoListenerAdapter createRepoListenerAdapter(VirtualKeyManager.RepositoryEventListener listener_, Handler handler_) {
        RepoListenerAdapter adapter = new RepoListenerAdapter(listener_, handler_);
        // A second call with the same listener replaces its earlier adapter in the map.
        sRepoListenerAdapters.put(listener_, adapter);
        return adapter;
    }

    public static RepoListenerAdapter getRepoListenerAdapter(VirtualKeyManager.RepositoryEventListener listener_) {
        return sRepoListenerAdapters.get(listener_);
    }
}
