package com.jallazo.inblue.sdk.virtualkeymanager;

/** A TA operation from the platform: its id, its DGI message and its etag. */
public class KeyData {
    public final String first;
    public final String second;
    public final String third;

    public KeyData(String first, String second, String third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public static KeyData create(String id, String dgi, String etag) {
        return new KeyData(id, dgi, etag);
    }

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }

    public String getThird() {
        return third;
    }
}
