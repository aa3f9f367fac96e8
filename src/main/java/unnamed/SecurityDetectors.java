/*
 * Gives one static entry point for the emulator, debug, certificate, virtual-environment, hook,
 * root and tamper checks: each method passes its arguments unchanged to the matching detector
 * class and returns that class's int as is. No state is kept and no result is read or combined
 * here, so callers interpret the codes themselves. Overloads differ only in the extra arguments
 * they pass through.
 */
package unnamed;

import android.content.Context;

import com.jalvetro.dexguard.runtime.detection.CertificateChecker;
import com.jalvetro.dexguard.runtime.detection.DebugDetector;
import com.jalvetro.dexguard.runtime.detection.EmulatorDetector;
import com.jalvetro.dexguard.runtime.detection.HookDetector;
import com.jalvetro.dexguard.runtime.detection.RootDetector;
import com.jalvetro.dexguard.runtime.detection.TamperDetector;
import com.jalvetro.dexguard.runtime.detection.VirtualEnvironmentDetector;

public class SecurityDetectors {

    /**
     * Single-bit values, so several can be ORed into one mask; FLAG_C and FLAG_J are both 1 and
     * FLAG_I and FLAG_B both 4, so a mask cannot tell those pairs apart. They are not final, so
     * assignments elsewhere can change them.
     */
    public static int FLAG_C = 1;
    public static int FLAG_A = 2;
    public static int FLAG_I = 4;
    public static int FLAG_F = 8;
    public static int FLAG_E = 64;
    public static int FLAG_H = 256;
    public static int FLAG_J = 1;
    public static int FLAG_B = 4;
    public static int FLAG_D = 512;
    public static int FLAG_G = 32;

    public static int isRunningInEmulator(Context context) {
        return EmulatorDetector.isRunningInEmulator(context);
    }

    /**
     * isSignedWithDebugKey, isDebuggable and both isDebuggerConnected overloads all go to
     * DebugDetector.
     */
    public static int isSignedWithDebugKey(Context context) {
        return DebugDetector.isSignedWithDebugKey(context);
    }

    /**
     * Four longs pick this overload; four int arguments instead pick the all-int overload below,
     * since an exact match beats widening.
     */
    public static int checkCertificate(Context context, long value1, long value2, long value3, long value4) {
        return CertificateChecker.checkCertificate(context, value1, value2, value3, value4);
    }

    /**
     * There is no two-int overload, so checkCertificate(ctx, 1, 2) widens both ints to long and
     * lands here.
     */
    public static int checkCertificate(Context context, long value1, long value2) {
        return CertificateChecker.checkCertificate(context, value1, value2);
    }

    /**
     * Likewise checkCertificate(ctx, 1, 2, 3) lands here: no three-int overload exists, and only
     * the last parameter needs no widening.
     */
    public static int checkCertificate(Context context, long value1, long value2, int value3) {
        return CertificateChecker.checkCertificate(context, value1, value2, value3);
    }

    /**
     * Both isDebuggerConnected overloads take no Context; every other method here needs one.
     */
    public static int isDebuggerConnected() {
        return DebugDetector.isDebuggerConnected();
    }

    public static int isRunningInVirtualEnvironment(Context context) {
        return VirtualEnvironmentDetector.isRunningInVirtualEnvironment(context);
    }

    public static int isDebuggable(Context context) {
        return DebugDetector.isDebuggable(context);
    }

    public static int checkCertificate(Context context, String value1, int value2) {
        return CertificateChecker.checkCertificate(context, value1, value2);
    }

    /**
     * Four longs and an int match here; checkCertificate(ctx, 1, 2, 3, 4, 5) with int literals
     * goes to the five-int overload instead.
     */
    public static int checkCertificate(Context context, long value1, long value2, long value3, long value4, int value5) {
        return CertificateChecker.checkCertificate(context, value1, value2, value3, value4, value5);
    }

    /**
     * Nine ints after the Context; the all-int overloads take one, four, five, eight or nine of
     * them.
     */
    public static int checkCertificate(Context context, int value1, int value2, int value3, int value4, int value5, int value6, int value7, int value8, int value9) {
        return CertificateChecker.checkCertificate(context, value1, value2, value3, value4, value5, value6, value7, value8, value9);
    }

    public static int checkCertificate(Context context, int value1, int value2, int value3, int value4, int value5, int value6, int value7, int value8) {
        return CertificateChecker.checkCertificate(context, value1, value2, value3, value4, value5, value6, value7, value8);
    }

    public static int isDebuggable(Context context, int value) {
        return DebugDetector.isDebuggable(context, value);
    }

    public static int checkCertificate(Context context, int value1, int value2, int value3, int value4) {
        return CertificateChecker.checkCertificate(context, value1, value2, value3, value4);
    }

    /**
     * EmulatorDetector has overloads taking zero, one or two ints; the same pattern holds for
     * RootDetector and HookDetector.
     */
    public static int isRunningInEmulator(Context context, int value1, int value2) {
        return EmulatorDetector.isRunningInEmulator(context, value1, value2);
    }

    public static int isApplicationHooked(Context context, int value1, int value2) {
        return HookDetector.isApplicationHooked(context, value1, value2);
    }

    /**
     * checkApk and its int overload are the only calls to TamperDetector.
     */
    public static int checkApk(Context context) {
        return TamperDetector.checkApk(context);
    }

    public static int checkCertificate(Context context, String value) {
        return CertificateChecker.checkCertificate(context, value);
    }

    public static int checkCertificate(Context context) {
        return CertificateChecker.checkCertificate(context);
    }

    public static int isDeviceRooted(Context context, int value1, int value2) {
        return RootDetector.isDeviceRooted(context, value1, value2);
    }

    public static int isRunningInEmulator(Context context, int value) {
        return EmulatorDetector.isRunningInEmulator(context, value);
    }

    public static int isDeviceRooted(Context context) {
        return RootDetector.isDeviceRooted(context);
    }

    public static int isDebuggerConnected(int value) {
        return DebugDetector.isDebuggerConnected(value);
    }

    public static int isSignedWithDebugKey(Context context, int value) {
        return DebugDetector.isSignedWithDebugKey(context, value);
    }

    public static int checkApk(Context context, int value) {
        return TamperDetector.checkApk(context, value);
    }

    public static int isRunningInVirtualEnvironment(Context context, int value) {
        return VirtualEnvironmentDetector.isRunningInVirtualEnvironment(context, value);
    }

    /**
     * checkCertificate(ctx, 7) resolves here by exact match.
     */
    public static int checkCertificate(Context context, int value) {
        return CertificateChecker.checkCertificate(context, value);
    }

    public static int checkCertificate(Context context, int value1, int value2, int value3, int value4, int value5) {
        return CertificateChecker.checkCertificate(context, value1, value2, value3, value4, value5);
    }

    public static int isDeviceRooted(Context context, int value) {
        return RootDetector.isDeviceRooted(context, value);
    }

    public static int isApplicationHooked(Context context, int value) {
        return HookDetector.isApplicationHooked(context, value);
    }

    /**
     * The Context reaches HookDetector with no extra argument; any exception it throws propagates,
     * as nothing in this class catches.
     */
    public static int isApplicationHooked(Context context) {
        return HookDetector.isApplicationHooked(context);
    }

}
