/*
 * Builds the library's default notifications: one per car, whose text and buttons follow the car's
 * state, and a generic one. Each notification comes paired with an ID taken from a table of four
 * slots starting at 2000. Repeated calls for the same car therefore reuse its ID, so the system
 * replaces that notification instead of adding another. On Android O and later the constructor
 * also registers the low-importance channel the builders post to.
 */
package fr.pelderio.sop.vk.internal;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.util.Pair;

import androidx.core.app.NotificationCompat;

import fr.pelderio.sop.vk.R;
import fr.pelderio.sop.vk.VirtualKeyManager;
import fr.pelderio.sop.vk.VirtualKeyNotificationFactory;

@SuppressWarnings("WeakerAccess")
public class VirtualKeyNotificationDefault extends VirtualKeyNotificationFactory {
    public static final String TAG = "VKNotifDef";

    public static final int DEFAULT_CHANNEL_IMPORTANCE = NotificationManager.IMPORTANCE_LOW;
    public static final String DEFAULT_CHANNEL_ID = "fr.pelderio.sop.vk.VK_NOTIF_CHANNEL";
    public static final int DEFAULT_BASE_NOTIFICATION_ID = 2000;
    public static final int DEFAULT_NUMBER_NOTIFICATION_MAX = 4;

    public final Context mContext;
    public final String mChannelId;
    public final int mBaseNotificationId;

    /**
     * Slot i holds the car ID that owns notification ID base + i; null marks a free slot.
     */
    public final String[] mNotifId2CarId = new String[DEFAULT_NUMBER_NOTIFICATION_MAX];

    /**
     * Re-creating an existing channel ID only updates its name and description. Below O there are
     * no channels, so null is returned and NotificationCompat ignores it.
     */
    public static String getNotificationChannel(final Context context) {
        String channelId = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final String name = context.getString(R.string.channel_name);
            final String description = context.getString(R.string.channel_description);
            channelId = DEFAULT_CHANNEL_ID;
            final NotificationChannel channel = new NotificationChannel(channelId, name, DEFAULT_CHANNEL_IMPORTANCE);
            channel.setDescription(description);
            Log.i(TAG, "Create notification channel");
            final NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
        return channelId;
    }


    public VirtualKeyNotificationDefault(final Context context) {
        super(context);

        mContext = context;
        mChannelId = getNotificationChannel(context);
        mBaseNotificationId = DEFAULT_BASE_NOTIFICATION_ID;
    }

    /**
     * Scans the whole table before claiming a slot, so a match later in the table wins over an
     * earlier free one; e.g. with slots {A, null, B, null}, B gets 2002 and a new C claims slot 1,
     * giving 2001. With all four slots held by other IDs it returns 0.
     */
    private int getNotificationIdForCarId(final String carId) {
        int freeIndex = -1;
        for (int i = 0; i < mNotifId2CarId.length; ++i) {
            if (mNotifId2CarId[i] == null && freeIndex < 0)
                freeIndex = i;
            else if (carId.equals(mNotifId2CarId[i]))
                return mBaseNotificationId + i;
        }
        if (freeIndex >= 0) {
            mNotifId2CarId[freeIndex] = carId;
            return mBaseNotificationId + freeIndex;
        }
        return 0;
    }

    @Override
    public Pair<Notification, Integer> getCarNotification(String carId, String carName, int carState) {
        final String title = mContext.getString(R.string.notif_car_name);
        String text;
        // State 1 means ready and 2 means started; any other value, negatives included, falls to
        // the waiting text.
        switch (carState) {
            default:
                text = mContext.getString(R.string.notif_car_description_wait, carName);
                break;
            case 1:
                text = mContext.getString(R.string.notif_car_description_ready, carName);
                break;
            case 2:
                text = mContext.getString(R.string.notif_car_description_start, carName);
                break;
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, mChannelId)
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(R.drawable.ic_lock_open_black_24dp);
        // Only the ready state gets unlock and lock buttons; both pending intents are requested
        // from the manager with code 0 and the car ID.
        if (carState == 1) {
            builder.addAction(R.drawable.ic_lock_open_black_24dp,
                    mContext.getString(R.string.action_unlock),
                    VirtualKeyManager.getInstance().getPendingUnlockIntent(0, carId))
                    .addAction(R.drawable.ic_lock_outline_black_24dp,
                            mContext.getString(R.string.action_lock),
                            VirtualKeyManager.getInstance().getPendingLockIntent(0, carId));
        }
        // The slot lookup runs after the build, so a car takes a slot only when its notification
        // is produced.
        return new Pair<Notification, Integer>(builder.build(), getNotificationIdForCarId(carId));
    }

    @Override
    public Pair<Notification, Integer> getGenericNotification() {
        final String title = mContext.getString(R.string.notif_generic_name);
        final String text = mContext.getString(R.string.notif_generic_description);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, mChannelId)
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(R.drawable.ic_lock_open_black_24dp);
        // The generic notification claims a slot under the key "default", sharing the four slots
        // with cars.
        return new Pair<Notification, Integer>(builder.build(), getNotificationIdForCarId("default"));
    }
}
