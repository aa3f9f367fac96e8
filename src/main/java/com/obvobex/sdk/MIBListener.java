/*
 * Defines the callback surface that SDK code notifies and the matching static helpers that log
 * each notification. Every callback is an empty method, so a subclass overrides only the events it
 * cares about and all others are ignored. Each logOn helper writes a header line, adds one "name =
 * value" line per argument, and passes the text to MIBLog.logInfo under TAG. MIBLog drops the
 * message unless its level is INFO or more verbose: the default ERROR gives priority 0, which is
 * below INFO's 2, so nothing is printed until setLevel raises it. When the message does pass, it
 * is truncated to 1024 characters, sent to logcat, and also forwarded remotely once a log writer
 * exists and written to file when file logging is on.
 */
package com.obvobex.sdk;

import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives notifications of SDK events, such as:
 *
 * <ul>
 *   <li>Vehicle list update</li>
 *   <li>Vehicle added</li>
 *   <li>Vehicle removed</li>
 *   <li>Vehicle updated</li>
 *   <li>Commands processed</li>
 *   <li>Time synchronization processed</li>
 *   <li>Errors</li>
 *   <li>Time slots</li>
 *   <ul>
 *     <li>Becoming available</li>
 *     <li>Expired</li>
 *   </ul>
 * </ul>
 *
 * <p>
 * Every callback does nothing by default; subclasses override the ones they need.
 * The static {@code logOn...} helpers log each notification at info level.
 * </p>
 */
public class MIBListener {

    /**
     * The field is public, static and not final, so reassigning it changes the tag on every later
     * helper call; MIBLog.tagFor turns it into "MIB/MIBListener/" for logcat.
     */
    public static String TAG = "MIBListener";

    public void onInitializeUserEnded(String userId, MIBException error) {
    }

    public void onTAReady() {
    }

    /**
     * The progress value is passed through unchanged; the shown code applies no range.
     */
    public void onTAInstalling(int progress) {
    }

    public void onTAInstallationEnded(final MIBTa.InstallationStatus status, final MIBException error) {
    }

    public void onReadyToSendCommand() {
    }

    public void onRefreshKeys(MIBTa.KeyRetryStatus status, ArrayList<MIBKey> receivedKeys, ArrayList<MIBKey> awaitedKeys, ArrayList<MIBKey> keysToRetry, MIBException error) {
    }

    public void onBleScanStatus(MIBBleManager.MIBBleScanStatus status, MIBException error) {
    }

    public void onUpdate(List<MIBVehicle> vehicles) {

    }

    public void onVehicleAdded(MIBVehicle mibVehicle, MIBVehicleTable mibVehicles) {
    }

    public void onVehicleRemoved(MIBVehicle mibVehicle, MIBVehicleTable mibVehicles) {
    }

    /**
     * The fields table carries the changed properties, separate from the full vehicle table.
     */
    public void onVehicleUpdated(MIBVehicle mibVehicle, MIBVehiclePropertyTable fields, MIBVehicleTable mibVehicles) {
    }

    public void onVehicleTimeSynchronizationEnded(MIBVehicle mibVehicle, MIBVehicleTimeSynchroManager.State state, MIBException error, boolean isTimeSynchroProcessMandatory) {
    }

    public void onVehicleTimeSynchronizing(MIBVehicle mibVehicle, int progress, MIBVehicleTimeSynchroManager.MIBTimeSynchronizationState state, boolean timeSynchroMandatory) {
    }

    public void onKeyTimeRangeAvailable(MIBVehicle mibVehicle) {
    }

    public void onKeyTimeRangeExpired(MIBVehicle mibVehicle) {
    }

    public void onInitLibEnded(MIBException error) {
    }

    public void onCommandSent(MIBVehicle mibVehicle, MIBCommand.ActionType actionType) {
    }

    public void onCommandProcessed(MIBVehicle mibVehicle, MIBCommand.ActionType actionType, MIBCommand.CommandStatus cmdStatus, MIBException error) {
    }

    public void onPushReceived(RemoteMessage remoteMessage) {
    }

    public void onError(MIBException error) {
    }

    public void onLog(MIBLog.Level level, String tag, String msg, Throwable error) {

    }

    /**
     * status.name() is called directly, so a null status throws NullPointerException; a null error
     * prints as "null".
     */
    public static void logOnBleScanStatus(MIBBleManager.MIBBleScanStatus status, MIBException error) {
        StringBuilder str = new StringBuilder();
        str.append("Notify listener with onBleScanStatus:");
        str.append("\nstatus = ");
        str.append(status.name());
        str.append("\nerror = ");
        str.append(error == null ? "null" : error);
        MIBLog.logInfo(TAG, str.toString());
    }
    /**
     * The userId is appended under the label keyUserId, and a null userId prints as "null".
     */
    public static void logOnInitializeUserEnded(String userId, MIBException error) {
        StringBuilder str = new StringBuilder();
        str.append("Notify listener with onInitializeUserEnded:");
        str.append("\nkeyUserId = ");
        str.append(userId);
        str.append("\nerror = ");
        str.append(error == null ? "null" : error);
        MIBLog.logInfo(TAG, str.toString());
    }
    /**
     * toString is called on both arguments with no null check, so both must be non-null.
     */
    public static void logOnVehicleRemoved(MIBVehicle mibVehicle, MIBVehicleTable mibVehicles) {
        StringBuilder str = new StringBuilder();
        str.append("Notify listener with onVehicleRemoved:");
        str.append("\nmibVehicle = ");
        str.append(mibVehicle.toString());
        str.append("\nmibVehicles = ");
        str.append(mibVehicles.toString());
        MIBLog.logInfo(TAG, str.toString());
    }
    /**
     * There are no arguments to format, so the fixed text is logged directly.
     */
    public static void logOnTAReady() {
        MIBLog.logInfo(TAG, "Notify listener with onTAReady");
    }
    /**
     * The installation status is printed under the label "progression"; append(Object) turns a
     * null status into "null".
     */
    public static void logOnTAInstallationEnded(MIBTa.InstallationStatus status, MIBException error) {
        StringBuilder str = new StringBuilder();
        str.append("Notify listener with onTAInstallationEnded: ");
        str.append("\nprogression = ");
        str.append(status);
        str.append("\nerror = ");
        str.append(error == null ? "null" : error);
        MIBLog.logInfo(TAG, str.toString());
    }
    /**
     * Each list is null-guarded and printed with ArrayList.toString, for example "[k1, k2]".
     * keysToRetry appears under the label plannedKeys. Long key lists can push the text past 1024
     * characters, and MIBLog.truncate then keeps the first 1024 and adds "...".
     */
    public static void logOnRefreshKeys(MIBTa.KeyRetryStatus status, ArrayList<MIBKey> receivedKeys, ArrayList<MIBKey> awaitedKeys, ArrayList<MIBKey> keysToRetry, MIBException error) {
        StringBuilder str = new StringBuilder();
        str.append("Notify listener with onRefreshKeys:");
        str.append("\nstatus = ");
        str.append(status);
        str.append("\nreceivedKeys = ");
        str.append(receivedKeys != null ? receivedKeys.toString() : "null");
        str.append("\nawaitedKeys = ");
        str.append(awaitedKeys != null ? awaitedKeys.toString() : "null");
        str.append("\nplannedKeys = ");
        str.append(keysToRetry != null ? keysToRetry.toString() : "null");
        str.append("\nerror = ");
        str.append(error == null ? "null" : error);
        MIBLog.logInfo(TAG, str.toString());
    }
    /**
     * None of the three arguments is null-checked, so a null vehicle, field table or vehicle table
     * throws before anything is logged.
     */
    public static void logOnVehicleUpdated(MIBVehicle mibVehicle, MIBVehiclePropertyTable fields, MIBVehicleTable mibVehicles) {
        StringBuilder str = new StringBuilder();
        str.append("Notify listener with onVehicleUpdated:");
        str.append("\nmibVehicle = ");
        str.append(mibVehicle.toString());
        str.append("\nfields = ");
        str.append(fields.toString());
        str.append("\nmibVehicles = ");
        str.append(mibVehicles.toString());
        MIBLog.logInfo(TAG, str.toString());
    }
    /**
     * Only the vehicle's transceiver ID is logged, not its full toString. state.name() requires a
     * non-null state, while progress and the flag print as plain values.
     */
    public static void logOnVehicleTimeSynchronizing(MIBVehicle mibVehicle, int progress, MIBVehicleTimeSynchroManager.MIBTimeSynchronizationState state, boolean isTimeSynchroProcessMandatory) {
        StringBuilder str = new StringBuilder();
        str.append("Notify listener with onVehicleTimeSynchronizing: ");
        str.append("\nmibVehicle = ");
        str.append(mibVehicle.getTransceiverID());
        str.append("\nprogression = ");
        str.append(progress);
        str.append("\nstate = ");
        str.append(state.name());
        str.append("\nisTimeSynchroMandatory = ");
        str.append(isTimeSynchroProcessMandatory);
        MIBLog.logInfo(TAG, str.toString());
    }
    /**
     * state is appended as an object, so null prints as "null", but mibVehicle is dereferenced and
     * must be non-null.
     */
    public static void logOnVehicleTimeSynchronizationEnded(MIBVehicle mibVehicle, MIBVehicleTimeSynchroManager.State state, MIBException error, boolean isTimeSynchroProcessMandatory) {
        StringBuilder str = new StringBuilder();
        str.append("Notify listener with onVehicleTimeSynchronizationEnded:");
        str.append("\nvehicle = ");
        str.append(mibVehicle.getTransceiverID());
        str.append("\nstatus = ");
        str.append(state);
        str.append("\nerror = ");
        str.append(error == null ? "null" : error);
        str.append("\nisTimeSynchroMandatory = ");
        str.append(isTimeSynchroProcessMandatory);
        MIBLog.logInfo(TAG, str.toString());
    }
    /**
     * The vehicle is printed with toString and must be non-null.
     */
    public static void logOnKeyTimeRangeAvailable(MIBVehicle mibVehicle) {
        StringBuilder str = new StringBuilder();
        str.append("Notify listener with onKeyTimeRangeAvailable:");
        str.append("\nmibVehicle = ");
        str.append(mibVehicle.toString());
        MIBLog.logInfo(TAG, str.toString());
    }
    /**
     * The vehicle is printed with toString and must be non-null.
     */
    public static void logOnKeyTimeRangeExpired(MIBVehicle mibVehicle) {
        StringBuilder str = new StringBuilder();
        str.append("Notify listener with onKeyTimeRangeExpired:");
        str.append("\nmibVehicle = ");
        str.append(mibVehicle.toString());
        MIBLog.logInfo(TAG, str.toString());
    }
    /**
     * A null error is the expected value on success and prints as "null".
     */
    public static void logOnInitLibEnded(MIBException error) {
        StringBuilder str = new StringBuilder();
        str.append("Notify listener with onInitLibEnded:");
        str.append("\nerror = ");
        str.append(error == null ? "null" : error);
        MIBLog.logInfo(TAG, str.toString());
    }
    /**
     * There are no arguments, so the message is a single fixed line.
     */
    public static void logOnReadyToSendCommand() {
        MIBLog.logInfo(TAG, "Notify listener with onReadyToSendCommand.");
    }
    /**
     * Both mibVehicle and actionType are dereferenced, so both must be non-null.
     */
    public static void logOnCommandSent(MIBVehicle mibVehicle, MIBCommand.ActionType actionType) {
        StringBuilder str = new StringBuilder();
        str.append("Notify listener with onCommandSent:");
        str.append("\nmibVehicle = ");
        str.append(mibVehicle.toString());
        str.append("\nactionType = ");
        str.append(actionType.name());
        MIBLog.logInfo(TAG, str.toString());
    }
    /**
     * Only mibVehicle is null-guarded; actionType.name() and cmdStatus.name() throw
     * NullPointerException if either is null.
     */
    public static void logOnCommandProcessed(MIBVehicle mibVehicle, MIBCommand.ActionType actionType, MIBCommand.CommandStatus cmdStatus, MIBException error) {
        StringBuilder str = new StringBuilder();
        str.append("Notify listener with onCommandProcessed:");
        str.append("\nmibVehicle = ");
        str.append(mibVehicle != null ? mibVehicle.toString() : "null");
        str.append("\nactionType = ");
        str.append(actionType.name());
        str.append("\ncmdStatus = ");
        str.append(cmdStatus.name());
        str.append("\nerror = ");
        str.append(error == null ? "null" : error);
        MIBLog.logInfo(TAG, str.toString());
    }
    /**
     * The integer progress is appended as its decimal text under "progression".
     */
    public static void logOnTAInstalling(int progress) {
        StringBuilder str = new StringBuilder();
        str.append("Notify listener with onTAInstalling: ");
        str.append("\nprogression = ");
        str.append(progress);
        MIBLog.logInfo(TAG, str.toString());
    }
    /**
     * Both the vehicle and the table are dereferenced, as in logOnVehicleRemoved.
     */
    public static void logOnVehicleAdded(MIBVehicle mibVehicle, MIBVehicleTable mibVehicles) {
        StringBuilder str = new StringBuilder();
        str.append("Notify listener with onVehicleAdded:");
        str.append("\nmibVehicle = ");
        str.append(mibVehicle.toString());
        str.append("\nmibVehicles = ");
        str.append(mibVehicles.toString());
        MIBLog.logInfo(TAG, str.toString());
    }
    /**
     * remoteMessage.toString() is called directly, so a null message throws.
     */
    public static void logOnPushReceived(RemoteMessage remoteMessage) {
        StringBuilder str = new StringBuilder();
        str.append("Notify listener with onPushReceived:");
        str.append("\nremoteMessage = ");
        str.append(remoteMessage.toString());
        MIBLog.logInfo(TAG, str.toString());
    }
    /**
     * The header ends with a space before the newline, and a null error prints as "null".
     */
    public static void logOnError(MIBException error) {
        StringBuilder str = new StringBuilder();
        str.append("Notify listener with onError: ");
        str.append("\nerror = ");
        str.append(error == null ? "null" : error);
        MIBLog.logInfo(TAG, str.toString());
    }
}
