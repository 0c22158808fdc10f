/*
 * Encrypts a string with DES in CBC mode with PKCS5 padding, using a key and IV built from the
 * UTF-8 bytes of the two constants, and returns the ciphertext as single-line Base64.
 */
package garneRio.EduYunClient.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

class DESUtils {
    private static final String _key = "YOUR_KEY";
    private static final String _iv = "YOUR_IV8";

    //传入数据加密
    static String encrypt(String data) throws Exception {
        SecretKey key;
        // DESKeySpec uses the first 8 key bytes and throws if there are fewer; for DES, init
        // rejects an IV that is not 8 bytes.
        key = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(_key.getBytes("UTF-8")));
        IvParameterSpec iv = new IvParameterSpec(_iv.getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key, iv);
        byte[] encryptedData = cipher.doFinal(data.getBytes("UTF-8"));
        return new String(Base64.encode(encryptedData, Base64.NO_WRAP));
    }
}
