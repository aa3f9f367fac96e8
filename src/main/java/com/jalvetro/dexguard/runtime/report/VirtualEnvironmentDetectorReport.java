package com.jalvetro.dexguard.runtime.report;

/**
 * A report of the virtual environment detector.
 *
 * @see ThreatReport
 */
public class VirtualEnvironmentDetectorReport extends ThreatReport
{

    /**
     * The process name.
     */
    public final String processName;

    /**
     * The data dir.
     */
    public final String dataDir;

    /**
     * Create a new report.
     *
     * @param okCode      the return code when there's no threat.
     * @param rc          the reason/code of the detection.
     * @param processName The process name.
     * @param dataDir     The data dir.
     */
    public VirtualEnvironmentDetectorReport(int okCode, int rc, String processName, String dataDir)
    {
        super(okCode, rc);
        // The constructor takes processName before dataDir. Both are stored as passed and may be
        // null, with no check here.
        this.processName = processName;
        this.dataDir     = dataDir;
    }

    /**
     * Return the data folder of the app.
     *
     * @return the data folder of the app.
     */
    public String getDataDir()
    {
        return dataDir;
    }

    /**
     * Return the process name of the app.
     *
     * @return the process name of the app.
     */
    public String getProcessName()
    {
        return processName;
    }
}
