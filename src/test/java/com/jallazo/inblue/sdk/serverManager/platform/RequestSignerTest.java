package com.jallazo.inblue.sdk.serverManager.platform;

import static org.junit.Assert.assertEquals;

import com.jallazo.inblue.sdk.virtualkeymanager.TeeManager;
import com.jallazo.inblue.utils.sdk.Utils;
import com.obvobex.secure.sdk.SecureLoader;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A platform request is signed with the secure element's key over its canonical form. */
@RunWith(RobolectricTestRunner.class)
public class RequestSignerTest {

    private static String sha256(String s) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
        return String.format("%064x", new BigInteger(1, digest));
    }

    @Test
    public void signsMethodPathSortedQueryHeadersAndBodyButNotTheAuthorizationPlaceholder() throws Exception {
        SecureLoader.getInstance().installPayload(RuntimeEnvironment.getApplication());
        TeeManager tee = new TeeManager(RuntimeEnvironment.getApplication(), "SP", "app-1");
        String body = "{\"sync\":\"AB\"}";
        Request request = new Request.Builder()
                .url("https://platform.test/v1/ecus/synchronize?z=2&a=b%20c")
                .header("X-Inblue-Date", "20261210T230000Z")
                .header("Content-Type", "application/json")
                .header("Authorization", "NULL")
                .post(RequestBody.create(MediaType.parse("application/json"), body))
                .build();

        String authorization = new RequestSigner(tee).sign(request);

        String canonical = "POST\n/v1/ecus/synchronize\na=b%20c&z=2\n"
                + "content-type:application/json\nx-inblue-date:20261210T230000Z\n\n"
                + "content-type;x-inblue-date\n" + sha256(body);
        String scope = tee.getSerialNumber() + "/20261210/smartphone/request";
        String toSign = "INBLUE-HMAC-SHA256\n20261210T230000Z\n" + scope + "\n" + sha256(canonical);
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(Utils.hexStringToByteArray(tee.getCertificate()), "HmacSHA256"));
        String signature = String.format("%064X", new BigInteger(1, mac.doFinal(toSign.getBytes(StandardCharsets.UTF_8))));

        assertEquals("INBLUE-HMAC-SHA256 Credential=" + scope + ", SignedHeaders=content-type;x-inblue-date, Signature=" + signature,
                authorization);
    }
}
