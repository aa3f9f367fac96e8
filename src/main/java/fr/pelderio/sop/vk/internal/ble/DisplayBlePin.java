/*
 * Shows a PIN to the user by copying it to the clipboard and posting a high-importance
 * notification, and removes that notification later. display() obtains the channel from
 * getNotificationChannel, which registers it on Android O and later. display() and remove() use
 * the same fixed notification ID, so a new PIN replaces the previous notification and remove()
 * cancels whichever one is shown.
 */
package fr.pelderio.sop.vk.internal.ble;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import fr.pelderio.sop.vk.R;

public class DisplayBlePin {

    public static final String TAG = "DisplayBlePin";

    public static final String CHANNEL_ID = "fr.pelderio.sop.vk.VK_NOTIF_PIN_CHANNEL";
    /**
     * Android keeps the importance given when the channel was first created, so changing this
     * constant does not affect a channel that already exists.
     */
    public static final int CHANNEL_IMPORTANCE = NotificationManager.IMPORTANCE_HIGH;

    public static final int BASE_NOTIFICATION_ID = 19811981;

    @TargetApi(Build.VERSION_CODES.O)
    public static String getNotificationChannel(Context context) {
        // Stays null below Android O, where NotificationCompat ignores the channel ID.
        String channelId = null;
        int version = android.os.Build.VERSION.SDK_INT;
        if (version >= android.os.Build.VERSION_CODES.O) {
            String channelName = context.getString(R.string.channel_name);
            String channelDesc = context.getString(R.string.channel_description);
            channelId = CHANNEL_ID;
            NotificationChannel notificationChannel = new NotificationChannel(
                    channelId, channelName, CHANNEL_IMPORTANCE);
            notificationChannel.setDescription(channelDesc);

            Log.i(TAG, "Create notification channel");

            NotificationManager notificationManager =
                    context.getSystemService(NotificationManager.class);
            // Runs on every display; re-creating an existing channel only updates its name and
            // description.
            notificationManager.createNotificationChannel(notificationChannel);
        }
        return channelId;
    }

    public static void display(Context context, String pin) {

        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The PIN is copied under the label "Pin code", replacing whatever the clipboard held.
        ClipData clip = ClipData.newPlainText("Pin code", pin);
        clipboard.setPrimaryClip(clip);

        String title = context.getString(R.string.notif_display_pin_ble_title, pin);
        String desc = context.getString(R.string.notif_display_pin_ble_description, pin);

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, getNotificationChannel(context))
                        .setContentTitle(title)
                        .setContentText(Html.fromHtml(desc))
                        .setSmallIcon(R.drawable.ic_lock_open_black_24dp);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(BASE_NOTIFICATION_ID, builder.build());
    }

    public static void remove(Context context) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.cancel(BASE_NOTIFICATION_ID);
    }
}
