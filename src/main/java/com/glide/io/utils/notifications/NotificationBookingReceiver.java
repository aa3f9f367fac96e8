/*
 * Handles the alarms that NotificationsUtils schedules and branches on the type extra, ignoring
 * any other type. An NPS alarm posts the NPS notification when its booking id is non-empty. A
 * finish-booking reminder fires only if the stored in-progress booking has the same id and still
 * reports in progress, so a booking that was finished or replaced in the meantime produces no
 * notification.
 */
package com.glide.io.utils.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.glide.io.models.booking.Booking;
import com.glide.io.utils.PreferenceHelper;

public class NotificationBookingReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        String type = intent.getStringExtra(NotificationsConstants.NOTIFICATION_EXTRA_TYPE);

        if(NotificationsConstants.NOTIFICATION_TYPE_NPS.equals(type)){
            String bookingId = intent.getStringExtra(NotificationsConstants.NOTIFICATION_EXTRA_BOOKING_ID);
            if(!TextUtils.isEmpty(bookingId))
                NotificationsUtils.showNpsNotification(context, bookingId);
        }
        else if (NotificationsConstants.NOTIFICATION_TYPE_FINISH_BOOKING_REMINDER.equals(type)){
            String bookingId = intent.getStringExtra(NotificationsConstants.NOTIFICATION_EXTRA_BOOKING_ID);
            if(TextUtils.isEmpty(bookingId))
                return;

            PreferenceHelper preferenceHelper = PreferenceHelper.getInstance();
            Booking booking = preferenceHelper.getBookingInProgress();
            if (booking != null && bookingId.equals(booking.getId()) && booking.isInProgress())
                NotificationsUtils.showFinishBookingReminderNotification(context, booking);
        }
    }
}
