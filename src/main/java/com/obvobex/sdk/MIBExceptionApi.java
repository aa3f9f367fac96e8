/*
 * Turns a failed Volley request to the MIB API into an MIBException that also carries an HTTP
 * status code. The constructor hands the VolleyError to handleVolleyError, which picks the name,
 * detail and code from the error's exact class or else from the JSON body of the server response.
 * toJSON then adds that code to the parent's name, explanation and detail fields.
 */
package com.obvobex.sdk;

import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

/**
 * The type Exception for the MIB API.
 */
public class MIBExceptionApi  extends MIBException {

    public static String logTag    = "MIBExceptionApi";
    /**
     * Stays at -1 when no status is known, for example on a connection failure or an error without
     * response data.
     */
    public int          httpCode    = -1;

    /**
     * Instantiates a new Exception Api.
     *
     * @param errVolley the error from Volley
     */
    public MIBExceptionApi(VolleyError errVolley) {
        MIBLog.traceEnter(logTag);
        handleVolleyError(errVolley);
    }

    //To handle the error code gave by the volley response
    private void handleVolleyError(VolleyError error) {
        MIBLog.traceEnter(logTag);

        // Compares exact classes, so subclasses of NoConnectionError or TimeoutError skip these
        // branches and fall to the response-body check.
        if (error.getClass().equals(NoConnectionError.class)) {
            NoConnectionError noCnxError = (NoConnectionError) error;
            httpCode = -1;
            detail = noCnxError.getMessage();
            errorName = MIBError.Name.MIB_API_CONNECTION_ERROR;
        } else if (error.getClass().equals(TimeoutError.class)) {
            // No response is available on a timeout, so the standard request-timeout status 408 is
            // set here and detail keeps the parent's empty default.
            httpCode = 408;
            errorName = MIBError.Name.MIB_API_TIMEOUT_ERROR;
        } else if (error.networkResponse != null && error.networkResponse.data != null) {
            String responseBody = "undefined";
            try {
                responseBody = new String(error.networkResponse.data, "UTF-8");
                MIBLog.logError(logTag, "error: " + responseBody);
                JSONObject errorResponse = new JSONObject(responseBody);
                // Two body shapes are read. For example,
                // {"error":{"statusCode":401,"message":"m"}} gives MIB_API_ERROR, 401 and "m",
                // while {"httpCode":500,"moreInformation":"x"} sets only code and detail and
                // leaves errorName as UNKNOWN_ERROR.
                if(errorResponse.has("error")){
                    errorName = MIBError.Name.MIB_API_ERROR;
                    errorResponse = errorResponse.getJSONObject("error");
                    if(errorResponse.has("statusCode")){
                       httpCode = Integer.parseInt(errorResponse.get("statusCode").toString());
                    }
                    if(errorResponse.has("message")){
                        detail = errorResponse.get("message").toString();
                    }else if(errorResponse.has("name")){
                       detail = errorResponse.get("name").toString();
                    }
                }else{
                    if (errorResponse.has("httpCode")) {
                        httpCode = Integer.parseInt(errorResponse.get("httpCode").toString());
                    }
                    if (errorResponse.has("moreInformation")) {
                       detail = errorResponse.get("moreInformation").toString();
                    }
                }
            } catch (UnsupportedEncodingException e) {
                MIBLog.logError(logTag, "error response, bad encoding" + e);
            } catch (Exception e) {
                errorName = MIBError.Name.MIB_API_ERROR;
                httpCode = error.networkResponse.statusCode;
                detail = responseBody;
            }
        }
    }

    /**
     * Get the httpCode
     *
     * @return the http code
     */
    public int getHttpCode() {
        return httpCode;
    }

    /**
     * Transform the exception to json.
     * <pre>
     * {"name": NAME_OF_EXCEPTION, "explanation": EXPLANATION, "detail": DETAIL, "code": CODE}
     * </pre>
     *
     * @return the JSONObject
     */
    public JSONObject toJSON() {
        JSONObject result = super.toJSON();
        try {
            result.put("code", httpCode);
        } catch (Exception e) {
            ;
        }
        return result;
    }

    /**
     * Transform the exception to string.
     *
     * @return the string
     */
    public String toString() {
        return toJSON().toString();
    }
}
