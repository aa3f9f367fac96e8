/*
 * Holds a snapshot of vehicle figures (battery, energy, mileage, position) with the time the
 * snapshot was made. The snapshot can be built from an InsyncData reading, from a JSON string
 * cached in shared secure settings per AID, or from a Parcel. storeToCache writes the toJSON text
 * under "lastSyncData-" plus the AID; loadFromCache parses it back, and isStale checks the cached
 * timestamp against the static maxAge. isSameAs compares the measured fields to tell whether the
 * data changed.
 */
package com.obvobex.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.jallazo.inblue.sdk.InsyncData;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Vehicle data from the last sync, cached in the shared settings.
 */
public class MIBSyncData implements Parcelable {

  private static final String TAG = "MIBSyncData";

  public final long batteryLevel;
  public final double energyLevel;
  public final long genDataTimeStamp;
  public final double latitude;
  public final double longitude;
  public final long mileage;
  /**
   * Set to true only by the JSON constructor; it is not parcelled or serialized.
   */
  public boolean fromCache = false;

  /**
   * Compares five fields exactly, doubles included, and ignores genDataTimeStamp and fromCache.
   * The first difference is logged and returns false. sync must not be null.
   */
  public boolean isSameAs(final MIBSyncData sync) {
    if (mileage != sync.mileage) {
      MIBLog.logInfo(TAG, "Mileage has changed: " + sync.mileage + " / " + mileage);
      return false;
    }
    if (longitude != sync.longitude) {
      MIBLog.logInfo(TAG, "Longitude has changed: " + sync.longitude + " / " + longitude);
      return false;
    }
    if (latitude != sync.latitude) {
      MIBLog.logInfo(TAG, "Latitude has changed: " + sync.latitude + " / " + latitude);
      return false;
    }
    if (energyLevel != sync.energyLevel) {
      MIBLog.logInfo(TAG, "EnergyLevel has changed: " + sync.energyLevel + " / " + energyLevel);
      return false;
    }
    if (batteryLevel != sync.batteryLevel) {
      MIBLog.logInfo(TAG, "BatteryLevel has changed: " + sync.batteryLevel + " / " + batteryLevel);
      return false;
    }
    MIBLog.logInfo(TAG, "Compare sync data: haven't changed");
    return true;
  }

  public static boolean isStale(String AID) {
    final MIBSyncData sync = loadFromCache(AID);
    if (sync == null) {
      MIBLog.logInfo(TAG, "No sync data found in cache");
      return true;
    }
    // Example: timestamp 100,000 and now 170,000 give delta 70,000, which is over the default
    // 60,000, so the data is stale. A delta exactly equal to maxAge counts as fresh.
    final long delta = new Date().getTime() - sync.getGenDataTimeStamp();
    final int maxAge = getMaxAge();
    if (delta > maxAge) {
      MIBLog.logInfo(
          TAG,
          "Sync data found in cache are out of date. Delta time is "
              + delta
              + " ms => more than "
              + maxAge
              + " ms");
      return true;
    } else {
      MIBLog.logInfo(
          TAG,
          "Sync data found in cache aren't out of date. Delta time is "
              + delta
              + " ms => less than "
              + maxAge
              + " ms");
      return false;
    }
  }

  /**
   * Returns null both when nothing is cached and when parsing fails; parse errors are only logged.
   */
  public static MIBSyncData loadFromCache(String AID) {
    String jsonSerialized = null;
    try {
      jsonSerialized = MIBSharedSecureSettings.getString("lastSyncData-" + AID);
      if (jsonSerialized == null) {
        return null;
      }
      final JSONObject json = new JSONObject(jsonSerialized);
      return new MIBSyncData(json);
    } catch (Exception e) {
      MIBLog.logError(TAG, "Cannot deserialize json: " + jsonSerialized, e);
      return null;
    }
  }

  public MIBSyncData(InsyncData data) {

    MIBLog.traceEnter(TAG);
    // The timestamp is the moment this object is built, not a time taken from the reading.
    genDataTimeStamp = new java.util.Date().getTime();
    batteryLevel = data.getBatteryLevel();
    energyLevel = data.getFuelLevel();
    mileage = data.getTotalDistanceDriven();
    latitude = data.getLatitude();
    longitude = data.getLongitude();
  }

  /**
   * All six keys are required, and a missing one throws JSONException. The cacheDataAge value that
   * toJSON adds is ignored.
   */
  public MIBSyncData(JSONObject json) throws JSONException {

    batteryLevel = json.getLong("batteryLevel");
    energyLevel = json.getDouble("energyLevel");
    genDataTimeStamp = json.getLong("genDataTimeStamp");
    latitude = json.getDouble("latitude");
    longitude = json.getDouble("longitude");
    mileage = json.getLong("mileage");
    fromCache = true;
  }

  /**
   * Field order must match writeToParcel exactly. fromCache is not carried and stays false.
   */
  public MIBSyncData(Parcel in) {
    MIBLog.traceEnter(TAG);
    genDataTimeStamp = in.readLong();
    batteryLevel = in.readLong();
    energyLevel = in.readDouble();
    mileage = in.readLong();
    latitude = in.readDouble();
    longitude = in.readDouble();
  }

  public double getEnergyLevel() {
    return energyLevel;
  }

  public double getLongitude() {
    return longitude;
  }

  public double getLatitude() {
    return latitude;
  }

  public long getMileage() {
    return mileage;
  }

  public long getGenDataTimeStamp() {
    return genDataTimeStamp;
  }

  public long getBatteryLevel() {
    return batteryLevel;
  }

  /**
   * Any failure is logged and swallowed, so callers cannot tell whether the cache was updated.
   */
  public void storeToCache(String AID) {
    try {
      final String jsonSerialized = toString();
      MIBLog.logInfo(TAG, "Store sync data in cache: " + jsonSerialized);
      MIBSharedSecureSettings.putString("lastSyncData-" + AID, jsonSerialized);
    } catch (Exception e) {
      MIBLog.logError(TAG, "StoreToCache: cannot add syncData", e);
    }
  }

  public JSONObject toJSON() {

    JSONObject obj = new JSONObject();
    // Divides the age in ms by 60,000. Example: 125,000 ms gives 2.0833…, which the rounding below
    // turns into round(20.833)/10 = 2.1.
    Double dataAgeSec = 1.0 * ((new Date().getTime()) - genDataTimeStamp) / (60 * 1000);
    try {
      obj.put("genDataTimeStamp", genDataTimeStamp);
      obj.put("batteryLevel", batteryLevel);
      obj.put("energyLevel", energyLevel);
      obj.put("mileage", mileage);
      obj.put("latitude", latitude);
      obj.put("longitude", longitude);
      obj.put("cacheDataAge", Math.round(dataAgeSec * 10.0) / 10.0d);
    } catch (Exception ignored) {
    }

    return obj;
  }

  /**
   * Static and mutable, so setMaxAge changes the staleness limit for every caller at once.
   */
  public static int maxAge = 1000 * 60; // 1 minute

  public static int getMaxAge() {
    return maxAge;
  }

  public static void setMaxAge(int maxAge) {
    MIBSyncData.maxAge = maxAge;
  }

  @Override
  public int describeContents() {
    MIBLog.traceEnter(TAG);
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    MIBLog.traceEnter(TAG);
    dest.writeLong(genDataTimeStamp);
    dest.writeLong(batteryLevel);
    dest.writeDouble(energyLevel);
    dest.writeLong(mileage);
    dest.writeDouble(latitude);
    dest.writeDouble(longitude);
  }

  /**
   * Required by Parcelable to rebuild instances through the Parcel constructor.
   */
  public static final Parcelable.Creator<MIBSyncData> CREATOR =
      new Parcelable.Creator<MIBSyncData>() {
        @Override
        public MIBSyncData createFromParcel(Parcel in) {
          MIBLog.traceEnter(TAG);
          return new MIBSyncData(in);
        }
        @Override
        public MIBSyncData[] newArray(int size) {
          MIBLog.traceEnter(TAG);
          return new MIBSyncData[size];
        }
      };

  /**
   * Produces the cached form. It includes cacheDataAge computed at call time, so two calls on the
   * same object can return different text.
   */
  @Override
  public String toString() {
    return toJSON().toString();
  }
}
