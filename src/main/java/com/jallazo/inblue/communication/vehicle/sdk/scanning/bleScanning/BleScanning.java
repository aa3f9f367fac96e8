package com.jallazo.inblue.communication.vehicle.sdk.scanning.bleScanning;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.jallazo.inblue.communication.vehicle.sdk.InBlueComLib;
import com.jallazo.inblue.communication.vehicle.sdk.ScanInfo;
import com.jallazo.inblue.communication.vehicle.sdk.device.DeviceFiltering;
import com.jallazo.inblue.communication.vehicle.sdk.device.advertising.AdvertisingInfoParser;
import com.jallazo.inblue.utils.sdk.LogManager.LogManager;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Scans for BLE advertisers that carry manufacturer data under MANUFACTURER_ID, filters them by
 * RSSI and vehicle configuration, and publishes them on deviceSubject. Start times are saved in
 * SharedPreferences so that restart spacing holds across sessions. initialize must run before any
 * scanning call.
 */
public final class BleScanning
{
	public static final String TAG = "InBlueC.BleScanning";

	public static final int MANUFACTURER_ID = 0x01EE;

	public static final String PREFS_NAME = "jallazo_com_sdk_persistent_values";
	public static final String STATS_KEY = "ble_scanning_stats_storage_preference";

	public static final int INITIAL_STATE = 0;
	public static final int INITIAL_COUNT = 0;
	public static final int INITIAL_INDEX = 0;
	public static final int INITIAL_OFFSET = 0;

	/**
	 * Period of the restart timer. The first tick comes a full interval after the start. Combined
	 * with the 7 s window in shouldRestartScan, a tick is skipped only when another start happened
	 * in the previous 7 s.
	 */
	public static final int SCAN_RESTART_INTERVAL_MS = 15000;
	/**
	 * Delay before an onScanFailed error is emitted.
	 */
	public static final int SCAN_RETRY_DELAY_MS = 5000;
	/**
	 * A result must be strictly above this value, so a reading of exactly -90 is dropped.
	 */
	public static final int MIN_RSSI = -90;

	/**
	 * With an empty oemId or cidpuList there is no vehicle config, and every device above the RSSI
	 * limit is forwarded.
	 */
	public String oemId = "";
	public ArrayList<String> cidpuList = new ArrayList<>();
	public ArrayList<String> addressFilter = new ArrayList<>();

	public Handler mainHandler = new Handler(Looper.getMainLooper());

	public Context context;

	public BleScanningStats stats;

	public BluetoothAdapter bluetoothAdapter;
	public BluetoothLeScanner leScanner;

	/**
	 * PublishSubject does not replay, so devices found before a subscription are not delivered to
	 * it.
	 */
	public PublishSubject<ScannedDevice> deviceSubject = PublishSubject.create();
	public PublishSubject<BleStateEvent> stateSubject = PublishSubject.create();
	public PublishSubject<InBlueComLib.Error> errorSubject = PublishSubject.create();

	public Disposable restartDisposable;
	public boolean isScanning;
	/**
	 * Only manual start and stop calls change this flag. While it is true, shouldRestartScan
	 * refuses, so neither the timer nor restartScanning restarts the scan.
	 */
	public boolean userStopped;

	/**
	 * BLE Scanning callback. It is called when a device has been discovered
	 * during a BLE scan.
	 */
	public ScanCallback scanCallback = new ScanCallback()
	{
		@Override
		public void onBatchScanResults(List<ScanResult> results)
		{
			LogManager.i(TAG, "onBatchScanResults()" + results.size());
		}

		// The error is emitted 5 s later rather than at once. A scan result arriving in the
		// meantime clears the handler queue and cancels the report.
		@Override
		public void onScanFailed(final int errorCode)
		{
			//report the failure in 5s
			if (mainHandler != null)
			{
				mainHandler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						LogManager.e(TAG, "onScanFailed(): " + errorCode);
						if (errorSubject != null)
						{
							errorSubject.onNext(InBlueComLib.Error.BLE_SCAN_FAIL_ERROR);
						}
					}
				}, SCAN_RETRY_DELAY_MS);
			}
		}

		@Override
		public void onScanResult(int callbackType, final ScanResult result)
		{
			// Clears every pending message on mainHandler, which here means any delayed failure
			// report from onScanFailed.
			if (mainHandler != null)
				mainHandler.removeCallbacksAndMessages(null);

			//execute on a short run Executor
			ScanExecutor.execute(new Runnable()
			{
				@Override
				public void run()
				{
					handleScanResult(result);
				}
			});
		}
	};

	public final BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction()))
			{
				final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
				switch (state)
				{
					case BluetoothAdapter.STATE_ON:
					{
						LogManager.i(TAG, "New BLE State: ON");
						stateSubject.onNext(BleStateEvent.BLE_ENABLED);
					}
					break;

					// TURNING_OFF is reported like OFF so listeners react before the adapter is
					// fully down. TURNING_ON emits nothing until STATE_ON.
					case BluetoothAdapter.STATE_OFF:
					case BluetoothAdapter.STATE_TURNING_OFF:
					{
						LogManager.i(TAG, "New BLE State: OFF");
						stateSubject.onNext(BleStateEvent.BLE_DISABLED);
					}
					break;
				}
			}
		}
	};

	/**
	 * Handles the 'scan result' event by parsing the raw scan record and
	 * dispatching the successfully identified devices.
	 *
	 * @param result The scan result.
	 */
	private void handleScanResult(ScanResult result)
	{
		final ScanRecord scanRecord = result.getScanRecord();

		if (scanRecord == null)
		{
			LogManager.w(TAG, "Null Android ScanRecord in ScanResult");
			return;
		}

		// ScanRecordParser concatenates repeated segments for the same id. A malformed record
		// gives null manufacturer data here.
		final ScanRecordParser parser = new ScanRecordParser(scanRecord.getBytes());
		final byte[] advertisingData = parser.getManufacturerData(MANUFACTURER_ID);

		if (advertisingData != null)
		{
			try
			{
				//Get Matching cidpu
				String cidpu = AdvertisingInfoParser.findMatchingCidpu(advertisingData, cidpuList);
				if (cidpu.isEmpty())
				{
					LogManager.w(TAG, "No Matching cidpu" + cidpu);
					return;
				}
				else
				{
					LogManager.w(TAG, "Matching cidpu : " + cidpu);
				}

				//Parse advertisingData
				ScanInfo scanInfo = AdvertisingInfoParser.parse(advertisingData, cidpu);

				//check if device is bonded
				boolean isBonded = result.getDevice().getBondState() == BluetoothDevice.BOND_BONDED;

				//found device
				ScannedDevice scannedDevice = new ScannedDevice(cidpu, scanInfo, result.getDevice(), result.getRssi(), isBonded);

				//is device's RSSI good enough ?
				if (scannedDevice.getRssi() > MIN_RSSI)
				{
					//If no cidpu or oemid are set, forward to every listener
					if (!hasVehicleConfig() || filterDevice(scannedDevice) || scannedDevice.getScanInfo().getMode().isPairing() || matchesAddressFilter(scannedDevice))
					{
						LogManager.w(TAG, "Device onNext: " + scannedDevice);

						deviceSubject.onNext(scannedDevice);
					}
				}
				else
				{
					LogManager.w(TAG, "RSSI is too low: " + scannedDevice.getRssi());
				}
			}
			catch (IllegalArgumentException e)
			{
				LogManager.w(TAG, "Error while parsing advertisingData: " + e.getMessage());
			}
		}
		else
		{
			LogManager.w(TAG, "Null scanRecordData in ScanResult");
		}
	}

	/**
	 * The scanner is fetched once and cached. Each start appends a timestamp and persists the
	 * stats before startScan, so shouldRestartScan sees the new start immediately.
	 */
	private void setScanActive(boolean isActive)
	{
		if (isRestartLimitReached())
		{
			LogManager.w(TAG, "Number max of restart is reached");
			return;
		}

		if (leScanner == null)
			leScanner = bluetoothAdapter.getBluetoothLeScanner();

		if (leScanner == null)
			LogManager.e(TAG, "Can't get BluetoothLeScanner");
		else if (isActive)
		{
			stats.getLastRestartDateList().add(new Date());
			persistStats(stats);

			leScanner.startScan(buildScanFilters(), buildScanSettings(), scanCallback);
		}
		else
		{
			leScanner.stopScan(scanCallback);
			leScanner.flushPendingScanResults(scanCallback);
		}
	}

	private boolean filterDevice(ScannedDevice scanDevice)
	{
		// By operator precedence, version 2 passes on its own. Other versions need an identified
		// device and an allowed OEM.
		boolean pass = ((scanDevice.getScanInfo().getVersion() == 2) || !scanDevice.isUnidentified() && DeviceFiltering.isOemAllowed(oemId, scanDevice.getScanInfo().getOemId()));

		LogManager.d(TAG, "filterDevice(), device address: " + scanDevice.getAddress() + ", pass ? " + pass);

		return pass;
	}

	private boolean matchesAddressFilter(ScannedDevice scanDevice)
	{
		boolean match = false;
		if (addressFilter == null || addressFilter.isEmpty())
			return false;

		for (int i = INITIAL_INDEX; i < addressFilter.size(); i++)
		{
			if (addressFilter.get(i).equals(scanDevice.getAddress()))
			{
				match = true;
				break;
			}
		}

		return match;
	}

	private byte[] createType2Data()
	{
		return new byte[]{2, 0, 0, 0, 0};
	}

	private byte[] createType3Data()
	{
		return new byte[]{3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	}

	private byte[] createType4Data()
	{
		return new byte[]{4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	}

	private byte[] createMask5()
	{
		return new byte[]{0, 0, 0, 0, 0};
	}

	private byte[] createMask17()
	{
		return new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	}

	private byte[] createMask17Alt()
	{
		return new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	}

	private ScanSettings buildScanSettings()
	{
		ScanSettings.Builder builder = new ScanSettings.Builder();
		builder.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
		builder.setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE);
		builder.setNumOfMatches(ScanSettings.MATCH_NUM_MAX_ADVERTISEMENT);
		builder.setReportDelay(0);
		builder.setScanMode(ScanSettings.SCAN_MODE_BALANCED);

		return builder.build();
	}

	private boolean hasVehicleConfig()
	{
		// Both a non-empty oemId and a non-empty cidpuList are required. If either is missing,
		// handleScanResult forwards every device.
		return !TextUtils.isEmpty(oemId) && (cidpuList != null && !cidpuList.isEmpty());
	}

	private Observable<Long> restartTimer()
	{
		return Observable.interval(SCAN_RESTART_INTERVAL_MS, SCAN_RESTART_INTERVAL_MS, TimeUnit.MILLISECONDS);
	}

	private void startRestartTimer()
	{
		// Disposing first keeps at most one timer alive when startScanning is called repeatedly.
		disposeRestartTimer();

		// Observable.interval emits on RxJava's computation scheduler, so timed restarts run off
		// the main thread.
		restartDisposable =
				restartTimer()
						.subscribe(new Consumer<Long>()
						{
							@Override
							public void accept(Long aLong)
							{
								if ((bluetoothAdapter != null) && bluetoothAdapter.isEnabled())
								{
									if (shouldRestartScan())
									{
										LogManager.d(TAG, "Restarting BLE Scanning");

										// Stop and start scanning
										setScanActive(false);
										setScanActive(true);
									}
									else
									{
										LogManager.d(TAG, "Restarting BLE Scanning is not needed");
									}
								}
								else
								{
									LogManager.w(TAG, "Restarting BLE Scanning failed: Not enabled");
								}
							}
						});
	}

	private void disposeRestartTimer()
	{
		if (restartDisposable != null)
		{
			restartDisposable.dispose();
			restartDisposable = null;
		}
	}

	/**
	 * apply() writes asynchronously. The whole stats object, with every restart date, is rewritten
	 * on each start.
	 */
	private synchronized void persistStats(BleScanningStats bleScanningStats)
	{
		final Gson gson = new Gson();
		String serializedStats = gson.toJson(bleScanningStats);

		final SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(STATS_KEY, serializedStats);
		editor.apply();
	}

	private synchronized BleScanningStats loadStats()
	{
		BleScanningStats bleScanningStats = null;

		final SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String serializedStats = settings.getString(STATS_KEY, null);
		LogManager.d(TAG, "Persisted bleScanningStats: " + serializedStats);

		if (serializedStats != null)
		{
			Gson gson = new Gson();

			// Stats saved under the older key 'b' are renamed before Gson reads them.
			serializedStats = renameLegacyDateKey(serializedStats);

			try
			{
				bleScanningStats = gson.fromJson(serializedStats, BleScanningStats.class);
				LogManager.d(TAG, "Deserialized bleScanningStats: " + bleScanningStats.toString());
			}
			catch (Exception e)
			{
				LogManager.e(TAG, "Deserialization of bleScanningStats failed", e);
			}
		}
		return bleScanningStats;
	}

	/**
	 * Renames the legacy lastRestartDate field key ('b' in the SharedPreferences entry)
	 * to its current name.
	 *
	 * @param serializedStats Serialized BleScanningStats to be renamed.
	 * @return Renamed serialized BleScanningStats, or null if the input is null.
	 */
	private String renameLegacyDateKey(String serializedStats)
	{
		return (serializedStats == null) ? null :
				serializedStats.replace("\"b\"", "\"lastRestartDate\"");
	}

	private void subscribeToSystemEvents()
	{
		stateSubject.subscribe(new Observer<BleStateEvent>()
		{
			@Override
			public void onSubscribe(Disposable d)
			{

			}

			@Override
			public void onNext(BleStateEvent value)
			{
				LogManager.i(TAG, "BLEEVENT " + value + " " + isScanning);
			}

			@Override
			public void onError(Throwable e)
			{
				LogManager.e(TAG, "systemConnectivityEvents: " + e.getMessage());
			}

			@Override
			public void onComplete()
			{

			}
		});
	}

	/**
	 * @return a Rx Observable that emits each time a device with valid advertising
	 * data has been discovered.
	 */
	public Observable<ScannedDevice> getDeviceObservable()
	{
		return deviceSubject;
	}

	/**
	 * @return a Rx Observable that emits a {@link BleStateEvent} whenever
	 * the underlying BLE state is changed to ON/OFF.
	 */
	public PublishSubject<BleStateEvent> getStateEvents()
	{
		return stateSubject;
	}

	/**
	 * @return a Rx Observable that emits a {@link InBlueComLib.Error}
	 */
	public Observable<InBlueComLib.Error> getErrorObservable()
	{
		return errorSubject;
	}

	public List<ScanFilter> buildScanFilters()
	{
		ScanFilter.Builder builder2 = new ScanFilter.Builder();
		builder2.setManufacturerData(MANUFACTURER_ID, createType2Data(), createMask5());

		ScanFilter.Builder builder3 = new ScanFilter.Builder();
		builder3.setManufacturerData(MANUFACTURER_ID, createType3Data(), createMask17());

		ScanFilter.Builder builder4 = new ScanFilter.Builder();
		builder4.setManufacturerData(MANUFACTURER_ID, createType4Data(), createMask17());

		List<ScanFilter> filterList = new ArrayList<>();
		filterList.add(builder2.build());
		filterList.add(builder3.build());
		filterList.add(builder4.build());

		return filterList;
	}

	/**
	 * @param vehicleOemId New OEM ID to configure the filter.
	 * @param cidpuList    New CIDPU to configure the filter.
	 */
	public void setVehicleConfig(String vehicleOemId, ArrayList<String> cidpuList)
	{
		if (!TextUtils.isEmpty(vehicleOemId))
		{
			this.oemId = vehicleOemId;
		}

		if (cidpuList != null && !cidpuList.isEmpty())
		{
			this.cidpuList = cidpuList;
		}
	}

	/**
	 * Like setVehicleConfig, a null or empty list keeps the previous filter. The list is stored by
	 * reference.
	 */
	public void setAddressFilter(ArrayList<String> addressFilter)
	{
		if (addressFilter != null && !addressFilter.isEmpty())
		{
			this.addressFilter = addressFilter;
		}
	}

	/**
	 * Must be called to initialize the Bluetooth Adapter and enable broadcast receiver
	 *
	 * @param context the context used for preferences, Bluetooth and the receiver registration
	 */
	public void initialize(Context context)
	{
		//get context
		this.context = context;

		//load previous session or create stats
		stats = loadStats();

		if (stats == null)
		{
			stats = new BleScanningStats();
		}

		//Get a handle to the bluetooth adapter
		bluetoothAdapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();

		//Subscribe to System Events
		subscribeToSystemEvents();

		//register to bluetooth event
		final IntentFilter filterActionState = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
		// The receiver must be removed through unregister with the same context.
		context.registerReceiver(bluetoothStateReceiver, filterActionState);

		LogManager.i(TAG, "Scanning Manager initialized");

		//emit current state of BLE
		stateSubject.onNext(bluetoothAdapter.isEnabled() ? BleStateEvent.BLE_ENABLED : BleStateEvent.BLE_DISABLED);
	}

	/**
	 * Unregisters from bluetooth events
	 *
	 * @param context the context the receiver was registered with
	 */
	public void unregister(Context context)
	{
		context.unregisterReceiver(bluetoothStateReceiver);
	}

	/**
	 * Start BLE Scanning.
	 * <p>
	 * This method immediately stops any ongoing restart procedure if it exists and starts the
	 * BLE scanning.
	 * <p>
	 * This method also starts a task which restarts the BLE scanning every
	 * {@link BleScanning#SCAN_RESTART_INTERVAL_MS} when a restart is needed.
	 */
	public void startScanning(boolean isManualRestart)
	{
		if (isManualRestart)
			userStopped = false;

		LogManager.i(TAG, "startScanning()");

		if ((bluetoothAdapter != null) && bluetoothAdapter.isEnabled())
		{
			// Start the BLE Scanning procedure
			setScanActive(true);
			// Restart BLE Scanning periodically
			startRestartTimer();
		}
		else
		{
			LogManager.w(TAG, "startScanning() failed: Not enabled");
		}
		isScanning = true;
	}

	/**
	 * Stop BLE scanning.
	 * <p>
	 * This method immediately stops an ongoing restart and the BLE scanning.
	 */
	public void stopScanning(boolean isManualStop)
	{
		if (isManualStop)
			userStopped = true;

		LogManager.i(TAG, "stopScanning()");

		if ((bluetoothAdapter != null) && bluetoothAdapter.isEnabled())
		{
			setScanActive(false);
		}
		else
		{
			LogManager.w(TAG, "stopScanning() failed: Not enabled");
		}
		disposeRestartTimer();
		isScanning = false;
	}

	/**
	 * Resume scanning. Starts the BLE scanning and the periodic restart without
	 * changing the manual stop state.
	 */
	public void resumeScanning()
	{
		startScanning(false);
	}

	/**
	 * Pause scanning. Stops the BLE scanning and the subsequent restarting
	 * periodicity.
	 */
	public void pauseScanning()
	{
		stopScanning(false);
	}

	/**
	 * Checks whether the BLE Scanning is active or not.
	 *
	 * @return true if there is an ongoing BLE scanning operation, false otherwise.
	 */
	public boolean isScanning()
	{
		return isScanning;
	}

	/**
	 * This method can be called directly to force a restart of the BLE scanning.
	 */
	public void restartScanning()
	{
		LogManager.i(TAG, "restartScanning()");

		// Check restart scanning condition
		if (shouldRestartScan())
		{
			if ((bluetoothAdapter != null) && bluetoothAdapter.isEnabled())
			{
				LogManager.d(TAG, "Restarting BLE Scanning (force)");

				// Pause and resume scanning
				pauseScanning();
				resumeScanning();
			}
			else
			{
				LogManager.w(TAG, "Restarting BLE Scanning (force) failed: Not enabled");
			}
			isScanning = true;
		}
		else
		{
			LogManager.w(TAG, "Restarting BLE Scanning is not needed.");
		}
	}

	/**
	 * Below Android N a restart is always allowed unless the user stopped scanning. From N on, it
	 * is refused while any recorded start is less than 7 s old: a start at t=0 s blocks restarts
	 * until t=7 s.
	 */
	public boolean shouldRestartScan()
	{
		if (userStopped)
			return false;

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
			return true;

		final Calendar dateBeforeSevenSeconds = Calendar.getInstance();
		dateBeforeSevenSeconds.setTime(new Date());
		dateBeforeSevenSeconds.add(Calendar.SECOND, -7);

		boolean haveRestartLessThanSevenSeconds = false;

		for (int indexLastRestartDate = INITIAL_INDEX; indexLastRestartDate < stats.getLastRestartDateList().size(); indexLastRestartDate++)
		{
			if (stats.getLastRestartDateList().get(indexLastRestartDate).after(dateBeforeSevenSeconds.getTime()))
				haveRestartLessThanSevenSeconds = true;
		}

		return !haveRestartLessThanSevenSeconds;
	}

	/**
	 * Checks whether the maximum number of scan restarts is reached.
	 *
	 * @return always false, no limit is currently applied
	 */
	public boolean isRestartLimitReached()
	{

		return false;
	}

	/**
	 * Serialized with Gson, so the field name lastRestartDate is the JSON key. Renaming it breaks
	 * loading of saved stats. CopyOnWriteArrayList lets the timer thread append while other
	 * threads iterate.
	 */
	public static class BleScanningStats
	{
		/**
		 * Dates of the last scan restarts.
		 */
		public CopyOnWriteArrayList<Date> lastRestartDate = new CopyOnWriteArrayList<>();

		/**
		 * Simple getter for the list of last restarts date: if the list is null, the list is first
		 * created before returned.
		 *
		 * @return returns the list of last restart date
		 */
		public CopyOnWriteArrayList<Date> getLastRestartDateList()
		{
			// An explicit JSON null for the key leaves the field null; this getter replaces it
			// with an empty list.
			if (lastRestartDate == null)
				lastRestartDate = new CopyOnWriteArrayList<>();
			return lastRestartDate;
		}

		@Override
		public String toString()
		{
			return "lastRestartDate: " + ((lastRestartDate == null) ? "null" : lastRestartDate.toString());
		}
	}
}
