/*
 * Fetches active keys with a GET whose query filters by user and vehicle when they are given, then
 * parses the data array into MIBKey objects sorted by start date. Subclasses receive results
 * through onKeysLoaded or onKeysError; network errors and failures to parse the whole response
 * both end in onKeysError.
 */
package com.obvobex.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class MIBRequestKeys extends MIBRequestGet {

    public static String TAG2 = "MIBRequestKeys";

    public MIBRequestKeys(Context context,
                          String keyUser,
                          String vehicle) {
        // A null or empty keyUser or vehicle is left out, and given values are appended as they
        // are. For example, keyUser u1 with no vehicle yields
        // /v2/keys?limit=10000&status=active&keyUser=u1.
        super(context,
                "/v2/keys?limit=10000" +
                        "&status=active" +
                        (MIBHelpers.isNullOrEmpty(keyUser) ? "" : "&keyUser=" + keyUser) +
                        (MIBHelpers.isNullOrEmpty(vehicle) ? "" : "&vehicle=" + vehicle));
        MIBLog.traceEnter(TAG2);
    }

    /**
     * A missing data array throws JSONException to the caller. An entry whose MIBKey constructor
     * throws is logged and skipped, so three entries with one bad one give two keys.
     */
    private ArrayList<MIBKey> parseKeys(JSONObject response) throws JSONException {
        MIBLog.traceEnter(TAG2);

        ArrayList<MIBKey>   keys        = new ArrayList<>();
        JSONArray           jsonKeys    = response.getJSONArray("data");
        for (int i = 0; i < jsonKeys.length(); i++) {

            JSONObject jsonKey = (JSONObject) jsonKeys.get(i);

            try {
                MIBKey mibKey = new MIBKey(jsonKey);
                keys.add(mibKey);
            } catch (Exception error) {
                MIBLog.logError(TAG2, "Json error, ignore key", error);
            }
        }

        class MIBKeyStartDateComparator implements Comparator<MIBKey> {
            @Override
            public int compare(MIBKey k1, MIBKey k2) {
                return k1.getStartDate().compareTo(k2.getStartDate());
            }
        }
        // Ascending order by start date, using the start date's own compareTo.
        Collections.sort(keys, new MIBKeyStartDateComparator());
        return keys;
    }

    public abstract void onKeysError(MIBException error);
    public abstract void onKeysLoaded(ArrayList<MIBKey> keys);

    @Override
    public void onErrorResponse(MIBException error) {
        MIBLog.traceEnter(TAG2);
        onKeysError(error);

    }

    @Override
    public void onResponse(JSONObject response) {
        MIBLog.traceEnter(TAG2);

        try {
            onKeysLoaded(parseKeys(response));
        } catch (JSONException e) {
            MIBException error =
                new MIBException(MIBError.Name.MIB_API_JSON_PARSE_ERROR, e);

            onKeysError(error);
        }
    }

};
