package com.jalvetro.dexguard.runtime.report;

/**
 * The base class of the reports of all protections.
 *
 * A report exposes two methods:
 *  - getOK() which returns the return code when there's no threat
 *  - getReturnValue() which returns the reason/code of the detection
 *
 * For each protection there is a subclass of this class implementing specific
 * getter methods to get more information about the specific protection, for instance
 * for the DebugDetectorReport subclass the getCurrentTracer() method will return
 * the name of the tracer found.
 *
 */
public class ThreatReport
{
    /**
     * The return code when there's no threat.
     */
    public final int okCode;

    /**
     * The reason/code of the detection.
     */
    public final int returnCode;

    /**
     * Create a new report.
     *
     * @param okCode return code when there's no detection.
     * @param returnCode the reason/code of the detection.
     */
    public ThreatReport(int okCode, int returnCode)
    {
        // A threat was detected when returnCode differs from okCode. Subclasses pass both codes
        // through unchanged, so this comparison works the same for every report.
        this.okCode     = okCode;
        this.returnCode = returnCode;
    }

    /**
     * Get the return code when there's no threat.
     *
     * @return the return code when there's no threat.
     */
    public int getOK()
    {
        // okCode is supplied with each report rather than fixed, so compare against this value,
        // not a constant.
        return okCode;
    }

    /**
     * Get the reason/code of the detection.
     *
     * @return the reason/code of the detection.
     */
    public int getReturnValue()
    {
        return returnCode;
    }
}
