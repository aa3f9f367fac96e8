/*
 * Stateless static helpers for Bluetooth LE token exchange and device readiness. One group decodes
 * a Base64 secret, splits it into packets that carry a length prefix, and builds 20-byte commands
 * signed with HMAC-SHA1 using that secret. Another maps a one-byte error code to a name. The rest
 * check the Bluetooth, location-permission and GPS state, and show dialogs or open the settings
 * screens needed to change it.
 */
package com.glide.io.ble.invers;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.Base64;

import androidx.core.content.ContextCompat;

import com.glide.io.R;
import com.glide.io.utils.AlertDialogHelper;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class BleTools
{

	public static byte[] decodeBase64(String toDecode)
	{
		// Flag 0 is Base64.DEFAULT.
		return Base64.decode(toDecode, 0);
	}

	/**
	 * Splits the input into chunks of up to 18 bytes and prefixes each with the number of bytes
	 * remaining from that chunk's start. For 40 bytes, the chunks start at 0, 18 and 36, carry 18,
	 * 18 and 4 bytes, and have prefixes 40, 22 and 4, giving packets of 20, 20 and 6 bytes. An
	 * empty input gives an empty list.
	 */
	public static List<byte[]> divideArray(byte[] masterTokenSecretInBytes)
	{
		List<byte[]> list = new ArrayList<byte[]>();
		for (int i = 0; i < masterTokenSecretInBytes.length; i += 18)
		{
			byte[] bytesOfChunk = Arrays.copyOfRange(masterTokenSecretInBytes, i, Math.min(masterTokenSecretInBytes.length, i + 18));
			byte[] size = new byte[2];
			int lengthRemaining = masterTokenSecretInBytes.length - i;
			// The count is written by hand, low byte first, so it holds values up to 65535.
			size[0] = (byte) (lengthRemaining & 0xFF);
			size[1] = (byte) ((lengthRemaining >> 8) & 0xFF);
			ByteBuffer byteBuffer = ByteBuffer.allocate(bytesOfChunk.length + 2);
			byte[] packet = byteBuffer.put(size).order(ByteOrder.LITTLE_ENDIAN).put(bytesOfChunk).array();
			list.add(packet);
		}
		return list;
	}

	public static byte[] generateSafeCommand(byte[] command, byte[] data, byte[] masterTokenSecretInBytes)
	{
		try
		{
			// The command is zero-padded to 10 bytes. A command longer than 10 bytes gives a
			// negative array size, which the catch-all below turns into a null return.
			byte[] toPad = new byte[10 - command.length];
			byte[] commandAndOffset = ByteBuffer.allocate(10).put(command).put(toPad).array();

			// The MAC covers the padded command followed by the data, but only the padded command
			// goes into the output.
			byte[] body = ByteBuffer.allocate(commandAndOffset.length + data.length).put(commandAndOffset).put(data).array();

			byte[] digest = hmacSha1(body, masterTokenSecretInBytes);
			byte[] firstTenBytes = Arrays.copyOfRange(digest, 0, 10);

			// The result is always 20 bytes: the 10-byte padded command, then the first 10 bytes
			// of the 20-byte HMAC-SHA1 digest.
			return ByteBuffer.allocate(20).put(commandAndOffset).put(firstTenBytes).array();
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		} catch (InvalidKeyException e)
		{
			e.printStackTrace();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		// Reached only after an exception, so callers must handle null.
		return null;
	}

	/**
	 * Computes a standard HMAC-SHA1 of value through the Java Cryptography Architecture, keyed
	 * with the raw key bytes, and returns a 20-byte digest.
	 */
	public static byte[] hmacSha1(byte[] value, byte[] key) throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeyException
	{
		String type = "HmacSHA1";
		SecretKeySpec secret = new SecretKeySpec(key, type);
		Mac mac = Mac.getInstance(type);
		mac.init(secret);
		byte[] digest = mac.doFinal(value);
		return digest;
	}

	public static String interpretError(byte[] errorBytes)
	{
		// Only the first byte is read. An empty array throws ArrayIndexOutOfBoundsException.
		switch (errorBytes[0])
		{
			case 1:
				return "TOKEN_ERROR_TIMEOUT";
			case 2:
				return "TOKEN_ERROR_TIME_WINDOW";
			case 3:
				return "TOKEN_ERROR_HMAC";
			case 4:
				return "TOKEN_ERROR_QNR";
			case 5:
				return "TOKEN_ERROR_FORMATTING";
			case 6:
				return "TOKEN_ERROR_ACCESS_LEVEL";
		}
		// Codes outside 1 to 6 have no name and return null.
		return null;
	}

	public static boolean isBluetoothEnabled()
	{
		try
		{
			BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (bluetoothAdapter != null)
			{
				return bluetoothAdapter.isEnabled();
			}
		} catch (Exception ex)
		{
		}
		// Returns false both when the device has no Bluetooth adapter and when querying it throws.
		return false;
	}

	/**
	 * Both conditions must hold: a location permission is granted and the GPS provider is on. A
	 * device where only the network provider is on counts as disabled.
	 */
	public static boolean isLocationAuthorizedAndEnabled(Context context)
	{
		if (!isLocationPermissionGranted(context))
		{
			return false;
		}
		try
		{
			final LocationManager locMgr = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			if (locMgr != null)
			{
				return locMgr.isProviderEnabled(LocationManager.GPS_PROVIDER);
			} else
			{
				return false;
			}
		} catch (Exception ex)
		{
			return false;
		}
	}

	public static boolean isLocationPermissionGranted(Context context)
	{
		// Either the coarse or the fine location permission is enough.
		return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
				|| ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}

	public static void openAppSettingsScreen(Context context)
	{
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		// The new-task flag allows starting the activity from a Context that is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri = Uri.fromParts("package", context.getPackageName(), null);
		intent.setData(uri);
		context.startActivity(intent);
	}

	public static void showBluetoothSettingsAlert(final Context context)
	{
		// Setting Dialog Title
		String title = null;
		// Setting Dialog Message
		String message = context.getString(R.string.unlock_tv_enable_bluetooth);

		// On pressing Settings button
		String ok = context.getString(R.string.settings).toUpperCase();
		// The Settings button opens the system Bluetooth settings and then dismisses the dialog.
		DialogInterface.OnClickListener okListener = (dialog, which) -> {
			Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
			context.startActivity(intent);
			dialog.dismiss();
		};

		// on pressing cancel button
		String cancel = context.getString(R.string.cancel).toUpperCase();
		AlertDialogHelper.showTwoChoicesAlertAlert(context, title, message, ok, okListener, cancel, null);
	}

	public static void showGPSSettingsAlert(final Context context)
	{
		// Setting Dialog Title
		String title = context.getString(R.string.alert_title_gps_is_deactivated);
		// Setting Dialog Message
		String message = context.getString(R.string.alert_message_gps_is_deactivated);

		// On pressing Settings button
		String ok = context.getString(R.string.settings).toUpperCase();
		// The Settings button opens the system location-source settings and then dismisses the
		// dialog.
		DialogInterface.OnClickListener okListener = (dialog, which) -> {
			Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			context.startActivity(intent);
			dialog.dismiss();
		};

		// on pressing cancel button
		String cancel = context.getString(R.string.cancel).toUpperCase();
		AlertDialogHelper.showTwoChoicesAlertAlert(context, title, message, ok, okListener, cancel, null);
	}

}
