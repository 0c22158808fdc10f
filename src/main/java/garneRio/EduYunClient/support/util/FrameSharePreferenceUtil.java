/*
 * Reads and writes values in a private SharedPreferences file named on each call. Objects are
 * serialized with Java serialization and kept as base64 strings, which getObjectSpParams turns
 * back into objects.
 */
package garneRio.EduYunClient.support.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Values kept in a named SharedPreferences file; objects are stored serialized, as base64 text.
 */
public class FrameSharePreferenceUtil {

    private static SharedPreferences sp(Context context, String spName) {
        // Each call looks the file up again by name; MODE_PRIVATE keeps it to this app.
        return context.getApplicationContext().getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    public static void saveToSp(Context context, String spName, String key, int value) {
        // apply() writes to disk in the background, but a read right after already sees the new
        // value.
        sp(context, spName).edit().putInt(key, value).apply();
    }

    public static int getIntTosp(Context context, String spName, String key) {
        // A missing key reads as 0, the same as a stored 0.
        return sp(context, spName).getInt(key, 0);
    }

    public static void saveStringToSp(Context context, String spName, String key, String value) {
        sp(context, spName).edit().putString(key, value).apply();
    }

    public static String getStringTosp(Context context, String spName, String key) {
        return sp(context, spName).getString(key, null);
    }

    /**
     * Stores a Serializable object; null removes the key.
     */
    public static void saveObjectToSp(Context context, String spName, String key, Object object) {
        if (object == null) {
            sp(context, spName).edit().remove(key).apply();
            return;
        }
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            // An object that is not Serializable throws here. The exception is caught below, and
            // the value stored earlier stays.
            oos.writeObject((Serializable) object);
            oos.close();
            // NO_WRAP keeps the text on one line and must match the flag used when decoding.
            sp(context, spName).edit().putString(key, Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP)).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The object stored under key, null when there is none or it can't be read.
     */
    public static Object getObjectSpParams(Context context, String spName, String key) {
        String s = sp(context, spName).getString(key, null);
        if (s == null)
            return null;
        try {
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(s, Base64.NO_WRAP)));
            try {
                return ois.readObject();
            } finally {
                ois.close();
            }
        } catch (Exception e) {
            // Bad base64, a changed class or any other read failure returns null, the same as a
            // missing key.
            e.printStackTrace();
            return null;
        }
    }
}
