/*
 * Backs a ListView whose items are mixed. Any FeedbackReport is drawn as a report row. Any other
 * item is cast to a Pair of VehiclePart and count and drawn as a header. The two row kinds come
 * from separate layouts, and getViewTypeCount with getItemViewType keeps the ListView from
 * recycling a header into a report slot or the reverse. Taps and delete presses go to the
 * DamageAdapterListener given at construction.
 */
package com.glide.io.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.glide.io.R;
import com.glide.io.models.booking.FeedbackReport;
import com.glide.io.models.booking.VehiclePart;

import org.joda.time.format.DateTimeFormat;

/**
 * Lists damage reports (FeedbackReport rows) under vehicle part headers (Pair of the VehiclePart and its count).
 * A tap on a report selects it; reports not yet sent (no server id) also show a delete button.
 */
public class DamageAdapter extends ArrayAdapter<Object> {

    public interface DamageAdapterListener {
        void onSelectItem(FeedbackReport item);

        void onDeleteItem(FeedbackReport item);
    }

    /**
     * These values must stay within 0..getViewTypeCount()-1, as the ListView requires of view
     * types.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_REPORT = 1;

    private final DamageAdapterListener listener;

    public DamageAdapter(Context context, DamageAdapterListener listener) {
        super(context, R.layout.damage_report_item_row);
        this.listener = listener;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position) instanceof FeedbackReport ? TYPE_REPORT : TYPE_HEADER;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only report rows are enabled; headers are disabled, so they ignore taps and cannot be
        // selected.
        return getItemViewType(position) == TYPE_REPORT;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        Object item = getItem(position);
        LayoutInflater inflater = LayoutInflater.from(getContext());

        // Any item that is not a FeedbackReport must be a Pair of VehiclePart and Integer, since
        // it is cast unchecked and both its first and second are read.
        if (!(item instanceof FeedbackReport)) {
            // convertView can be reused as is because the ListView only passes a view of the same
            // type here, i.e. a header TextView.
            View view = convertView != null ? convertView : inflater.inflate(R.layout.damage_report_grouped_item_row, parent, false);
            Pair<VehiclePart, Integer> header = (Pair<VehiclePart, Integer>) item;
            ((TextView) view).setText(getContext().getString(R.string.damage_reports_header_format,
                    header.first.getNameTranslated(getContext()), header.second));
            return view;
        }

        FeedbackReport report = (FeedbackReport) item;
        View view = convertView != null ? convertView : inflater.inflate(R.layout.damage_report_item_row, parent, false);
        TextView tvArea = view.findViewById(R.id.damage_report_item_tv_area);
        TextView tvType = view.findViewById(R.id.damage_report_item_tv_type);
        TextView tvDate = view.findViewById(R.id.damage_report_item_tv_date);
        View btnDelete = view.findViewById(R.id.damage_report_item_btn_delete);

        tvArea.setText(report.getDamageAreaTranslated(getContext()));
        tvType.setText(report.getDamageTypeTranslated(getContext()));
        // A report without a creation date shows an empty date instead of failing on the format
        // call.
        tvDate.setText(report.getCreatedDate() == null ? null : report.getCreatedDate().toString(DateTimeFormat.mediumDateTime()));

        // Listeners are set on every bind, so a reused row acts on the report it now shows, not
        // the one it held before.
        view.setOnClickListener(v -> listener.onSelectItem(report));
        // TextUtils.isEmpty is true for both a null and an empty id, so either one shows the
        // button; any non-empty id hides it, and the click listener set next then cannot be
        // reached.
        btnDelete.setVisibility(TextUtils.isEmpty(report.getId()) ? View.VISIBLE : View.GONE);
        btnDelete.setOnClickListener(v -> listener.onDeleteItem(report));
        return view;
    }
}
