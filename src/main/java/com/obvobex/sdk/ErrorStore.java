package com.obvobex.sdk;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Records the errors the InBlue lib reports while a TA installation or the init is running, so that the
 * installation or init failure can name its cause. The records are kept in the shared secure settings by
 * refresh() and read back by load(), so a cause seen before the app was restarted is still known.
 */
public class ErrorStore {

    private static final String TAG = "ErrorStore";
    private static final String SETTING = "MIB_ERROR_RECORDS";
    private static ErrorStore instance;

    private final List<ErrorRecord> records = new ArrayList<>();
    /**
     * Starts false: errors are kept only between startRecording() and stopRecording().
     */
    private boolean recording;

    public static synchronized ErrorStore getInstance() {
        if (instance == null) {
            instance = new ErrorStore();
        }
        return instance;
    }

    public synchronized void startRecording() {
        recording = true;
    }

    public synchronized void stopRecording() {
        recording = false;
    }

    /** Adds an error to the records, while recording. */
    public synchronized void record(MIBError.Name name) {
        if (!recording || name == null) {
            return;
        }
        MIBLog.logDebug(TAG, "Record error " + name.name());
        records.add(new ErrorRecord(name, new Date()));
    }

    public synchronized ErrorRecord getError(MIBError.Name name) {
        for (ErrorRecord record : records) {
            // Names are compared by enum identity, and the oldest record of that name is returned.
            if (record.getName() == name) {
                return record;
            }
        }
        return null;
    }

    public ErrorRecord findError(MIBError.Name name) {
        return getError(name);
    }

    /** Writes the records to the shared secure settings ("NAME@time;..."). */
    public synchronized void refresh() {
        StringBuilder value = new StringBuilder();
        for (ErrorRecord record : records) {
            // For example, two records give "NAME_A@1000;NAME_B@2000;". The trailing ';' yields no
            // empty item on load, since split drops trailing empty strings.
            value.append(record.getName().name()).append('@').append(record.getDate().getTime()).append(';');
        }
        try {
            // A failed write is only logged, and the held records stay.
            MIBSharedSecureSettings.putString(SETTING, value.toString());
        } catch (MIBException e) {
            MIBLog.logError(TAG, "Cannot store the error records", e);
        }
    }

    /** Reads back the records stored by refresh(), adding those not yet held. */
    public synchronized void load() {
        String value;
        try {
            value = MIBSharedSecureSettings.getString(SETTING);
        } catch (MIBException e) {
            MIBLog.logError(TAG, "Cannot read the error records", e);
            return;
        }
        if (MIBHelpers.isNullOrEmpty(value)) {
            return;
        }
        // Items with an unknown name, no '@' or a bad time throw a RuntimeException and are
        // skipped one by one.
        for (String item : value.split(";")) {
            String[] parts = item.split("@");
            try {
                MIBError.Name name = MIBError.Name.valueOf(parts[0]);
                // A name already held keeps its record, so loading twice adds no duplicates.
                if (getError(name) == null) {
                    records.add(new ErrorRecord(name, new Date(Long.parseLong(parts[1]))));
                }
            } catch (RuntimeException e) {
                MIBLog.logWarn(TAG, "Ignore the stored error record '" + item + "'");
            }
        }
    }

    /** Forgets all records, held and stored. */
    public synchronized void clear() {
        records.clear();
        MIBSharedSecureSettings.remove(SETTING);
    }
}
