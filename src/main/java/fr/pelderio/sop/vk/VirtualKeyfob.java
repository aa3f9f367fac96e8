package fr.pelderio.sop.vk;

import android.content.Context;
import android.os.Handler;

import fr.pelderio.sop.vk.VirtualKey.Command;
import fr.pelderio.sop.vk.internal.VirtualKeyInternalCommand;
import fr.pelderio.sop.vk.internal.VirtualKeyService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Bridges a VirtualKeyService binder to app callbacks. Every listener event is posted to the main
 * looper before it touches the proximity list, flags or current car, so these fields are only
 * changed on the main thread.
 */
public final class VirtualKeyfob {
    @SuppressWarnings("unused")
    public static final String TAG = "VirtualKeyfob";
    public final Callback mCallback;
    public final ProvisioningCallback mProvisioningCallback;
    public final Handler mHandler;
    /**
     * Copy-on-write because onCmdRun and onCmdFail remove entries while iterating. Each loop walks
     * a snapshot, so removal cannot throw ConcurrentModificationException.
     */
    public final CopyOnWriteArrayList<CommandCallbackWrapper> mCommandCallbacks = new CopyOnWriteArrayList<>();

    public final ArrayList<String> mAccessibleVirtualKey = new ArrayList<>();
    public final HashMap<String, Integer> mVirtualKeyFlags = new HashMap<>();
    public String mCurrentCarId = null;
    public boolean mPresent = false;
    public VirtualKeyService.LocalBinder mService = null;
    public boolean mDestroyed = false;

    public VirtualKeyfob(Context context,
                         Callback callback) {
        this(context, callback, null);
    }

    public VirtualKeyfob(Context context,
                         Callback callback,
                         ProvisioningCallback provisioningCallback) {
        // Any non-null provisioning callback is rejected, so only null is ever stored in
        // mProvisioningCallback.
        if (provisioningCallback != null) throw new RuntimeException("provisioningCallback ONLY AVAILABLE for build with PROVISIONING_MODE set to true");
        mCallback = callback;
        mProvisioningCallback = provisioningCallback;
        // All callbacks, including the false result for commands that cannot be sent, are
        // delivered on the main thread.
        mHandler = new Handler(context.getMainLooper());
    }

    public void authorizeStartEngine() {
        sendCommand(VirtualKey.Command.AUTHORIZE_START_ENGINE);
    }

    /**
     * Destroy this {@link VirtualKeyfob} object.<br>
     * Clears the pending command callbacks and detaches the listener from the service.
     */
    public void destroy() {
        mDestroyed = true;
        // Pending command callbacks are dropped and will never be completed.
        mCommandCallbacks.clear();
        if (mService != null) {
            mService.removeCarEventListener(mListener);
            mService = null;
        }
    }

    /**
     * Return the list of car ids of the cars in proximity of this
     * {@link VirtualKeyfob}.
     * @return the car ids.
     */
    public List<String> getCarInProximity() {
        // Returns the internal list itself, which keeps changing as events are handled on the main
        // thread.
        return mAccessibleVirtualKey;
    }

    /**
     * return the car id of the current car.
     * @return The car id who is currently set.<br/>
     * null if no car id is set.
     * @see #setCurrentCar(String) for more information.
     */
    public String getCurrentCar() {
        return mCurrentCarId;
    }

    /**
     * Return car name of the current car or an empty string.
     * @return the car name.
     */
    public String getName() {
        return getName(mCurrentCarId);
    }

    /**
     * Get the supported command for the current car.
     * @see Command for more information.
     * @return an array of supported command.<br>
     * An empty array if no current car is set or its flags are unknown.
     */
    public Command[] getSupportedCommand() {
        // Returns an empty array when no car is selected or the selected car has no recorded
        // flags.
        if (mCurrentCarId != null) {
            Integer flags = mVirtualKeyFlags.get(mCurrentCarId);
            if (flags != null) {
                return Command.getCommandsForFlags(flags);
            }
        }
        return new Command[] {};
    }

    /**
     * Check if the car is in proximity of this {@link VirtualKeyfob} object.<br>
     * @param carId the identifier of the car to test.<br>
     *         See {@link #getCarInProximity()} for how to get this carId.
     * @return true if in range, false otherwise.
     */
    public boolean isCarInProximity(String carId) {
        return (carId != null) && mAccessibleVirtualKey.contains(carId);
    }

    /**
     * Check if the current car is in provisioning.
     * @return true if it's in provisioning, false otherwise.
     */
    public boolean isCarProvisioning() {
        return isCarProvisioning(mCurrentCarId);
    }

    /**
     * Check if the car is inside the start area of this {@link VirtualKeyfob} object.
     * @param carId the identifier of the car to test<br>
     *         See {@link #getCarInProximity()} for how to get this carId.
     * @return true if it's in start area, false otherwise.
     */
    public boolean isInStartArea(String carId) {
        // Returns false while no service is bound, even for a car in the proximity list.
        return (mService != null) && (carId != null) && mService.isInStartArea(carId);
    }

    /**
     * Local object used internally, please don't attach by yourself.
     * @param localBinder the service binder
     */
    public void attachService(VirtualKeyService.LocalBinder localBinder) {
        // After destroy() a new binder is ignored, so the listener is not registered again.
        if (!mDestroyed) {
            mService = localBinder;
            mService.addCarEventListener(mListener);
            // If the object is present, force the scan on.
            if (mPresent) {
                mService.scanForce(true);
                if (mCurrentCarId != null) {
                    mService.resume(mCurrentCarId);
                }
            }
            // Seeds the proximity list and flags from cars the service already holds, reporting
            // each one through onCarInProximity.
            for (String carId : mService.getAccessibleCar()) {
                mAccessibleVirtualKey.add(carId);
                mVirtualKeyFlags.put(carId, mService.getFlags(carId));
                mCallback.onCarInProximity(carId, mService.getName(carId));
            }
        }
    }

    public void detachService() {
        // Only the reference is dropped. The listener stays registered on the binder, and the
        // proximity list and flags are kept.
        mService = null;
    }

    /**
     * Perform the lock command on the current selected car.
     */
    public void lock() {
        sendCommand(Command.LOCK);
    }

    /**
     * Pause the communication with the car.<br/>
     * To call when the activity using this object is in paused state.
     */
    public void pause() {
        if (mService != null) {
            if (mCurrentCarId != null) {
                mService.pause(mCurrentCarId);
            }
            mService.scanForce(false);
        }
        // Cleared even with no service bound, so a later attachService() will not force the scan.
        mPresent = false;
    }

    /**
     * Resume the communication with the car.<br/>
     * To call when the activity using this object is in resume state.
     */
    public void resume() {
        // Set before the service check so that an attachService() arriving later still forces the
        // scan on and resumes the current car.
        mPresent = true;
        if (mService != null) {
            if (mCurrentCarId != null) {
                mService.resume(mCurrentCarId);
            }
            mService.scanForce(true);
        }
    }

    /**
     * This and the other provisioning-only methods always throw.
     */
    public void sendCarProvisioningToken(String token) {
        throw new RuntimeException("sendCloudProvisioningToken ONLY AVAILABLE for build with PROVISIONING_MODE set to true");
    }

    public void sendCommand(final Command cmd) {
        sendCommand(cmd, null);
    }

    public void sendMessage(String message) {
        throw new RuntimeException("sendMessage ONLY AVAILABLE for build with PROVISIONING_MODE set to true");
    }

    public void sendProvisioningCommand(byte command) {
        throw new RuntimeException("sendProvisioningCommand ONLY AVAILABLE for build with PROVISIONING_MODE set to true");
    }

    public void setCurrentCar(String carId) {
        // Runs when switching to a different car or when either id is null. Re-selecting the same
        // non-null car does nothing.
        if ((mCurrentCarId == null ) || (carId == null) || !mCurrentCarId.equals(carId)) {
            // The service is only paused or resumed while present and bound. Otherwise only the id
            // is stored, and resume() or attachService() applies it later.
            if (mPresent && (mService != null)) {
                if (mCurrentCarId != null) {
                    mService.pause(mCurrentCarId);
                }
                if (carId != null) {
                    mService.resume(carId);
                }
            }
            mCurrentCarId = carId;
        }
    }

    /**
     * Perform the unlock command on the current selected car.
     */
    public void unlock() {
        sendCommand(Command.UNLOCK);
    }

    /**
     * Perform the unlock no start engine command on the current selected car.
     */
    public void unlockNoStartEngine() {
        sendCommand(Command.UNLOCK_NO_START_ENGINE);
    }

    public String getName(String carId) {
        // Returns an empty string, never null, when there is no car id or no bound service.
        if ((carId != null) && (mService != null)) {
            return mService.getName(carId);
        }
        return "";
    }

    public boolean isCarProvisioning(String carId) {
        return (mService != null) && (carId != null) && mService.isProvisioning(carId);
    }

    /**
     * The wrapper captures the car id at send time, so changing the current car later does not
     * retarget a pending callback.
     */
    public void sendCommand(final Command cmd, final CommandCallback callback) {
        if ((mCurrentCarId != null) && (mService != null)) {
            if (callback != null) {
                mCommandCallbacks.add(new CommandCallbackWrapper(mCurrentCarId, cmd, callback));
            }
            mService.sendCommand(mCurrentCarId, cmd.getInternalCommand());
        } else {
            // With no current car or no service, the callback still gets false. It is posted to
            // the main thread, never called synchronously from here.
            if (callback != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCommandCompleted(false);
                    }
                });
            }
        }
    }

    public class CommandCallbackWrapper {
        public final String carId;
        public final Command command;
        public final CommandCallback callback;

        private CommandCallbackWrapper(String carId, Command command, CommandCallback callback) {
            this.carId = carId;
            this.command = command;
            this.callback = callback;
        }

        /**
         * Matches on car id only. A single failure on a car completes every pending callback for
         * that car with false, whatever command it was waiting for.
         */
        public boolean onCommandFail(String carId) {
            if (this.carId.equals(carId)) {
                callback.onCommandCompleted(false);
                return true;
            }
            return false;
        }

        /**
         * Success needs both the same car and the same command, so an unrelated command's success
         * leaves this callback pending.
         */
        public boolean onCommandSuccess(String carId, Command cmd) {
            if (this.carId.equals(carId) && (command.equals(cmd))) {
                callback.onCommandCompleted(true);
                return true;
            }
            return false;
        }
    }

    public VirtualKeyService.CarEventListener mListener = new VirtualKeyService.CarEventListener() {
        @Override
        public void onCarInProximity(final String carId, final String name, final int flags) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked inside the runnable because destroy() may run after the post and
                    // before execution. Once destroyed, queued events are discarded.
                    if (!mDestroyed) {
                        // Only the first report of a car is recorded. Repeats are ignored,
                        // including any new flags they carry.
                        if (!mAccessibleVirtualKey.contains(carId)) {
                            mAccessibleVirtualKey.add(carId);
                            mVirtualKeyFlags.put(carId, flags);
                            mCallback.onCarInProximity(carId, name);
                        }
                    }
                }
            });
        }

        @Override
        public void onCarInShortRange(final String carId, final String name, final boolean inRange) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!mDestroyed) {
                        if (inRange) {
                            mCallback.onEnterStartArea(carId, name);
                        } else {
                            mCallback.onLeavingStartArea(carId, name);
                        }
                    }
                }
            });
        }

        @Override
        public void onCarOutOfRange(final String carId, final String name) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!mDestroyed) {
                        if (mAccessibleVirtualKey.contains(carId)) {
                            mAccessibleVirtualKey.remove(carId);
                            mVirtualKeyFlags.remove(carId);
                            mCallback.onCarNotInRange(carId, name);
                            // Losing the current car clears the selection. Commands sent
                            // afterwards complete with false until setCurrentCar is called again.
                            if ((mCurrentCarId != null) && (mCurrentCarId.equals(carId))) {
                                mCurrentCarId = null;
                            }
                        }
                    }
                }
            });
        }

        @Override
        public void onCarProvisioning(final String carId, final boolean isProvisioning) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!mDestroyed) {
                        mCallback.onCarIsProvisioning(carId, isProvisioning);
                    }
                }
            });
        }

        @Override
        public void onChannelBuilt(final String carId) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!mDestroyed) {
                        mCallback.onChannelBuilt(carId);
                    }
                }
            });
        }

        @Override
        public void onCmdRun(final String carId, final VirtualKeyInternalCommand cmd) {
            // Internal commands with no public Command equivalent are dropped here. No
            // onCommandRun is fired and no pending callback completes for them.
            final Command tmpCmd = Command.fromInternalCommand(cmd);
            if (tmpCmd != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!mDestroyed) {
                            mCallback.onCommandRun(carId, tmpCmd);
                            for (CommandCallbackWrapper callback : mCommandCallbacks) {
                                if (callback.onCommandSuccess(carId, tmpCmd)) {
                                    mCommandCallbacks.remove(callback);
                                }
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void onCmdFail(final String carId) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!mDestroyed) {
                        mCallback.onCommandFail(carId);
                        for (CommandCallbackWrapper callback : mCommandCallbacks) {
                            if (callback.onCommandFail(carId)) {
                                mCommandCallbacks.remove(callback);
                            }
                        }
                    }
                }
            });
        }

        @Override
        public void onProvisioningMessage(final String carId, final String message) {
            if ((mProvisioningCallback != null)) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!mDestroyed) {
                            mProvisioningCallback.onTokenReceived(carId, message);
                        }
                    }
                });
            }
        }
    };

    public interface Callback {
        /**
         * Called when the channel is build.
         * @param carId The car identifier uses to build the channel
         */
        void onChannelBuilt(String carId);

        /**
         * Called when the car is provisioning or not.
         * @param carId The car identifier of the car.
         * @param isProvisioning if the car is provisioning or not.<br/>
         */
        void onCarIsProvisioning(String carId, boolean isProvisioning);

        /**
         * Called when a car is in proximity.
         * @param carId The car identifier of the car.
         * @param carName The name of the car.
         */
        void onCarInProximity(String carId, String carName);

        /**
         * Called when a car enters the start area.<br/>
         * To know if the car is inside or outside of the start area,
         * please use {@link VirtualKeyfob#isInStartArea(String)}
         * @param carId The car identifier of the car.
         * @param carName The name of the car.
         */
        void onEnterStartArea(String carId, String carName);

        /**
         * Called when a car is leaving the start area.<br/>
         * To know if the car is inside or outside of the start area,
         * please use {@link VirtualKeyfob#isInStartArea(String)}
         * @param carId The car identifier of the car.
         * @param carName The name of the car.
         */
        void onLeavingStartArea(String carId, String carName);

        /**
         * Called when a car is leaving the proximity.
         * @param carId The car identifier of the car.
         * @param carName The name of the car.
         */
        void onCarNotInRange(String carId, String carName);

        /**
         * Reports only the car id. The failed command is not identified.
         */
        void onCommandFail(String carId);

        public void onCommandRun(String carId, Command cmd);

        /**
         * No-op implementations, so subclasses override only the events they need.
         */
        public static class Helper implements VirtualKeyfob.Callback {
            /**
             * {@inheritDoc}
             */
            @Override
            public void onChannelBuilt(String carId) {

            }
            /**
             * {@inheritDoc}
             */
            @Override
            public void onCarIsProvisioning(String carId, boolean isProvisioning) {

            }

            /**
             * {@inheritDoc}
             */
            @Override
            public void onCarInProximity(String carId, String carName) {

            }

            /**
             * {@inheritDoc}
             */
            @Override
            public void onEnterStartArea(String carId, String carName) {

            }

            /**
             * {@inheritDoc}
             */
            @Override
            public void onLeavingStartArea(String carId, String carName) {

            }

            /**
             * {@inheritDoc}
             */
            @Override
            public void onCarNotInRange(String carId, String carName) {

            }

            @Override
            public void onCommandFail(String carId) {
            }

            @Override
            public void onCommandRun(String carId, Command cmd) {

            }
        }
    }

    public interface ProvisioningCallback {
        public void onTokenReceived(String carId, String message);
    }

    public interface CommandCallback {
        /**
         * Receives true on a matching onCmdRun. Receives false on any failure for the same car, or
         * when there is no current car or service.
         */
        public void onCommandCompleted(boolean validate);
    }

}
