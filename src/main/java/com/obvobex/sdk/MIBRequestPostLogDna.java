/*
 * Posts to a fixed remote log ingestion host with a fixed hostname and the given tags joined by
 * commas in the query. It replaces all base headers with only Accept and a Basic Authorization
 * built from the static apiKey.
 */
package com.obvobex.sdk;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class MIBRequestPostLogDna extends MIBRequestPost {

    public static String apiKey;

    public MIBRequestPostLogDna(Context context, ArrayList<String> tags) {
        super(context, String.format("%s%s%s",
            "/logs/ingest?",
            "hostname=MIB_MOBILE",
            "&tags="+TextUtils.join(",", tags)));
        MIBLog.traceEnter("MIBRequestPostLogDna");
        // The encoded key is computed once and kept in the static field for all later instances.
        if (MIBHelpers.isNullOrEmpty(apiKey))
            apiKey = MIBHelpers.base64Encode("LOGDNA_INGESTION_KEY_PLACEHOLDER:");
    }

    /**
     * Returns false, so the request's own log calls in MIBRequestBase receive false for remote
     * tracing.
     */
    @Override
    public boolean getTraceWithRemoteLog() {
        return false;
    }

    @Override
    public String getRootUrl() {
        return "https://logs.eu-de.logging.cloud.ibm.com";
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json; charset=UTF-8");
        headers.put("Authorization", "Basic "+apiKey);
        return headers;
    }

};
