package com.obvobex.sdk;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.PowerManager;
import android.util.Base64;

import j$.util.DesugarTimeZone;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers.
 */
public class MIBHelpers {

	public static Hashtable<String, String> deviceInfo = null;

	public static Boolean appUpdated = null;

	public static JSONObject deviceInfoJson = null;

	private static final String logTag = "MIBBhelpers";

	/**
	 * Check if a string is null or empty.
	 *
	 * @param str 
	 * @return 
	 */
	public static boolean isNullOrEmpty(String str) {
		return str == null || "".equals(str);
	}

	/**
	 * Add milliseconds to date.
	 *
	 * @param date 
	 * @param ms 
	 * @return 
	 */
	public static Date addMillisecondsToDate(Date date, int ms) {
		MIBLog.traceEnter(logTag);
		if(date == null) return null;
		MIBLog.logVerbose(logTag, "call method addMillisecondsToDate: date=" + date + ", ms=" + ms);

		return new Date(date.getTime() + ms);
	}

	/**
	 * Add minutes to date.
	 *
	 * @param date 
	 * @param min 
	 * @return 
	 */
	public static Date addMinutesToDate(Date date, int min) {
		MIBLog.traceEnter(logTag);
		MIBLog.logVerbose(logTag, "call method addMinutesToDate: date=" + date + ", min=" + min);

		return new Date(date.getTime() + min * 60 * 1000);
	}

	/**
	 * Get app icon resource id.
	 *
	 * @param context 
	 * @return 
	 */
	public static int getAppIconResourceId(Context context) {
		String packageName = context.getApplicationContext().getPackageName();
		PackageManager packageManager = context.getPackageManager();
		ApplicationInfo applicationInfo = null;
		try {
			applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
		} catch (Exception e) {
			MIBLog.logError(logTag, "getAppIconResourceId: cannot get application info", e);
			return -1;
		}
		// This is the icon of the application
		return applicationInfo.icon;
	}

	/**
	 * Get the application data path (parent of the cache directory).
	 *
	 * @param context 
	 * @return 
	 */
	public static String getAppDataPath(Context context) {
		MIBLog.traceEnter(logTag);
		return new File(context.getCacheDir().getParent()).getPath();
	}

	/**
	 * Converts a Date local object to a UTC date string with the given pattern (ISO domain).
	 * @param date 
	 * @param pattern 
	 * @return  UTC date string in the format corresponding to the given pattern
	 */
	public static String convertDateToUTCString(Date date, String pattern) {
		MIBLog.traceEnter(logTag);
		MIBLog.logVerbose(logTag, "call method convertDateToUTCString: date=" + date
				+ ((pattern == null) ? "" : (", " + pattern))
		);
		if(pattern == null) pattern = "yyyy-MM-dd'T'HH:mm:ss'Z'";

		SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
		dateFormat.setTimeZone(DesugarTimeZone.getTimeZone("UTC"));
		return dateFormat.format(date);
	}

	/**
	 * Converts a UTC time string to a date local object.
	 * @param dateStr 
	 * @param pattern
	 * @return  the parsed date
	 * @throws ParseException
	 */
	public static Date convertUTCDateStringToDate(String dateStr, String pattern) throws ParseException {
		MIBLog.traceEnter(logTag);
		MIBLog.logVerbose(logTag, "call method convertUTCDateStringToDate: date=" + dateStr
				+ ((pattern == null) ? "" : (", " + pattern))
		);
		if(pattern == null) pattern = "yyyy-MM-dd'T'HH:mm:ss.S";

		SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
		dateFormat.setTimeZone(DesugarTimeZone.getTimeZone("UTC"));
		return dateFormat.parse(dateStr);
	}
	/**
	 * Get device information.
	 *
	 * @return 
	 */
	public static Hashtable<String, String> getDeviceInfo(Context context) {
		MIBLog.traceEnter(logTag);
		if(deviceInfo != null) return deviceInfo;

		// Get app infos
		String packageName = context.getApplicationContext().getPackageName();

		deviceInfo = new Hashtable<String, String>();
		deviceInfo.put("MIB_SDK_VERSION", "4.10.3-store");
		deviceInfo.put("MIB_SDK_IS_DEBUG", "no");
		deviceInfo.put("APP_PKG_NAME", packageName);
		deviceInfo.put("MIB_SDK_FLAVOR", "_FOR_CUSTOMERS_StoreProtection_INCLUDE_INBLUE_DEPENDENCY_");
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
			deviceInfo.put("APP_VERSION", packageInfo.versionName);
			deviceInfo.put("APP_VERSION_CODE", String.valueOf(packageInfo.versionCode));
		} catch (PackageManager.NameNotFoundException e) {
			MIBLog.logError(logTag, "Cannot get package info", e);
		}
		deviceInfo.put("OS_VERSION", System.getProperty("os.version"));
		deviceInfo.put("VERSION_INCREMENTIAL", Build.VERSION.INCREMENTAL);
		deviceInfo.put("OS_API_LEVEL", String.valueOf(Build.VERSION.SDK_INT));
		deviceInfo.put("DEVICE", Build.DEVICE);
		deviceInfo.put("MODEL", Build.MODEL);
		deviceInfo.put("PRODUCT", Build.PRODUCT);
		deviceInfo.put("ANDROID_VERSION", Build.VERSION.RELEASE);
		deviceInfo.put("BRAND", Build.BRAND);
		deviceInfo.put("DISPLAY", Build.DISPLAY);
		deviceInfo.put("HARDWARE", Build.HARDWARE);
		deviceInfo.put("BUILD ID", Build.ID);
		deviceInfo.put("MANUFACTURER", Build.MANUFACTURER);
		deviceInfo.put("ANDROID_ID", MIBManager.getInstance().getUniqueAppOnDeviceId(context));

		return deviceInfo;
	}

	/**
	 * Converts a local date to a date string with the given pattern.
	 * @param date 
	 * @param pattern 
	 * @return  date formatted as a string with the format given by the pattern
	 */
	public static String dateAsString(Date date, String pattern) {
		MIBLog.traceEnter(logTag);
		MIBLog.logVerbose(logTag, "call method dateAsString: date=" + date
				+ ((pattern == null) ? "" : (", " + pattern))
		);
		if(pattern == null) pattern = "yyyy-MM-dd HH:mm:ss.SSSS";

		SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
		return dateFormat.format(date);
	}

	/**
	 * Get device information as JSON
	 *
	 * @return 
	 */
	public static JSONObject getDeviceInfoJson(Context context) {
		MIBLog.traceEnter(logTag);
		if(deviceInfoJson != null) return deviceInfoJson;
		deviceInfoJson = new JSONObject();

		Hashtable<String, String> infos = getDeviceInfo(context);
		for(String key : infos.keySet()) {
			try {
				deviceInfoJson.put(key, infos.get(key));
			} catch (JSONException e) {
				MIBLog.logError(logTag, "getDeviceInfoJson / cannot add value", e);
			}
		}

		return deviceInfoJson;
	}

	/**
	 * Returns whether the provided application is currently under
	 * foreground or not.
	 *
	 * @param context 
	 * @return 
	 */
	public static boolean isAppInForeground(Context context) {
		final String packageName = context.getPackageName();
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		// Retrieve running apps and check if the provided one is foreground
		final List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
		if (processes == null) return false;
		for (final ActivityManager.RunningAppProcessInfo process : processes) {
			if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return packageName.equals(process.processName);
			}
		}
		return false;
	}

	/**
	 * Check the device locked state.
	 *
	 * @param context 
	 */
	public static boolean isDeviceLocked(Context context) {
		MIBLog.traceEnter(logTag);
		boolean isLocked;

		// First we check the locked state
		KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		boolean inKeyguardRestrictedInputMode = keyguardManager.inKeyguardRestrictedInputMode();
		if (inKeyguardRestrictedInputMode) {
			isLocked = true;
		} else {
			// Otherwise the device counts as locked when the screen is not interactive
			PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			isLocked = !powerManager.isInteractive();
		}

		return isLocked;
	}

	/**
	 * Check if the network is available or not.
	 *
	 * @param context 
	 * @return 
	 */
	public static boolean isNetworkAvailable(Context context) {
		MIBLog.traceEnter(logTag);
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = null;
		if(connectivityManager != null)	activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
	}

	/**
	 * Display log device infos.
	 *
	 * @param context application context
	 */
	public static void logDeviceInfo(Context context) {
		MIBLog.traceEnter(logTag);
		Hashtable<String, String> infos = getDeviceInfo(context);
		for(String key : infos.keySet()) {
			MIBLog.logInfo("DEVICE_INFO", key + ": " + infos.get(key));
		}
	}

	/**
	 * Compute md5 hash on string.
	 *
	 * @param str 
	 * @return 
	 * @throws NoSuchAlgorithmException
	 */
	public static String md5(String str) throws NoSuchAlgorithmException {
		MIBLog.traceEnter(logTag);
		java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
		md.update(str.getBytes());
		byte[] hash = md.digest();

		StringBuffer buffer = new StringBuffer();
		for (byte b : hash)
			buffer.append(String.format("%02x", b & 0xFF));

		return buffer.toString();
	}

	/**
	 * Start the app launcher activity.
	 *
	 * @param context system
	 */
	public static void relaunchApp(Context context, Class<?> activityClass) {
		MIBLog.traceEnter(logTag);
		MIBLog.logInfo(logTag, "Call method relaunchApp: activityClass="+activityClass.getName());

		// Get intent and relaunch it
		MIBLog.logInfo(logTag, "Relaunch the app");
		Intent i = new Intent(context, activityClass);

		PendingIntent intent = PendingIntent.getActivity(context, 666000, i, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		manager.set(AlarmManager.RTC, System.currentTimeMillis() + 100, intent);
		MIBManager.destroyService(null);
		System.exit(0);
	}

	/**
	 * Converts a date string with the given pattern into a local date object.
	 * @param dateStr
	 * @param pattern
	 * @return  a local date object
	 * @throws ParseException
	 */
	public static Date stringAsDate(String dateStr, String pattern) throws ParseException {
		MIBLog.traceEnter(logTag);
		MIBLog.logVerbose(logTag, "call method dateAsString: date=" + dateStr
				+ ((pattern == null) ? "" : (", " + pattern))
		);
		if(pattern == null) pattern = "yyyy-MM-dd HH:mm:ss";

		SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
		return dateFormat.parse(dateStr);
	}

	/**
	 * Get drawable resource id by its name.
	 *
	 * @param name resource name
	 * @return resource id or -1 if not found
	 */
	public static int getDrawableResourceId(Context context, String name) {
		String packageName = context.getApplicationContext().getPackageName();
		try {
			Resources res = context.getResources();
			return res.getIdentifier(name, "drawable", packageName);
		} catch (Exception e) {
			MIBLog.logError(logTag, "Cannot find drawable named '" + name + "'.");
			return -1;
		}
	}

	/**
	 * Delete file.
	 *
	 * @param path file path
	 * @param name file name
	 * @return status true if success, false otherwise
	 */
	public static boolean deleteFile(String path, String name) {
		MIBLog.traceEnter(logTag);
		MIBLog.logDebug(logTag, "Delete: " + name);
		return (deleteRecursively(joinFile(path, name)));
	}

	/**
	 * Split version number.
	 *
	 * @param version mib version number
	 * @return string splitter version number
	 */
	public static String[] splitVersion(String version) {
		return version.split("[.]");
	}

	/**
	 * Join path and filename.
	 *
	 * @param path file path
	 * @param name file name
	 * @return file object
	 */
	public static File joinFile(String path, String name) {
		MIBLog.traceEnter(logTag);
		return new File(path + "/" + name);
	}

	/**
	 * Compare 2 versions of format: "Major.Minor.Correction".
	 *
	 * @param ver1 version 1
	 * @param ver2 version 2
	 * @return 0 if equal, 1 if ver1 > ver2 else -1
	 */
	public static int compareVersions(String ver1, String ver2) {
		if(ver1.equals(ver2))
			return 0;
		int val1, val2;
		String[] sver1 = splitVersion(ver1);
		String[] sver2 = splitVersion(ver2);

		for(int i = 0; i < 3; ++i) {
			val1 = Integer.parseInt(sver1[i].replaceFirst("\\D.*", ""));
			val2 = Integer.parseInt(sver2[i].replaceFirst("\\D.*", ""));
			if(val1 > val2) {
				return 1;
			} else if(val1 < val2) {
				return -1;
			}
		}
		return 0;
	}

	/**
	 * Store sdk version into shared pref for next time.
	 */
	public static void storeSdkVersion() {
		try {
			MIBSharedSecureSettings.putString("MIBSdkVersion", "4.10.3-store");
		} catch (MIBException e) {
			MIBLog.logError(logTag, "Failed to update mib sdk version in shared settings", e);
		}
	}

	/**
	 * Deletes file recursively.
	 *
	 * @param file : file to delete
	 * @return status true if success, false otherwise
	 */
	public static boolean deleteRecursively(File file) {
		MIBLog.traceEnter(logTag);
		boolean res = true;
		if(file == null) {
			return true;
		}
		if (file.isDirectory()) {
			for (String child : file.list()) {
				res = deleteRecursively(new File(file, child)) && res;
			}
		}
		res = file.delete() && res;

		return res;
	}


	/**
	 * Encode string to base64.
	 *
	 * @param str to encode
	 * @return base64 encoded string
	 */
	public static String base64Encode(String str) {
		byte[] rawData = null;
		try {
			rawData = str.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			MIBLog.logError(logTag, "Cannot convert '" + str + "' in base64");
		}
		return Base64.encodeToString(rawData, Base64.DEFAULT);
	}

	/**
	 * Get stored sdk version in shared settings.
	 *
	 * @return stored sdk version, null on error
	 */
	public static String getStoredSdkVersion() {
		try {
			String storedVersion = MIBSharedSecureSettings.getString("MIBSdkVersion");
			return (isNullOrEmpty(storedVersion)) ? null : storedVersion;
		} catch (MIBException e) {
			MIBLog.logError(logTag, "Cannot get mib sdk version in shared settings", e);
			return null;
		}
	}

	/**
	 * Indicates whether the app has been updated.
	 *
	 * @param context : the application context
	 * @return boolean : true if the app has been update, false otherwise
	 */
	public static boolean hasAppUpdated(Context context) {
		// When first launched, the value of the LAST_UPDATE_TIME key isn't set yet (initialized with the app installation time as we consider that when the app is installed for the first time, it has been updated)
		// So we compute if the app has been updated from app installation time and last app update time
		// If the value of the LAST_UPDATE_TIME key is set, so we compute if the app has been updated from this value and the last app update time
		if (appUpdated != null) { return appUpdated; }
		try {
			// Get app infos
			String packageName = context.getApplicationContext().getPackageName();
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
			// Get saved app update time and compare it
			String previousAppUpdateTimeStr = MIBSharedSecureSettings.getString("LAST_UPDATE_TIME");
			Long appUpdateTime = previousAppUpdateTimeStr != null ? Long.parseLong(previousAppUpdateTimeStr) : packageInfo.firstInstallTime;
			MIBSharedSecureSettings.putString("LAST_UPDATE_TIME", Long.toString(packageInfo.lastUpdateTime));
			appUpdated = appUpdateTime != packageInfo.lastUpdateTime;
			return appUpdated;
		} catch (MIBException e) {
			MIBLog.logError(logTag, "Cannot update LAST_UPDATE_TIME key in shared settings", e);
		} catch (PackageManager.NameNotFoundException e) {
			MIBLog.logError(logTag, "Cannot read package info");
		}
		appUpdated = true;
		return appUpdated;
	}
}
