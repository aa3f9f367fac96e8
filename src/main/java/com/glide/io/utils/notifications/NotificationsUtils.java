/*
 * Static helpers for the package's notifications. They build broadcast PendingIntents and
 * AlarmManager alarms for the delayed NPS and finish-booking reminders, which
 * NotificationBookingReceiver later turns into notifications. A shared builder sets up the channel
 * and the look, and one show method per notification kind attaches a SplashActivity tap intent and
 * posts under a fresh id. The file also covers topic subscription and the check that a pushed
 * member topic belongs to the stored member.
 */
package com.glide.io.utils.notifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.RemoteViews;

import com.glide.io.R;
import com.glide.io.activities.SplashActivity;
import com.glide.io.models.account.Member;
import com.glide.io.models.booking.Booking;
import com.glide.io.utils.PreferenceHelper;
import com.glide.io.utils.ThemeUtils;
import com.google.firebase.messaging.FirebaseMessaging;

import app.support.util.AppUtils;

import java.util.Date;
import java.util.Random;

public class NotificationsUtils {

    // Request codes
    public static final int REQUEST_CODE_NPS = 769;
    /**
     * Each reminder kind uses one fixed request code, and intent matching ignores extras. A new
     * PendingIntent of the same kind therefore replaces or cancels the earlier one instead of
     * adding a second.
     */
    public static final int REQUEST_CODE_FINISH_BOOKING_REMINDER = 655;


    /**
     * FLAG_CANCEL_CURRENT invalidates any earlier NPS PendingIntent before building a new one that
     * carries this booking id.
     */
    public static PendingIntent npsReminderIntent(Context context, String bookingId){
        Intent npsIntent = new Intent(context, NotificationBookingReceiver.class);
        npsIntent.putExtra(NotificationsConstants.NOTIFICATION_EXTRA_TYPE, NotificationsConstants.NOTIFICATION_TYPE_NPS);
        npsIntent.putExtra(NotificationsConstants.NOTIFICATION_EXTRA_BOOKING_ID, bookingId);
        return PendingIntent.getBroadcast(
                context,
                NotificationsUtils.REQUEST_CODE_NPS,
                npsIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * FLAG_UPDATE_CURRENT keeps the same PendingIntent and overwrites its booking id. Because
     * matching ignores extras, cancelFinishBookingReminderNotification removes the pending
     * reminder whichever booking it was for.
     */
    public static PendingIntent finishBookingReminderIntent(Context context, String bookingId){
        Intent reminderIntent = new Intent(context, NotificationBookingReceiver.class);
        reminderIntent.putExtra(NotificationsConstants.NOTIFICATION_EXTRA_TYPE, NotificationsConstants.NOTIFICATION_TYPE_FINISH_BOOKING_REMINDER);
        reminderIntent.putExtra(NotificationsConstants.NOTIFICATION_EXTRA_BOOKING_ID, bookingId);

        return PendingIntent.getBroadcast(
                context,
                NotificationsUtils.REQUEST_CODE_FINISH_BOOKING_REMINDER,
                reminderIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }



    public static void scheduleNpsNotification(Context context, String bookingId){
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null)
            return;

        // For example, a draw of 6 gives 11 minutes, which is 660000 ms after now.
        int minutesDelay = new Random().nextInt(11) + 5; // between 5 and 15 minutes delay

        // ELAPSED_REALTIME_WAKEUP counts from boot, including time asleep, and may wake the
        // device; on newer Android releases set() lets the system deliver somewhat later than
        // asked.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + minutesDelay * 60 * 1000,
                npsReminderIntent(context, bookingId));

    }

    public static void scheduleFinishBookingReminderNotification(Context context, String bookingId) {
        // Cancelling first keeps at most one pending reminder, moved to five minutes after the
        // latest call.
        cancelFinishBookingReminderNotification(context, bookingId);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null)
            return;

        long minutesDelay = 5;
        // 5 * 60 * 1000 = 300000 ms, computed in long.
        long milliseconds = minutesDelay * 60 * 1000;

        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + milliseconds,
                finishBookingReminderIntent(context, bookingId));
    }




    public static void cancelFinishBookingReminderNotification(Context context, String bookingId) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null)
            alarmManager.cancel(finishBookingReminderIntent(context, bookingId));
    }


    /**
     * Returns null when the notification service is unavailable, and each show method then posts
     * nothing. On Android O and later the channel is created on every call; re-creating an
     * existing channel id keeps its current settings, so the sound, light and vibration here take
     * effect only the first time. Older versions set the same effects directly on the builder.
     */
    public static Notification.Builder createNotificationBuilder(Context context, String channelId, String channelTitle, String contentTitle, String contentText){
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null){
            Notification.Builder builder = new Notification.Builder(context);
            builder.setContentTitle(contentTitle);
            builder.setContentText(contentText);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel channel = new NotificationChannel(channelId, channelTitle, importance);
                // Configure the notification channel.
                channel.enableLights(true);
                channel.setLightColor(Color.GREEN);
                // Timings in ms: wait 0, vibrate 200, pause 100, vibrate 200.
                channel.setVibrationPattern(new long[]{0, 200, 100, 200});
                channel.enableVibration(true);
                channel.setSound(Settings.System.DEFAULT_NOTIFICATION_URI, Notification.AUDIO_ATTRIBUTES_DEFAULT);
                notificationManager.createNotificationChannel(channel);

                builder.setChannelId(channelId);
            } else {
                builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
                builder.setVibrate(new long[]{0, 200, 100, 200});
                // Green light, on for 1000 ms and off for 2000 ms.
                builder.setLights(Color.GREEN, 1000, 2000);
            }

            builder.setSmallIcon(ThemeUtils.getNotificationIcon());
            builder.setColor(context.getResources().getColor(ThemeUtils.getNotificationTinColor()));
            // Tapping the notification also dismisses it.
            builder.setAutoCancel(true);

            return builder;
        }
        return null;
    }



    /**
     * Tapping opens SplashActivity with the booking id, the booking type and the isRemote flag as
     * extras.
     */
    public static void showBookingNotification(Context context, String bookingId, String title, String message, boolean isRemote){
        Notification.Builder builder = createNotificationBuilder(context,
                NotificationsConstants.CHANNEL_ID_BOOKING,
                context.getString(R.string.tab_booking),
                title, message
        );

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null && builder != null){
            final Intent notificationIntent = new Intent(context, SplashActivity.class);
            notificationIntent.putExtra(NotificationsConstants.NOTIFICATION_EXTRA_BOOKING_ID, bookingId);
            notificationIntent.putExtra(NotificationsConstants.NOTIFICATION_EXTRA_TYPE, NotificationsConstants.NOTIFICATION_TYPE_BOOKING);
            notificationIntent.putExtra(NotificationsConstants.NOTIFICATION_EXTRA_IS_REMOTE, isRemote);
            // A random request code keeps this content intent distinct from those of notifications
            // already shown, so FLAG_CANCEL_CURRENT does not disturb them.
            builder.setContentIntent(PendingIntent.getActivity(context, new Random().nextInt() + 1, // random number
                    notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT));

            Notification notification = builder.build();
            // Casting the millisecond clock to int keeps its low 32 bits; the id is not stored, so
            // this notification cannot later be updated or cancelled by id.
            int notificationId = (int)new Date().getTime(); // id will be always different
            notificationManager.notify(notificationId, notification);
        }
    }

    /**
     * Posted from the NPS alarm; the title includes the app name, and the body is left null so the
     * expanded text below carries the message.
     */
    public static void showNpsNotification(Context context, String bookingId){
        final String appName = ThemeUtils.getAppName(context);

        Notification.Builder builder = createNotificationBuilder(context,
                NotificationsConstants.CHANNEL_ID_BOOKING,
                context.getString(R.string.tab_booking),
                context.getString(R.string.nps_notification_title, appName),
                null
        );

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null && builder != null){

            String npsNotificationText = context.getString(R.string.nps_recommend_service_notification, appName);

            // From Android N a custom layout shows the full text in the expanded view; older
            // versions split it across two inbox-style lines.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                RemoteViews contentView = new RemoteViews(context.getPackageName(), ThemeUtils.getNotificationCustomLayout());
                contentView.setTextViewText(R.id.tv_title, npsNotificationText);
                builder.setCustomBigContentView(contentView);
            } else {

                Notification.InboxStyle inboxStyle = new Notification.InboxStyle();

                Pair<String, String> pairText = NotificationsUtils.splitTextTo2Lines(npsNotificationText);
                inboxStyle.addLine(pairText.first); // first line
                inboxStyle.addLine(pairText.second); // second line

                builder.setStyle(inboxStyle);
            }

            // following intent redirects user to the splash screen
            final Intent notificationIntent = new Intent(context, SplashActivity.class);
            // This uses the literal key npsBookingId rather than the shared booking id key, so
            // whatever reads this intent must use that exact key.
            notificationIntent.putExtra("npsBookingId", bookingId); // pass the bookingId to the splash
            builder.setContentIntent(PendingIntent.getActivity(context, new Random().nextInt() + 1, // random number
                    notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT));

            Notification notification = builder.build();
            int notificationId = (int)new Date().getTime(); // id will be always different
            notificationManager.notify(notificationId, notification);
        }
    }

    /**
     * Body text is set only for private bookings; other bookings show just the title.
     */
    public static void showFinishBookingReminderNotification(Context context, Booking booking){
        Notification.Builder builder = createNotificationBuilder(context,
                NotificationsConstants.CHANNEL_ID_BOOKING,
                context.getString(R.string.tab_booking),
                context.getString(R.string.finish_booking_notif_title),
                booking.isPrivate() ? context.getString(R.string.finish_booking_notif_body) : null
        );

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null && builder != null){
            // following intent redirects user to the splash screen
            final Intent notificationIntent = new Intent(context, SplashActivity.class);
            notificationIntent.putExtra(NotificationsConstants.NOTIFICATION_EXTRA_BOOKING_ID, booking.getId()); // pass the bookingId to the splash
            builder.setContentIntent(PendingIntent.getActivity(context, new Random().nextInt() + 1, // random number
                    notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT));

            Notification notification = builder.build();
            int notificationId = (int)new Date().getTime(); // id will be always different
            notificationManager.notify(notificationId, notification);
        }
    }


    /**
     * Uses the general channel, and the tap intent carries the type (possibly null) and isRemote
     * but no booking id.
     */
    public static void showGeneralNotification(Context context, String title, String message, String type, boolean isRemote){
        Notification.Builder builder = createNotificationBuilder(context,
                NotificationsConstants.CHANNEL_ID_GENERAL,
                context.getString(R.string.action_notifications),
                title, message
        );

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null && builder != null){

            final Intent notificationIntent = new Intent(context, SplashActivity.class);
            notificationIntent.putExtra(NotificationsConstants.NOTIFICATION_EXTRA_TYPE, type);
            notificationIntent.putExtra(NotificationsConstants.NOTIFICATION_EXTRA_IS_REMOTE, isRemote);

            builder.setContentIntent(PendingIntent.getActivity(context, new Random().nextInt() + 1, // random number
                    notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT));

            Notification notification = builder.build();
            int notificationId = (int)new Date().getTime(); // id will be always different
            notificationManager.notify(notificationId, notification);
        }
    }

    // util functions

    /**
     * Slides provided text until space is found in the middle of the text
     * @param str text to split
     * @return a pair containing two lines of text (the splitting space belongs to neither line)
     */
    public static Pair<String, String> splitTextTo2Lines(String str){
        // Starts at the midpoint and scans right to the first space. For "ab cd ef" (length 8) the
        // scan starts at index 4 ('d') and stops at 5, giving "ab cd" and "ef". If no space
        // follows the midpoint, line1 is the whole string and line2 is empty; str must be
        // non-null.
        int whitespaceIndex = str.length() / 2;
        while (whitespaceIndex < str.length() && str.charAt(whitespaceIndex) != ' ')
            whitespaceIndex++;

        String line1 = str.substring(0, whitespaceIndex);
        whitespaceIndex++;
        // The increment skips the space, and the bound check covers the no-space case where the
        // index is already one past the end.
        String line2 = whitespaceIndex <= str.length() ? str.substring(whitespaceIndex) : "";

        return new Pair<>(line1, line2);
    }


    /**
     * Returns the prefix followed by the id, or null for a null or empty id.
     */
    public static String getMemberTopicName(String memberId){
        if (!TextUtils.isEmpty(memberId))
            return AppUtils.concatTwoStrings(NotificationsConstants.NOTIFICATION_MEMBER_TOPIC_PREFIX, memberId);
        return null;
    }

    public static void subscribeToMemberTopic(String memberId){
        // The subscription runs asynchronously and its returned task is not observed.
        FirebaseMessaging.getInstance().subscribeToTopic(NotificationsConstants.NOTIFICATION_MEMBER_TOPIC_PREFIX + memberId);
    }

    public static void unsubscribeFromTopic(String topic){
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
    }

    public static void unsubscribeFromMemberTopic(String memberId){
        unsubscribeFromTopic(getMemberTopicName(memberId));
    }


    /**
     * Topics without the member prefix, including null or empty ones, are accepted. A member topic
     * is valid only if it equals the stored member's topic name; otherwise, including when no
     * member is stored, the device unsubscribes from it. For example, with stored member id "42",
     * member_topic_42 passes, while member_topic_7 is rejected and unsubscribed.
     */
    public static boolean isTopicValid(String topic){
        boolean isValid = true;
        if (!TextUtils.isEmpty(topic) && topic.startsWith(NotificationsConstants.NOTIFICATION_MEMBER_TOPIC_PREFIX)){
            Member member = PreferenceHelper.getInstance().getMember();
            isValid = (member != null && topic.equals(getMemberTopicName(member.getId())));
            if (!isValid)
                unsubscribeFromTopic(topic);
        }
        return isValid;
    }
}
