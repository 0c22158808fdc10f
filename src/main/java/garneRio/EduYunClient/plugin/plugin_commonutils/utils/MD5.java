/*
 * Hashes a byte array with the platform's MD5 MessageDigest and hex-encodes the digest. Null input
 * or a missing algorithm gives null.
 */
package garneRio.EduYunClient.plugin.plugin_commonutils.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** MD5 digest of bytes as 32 lowercase hex digits. */
public class MD5 {

    private MD5() {
    }

    public static String getMessageDigest(byte[] buffer) {
        if (buffer == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(buffer);
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // The mask undoes sign extension of negative bytes, so 0xA5 gives "a" then "5"; 16
                // digest bytes always give 32 characters.
                sb.append(Character.forDigit((b >> 4) & 0xf, 16));
                sb.append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
}
