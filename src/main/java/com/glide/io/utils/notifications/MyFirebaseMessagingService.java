/*
 * Turns incoming push messages into local notifications. onMessageReceived first hands each
 * message to the superclass, then showNotification drops it if its topic fails
 * NotificationsUtils.isTopicValid or it has no notification payload. Otherwise it posts a booking
 * notification when the type is the booking type and a booking id is present, or a general
 * notification in every other case, both marked as remote. The resolved type, possibly null, is
 * then reported to TrackingUtils. onNewToken only forwards to the superclass.
 */
package com.glide.io.utils.notifications;

import android.content.Context;

import androidx.annotation.NonNull;

import com.glide.io.utils.analytics.TrackingUtils;
import com.google.firebase.messaging.RemoteMessage;
import com.obvobex.sdk.MIBFirebaseService;

public class MyFirebaseMessagingService extends MIBFirebaseService {


    private void showNotification(RemoteMessage remoteMessage){
        if (remoteMessage == null)
            return ;

        String topic = remoteMessage.getData().get(NotificationsConstants.NOTIFICATION_EXTRA_TOPIC);
        // A missing topic passes this check, while a member topic for someone other than the
        // stored member is rejected and unsubscribed from inside isTopicValid.
        if(!NotificationsUtils.isTopicValid(topic))
            return;

        RemoteMessage.Notification notification = remoteMessage.getNotification();
        if (notification == null)
            return;
        Context context = getApplicationContext();

        String type = null;
        if (remoteMessage.getData() != null)
            type = remoteMessage.getData().get(NotificationsConstants.NOTIFICATION_EXTRA_TYPE);
        if (NotificationsConstants.NOTIFICATION_TYPE_BOOKING.equals(type) && remoteMessage.getData() != null && remoteMessage.getData().containsKey(NotificationsConstants.NOTIFICATION_EXTRA_BOOKING_ID)){
            //prepare data for a booking notification
            String bookingId = remoteMessage.getData().get(NotificationsConstants.NOTIFICATION_EXTRA_BOOKING_ID);

            NotificationsUtils.showBookingNotification(context, bookingId, notification.getTitle(), notification.getBody(), true);

        } else {
            //prepare data for a general notification
            NotificationsUtils.showGeneralNotification(context, notification.getTitle(), notification.getBody(), type, true);
        }

        // Reached only after a notification was posted, since each early return above also skips
        // tracking.
        TrackingUtils.trackReceivedPushNotificationEvent(type);
    }


    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        showNotification(remoteMessage);
    }


    @Override
    public void onNewToken(@NonNull String newToken) {
        super.onNewToken(newToken);
    }
}
