/*
 * Checks the SecurityDetectors methods, which return the given code when their check passes. They
 * run first against Robolectric's default device and package, then after changing the build tags,
 * the debuggable flag and the signing certificate. A failed check shows up as the code XORed with
 * a flag: TEST_KEYS for test-keys build tags, and 1 for a debuggable app or a certificate
 * mismatch.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.Signature;
import android.util.Base64;
import com.jalvetro.dexguard.runtime.detection.RootDetector;
import com.jalvetro.dexguard.runtime.net.PublicKeyTrustManagerTest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/** The detectors return the ok code on Robolectric's clean device and another code when the condition is met. */
@RunWith(RobolectricTestRunner.class)
public class SecurityDetectorsTest {

    /**
     * This code is handed to every check; results are compared with it or with it XORed with a
     * flag.
     */
    private static final int OK = 0x5a;

    @Test
    public void rootAndDebugChecksTellACleanDeviceFromAnAffectedOne() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(OK, SecurityDetectors.isDeviceRooted(app, OK));
        assertEquals(OK, SecurityDetectors.isDebuggable(app, OK));
        assertEquals(OK, SecurityDetectors.isDebuggerConnected(OK));

        // test-keys in the build tags makes the root check give OK ^ TEST_KEYS. With TEST_KEYS
        // passed as a further argument, the same device gives OK.
        ShadowBuild.setTags("release-keys,test-keys");
        assertEquals(OK ^ RootDetector.TEST_KEYS, SecurityDetectors.isDeviceRooted(app, OK));
        assertEquals(OK, SecurityDetectors.isDeviceRooted(app, OK, RootDetector.TEST_KEYS));

        // Setting FLAG_DEBUGGABLE on the application info is enough for the debuggable check to
        // give OK ^ 1.
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        assertEquals(OK ^ 1, SecurityDetectors.isDebuggable(app, OK));
    }

    @Test
    @SuppressWarnings("deprecation")
    public void certificateCheckComparesTheSigningCertificateHash() {
        Application app = RuntimeEnvironment.getApplication();
        // The package has no signature yet, so even the form without an expected hash fails.
        assertEquals(OK ^ 1, SecurityDetectors.checkCertificate(app, OK)); // unsigned
        // The package is signed with the leaf certificate that PublicKeyTrustManagerTest holds as
        // base64.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature(Base64.decode(PublicKeyTrustManagerTest.LEAF, Base64.DEFAULT))};

        // Fingerprints by openssl x509 -fingerprint.
        String sha256 = "21:37:BC:86:A6:10:90:06:D4:B9:90:A0:E0:86:D6:EC:45:81:E9:72:48:63:24:E3:C2:1C:D1:03:A1:61:70:70";
        assertEquals(OK, SecurityDetectors.checkCertificate(app, sha256, OK));
        // The same SHA-256 is given as eight ints in order.
        assertEquals(OK, SecurityDetectors.checkCertificate(app, 0x2137bc86, 0xa6109006, 0xd4b990a0, 0xe086d6ec,
                0x4581e972, 0x486324e3, 0xc21cd103, 0xa1617070, OK));
        assertEquals(OK, SecurityDetectors.checkCertificate(app, 0x3A8D753D8F97D084L, 0x5A66D8D387643DD7L, OK)); // MD5
        // Only the last bit of the last int differs from the true hash, and that is enough to give
        // OK ^ 1.
        assertEquals(OK ^ 1, SecurityDetectors.checkCertificate(app, 0x2137bc86, 0xa6109006, 0xd4b990a0, 0xe086d6ec,
                0x4581e972, 0x486324e3, 0xc21cd103, 0xa1617071, OK));
        // The form without a hash passes once the package has any signature.
        assertEquals(OK, SecurityDetectors.checkCertificate(app, OK));
    }
}
