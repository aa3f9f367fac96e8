package com.obvobex.sdk;

import android.content.Context;

import com.jallazo.inblue.sdk.VirtualKey;

import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Generic mib key.
 */
public class MIBKey {
	public Date tsr;
	public String transceiverId;
	public Date startDate;
	public Date endDate;
	public Boolean canRemoteDiagnostic;
	public Status status;
	public String apiVehicleId;
	public String apiKeyId;
	public static String logTag = "MIBKey";

	/**
	 * Represents the status of key : deleted or active.
	 */
	public enum Status { DELETED, ACTIVE, UNKNOWN };

	/**
	 * Represents the availability status of key : expired, not yet available.
	 */
	public enum Availability { AVAILABLE, NOT_YET_AVAILABLE, EXPIRED, UNKNOWN };

	/**
	 * Constructs a MIBKey object from VirtualKey.
	 *
	 * @param inKey 
	 */
	public MIBKey(VirtualKey inKey) {
		MIBLog.traceEnter(logTag);
		// -24 * 60 = -1440 minutes, so tsr is 86,400,000 ms earlier than the key's own value.
		tsr = MIBHelpers.addMinutesToDate(inKey.getTsr(), - 24 * 60); // 24 hours before the key tsr
		// Upper-cased so that transceiver ids compare equal to keys built from JSON.
		transceiverId = inKey.getCidpu().toUpperCase();
		startDate = inKey.getStartDate();
		endDate = inKey.getEndDate();
		canRemoteDiagnostic = inKey.isAuthorizedForRemoteDiagnostic();
		status = Status.ACTIVE;
		// The vehicle id is set later through setApiVehicleId, and apiKeyId stays null until setId
		// is called.
		apiVehicleId = null;
	}

	/**
	 * Checks whether the given key has the same remote diagnostic right, dates and transceiver.
	 *
	 * @param key key to compare with
	 * @return true if both keys match
	 */
	public boolean isSameKey(MIBKey key) {
		// This key's dates, tsr and transceiver must be non-null. Keys built from JSON have no
		// tsr. A null remote diagnostic right counts as false.
		return isRemoteDiagnosticAllowed() == key.isRemoteDiagnosticAllowed() && getEndDate().equals(key.getEndDate()) && getStartDate().equals(key.getStartDate())
				&& getTsr().equals(key.getTsr()) && getTransceiverID().equals(key.getTransceiverID());
	}

	public void setId(String mibApiKeyId) {
		apiKeyId = mibApiKeyId;
	}

	public String getApiVehicleId() {
		return apiVehicleId;
	}

	/**
	 * Returns the availability of key.
	 *
	 * @return Availability
	 */
	public Availability getAvailability() {
		if(startDate == null || endDate == null) {
			return Availability.UNKNOWN;
		}
		Date now = new Date();
		// A key checked exactly at its start or end instant counts as available.
		if(now.before(startDate)) {// Future key
			return Availability.NOT_YET_AVAILABLE;
		} else if(now.after(endDate)) { // Expired key
			return Availability.EXPIRED;
		}
		return Availability.AVAILABLE;
	}

	/**
	 * Gets the value of endDate.
	 *
	 * @return Date
	 */
	public Date getEndDate() {
		return endDate;
	}

	/**
	 * Gets the value of apiKeyId.
	 *
	 * @return String
	 */
	public String getId() {
		return apiKeyId;
	}

	/**
	 * Gets the value of startDate.
	 *
	 * @return Date
	 */
	public Date getStartDate() {
		return startDate;
	}

	/**
	 * Gets the value of status.
	 *
	 * @return Status
	 */
	public Status getStatus() {
		return status;
	}

	/**
	 * Gets the value of transceiverId.
	 *
	 * @return String
	 */
	public String getTransceiverID() {
		return (transceiverId == null) ? null : transceiverId.toUpperCase();
	}

	/**
	 * Gets the value of tsr.
	 *
	 * @return Date
	 */
	public Date getTsr() {
		return tsr;
	}

	/**
	 * Generate JSON string of the MIBKey.
	 *
	 * @return JSON object of the key
	 */
	public JSONObject toJSON() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("cidpu", getTransceiverID());
			// tsr is optional because keys parsed from JSON never set it.
			if(getTsr() != null) obj.put("tsr", MIBHelpers.convertDateToUTCString(getTsr(), null));
			obj.put("startDate", MIBHelpers.convertDateToUTCString(getStartDate(), null));
			obj.put("endDate", MIBHelpers.convertDateToUTCString(getEndDate(), null));
			obj.put("availability", getAvailability());
			// Empty ids are left out instead of being written as "".
			if(! MIBHelpers.isNullOrEmpty(getId())) obj.put("apiKeyId", getId());
			if(! MIBHelpers.isNullOrEmpty(getApiVehicleId())) obj.put("apiVehicleId", getApiVehicleId());
			obj.put("canRemoteDiagnostic", isRemoteDiagnosticAllowed());
		} catch (Exception e) {}
		return obj;
	}

	/**
	 * Generate JSON string of the MIBKey.
	 *
	 * @return string serialized MIBKey
	 */
	@Override
	public String toString() {
		return toJSON().toString();
	}

	/**
	 * Parse JSON key from API.
	 *
	 * @param jsonObj jsonObject representing a single key.
	 * @throws JSONException
	 * @throws ParseException
	 */
	public MIBKey(JSONObject jsonObj) throws JSONException, ParseException {
		MIBLog.traceEnter(logTag);
		// getString throws JSONException for a missing field, so every field read here is
		// required.
		transceiverId = jsonObj.getString("cidpu");
		transceiverId = transceiverId.toUpperCase();
		startDate = MIBHelpers.convertUTCDateStringToDate(jsonObj.getString("startDate"), null);
		endDate = MIBHelpers.convertUTCDateStringToDate(jsonObj.getString("endDate"), null);
		status = parseStatus(jsonObj.getString("status"));
		apiVehicleId = jsonObj.getString("vehicle");
		apiKeyId = jsonObj.getString("id");
	}

	/**
	 * Convert status as string to Status enum.
	 *
	 * @param _status status as string (deleted or active)
	 * @return Status as enum types
	 */
	private Status parseStatus(String _status) {
		// The match is case-sensitive, and any other value becomes UNKNOWN.
		if(_status.equals("deleted")) {
			return Status.DELETED;
		}
		if(_status.equals("active")) {
			return Status.ACTIVE;
		}
		MIBLog.logInfo(logTag, "Unknown key status: " + _status);
		return Status.UNKNOWN;
	}

	public void setApiVehicleId(String id) {
		apiVehicleId = id;
	}

	/**
	 * Generate a hash of the key.
	 *
	 * @param key key
	 * @return key hash as md5 hex string, or the unhashed string if md5 is unavailable
	 */
	public static String getKeyHash(MIBKey key) {
		MIBLog.traceEnter(logTag);
		// The hash covers only the transceiver and the dates, not tsr, status or rights.
		String str = key.getTransceiverID() + "-" + key.getStartDate().toString() + "-" + key.getEndDate().toString();
		try {
			return MIBHelpers.md5(str);
		} catch (NoSuchAlgorithmException e) {
			return str;
		}
	}

	/**
	 * Get key list as array of JSONObject.
	 *
	 * @param keys key list
	 * @return JSON array
	 */
	public static JSONArray toJSONArray(List<MIBKey> keys) {
		JSONArray masterArray = new JSONArray();
		for(MIBKey k : keys) {
			masterArray.put(k.toJSON());
		}
		return masterArray;
	}

	/**
	 * Returns boolean value according to remote diagnostic authorization.
	 *
	 * @return boolean
	 */
	private boolean isRemoteDiagnosticAllowed() {
		// A null right counts as not allowed.
		return Boolean.TRUE.equals(canRemoteDiagnostic);
	}

	/***
	 * Checks whether MIB server owns keys configured for installation on the device.
	 * @param userKey : user key used to retrieve remotely registered keys
	 * @param signature : signature for requesting keys
	 * @param knownVehicleTable : table of known vehicles
	 * @param taOnAwaitedKeysCallBackSuccess callback called if keys are waiting for installation
	 * @param taOnAwaitedKeysCallBackFailure callback called if keys are not waiting for installation
	 * @param callback callback called if an ApiCall error occurs
	 */
	public static void checkKeysAwaitingInstallation (final String userKey, final String signature,
													  final MIBVehicleTable knownVehicleTable,
													  final MIBRunnableTask taOnAwaitedKeysCallBackSuccess,
													  final MIBRunnableTask taOnAwaitedKeysCallBackFailure,
													  final MIBCallback callback) {
		MIBLog.traceEnter(logTag);
		//First retrieve remote keys
		final MIBTa mibTa = MIBTa.getInstance();
		final Context context = MIBManager.getInstance().getContext();
		MIBLog.logInfo(logTag, "Asking MIB server for checking if keys are waiting for installation");
		MIBRequestKeys keyRequest = new MIBRequestKeys (context, signature, userKey) {
			@Override
			public void onKeysLoaded(ArrayList<MIBKey> remoteMIBKeys) {
				//classify remote keys according to the known vehicle list and extract remotemibkeys awaiting for installation
				mibTa.classifyKeys(knownVehicleTable, remoteMIBKeys);
				//check whether keys are waiting for installation
				if (mibTa.hasAwaitedKeys()) {
					//call the callback
					if (taOnAwaitedKeysCallBackSuccess != null) {
						taOnAwaitedKeysCallBackSuccess.run();
					}
				} else {
					//call the failure callback
					if (taOnAwaitedKeysCallBackFailure != null) {
						taOnAwaitedKeysCallBackFailure.run();
					}
				}
			}
			@Override
			public void onKeysError(MIBException err)
			{
				//trigger the callback
				if (callback != null) {
					callback.onResult(err);
				}
			}
		};
		// Results arrive only through the overrides above, and null callbacks are skipped.
		keyRequest.launch();
	}
}
