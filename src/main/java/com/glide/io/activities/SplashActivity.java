/*
 * Routes launches and notification taps. An opened notification is tracked first. A missing stored
 * token or member then sends the user to AuthentActivity. Otherwise the stored member goes into
 * the session, profiles start loading, and MainActivity opens only after the upcoming-bookings
 * refresh returns. A 401 from that refresh logs the user out instead.
 */
package com.glide.io.activities;

import android.content.Intent;
import android.os.Bundle;

import com.glide.io.models.SessionData;
import com.glide.io.models.account.Member;
import com.glide.io.models.booking.Error;
import com.glide.io.models.booking.MemberBookingsResponse;
import com.glide.io.network.ApiService;
import com.glide.io.utils.PreferenceHelper;
import com.glide.io.utils.analytics.TrackingUtils;
import com.glide.io.utils.notifications.NotificationsConstants;

import app.support.util.AppUtils;

/**
 * The launcher, and the screen every notification opens: the sign-in screen when nobody is signed in, else the main
 * screen (on the tab asked for, with the notification's booking), and the trip rating when a reminder asks for it.
 */
public class SplashActivity extends BaseActivity {

    public static final String PARAM_NPS_BOOKING_ID = "npsBookingId";

    @Override
    public Bundle getScreenTrackingParams() {
        return AppUtils.createStringBundle("pageTopCategory", "SplashScreen", "screenName", "SplashScreen");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A rating reminder may carry only the booking id and no type, so it is tracked under the
        // NPS notification type.
        if (intent.hasExtra(NotificationsConstants.NOTIFICATION_EXTRA_TYPE) || intent.hasExtra(PARAM_NPS_BOOKING_ID)) {
            String type = intent.getStringExtra(NotificationsConstants.NOTIFICATION_EXTRA_TYPE);
            TrackingUtils.trackOpenedPushNotificationEvent(type != null ? type : NotificationsConstants.NOTIFICATION_EXTRA_NPS_NOTIFICATION);
        }

        Member member = PreferenceHelper.getInstance().getMember();
        // A token and a stored member are both required; either one missing counts as signed out.
        if (PreferenceHelper.getInstance().getToken() == null || member == null) {
            startActivity(new Intent(this, AuthentActivity.class));
            finish();
            return;
        }
        SessionData.getInstance().setMember(member);
        // Profiles load without being waited for; only the bookings refresh holds back the next
        // screen.
        ApiService.getInstance(this).loadProfiles();
        SessionData.getInstance().refreshUpcomingBookings(this, new ApiService.ApiResult<MemberBookingsResponse>() {
            @Override
            public void success(MemberBookingsResponse result) {
                openMainScreen();
            }

            @Override
            public void error(Error error) {
                // Only a 401 logs out; any other error, or a null one, still opens the main
                // screen.
                if (error != null && error.getStatus() == 401) {
                    PreferenceHelper.getInstance().logoutUser(SplashActivity.this);
                    finish();
                } else {
                    openMainScreen();
                }
            }
        });
    }

    private void openMainScreen() {
        // All extras of the launch intent are forwarded, so MainActivity receives the
        // notification's booking id and tab.
        Intent main = new Intent(this, MainActivity.class).putExtras(getIntent());
        // A notification with a booking id but no tab opens the upcoming bookings tab; an explicit
        // tab takes precedence.
        if (!main.hasExtra(MainActivity.PARAM_TAB_TO_SHOW) && main.hasExtra(NotificationsConstants.NOTIFICATION_EXTRA_BOOKING_ID)) {
            main.putExtra(MainActivity.PARAM_TAB_TO_SHOW, MainActivity.TAB_TO_SHOW_BOOKINGS_UPCOMING);
        }
        String npsBookingId = getIntent().getStringExtra(PARAM_NPS_BOOKING_ID);
        if (npsBookingId != null) {
            Intent nps = new Intent(this, NPSActivity.class).putExtra(NPSActivity.PARAM_BOOKING_ID, npsBookingId);
            // startActivities stacks both screens, with NPSActivity on top and MainActivity
            // beneath it for back.
            startActivities(new Intent[] {main, nps});
        } else {
            startActivity(main);
        }
        finish();
    }
}
