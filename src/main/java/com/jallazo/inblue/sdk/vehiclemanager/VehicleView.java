/*
 * Holds a snapshot of a vehicle's state in public fields, exposes it through the Vehicle getters
 * and moves it across Android Parcels. A view is filled in one of three ways: field by field after
 * the no-arg constructor, by copying each getter of an InternalVehicle, or by reading a Parcel
 * that writeToParcel produced. writeToParcel and readFromParcel must handle the same fields in the
 * same order with the same encodings, because a Parcel carries no field names. equals compares
 * only part of the state, so views that differ elsewhere can still be equal.
 */
package com.jallazo.inblue.sdk.vehiclemanager;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.jallazo.inblue.sdk.DiagnosticData;
import com.jallazo.inblue.sdk.InBlueLib;
import com.jallazo.inblue.sdk.InsyncData;
import com.jallazo.inblue.sdk.TrxInfo;
import com.jallazo.inblue.sdk.Vehicle;
import com.jallazo.inblue.sdk.VirtualKey;
import com.jallazo.inblue.sdk.lib.InBlueLibError;
import com.jallazo.inblue.sdk.virtualkeymanager.KeyMetaData;

import java.util.ArrayList;

public final class VehicleView implements Vehicle {

	/**
	 * Android uses this to rebuild instances from a Parcel: createFromParcel delegates to the
	 * Parcel constructor, and newArray returns an array of nulls of the requested size.
	 */
	public static final Parcelable.Creator<VehicleView> CREATOR = new Parcelable.Creator<VehicleView>() {
		public VehicleView createFromParcel(Parcel in) {
			return new VehicleView(in);
		}

		public VehicleView[] newArray(int size) {
			return new VehicleView[size];
		}
	};

	/**
	 * writeToParcel calls ordinal() on every enum field. Enum fields without an initializer start
	 * null under the no-arg constructor, so all of them must be set before a view made that way is
	 * written.
	 */
	public CommunicationStatus communicationStatus;
	public LockStatus lockStatus;
	public CalibrationStatus calibrationStatus;
	/**
	 * Strings are written with writeString and read with readString, so null values survive the
	 * round trip.
	 */
	public String mode;
	public String cidpu;
	public KeyMetaData virtualKey;
	/**
	 * Carried through Parcels as floats but not compared by equals, so a change here alone does
	 * not make two views unequal.
	 */
	public float rssiAntennaOne;
	public float rssiAntennaTwo;
	public InsyncData insyncData;
	public boolean pinCodeRequested;
	public boolean onStartPosition;
	public boolean around;
	public DoorsStatus doorsStatus;
	public IgnitionState ignitionState;
	public DoorsStatus trunkAjarStatus;
	public LockStatus trunkLockStatus;
	/**
	 * These defaults matter only on the no-arg path, since the other constructors overwrite them:
	 * keyFixed starts false and the four door and four lock fields start UNKNOWN.
	 */
	public boolean keyFixed = false;
	public DoorsStatus frontLeftDoorStatus = DoorsStatus.UNKNOWN;
	public DoorsStatus frontRightDoorStatus = DoorsStatus.UNKNOWN;
	public DoorsStatus rearLeftDoorStatus = DoorsStatus.UNKNOWN;
	public DoorsStatus rearRightDoorStatus = DoorsStatus.UNKNOWN;
	public LockStatus frontLeftDoorLock = LockStatus.UNKNOWN;
	public LockStatus frontRightDoorLock = LockStatus.UNKNOWN;
	public LockStatus rearLeftDoorLock = LockStatus.UNKNOWN;
	public LockStatus rearRightDoorLock = LockStatus.UNKNOWN;
	public boolean customStatus1Enabled;
	public boolean customStatus2Enabled;
	public boolean customStatus3Enabled;
	public PairState pairState;
	public CommandInfo lastCommandInfo;
	/**
	 * Sent with writeList and read back with readArrayList, so each byte[] element goes through
	 * Parcel's generic value encoding.
	 */
	public ArrayList<byte[]> spPairedList;
	public TrxSynchronizationState trxSynchronizationState;
	public InBlueLib.IBException trxLastSynchronizationError;
	public String communicationProtocolVersion;
	public TrxInfo trxInfo;
	public DiagnosticData diagnosticData;
	public boolean welcomeDone;
	public InBlueLibError preAuthenticatedErrorStatus;
	public DoorsStatus hoodOpened;
	public EngineStatus engineStatus;

	/**
	 * Reference to the source vehicle, set only by the InternalVehicle constructor. It is never
	 * written to a Parcel, so it is null in views built by CREATOR or by the no-arg constructor.
	 */
	public Vehicle internalVehicle;

	public VehicleView() { }

	/**
	 * Rebuilds a view from a Parcel positioned at data that writeToParcel wrote, delegating to
	 * readFromParcel.
	 */
	public VehicleView(Parcel in) {
		readFromParcel(in);
	}


	/**
	 * Snapshots the depot by calling each of its getters once. Primitive and enum values copied
	 * here do not follow later changes in the depot.
	 */
	public VehicleView(final InternalVehicle depot) {
		this.internalVehicle = depot;
		this.communicationStatus = depot.getCommunicationStatus();
		this.lockStatus = depot.getLockStatus();
		this.calibrationStatus = depot.getCalibrationStatus();
		this.mode = depot.getMode();
		this.cidpu = depot.getCidpu();
		// Throws ClassCastException if the depot's key is a VirtualKey of another type; a null key
		// passes the cast.
		this.virtualKey = (KeyMetaData) depot.getVirtualKey();
		this.rssiAntennaOne = depot.getRssiAntennaOne();
		this.rssiAntennaTwo = depot.getRssiAntennaTwo();
		this.insyncData = depot.getInsyncData();
		this.pinCodeRequested = depot.isPinCodeRequested();
		this.onStartPosition = depot.isOnStartPosition();
		this.around = depot.isAround();
		this.doorsStatus = depot.getDoorsStatus();
		this.ignitionState = depot.getIgnitionState();
		this.trunkAjarStatus = depot.getTrunkAjarStatus();
		this.trunkLockStatus = depot.getTrunkLockStatus();
		this.keyFixed = depot.isKeyFixed();
		this.frontLeftDoorStatus = depot.getFrontLeftDoorStatus();
		this.frontRightDoorStatus = depot.getFrontRightDoorStatus();
		this.rearLeftDoorStatus = depot.getRearLeftDoorStatus();
		this.rearRightDoorStatus = depot.getRearRightDoorStatus();
		this.frontLeftDoorLock = depot.getFrontLeftDoorLock();
		this.frontRightDoorLock = depot.getFrontRightDoorLock();
		this.rearLeftDoorLock = depot.getRearLeftDoorLock();
		this.rearRightDoorLock = depot.getRearRightDoorLock();
		this.customStatus1Enabled = depot.isCustomStatus1Enabled();
		this.customStatus2Enabled = depot.isCustomStatus2Enabled();
		this.customStatus3Enabled = depot.isCustomStatus3Enabled();
		this.pairState = depot.getPairState();
		this.lastCommandInfo = depot.getLastCommandInfo();
		this.spPairedList = depot.getSpPairedList();
		this.trxSynchronizationState = depot.getTrxSynchronizationState();
		this.trxLastSynchronizationError = depot.getTrxLastSynchronizationError();
		this.communicationProtocolVersion = depot.getCommunicationProtocolVersion();
		this.trxInfo = depot.getTrxInfo();
		this.diagnosticData = depot.getDiagnosticData();
		this.welcomeDone = depot.isWelcomeDone();
		this.preAuthenticatedErrorStatus = depot.getPreAuthenticatedErrorStatus();
		this.hoodOpened = depot.isHoodOpened();
		this.engineStatus = depot.getEngineStatus();

	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; adding, dropping or moving one
	 * read without the matching write shifts every later value onto the wrong field. Each enum
	 * comes back through that enum's get(int) from the stored ordinal, and each boolean is true
	 * for any non-zero byte. internalVehicle is left untouched.
	 */
	public void readFromParcel(Parcel in) {
		// For example, a communicationStatus stored as ordinal 2 comes back through
		// CommunicationStatus.get(2); lockStatus is the second int written and so the second int
		// read.
		this.communicationStatus = Vehicle.CommunicationStatus.get(in.readInt());
		this.lockStatus = Vehicle.LockStatus.get(in.readInt());
		this.calibrationStatus = Vehicle.CalibrationStatus.get(in.readInt());
		this.mode = in.readString();
		this.cidpu = in.readString();
		// Each Parcelable field is read with the class loader of its declared type, so the Parcel
		// can instantiate the class recorded for it.
		this.virtualKey = in.readParcelable(KeyMetaData.class.getClassLoader());
		this.rssiAntennaOne = in.readFloat();
		this.rssiAntennaTwo = in.readFloat();
		this.insyncData = in.readParcelable(InsyncData.class.getClassLoader());
		this.pinCodeRequested = in.readByte() != 0;
		this.onStartPosition = in.readByte() != 0;
		this.around = in.readByte() != 0;
		this.doorsStatus = Vehicle.DoorsStatus.get(in.readInt());
		this.ignitionState = Vehicle.IgnitionState.get(in.readInt());
		this.trunkAjarStatus = Vehicle.DoorsStatus.get(in.readInt());
		this.trunkLockStatus = Vehicle.LockStatus.get(in.readInt());
		this.keyFixed = in.readByte() != 0;
		this.frontLeftDoorStatus = Vehicle.DoorsStatus.get(in.readInt());
		this.frontRightDoorStatus = Vehicle.DoorsStatus.get(in.readInt());
		this.rearLeftDoorStatus = Vehicle.DoorsStatus.get(in.readInt());
		this.rearRightDoorStatus = Vehicle.DoorsStatus.get(in.readInt());
		this.frontLeftDoorLock = Vehicle.LockStatus.get(in.readInt());
		this.frontRightDoorLock = Vehicle.LockStatus.get(in.readInt());
		this.rearLeftDoorLock = Vehicle.LockStatus.get(in.readInt());
		this.rearRightDoorLock = Vehicle.LockStatus.get(in.readInt());
		this.customStatus1Enabled = in.readByte() != 0;
		this.customStatus2Enabled = in.readByte() != 0;
		this.customStatus3Enabled = in.readByte() != 0;
		this.pairState = Vehicle.PairState.get(in.readInt());
		this.lastCommandInfo = in.readParcelable(Vehicle.CommandInfo.class.getClassLoader());
		this.spPairedList = in.readArrayList(VehicleView.class.getClassLoader());
		this.trxSynchronizationState = Vehicle.TrxSynchronizationState.get(in.readInt());
		this.trxLastSynchronizationError = in.readParcelable(InBlueLib.IBException.class.getClassLoader());
		this.communicationProtocolVersion = in.readString();
		this.trxInfo = in.readParcelable(TrxInfo.class.getClassLoader());
		this.diagnosticData = in.readParcelable(DiagnosticData.class.getClassLoader());
		this.welcomeDone = in.readByte() != 0;
		this.preAuthenticatedErrorStatus = in.readParcelable(InBlueLibError.class.getClassLoader());
		// hoodOpened is decoded with DoorsStatus.get, the same way as the door fields.
		this.hoodOpened = Vehicle.DoorsStatus.get(in.readInt());
		this.engineStatus = Vehicle.EngineStatus.get(in.readInt());
	}

	/**
	 * Returns 0, declaring that the parcelled data contains no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes enums as ordinal ints, booleans as a byte of 1 or 0, and nested objects through
	 * writeParcelable with the caller's flags. This sequence is the contract that readFromParcel
	 * depends on.
	 */
	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		// Each ordinal() call throws NullPointerException if its field is null, which stops the
		// write partway through.
		dest.writeInt(this.communicationStatus.ordinal());
		dest.writeInt(this.lockStatus.ordinal());
		dest.writeInt(this.calibrationStatus.ordinal());
		dest.writeString(this.mode);
		dest.writeString(this.cidpu);
		dest.writeParcelable(this.virtualKey, flags);
		dest.writeFloat(this.rssiAntennaOne);
		dest.writeFloat(this.rssiAntennaTwo);
		dest.writeParcelable(this.insyncData, flags);
		dest.writeByte((byte) (this.pinCodeRequested ? 1 : 0));
		dest.writeByte((byte) (this.onStartPosition ? 1 : 0));
		dest.writeByte((byte) (this.around ? 1 : 0));
		dest.writeInt(this.doorsStatus.ordinal());
		dest.writeInt(this.ignitionState.ordinal());
		dest.writeInt(this.trunkAjarStatus.ordinal());
		dest.writeInt(this.trunkLockStatus.ordinal());
		dest.writeByte(this.keyFixed ? (byte) 1 : 0);
		dest.writeInt(this.frontLeftDoorStatus.ordinal());
		dest.writeInt(this.frontRightDoorStatus.ordinal());
		dest.writeInt(this.rearLeftDoorStatus.ordinal());
		dest.writeInt(this.rearRightDoorStatus.ordinal());
		dest.writeInt(this.frontLeftDoorLock.ordinal());
		dest.writeInt(this.frontRightDoorLock.ordinal());
		dest.writeInt(this.rearLeftDoorLock.ordinal());
		dest.writeInt(this.rearRightDoorLock.ordinal());
		dest.writeByte((byte) (this.customStatus1Enabled ? 1 : 0));
		dest.writeByte((byte) (this.customStatus2Enabled ? 1 : 0));
		dest.writeByte((byte) (this.customStatus3Enabled ? 1 : 0));
		dest.writeInt(this.pairState.ordinal());
		dest.writeParcelable(this.lastCommandInfo, flags);
		// writeList records null with a marker that readArrayList turns back into null, so a
		// missing list survives the round trip.
		dest.writeList(this.spPairedList);
		dest.writeInt(this.trxSynchronizationState.ordinal());
		dest.writeParcelable(this.trxLastSynchronizationError, flags);
		dest.writeString(this.communicationProtocolVersion);
		dest.writeParcelable(this.trxInfo, flags);
		dest.writeParcelable(this.diagnosticData, flags);
		dest.writeByte(this.welcomeDone ? (byte) 1 : 0);
		dest.writeParcelable(this.preAuthenticatedErrorStatus, flags);
		dest.writeInt(this.hoodOpened.ordinal());
		dest.writeInt(this.engineStatus.ordinal());
	}

	@Override
	public Vehicle.CommunicationStatus getCommunicationStatus() {
		return this.communicationStatus;
	}

	@Override
	public Vehicle.LockStatus getLockStatus() {
		return this.lockStatus;
	}

	@Override
	public Vehicle.CalibrationStatus getCalibrationStatus() {
		return this.calibrationStatus;
	}

	@Override
	public String getMode() {
		return this.mode;
	}

	@Override
	public String getCidpu() {
		return this.cidpu;
	}

	/**
	 * Returns the stored KeyMetaData typed as the VirtualKey interface.
	 */
	@Override
	public VirtualKey getVirtualKey() {
		return this.virtualKey;
	}

	@Override
	public float getRssiAntennaOne() {
		return this.rssiAntennaOne;
	}

	@Override
	public float getRssiAntennaTwo() {
		return this.rssiAntennaTwo;
	}

	@Override
	public InsyncData getInsyncData() {
		return this.insyncData;
	}

	@Override
	public boolean isPinCodeRequested() {
		return this.pinCodeRequested;
	}

	@Override
	public boolean isOnStartPosition() {
		return this.onStartPosition;
	}

	@Override
	public boolean isAround() {
		return this.around;
	}

	@Override
	public DoorsStatus getDoorsStatus() {
		return this.doorsStatus;
	}

	@Override
	public IgnitionState getIgnitionState() {
		return this.ignitionState;
	}

	@Override
	public DoorsStatus getTrunkAjarStatus() {
		return this.trunkAjarStatus;
	}

	@Override
	public LockStatus getTrunkLockStatus() {
		return this.trunkLockStatus;
	}

	@Override
	public boolean isKeyFixed() {
		return this.keyFixed;
	}

	@Override
	public DoorsStatus getFrontLeftDoorStatus() {
		return this.frontLeftDoorStatus;
	}

	@Override
	public DoorsStatus getFrontRightDoorStatus() {
		return this.frontRightDoorStatus;
	}

	@Override
	public DoorsStatus getRearLeftDoorStatus() {
		return this.rearLeftDoorStatus;
	}

	@Override
	public DoorsStatus getRearRightDoorStatus() {
		return this.rearRightDoorStatus;
	}

	@Override
	public LockStatus getFrontLeftDoorLock() {
		return this.frontLeftDoorLock;
	}

	@Override
	public LockStatus getFrontRightDoorLock() {
		return this.frontRightDoorLock;
	}

	@Override
	public LockStatus getRearLeftDoorLock() {
		return this.rearLeftDoorLock;
	}

	@Override
	public LockStatus getRearRightDoorLock() {
		return this.rearRightDoorLock;
	}

	@Override
	public boolean isCustomStatus1Enabled() {
		return this.customStatus1Enabled;
	}

	@Override
	public boolean isCustomStatus2Enabled() {
		return this.customStatus2Enabled;
	}

	@Override
	public boolean isCustomStatus3Enabled() {
		return this.customStatus3Enabled;
	}

	@Override
	public PairState getPairState() {
		return pairState;
	}

	@Override
	public CommandInfo getLastCommandInfo() {
		return lastCommandInfo;
	}

	@Override
	public ArrayList<byte[]> getSpPairedList() {
		return spPairedList;
	}

	@Override
	public TrxSynchronizationState getTrxSynchronizationState() {
		return trxSynchronizationState;
	}

	@Override
	public InBlueLib.IBException getTrxLastSynchronizationError() {
		return trxLastSynchronizationError;
	}

	@Override
	public String getCommunicationProtocolVersion() {
		return communicationProtocolVersion;
	}

	@Override
	public TrxInfo getTrxInfo() {
		return trxInfo;
	}

	/**
	 * Can be null, for example on a view built with the no-arg constructor whose field was never
	 * assigned.
	 */
	@Nullable
	@Override
	public DiagnosticData getDiagnosticData() {
		return diagnosticData;
	}

	@Override
	public boolean isWelcomeDone() {
		return welcomeDone;
	}

	@Override
	public InBlueLibError getPreAuthenticatedErrorStatus() {
		return preAuthenticatedErrorStatus;
	}

	/**
	 * Despite the is prefix, returns a DoorsStatus rather than a boolean, matching how the field
	 * is parcelled as an ordinal.
	 */
	@Override
	public DoorsStatus isHoodOpened() {
		return hoodOpened;
	}

	@Override
	public EngineStatus getEngineStatus() {
		return engineStatus;
	}


	/**
	 * Only another VehicleView can be equal. The two float readings, virtualKey, insyncData,
	 * lastCommandInfo, spPairedList, trxLastSynchronizationError, diagnosticData,
	 * preAuthenticatedErrorStatus and internalVehicle are never compared.
	 */
	@Override
	public boolean equals(final Object obj) {
		if (obj == this) {
			return true;
		}
		// Rejects null and any object whose class is not exactly VehicleView.
		if (obj == null || obj.getClass() != VehicleView.class) {
			return false;
		}

		final VehicleView that = (VehicleView) obj;
		// Calls equals on this instance's mode, cidpu, calibrationStatus and pairState, so each
		// must be non-null here or a NullPointerException is thrown; all other fields are compared
		// with ==.
		return this.mode.equals(that.mode)
				&& this.cidpu.equals(that.cidpu)
				&& this.calibrationStatus.equals(that.calibrationStatus)
				&& this.lockStatus == that.lockStatus
				&& this.communicationStatus == that.communicationStatus
				&& this.pinCodeRequested == that.pinCodeRequested
				&& this.ignitionState == that.getIgnitionState()
				&& this.doorsStatus == that.getDoorsStatus()
				&& this.trunkAjarStatus == that.getTrunkAjarStatus()
				&& this.trunkLockStatus == that.getTrunkLockStatus()
				&& this.keyFixed == that.isKeyFixed()
				&& this.frontLeftDoorStatus == that.getFrontLeftDoorStatus()
				&& this.frontRightDoorStatus == that.getFrontRightDoorStatus()
				&& this.rearLeftDoorStatus == that.getRearLeftDoorStatus()
				&& this.rearRightDoorStatus == that.getRearRightDoorStatus()
				&& this.frontLeftDoorLock == that.getFrontLeftDoorLock()
				&& this.frontRightDoorLock == that.getFrontRightDoorLock()
				&& this.rearLeftDoorLock == that.getRearLeftDoorLock()
				&& this.rearRightDoorLock == that.getRearRightDoorLock()
				&& this.onStartPosition == that.onStartPosition
				&& this.around == that.around
				&& this.customStatus1Enabled == that.customStatus1Enabled
				&& this.customStatus2Enabled == that.customStatus2Enabled
				&& this.customStatus3Enabled == that.customStatus3Enabled
				&& this.pairState.equals(that.getPairState())
				&& this.trxSynchronizationState == that.getTrxSynchronizationState()
				&& this.communicationProtocolVersion == that.getCommunicationProtocolVersion()
				&& this.trxInfo == that.getTrxInfo()
				&& this.welcomeDone == that.isWelcomeDone()
				&& this.hoodOpened == that.isHoodOpened()
				&& this.engineStatus == that.getEngineStatus();
	}
}
