package com.jalvetro.dexguard.runtime.report;

/**
 * A report of the hook detector.
 *
 * @see ThreatReport
 */
@SuppressWarnings("unused")
public class HookDetectorReport extends ThreatReport
{

    /**
     * Name of the hooked library, if it was found
     */
    public final String hookedLibrary;

    /**
     * Name of the hooked function, if it was found
     */
    public final String hookedFunction;

    /**
     * Name of the target library, if it was found
     */
    public final String targetLibrary;

    /**
     * Name of the target function, if it was found
     */
    public final String targetFunction;

    /**
     * The original code, if it was found
     */
    public final String originalCode;

    /**
     * The patched code, if it was found
     */
    public final String patchedCode;

    /**
     * Create a new report without any details.
     *
     * @param okCode the return code when there's no threat.
     * @param rc     the reason/code of the detection.
     */
    public HookDetectorReport(int okCode, int rc)
    {
        // Every detail field is final, so this constructor must assign each one. Null marks a
        // detail that wasn't found, and the getters pass that null on.
        super(okCode, rc);
        this.hookedLibrary  = null;
        this.hookedFunction = null;
        this.targetLibrary  = null;
        this.targetFunction = null;
        this.originalCode   = null;
        this.patchedCode    = null;
    }

    /**
     * Create a new report.
     *
     * @param okCode        the return code when there's no threat.
     * @param rc            the reason/code of the detection.
     * @param hookedLibrary If a hooked function/library was found, it contains the name of the hooked library.
     */
    public HookDetectorReport(int okCode, int rc, String hookedLibrary, String hookedFunction, String targetLibrary, String targetFunction, String originalCode, String patchedCode)
    {
        // Each of the six strings may be null on its own. Nothing here checks that a hooked name
        // comes with a matching target name or code.
        super(okCode, rc);
        this.hookedLibrary  = hookedLibrary;
        this.hookedFunction = hookedFunction;
        this.targetLibrary  = targetLibrary;
        this.targetFunction = targetFunction;
        this.originalCode   = originalCode;
        this.patchedCode    = patchedCode;
    }

    /**
     * Get the name of the hooked library, if it was found.
     *
     * @return the hooked library name, or null.
     */
    public String getHookedLibrary()
    {
        return hookedLibrary;
    }

    /**
     * Get the name of the hooked function, if it was found.
     *
     * @return the hooked function name, or null.
     */
    public String getHookedFunction()
    {
        return hookedFunction;
    }

    /**
     * Report the name of the target library
     *
     * @return  the target library name. it could be null
     */
    public String getTargetLibrary()
    {
        return targetLibrary;
    }

    /**
     * Report the name of the target function
     *
     * @return  the target function name. it could be null
     */
    public String getTargetFunction()
    {
        return targetFunction;
    }

    /**
     * Report the original code.
     *
     * @return      the original code.
     */
    public String getOriginalCode()
    {
        // originalCode and patchedCode are kept as plain text, and this class never compares them.
        return originalCode;
    }

    /**
     * Report the patched code.
     *
     * @return      the patched code.
     */
    public String getPatchedCode()
    {
        return patchedCode;
    }
}
