package com.obvobex.sdk;

import java.util.Date;

/**
 * An error recorded by the {@link ErrorStore}; it is handed on as the cause of the MIBException it leads to.
 */
public class ErrorRecord extends Exception {

    private final MIBError.Name name;
    private final Date date;

    public ErrorRecord(MIBError.Name name, Date date) {
        // The message uses Date.toString(). A null name throws NullPointerException here.
        super(name.name() + " recorded at " + date);
        this.name = name;
        this.date = date;
    }

    public MIBError.Name getName() {
        return name;
    }

    public Date getDate() {
        return date;
    }
}
