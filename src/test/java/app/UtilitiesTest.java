/*
 * Robolectric tests of the RC4 cipher, the MD5 helper, and OaidHelper.init on a device that lacks
 * the identifier service, including its bounded wait.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.device.OaidHelper;
import app.device.Rc4Cipher;
import app.util.Md5Util;
import configserver.ConfigServer;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    @Test
    public void rc4MatchesTheKnownVectorAndDecryptsWhatItEncrypts() {
        byte[] cipher = Rc4Cipher.rc4Crypt("Plaintext".getBytes(StandardCharsets.UTF_8), "Key");
        // ConfigServer.toHex gives upper-case hex, while decryptHex below accepts lower-case
        // input.
        assertEquals("BBF316E8D940AF0AD3", ConfigServer.toHex(cipher));
        assertEquals("Plaintext", Rc4Cipher.decryptHex("bbf316e8d940af0ad3", "Key"));
        String json = "{\"appId\":\"x1\",\"appKey\":\"k\"}";
        // A round trip with key "111": encrypting and then decrypting a JSON config returns it
        // unchanged.
        assertEquals(json, Rc4Cipher.decryptHex(ConfigServer.toHex(Rc4Cipher.rc4Crypt(json.getBytes(StandardCharsets.UTF_8), "111")), "111"));
    }

    @Test
    public void md5IsUpperCaseHexAndEmptyForAnEmptyString() {
        assertEquals("900150983CD24FB0D6963F7D28E17F72", Md5Util.md5("abc"));
        // An empty input yields an empty string rather than a digest.
        assertEquals("", Md5Util.md5(""));
    }

    @Test
    public void oaidInitReturnsOnADeviceWithoutTheService() {
        OaidHelper.init(RuntimeEnvironment.getApplication());
        assertEquals(0, OaidHelper.oaidLatch.getCount());
        assertNull(OaidHelper.getOaid());
    }

    @Test(timeout = 8000)
    public void oaidInitStopsWaitingWhenTheCallbackNeverComes() {
        CountDownLatch latch = OaidHelper.oaidLatch;
        // With a latch of 2, one countDown leaves 1, so init cannot wait for the latch to reach
        // zero and must give up waiting on its own.
        OaidHelper.oaidLatch = new CountDownLatch(2);
        try {
            long start = System.currentTimeMillis();
            OaidHelper.init(RuntimeEnvironment.getApplication());
            assertTrue(System.currentTimeMillis() - start < 5000);
            assertEquals(1, OaidHelper.oaidLatch.getCount());
        } finally {
            // The latch is static, so the original is put back for later tests.
            OaidHelper.oaidLatch = latch;
        }
    }
}
