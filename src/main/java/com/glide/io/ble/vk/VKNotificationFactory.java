/*
 * Supplies the notification that the virtual-key library's factory base class asks for. The
 * constructor registers a low-importance channel on Android 8.0 and above and keeps its id.
 * getGenericNotification then builds a notification on that channel, with the app name as its
 * title and a fixed string resource as its text.
 */
package com.glide.io.ble.vk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.glide.io.R;
import com.glide.io.utils.ThemeUtils;

import fr.pelderio.sop.vk.VirtualKeyNotificationFactory;

import java.util.Random;

/**
 * Builds the notifications shown by the {@link fr.pelderio.sop.vk.VirtualKeyNotificationFactory} virtual key service.
 */
public class VKNotificationFactory extends VirtualKeyNotificationFactory {

    public final Context mContext;

    /**
     * Null below Android 8.0, where channels do not exist and NotificationCompat ignores the
     * channel id.
     */
    public final String mChannelId;

    public VKNotificationFactory(@NonNull Context context) {
        super(context);
        mContext = context;
        mChannelId = getNotificationChannel(context);
    }

    @Nullable
    public static String getNotificationChannel(Context context) {
        String channelId = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = ThemeUtils.getAppName(context);
            String channelDescription = "";
            int importance = NotificationManager.IMPORTANCE_LOW;
            channelId = DEFAULT_CHANNEL_ID;
            NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);
            mChannel.setDescription(channelDescription);
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel);
            }
        }
        return channelId;
    }

    @NonNull
    @Override
    public Pair<Notification, Integer> getGenericNotification() {
        String title = ThemeUtils.getAppName(mContext);
        String text = mContext.getString(R.string.vk_notif_text);
        final NotificationCompat.Builder builder;
        builder = new NotificationCompat.Builder(mContext, mChannelId)
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(ThemeUtils.getNotificationIcon());
        // The notification id is drawn again on each call from 0 to 9999, so two calls can return
        // different ids or the same one.
        return new Pair<>(builder.build(), new Random().nextInt(10000));
    }

    public static final String DEFAULT_CHANNEL_ID ="com.rcimobility.engie.carsharing.VK_NOTIF_CHANNEL";
}
