/*
 * Inflates a layout of a shadow and four buttons; Modify is handled here, while Unlock, Lock and
 * Finish are forwarded to the listener. init must be called with a booking to pick which buttons
 * show, from its allowed actions and whether it is in progress, and the whole view is hidden when
 * none is left. In list mode the choice narrows further using the booking's main action name and a
 * saved per-booking unlocked flag.
 */
package com.glide.io.views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.glide.io.R;
import com.glide.io.activities.MainActivity;
import com.glide.io.models.SessionData;
import com.glide.io.models.booking.Booking;
import com.glide.io.models.booking.BookingActions;
import com.glide.io.utils.PreferenceHelper;
import com.glide.io.utils.analytics.TrackingUtils;

/**
 * The actions a member can take on a booking: modify it before it starts, unlock/lock the vehicle during it,
 * finish it. Only the actions the booking allows are shown; in a list only the main one.
 */
public class BookingButtonsView extends LinearLayout {

    public View topShadow;
    public Button btnModify;
    public Button btnUnlock;
    public Button btnLock;
    public Button btnFinish;

    /**
     * Both stay null until init, and until then taps do nothing.
     */
    public Booking booking;
    public OnBookingButtonsViewListener listener;

    public BookingButtonsView(Context context) {
        super(context);
        inflate(context);
    }

    public BookingButtonsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context);
    }

    public BookingButtonsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context);
    }

    /**
     * Run by every constructor; the layout is attached to this view, so its buttons are children
     * found by id.
     */
    private void inflate(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.layout_booking_buttons_view, this, true);

        topShadow = findViewById(R.id.booking_buttons_top_shadow);
        btnModify = findViewById(R.id.booking_buttons_btn_modify);
        btnUnlock = findViewById(R.id.booking_buttons_btn_unlock);
        btnLock = findViewById(R.id.booking_buttons_btn_lock);
        btnFinish = findViewById(R.id.booking_buttons_btn_finish);

        btnModify.setOnClickListener(v -> modifyBooking());
        // Checked on each tap, since the listener may be null or replaced by a later init.
        btnUnlock.setOnClickListener(v -> {
            if (listener != null) {
                listener.onUnlockTapped();
            }
        });
        btnLock.setOnClickListener(v -> {
            if (listener != null) {
                listener.onLockTapped();
            }
        });
        btnFinish.setOnClickListener(v -> {
            if (listener != null) {
                listener.onFinishTapped();
            }
        });
    }

    /**
     * @param booking         booking whose allowed actions are shown
     * @param onlyMainAction  true in a list of bookings: only the booking's main action is shown
     * @param listener        receives the taps
     */
    public void init(Booking booking, boolean onlyMainAction, OnBookingButtonsViewListener listener) {
        this.booking = booking;
        this.listener = listener;

        boolean modify = false;
        boolean unlock = false;
        boolean lock = false;
        boolean finish = false;

        // With no booking or no actions every flag stays false and the view is hidden.
        if (booking != null && booking.hasActions()) {
            BookingActions actions = booking.getAllowedActions();
            // Not in progress: Modify if updating is allowed, Unlock if starting or lock/unlock is
            // allowed, no Lock or Finish. In progress: no Modify, and Lock and Finish only when
            // allowed.
            modify = actions.isUpdate() && !booking.isInProgress();
            unlock = actions.isStart() || actions.isLockUnlock();
            lock = actions.isLockUnlock() && booking.isInProgress();
            finish = actions.isEnd() && booking.isInProgress();

            // Example: an in-progress booking allowing lock/unlock and end shows only Finish when
            // its vehicle is saved as unlocked, else only Unlock; Lock never shows in a list.
            if (onlyMainAction) {
                String mainAction = booking.getAnalyticsMainAction();
                boolean unlocked = PreferenceHelper.getInstance().isBookingVehicleUnlocked(booking.getId());
                modify = modify && "CancelModify".equals(mainAction);
                finish = finish && unlocked;
                unlock = unlock && !finish;
                lock = false;
            }
        }

        btnModify.setVisibility(modify ? VISIBLE : GONE);
        btnUnlock.setVisibility(unlock ? VISIBLE : GONE);
        btnLock.setVisibility(lock ? VISIBLE : GONE);
        btnFinish.setVisibility(finish ? VISIBLE : GONE);
        // Hiding the whole view when no button is visible also hides the shadow and leaves no
        // empty bar.
        setVisibility(modify || unlock || lock || finish ? VISIBLE : GONE);
    }

    /**
     * Changes only whether the buttons respond, not which ones are shown.
     */
    public void enableButtons(boolean enabled) {
        btnModify.setEnabled(enabled);
        btnUnlock.setEnabled(enabled);
        btnLock.setEnabled(enabled);
        btnFinish.setEnabled(enabled);
    }

    public void showTopShadow(boolean show) {
        topShadow.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * Modifying a booking is a new search whose result replaces it (CreateBookingFragment reads the booking to modify).
     */
    private void modifyBooking() {
        // A tap before init has no booking to modify and does nothing.
        if (booking == null) {
            return;
        }
        // Must be stored before the activity starts so the search screen finds it.
        SessionData.getInstance().setBookingToModify(booking);
        TrackingUtils.trackModifyBookingEvent(booking);

        Intent intent = new Intent(getContext(), MainActivity.class);
        // CLEAR_TOP returns to an existing MainActivity, closing the activities above it; NEW_TASK
        // lets the start work from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(MainActivity.PARAM_TAB_TO_SHOW, MainActivity.TAB_TO_SHOW_SEARCH);
        getContext().startActivity(intent);
    }

    public interface OnBookingButtonsViewListener {
        void onBookingUpdated(Booking booking);

        void onUnlockTapped();

        void onLockTapped();

        void onFinishTapped();
    }
}
