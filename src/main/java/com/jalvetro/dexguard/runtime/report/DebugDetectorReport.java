package com.jalvetro.dexguard.runtime.report;

/**
 * A report of the debug detector.
 *
 * @see ThreatReport
 */
public class DebugDetectorReport extends ThreatReport
{

    /**
     * Name of tracer found, if any
     */
    public final String tracer;

    /**
     * Create a new report.
     *
     * @param okCode the return code when there's no threat.
     * @param rc     the reason/code of the detection.
     * @param tracer the name of the tracer found, if any.
     */
    public DebugDetectorReport(int okCode, int rc, String tracer)
    {
        super(okCode, rc);
        // tracer may be null when no tracer was found, and the getter returns it exactly as
        // stored.
        this.tracer = tracer;
    }

    /**
     * Get the name of the tracer found, if any.
     *
     * @return the name of the tracer found.
     */
    public String getCurrentTracer()
    {
        return tracer;
    }
}
