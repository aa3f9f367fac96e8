/*
 * Runs the virtual keys as a foreground Android service. It combines a Room-backed key repository,
 * a BLE scan for the cars' advertisements, one CarSession link per found car, and the commands
 * that keyfob clients send. One HandlerThread orders the work: onCreate posts the repository setup
 * first, and scan results, alarms, link teardowns and most binder calls are posted to mHandler
 * after it. A scan result whose advertisement matches a key opens a CarSession, whose callbacks
 * notify listeners, send package broadcasts and show the car notification until disconnect clears
 * the session and re-evaluates the scan. AlarmManager alarms rerun updateRepository at the
 * repository's next update time and restart the scan when the advertisement window changes.
 */
package fr.pelderio.sop.vk.internal;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.util.Log;
import android.util.Pair;

import androidx.room.Room;

import fr.pelderio.sop.vk.VirtualKey;
import fr.pelderio.sop.vk.VirtualKeyManager;
import fr.pelderio.sop.vk.VirtualKeyNotificationFactory;
import fr.pelderio.sop.vk.internal.ble.BleAdapter;
import fr.pelderio.sop.vk.internal.ble.BleUtils;
import fr.pelderio.sop.vk.internal.ble.VksGattService;
import fr.pelderio.sop.vk.internal.ble.VksProfile;
import fr.pelderio.sop.vk.internal.database.VirtualKeyDao;
import fr.pelderio.sop.vk.internal.database.VirtualKeyDb;
import fr.pelderio.sop.vk.internal.kamereon.VkLog;
import fr.pelderio.sop.vk.internal.security.SecureStore;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The virtual key service: holds the repository of VirtualKey, finds their cars in the BLE scan results, connects to
 * them (VKS GATT profile) and runs the commands of the VirtualKeyfob clients.
 */
public class VirtualKeyService extends Service {
    public static final String TAG = "VirtualKeyService";

    /**
     * onCreate opens this database with destructive migration, so a schema change without a
     * migration drops every stored key.
     */
    public static final String DB_NAME = "virtualkey.db";
    /**
     * onStartCommand dispatches on these actions. The alarm and scan-result actions are also
     * passed to VirtualKeyReceiver.getIntent to build the PendingIntents here.
     */
    public static final String ACTION_LOCK = "fr.pelderio.sop.vk.ACTION_LOCK";
    public static final String ACTION_UNLOCK = "fr.pelderio.sop.vk.ACTION_UNLOCK";
    public static final String ACTION_REPO_ALARM = "fr.pelderio.sop.vk.ACTION_REPO_ALARM";
    public static final String ACTION_SCAN_ALARM = "fr.pelderio.sop.vk.ACTION_SCAN_ALARM";
    public static final String ACTION_SCAN_RESULT = "fr.pelderio.sop.vk.ACTION_SCAN_RESULT";

    /**
     * Registered through LocalBinder. The CarSession callbacks, sendCommand and disconnect call
     * these listeners while iterating over mCarListeners.
     */
    public interface CarEventListener {
        void onCarInProximity(String carId, String name, int flags);

        void onCarInShortRange(String carId, String name, boolean inRange);

        void onCarOutOfRange(String carId, String name);

        void onCarProvisioning(String carId, boolean isProvisioning);

        void onChannelBuilt(String carId);

        void onCmdRun(String carId, VirtualKeyInternalCommand cmd);

        void onCmdFail(String carId);

        void onProvisioningMessage(String carId, String message);
    }

    /** The link with one car. */
    public class CarSession implements VksProfile.Listener, BleAdapter.Listener {
        public final String carId;
        public final BleAdapter adapter;
        /**
         * Null until onServicesDiscovered finds the VKS service and an active key session. While
         * it is null, sendCommand reports failure instead of sending.
         */
        public VksProfile profile;
        /**
         * Set by onChannelBuilt and never reset here. disconnect reports the car out of range only
         * when this is true, and getAccessibleCar lists only such sessions.
         */
        public boolean channelBuilt;
        public boolean provisioning;
        public boolean inStartArea;

        CarSession(String carId, BleAdapter adapter) {
            this.carId = carId;
            this.adapter = adapter;
        }

        /**
         * Gives an empty string when the car has no active key, the same default that broadcast
         * and the notifications use.
         */
        private String name() {
            VirtualKey vk = mRepository.getActiveVirtualKey(carId);
            return vk != null ? vk.getName() : "";
        }

        @Override
        public void onServicesDiscovered(int status) {
            // Posted so the profile is built on the handler thread. The profile == null test stops
            // a repeated discovery from building a second profile.
            mHandler.post(() -> {
                BluetoothGattService service = adapter.getGatt() != null
                        ? adapter.getGatt().getService(VksGattService.UUID_SERVICE) : null;
                VirtualKeySession session = mRepository.getActiveVirtualKeySession(carId);
                if (service != null && session != null && profile == null) {
                    profile = VksProfile.newInstance(adapter, session, service, mThread.getLooper(), this);
                }
                // This covers a missing GATT, a missing VKS service and a missing active key
                // session. A link without a profile cannot run commands, so it is torn down.
                if (profile == null) {
                    disconnect(this);
                }
            });
        }

        @Override
        public void onDisconnected() {
            // Posted so the teardown runs on the handler thread, in order with the other
            // repository changes.
            mHandler.post(() -> disconnect(this));
        }

        @Override
        public void onProvisioning(VirtualKeySession virtualKeySession, boolean forcePairing) {
            // provisioning follows forcePairing, so a call with false clears the state that
            // isProvisioning reports.
            provisioning = forcePairing;
            for (CarEventListener listener : mCarListeners) listener.onCarProvisioning(carId, forcePairing);
        }

        @Override
        public void onVirtualKeyRefresh(VirtualKeySession virtualKeySession) {
            mRepository.switchToRefreshVirtualKey(virtualKeySession);
        }

        @Override
        public void onChannelBuilt() {
            // Set before the listeners run, so a listener that calls getAccessibleCar from its
            // callback already sees this car.
            channelBuilt = true;
            VirtualKey vk = mRepository.getActiveVirtualKey(carId);
            // No active key gives flags 0, which Command.getCommandsForFlags decodes as no
            // commands at all.
            int flags = vk != null ? vk.getFlags() : 0;
            for (CarEventListener listener : mCarListeners) {
                listener.onChannelBuilt(carId);
                listener.onCarInProximity(carId, name(), flags);
            }
            broadcast(VirtualKeyManager.ACTION_CAR_IN_PROXIMITY, carId);
            showCarNotification(carId, VirtualKeyNotificationFactory.STATE_IN_PROXIMITY);
            // The other keys of this car are refreshed on the channel now open.
            for (VirtualKeySession refresh : mRepository.getRefreshVirtualKeySession(carId)) {
                profile.refreshToken(refresh);
            }
        }

        @Override
        public void onCmdRun(VirtualKeyInternalCommand cmd) {
            for (CarEventListener listener : mCarListeners) listener.onCmdRun(carId, cmd);
        }

        @Override
        public void onCmdFailed() {
            for (CarEventListener listener : mCarListeners) listener.onCmdFail(carId);
        }

        @Override
        public void onEnterStartArea() {
            setStartArea(true);
        }

        @Override
        public void onExitStartArea() {
            setStartArea(false);
        }

        private void setStartArea(boolean inRange) {
            // Stored before the listeners run, so isInStartArea already agrees with the event they
            // receive.
            inStartArea = inRange;
            for (CarEventListener listener : mCarListeners) listener.onCarInShortRange(carId, name(), inRange);
            broadcast(inRange ? VirtualKeyManager.ACTION_DEVICE_ENTER_START_AREA
                    : VirtualKeyManager.ACTION_DEVICE_LEAVE_START_AREA, carId);
            // Leaving the start area shows the proximity state again. Only disconnect cancels the
            // car notification.
            showCarNotification(carId, inRange ? VirtualKeyNotificationFactory.STATE_IN_START_ENGINE_AREA
                    : VirtualKeyNotificationFactory.STATE_IN_PROXIMITY);
        }

        @Override
        public void onMessageReceivedForCloud(String jwt) {
            // Cloud messages and provisioning messages both go to onProvisioningMessage, so
            // listeners receive them through the same callback.
            for (CarEventListener listener : mCarListeners) listener.onProvisioningMessage(carId, jwt);
        }

        @Override
        public void onMessageReceivedForProv(String jwt) {
            for (CarEventListener listener : mCarListeners) listener.onProvisioningMessage(carId, jwt);
        }

        /**
         * The service does not use these link events. It follows connection progress through
         * onServicesDiscovered and onDisconnected only.
         */
        @Override
        public void onConnected() {
        }

        @Override
        public void onBondStateChange(int newState) {
        }

        @Override
        public void onMtuChanged(int mtu, int status) {
        }

        @Override
        public void onErrorLogReport(String api, String message) {
        }

        @Override
        public void onCharacteristicRead(BluetoothGattCharacteristic characteristic, int status) {
        }

        @Override
        public void onCharacteristicChanged(BluetoothGattCharacteristic characteristic) {
        }

        @Override
        public void onCharacteristicWrite(BluetoothGattCharacteristic characteristic, int status) {
        }
    }

    /**
     * Returned by onBind. Calls that change the repository or the scan post their work to mHandler
     * and return at once, so their effects reach callers only through the listeners. The getters
     * read the repository directly on the caller's thread.
     */
    public class LocalBinder extends Binder {
        public void addRepositoryListener(VirtualKeyManager.RepositoryEventListener listener, boolean isFetchNeeded) {
            // The listener is added before the replay is posted. A key added in between can
            // therefore reach it both live and again in the replay.
            mRepoListeners.add(listener);
            if (isFetchNeeded) {
                mHandler.post(() -> {
                    for (VirtualKey vk : mRepository.getAllVirtualKeys()) listener.onVirtualKeyAdded(vk);
                    // Sent after the replay, so the listener knows the list it received is
                    // complete.
                    listener.onFetchAllVirtualKeyDone();
                });
            }
        }

        public void removeRepositoryListener(VirtualKeyManager.RepositoryEventListener listener) {
            mRepoListeners.remove(listener);
        }

        public void addVirtualKey(VirtualKey vk) {
            mHandler.post(() -> {
                mRepository.add(vk);
                for (VirtualKeyManager.RepositoryEventListener listener : mRepoListeners) listener.onVirtualKeyAdded(vk);
                VkLog.flushPendingLogs(vk);
                // A new key can move the next expiry or activation time and add a car to find, so
                // both the alarm and the scan are re-evaluated.
                scheduleRepositoryAlarm();
                updateScan();
            });
        }

        public void removeVirtualKey(long vkId) {
            mHandler.post(() -> removeFromRepository(mRepository.getVirtualKey(vkId)));
        }

        public void removeAllVirtualKeyWithRightId(String rightId) {
            mHandler.post(() -> {
                // Each match goes through removeFromRepository, so links, listeners and the alarm
                // are handled exactly as for a single removal.
                for (VirtualKey vk : mRepository.getAllVirtualKeyForRightId(rightId)) removeFromRepository(vk);
            });
        }

        public void addCarEventListener(CarEventListener listener) {
            mCarListeners.add(listener);
        }

        public void removeCarEventListener(CarEventListener listener) {
            mCarListeners.remove(listener);
        }

        /**
         * Only cars whose secure channel was built are listed. A session that is still connecting
         * is left out.
         */
        public List<String> getAccessibleCar() {
            List<String> cars = new ArrayList<>();
            for (CarSession session : mRepository.iterateOverAllCarSessions()) {
                if (session != null && session.channelBuilt) cars.add(session.carId);
            }
            return cars;
        }

        public int getFlags(String carId) {
            VirtualKey vk = mRepository.getActiveVirtualKey(carId);
            return vk != null ? vk.getFlags() : 0;
        }

        public String getName(String carId) {
            VirtualKey vk = mRepository.getActiveVirtualKey(carId);
            return vk != null ? vk.getName() : "";
        }

        public boolean isInStartArea(String carId) {
            CarSession session = mRepository.getCarSession(carId);
            return session != null && session.inStartArea;
        }

        public boolean isProvisioning(String carId) {
            CarSession session = mRepository.getCarSession(carId);
            return session != null && session.provisioning;
        }

        /**
         * Pause and resume are internal commands sent like any other, and their failures are
         * reported through onCmdFail.
         */
        public void pause(String carId) {
            sendCommand(carId, VirtualKeyInternalCommand.PAUSE);
        }

        public void resume(String carId) {
            sendCommand(carId, VirtualKeyInternalCommand.RESUME);
        }

        public void scanForce(boolean force) {
            mHandler.post(() -> {
                // While forced, updateScan keeps scanning even when every car is found, and it
                // uses low-latency mode. The mode is chosen only when a scan starts, so setting
                // force during a running scan keeps the current mode until the scan alarm restarts
                // it.
                mScanForced = force;
                updateScan();
            });
        }

        public void sendCommand(String carId, VirtualKeyInternalCommand cmd) {
            mHandler.post(() -> {
                CarSession session = mRepository.getCarSession(carId);
                // profile exists only after service discovery. A command sent while the car is
                // still connecting therefore fails at once instead of waiting.
                if (session != null && session.profile != null) {
                    session.profile.sendSecureCommand(cmd);
                } else {
                    for (CarEventListener listener : mCarListeners) listener.onCmdFail(carId);
                }
            });
        }
    }

    public static Intent getIntent(Context context) {
        return new Intent(context, VirtualKeyService.class);
    }

    /**
     * vin is stored under EXTRA_CAR_ID, the extra that onStartCommand reads back as the car id.
     */
    public static Intent getLockIntent(Context context, String vin) {
        return getIntent(context).setAction(ACTION_LOCK).putExtra(VirtualKeyManager.EXTRA_CAR_ID, vin);
    }

    public static Intent getUnlockIntent(Context context, String vin) {
        return getIntent(context).setAction(ACTION_UNLOCK).putExtra(VirtualKeyManager.EXTRA_CAR_ID, vin);
    }

    public static Intent getRepoAlarmIntent(Context context) {
        return getIntent(context).setAction(ACTION_REPO_ALARM);
    }

    public static Intent getScanAlarmIntent(Context context) {
        return getIntent(context).setAction(ACTION_SCAN_ALARM);
    }

    /**
     * Puts the list under BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT, the key that onStartCommand
     * reads for ACTION_SCAN_RESULT.
     */
    public static Intent getScanResultIntent(Context context, ArrayList<ScanResult> results) {
        return getIntent(context).setAction(ACTION_SCAN_RESULT)
                .putParcelableArrayListExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT, results);
    }

    /**
     * Holds the keys, their sessions and the car links. The code here changes it mostly from tasks
     * posted on mHandler, which keeps those changes in a single thread's order.
     */
    public final VirtualKeyRepository<CarSession> mRepository = new VirtualKeyRepository<>();
    /**
     * Copy-on-write lists: each loop over them reads a snapshot, so listeners added or removed
     * from binder threads do not disturb an iteration in progress.
     */
    public final CopyOnWriteArrayList<VirtualKeyManager.RepositoryEventListener> mRepoListeners = new CopyOnWriteArrayList<>();
    public final CopyOnWriteArrayList<CarEventListener> mCarListeners = new CopyOnWriteArrayList<>();
    public final LocalBinder mBinder = new LocalBinder();
    public HandlerThread mThread;
    public Handler mHandler;
    public VirtualKeyDb mDb;
    public VirtualKeyNotificationFactory mNotificationFactory;
    /**
     * mScanning is this service's own view of whether a scan runs. updateScan compares it with the
     * current need and acts only when the two differ.
     */
    public boolean mScanForced = false;
    public boolean mScanning = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Crashes of the SDK are kept in a file and reported with the logs of the next key added.
        VirtualKeyCrashHandler.register(this);
        if (VirtualKeyCrashHandler.hasCrashReport(this)) {
            for (String line : VirtualKeyCrashHandler.getCrashReport(this)) VkLog.addPendingLog("SpCrash", line);
        }
        mNotificationFactory = VirtualKeyNotificationFactory.getInstance(this);
        Pair<Notification, Integer> notification = mNotificationFactory.getGenericNotification();
        // startForeground is called directly in onCreate, before the thread and database work,
        // using the generic notification.
        startForeground(notification.second, notification.first);

        mThread = new HandlerThread(TAG);
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
        mDb = Room.databaseBuilder(this, VirtualKeyDb.class, DB_NAME).fallbackToDestructiveMigration().build();
        // The setup is the first task posted to the handler thread, which runs tasks in order.
        // Every later posted task therefore sees an initialized repository, and database access
        // stays off the main thread.
        mHandler.post(() -> {
            final VirtualKeyDao dao = mDb.virtualKeyDao();
            final SecureStore secureStore = SecureStore.getInstance(this);
            // The repository calls back through this factory to load, create or delete key
            // sessions, which are kept in the DAO and the SecureStore. It also uses the factory to
            // drop the BLE bond of a car address.
            mRepository.initializePersistentStorage(dao, new VirtualKeyRepository.VkSessionFactory() {
                @Override
                public VirtualKeySession loadOrCreate(VirtualKey vk) {
                    return VirtualKeySessionSw.loadOrCreate(vk, dao, secureStore);
                }

                @Override
                public void removeCarBond(String carAddress) {
                    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                    // With no default adapter, as on a device without Bluetooth, the bond removal
                    // is skipped.
                    if (adapter != null) new BleAdapter(VirtualKeyService.this, adapter.getRemoteDevice(carAddress))
                            .removeBond(carAddress);
                }

                @Override
                public void delete(VirtualKey vk) {
                    VirtualKeySessionSw.delete(vk, dao, secureStore);
                }
            });
            scheduleRepositoryAlarm();
            updateScan();
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as on a sticky restart, leaves action null, so no branch matches.
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_LOCK.equals(action)) {
            // Lock and unlock go through the binder's sendCommand, so they are posted in the same
            // way and report failure in the same way.
            mBinder.sendCommand(intent.getStringExtra(VirtualKeyManager.EXTRA_CAR_ID), VirtualKeyInternalCommand.LOCK);
        } else if (ACTION_UNLOCK.equals(action)) {
            mBinder.sendCommand(intent.getStringExtra(VirtualKeyManager.EXTRA_CAR_ID), VirtualKeyInternalCommand.UNLOCK);
        } else if (ACTION_REPO_ALARM.equals(action)) {
            // Alarm work is posted, so it runs after the initialization that onCreate queued.
            mHandler.post(this::updateRepository);
        } else if (ACTION_SCAN_ALARM.equals(action)) {
            // stopScan clears mScanning first, so updateScan starts a fresh scan and reschedules
            // this alarm instead of returning early.
            mHandler.post(() -> {
                stopScan();
                updateScan();
            });
        } else if (ACTION_SCAN_RESULT.equals(action)) {
            ArrayList<ScanResult> results = intent.getParcelableArrayListExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT);
            // An intent without a result list is ignored.
            if (results != null) mHandler.post(() -> onScanResults(results));
        }
        // START_STICKY lets the system restart the service after it is killed, possibly with a
        // null intent.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        VirtualKeyCrashHandler.unregister();
        // The cleanup is posted behind any queued tasks, and the thread quits only after the
        // database is closed. super.onDestroy returns before this cleanup has run.
        mHandler.post(() -> {
            stopScan();
            for (CarSession session : mRepository.iterateOverAllCarSessions()) {
                if (session != null) disconnect(session);
            }
            mDb.close();
            mThread.quitSafely();
        });
        super.onDestroy();
    }

    private void removeFromRepository(VirtualKey vk) {
        if (vk == null) return;
        // The session and the active state are read before remove changes what the repository
        // returns for this key.
        CarSession carSession = mRepository.getCarSession(vk);
        boolean active = mRepository.isVirtualKeyActive(vk);
        mRepository.remove(vk);
        // An inactive key, or a car for which the repository still returns a session after the
        // removal, keeps its link.
        if (active && carSession != null && mRepository.getCarSession(vk) == null) {
            // The car has no key left: its link goes too.
            disconnect(carSession);
        }
        for (VirtualKeyManager.RepositoryEventListener listener : mRepoListeners) listener.onVirtualKeyRemoved(vk);
        scheduleRepositoryAlarm();
    }

    /** Drops the expired keys and activates those whose time has come. */
    private void updateRepository() {
        VirtualKey vk;
        // The loop ends only when no expired key is left, so each removal must stop the repository
        // from returning that key again.
        while ((vk = mRepository.getFirstExpiredVirtualKey()) != null) {
            removeFromRepository(vk);
        }
        // This loop stops only when getFirstNewValidVirtualKey returns null, so add must make the
        // key no longer count as new.
        while ((vk = mRepository.getFirstNewValidVirtualKey()) != null) {
            mRepository.add(vk);
        }
        scheduleRepositoryAlarm();
        updateScan();
    }

    private void scheduleRepositoryAlarm() {
        // The repository time is in seconds, while AlarmManager needs milliseconds. A next update
        // time of 0 gives 0, so the alarm is only cancelled.
        schedule(ACTION_REPO_ALARM, mRepository.getNextUpdateTime() * 1000);
    }

    private void schedule(String action, long timeMillis) {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Every alarm uses request code 0. Intents that differ in action still give separate
        // PendingIntents, so the repository alarm and the scan alarm replace only themselves.
        PendingIntent alarm = PendingIntent.getBroadcast(this, 0, VirtualKeyReceiver.getIntent(this, action),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Cancelling first leaves at most one pending alarm per action, and a time of zero or less
        // stops there.
        alarmManager.cancel(alarm);
        if (timeMillis > 0) {
            // RTC_WAKEUP takes an absolute wall-clock time in milliseconds and wakes the device,
            // though the system may deliver set() alarms later than asked.
            alarmManager.set(AlarmManager.RTC_WAKEUP, timeMillis, alarm);
        }
    }

    /** Scans while a car with a key is not connected or a keyfob client wants it. */
    private void updateScan() {
        // Scanning is needed while the repository reports that some car is not yet found, or while
        // a client forces it.
        boolean needed = mScanForced || !mRepository.areAllCarFounds();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeScanner scanner = adapter != null && adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
        // With Bluetooth off there is no scanner, so mScanning is left unchanged for a later call.
        // A need that already matches mScanning changes nothing.
        if (scanner == null || needed == mScanning) {
            return;
        }
        if (needed) {
            List<ScanFilter> filters = new ArrayList<>();
            for (int code : VksGattService.BLE_VKS_ADVERTISEMENT_MANUF_CODES) {
                // An empty data prefix matches any advertisement that carries this manufacturer
                // code, whatever its payload.
                filters.add(new ScanFilter.Builder().setManufacturerData(code, new byte[0]).build());
            }
            ScanSettings settings = new ScanSettings.Builder()
                    .setScanMode(mScanForced ? ScanSettings.SCAN_MODE_LOW_LATENCY : ScanSettings.SCAN_MODE_LOW_POWER)
                    .build();
            // Results arrive through the broadcast PendingIntent, not a callback, and come back to
            // onStartCommand under ACTION_SCAN_RESULT.
            scanner.startScan(filters, settings, scanResultIntent());
            // The advertisements change with the time window: scan again with the next one.
            schedule(ACTION_SCAN_ALARM, System.currentTimeMillis() + VksGattService.getTimeBeforeNextAdvertisementUpdate());
        } else {
            // scanResultIntent builds an equal PendingIntent on each call, which is what lets this
            // stop the scan started earlier.
            scanner.stopScan(scanResultIntent());
        }
        mScanning = needed;
    }

    private void stopScan() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A stop is attempted only when a scan is believed to run and a scanner exists.
        if (mScanning && adapter != null && adapter.getBluetoothLeScanner() != null) {
            adapter.getBluetoothLeScanner().stopScan(scanResultIntent());
        }
        // mScanning is reset even when the scan could not be stopped, so the next updateScan tries
        // to start a new one.
        mScanning = false;
    }

    private PendingIntent scanResultIntent() {
        // Request code 1 keeps this PendingIntent apart from the alarms. FLAG_MUTABLE lets the
        // system add the result list to the intent.
        return PendingIntent.getBroadcast(this, 1, VirtualKeyReceiver.getIntent(this, ACTION_SCAN_RESULT),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    private void onScanResults(List<ScanResult> results) {
        // The advertisement periods are read once and shared by every result in this batch.
        Pair<Integer, Integer> periods = VksGattService.getAdvertisementUpdatePeriods();
        for (ScanResult result : results) {
            byte[] data = BleUtils.getFirstAvailableManufacturerData(result, VksGattService.BLE_VKS_ADVERTISEMENT_MANUF_CODES);
            // Results without enough manufacturer data for a full advertisement are skipped.
            if (data.length < VksGattService.BLE_VKS_ADVERTISEMENT_MANUF_SIZE) continue;
            byte[] advertisement = new byte[VksGattService.BLE_VKS_ADVERTISEMENT_MANUF_SIZE];
            // Longer data is cut to its first BLE_VKS_ADVERTISEMENT_MANUF_SIZE bytes before
            // matching.
            System.arraycopy(data, 0, advertisement, 0, advertisement.length);
            VirtualKey vk = mRepository.findInstance(advertisement, periods);
            // A key whose car already has a session is not connected again, so repeated results
            // for a car do not open a second link.
            if (vk != null && mRepository.getCarSession(vk) == null) {
                connect(vk.getCarId(), result.getDevice());
            }
        }
        // Re-evaluated after matching, so the scan stops once the repository reports that every
        // car is found.
        updateScan();
    }

    private void connect(String carId, BluetoothDevice device) {
        Log.i(TAG, "Connect to car " + carId);
        CarSession session = new CarSession(carId, new BleAdapter(this, device));
        // The listener is registered before connecting, so no link event of this session is
        // missed.
        session.adapter.registerListener(session);
        // Stored before connect, so lookups made while the link is being set up already return
        // this session.
        mRepository.setCarSession(carId, session);
        session.adapter.connect();
    }

    private void disconnect(CarSession session) {
        // The slot is cleared only if it still holds this session, so tearing down a stale session
        // never drops a newer one for the same car.
        if (mRepository.getCarSession(session.carId) == session) {
            mRepository.setCarSession(session.carId, null);
        }
        // The profile is closed before the adapter it runs on, and the listener is removed before
        // close so no callback reaches this dead session.
        if (session.profile != null) session.profile.close();
        session.adapter.unregisterListener(session);
        session.adapter.close();
        // A car whose channel was never built was never announced as in proximity, so nothing is
        // reported as leaving.
        if (session.channelBuilt) {
            VirtualKey vk = mRepository.getActiveVirtualKey(session.carId);
            String name = vk != null ? vk.getName() : "";
            for (CarEventListener listener : mCarListeners) listener.onCarOutOfRange(session.carId, name);
            broadcast(VirtualKeyManager.ACTION_CAR_NOT_IN_RANGE, session.carId);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // The notification is built only to learn its id, which is then cancelled.
            Pair<Notification, Integer> notification = mNotificationFactory.getCarNotification(session.carId, name,
                    VirtualKeyNotificationFactory.STATE_DISCOVERING);
            if (notification != null) notificationManager.cancel(notification.second);
        }
        // Losing a car can make scanning needed again.
        updateScan();
    }

    private void showCarNotification(String carId, int state) {
        VirtualKey vk = mRepository.getActiveVirtualKey(carId);
        // A null from the factory means there is no notification to show.
        Pair<Notification, Integer> notification = mNotificationFactory.getCarNotification(carId,
                vk != null ? vk.getName() : "", state);
        if (notification != null) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(notification.second, notification.first);
        }
    }

    private void broadcast(String action, String carId) {
        VirtualKey vk = mRepository.getActiveVirtualKey(carId);
        // setPackage limits delivery to receivers in this app. Without an active key, the name
        // defaults to an empty string and the id to -1.
        Intent intent = new Intent(action).setPackage(getPackageName())
                .putExtra(VirtualKeyManager.EXTRA_CAR_ID, carId)
                .putExtra(VirtualKeyManager.EXTRA_CAR_NAME, vk != null ? vk.getName() : "")
                .putExtra(VirtualKeyManager.EXTRA_VIRTUAL_KEY_ID, vk != null ? vk.getId() : -1L)
                .putExtra(VirtualKeyManager.EXTRA_CAR_REMOTE_PARKING, VirtualKeyManager.REMOTE_PARKING_NON_SUPPORTED);
        sendBroadcast(intent);
    }
}
