/*
 * Builds Firebase Analytics parameter bundles for search, booking lifecycle, vehicle lock and
 * unlock, NPS, deep link and push notification actions, and logs them. Most track methods start
 * from getBookingAnalyticsCommonData, add eventCategory, eventAction and usually eventLabel, then
 * hand the bundle to trackEvent. trackEvent adds the global app, company and login parameters and
 * logs everything under the single event name "trackEvent". init must run first to set the shared
 * static FirebaseAnalytics handle; until then every event is silently dropped. Most string getters
 * report missing data as the literal text "Null" rather than leaving the key out.
 */
package com.glide.io.utils.analytics;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.glide.io.models.SessionData;
import com.glide.io.models.booking.AbstractBooking;
import com.glide.io.models.booking.Booking;
import com.glide.io.models.booking.SearchBooking;
import com.glide.io.utils.PreferenceHelper;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.support.util.AppUtils;

import org.joda.time.DateTime;
import org.joda.time.Minutes;

public class TrackingUtils {

	public static final String KEY_APP_ID = "appId";
	public static final String KEY_COMPANY_ID = "companyId";
	public static final String KEY_LOGGED_IN = "loggedIn";

	public static final String EVENT_TYPE_EVENT = "trackEvent";
	public static final String EVENT_TYPE_SCREEN_VIEW = "screenView";

	/**
	 * Shared analytics handle, null until init runs; trackEvent and trackScreenView test it before
	 * every log call.
	 */
	public static FirebaseAnalytics firebaseAnalytics;

	/**
	 * Calling this again only replaces the static reference with the instance returned for the
	 * given context.
	 */
	public static void init(Context context) {
		firebaseAnalytics = FirebaseAnalytics.getInstance(context);
	}

	/**
	 * Mutates and returns the same bundle it receives, so the caller's bundle also gains these
	 * keys. companyId is left out when the stored id is null or empty, because TextUtils.isEmpty
	 * treats both alike. loggedIn is stored as the text "true" or "false".
	 */
	@NonNull
	public static Bundle addGlobalParams(@NonNull Bundle eventParams) {
		eventParams.putString(KEY_APP_ID, "com.example.app");
		String companyId = getCompanyId();
		if (!TextUtils.isEmpty(companyId)) {
			eventParams.putString(KEY_COMPANY_ID, companyId);
		}
		eventParams.putString(KEY_LOGGED_IN, String.valueOf(isUserLoggedIn()));
		return eventParams;
	}

	/**
	 * Login state is judged only by whether the preferences hold a member object.
	 */
	public static boolean isUserLoggedIn() {
		return PreferenceHelper.getInstance().getMember() != null;
	}

	public static String getCompanyId() {
		return PreferenceHelper.getInstance().getLastConnectedUserCompanyId();
	}

	/**
	 * Every custom event shares the event name "trackEvent", so reports must tell events apart by
	 * the eventCategory and eventAction parameters. A null bundle or a missing init means nothing
	 * is logged and no error is raised.
	 */
	public static void trackEvent(Bundle eventParams) {
		if ((eventParams != null) && (firebaseAnalytics != null)) {
			firebaseAnalytics.logEvent(EVENT_TYPE_EVENT, addGlobalParams(eventParams));
		}
	}

	/**
	 * Same guards as trackEvent, but logged under the "screenView" event name.
	 */
	public static void trackScreenView(Bundle eventParams) {
		if ((eventParams != null) && (firebaseAnalytics != null)) {
			firebaseAnalytics.logEvent(EVENT_TYPE_SCREEN_VIEW, addGlobalParams(eventParams));
		}
	}

	/**
	 * Returns an empty bundle for a null booking, so callers can still add their own keys. Because
	 * the parameter type is AbstractBooking, the AbstractBooking overloads are chosen here: usage
	 * type is the car sharing enum name, and parking values are ids.
	 */
	public static Bundle getBookingAnalyticsCommonData(AbstractBooking booking) {
		Bundle eventParams = new Bundle();
		if (booking != null) {
			eventParams.putString("usageType", getUsageType(booking));
			eventParams.putInt("bookingDuration", booking.getDurationInMinutes());
			eventParams.putString("vehicleFuelType", getFuelType(booking));
			eventParams.putString("vehicleCategory", getVehicleCategory(booking));
			eventParams.putString("startParking", getStartParking(booking));
			eventParams.putString("endParking", getEndParking(booking));
		}
		return eventParams;
	}

	/**
	 * searchBooking must be non-null, since its fields are read without a check. With a
	 * SearchBooking argument, the SearchBooking overloads are picked at compile time, so usage
	 * type is the first listed entry and the dates are formatted strings.
	 */
	public static void trackSearchVehiclesEvent(SearchBooking searchBooking, int resultsCount, boolean isLastSearchEmpty) {
		// A non-empty original booking id marks a modification search. It switches the action to
		// VehicleSearchModify and lets originalBookingDuration be added below.
		boolean isModification = !TextUtils.isEmpty(searchBooking.getOriginalBookingId());
		final Bundle eventParams = new Bundle();
		eventParams.putString("eventCategory", "Search");
		eventParams.putString("eventAction", isModification ? "VehicleSearchModify" : "VehicleSearch");
		// The label comes from the caller's flag, while lastSearchIsEmpty further down is read
		// from the search booking itself; the two are independent values.
		eventParams.putString("eventLabel", String.valueOf(isLastSearchEmpty));

		eventParams.putInt("numberOfResults", resultsCount);
		eventParams.putString("startSite", getStartSite(searchBooking));
		eventParams.putString("startAddress", getStartAddress(searchBooking));
		// The date getters return null, not "Null", when a date is missing, so these keys can hold
		// a null string value.
		eventParams.putString("startDate", getStartDate(searchBooking));
		eventParams.putString("endSite", getEndSite(searchBooking));
		eventParams.putString("endAddress", getEndAddress(searchBooking));
		eventParams.putString("endDate", getEndDate(searchBooking));
		eventParams.putInt("bookingDuration", searchBooking.getDurationInMinutes());
		eventParams.putString("usageType", getUsageType(searchBooking));
		eventParams.putInt("passengersNumber", searchBooking.getPassengers());

		// For example, an empty or null voucher code gives "false" and any non-empty code gives
		// "true".
		boolean hasVoucher = !TextUtils.isEmpty(searchBooking.getVoucherCode());
		eventParams.putString("hasVoucher", String.valueOf(hasVoucher));

		// The key is present only for a modification search while the session still holds the
		// booking being modified; otherwise it is omitted.
		if (isModification && SessionData.getInstance().getBookingToModify() != null) {
			eventParams.putInt("originalBookingDuration", SessionData.getInstance().getBookingToModify().getDurationInMinutes());
		}
		eventParams.putString("lastSearchIsEmpty", String.valueOf(searchBooking.isLastSearchEmpty()));

		trackEvent(eventParams);
	}

	/**
	 * Nothing is logged for a null booking. isUpdate and hasVoucher are taken from the session's
	 * search booking, not from the booking argument.
	 */
	public static void trackCreateBookingEvent(AbstractBooking booking, boolean isNoEmptySearch, boolean hasVoucher) {
		if (booking != null) {
			Bundle eventParams = getBookingAnalyticsCommonData(booking);
			SearchBooking searchBooking = SessionData.getInstance().getSearchBooking();
			final boolean isUpdate = searchBooking != null && !TextUtils.isEmpty(searchBooking.getOriginalBookingId());
			eventParams.putString("eventCategory", "Search");
			eventParams.putString("eventAction", isUpdate ? "UpdateBooking" : "CreateBooking");
			// The label carries the caller's hasVoucher flag. The hasVoucher key below is
			// recomputed from the session search booking and is absent when there is none.
			eventParams.putString("eventLabel", String.valueOf(hasVoucher));


			String price = booking.getPriceText();
			// A missing price text is sent as "Null", so the key is always present.
			eventParams.putString("price", price != null ? price : "Null");


			if (searchBooking != null) {
				eventParams.putString("hasVoucher", String.valueOf(!TextUtils.isEmpty(searchBooking.getVoucherCode())));
			}

			if (isUpdate && SessionData.getInstance().getBookingToModify() != null) {
				eventParams.putInt("originalBookingDuration", SessionData.getInstance().getBookingToModify().getDurationInMinutes());
			}
			// The caller's isNoEmptySearch flag is what gets stored under lastSearchIsEmpty.
			eventParams.putString("lastSearchIsEmpty", String.valueOf(isNoEmptySearch));

			trackEvent(eventParams);
		}
	}

	public static void trackCancelBookingEvent(AbstractBooking booking, boolean success) {
		if (booking != null) {
			Bundle eventParams = getBookingAnalyticsCommonData(booking);
			eventParams.putString("eventCategory", "Booking");
			eventParams.putString("eventAction", "CancelBooking");
			eventParams.putString("eventLabel", String.valueOf(success));
			// durationToStart comes straight from the booking, in minutes.
			eventParams.putInt("durationToStart", booking.getDurationToStartInMinutes());

			trackEvent(eventParams);
		}
	}

	public static void trackModifyBookingEvent(AbstractBooking booking) {
		if (booking != null) {
			Bundle eventParams = getBookingAnalyticsCommonData(booking);
			eventParams.putString("eventCategory", "Booking");
			eventParams.putString("eventAction", "ModifyBooking");
			eventParams.putInt("durationToStart", booking.getDurationToStartInMinutes());

			trackEvent(eventParams);
		}
	}

	public static void trackStartBookingEvent(AbstractBooking booking, boolean success) {
		if (booking != null) {
			Bundle eventParams = getBookingAnalyticsCommonData(booking);
			eventParams.putString("eventCategory", "Booking");
			eventParams.putString("eventAction", "StartBooking");
			eventParams.putString("eventLabel", String.valueOf(success));
			eventParams.putInt("durationToStart", booking.getDurationToStartInMinutes());

			trackEvent(eventParams);
		}
	}

	/**
	 * extendDuration is counted from the booking's current end to the requested end. An end at
	 * 10:00 extended to 11:30 on the same day gives 90; a missing date on either side gives 0.
	 */
	public static void trackExtendBookingEvent(AbstractBooking booking, DateTime extendToDate, boolean success) {
		if (booking != null) {
			Bundle eventParams = getBookingAnalyticsCommonData(booking);
			eventParams.putString("eventCategory", "Booking");
			eventParams.putString("eventAction", "ExtendBooking");
			eventParams.putString("eventLabel", String.valueOf(success));
			eventParams.putInt("extendDuration", getDurationInMinutes(getEndDate(booking), extendToDate));

			trackEvent(eventParams);
		}
	}

	/**
	 * Joda counts whole minutes and drops any remainder, so 59 seconds gives 0 and 90 seconds
	 * gives 1. If end precedes start, the result is negative. If either argument is null, 0 is
	 * returned rather than an exception.
	 */
	public static int getDurationInMinutes(DateTime start, DateTime end) {
		int durationInMinutes = 0;
		if ((start != null) && (end != null)) {
			durationInMinutes = Minutes.minutesBetween(start, end).getMinutes();
		}
		return durationInMinutes;
	}

	/**
	 * The unlock flag is looked up in preferences by booking id. hasBluetoothInfo is "true" when
	 * either the start or the end Bluetooth info is present.
	 */
	public static void trackFinishBookingEvent(Booking booking, boolean success) {
		if (booking != null) {
			Bundle eventParams = getBookingAnalyticsCommonData(booking);
			eventParams.putString("eventCategory", "Booking");
			eventParams.putString("eventAction", "FinishBooking");
			eventParams.putString("eventLabel", String.valueOf(success));
			eventParams.putInt("durationToEnd", booking.getDurationToEndMinutes());
			eventParams.putString("isVehicleUnlockedDuringBooking", String.valueOf(PreferenceHelper.getInstance().isBookingVehicleUnlocked(booking.getId())));
			boolean hasBleData = (booking.getBluetoothInfoStart() != null) || (booking.getBluetoothInfoEnd() != null);
			eventParams.putString("hasBluetoothInfo", String.valueOf(hasBleData));

			trackEvent(eventParams);
		}
	}

	/**
	 * This and the three lock and unlock methods below share one shape, differing only in category
	 * (Booking or BLE) and action. The status is sent as its enum name, or "Null" when absent.
	 */
	public static void trackUnlockVehicleAPIEvent(Booking booking, boolean success) {
		if (booking != null) {
			Bundle eventParams = getBookingAnalyticsCommonData(booking);
			eventParams.putString("eventCategory", "Booking");
			eventParams.putString("eventAction", "UnlockVehicleAPI");
			eventParams.putString("eventLabel", String.valueOf(success));
			eventParams.putString("bookingStatus", booking.getStatus() != null ? booking.getStatus().name() : "Null");

			trackEvent(eventParams);
		}
	}

	public static void trackLockVehicleAPIEvent(Booking booking, boolean success) {
		if (booking != null) {
			Bundle eventParams = getBookingAnalyticsCommonData(booking);
			eventParams.putString("eventCategory", "Booking");
			eventParams.putString("eventAction", "LockVehicleAPI");
			eventParams.putString("eventLabel", String.valueOf(success));
			eventParams.putString("bookingStatus", booking.getStatus() != null ? booking.getStatus().name() : "Null");

			trackEvent(eventParams);
		}
	}

	public static void trackUnlockVehicleBLEEvent(Booking booking, boolean success) {
		if (booking != null) {
			Bundle eventParams = getBookingAnalyticsCommonData(booking);
			eventParams.putString("eventCategory", "BLE");
			eventParams.putString("eventAction", "UnlockVehicleBLE");
			eventParams.putString("eventLabel", String.valueOf(success));
			eventParams.putString("bookingStatus", booking.getStatus() != null ? booking.getStatus().name() : "Null");

			trackEvent(eventParams);
		}
	}

	public static void trackLockVehicleBLEEvent(Booking booking, boolean success) {
		if (booking != null) {
			Bundle eventParams = getBookingAnalyticsCommonData(booking);
			eventParams.putString("eventCategory", "BLE");
			eventParams.putString("eventAction", "LockVehicleBLE");
			eventParams.putString("eventLabel", String.valueOf(success));
			eventParams.putString("bookingStatus", booking.getStatus() != null ? booking.getStatus().name() : "Null");

			trackEvent(eventParams);
		}
	}

	/**
	 * Same parameters as trackExtendBookingEvent, including extendDuration, under the
	 * PreviewExtendBooking action.
	 */
	public static void trackPreviewExtendBookingEvent(AbstractBooking booking, DateTime extendToDate, boolean success) {
		if (booking != null) {
			Bundle eventParams = getBookingAnalyticsCommonData(booking);
			eventParams.putString("eventCategory", "Booking");
			eventParams.putString("eventAction", "PreviewExtendBooking");
			eventParams.putString("eventLabel", String.valueOf(success));
			eventParams.putInt("extendDuration", getDurationInMinutes(getEndDate(booking), extendToDate));

			trackEvent(eventParams);
		}
	}

	/**
	 * The score is passed through unchanged; no range is enforced here.
	 */
	public static void trackSendNPSForBookingEvent(Booking booking, int npsScore, boolean success) {
		if (booking != null) {
			Bundle eventParams = getBookingAnalyticsCommonData(booking);
			eventParams.putString("eventCategory", "Booking");
			eventParams.putString("eventAction", "SendNPS");
			eventParams.putString("eventLabel", String.valueOf(success));
			eventParams.putInt("npsScore", npsScore);
			eventParams.putString("isVehicleUnlockedDuringBooking", String.valueOf(PreferenceHelper.getInstance().isBookingVehicleUnlocked(booking.getId())));

			trackEvent(eventParams);
		}
	}

	/**
	 * No booking data is attached; the raw deep link text becomes the label, and a null link is
	 * stored as a null value.
	 */
	public static void trackOpenedFromDeepLinkEvent(String deepLink) {
		final Bundle eventParams = AppUtils.createStringBundle("eventCategory", "DeepLink", "eventAction", "OpenedFromDeepLink");
		eventParams.putString("eventLabel", deepLink);

		trackEvent(eventParams);
	}

	/**
	 * The notification id becomes the label for both the received and opened events.
	 */
	public static void trackReceivedPushNotificationEvent(String pushNotificationId) {
		final Bundle eventParams = AppUtils.createStringBundle("eventCategory", "PushNotification", "eventAction", "PushNotificationReceived");
		eventParams.putString("eventLabel", pushNotificationId);

		trackEvent(eventParams);
	}

	public static void trackOpenedPushNotificationEvent(String pushNotificationId) {
		final Bundle eventParams = AppUtils.createStringBundle("eventCategory", "PushNotification", "eventAction", "PushNotificationOpened");
		eventParams.putString("eventLabel", pushNotificationId);

		trackEvent(eventParams);
	}

	/**
	 * Unlike the other booking events, no eventLabel is set, so the dismissal carries no success
	 * flag.
	 */
	public static void trackDismissNPSForBookingEvent(Booking booking) {
		if (booking != null) {
			Bundle eventParams = getBookingAnalyticsCommonData(booking);
			eventParams.putString("eventCategory", "Booking");
			eventParams.putString("eventAction", "NPSDismissed");
			eventParams.putString("isVehicleUnlockedDuringBooking", String.valueOf(PreferenceHelper.getInstance().isBookingVehicleUnlocked(booking.getId())));

			trackEvent(eventParams);
		}
	}

	/**
	 * Only the first usage type is reported; a null or empty list gives "Null".
	 */
	public static String getUsageType(SearchBooking booking) {
		if ((booking != null) && (booking.getUsageTypes() != null) && !booking.getUsageTypes().isEmpty()) {
			return booking.getUsageTypes().get(0);
		}
		return "Null";
	}

	/**
	 * Reports the enum name of the car sharing usage type, or "Null" when any link in the chain is
	 * missing.
	 */
	public static String getUsageType(AbstractBooking booking) {
		if ((booking != null) && (booking.getCarSharingInfo() != null) && (booking.getCarSharingInfo().getUsageType() != null)) {
			return booking.getCarSharingInfo().getUsageType().name();
		}
		return "Null";
	}

	/**
	 * Formats with a pattern that includes milliseconds and the zone offset, and returns null
	 * rather than "Null" when the date is missing.
	 */
	public static String getStartDate(SearchBooking booking) {
		if ((booking != null) && (booking.getStart() != null) && (booking.getStart().getDate() != null)) {
			return booking.getStart().getDate().toString("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");
		}
		return null;
	}

	/**
	 * Returns the raw DateTime for duration arithmetic. The result is null when the start is
	 * missing, and can also be null when the start has no date.
	 */
	public static DateTime getStartDate(AbstractBooking booking) {
		if ((booking != null) && (booking.getStart() != null)) {
			return booking.getStart().getDate();
		}
		return null;
	}

	/**
	 * Each link down to the formatted address is checked, so any missing part gives "Null".
	 */
	public static String getStartAddress(SearchBooking booking) {
		if ((booking != null) && (booking.getStart() != null)
				&& (booking.getStart().getAddress() != null) && (booking.getStart().getAddress().getFormattedAddress() != null)) {
			return booking.getStart().getAddress().getFormattedAddress();
		}
		return "Null";
	}

	public static String getStartSite(SearchBooking booking) {
		if ((booking != null) && (booking.getStart() != null) && (booking.getStart().getSiteId() != null)) {
			return booking.getStart().getSiteId();
		}
		return "Null";
	}

	public static String getEndDate(SearchBooking booking) {
		if ((booking != null) && (booking.getEnd() != null) && (booking.getEnd().getDate() != null)) {
			return booking.getEnd().getDate().toString("yyyy-MM-dd'T'HH:mm:ss.SSSZZ");
		}
		return null;
	}

	/**
	 * Feeds getDurationInMinutes for the extend events; a null result there yields a duration of
	 * 0.
	 */
	public static DateTime getEndDate(AbstractBooking booking) {
		if ((booking != null) && (booking.getEnd() != null)) {
			return booking.getEnd().getDate();
		}
		return null;
	}

	public static String getEndAddress(SearchBooking booking) {
		if ((booking != null) && (booking.getEnd() != null)
				&& (booking.getEnd().getAddress() != null) && (booking.getEnd().getAddress().getFormattedAddress() != null)) {
			return booking.getEnd().getAddress().getFormattedAddress();
		}
		return "Null";
	}

	public static String getEndSite(SearchBooking booking) {
		if ((booking != null) && (booking.getEnd() != null) && (booking.getEnd().getSiteId() != null)) {
			return booking.getEnd().getSiteId();
		}
		return "Null";
	}

	/**
	 * Reports the fuel type enum name, or "Null" when the vehicle or its fuel type is missing.
	 */
	public static String getFuelType(AbstractBooking booking) {
		if ((booking != null) && (booking.getVehicle() != null) && (booking.getVehicle().getFuelType() != null)) {
			return booking.getVehicle().getFuelType().name();
		}
		return "Null";
	}

	public static String getVehicleCategory(AbstractBooking booking) {
		if ((booking != null) && (booking.getVehicle() != null) && (booking.getVehicle().getType() != null)) {
			return booking.getVehicle().getType();
		}
		return "Null";
	}

	/**
	 * Only the parking object is checked, so a parking whose id is null returns null instead of
	 * "Null".
	 */
	public static String getStartParking(AbstractBooking booking) {
		if ((booking != null) && (booking.getStart() != null) && (booking.getStart().getParking() != null)) {
			return booking.getStart().getParking().getId();
		}
		return "Null";
	}

	public static String getEndParking(AbstractBooking booking) {
		if ((booking != null) && (booking.getEnd() != null) && (booking.getEnd().getParking() != null)) {
			return booking.getEnd().getParking().getId();
		}
		return "Null";
	}
}
