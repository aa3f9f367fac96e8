/*
 * Renders a parking schedule as one row per weekday with its opening times, followed by a section
 * that lists special open and closed dates, and hides itself when the parking is always open.
 * fillParkingHoursInfo clears contentLayout and folds the recurring slots into a map from day to
 * text. It then walks the weekdays from Monday to Sunday, calling addPeriodicOpenDay for each and
 * highlighting today. One-time slots are split into opening and closing lists and passed to
 * addSpecialOpeningClosingDays, which formats each slot through oneTimeSlotText. All rows are
 * appended to contentLayout, which inflate binds when the view is constructed.
 */
package com.glide.io.views;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.glide.io.R;
import com.glide.io.models.booking.ParkingOneTimeSlot;
import com.glide.io.models.booking.ParkingRecurringSlot;
import com.glide.io.models.booking.ParkingSchedule;
import com.glide.io.models.booking.ParkingTimeInterval;
import com.glide.io.utils.DateHelper;
import com.glide.io.utils.ThemeUtils;

import app.support.util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class ParkingHoursView extends LinearLayout {

    /**
     * Holds every generated row; it is assigned in inflate and emptied at the start of each
     * fillParkingHoursInfo call.
     */
    public LinearLayout contentLayout;

    public ParkingHoursView(Context context) {
        super(context);
        inflate(context);
    }

    public ParkingHoursView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context);
    }

    public ParkingHoursView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ParkingHoursView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflate(context);
    }

    /**
     * Adds a weekday row with the day label and its hours in two equal halves. When isSelected is
     * true, the label uses the value color and bold type instead of gray regular type, which marks
     * the current day.
     */
    private void addPeriodicOpenDay(String key, String value, boolean isSelected) {
        int foregroundValueColor = ThemeUtils.getColorFromAttribute(getContext(), R.attr.glide_default_text_color);
        LinearLayout layout = new LinearLayout(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(params);
        layout.setWeightSum(2);
        int padding = getResources().getDimensionPixelSize(R.dimen.dimen_12_dp);
        layout.setPadding(0, 0, 0, padding);
        layout.setOrientation(HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        TextView colon1 = new TextView(getContext());
        LayoutParams params1 = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        colon1.setLayoutParams(params1);
        int foregroundKeyColor = isSelected ? foregroundValueColor : getContext().getColor(R.color.gray_3);
        colon1.setTextColor(foregroundKeyColor);
        colon1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_15));
        colon1.setText(key);
        TextView colon2 = new TextView(getContext());
        LayoutParams params2 = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        colon2.setLayoutParams(params2);
        colon2.setTextColor(foregroundValueColor);
        colon2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_15));
        colon2.setText(value);
        colon2.setGravity(Gravity.END);
        Typeface poppinsRegular = Typeface.createFromAsset(getContext().getAssets(), getContext().getString(ThemeUtils.getFontPathRegular()));
        Typeface poppinsBold = Typeface.createFromAsset(getContext().getAssets(), getContext().getString(ThemeUtils.getFontPathBold()));
        colon1.setTypeface(isSelected ? poppinsBold : poppinsRegular);
        colon2.setTypeface(poppinsBold);
        layout.addView(colon1);
        layout.addView(colon2);
        contentLayout.addView(layout);
    }

    /**
     * Adds one text block for either the special opening dates or the special closing dates; a
     * null or empty list adds nothing. With one slot the text stays on a single line, as the
     * title, a space and the slot text. With several slots, the colon separator follows the title
     * and each slot goes on its own line, prefixed by two spaces and a dash.
     */
    private void addSpecialOpeningClosingDays(ArrayList<ParkingOneTimeSlot> parkingOneTimeSlots, boolean isOpened) {
        if (parkingOneTimeSlots == null || parkingOneTimeSlots.isEmpty()) {
            return;
        }
        Context context = this.getContext();
        TextView textView = new TextView(context);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(params);
        int foreground = ThemeUtils.getColorFromAttribute(getContext(), R.attr.glide_default_text_color);
        textView.setTextColor(foreground);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_15));
        String title = isOpened ? getContext().getString(R.string.parking_will_be_open) : getContext().getString(R.string.parking_will_be_closed);
        StringBuilder text = new StringBuilder(title);
        if (parkingOneTimeSlots.size() == 1) {
            text.append(" ").append(oneTimeSlotText(parkingOneTimeSlots.get(0)));
        } else {
            text.append(getContext().getString(R.string.colon_separator));
            for (ParkingOneTimeSlot parkingOneTimeSlot : parkingOneTimeSlots) {
                text.append("\n  - ").append(oneTimeSlotText(parkingOneTimeSlot));
            }
        }
        textView.setText(text.toString());
        Typeface poppinsRegular = Typeface.createFromAsset(getContext().getAssets(), getContext().getString(ThemeUtils.getFontPathRegular()));
        textView.setTypeface(poppinsRegular);
        contentLayout.addView(textView);
    }

    /**
     * Adds the bold heading shown above the special dates section.
     */
    private void addSpecialParkingHoursTitle() {
        Context context = this.getContext();
        TextView title = new TextView(context);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        title.setLayoutParams(params);
        int foreground = ThemeUtils.getColorFromAttribute(getContext(), R.attr.glide_default_text_color);
        title.setTextColor(foreground);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_15));
        title.setText(R.string.special_parkings_hours_title);
        Typeface poppinsBold = Typeface.createFromAsset(getContext().getAssets(), getContext().getString(ThemeUtils.getFontPathBold()));
        title.setTypeface(poppinsBold);
        contentLayout.addView(title);
    }

    /**
     * Resolves a string resource by its name at runtime, so a weekday key such as MONDAY maps to
     * the resource named MONDAY. getIdentifier returns 0 when no such resource exists, and that
     * case yields null, as does any exception.
     */
    private String getStringFromResByKey(String key) {
        try {
            int keyId = getResources().getIdentifier(key, "string", getContext().getPackageName());
            if (keyId != 0) {
                return getContext().getString(keyId);
            }
        } catch (Exception ignored) {
            //ignore if resource ID of key doesn't exists.
        }
        return null;
    }

    private void inflate(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_parking_hours, this, true);
        contentLayout = findViewById(R.id.layout_content);
    }

    /**
     * Formats one special slot as its date part followed by its time intervals, and returns null
     * when the slot or either of its dates is null. Equal start and end dates give a single date;
     * otherwise the text reads between the start date and the end date, using localized words.
     */
    private String oneTimeSlotText(ParkingOneTimeSlot oneTimeSlot) {
        if (oneTimeSlot == null || oneTimeSlot.getStartDate() == null || oneTimeSlot.getEndDate() == null) {
            return null;
        }
        String timeString = "";
        if (oneTimeSlot.getStartDate().equals(oneTimeSlot.getEndDate())) {
            timeString = DateHelper.prettyDate(getContext(), oneTimeSlot.getEndDate());
        } else {
            timeString = getContext().getString(R.string.between) + " " + DateHelper.prettyDate(getContext(), oneTimeSlot.getStartDate()) + " " + getContext().getString(R.string.and) + " " + DateHelper.prettyDate(getContext(), oneTimeSlot.getEndDate());
        }
        // Intervals are phrased as from start to end, joined by commas, with the localized and
        // before the last one. Three intervals give from 08:00 to 10:00, from 12:00 to 14:00 and
        // from 16:00 to 18:00. Nothing is appended when the list is null or empty.
        if(oneTimeSlot.getTimeIntervals() != null && !oneTimeSlot.getTimeIntervals().isEmpty()) {
            String timeIntervalsString = "";
            for (ParkingTimeInterval timeInterval : oneTimeSlot.getTimeIntervals()) {
                // A separator goes in front of every interval except the first, which is why the
                // empty check comes before appending.
                if(!TextUtils.isEmpty(timeIntervalsString)) {
                    String separator;
                    if (oneTimeSlot.getTimeIntervals().indexOf(timeInterval) == oneTimeSlot.getTimeIntervals().size() - 1) {
                        separator = AppUtils.newBuilderWithString(" ")
                                .append(getContext().getString(R.string.and)).append(" ")
                                .toString();
                    } else {
                        separator = ", ";
                    }
                    timeIntervalsString = AppUtils.newBuilderWithString(timeIntervalsString).append(separator).toString();
                }
                timeIntervalsString = AppUtils.newBuilderWithString(timeIntervalsString).append(getContext().getString(R.string.from)).append(" ")
                        .append(timeInterval.getStart()).append(" ")
                        .append(getContext().getString(R.string.to)).append(" ")
                        .append(timeInterval.getEnd()).toString();
            }
            if(!TextUtils.isEmpty(timeIntervalsString)) {
                timeString = AppUtils.concatThreeStrings(timeString, " ", timeIntervalsString);
            }
        }
        return timeString;
    }

    /**
     * Expects a non-null schedule, since isAlwaysOpen is called on it directly. The container is
     * cleared first so that an always-open schedule leaves no stale rows behind while hidden.
     */
    public void fillParkingHoursInfo(ParkingSchedule schedule) {
        contentLayout.removeAllViews();
        setVisibility(schedule.isAlwaysOpen() ? GONE : VISIBLE);
        if (schedule.isAlwaysOpen()) {
            return;
        }
        // Fixed Monday-first order of the rows. These uppercase English names must match the day
        // strings in recurring slots exactly, and they also serve as string resource names for the
        // labels.
        String[] weekDays = new String[]{"MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY", "SUNDAY"};
        // When two recurring slots list the same day, put makes the later slot's text replace the
        // earlier one; the display order comes from weekDays, not from this map.
        Map<String, String> recurringSlots = new LinkedHashMap<>();
        if (schedule.getRecurringSlots() != null) {
            for (ParkingRecurringSlot recurringSlot : schedule.getRecurringSlots()) {
                String timeIntervalString = "";
                if (recurringSlot.getTimeIntervals() != null) {
                    for (ParkingTimeInterval timeInterval : recurringSlot.getTimeIntervals()) {
                        String separator;
                        // Several intervals of one slot are stacked on separate lines, so 08:00 to
                        // 12:00 and 14:00 to 18:00 become 08:00 - 12:00, a line break, then 14:00
                        // - 18:00.
                        if (!TextUtils.isEmpty(timeIntervalString)) {
                            separator = "\n";
                            timeIntervalString = AppUtils.concatTwoStrings(timeIntervalString, separator);
                        }
                        separator = " - ";
                        timeIntervalString = AppUtils.newBuilderWithString(timeIntervalString).append(timeInterval.getStart())
                                .append(separator)
                                .append(timeInterval.getEnd()).toString();
                    }
                }
                // A slot with no intervals means open all day and is shown as 24/24.
                if (TextUtils.isEmpty(timeIntervalString)) {
                    timeIntervalString = "24/24";
                }
                if (recurringSlot.getDays() != null) {
                    for (String day : recurringSlot.getDays()) {
                        recurringSlots.put(day, timeIntervalString);
                    }
                }
            }
        }
        // Today's full English day name, such as Monday, formatted in the device time zone. It is
        // compared with the uppercase keys while ignoring case, to pick the highlighted row.
        String currentDay = (new SimpleDateFormat("EEEE", Locale.ENGLISH)).format(new Date());
        for (String day : weekDays) {
            // A weekday that no recurring slot mentions is shown with the localized closed text.
            String timeInterval = getContext().getString(R.string.closed);
            // Linear scan for the entry whose key equals this weekday; the result matches a lookup
            // by key.
            for (Map.Entry<String, String> entry : recurringSlots.entrySet()) {
                if (day.equals(entry.getKey())) {
                    timeInterval = entry.getValue();
                    break;
                }
            }
            addPeriodicOpenDay(getStringFromResByKey(day), timeInterval, currentDay.equalsIgnoreCase(day));
        }

        // Add specials parking hours
        if (schedule.getOneTimeSlots() != null) {
            // One-time slots are split by isOpen so that open dates are listed before closed ones,
            // each in its own block.
            ArrayList<ParkingOneTimeSlot> openingDays = new ArrayList<>();
            ArrayList<ParkingOneTimeSlot> closingDays = new ArrayList<>();
            for (ParkingOneTimeSlot oneTimeSlot : schedule.getOneTimeSlots()) {
                if (oneTimeSlot.isOpen()) {
                    openingDays.add(oneTimeSlot);
                } else {
                    closingDays.add(oneTimeSlot);
                }
            }
            // The special section title is added only when at least one one-time slot exists; an
            // empty list passes the null check but adds nothing.
            if (!openingDays.isEmpty() || !closingDays.isEmpty()) {
                addSpecialParkingHoursTitle();
                addSpecialOpeningClosingDays(openingDays, true);
                addSpecialOpeningClosingDays(closingDays, false);
            }
        }
    }
}
