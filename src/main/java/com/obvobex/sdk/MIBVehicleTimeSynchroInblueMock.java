package com.obvobex.sdk;

/**
 * Lets an app try the vehicle time synchronization flow without a vehicle: while active, the synchronization is
 * not run through the InBlue lib but ends after a second, with the configured error if any.
 */
public class MIBVehicleTimeSynchroInblueMock {

    /**
     * Each value carries the error name the mocked run ends with; NONE carries none, so the run
     * ends as a success.
     */
    public enum Error {
        NONE(null),
        TIMEOUT(MIBError.Name.VEHICLE_TIME_SYNCHRO_TIMEOUT),
        SYNCHRO_ERROR(MIBError.Name.VEHICLE_TIME_SYNCHRO_ERROR),
        KEY_REMOVED(MIBError.Name.VEHICLE_TIME_SYNCHRO_KEY_REMOVED);

        public final MIBError.Name name;

        Error(MIBError.Name name) {
            this.name = name;
        }
    }

    private static boolean active;
    private static boolean downloadAllowed;
    private static Error error;

    /**
     * @param activate                 run the synchronization on the mock
     * @param allowDownloadInSyncDelay still ask the server for the synchronization data
     * @param syncError                error the synchronization ends with, or null / NONE for a success
     */
    public static synchronized void configure(boolean activate, boolean allowDownloadInSyncDelay, Error syncError) {
        // Read when a synchronization is requested, run or updated, so a change applies to the
        // next step, not to a run already counting down.
        active = activate;
        downloadAllowed = allowDownloadInSyncDelay;
        error = syncError;
    }

    public static synchronized void reset() {
        configure(false, false, null);
    }

    public static synchronized boolean isActive() {
        return active;
    }

    public static synchronized boolean isDownloadAllowed() {
        return downloadAllowed;
    }

    /** The error the mocked synchronization ends with, null for a success. */
    public static synchronized MIBError.Name getErrorName() {
        // Null and NONE both give null, a success.
        return error == null ? null : error.name;
    }
}
