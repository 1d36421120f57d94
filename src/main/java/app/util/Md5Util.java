/*
 * Computes the MD5 digest of a string and returns it as 32 uppercase hex characters. Null or empty
 * input returns an empty string without hashing.
 */
package app.util;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    public static String md5(String s) {
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance("MD5");
            // getBytes uses the platform default charset, which on Android is UTF-8, so non-ASCII
            // text hashes as its UTF-8 bytes.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // The mask turns a signed byte into 0 to 255. For example, byte -1 becomes 255,
                // which is "ff", and 10 becomes "a", padded to "0a", so every byte adds exactly
                // two characters.
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString().toUpperCase();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when no MD5 provider exists, so callers get an empty string rather than an
        // exception.
        return "";
    }
}
