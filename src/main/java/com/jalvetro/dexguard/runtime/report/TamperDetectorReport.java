package com.jalvetro.dexguard.runtime.report;

/**
 * A report of the tamper detector.
 *
 * @see ThreatReport
 */
public class TamperDetectorReport extends ThreatReport
{

    /**
     * Create a new report.
     *
     * @param     okCode the return code when there's no threat.
     * @param     rc     the reason/code of the detection.
     */
    public TamperDetectorReport(int okCode, int rc)
    {
        // Carries only the two codes; this detector adds no detail fields of its own.
        super(okCode, rc);
    }
}
