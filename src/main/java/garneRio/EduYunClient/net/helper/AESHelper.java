/*
 * Encrypts and decrypts bytes with AES in CBC mode with PKCS5 padding, using a key and IV fixed in
 * the class. encrypt returns Base64 text, but decrypt takes raw ciphertext, so a caller must
 * Base64-decode before decrypting.
 */
package garneRio.EduYunClient.net.helper;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESHelper {
    /**
     * 16 ASCII characters give a 16-byte key, which selects AES-128.
     */
    public static final String _key = "YOUR_AES_KEY_16B";
    public static final String _iv = "1234567890123456";

    public static byte[] decrypt(byte[] encrypted) throws Exception {
        IvParameterSpec iv = new IvParameterSpec(_iv.getBytes("UTF-8"));
        SecretKeySpec keySpec = new SecretKeySpec(_key.getBytes("UTF-8"), "AES");

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

        cipher.init(Cipher.DECRYPT_MODE, keySpec, iv);

        byte[] original = cipher.doFinal(encrypted);

        return original;
    }

    public static String encrypt(byte[] plain) throws Exception
    {
        SecretKeySpec keySpec = new SecretKeySpec(_key.getBytes(), "AES");
        IvParameterSpec iv = new IvParameterSpec(_iv.getBytes());// 使用CBC模式，需要一个向量iv，可增加加密算法的强度

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, iv);

        byte[] encrypted = cipher.doFinal(plain);

        // Flag 0 is Base64.DEFAULT, which wraps long output with newlines.
        return new String(Base64.encode(encrypted, 0));
    }
}
