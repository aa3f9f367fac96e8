/*
 * Holds one suggestion list, replaced whole by updateList, and draws each address as a street line
 * over a city line. Its Filter hands back that same list for any typed text and only asks for a
 * redraw. What the dropdown shows therefore depends only on the last updateList call.
 * convertResultToString chooses the text written into the field when a row is picked.
 */
package com.glide.io.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.glide.io.R;
import com.glide.io.models.account.Address;

import java.util.ArrayList;

/**
 * The address suggestions of an AutoCompleteTextView. The list is already the search's answer for the typed text,
 * so filtering keeps it whole; picking one writes its address text in the field.
 */
public class ListAddressAdapter extends BaseAdapter implements Filterable {

    private ArrayList<Address> addresses = new ArrayList<>();

    public void updateList(ArrayList<Address> addresses) {
        // A null list becomes an empty one, so getCount, getView and the filter never meet null.
        this.addresses = addresses != null ? addresses : new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return addresses.size();
    }

    @Override
    public Address getItem(int position) {
        return addresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_auto_complete_address_item, parent, false);
        }
        Address address = getItem(position);
        TextView tvStreet = convertView.findViewById(R.id.tv_street);
        TextView tvCity = convertView.findViewById(R.id.tv_city);
        String street = address.getStreetText();
        // With a street, the street heads the row and the city goes below; without one, the city
        // moves up to the first line and the second line is hidden. For example, an address with
        // only a city shows it once, not twice.
        tvStreet.setText(!TextUtils.isEmpty(street) ? street : address.getCityText());
        tvCity.setText(!TextUtils.isEmpty(street) ? address.getCityText() : null);
        // Visibility is set on every bind, because a recycled row may have hidden the city line
        // for an earlier address.
        tvCity.setVisibility(TextUtils.isEmpty(tvCity.getText()) ? View.GONE : View.VISIBLE);
        // Only the last row shows the powered-by mark, e.g. row index 4 of 5 rows; a reused view
        // that was last before gets the mark hidden again.
        convertView.findViewById(R.id.iv_powered_by).setVisibility(position == getCount() - 1 ? View.VISIBLE : View.GONE);
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // The filter hands back the current list unchanged and ignores the constraint, so
                // typing never narrows the suggestions.
                results.values = addresses;
                results.count = addresses.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                notifyDataSetChanged();
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // Picking a row writes the full address text into the field, not the street or
                // city line shown in the row.
                return resultValue instanceof Address ? ((Address) resultValue).getAddressText() : super.convertResultToString(resultValue);
            }
        };
    }
}
