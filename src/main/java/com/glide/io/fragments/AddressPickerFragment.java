/*
 * Full-screen dialog for choosing where to go, either one of the company's parkings or an address
 * suggestion, reporting the choice to an OnAddressPickedListener and then dismissing itself. A
 * default address can travel in the arguments bundle as LoganSquare JSON; it is parsed in onCreate
 * and shown as a shortcut row above the list. Typing drives the list: an empty field shows
 * parkings again, while three or more characters run searchAddress, which takes up to three
 * parkings by name and then appends results from an asynchronous Algolia Places query. Every list
 * change installs a new AddressAdapter whose row clicks send Address items and Parking items to
 * the matching listener method.
 */
package com.glide.io.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.algolia.search.saas.places.PlacesClient;
import com.algolia.search.saas.places.PlacesQuery;
import com.bluelinelabs.logansquare.LoganSquare;
import com.glide.io.R;
import com.glide.io.models.SessionData;
import com.glide.io.models.account.Address;
import com.glide.io.models.booking.Coordinates;
import com.glide.io.models.booking.Parking;
import com.glide.io.utils.CountryCodes;
import com.glide.io.utils.PreferenceHelper;
import com.glide.io.utils.ThemeUtils;
import com.google.maps.android.ui.IconGenerator;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own TextWatcher on etAddress; only afterTextChanged does any work.
 */
public class AddressPickerFragment extends DialogFragment implements TextWatcher {

    public static final String TAG = "AddressPickerFragment";
    /**
     * With one or two characters typed, whatever the list already shows stays in place.
     */
    public static final int MIN_CHARS_START_AUTOCOMPLETION = 3;
    public static final String ARG_DEFAULT_ADDRESS = "defaultAddress";
    public EditText etAddress;
    public ListView listView;
    /**
     * Null when no default was passed or it could not be parsed; the shortcut row is then hidden.
     */
    public Address currentUserAddress;
    /**
     * May be null; every call site checks it, and a pick dismisses the dialog whether or not
     * anyone listens.
     */
    public OnAddressPickedListener onAddressPickedListener;

    public AddressPickerFragment() {
    }

    public static AddressPickerFragment newInstance(Address defaultAddress) {

        AddressPickerFragment fragment = new AddressPickerFragment();
        Bundle args = new Bundle();
        try {
            // A serialization failure is swallowed, leaving the key out of the bundle, which
            // onCreate treats as no default address.
            args.putString(ARG_DEFAULT_ADDRESS, LoganSquare.serialize(defaultAddress));
        } catch (Exception e) {
            //
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window is only stretched to full screen in onResume, once the dialog exists.
        setStyle(DialogFragment.STYLE_NO_TITLE, ThemeUtils.getAppTheme());

        Bundle args = getArguments();
        if (args != null) {
            String defaultAddressString = args.getString(ARG_DEFAULT_ADDRESS);
            if (defaultAddressString != null) {
                try {
                    // A parse failure leaves currentUserAddress null.
                    currentUserAddress = LoganSquare.parse(defaultAddressString, Address.class);
                } catch (Exception e) {
                    //
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_address_picker, container, false);
        etAddress = view.findViewById(R.id.et_address);
        listView = view.findViewById(R.id.list_view);

        etAddress.addTextChangedListener(this);

        view.findViewById(R.id.btn_back).setOnClickListener(view1 -> {
            // dismissAllowingStateLoss avoids the IllegalStateException that dismiss throws once
            // the host state has been saved.
            dismissAllowingStateLoss();
        });

        View currentUserAddressView = view.findViewById(R.id.layout_user_address);
        TextView tvCurrentUserAddress = view.findViewById(R.id.tv_user_address);
        if (currentUserAddress != null) {
            // Street text is preferred and city text is the fallback; an address with empty street
            // text but a city shows the city.
            String address = currentUserAddress.getStreetText();
            if (!TextUtils.isEmpty(address)) {
                tvCurrentUserAddress.setText(address);
            } else {
                address = currentUserAddress.getCityText();
                if (!TextUtils.isEmpty(address)) {
                    tvCurrentUserAddress.setText(address);
                }
            }
            // Visibility follows what actually ended up in the text view, so a non-null address
            // with neither street nor city still hides the row.
            currentUserAddressView.setVisibility(TextUtils.isEmpty(tvCurrentUserAddress.getText()) ? View.GONE : View.VISIBLE);
            currentUserAddressView.setOnClickListener(view1 -> {
                if (onAddressPickedListener != null) {
                    // The full default Address object is reported, not just the text shown in the
                    // row.
                    onAddressPickedListener.onAddressPicked(currentUserAddress);
                }
                dismissAllowingStateLoss();
            });
        } else {
            currentUserAddressView.setVisibility(View.GONE);
        }
        // The first list is the same parking list shown when the field is cleared.
        showParkings();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Let the dialog fill the whole screen
        if (getDialog() != null) {
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            Window window = getDialog().getWindow();
            if (window != null) {
                // Copying the current attributes first means only width and height change.
                layoutParams.copyFrom(window.getAttributes());
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                window.setAttributes(layoutParams);
            }
        }
        // Runs on every resume, so focus and the keyboard return to the address field after the
        // app comes back.
        showKeyboard();
    }

    public void setOnAddressPickedListener(OnAddressPickedListener onAddressPickedListener) {
        this.onAddressPickedListener = onAddressPickedListener;
    }

    //region text watcher
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Clearing the field brings the parking list back rather than leaving old search results.
        if (s.toString().isEmpty()) {
            showParkings();
        } else if (s.length() >= MIN_CHARS_START_AUTOCOMPLETION) {
            searchAddress();
        }
    }
    //endregion

    //region private functions
    private void refreshListView(ArrayList sourceList) {
        // Replacing the adapter means the list shows exactly sourceList; nothing is merged with
        // earlier results.
        AddressAdapter sourceAdapter = new AddressAdapter(getContext(), sourceList);
        listView.setAdapter(sourceAdapter);
    }

    private void searchAddress() {
        String query = etAddress.getText().toString();

        // Raw list holding both Parking and Address objects; AddressAdapter tells them apart with
        // instanceof.
        ArrayList items = new ArrayList();
        List<Parking> parkings = SessionData.getInstance().getCompany().getParkings();
        if (parkings != null && !parkings.isEmpty()) {
            for (Parking parking : parkings) {
                // Case-insensitive substring match, so typing "cen" matches a parking named
                // "Central".
                if (parking.getName().toLowerCase().contains(query.toLowerCase())) {
                    items.add(parking);
                    // The size check comes after the add, so the loop stops once three parkings
                    // are collected.
                    if (items.size() > 2) {
                        break;
                    }
                }
            }
        }
        PlacesClient client = new PlacesClient("YOUR_ALGOLIA_APP_ID", "YOUR_ALGOLIA_API_KEY");
        // Read hosts can be overridden with a comma-separated system property; without it the
        // current hosts are joined and split back unchanged.
        client.setReadHosts(System.getProperty(BaseGooglePlacesFragment.PLACES_HOSTS_PROPERTY, TextUtils.join(",", client.getReadHosts())).split(","));
        PlacesQuery q = new PlacesQuery();
        // At most four address hits, so a result list holds up to seven rows: three parkings plus
        // four addresses.
        q.setHitsPerPage(4);

        Locale locale = CountryCodes.getCurrentLocale(getContext());
        // Uses the current locale's language for results and falls back to "en" when it is empty.
        if (!TextUtils.isEmpty(locale.getLanguage())) {
            q.setLanguage(locale.getLanguage());
        } else {
            q.setLanguage("en");
        }
        q.setQuery(query);

        // The callback arrives later and captures this call's items list; every completed search
        // installs its own adapter, so overlapping searches leave whichever response arrived last
        // on screen.
        client.searchAsync(q, (jsonObject, e) -> {
            // Drops the response if the fragment was detached or its view is gone before the
            // search returned.
            if (getContext() == null || !isAdded() || listView == null) {
                return;
            }
            ArrayList<Address> addresses;
            // The error argument is not checked; a null response parses to an empty list, so the
            // matched parkings are still shown.
            addresses = parseAddressesFromAutoCompleteResponse(jsonObject);
            items.addAll(addresses);
            refreshListView(items);
        });
    }

    /**
     * Builds one Address per hit that has _geoloc with both lat and lng, skipping hits without
     * coordinates. It fills formattedAddress with plain text and formattedAddressAttributed with
     * highlighted text, adding each part after the first with ", " and skipping a part that
     * case-insensitively equals the whole text built so far.
     */
    private ArrayList<Address> parseAddressesFromAutoCompleteResponse(JSONObject jsonObject) {
        ArrayList<Address> addresses = new ArrayList<>();

        if (jsonObject != null) {
            try {
                if (jsonObject.has("hits")) {
                    JSONArray results = jsonObject.getJSONArray("hits");
                    for (int i = 0; i < results.length(); i++) {
                        JSONObject result = results.getJSONObject(i);
                        if (result.has("_geoloc")) {
                            JSONObject location = result.getJSONObject("_geoloc");
                            if (location.has("lat") && location.has("lng")) {
                                Address address = new Address();
                                address.setCoordinates(new Coordinates(location.getDouble("lat"), location.getDouble("lng")));

                                StringBuilder formattedAddressAttributed = new StringBuilder();
                                StringBuilder formattedAddress = new StringBuilder();


                                if (result.has("_highlightResult")) {
                                    JSONObject highlightResult = result.getJSONObject("_highlightResult");
                                    if (highlightResult.has("locale_names")) {
                                        JSONArray highlightedStreets = highlightResult.getJSONArray("locale_names");
                                        if (highlightedStreets.length() > 0) {
                                            // Replacing "em>" converts both opening and closing
                                            // tags, e.g. "<em>Ma</em>in" becomes "<b>Ma</b>in".
                                            formattedAddressAttributed.append(highlightedStreets.getJSONObject(0).getString("value").replace("em>", "b>"));
                                        }
                                    }
                                }

                                String streetName;
                                if (result.has("locale_names")) {
                                    JSONArray streets = result.getJSONArray("locale_names");
                                    if (streets.length() > 0) {
                                        streetName = streets.getString(0);
                                        formattedAddress.append(streetName);
                                        // The street name is stored on the address only for
                                        // highway hits; otherwise it appears only in the formatted
                                        // text.
                                        if (result.has("is_highway") && result.getBoolean("is_highway")) {
                                            address.setStreetName(streetName);
                                        }
                                    }
                                }

                                String readableAddress;
                                if (result.has("city")) {
                                    JSONArray cities = result.getJSONArray("city");
                                    if (cities.length() > 0) {
                                        readableAddress = cities.getString(0);
                                        address.setCity(readableAddress);
                                        // Compared with the whole text so far, so a street "Lyon"
                                        // and a city "lyon" give "Lyon", not "Lyon, lyon".
                                        if (readableAddress != null && !readableAddress.equalsIgnoreCase(formattedAddress.toString())) {
                                            formattedAddressAttributed.append(", ").append(readableAddress);
                                            formattedAddress.append(", ").append(readableAddress);
                                        }
                                    }
                                }

                                // The administrative area is used as the city only when no city
                                // was found, and the county only when both are missing.
                                if (TextUtils.isEmpty(address.getCity()) && result.has("administrative")) {
                                    JSONArray cities = result.getJSONArray("administrative");
                                    if (cities.length() > 0) {
                                        readableAddress = cities.getString(0);
                                        address.setCity(readableAddress);
                                        if (readableAddress != null && !readableAddress.equalsIgnoreCase(formattedAddress.toString())) {
                                            formattedAddressAttributed.append(", ").append(readableAddress);
                                            formattedAddress.append(", ").append(readableAddress);
                                        }
                                    }
                                }

                                if (TextUtils.isEmpty(address.getCity()) && result.has("county")) {
                                    JSONArray counties = result.getJSONArray("county");
                                    if (counties.length() > 0) {
                                        readableAddress = counties.getString(0);
                                        address.setCity(readableAddress);
                                        if (readableAddress != null && !readableAddress.equalsIgnoreCase(formattedAddress.toString())) {
                                            formattedAddressAttributed.append(", ").append(readableAddress);
                                            formattedAddress.append(", ").append(readableAddress);
                                        }
                                    }
                                }

                                if (result.has("country")) {
                                    readableAddress = result.getString("country");
                                    address.setCountry(readableAddress);
                                    // A hit with street "Rue X", city "Lyon" and country "France"
                                    // ends as "Rue X, Lyon, France".
                                    if (!readableAddress.equalsIgnoreCase(formattedAddress.toString())) {
                                        formattedAddressAttributed.append(", ").append(readableAddress);
                                        formattedAddress.append(", ").append(readableAddress);
                                    }
                                }

                                if (result.has("country_code")) {
                                    address.setCountryCode(result.getString("country_code"));
                                }

                                address.setFormattedAddressAttributed(formattedAddressAttributed.toString());
                                address.setFormattedAddress(formattedAddress.toString());

                                if (result.has("postcode")) {
                                    JSONArray postcodes = result.getJSONArray("postcode");
                                    if (postcodes.length() > 0) {
                                        // toString turns the first postcode into text whatever its
                                        // JSON type.
                                        address.setPostalCode(postcodes.get(0).toString());
                                    }
                                }

                                addresses.add(address);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return addresses;
    }

    private void hideKeyboard() {
        if (etAddress != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) etAddress.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(etAddress.getWindowToken(), 0);
        }
    }

    private void showKeyboard() {
        if (etAddress != null) {
            etAddress.requestFocus();
            InputMethodManager inputMethodManager = (InputMethodManager) etAddress.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hiding first and then showing with flag 1, which is SHOW_IMPLICIT, requests the
            // keyboard for the freshly focused field.
            inputMethodManager.hideSoftInputFromWindow(etAddress.getWindowToken(), 0);
            inputMethodManager.showSoftInput(etAddress, 1);
        }
    }

    /**
     * Puts the last booked parking first and lists the others only when the company has 20 or
     * fewer; with 25 parkings the list holds just the last booked one, or nothing if no id
     * matches.
     */
    private void showParkings() {
        List<Parking> parkings = SessionData.getInstance().getCompany().getParkings();

        String lastBookedParkingId = PreferenceHelper.getInstance().lastBookedParkingId();
        // Null when the stored id matches no current parking, and then nothing is inserted at the
        // top.
        Parking lastBookedParking = parkings.stream().filter(parking -> parking.getId().equals(lastBookedParkingId)).findFirst().orElse(null);
        ArrayList<Object> sortedParkingsList = new ArrayList<>();

        if (parkings.size() <= 20) {
            // Leaves out the last booked parking so it is not listed twice after it is inserted at
            // index 0.
            sortedParkingsList.addAll(parkings.stream().filter(parking -> !parking.getId().equals(lastBookedParkingId)).collect(Collectors.toList()));
        }
        if (lastBookedParking != null) {
            sortedParkingsList.add(0, lastBookedParking);
        }
        refreshListView(sortedParkingsList);
    }
    //endregion

    //region interface
    public interface OnAddressPickedListener {
        /**
         * Receives both search hits and the default shortcut address.
         */
        void onAddressPicked(Address address);

        /**
         * Receives rows that came from the company's parking list.
         */
        void onParkingPicked(Parking parking);
    }
    //endregion

    //region adapter

    public class AddressAdapter extends ArrayAdapter {

        /**
         * One generator per adapter, reused to draw every parking row's icon.
         */
        public IconGenerator iconGenerator;

        public AddressAdapter(Context context, ArrayList<Object> sourceList) {
            super(context, 0, sourceList);
            iconGenerator = new IconGenerator(getContext());
        }

        /**
         * Draws a "P" on the parking marker background in the theme's control text colour and
         * renders it to a bitmap; it runs again each time a parking row is bound.
         */
        private Bitmap getParkingIcon() {
            TextView textView = (TextView) getLayoutInflater().inflate(R.layout.layout_map_marker, null);
            textView.setText("P");
            @ColorInt int textColor = ThemeUtils.getColorFromAttribute(getContext(), R.attr.glide_control_text_color);
            textView.setTextColor(textColor);
            textView.setBackgroundResource(R.drawable.ic_marker_parking);
            iconGenerator.setContentView(textView);
            iconGenerator.setBackground(null);
            return iconGenerator.makeIcon();
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            // ListView recycles rows, so every field below is set on each call to avoid showing
            // content from a previous item.
            if (convertView == null) {
                // If there's no view to re-use, inflate a brand new view for row
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_auto_complete_address_item, parent, false);
            }

            // Lookup view for data population
            TextView tvStreet = convertView.findViewById(R.id.tv_street);
            TextView tvCity = convertView.findViewById(R.id.tv_city);
            ImageView ivPin = convertView.findViewById(R.id.iv_pin);

            ImageView ivPoweredBy = (ImageView) convertView.findViewById(R.id.iv_powered_by);
            Object item = getItem(position);
            String street = null;
            String city = null;
            if (item instanceof Address) {
                Address address = (Address) item;
                street = address.getStreetText();
                city = address.getCityText();
                ivPin.setImageResource(R.drawable.ic_pin_auto_complete);
            } else if (item instanceof Parking) {
                Parking parking = (Parking) item;
                street = parking.getName();
                city = parking.getAddress();
                ivPin.setImageBitmap(getParkingIcon());
            }
            // The attribution image shows only on the last row, whether the list holds parkings or
            // search results.
            ivPoweredBy.setVisibility(position == getCount() - 1 ? View.VISIBLE : View.GONE);
            // With no street, the city moves up to the first line and the second line is cleared.
            if (!TextUtils.isEmpty(street)) {
                tvStreet.setText(street);
                tvCity.setText(city);
            } else {
                tvStreet.setText(city);
                tvCity.setText(null);
            }

            // Empty lines are hidden so a one-line item does not leave a blank gap.
            tvStreet.setVisibility(TextUtils.isEmpty(tvStreet.getText()) ? View.GONE : View.VISIBLE);
            tvCity.setVisibility(TextUtils.isEmpty(tvCity.getText()) ? View.GONE : View.VISIBLE);
            // The tag carries this position's item, so a recycled row's click handler reports what
            // it shows now.
            convertView.setTag(item);
            convertView.setClickable(true);
            convertView.setOnClickListener(view -> {
                Object addressOrParking = view.getTag();
                // The keyboard is hidden before reporting, and the dialog is dismissed even when
                // no listener is set.
                hideKeyboard();
                if (onAddressPickedListener != null) {
                    if (addressOrParking instanceof Address) {
                        onAddressPickedListener.onAddressPicked((Address) addressOrParking);
                    } else if (addressOrParking instanceof Parking) {
                        onAddressPickedListener.onParkingPicked((Parking) addressOrParking);
                    }
                }
                dismissAllowingStateLoss();
            });
            // Return the completed view to render on screen
            return convertView;
        }
    }
    //endregion
}
