/*
 * Holds the live state of one vehicle as the SDK sees it: lock, door, trunk, hood, ignition,
 * engine, pairing, range and connection status, plus key and synchronization data. Scanner results
 * enter through updateFromDevice, which copies each ScanInfo flag into its field, tracks whether
 * anything changed, and emits on statusChanges when something changed or more than a second has
 * passed. Connection events enter through onConnectionStatus. Both paths write communicationStatus
 * through setCommunicationStatus, which keeps the prior value for isCommunicationUnchanged. Four
 * PublishSubjects notify observers until completeSubjects ends them, and the object is a
 * Parcelable whose read order mirrors writeToParcel field by field.
 */
package com.jallazo.inblue.sdk.vehiclemanager;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import androidx.annotation.Nullable;

import com.jallazo.inblue.communication.vehicle.sdk.InBlueComLib;
import com.jallazo.inblue.communication.vehicle.sdk.InBlueDevice;
import com.jallazo.inblue.communication.vehicle.sdk.ScanInfo;
import com.jallazo.inblue.communication.vehicle.sdk.ScanMode;
import com.jallazo.inblue.sdk.DiagnosticData;
import com.jallazo.inblue.sdk.InBlueLib;
import com.jallazo.inblue.sdk.InsyncData;
import com.jallazo.inblue.sdk.TrxInfo;
import com.jallazo.inblue.sdk.Vehicle;
import com.jallazo.inblue.sdk.VirtualKey;
import com.jallazo.inblue.sdk.lib.InBlueLibError;
import com.jallazo.inblue.sdk.virtualkeymanager.KeyMetaData;
import com.jallazo.inblue.sdk.virtualkeymanager.SyncData;
import com.jallazo.inblue.sdk.virtualkeymanager.TrxSyncSecret;
import com.jallazo.inblue.utils.sdk.LogManager.LogManager;
import com.jallazo.inblue.utils.sdk.Utils;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Most Vehicle getters return the stored field directly. Those reading device (lock status, mode,
 * RSSI, communication status) report a fixed default until updateFromDevice has supplied a device.
 * After unparceling, device is always null.
 */
public final class InternalVehicle implements Vehicle {


    public static final String LOG_TAG = "InBlue." + "VehicleManager";

    /**
     * Starts from a builder value, so updateFromDevice can call equals on it before any scan has
     * arrived. Only getScanMode and getMode expose it, and both hide it while device is null.
     */
    public ScanMode scanMode;
    public InBlueDevice device;
    public KeyMetaData keyMetaData;
    public InsyncData insyncData;
    public LockStatus lockStatus;
    public CalibrationStatus calibrationStatus;
    public boolean onStartPosition;
    public boolean pinCodeRequested;
    public boolean around;
    /**
     * Set only through setCommunicationStatus, and once in getCommunicationStatus.
     * isCommunicationUnchanged compares it with communicationStatus.
     */
    public CommunicationStatus previousCommunicationStatus;
    public CommunicationStatus communicationStatus;
    /**
     * A System.nanoTime() stamp used to throttle status emissions in updateFromDevice. The RSSI
     * setters do not touch it. It is reset only when more than a second has passed.
     */
    public long lastRssiUpdateTime;
    public float rssiAntennaOne;
    public float rssiAntennaTwo;
    public DoorsStatus doorsStatus;
    public IgnitionState ignitionState;
    public LockStatus trunkLockStatus;
    public DoorsStatus trunkAjarStatus;
    public boolean keyFixed;
    /**
     * In-memory copy of the sync secret. getKeyDataCache falls back to TrxSyncSecret.load for this
     * cidpu when it is null.
     */
    public TrxSyncSecret keyDataCache;
    /**
     * In-memory copy of the key info. getKeyInfo falls back to SyncData.load for this cidpu when
     * it is null.
     */
    public SyncData keyInfoCache;
    public boolean customStatus1Enabled;
    public boolean customStatus2Enabled;
    public boolean customStatus3Enabled;

    public LockStatus frontLeftDoorLock;
    public LockStatus frontRightDoorLock;
    public LockStatus rearLeftDoorLock;
    public LockStatus rearRightDoorLock;
    public DoorsStatus frontLeftDoorStatus;
    public DoorsStatus frontRightDoorStatus;
    public DoorsStatus rearLeftDoorStatus;
    public DoorsStatus rearRightDoorStatus;
    public boolean welcomeSent;
    public boolean welcomeDone;
    public boolean welcomeActive;
    /**
     * Emits true on any status change. Subscribers get only later events, since a PublishSubject
     * replays nothing.
     */
    public PublishSubject<Boolean> statusChanges;
    public PublishSubject<Boolean> proximityChanges;
    public PublishSubject<Boolean> pinCodeRequestChanges;
    public PublishSubject<Boolean> commandChanges;
    /**
     * Boxed so that null means no range update has arrived yet. setInRange treats null as always
     * different from the new value.
     */
    public Boolean inRange;
    public String protocolVersion;
    public ArrayList<byte[]> spPairedList;
    /**
     * trxSyncState and previousTrxSyncState move together in setTrxSyncState, which shifts the
     * current state into previous before storing the new one.
     */
    public TrxSynchronizationState trxSyncState;
    public TrxSynchronizationState previousTrxSyncState;
    public InBlueLib.IBException lastSyncError;
    public PairState pairState;
    public CommandInfo lastCommand;
    public TrxInfo trxInfo;
    public EngineStatus engineStatus;
    public DiagnosticData diagnosticData;
    public InBlueLibError preAuthError;
    public DoorsStatus hoodStatus;
    /**
     * Android rebuilds instances from a Parcel through the Parcel constructor.
     */
    public static final Parcelable.Creator<InternalVehicle> CREATOR = new Parcelable.Creator<InternalVehicle>() {
        @Override
        public InternalVehicle createFromParcel(Parcel parcel) {
            return new InternalVehicle(parcel);
        }

        @Override
        public InternalVehicle[] newArray(int size) {
            return new InternalVehicle[size];
        }
    };

    /**
     * 0 means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Every enum field starts as UNKNOWN, UNAVAILABLE, NOT_SYNCHRONIZING or NO_ERROR, so the
     * equals checks in updateFromDevice and setInRange never run on a null field. device stays
     * null until the first updateFromDevice.
     */
    public InternalVehicle(final KeyMetaData key) {
        lockStatus = LockStatus.UNKNOWN;
        communicationStatus = CommunicationStatus.UNAVAILABLE;
        previousCommunicationStatus = communicationStatus;
        pinCodeRequested = false;
        calibrationStatus = CalibrationStatus.UNKNOWN;
        onStartPosition = false;
        around = false;
        doorsStatus = DoorsStatus.UNKNOWN;
        ignitionState = IgnitionState.UNKNOWN;
        trunkAjarStatus = DoorsStatus.UNKNOWN;
        trunkLockStatus = LockStatus.UNKNOWN;
        keyFixed = false;
        frontLeftDoorStatus = DoorsStatus.UNKNOWN;
        frontRightDoorStatus = DoorsStatus.UNKNOWN;
        rearLeftDoorStatus = DoorsStatus.UNKNOWN;
        rearRightDoorStatus = DoorsStatus.UNKNOWN;
        frontLeftDoorLock = LockStatus.UNKNOWN;
        frontRightDoorLock = LockStatus.UNKNOWN;
        rearLeftDoorLock = LockStatus.UNKNOWN;
        rearRightDoorLock = LockStatus.UNKNOWN;
        customStatus1Enabled = false;
        customStatus2Enabled = false;
        customStatus3Enabled = false;
        welcomeSent = false;
        welcomeDone = false;
        spPairedList = null;
        welcomeActive = false;
        engineStatus = EngineStatus.UNKNOWN;
        hoodStatus = DoorsStatus.UNKNOWN;
        lastSyncError = null;
        inRange = null;
        keyMetaData = key;
        statusChanges = PublishSubject.create();
        proximityChanges = PublishSubject.create();
        pinCodeRequestChanges = PublishSubject.create();
        commandChanges = PublishSubject.create();
        scanMode = new ScanMode.BuilderProtocolV2().build((byte) 0);
        // Starting the throttle clock now means an update within the first second emits only if
        // data changed.
        lastRssiUpdateTime = System.nanoTime();
        trxSyncState = TrxSynchronizationState.NOT_SYNCHRONIZING;
        previousTrxSyncState = TrxSynchronizationState.NOT_SYNCHRONIZING;
        pairState = PairState.UNKNOWN;
        trxInfo = new TrxInfo();
        welcomeDone = false;
        preAuthError = InBlueLibError.NO_ERROR;
    }

    /**
     * First applies the same defaults as the key constructor, then reads values in exactly the
     * order writeToParcel wrote them. Reordering or adding a field on one side only shifts every
     * later read. Not parceled: device, scanMode (kept at its default), caches, welcomeActive,
     * inRange and lastSyncError.
     */
    public InternalVehicle(final Parcel parcel) {
        lockStatus = LockStatus.UNKNOWN;
        communicationStatus = CommunicationStatus.UNAVAILABLE;
        previousCommunicationStatus = communicationStatus;
        pinCodeRequested = false;
        calibrationStatus = CalibrationStatus.UNKNOWN;
        onStartPosition = false;
        around = false;
        doorsStatus = DoorsStatus.UNKNOWN;
        ignitionState = IgnitionState.UNKNOWN;
        trunkAjarStatus = DoorsStatus.UNKNOWN;
        trunkLockStatus = LockStatus.UNKNOWN;
        keyFixed = false;
        frontLeftDoorStatus = DoorsStatus.UNKNOWN;
        frontRightDoorStatus = DoorsStatus.UNKNOWN;
        rearLeftDoorStatus = DoorsStatus.UNKNOWN;
        rearRightDoorStatus = DoorsStatus.UNKNOWN;
        frontLeftDoorLock = LockStatus.UNKNOWN;
        frontRightDoorLock = LockStatus.UNKNOWN;
        rearLeftDoorLock = LockStatus.UNKNOWN;
        rearRightDoorLock = LockStatus.UNKNOWN;
        customStatus1Enabled = false;
        customStatus2Enabled = false;
        customStatus3Enabled = false;
        welcomeSent = false;
        welcomeDone = false;
        spPairedList = null;
        welcomeActive = false;
        engineStatus = EngineStatus.UNKNOWN;
        hoodStatus = DoorsStatus.UNKNOWN;
        lastSyncError = null;
        inRange = null;
        statusChanges = PublishSubject.create();
        proximityChanges = PublishSubject.create();
        pinCodeRequestChanges = PublishSubject.create();
        commandChanges = PublishSubject.create();
        scanMode = new ScanMode.BuilderProtocolV2().build((byte) 0);
        // readParcelable needs the class loader of the concrete type, or the app's own classes
        // cannot be found when the parcel crosses processes.
        keyMetaData = parcel.readParcelable(KeyMetaData.class.getClassLoader());
        insyncData = parcel.readParcelable(InsyncData.class.getClassLoader());
        // Each enum was written as its ordinal, and get receives that same int back.
        lockStatus = LockStatus.get(parcel.readInt());
        // Going through the setter leaves previousCommunicationStatus at its default UNAVAILABLE,
        // so isCommunicationUnchanged is false after unparceling unless the parceled status was
        // UNAVAILABLE.
        setCommunicationStatus(CommunicationStatus.get(parcel.readInt()));
        pinCodeRequested = (parcel.readByte() != 0);
        calibrationStatus = CalibrationStatus.get(parcel.readInt());
        onStartPosition = (parcel.readByte() != 0);
        around = (parcel.readByte() != 0);
        lastRssiUpdateTime = parcel.readLong();
        doorsStatus = DoorsStatus.get(parcel.readInt());
        ignitionState = IgnitionState.get(parcel.readInt());
        trunkAjarStatus = DoorsStatus.get(parcel.readInt());
        trunkLockStatus = LockStatus.get(parcel.readInt());
        keyFixed = (parcel.readByte() != 0);
        frontLeftDoorStatus = DoorsStatus.get(parcel.readInt());
        frontRightDoorStatus = DoorsStatus.get(parcel.readInt());
        rearLeftDoorStatus = DoorsStatus.get(parcel.readInt());
        rearRightDoorStatus = DoorsStatus.get(parcel.readInt());
        frontLeftDoorLock = LockStatus.get(parcel.readInt());
        frontRightDoorLock = LockStatus.get(parcel.readInt());
        rearLeftDoorLock = LockStatus.get(parcel.readInt());
        rearRightDoorLock = LockStatus.get(parcel.readInt());
        engineStatus = EngineStatus.get(parcel.readInt());
        customStatus1Enabled = (parcel.readByte() != 0);
        customStatus2Enabled = (parcel.readByte() != 0);
        customStatus3Enabled = (parcel.readByte() != 0);
        trxSyncState = TrxSynchronizationState.get(parcel.readInt());
        previousTrxSyncState = TrxSynchronizationState.get(parcel.readInt());
        pairState = PairState.get(parcel.readInt());
        lastCommand = parcel.readParcelable(CommandInfo.class.getClassLoader());
        welcomeSent = (parcel.readByte() != 0);
        welcomeDone = (parcel.readByte() != 0);
        // writeList wrote the byte arrays as list elements, and readArrayList rebuilds them. A
        // null list written by writeList reads back as null.
        spPairedList = (ArrayList<byte[]>) parcel.readArrayList(byte[].class.getClassLoader());
        rssiAntennaOne = parcel.readFloat();
        rssiAntennaTwo = parcel.readFloat();
        protocolVersion = parcel.readString();
        trxInfo = parcel.readParcelable(TrxInfo.class.getClassLoader());
        diagnosticData = parcel.readParcelable(DiagnosticData.class.getClassLoader());
        preAuthError = parcel.readParcelable(InBlueLibError.class.getClassLoader());
        hoodStatus = DoorsStatus.get(parcel.readInt());
    }

    /**
     * Collapses the library's connection phases into fewer public states. CONNECTING,
     * AUTHENTICATING and RECONNECTING all become CONNECTING, and any unlisted value becomes
     * UNAVAILABLE.
     */
    private CommunicationStatus mapConnectionStatus(InBlueComLib.ConnectionStatus status) {
        LogManager.d(LOG_TAG, "internalVehicle communication event: " + status.name());
        switch (status) {
            case CONNECTING:
                return CommunicationStatus.CONNECTING;
            case AUTHENTICATING:
                return CommunicationStatus.CONNECTING;
            // A disconnect does not mean the vehicle left range, so it maps to IN_RANGE. Later
            // scan results can still move it to NOT_IN_RANGE through setInRange.
            case DISCONNECTED:
                return CommunicationStatus.IN_RANGE;
            case RECONNECTING:
                return CommunicationStatus.CONNECTING;
            case CONNECTED:
                return CommunicationStatus.CONNECTED;
            default:
                return CommunicationStatus.UNAVAILABLE;
        }
    }


    /**
     * Used only by setInRange. The result is compared with communicationStatus to decide whether
     * to emit.
     */
    private CommunicationStatus mapRangeStatus(boolean inRange) {
        return inRange ? CommunicationStatus.IN_RANGE : CommunicationStatus.NOT_IN_RANGE;
    }

    /**
     * A scan with no engine information yields UNKNOWN. Otherwise the byte form of the scan's enum
     * is converted into this class's enum.
     */
    private InternalVehicle.EngineStatus mapEngineStatus(ScanInfo.EngineStatus scanEngineStatus) {
        if(scanEngineStatus == null) {
            return EngineStatus.UNKNOWN;
        } else {
            return EngineStatus.fromByte(scanEngineStatus.toByte());
        }
    }

    private void setRssiAntennaOne(float rssi) {
        rssiAntennaOne = rssi;
    }

    /**
     * Every change to communicationStatus outside the getter should pass through here, so the
     * previous value stays one step behind.
     */
    private void setCommunicationStatus(CommunicationStatus status) {
        previousCommunicationStatus = communicationStatus;
        communicationStatus = status;
    }

    /**
     * Only NOT_IN_RANGE and UNAVAILABLE count as out of range. Every other device status counts as
     * in range.
     */
    private boolean isInRangeStatus(InBlueDevice.Status deviceStatus) {
        return deviceStatus != InBlueDevice.Status.NOT_IN_RANGE && deviceStatus != InBlueDevice.Status.UNAVAILABLE;
    }

    private LockStatus lockStatusOf(boolean locked) {
        return locked ? LockStatus.LOCKED : LockStatus.UNLOCKED;
    }

    private void setRssiAntennaTwo(float rssi) {
        rssiAntennaTwo = rssi;
    }

    /**
     * While the device is IN_CONNECTION, range updates are skipped, so the CONNECTING status set
     * by onConnectionStatus is not replaced by IN_RANGE.
     */
    private void updateDeviceStatus(InBlueDevice.Status deviceStatus) {
        if (!deviceStatus.equals(InBlueDevice.Status.IN_CONNECTION)) {
            final boolean inRange = isInRangeStatus(deviceStatus);
            setInRange(inRange);
        }
    }

    private DoorsStatus doorsStatusOf(boolean opened) {
        return opened ? DoorsStatus.OPEN : DoorsStatus.CLOSED;
    }

    /**
     * Updates the stored range flag, clears welcome and start-position state when out of range,
     * and moves communicationStatus to IN_RANGE or NOT_IN_RANGE.
     */
    private void setInRange(boolean newInRange) {
        // The stored flag is replaced when unset or different. For example, stored true and new
        // false gives !true == false, which is true, so the stored value becomes false.
        if (inRange == null || !inRange == newInRange)  {
            inRange = newInRange;
            LogManager.d(LOG_TAG, "setInRange(), inRange ? " + inRange);
        }

        // inRange is non-null here because the branch above set it when it was null. This runs on
        // every out-of-range update, not only on the transition, and setOnStartPosition emits on
        // statusChanges each time.
        if(!inRange) {
            setWelcomeActive(false);
            setOnStartPosition(false);
        }
        // Overwrites any connection status, including CONNECTED, whenever it differs from the
        // range mapping. For example, CONNECTED with an in-range device becomes IN_RANGE and emits
        // once.
        final CommunicationStatus newCommStatus = mapRangeStatus(newInRange);
        if (!communicationStatus.equals(newCommStatus)) {
            setCommunicationStatus(newCommStatus);
            statusChanges.onNext(true);
        }
    }

    /**
     * Called for each scan result of this vehicle. Each block compares one ScanInfo flag with the
     * stored value, stores it and sets dataChanged only on a difference. receivedBeacon
     * independently triggers a proximity event.
     */
    public void updateFromDevice(InBlueDevice device, boolean receivedBeacon) {
        this.device = device;

        // Each scan reports one antenna. Any id other than ANTENNA_1 is treated as antenna two, so
        // the other antenna's last value is kept.
        if (device.getScanInfo().getAntennaId().equals(ScanInfo.AntennaId.ANTENNA_1)) {
            setRssiAntennaOne(device.getRssi());
        } else {
            setRssiAntennaTwo(device.getRssi());
        }

        boolean dataChanged = false;

        // The version is compared in string form, so the first scan, while protocolVersion is
        // still null, always sets it and counts as a change.
        if (!String.valueOf(this.device.getScanInfo().getVersion()).equals(protocolVersion)) {
            setProtocolVersion(String.valueOf(this.device.getScanInfo().getVersion()));
            Log.i(LOG_TAG, "CommunicationProtocolVersion: " + protocolVersion);
            dataChanged = true;
        }

        // The two branches make lockStatus follow the scan flag and count only real transitions.
        // From UNKNOWN with the scan reporting locked, the first branch sets LOCKED. A second
        // identical scan matches neither branch.
        if (lockStatus != LockStatus.LOCKED && this.device.getScanInfo().isLocked()) {
            lockStatus = LockStatus.LOCKED;
            dataChanged = true;
            LogManager.d(LOG_TAG, "IVehicle [" + keyMetaData.getCidpu() + "] is now " + "LOCK");
        } else if (lockStatus != LockStatus.UNLOCKED && !this.device.getScanInfo().isLocked()) {
            lockStatus = LockStatus.UNLOCKED;
            dataChanged = true;
            LogManager.d(LOG_TAG, "IVehicle [" + keyMetaData.getCidpu() + "] is now " + "UNLOCK");
        }

        // Door, trunk-ajar and hood values collapse a boolean into OPEN or CLOSED, so an UNKNOWN
        // field always changes on the first scan.
        final DoorsStatus newDoorsStatus = doorsStatusOf(this.device.getScanInfo().isAnyDoorOpened());
        if (!newDoorsStatus.equals(doorsStatus)) {
            doorsStatus = newDoorsStatus;
            dataChanged = true;
            LogManager.d(LOG_TAG, "Vehicle [" + keyMetaData.getCidpu() + "] is now " + doorsStatus.name());
        }

        // Same transition pattern as the lock status: UNKNOWN moves to IGN_ON or IGN_OFF on the
        // first scan, and repeats change nothing.
        if (!ignitionState.equals(IgnitionState.IGN_ON) && this.device.getScanInfo().isIgnitionON()) {
            ignitionState = IgnitionState.IGN_ON;
            dataChanged = true;
            LogManager.d(LOG_TAG, "Vehicle [" + keyMetaData.getCidpu() + "] is started");
        } else if (!ignitionState.equals(IgnitionState.IGN_OFF)  && !this.device.getScanInfo().isIgnitionON()) {
            ignitionState = IgnitionState.IGN_OFF;
            dataChanged = true;
            LogManager.d(LOG_TAG, "Vehicle [" + keyMetaData.getCidpu() + "] is OFF");
        }

        if (trunkLockStatus != LockStatus.LOCKED && this.device.getScanInfo().isTrunkLocked()) {
            trunkLockStatus = LockStatus.LOCKED;
            dataChanged = true;
            LogManager.d(LOG_TAG, "Vehicle [" + keyMetaData.getCidpu() + "]'s Trunk is now " + "LOCK");
        } else if (trunkLockStatus != LockStatus.UNLOCKED && !this.device.getScanInfo().isTrunkLocked()) {
            trunkLockStatus = LockStatus.UNLOCKED;
            dataChanged = true;
            LogManager.d(LOG_TAG, "Vehicle [" + keyMetaData.getCidpu() + "]'s Trunk is now " + "UNLOCK");
        }

        final DoorsStatus newTrunkAjarStatus = doorsStatusOf(this.device.getScanInfo().isTrunkOpened());
        if (!newTrunkAjarStatus.equals(trunkAjarStatus)) {
            trunkAjarStatus = newTrunkAjarStatus;
            dataChanged = true;
            LogManager.d(LOG_TAG, "Vehicle [" + keyMetaData.getCidpu() + "]'s Trunk is now " + trunkAjarStatus.name());
        }

        final DoorsStatus newHoodStatus = doorsStatusOf(this.device.getScanInfo().isHoodAjar());
        if (!newHoodStatus.equals(hoodStatus)) {
            hoodStatus = newHoodStatus;
            dataChanged = true;
            LogManager.d(LOG_TAG, "Vehicle [" + keyMetaData.getCidpu() + "]'s Hood is now " + hoodStatus.name());
        }

        // keyFixed is updated only when the scan carries MIB info. Scans without it keep the last
        // value.
        if (this.device.getScanInfo().getCustomerInfo().getMIBInfo() != null) {
            if (keyFixed != this.device.getScanInfo().getCustomerInfo().getMIBInfo().isKeyFixed()) {
                keyFixed = this.device.getScanInfo().getCustomerInfo().getMIBInfo().isKeyFixed();
                dataChanged = true;
            }
        }

        // The per-door open and lock states come only from the Geely customer info. Without it,
        // all eight per-door fields keep their last values, which stay UNKNOWN if this info never
        // arrived.
        if (this.device.getScanInfo().getCustomerInfo().getGeelyInfo() != null) {
            final DoorsStatus newFrontLeftDoorStatus = doorsStatusOf(this.device.getScanInfo().getCustomerInfo().getGeelyInfo()
                    .isFrontLeftDoorOpened());
            if (!newFrontLeftDoorStatus.equals(frontLeftDoorStatus)) {
                frontLeftDoorStatus = newFrontLeftDoorStatus;
                dataChanged = true;
                LogManager.d(LOG_TAG, "Vehicle [" + keyMetaData.getCidpu()
                        + "]'s Front Left door is now "
                        + frontLeftDoorStatus.name());
            }

            final DoorsStatus newFrontRightDoorStatus = doorsStatusOf(this.device.getScanInfo().getCustomerInfo().getGeelyInfo()
                    .isFrontRightDoorOpened());
            if (!newFrontRightDoorStatus.equals(frontRightDoorStatus)) {
                frontRightDoorStatus = newFrontRightDoorStatus;
                dataChanged = true;
                LogManager.d(LOG_TAG, "Vehicle [" + keyMetaData.getCidpu()
                        + "]'s Front Right door is now "
                        + frontRightDoorStatus.name());
            }

            final DoorsStatus newRearLeftDoorStatus = doorsStatusOf(this.device.getScanInfo().getCustomerInfo().getGeelyInfo()
                    .isRearLeftDoorOpened());
            if (!newRearLeftDoorStatus.equals(rearLeftDoorStatus)) {
                rearLeftDoorStatus = newRearLeftDoorStatus;
                dataChanged = true;
                LogManager.d(LOG_TAG, "Vehicle [" + keyMetaData.getCidpu()
                        + "]'s Rear Left door is now "
                        + rearLeftDoorStatus.name());
            }

            final DoorsStatus newRearRightDoorStatus = doorsStatusOf(this.device.getScanInfo().getCustomerInfo().getGeelyInfo()
                    .isRearRightDoorOpened());
            if (!newRearRightDoorStatus.equals(rearRightDoorStatus)) {
                rearRightDoorStatus = newRearRightDoorStatus;
                dataChanged = true;
                LogManager.d(LOG_TAG, "Vehicle [" + keyMetaData.getCidpu()
                        + "]'s Rear Right door is now "
                        + rearRightDoorStatus.name());
            }
            final LockStatus newFrontLeftDoorLock = lockStatusOf(this.device.getScanInfo().getCustomerInfo().getGeelyInfo()
                    .isFrontLeftDoorLocked());
            if (!newFrontLeftDoorLock.equals(frontLeftDoorLock)) {
                frontLeftDoorLock = newFrontLeftDoorLock;
                dataChanged = true;
                LogManager.d(LOG_TAG, "Vehicle [" + keyMetaData.getCidpu()
                        + "]'s Front Left door is now "
                        + frontLeftDoorLock.name());
            }

            final LockStatus newFrontRightDoorLock = lockStatusOf(this.device.getScanInfo().getCustomerInfo().getGeelyInfo()
                    .isFrontRightDoorLocked());
            if (!newFrontRightDoorLock.equals(frontRightDoorLock)) {
                frontRightDoorLock = newFrontRightDoorLock;
                dataChanged = true;
                LogManager.d(LOG_TAG, "Vehicle [" + keyMetaData.getCidpu()
                        + "]'s Front Right door is now "
                        + frontRightDoorLock.name());
            }

            final LockStatus newRearLeftDoorLock = lockStatusOf(this.device.getScanInfo().getCustomerInfo().getGeelyInfo()
                    .isRearLeftDoorLocked());
            if (!newRearLeftDoorLock.equals(rearLeftDoorLock)) {
                rearLeftDoorLock = newRearLeftDoorLock;
                dataChanged = true;
                LogManager.d(LOG_TAG, "Vehicle [" + keyMetaData.getCidpu()
                        + "]'s Rear Left door is now "
                        + rearLeftDoorLock.name());
            }

            final LockStatus newRearRightDoorLock = lockStatusOf(this.device.getScanInfo().getCustomerInfo().getGeelyInfo()
                    .isRearRightDoorLocked());
            if (!newRearRightDoorLock.equals(rearRightDoorLock)) {
                rearRightDoorLock = newRearRightDoorLock;
                dataChanged = true;
                LogManager.d(LOG_TAG, "Vehicle [" + keyMetaData.getCidpu()
                        + "]'s Rear Right door is now "
                        + rearRightDoorLock.name());
            }
        }

        // The three custom flags are copied straight from the scan. Any difference counts as a
        // change.
        if (customStatus1Enabled != this.device.getScanInfo().isCustomStatus1Enabled()) {
            customStatus1Enabled = this.device.getScanInfo().isCustomStatus1Enabled();
            dataChanged = true;
        }

        if (customStatus2Enabled != this.device.getScanInfo().isCustomStatus2Enabled()) {
            customStatus2Enabled = this.device.getScanInfo().isCustomStatus2Enabled();
            dataChanged = true;
        }

        if (customStatus3Enabled != this.device.getScanInfo().isCustomStatus3Enabled()) {
            customStatus3Enabled = this.device.getScanInfo().isCustomStatus3Enabled();
            dataChanged = true;
        }

        // A null engine status in the scan maps to UNKNOWN, so a vehicle that stops reporting it
        // moves back to UNKNOWN and counts as a change.
        final EngineStatus newEngineStatus = mapEngineStatus(this.device.getScanInfo().getEngineStatus());

        if(!newEngineStatus.equals(engineStatus)) {
            engineStatus = newEngineStatus;
            dataChanged = true;

        }
        // scanMode is replaced by the scan's own mode object whenever they are not equal, so after
        // the first differing scan it holds the device's value rather than the default.
        if (!scanMode.equals(this.device.getScanInfo().getMode())) {
            scanMode = this.device.getScanInfo().getMode();
            dataChanged = true;
        }

        // Pairing follows the OS bond state of the device. From UNKNOWN, either branch fires on
        // the first scan.
        if (device.isBonded() && !pairState.equals(PairState.PAIRED)) {
            pairState = PairState.PAIRED;
            dataChanged = true;
        } else if (!device.isBonded() && !pairState.equals(PairState.NOT_PAIRED)) {
            pairState = PairState.NOT_PAIRED;
            dataChanged = true;
        }

        // This may already emit on statusChanges through setInRange, independently of the
        // throttled emission below, so one call can emit twice.
        updateDeviceStatus(device.getStatus());

        // After more than a second a status update is always emitted; within it only on a change.
        boolean notifyStatus = true;
        // Example: with the last stamp 1500 ms ago, the stamp is reset and an event is emitted
        // even with no data change. At 400 ms with nothing changed, no event is sent and the stamp
        // is kept.
        if (TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - lastRssiUpdateTime) > 1000) {
            lastRssiUpdateTime = System.nanoTime();
        } else {
            notifyStatus = dataChanged;
        }

        if (notifyStatus) {
            statusChanges.onNext(true);
        }

        // Proximity events depend only on the caller's flag, not on any state change above.
        if(receivedBeacon) {
            proximityChanges.onNext(true);
        }
    }

    public void setDiagnosticData(DiagnosticData diagnosticData) {
        this.diagnosticData = diagnosticData;
    }

    public void setInsyncData(InsyncData data) {
        insyncData = data;
    }

    public void setTrxInfo(TrxInfo info) {
        trxInfo = info;
    }

    /**
     * Every assignment emits on commandChanges, even when the same command is stored again.
     */
    public void setLastCommand(CommandInfo command) {
        lastCommand = command;
        commandChanges.onNext(true);
    }

    /**
     * Shifts the current state into previousTrxSyncState and stores the new one. Suppose
     * trxSyncState holds S, previous is NOT_SYNCHRONIZING, and SYNCHRONIZATION_ERROR arrives. The
     * guard first sets current to NOT_SYNCHRONIZING, so afterwards previous is NOT_SYNCHRONIZING
     * rather than S and current is SYNCHRONIZATION_ERROR.
     */
    public void setTrxSyncState(TrxSynchronizationState state) {
        if (state == TrxSynchronizationState.SYNCHRONIZATION_ERROR && previousTrxSyncState == TrxSynchronizationState.NOT_SYNCHRONIZING) {
            trxSyncState = TrxSynchronizationState.NOT_SYNCHRONIZING;
        }
        previousTrxSyncState = trxSyncState;
        trxSyncState = state;
    }

    public void setPreAuthError(InBlueLibError error) {
        preAuthError = error;
    }

    /**
     * Wraps the error into a new exception each time. getTrxLastSynchronizationError returns it
     * until clearTrxSyncError sets it back to null.
     */
    public void setTrxLastSyncError(InBlueLibError error, String message, Throwable cause) {
        lastSyncError = new InBlueLib.IBException(error, message, cause);
    }

    /**
     * A null holder also clears the stored secret for this vehicle's cidpu, so getKeyDataCache
     * cannot reload it. A non-null holder is stamped with the current time.
     */
    public void setKeyDataCache(ConnectionHolder<byte[]> connectionHolder) {
        if (connectionHolder == null) {
            TrxSyncSecret.clear(this.getCidpu());
            keyDataCache = null;
        } else {
            keyDataCache = new TrxSyncSecret(connectionHolder, new Date(), true);
        }
    }

    /**
     * equals, hashCode and getCidpu all read the key's cidpu, so replacing the key changes this
     * vehicle's identity in hashed collections.
     */
    public void setKeyMetaData(KeyMetaData keyMetaData) {
        this.keyMetaData = keyMetaData;
    }

    /**
     * A null argument also deletes the stored key info for this cidpu, so getKeyInfo's fallback
     * load no longer finds it.
     */
    public void setKeyInfoCache(SyncData keyInfo) {
        if (keyInfo == null) {
            keyInfoCache = null;
            SyncData.delete(this.getCidpu());
        }
        keyInfoCache = keyInfo;
    }

    public void setProtocolVersion(String protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    public void setSpPairedList(ArrayList<byte[]> spPairedDeviceList) {
        this.spPairedList = spPairedDeviceList;
    }

    /**
     * True when the last status write left the value as it was, or when nothing has been written
     * since construction.
     */
    public boolean isCommunicationUnchanged() {
        return previousCommunicationStatus == communicationStatus;
    }

    public InBlueDevice getDevice() {
        return device;
    }

    /**
     * Emits on statusChanges only when the mapped status differs. Repeated AUTHENTICATING and
     * RECONNECTING events after CONNECTING emit nothing.
     */
    public void onConnectionStatus(InBlueComLib.ConnectionStatus event) {
        final CommunicationStatus newCommStatus = mapConnectionStatus(event);
        if (!communicationStatus.equals(newCommStatus)) {
            setCommunicationStatus(newCommStatus);
            statusChanges.onNext(true);
        }
    }

    /**
     * Returns null until a device has been seen, even though scanMode itself is never null.
     */
    public ScanMode getScanMode() {
        return device == null ? null : scanMode;
    }

    /**
     * Prefers the in-memory copy and otherwise loads by cidpu. The loaded value is not stored back
     * into keyInfoCache.
     */
    public SyncData getKeyInfo() {
        return keyInfoCache != null ? keyInfoCache : SyncData.load(this.getCidpu());
    }

    /**
     * A status event is emitted on every call, but a PIN code event only when a PIN is requested,
     * not when the request is cleared.
     */
    public void setPinCodeRequested(boolean pinCodeRequested) {
        this.pinCodeRequested = pinCodeRequested;
        statusChanges.onNext(true);
        if(pinCodeRequested) {
            pinCodeRequestChanges.onNext(true);
        }
    }

    /**
     * Prefers the in-memory secret and otherwise loads by cidpu without caching the result.
     */
    public TrxSyncSecret getKeyDataCache() {
        return (keyDataCache != null) ? keyDataCache : TrxSyncSecret.load(this.getCidpu());
    }

    /**
     * Emits on statusChanges even when the value is unchanged.
     */
    public void setAround(boolean around) {
        this.around = around;
        statusChanges.onNext(true);
    }

    /**
     * Two vehicles are equal when their keys' cidpu strings match. Device, status and cached data
     * play no part.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        final InternalVehicle vehicle = (InternalVehicle) obj;
        return this.keyMetaData.getCidpu().equals(vehicle.getVirtualKey().getCidpu());
    }


    public TrxSynchronizationState getPreviousTrxSyncState() {
        return previousTrxSyncState;
    }

    public void setWelcomeDone(boolean welcomeDone) {
        LogManager.i(LOG_TAG, "isWelcomeDone = " + java.lang.Boolean.toString(welcomeDone));
        this.welcomeDone = welcomeDone;
    }

    public boolean isWelcomeActive() {
        return welcomeActive;
    }

    @Override
    public CalibrationStatus getCalibrationStatus() {
        return calibrationStatus;
    }

    /**
     * Uses the key's cidpu when it is not empty. Otherwise it falls back to a label built from the
     * device MAC address, or a fixed label when no device is known.
     */
    @Override
    public String getCidpu() {
        if (!keyMetaData.getCidpu().equals("")) {
            return keyMetaData.getCidpu();
        } else if (device != null) {
            return "Unknown: " + device.getMacAddress();
        }
        return "Unknown";
    }


    @Override
    public String getCommunicationProtocolVersion() {
        return protocolVersion;
    }

    /**
     * Without a device this reports NOT_IN_RANGE and also writes NOT_IN_RANGE into
     * previousCommunicationStatus, which changes what isCommunicationUnchanged returns.
     */
    @Override
    public CommunicationStatus getCommunicationStatus() {
        if (device == null) {
            return previousCommunicationStatus = CommunicationStatus.NOT_IN_RANGE;
        }
        return communicationStatus;
    }

    @Nullable
    @Override
    public DiagnosticData getDiagnosticData() {
        return diagnosticData;
    }

    @Override
    public DoorsStatus getDoorsStatus() {
        return doorsStatus;
    }

    @Override
    public EngineStatus getEngineStatus() {
        return engineStatus;
    }

    @Override
    public LockStatus getFrontLeftDoorLock() {
        return frontLeftDoorLock;
    }

    @Override
    public DoorsStatus getFrontLeftDoorStatus() {
        return frontLeftDoorStatus;
    }

    @Override
    public LockStatus getFrontRightDoorLock() {
        return frontRightDoorLock;
    }

    @Override
    public DoorsStatus getFrontRightDoorStatus() {
        return frontRightDoorStatus;
    }

    @Override
    public IgnitionState getIgnitionState() {
        return ignitionState;
    }

    @Override
    public InsyncData getInsyncData() {
        return insyncData;
    }

    @Override
    public CommandInfo getLastCommandInfo() {
        return lastCommand;
    }

    /**
     * Without a device the stored lock status is hidden behind UNKNOWN, including after
     * unparceling, where device is always null.
     */
    @Override
    public LockStatus getLockStatus() {
        return device == null ? LockStatus.UNKNOWN : lockStatus;
    }

    /**
     * Without a device this returns the fixed text "Unknown"; otherwise it returns the text form
     * of the current scan mode.
     */
    @Override
    public String getMode() {
        return device == null ? "Unknown" : scanMode.toString();
    }

    @Override
    public PairState getPairState() {
        return pairState;
    }

    @Override
    public InBlueLibError getPreAuthenticatedErrorStatus() {
        return preAuthError;
    }

    @Override
    public LockStatus getRearLeftDoorLock() {
        return rearLeftDoorLock;
    }

    @Override
    public DoorsStatus getRearLeftDoorStatus() {
        return rearLeftDoorStatus;
    }

    @Override
    public LockStatus getRearRightDoorLock() {
        return rearRightDoorLock;
    }

    @Override
    public DoorsStatus getRearRightDoorStatus() {
        return rearRightDoorStatus;
    }

    /**
     * -1 stands for no reading while no device is known. Both antenna getters behave the same way.
     */
    @Override
    public float getRssiAntennaOne() {
        return device == null ? -1 : rssiAntennaOne;
    }

    @Override
    public float getRssiAntennaTwo() {
        return device == null ? -1 : rssiAntennaTwo;
    }

    @Override
    @Nullable
    public ArrayList<byte[]> getSpPairedList() {
        return spPairedList;
    }

    @Override
    public DoorsStatus getTrunkAjarStatus() {
        return trunkAjarStatus;
    }

    @Override
    public LockStatus getTrunkLockStatus() {
        return trunkLockStatus;
    }

    @Override
    public TrxInfo getTrxInfo() {
        return trxInfo;
    }

    @Override
    public InBlueLib.IBException getTrxLastSynchronizationError() {
        return lastSyncError;
    }

    @Override
    public TrxSynchronizationState getTrxSynchronizationState() {
        return trxSyncState;
    }

    @Override
    public VirtualKey getVirtualKey() {
        return keyMetaData;
    }

    /**
     * Clearing welcomeSent also clears welcomeDone through its setter, so a welcome can never be
     * done without having been sent. Setting it true leaves welcomeDone unchanged.
     */
    public void setWelcomeSent(boolean welcomeSent) {
        LogManager.i(LOG_TAG, "isWelcomeSent = " + java.lang.Boolean.toString(welcomeSent));
        this.welcomeSent = welcomeSent;
        if(!welcomeSent) {
            setWelcomeDone(false);
        }
    }

    public boolean isWelcomeSent() {
        return welcomeSent;
    }

    /**
     * Hashes the bytes decoded from the cidpu hex string, so vehicles that are equal by cidpu get
     * equal hash codes.
     */
    @Override
    public int hashCode() {
        return Arrays.hashCode(Utils.hexStringToByteArray(keyMetaData.getCidpu()));
    }

    public Observable<Boolean> getCommandChanges() {
        return commandChanges;
    }

    /**
     * Always emits on statusChanges. When a welcome is active and the vehicle reaches the start
     * position, welcomeSent is set directly, bypassing setWelcomeSent and its log line.
     */
    public void setOnStartPosition(boolean onStartPosition) {
        this.onStartPosition = onStartPosition;
        statusChanges.onNext(true);
        if(this.welcomeActive && onStartPosition) {
            welcomeSent = true;
        }
    }

    @Override
    public boolean isAround() {
        return around;
    }

    @Override
    public boolean isCustomStatus1Enabled() {
        return customStatus1Enabled;
    }

    @Override
    public boolean isCustomStatus2Enabled() {
        return customStatus2Enabled;
    }

    @Override
    public boolean isCustomStatus3Enabled() {
        return customStatus3Enabled;
    }

    @Override
    public DoorsStatus isHoodOpened() {
        return hoodStatus;
    }

    @Override
    public boolean isKeyFixed() {
        return keyFixed;
    }

    @Override
    public boolean isOnStartPosition() {
        return onStartPosition;
    }

    @Override
    public boolean isPinCodeRequested() {
        return pinCodeRequested;
    }

    @Override
    public boolean isWelcomeDone() {
        return welcomeDone;
    }

    public Observable<Boolean> getPinCodeRequestChanges() {
        return pinCodeRequestChanges;
    }

    /**
     * No event is emitted here. setInRange clears the flag whenever the vehicle is out of range.
     */
    public void setWelcomeActive(boolean welcomeActive) {
        this.welcomeActive = welcomeActive;
    }

    public Observable<Boolean> getProximityChanges() {
        return proximityChanges;
    }

    public Observable<Boolean> getStatusChanges() {
        return statusChanges;
    }

    public void clearTrxSyncError() {
        lastSyncError = null;
    }

    /**
     * After completion, a PublishSubject ignores further onNext calls, so later state changes
     * reach no observer. New subscribers get only the completion.
     */
    public void completeSubjects() {
        statusChanges.onComplete();
        proximityChanges.onComplete();
        pinCodeRequestChanges.onComplete();
        commandChanges.onComplete();
    }

    /**
     * The write order here is the contract with the Parcel constructor, and each enum is stored as
     * its ordinal. Every enum field must be non-null, which the constructor defaults ensure, or
     * ordinal() fails.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeParcelable(keyMetaData, i);
        parcel.writeParcelable(insyncData, i);
        parcel.writeInt(lockStatus.ordinal());
        parcel.writeInt(communicationStatus.ordinal());
        parcel.writeByte((byte) (pinCodeRequested ? 1 : 0));
        parcel.writeInt(calibrationStatus.ordinal());
        parcel.writeByte((byte) (onStartPosition ? 1 : 0));
        parcel.writeByte((byte) (around ? 1 : 0));
        parcel.writeLong(lastRssiUpdateTime);
        parcel.writeInt(doorsStatus.ordinal());
        parcel.writeInt(ignitionState.ordinal());
        parcel.writeInt(trunkAjarStatus.ordinal());
        parcel.writeInt(trunkLockStatus.ordinal());
        parcel.writeByte((byte) (keyFixed ? 1 : 0));
        parcel.writeInt(frontLeftDoorStatus.ordinal());
        parcel.writeInt(frontRightDoorStatus.ordinal());
        parcel.writeInt(rearLeftDoorStatus.ordinal());
        parcel.writeInt(rearRightDoorStatus.ordinal());
        parcel.writeInt(frontLeftDoorLock.ordinal());
        parcel.writeInt(frontRightDoorLock.ordinal());
        parcel.writeInt(rearLeftDoorLock.ordinal());
        parcel.writeInt(rearRightDoorLock.ordinal());
        parcel.writeInt(engineStatus.ordinal());
        parcel.writeByte((byte) (customStatus1Enabled ? 1 : 0));
        parcel.writeByte((byte) (customStatus2Enabled ? 1 : 0));
        parcel.writeByte((byte) (customStatus3Enabled ? 1 : 0));
        parcel.writeInt(trxSyncState.ordinal());
        parcel.writeInt(previousTrxSyncState.ordinal());
        parcel.writeInt(pairState.ordinal());
        parcel.writeParcelable(lastCommand, i);
        parcel.writeByte((byte) (welcomeSent ? 1 : 0));
        parcel.writeByte((byte) (welcomeDone ? 1 : 0));
        parcel.writeList(spPairedList);
        parcel.writeFloat(rssiAntennaOne);
        parcel.writeFloat(rssiAntennaTwo);
        parcel.writeString(protocolVersion);
        parcel.writeParcelable(trxInfo, i);
        parcel.writeParcelable(diagnosticData, i);
        parcel.writeParcelable(preAuthError, i);
        parcel.writeInt(hoodStatus.ordinal());
    }
}
