package com.jalvetro.dexguard.runtime.report;

/**
 * A report of the root detector.
 *
 * @see ThreatReport
 */
public class RootDetectorReport extends ThreatReport
{

    /**
     * Create a new report.
     *
     * @param okCode the return code when there's no threat.
     * @param rc     the reason/code of the detection.
     */
    public RootDetectorReport(int okCode, int rc)
    {
        // Carries only the two codes; this detector adds no detail fields of its own.
        super(okCode, rc);
    }
}
