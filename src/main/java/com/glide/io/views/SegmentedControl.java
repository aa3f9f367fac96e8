/*
 * init builds one equal-width segment per title and clears the selection. Taps go through
 * onSegmentClicked, which computes the new index list, applies it with setSelectedIndexes and then
 * tells the listener. Only setSelectedIndexes marks segments selected, and calling it directly
 * doesn't notify.
 */
package com.glide.io.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of segments (SegmentedControlTextView) of which one, or several when multiple selection is on,
 * are selected.
 */
public class SegmentedControl extends LinearLayout {

    public interface OnSelectionChangedListener {
        void onSelectionChanged(List<Integer> selectedIndexes);
    }

    private final List<Integer> selectedIndexes = new ArrayList<>();
    private boolean multipleSelection;
    private OnSelectionChangedListener listener;

    public SegmentedControl(Context context) {
        this(context, null);
    }

    public SegmentedControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void init(List<? extends CharSequence> titles, boolean multipleSelection) {
        this.multipleSelection = multipleSelection;
        removeAllViews();
        selectedIndexes.clear();
        for (int i = 0; i < titles.size(); i++) {
            SegmentedControlTextView segment = new SegmentedControlTextView(getContext());
            segment.setText(titles.get(i));
            // A copy for each pass, since the lambda can't capture the changing loop counter.
            int index = i;
            segment.setOnClickListener(v -> onSegmentClicked(index));
            // A width of 0 with weight 1 gives every segment an equal share of the row.
            addView(segment, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    private void onSegmentClicked(int index) {
        if (!isEnabled()) {
            return;
        }
        // Works on a copy because setSelectedIndexes clears its field before adding; passing the
        // field itself would empty the selection.
        List<Integer> indexes = new ArrayList<>(selectedIndexes);
        if (!multipleSelection) {
            // Single selection replaces the list, so tapping the selected segment keeps it
            // selected and still notifies.
            indexes.clear();
            indexes.add(index);
        } else if (indexes.contains(index)) {
            // Removes by value; remove(int) would remove by position, so with [2, 0] a tap on
            // segment 0 would drop the 2 instead.
            indexes.remove(Integer.valueOf(index));
        } else {
            indexes.add(index);
        }
        setSelectedIndexes(indexes);
        if (listener != null) {
            listener.onSelectionChanged(getSelectedIndexes());
        }
    }

    public void setSelectedIndexes(List<Integer> indexes) {
        selectedIndexes.clear();
        selectedIndexes.addAll(indexes);
        for (int i = 0; i < getChildCount(); i++) {
            // Indexes with no matching segment stay in the list but mark nothing.
            getChildAt(i).setSelected(selectedIndexes.contains(i));
        }
    }

    public List<Integer> getSelectedIndexes() {
        return new ArrayList<>(selectedIndexes);
    }

    public void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
        this.listener = listener;
    }
}
