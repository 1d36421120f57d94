/*
 * Plain JUnit checks of Signer: it builds sorted, form-encoded parameter strings with the key
 * appended and signs them by MD5 or HMAC-SHA256, and it builds a request string that signs only
 * four fields.
 */
package app.sdk.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class SignerTest {

    private static String md5(String s) throws Exception {
        // %032x gives 32 lower-case hex digits, with leading zeros kept.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
    }

    private static Map<String, String> params() {
        Map<String, String> params = new HashMap<>();
        // The space and the ampersand show the encoding: they become + and %26.
        params.put("b", "x y&z");
        params.put("a", "1");
        // The existing sign entry is excluded from signing.
        params.put("sign", "old");
        return params;
    }

    @Test
    public void md5SignSortsEncodesSkipsSignAndAppendsTheKey() throws Exception {
        // HashMap order is arbitrary, so a appearing before b proves the keys are sorted.
        assertEquals(md5("a=1&b=x+y%26z&key=K"), Signer.signParams(params(), "K"));
    }

    @Test
    public void hmacSignAndAnUnknownType() throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec("K".getBytes("UTF-8"), "HmacSHA256"));
        // The HMAC uses K as its key over the same string; %064x gives 64 hex digits.
        String expected = String.format("%064x", new BigInteger(1, mac.doFinal("a=1&b=x+y%26z&key=K".getBytes("UTF-8"))));
        assertEquals(expected, Signer.signParamsWithType(params(), "K", "HMACSHA256"));
        try {
            Signer.signParamsWithType(params(), "K", "SHA1");
            fail("an unknown sign type throws");
        } catch (Exception e) {
            assertEquals("Invalid sign_type: SHA1", e.getMessage());
        }
    }

    @Test
    public void signRequestAppendsTheSignOfItsFourFields() throws Exception {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("media_id", "m1");
        params.put("user_id", "u1");
        params.put("device_type", "2");
        params.put("device_ids", "{\"6\":\"a\"}");
        params.put("page", "3");
        String sign = md5("device_ids=%7B%226%22%3A%22a%22%7D&device_type=2&media_id=m1&user_id=u1&key=K");
        // Only media_id, user_id, device_type and device_ids are signed, sorted and encoded; the
        // output keeps insertion order with values unencoded and appends sign last.
        assertEquals("media_id=m1&user_id=u1&device_type=2&device_ids={\"6\":\"a\"}&page=3&sign=" + sign, Signer.signRequest(params, "K"));
        assertTrue(Signer.md5Hex("abc").equals("900150983CD24FB0D6963F7D28E17F72"));
    }
}
