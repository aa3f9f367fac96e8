/*
 * Shows the member's bookings in one list that a two-segment control switches between upcoming and
 * past, with both lists held in the shared SessionData singleton. Upcoming bookings come in one
 * request that replaces the stored list. Past bookings come in pages of 10, and the next page is
 * requested when the user scrolls to the end. One isLoadingBookings flag lets only one request run
 * at a time across both modes. While the fragment is resumed, a handler repeats the refresh every
 * minute, and onPause stops it.
 */
package com.glide.io.fragments.booking;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.glide.io.R;
import com.glide.io.activities.BookingListener;
import com.glide.io.adapter.BookingsHistoryAdapter;
import com.glide.io.fragments.BaseFragment;
import com.glide.io.models.SessionData;
import com.glide.io.models.booking.Booking;
import com.glide.io.models.booking.BookingState;
import com.glide.io.models.booking.MemberBookingQuery;
import com.glide.io.models.booking.MemberBookingsResponse;
import com.glide.io.models.booking.PageQuery;
import com.glide.io.models.booking.SortQuery;
import com.glide.io.network.ApiService;
import com.glide.io.utils.ErrorHelper;
import com.glide.io.utils.Log;
import com.glide.io.utils.PreferenceHelper;
import com.glide.io.utils.ThemeUtils;
import com.glide.io.utils.analytics.TrackingUtils;
import com.glide.io.views.DynamicHelpFactory;
import com.glide.io.views.SegmentedControl;

import app.support.util.AppUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class BookingHistoricFragment extends BaseFragment {

    public static final String BOOKING_HISTORIC_FRAGMENT_TAG = "bookingHistoricFragment";
    public SegmentedControl scMyBookings;
    public SwipeRefreshLayout swipeContainer;
    public LinearLayoutManager recyclerLayoutManager;
    public BookingsHistoryAdapter bookingsHistoryAdapter;
    public TextView tvBookingsPlaceholder;
    public ProgressBar progressBarBottom;
    /**
     * Shared guard for reloadUpcomingBookings and loadMorePastBookings. It is set just before a
     * request is sent and cleared in both the success and the error callback, so a swipe, a mode
     * switch or a scroll during a request does nothing.
     */
    public boolean isLoadingBookings = false;

    /**
     * Set in onAttach only when the host activity implements BookingListener, and cleared in
     * onDetach. While it is null, request errors show no dialog, and upcoming results are not
     * stored.
     */
    public BookingListener bookingListener;

    //handle refresh 'my bookings'
    public Handler mHandler;
    /**
     * Refreshes the selected mode, then posts itself again 60 * 1000 ms later, so it runs once a
     * minute until onPause removes it from mHandler.
     */
    public Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            refreshBookingsFromTop();
            mHandler.postDelayed(mRunnable, 60 * 1000);
        }
    };

    @Override
    public Bundle getTrackingBundle() {
        // Stays "Null" unless upcoming is selected and the adapter's first item is a booking,
        // whose own analytics action then replaces it.
        String analyticsMainAction = "Null";
        Bundle bundle = AppUtils.createStringBundle("pageTopCategory", "Booking",
                "pageCategory", "MemberBookings");
        bundle.putString("screenName", "MemberBookings");
        // The selection listener calls this after it switches the adapter mode, so showType and
        // visibleBookingsCount describe the newly chosen mode.
        bundle.putString("showType", isUpcomingSelected() ? "Upcoming" : "Past");
        bundle.putInt("visibleBookingsCount", bookingsHistoryAdapter.getItemCount());
        if (isUpcomingSelected()) {
            Booking nextBooking = bookingsHistoryAdapter.getItem(0);
            if (nextBooking != null) {
                analyticsMainAction = nextBooking.getAnalyticsMainAction();
                bundle.putString("canLocateVehicle", String.valueOf(nextBooking.canLocateVehicle()));
            }
        }
        bundle.putString("mainBookingAllowedAction", analyticsMainAction);
        return bundle;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getActivity() instanceof BookingListener) {
            this.bookingListener = (BookingListener) getActivity();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no member in the session, the user is logged out through PreferenceHelper. The
        // fragment still goes on to build its view.
        if (SessionData.getInstance().getMember() == null) {
            PreferenceHelper.getInstance().logoutUser(getContext());
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_reservation, container, false);

        // Seeds the session lists from preferences before the control, list and adapter are set
        // up.
        checkIfBookingInProgress();

        scMyBookings = view.findViewById(R.id.sc_my_bookings);
        List<CharSequence> items = Arrays.asList(getString(R.string.mybookings_upcoming), getString(R.string.mybookings_past));
        scMyBookings.init(items, false);
        // Index 0 is "upcoming"; isUpcomingSelected and the selection listener both test for index
        // 0.
        scMyBookings.setSelectedIndexes(Collections.singletonList(0));
        scMyBookings.setOnSelectionChangedListener(bookingTypeListener());

        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        // A swipe reloads whichever mode is selected from its first page.
        swipeContainer.setOnRefreshListener(() -> refreshBookingsFromTop());
        swipeContainer.setColorSchemeColors(ThemeUtils.getSecondaryColor(getContext()));

        tvBookingsPlaceholder = view.findViewById(R.id.tv_placeholder_bookings);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.book_recycler_view);

        recyclerLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setHasFixedSize(false);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(recyclerLayoutManager);
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(scrollListener);
        bookingsHistoryAdapter = new BookingsHistoryAdapter();
        recyclerView.setAdapter(bookingsHistoryAdapter);
        // The adapter reports its item count and mode. With zero items, the placeholder text and
        // top icon are chosen by mode: upcoming text with the upcoming icon, or past text with the
        // past icon.
        bookingsHistoryAdapter.setOnDataSetChangedListener((itemsCount, isUpcoming) -> {
            if (itemsCount > 0) {
                tvBookingsPlaceholder.setVisibility(View.GONE);
            } else {
                tvBookingsPlaceholder.setVisibility(View.VISIBLE);
                int textRes = isUpcoming ? R.string.placeholder_upcoming_bookings : R.string.placeholder_past_bookings;
                tvBookingsPlaceholder.setText(textRes);
                int iconRes = !isUpcoming ? R.drawable.ic_placeholder_past_bookings : R.drawable.ic_placeholder_upcoming_bookings;
                tvBookingsPlaceholder.setCompoundDrawablesRelativeWithIntrinsicBounds(null, ContextCompat.getDrawable(getContext(), iconRes), null, null);
            }
        });


        progressBarBottom = view.findViewById(R.id.progress_bar_bottom);

        return view;
    }

    @Override
    public void onDetach() {
        this.bookingListener = null;
        super.onDetach();
    }

    /**
    * check if Booking was previously saved in prefs, if so, adds it to the list and displays.
    * */
    private void checkIfBookingInProgress() {
        // The saved booking is added only when both session lists are empty, so it never sits
        // beside already fetched bookings. A state of UPCOMING sends it to the upcoming list, and
        // any other state sends it to the past list.
        Booking savedBooking = PreferenceHelper.getInstance().getBookingInProgress();
        if (savedBooking != null && SessionData.getInstance().getUpcomingBookings().isEmpty() && SessionData.getInstance().getPastBookings().isEmpty()) {
            if (BookingState.UPCOMING == savedBooking.getState())
                SessionData.getInstance().getUpcomingBookings().add(savedBooking);
            else
                SessionData.getInstance().getPastBookings().add(savedBooking);
        }
    }

    private SegmentedControl.OnSelectionChangedListener bookingTypeListener() {
        return indexList -> {
            // The null check skips selection events that arrive before onCreateView has created
            // the adapter.
            if (bookingsHistoryAdapter != null) {
                boolean isUpcomingSelected = indexList.contains(0);
                bookingsHistoryAdapter.setUpcomingBookingsMode(isUpcomingSelected);
                recyclerLayoutManager.scrollToPosition(0);
                SessionData sessionData = SessionData.getInstance();
                int historicSize = (isUpcomingSelected ? sessionData.getUpcomingBookings() : sessionData.getPastBookings()).size();
                // Fetches when the newly shown list is empty or, for past, holds less than one
                // full page of 10. For example, 7 past bookings trigger a reload but 12 do not,
                // and 3 upcoming bookings are shown from the cache.
                if (historicSize == 0 || (!isUpcomingSelected && historicSize < 10)) {
                    refreshBookingsFromTop();
                }
                TrackingUtils.trackScreenView(this.getTrackingBundle());
            }
        };
    }

    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            // Only downward scrolls in past mode with no request running can start paging.
            if (dy > 0) {
                if (!isLoadingBookings) {
                    if (!isUpcomingSelected()) {
                        int visibleItemCount = recyclerLayoutManager.getChildCount();
                        int totalItemCount = recyclerLayoutManager.getItemCount();
                        int pastVisibleItems = ((LinearLayoutManager) recyclerLayoutManager).findFirstVisibleItemPosition();
                        // True once the last item is on screen. For example, with the first
                        // visible position at 6, 4 children and 10 items in total, 6 + 4 >= 10
                        // loads the next page.
                        if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                            loadMorePastBookings(false);
                        }
                    }
                }
            }
        }
    };

    private void refreshBookingsFromTop() {
        if (isUpcomingSelected())
            reloadUpcomingBookings();
        else
            loadMorePastBookings(true);
    }

    private boolean isUpcomingSelected() {
        // Reads the control's selection, so it needs onCreateView to have run first.
        return scMyBookings.getSelectedIndexes().contains(0);
    }

    private void reloadUpcomingBookings() {
        if (isLoadingBookings)
            return;

        // Offline, the swipe spinner stops and the method returns before the loading flag is set,
        // so a later attempt can still run.
        if (!ApiService.getInstance(getContext()).verifyConnection()) {
            swipeContainer.setRefreshing(false);
            return;
        }

        isLoadingBookings = true;

        // The spinner is forced on only for an empty list. With bookings already shown, a timer or
        // resume refresh runs without it.
        if (SessionData.getInstance().getUpcomingBookings().isEmpty())
            swipeContainer.setRefreshing(true);

        ApiService.getInstance(getActivity()).
                getBookings(MemberBookingQuery.AllUpcomingBookingsQuery, new ApiService.ApiResult<MemberBookingsResponse>() {
                    @Override
                    public void error(com.glide.io.models.booking.Error error) {
                        // A response that arrives after the fragment has left its activity returns
                        // before touching any views.
                        if (!isAdded()) {
                            return;
                        }

                        Log.d(getClass().getName(), "getUpcomingBookings FAILURE");
                        if (bookingListener != null) {
                            // The error dialog appears only when the listener says this fragment
                            // is visible; otherwise the error is just logged.
                            if (bookingListener.isHistoricFragmentVisible()) {
                                ErrorHelper.showErrorMessage(getContext(), error);
                            } else {
                                Log.d("Historic fragment", "fragment not visible. Ignore dialog");
                            }
                        }
                        swipeContainer.setRefreshing(false);
                        isLoadingBookings = false;
                    }

                    @Override
                    public void success(MemberBookingsResponse bookingsResponse) {
                        if (!isAdded()) {
                            return;
                        }
                        Log.d(getClass().getName(), "getUpcomingBookings success");
                        if (bookingListener != null && bookingsResponse.getResults() != null) {
                            SessionData sessionData = SessionData.getInstance();
                            // The update broadcast goes out first; then the stored list is cleared
                            // and refilled, SessionData is notified, and the adapter redraws from
                            // the new list.
                            getContext().sendBroadcast(new Intent("booking.update.broadcast"));
                            sessionData.getUpcomingBookings().clear();
                            sessionData.getUpcomingBookings().addAll(bookingsResponse.getResults());

                            sessionData.onUpcomingBookingsUpdated();

                            bookingsHistoryAdapter.onBookingsHistoryChanged();
                        }

                        Log.d(getClass().getName(), AppUtils.newBuilderWithString("UpcomingBookings total count : ").append(SessionData.getInstance().getUpcomingBookings().size()).toString());
                        swipeContainer.setRefreshing(false);
                        isLoadingBookings = false;

                        // The help overlay shows after a successful upcoming load, and then the
                        // session flag is cleared so it shows only once.
                        if (SessionData.getInstance().getShouldShowBookingDynamicHelp()) {
                            showDynamicHelp();
                            SessionData.getInstance().setShouldShowBookingDynamicHelp(false);
                        }
                    }
                });
    }

    private void loadMorePastBookings(boolean shouldReload) {
        if (isLoadingBookings)
            return;

        // Offline, both progress indicators are hidden and the method returns before the loading
        // flag is set.
        if (!ApiService.getInstance(getContext()).verifyConnection()) {
            swipeContainer.setRefreshing(false);
            progressBarBottom.setVisibility(View.GONE);
            return;
        }

        isLoadingBookings = true;

        // A reload shows the top spinner only for an empty list. Paging instead shows the bottom
        // progress bar.
        if (shouldReload) {
            if (SessionData.getInstance().getPastBookings().isEmpty())
                swipeContainer.setRefreshing(true);
        } else {
            progressBarBottom.setVisibility(View.VISIBLE);
        }

        // A reload always asks for page 1. Paging derives the page from the stored count with
        // integer division: 20 stored gives 20 / 10 + 1 = 3, and 25 stored also gives page 3.
        int page = shouldReload ? 1 : SessionData.getInstance().getPastBookings().size() / 10 + 1;
        PageQuery pageQuery = new PageQuery(page, 10);
        MemberBookingQuery query = new MemberBookingQuery(pageQuery, SortQuery.PastSortQuery, Collections.singletonList(BookingState.PAST.name()));
        ApiService.getInstance(getActivity()).
                getBookings(query, new ApiService.ApiResult<MemberBookingsResponse>() {
                    @Override
                    public void error(com.glide.io.models.booking.Error error) {
                        if (!isAdded()) {
                            return;
                        }

                        Log.d(getClass().getName(), "getPastBookings FAILURE");
                        if (bookingListener != null) {
                            if (bookingListener.isHistoricFragmentVisible()) {
                                ErrorHelper.showErrorMessage(getContext(), error);
                            } else {
                                Log.d("Historic fragment", "fragment not visible. Ignore dialog");
                            }
                        }
                        swipeContainer.setRefreshing(false);
                        progressBarBottom.setVisibility(View.GONE);
                        isLoadingBookings = false;
                    }

                    @Override
                    public void success(MemberBookingsResponse bookingsResponse) {
                        if (!isAdded()) {
                            return;
                        }
                        Log.d(getClass().getName(), "getPastBookings success");
                        // Null or empty results leave the stored past list untouched. Non-empty
                        // results go to SessionData.addPastBookings, and the adapter redraws only
                        // while a listener is attached.
                        if (bookingsResponse.getResults() != null && !bookingsResponse.getResults().isEmpty()) {
                            SessionData.getInstance().addPastBookings(bookingsResponse.getResults());
                            if (bookingListener != null) {
                                bookingsHistoryAdapter.onBookingsHistoryChanged();
                            }
                        }

                        Log.d(getClass().getName(), AppUtils.newBuilderWithString("PastBookings total count : ").append(SessionData.getInstance().getPastBookings().size()).toString());
                        // Both indicators are reset whether or not anything was added, so neither
                        // stays visible after a request ends.
                        swipeContainer.setRefreshing(false);
                        progressBarBottom.setVisibility(View.GONE);
                        isLoadingBookings = false;
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the list from session data before the network refresh, so cached bookings appear
        // at once.
        bookingsHistoryAdapter.onBookingsHistoryChanged();

        // A new Handler is created on each resume and bound to the calling thread's looper. The
        // first timed refresh comes 60 s later, and an immediate refresh runs right away.
        mHandler = new Handler();
        mHandler.postDelayed(mRunnable, 60 * 1000);
        refreshBookingsFromTop();
    }

    @Override
    public void onPause() {
        // Removing the callbacks ends the once-a-minute loop. This relies on onResume having
        // created mHandler.
        mHandler.removeCallbacks(mRunnable);
        super.onPause();
    }

    private void showDynamicHelp() {
        //use handler to let view finish layout
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (!isAdded()) {
                return;
            }
            int padding = getResources().getDimensionPixelSize(R.dimen.padding_medium);
            // The focus area covers the segmented control plus one padding, and it grows by the
            // first row plus padding if that row exists. With a 300×40 control, 16 px padding and
            // an 80 px row, it is 316 wide and 40 + 16 + 80 + 16 = 152 tall.
            int focusWidth = scMyBookings.getWidth() + padding;
            int focusHeight = scMyBookings.getHeight() + padding;
            // extend the focused area over the first booking row when it is shown
            View firstBookingView = recyclerLayoutManager.findViewByPosition(0);
            if (firstBookingView != null) {
                focusHeight += firstBookingView.getHeight() + padding;
            }
            // The center x is the control's middle. The center y is half the focus height below
            // the control's top, shifted up half a padding, for example 152 / 2 + y − 8.
            DynamicHelpFactory.DynamicHelpFocusedPosition upcomingPosition = new DynamicHelpFactory.DynamicHelpFocusedPosition(
                    (int) (scMyBookings.getWidth() / 2 + scMyBookings.getX()),
                    (int) (focusHeight / 2 + scMyBookings.getY() - padding / 2),
                    focusWidth,
                    focusHeight
            );

            DynamicHelpFactory.DynamicHelpPageContent upcomingContent = new DynamicHelpFactory.DynamicHelpPageContent(
                    R.string.tutorial_scheduled_booking, 0, 0, upcomingPosition,
                    true, false, getResources().getDimensionPixelSize(R.dimen.padding_small)
            );

            // Shows a single help page that points at the upcoming-bookings area.
            DynamicHelpFactory.showDynamicHelp(getActivity(), Collections.singletonList(upcomingContent));
        }, 500);
    }
}
