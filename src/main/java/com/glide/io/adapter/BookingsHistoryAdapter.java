/*
 * Draws one card per booking from whichever SessionData list the mode selects. That list is
 * fetched again from SessionData on every count, lookup and bind rather than held here, so the
 * cards change only after onBookingsHistoryChanged is called. Each bound card gets its own
 * BookingActionsListener. A booking update is pushed back to SessionData and redraws the list,
 * while unlock, lock and finish set the booking as SessionData's current one and start
 * MyBookingDetailsActivity. After every change, the registered OnDataSetChangedListener hears the
 * new count and mode.
 */
package com.glide.io.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.glide.io.activities.MyBookingDetailsActivity;
import com.glide.io.models.SessionData;
import com.glide.io.models.booking.Booking;
import com.glide.io.views.BookingButtonsView;
import com.glide.io.views.BookingCardViewHistory;

import java.util.List;

/**
 * The member's upcoming or past bookings (SessionData), one card per booking.
 * A booking's action button opens its details with the action to run there.
 */
public class BookingsHistoryAdapter extends RecyclerView.Adapter<BookingsHistoryAdapter.BookingViewHolder> {

    /**
     * True selects SessionData's upcoming list and false its past list; change it through
     * setUpcomingBookingsMode so the cards and the listener are refreshed.
     */
    public boolean upcomingBookingsMode = true;
    public OnDataSetChangedListener onDataSetChangedListener;

    public BookingsHistoryAdapter() {
    }

    private List<Booking> getBookings() {
        SessionData sessionData = SessionData.getInstance();
        return upcomingBookingsMode ? sessionData.getUpcomingBookings() : sessionData.getPastBookings();
    }

    /**
     * Returns null instead of throwing for a position outside the current list, e.g. position 3 of
     * a 3-booking list, or -1 (RecyclerView.NO_POSITION).
     */
    public Booking getItem(int position) {
        List<Booking> bookings = getBookings();
        return position >= 0 && position < bookings.size() ? bookings.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return getBookings().size();
    }

    public void setUpcomingBookingsMode(boolean upcomingBookingsMode) {
        this.upcomingBookingsMode = upcomingBookingsMode;
        onBookingsHistoryChanged();
    }

    /**
     * Redraws every card without a per-item diff, then reports getItemCount of the list the
     * current mode selects.
     */
    public void onBookingsHistoryChanged() {
        notifyDataSetChanged();
        if (onDataSetChangedListener != null) {
            onDataSetChangedListener.onDataSetChanged(getItemCount(), upcomingBookingsMode);
        }
    }

    public void setOnDataSetChangedListener(OnDataSetChangedListener onDataSetChangedListener) {
        this.onDataSetChangedListener = onDataSetChangedListener;
    }

    @NonNull
    @Override
    public BookingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The card is built in code rather than inflated, so it needs explicit RecyclerView layout
        // params: full width, with its height set by its content.
        BookingCardViewHistory cardView = new BookingCardViewHistory(parent.getContext());
        cardView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new BookingViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(@NonNull BookingViewHolder holder, int position) {
        Booking booking = getItem(position);
        // A new listener on each bind ties the card's buttons to the booking now at this position,
        // so a recycled card never acts on the booking it showed before.
        holder.cardView.setBooking(booking, new BookingActionsListener(holder.cardView.getContext(), booking));
    }

    public static class BookingViewHolder extends RecyclerView.ViewHolder {
        public final BookingCardViewHistory cardView;

        public BookingViewHolder(BookingCardViewHistory cardView) {
            super(cardView);
            this.cardView = cardView;
        }
    }

    /**
     * Runs a booking's action on its details screen (MyBookingDetailsFragment honours the pending action).
     */
    public class BookingActionsListener implements BookingButtonsView.OnBookingButtonsViewListener {
        private final Context context;
        private final Booking booking;

        BookingActionsListener(Context context, Booking booking) {
            this.context = context;
            this.booking = booking;
        }

        private void openDetails(String pendingAction) {
            // The booking is stored as SessionData's current one before the activity starts,
            // because the intent carries only the pending action, not the booking.
            SessionData.getInstance().setCurrentBooking(booking);
            Intent intent = new Intent(context, MyBookingDetailsActivity.class);
            intent.putExtra(MyBookingDetailsActivity.PENDING_BOOKING_ACTION, pendingAction);
            context.startActivity(intent);
        }

        @Override
        public void onBookingUpdated(Booking updatedBooking) {
            // SessionData takes the updated booking first, so the redraw that follows reads the
            // new state.
            SessionData.getInstance().onBookingUpdated(updatedBooking);
            onBookingsHistoryChanged();
        }

        @Override
        public void onUnlockTapped() {
            openDetails(MyBookingDetailsActivity.PENDING_BOOKING_ACTION_UNLOCK);
        }

        @Override
        public void onLockTapped() {
            openDetails(MyBookingDetailsActivity.PENDING_BOOKING_ACTION_LOCK);
        }

        @Override
        public void onFinishTapped() {
            openDetails(MyBookingDetailsActivity.PENDING_BOOKING_ACTION_FINISH);
        }
    }

    public interface OnDataSetChangedListener {
        void onDataSetChanged(int itemsCount, boolean isUpcoming);
    }
}
