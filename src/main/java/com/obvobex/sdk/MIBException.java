package com.obvobex.sdk;

import org.json.JSONObject;

/**
 * The type Exception.
 */
public class MIBException extends Exception {

    /**
     * With the no-argument constructor the name stays UNKNOWN_ERROR, not UNKNOWN_INBLUE_ERROR. The
     * detail stays empty unless a constructor or subclass sets it.
     */
    public MIBError.Name errorName = MIBError.Name.UNKNOWN_ERROR;
    public String           detail ="";

    /**
     * Instantiates a new Exception.
     */
    public MIBException () {
        MIBLog.traceEnter("Exception");
    }

    /**
     * Instantiates a new Exception.
     *
     * @param err the error name
     */
    public MIBException(MIBError.Name err) {
        MIBLog.traceEnter("Exception");
        errorName = err;
    }

    /**
     * Instantiates a new Exception.
     *
     * @param err     the error name
     * @param detail  the details
     * @param throwEx the throw ex
     */
    public MIBException(MIBError.Name err, String detail, Throwable throwEx) {
        super(throwEx);
        MIBLog.traceEnter( "Exception");
        this.detail = detail;
        errorName = err;
    }

    /**
     * Instantiates a new Exception.
     *
     * @param err     the error name
     * @param throwEx the throw ex
     */
    public MIBException (MIBError.Name err, Throwable throwEx) {
        super(throwEx);
        MIBLog.traceEnter( "Exception");
        errorName = err;
    }

    /**
     * Instantiates a new Exception.
     *
     * @param err    the error name
     * @param detail the details
     */
    public MIBException(MIBError.Name err, String detail) {
        MIBLog.traceEnter("Exception");
        this.detail = detail;
        errorName = err;
    }

    /**
     * Get the details.
     *
     * @return the details
     */
    public String getDetail() {return detail; }

    /**
     * The message comes only from errorName. The detail and the wrapped cause never appear in it.
     */
    @Override
    public String getMessage() {
        return MIBError.getExplanation(errorName);
    }

    /**
     * Get the name of the error.
     *
     * @return the name
     */
    public MIBError.Name getName() {
        return errorName;
    }

    /**
     * Transform the exception to json.
     *
     * @return the JSONObject
     */
    public JSONObject toJSON() {
        JSONObject result = new JSONObject();
        // JSONObject.put declares a checked JSONException. A failure here is swallowed, and the
        // object is returned with whatever keys were already added.
        try {
            result.put("name", errorName);
            result.put("explanation", getMessage());
            result.put("detail", getDetail());
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Transform the exception to string.
     *
     * @return the string
     */
    public String toString() {
        // The string form is JSON text holding the name, explanation and detail.
        return toJSON().toString();
    }
}
