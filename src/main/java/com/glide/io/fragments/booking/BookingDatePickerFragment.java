/*
 * Shows a bottom sheet where the user picks a booking start time and, unless the trip is one-way,
 * an end time. Two date-time pickers sit as pages of a ViewPager, and a segmented header switches
 * between them. The header listener, the validate button listener and onDateTimeChanged each keep
 * the header texts, the current page and the button label in step. On the start tab of a round
 * trip, validate moves to the end tab; otherwise it checks the dates, hands them to the listener
 * and dismisses. isOneWay is read from the arguments in onCreate, before onCreateView builds the
 * header from it.
 */
package com.glide.io.fragments.booking;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.glide.io.R;
import com.glide.io.views.GlideDateTimePicker;
import com.glide.io.views.SegmentedControl;
import com.glide.io.views.SegmentedControlTextView;
import com.glide.io.views.ViewPagerNoSwipe;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.Arrays;
import java.util.Collections;

import org.joda.time.DateTime;
import org.joda.time.Minutes;

public class BookingDatePickerFragment extends BottomSheetDialogFragment implements GlideDateTimePicker.OnDateTimeChangedListener {

    public static final String TAG = "BookingDatePickerFragment";
    public static final String ARG_IS_ONE_WAY = "IsOneWay";

    public SegmentedControl scHeader;
    public TextView tvStart;
    public TextView tvEnd;
    public ViewPagerNoSwipe viewPager;
    public GlideDateTimePicker dateTimePickerStart;
    public GlideDateTimePicker dateTimePickerEnd;
    public Button btnValidate;

    /**
     * False when the fragment has no arguments; when true the header has only the departure
     * segment and tvEnd is hidden.
     */
    public boolean isOneWay;

    /**
     * Optional; the validate listener checks it for null before each call.
     */
    public OnDatesPickedListener onDatesPickedListener;

    public interface OnDatesPickedListener {
        void onDatesPicked(DateTime startDate, @Nullable DateTime endDate);
    }

    /**
     * Compares the newly selected index with the page still shown, so the text of the tab being
     * left is refreshed only on a real switch. Moving the page and relabelling the button run on
     * every change, with index 0 mapped to page 0 and anything else to page 1.
     */
    public SegmentedControl.OnSelectionChangedListener scHeaderListener = indexes -> {
        if (indexes.contains(0) && viewPager.getCurrentItem() == 1) { // From end to start
            updateDateText(tvEnd, dateTimePickerEnd.getDate());
            tvStart.setSelected(true);
            tvEnd.setSelected(false);
        } else if (indexes.contains(1) && viewPager.getCurrentItem() == 0) { // From start to end
            updateDateText(tvStart, dateTimePickerStart.getDate());
            tvStart.setSelected(false);
            tvEnd.setSelected(true);
        }
        viewPager.setCurrentItem(indexes.contains(0) ? 0 : 1);
        updateValidateButton();
    };

    /**
     * On the start tab of a round trip, the first tap only moves to the end tab and refreshes both
     * texts and the duration label; dates are checked and delivered only from the end tab or in
     * one-way mode.
     */
    public View.OnClickListener btnValidateListener = view -> {
        // If the user select Start tab, we go to the End
        if(scHeader.getSelectedIndexes().contains(0) && !isOneWay) {
            scHeader.setSelectedIndexes(Collections.singletonList(1));
            viewPager.setCurrentItem(1);
            updateDateText(tvStart, dateTimePickerStart.getDate());
            updateDateText(tvEnd, dateTimePickerEnd.getDate());
            updateValidateButton();
            tvStart.setSelected(false);
            tvEnd.setSelected(true);
        }
        else {
            DateTime startDate = dateTimePickerStart.getDate();
            // The start is checked against the moment of the tap, not the min date set when the
            // view was built, so a start that was valid when picked can be refused if the sheet
            // stays open.
            DateTime nowDate = new DateTime();
            if(startDate.isBefore(nowDate)) {
                Toast.makeText(getContext(), R.string.booking_start_date_past, Toast.LENGTH_SHORT).show();
                return;
            }
            // Only Start tab is available in One way
            if(isOneWay && onDatesPickedListener != null) {
                // In one-way mode the end picker's value is ignored and null is passed as the end
                // date.
                onDatesPickedListener.onDatesPicked(startDate, null);
                dismissAllowingStateLoss();
                return;
            }

            DateTime endDate = dateTimePickerEnd.getDate();
            // An end equal to the start passes this check.
            if(endDate.isBefore(startDate)) {
                Toast.makeText(getContext(), R.string.booking_end_date_before_start_date, Toast.LENGTH_SHORT).show();
                return;
            }
            if(onDatesPickedListener != null) {
                onDatesPickedListener.onDatesPicked(startDate, endDate);
            }
            dismissAllowingStateLoss();
        }
    };

    /**
     * The flag goes into the arguments bundle so that onCreate can read it back, including after
     * the system recreates the fragment.
     */
    public static BookingDatePickerFragment newInstance(boolean isOneWay) {
        BookingDatePickerFragment fragment = new BookingDatePickerFragment();

        Bundle args = new Bundle();
        args.putBoolean(ARG_IS_ONE_WAY, isOneWay);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if(args != null) {
            isOneWay = args.getBoolean(ARG_IS_ONE_WAY);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_booking_date_picker, container, false);

        scHeader = view.findViewById(R.id.date_time_picker_sc_header);
        tvStart = view.findViewById(R.id.date_time_picker_tv_start);
        tvEnd = view.findViewById(R.id.date_time_picker_tv_end);
        viewPager = view.findViewById(R.id.date_time_picker_view_pager);
        dateTimePickerStart = view.findViewById(R.id.date_time_picker_start);
        dateTimePickerEnd = view.findViewById(R.id.date_time_picker_end);

        // The start tab begins selected, matching header index 0 and pager page 0 set below.
        tvStart.setSelected(true);
        if(isOneWay) {
            scHeader.init(Collections.singletonList(getString(R.string.departure)), false);
            tvEnd.setVisibility(View.GONE);
        }
        else {
            scHeader.init(Arrays.asList(getString(R.string.departure), getString(R.string.arrival)), false);
        }
        scHeader.setSelectedIndexes(Collections.singletonList(0));
        scHeader.setOnSelectionChangedListener(scHeaderListener);

        // Align the header text to the top, centered horizontally
        for(int i = 0; i < scHeader.getChildCount(); i++) {
            View child = scHeader.getChildAt(i);
            if(child instanceof SegmentedControlTextView) {
                ((SegmentedControlTextView)child).setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            }
        }

        // The adapter hands back pickers already present in the inflated layout rather than
        // creating views.
        DateTimePickerViewPagerAdapter adapter = new DateTimePickerViewPagerAdapter();
        viewPager.setAdapter(adapter);

        // Initialize date time pickers
        DateTime now = (new DateTime()).plusMinutes(1);
        dateTimePickerStart.setMinDate(now);
        dateTimePickerEnd.setMinDate(now.plusMinutes(30));
        dateTimePickerEnd.setDate(now.plusHours(1));

        dateTimePickerStart.setOnDateTimeChangedListener(this);
        dateTimePickerEnd.setOnDateTimeChangedListener(this);

        btnValidate =  view.findViewById(R.id.date_time_picker_btn_validate);
        btnValidate.setOnClickListener(btnValidateListener);

        return view;
    }

    @Override
    public void onDateTimeChanged(GlideDateTimePicker dateTimePicker, DateTime date) {
        // Each start change moves the end min date to 30 minutes after it, e.g. a 14:00 start
        // gives an end min of 14:30.
        if(dateTimePicker == dateTimePickerStart) {
            updateDateText(tvStart, date);
            DateTime newMinDate = date.plusMinutes(30);
            dateTimePickerEnd.setMinDate(newMinDate);
        }
        else if(dateTimePicker == dateTimePickerEnd) {
            // End changes update the end text and duration label only while the end tab is
            // selected; otherwise the end text shows the placeholder.
            if(scHeader.getSelectedIndexes().contains(1)) {
                updateDateText(tvEnd, date);
                updateValidateButton();
            }
            else {
                updateDateText(tvEnd, null);
            }
        }
    }

    /**
     * A null date shows the placeholder string; otherwise the date is shown as short day name,
     * day, short month and 24-hour time.
     */
    private void updateDateText(@NonNull TextView textView, DateTime date) {
        if(date == null) {
            textView.setText(R.string.pick_a_date);
            return;
        }
        String dateStr = date.toString("EEE dd MMM HH:mm");
        textView.setText(dateStr);
    }

    /**
     * On the start tab the button only confirms; on the end tab it shows the length of the
     * booking.
     */
    private void updateValidateButton() {
        if(scHeader.getSelectedIndexes().contains(0)) {
            btnValidate.setText(R.string.btn_confirm);
            return;
        }

        // minutesBetween drops partial minutes; e.g. 95 minutes gives 1 h 35, 120 gives 2 h with
        // the hours-only text, and 45 gives 0 h so the minutes-only text.
        int totalMinutes = Minutes.minutesBetween(dateTimePickerStart.getDate(), dateTimePickerEnd.getDate()).getMinutes();
        int hours = totalMinutes / 60;
        int minutes = totalMinutes % 60;

        if(hours == 0) {
            btnValidate.setText(getString(R.string.book_for_minutes, minutes));
        }
        else if(minutes == 0) {
            btnValidate.setText(getString(R.string.book_for_hours_without_minutes, hours));
        }
        else {
            btnValidate.setText(getString(R.string.book_for_hours_with_minutes, hours, minutes));
        }
    }

    public void setOnDatesPickedListener(OnDatesPickedListener onDatesPickedListener) {
        this.onDatesPickedListener = onDatesPickedListener;
    }

    /**
     * Inner class so it can reach viewPager; it reports two pages even in one-way mode.
     */
    public class DateTimePickerViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            int id;
            switch (position) {
                case 0:
                    id = R.id.date_time_picker_start;
                    break;
                case 1:
                    id = R.id.date_time_picker_end;
                    break;
                default:
                    id = 0;
            }

            return viewPager.findViewById(id);
        }
    }
}
