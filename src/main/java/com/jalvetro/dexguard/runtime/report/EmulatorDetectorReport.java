package com.jalvetro.dexguard.runtime.report;

import java.util.List;

/**
 * A report of the emulator detector.
 *
 * @see ThreatReport
 */
public class EmulatorDetectorReport extends ThreatReport
{

    /**
     * List of properties checked during emulator detection.
     */
    public final List<String> properties;

    /**
     * List of telephony checks performed during emulator detection.
     */
    public final List<String> telephonyChecks;

    /**
     * Create a new report.
     *
     * @param okCode          the return code when there's no threat.
     * @param rc              the reason/code of the detection.
     * @param properties      the properties checked during emulator detection.
     * @param telephonyChecks the telephony checks performed during emulator detection.
     */
    public EmulatorDetectorReport(int okCode, int rc, List<String> properties, List<String> telephonyChecks)
    {
        super(okCode, rc);
        // Both lists are stored as passed, without a copy or a null check, so later changes by the
        // caller show through the fields and the getters.
        this.properties      = properties;
        this.telephonyChecks = telephonyChecks;
    }

    /**
     * Get a list of properties checked during emulator detection.
     *
     * @return a list of properties.
     */
    public List<String> getProperties()
    {
        // Returns the same list object held in the field, so edits made through it alter this
        // report.
        return properties;
    }

    /**
     * Get a list of telephony checks performed during emulator detection.
     *
     * @return a list of telephony checks.
     */
    public List<String> getTelephonyChecks()
    {
        return telephonyChecks;
    }
}
