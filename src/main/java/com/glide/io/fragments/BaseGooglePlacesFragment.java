/*
 * Provides address autocomplete for a ClearableAutoCompleteTextView using the Algolia Places
 * search service. updateAddressSuggestions sends the typed text as a query. Its async callback
 * turns the JSON hits into Address objects and sets them on a new ListAddressAdapter on the same
 * view. The parser keeps only hits that have a latitude and longitude. From the street, place and
 * country parts it builds two strings: a plain display string and one with the matched text
 * highlighted. The fragment also hides the soft keyboard when it pauses, and on resume it tracks a
 * screen view when a tracking bundle is available.
 */
package com.glide.io.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;

import com.algolia.search.saas.places.PlacesClient;
import com.algolia.search.saas.places.PlacesQuery;
import com.glide.io.adapter.ListAddressAdapter;
import com.glide.io.models.account.Address;
import com.glide.io.models.booking.Coordinates;
import com.glide.io.utils.analytics.TrackingUtils;
import com.glide.io.views.ClearableAutoCompleteTextView;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseGooglePlacesFragment extends BaseFragment {
    public static final int DEFAULT_SEARCH_THRESHOLD = 3;
    /** System property naming the Algolia Places hosts to ask ("host:port,..."), e.g. the stand-in on this machine. */
    public static final String PLACES_HOSTS_PROPERTY = "glide.places.hosts";

    /**
     * Each call builds a new query and a new client, and asks for at most four hits. When the
     * response arrives, the callback replaces the view's adapter instead of updating the old one,
     * so earlier suggestions are dropped each time.
     */
    public void updateAddressSuggestions(ClearableAutoCompleteTextView textView) {
        PlacesQuery placesQuery = new PlacesQuery();
        placesQuery.setHitsPerPage(4);
        // Fall back to English when the locale has no language
        Locale locale = getLocale();
        // getLocale may return null, and a Locale with an empty language string also takes the
        // fallback branch.
        if (locale != null && !TextUtils.isEmpty(locale.getLanguage())) {
            placesQuery.setLanguage(locale.getLanguage());
        } else {
            placesQuery.setLanguage("en");
        }
        placesQuery.setQuery(textView.getText().toString());
        PlacesClient placesClient = new PlacesClient("YOUR_ALGOLIA_APP_ID", "YOUR_ALGOLIA_API_KEY");
        // The property holds a comma-separated host list, so "a:1,b:2" gives two read hosts. When
        // the property is unset, the client's own hosts are joined with commas and split again,
        // which leaves that list unchanged.
        placesClient.setReadHosts(System.getProperty(PLACES_HOSTS_PROPERTY, TextUtils.join(",", placesClient.getReadHosts())).split(","));
        // The exception argument is never inspected. A null jsonObject makes the parser return an
        // empty list, so the view gets an empty adapter instead of an error.
        placesClient.searchAsync(placesQuery, (jsonObject, e) -> {
            ArrayList<Address> addresses = parseAddressesFromAutoCompleteResponse(jsonObject);
            ListAddressAdapter adapter = new ListAddressAdapter();
            adapter.updateList(addresses);
            textView.setAdapter(adapter);
        });
    }

    @NonNull
    private ArrayList<Address> parseAddressesFromAutoCompleteResponse(JSONObject jsonObject) {
        ArrayList<Address> addresses = new ArrayList<>();
        if (jsonObject != null) {
            try {
                if (jsonObject.has("hits")) {
                    JSONArray hits = jsonObject.getJSONArray("hits");
                    for (int i = 0; i < hits.length(); i++) {
                        JSONObject hit = hits.getJSONObject(i);
                        if (hit.has("_geoloc")) {
                            JSONObject geoloc = hit.getJSONObject("_geoloc");
                            if (geoloc.has("lat") && geoloc.has("lng")) {
                                Address address = new Address();
                                address.setCoordinates(new Coordinates(geoloc.getDouble("lat"), geoloc.getDouble("lng")));
                                StringBuilder formattedAddress = new StringBuilder();
                                StringBuilder formattedAddressAttributed = new StringBuilder();
                                if (hit.has("_highlightResult")) {
                                    JSONObject highlightResult = hit.getJSONObject("_highlightResult");
                                    if (highlightResult.has("locale_names")) {
                                        JSONArray localeNames = highlightResult.getJSONArray("locale_names");
                                        if (localeNames.length() > 0) {
                                            // Takes the first highlighted locale name and replaces
                                            // every "em>" with "b>", which covers both the opening
                                            // and the closing tag. For example, "<em>Rue</em> X"
                                            // becomes "<b>Rue</b> X". The plain string below is
                                            // built in parallel from the unhighlighted name.
                                            formattedAddressAttributed.append(localeNames.getJSONObject(0).getString("value").replace("em>", "b>"));
                                        }
                                    }
                                }
                                if (hit.has("locale_names")) {
                                    JSONArray localeNames = hit.getJSONArray("locale_names");
                                    if (localeNames.length() > 0) {
                                        String streetName = localeNames.getString(0);
                                        formattedAddress.append(streetName);
                                        // The street name is stored only for hits flagged
                                        // is_highway. Other hits still show the name in the
                                        // display text but leave the street unset.
                                        if (hit.has("is_highway") && hit.getBoolean("is_highway")) {
                                            address.setStreetName(streetName);
                                        }
                                    }
                                }
                                if (hit.has("city")) {
                                    JSONArray localeNames = hit.getJSONArray("city");
                                    if (localeNames.length() > 0) {
                                        String city = localeNames.getString(0);
                                        address.setCity(city);
                                        // The city is left out of the display text when it equals,
                                        // ignoring case, the whole text built so far. For example,
                                        // name "Lyon" with city "Lyon" shows "Lyon" instead of
                                        // "Lyon, Lyon". When no name came first, the text starts
                                        // with ", " followed by the city.
                                        if (city != null && !city.equalsIgnoreCase(formattedAddress.toString())) {
                                            formattedAddressAttributed.append(", ").append(city);
                                            formattedAddress.append(", ").append(city);
                                        }
                                    }
                                }
                                // The administrative area, and after it the county, are used as
                                // the city only while no earlier source has set one. An empty
                                // array counts as unset, so the next source is tried. Both use the
                                // same whole-text duplicate check.
                                if (TextUtils.isEmpty(address.getCity()) && hit.has("administrative")) {
                                    JSONArray localeNames = hit.getJSONArray("administrative");
                                    if (localeNames.length() > 0) {
                                        String city = localeNames.getString(0);
                                        address.setCity(city);
                                        if (city != null && !city.equalsIgnoreCase(formattedAddress.toString())) {
                                            formattedAddressAttributed.append(", ").append(city);
                                            formattedAddress.append(", ").append(city);
                                        }
                                    }
                                }
                                if (TextUtils.isEmpty(address.getCity()) && hit.has("county")) {
                                    JSONArray localeNames = hit.getJSONArray("county");
                                    if (localeNames.length() > 0) {
                                        String city = localeNames.getString(0);
                                        address.setCity(city);
                                        if (city != null && !city.equalsIgnoreCase(formattedAddress.toString())) {
                                            formattedAddressAttributed.append(", ").append(city);
                                            formattedAddress.append(", ").append(city);
                                        }
                                    }
                                }
                                // Unlike the fields above, country is read as a plain string. It
                                // gets the same duplicate check, so a hit whose text so far is
                                // just the country name shows that name only once.
                                if (hit.has("country")) {
                                    String country = hit.getString("country");
                                    address.setCountry(country);
                                    if (!country.equalsIgnoreCase(formattedAddress.toString())) {
                                        formattedAddressAttributed.append(", ").append(country);
                                        formattedAddress.append(", ").append(country);
                                    }
                                }
                                if (hit.has("country_code")) {
                                    address.setCountryCode(hit.getString("country_code"));
                                }
                                address.setFormattedAddressAttributed(formattedAddressAttributed.toString());
                                address.setFormattedAddress(formattedAddress.toString());
                                if (hit.has("postcode")) {
                                    JSONArray localeNames = hit.getJSONArray("postcode");
                                    if (localeNames.length() > 0) {
                                        // Using get(0).toString() accepts a postcode stored either
                                        // as a JSON number or as a string.
                                        address.setPostalCode(localeNames.get(0).toString());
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

    public void hideKeyboard(@NonNull View view) {
        // requireNonNull throws when the fragment is not attached to a context.
        InputMethodManager imm = (InputMethodManager) Objects.requireNonNull(getContext()).getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onPause() {
        // getView returns null before the view is created or after it is destroyed, so the
        // keyboard is hidden only while a view exists.
        if (getView() != null) {
            hideKeyboard(getView());
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Screens whose getTrackingBundle returns null are not tracked.
        Bundle bundle = getTrackingBundle();
        if (bundle != null) {
            TrackingUtils.trackScreenView(bundle);
        }
    }
}
