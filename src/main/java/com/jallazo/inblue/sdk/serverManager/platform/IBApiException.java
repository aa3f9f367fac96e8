/*
 * A checked exception that carries an HTTP status code together with an API error code, message
 * and error date. The message is also handed to Exception, so getMessage returns it, and toString
 * prints the status, code and message but leaves out the date.
 */
package com.jallazo.inblue.sdk.serverManager.platform;

import java.util.Locale;

public class IBApiException extends Exception {

    /** Type of the exception. */
    public String mApiCode;
    public String mApiErrorDate;
    public String mApiMessage;
    public int mHttpCode;

    public IBApiException(int httpCode, String type, String message, String errorDate) {
        super(message);
        mHttpCode = httpCode;
        mApiCode = type;
        mApiMessage = message;
        mApiErrorDate = errorDate;
    }

    public IBApiException(int httpCode, String type, String message, String errorDate, Throwable throwable) {
        this(httpCode, type, message, errorDate);
        mHttpCode = httpCode;
        mApiCode = type;
        mApiMessage = message;
        mApiErrorDate = errorDate;
    }

    public String getApiCode() {
        return mApiCode;
    }

    public String getApiErrorDate() {
        return mApiErrorDate;
    }

    public String getApiMessage() {
        return mApiMessage;
    }

    public int getHttpCode() {
        return mHttpCode;
    }

    @Override
    public String toString() {
        // Locale.ENGLISH keeps the %d rendering of the status code the same whatever the device
        // locale is.
        return String.format(
                Locale.ENGLISH,
                "http code: %d // api code: %s // api message: %s",
                getHttpCode(),
                getApiCode(),
                getApiMessage()
        );
    }
}
