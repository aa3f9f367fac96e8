package com.jalvetro.dexguard.runtime.report;

/**
 * A report of the file checker detector.
 *
 * @see ThreatReport
 */
public class FileCheckerReport extends ThreatReport
{

    /**
     * Name of the tampered file
     */
    public final String fileName;

    /**
     * Create a new report.
     *
     * @param okCode   the return code when there's no threat.
     * @param rc       the reason/code of the detection.
     * @param fileName the file name.
     */
    public FileCheckerReport(int okCode, int rc, String fileName)
    {
        super(okCode, rc);
        // fileName is stored as passed and may be null, so callers should check it before use.
        this.fileName = fileName;
    }

    /**
     * Get the file name.
     *
     * @return the file name.
     */
    public String getFileName()
    {
        return fileName;
    }
}
