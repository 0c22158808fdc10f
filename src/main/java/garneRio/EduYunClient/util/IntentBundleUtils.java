/*
 * Passes objects between screens through an in-process map instead of through Intent extras. A
 * single instance is cached on the application via getAppCache and setAppCache. putExtra stores a
 * value under a fresh random UUID and returns that key for the receiver to pass to getExtra or
 * removeExtra. Entries stay in the map until removeExtra is called.
 */
package garneRio.EduYunClient.util;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import java.util.Map;
import java.util.UUID;

import garneRio.EduYunClient.EduYunClientApp;

public class IntentBundleUtils {
    private final Map<String, Object> mMap = new ArrayMap<>();

    public static IntentBundleUtils getInstance(Context context) {
        EduYunClientApp app = EduYunClientApp.getInstance(context);
        Object cache = app.getAppCache(IntentBundleUtils.class);
        // Any cached object of another type is replaced by a new instance.
        if (cache instanceof IntentBundleUtils) {
            return (IntentBundleUtils) cache;
        } else {
            IntentBundleUtils m = new IntentBundleUtils();
            app.setAppCache(m);
            return m;
        }
    }

    private static String newKey(){
        return UUID.randomUUID().toString();
    }

    public String putExtra(Object value){
        String key = newKey();
        // A null value is not stored and yields a null key.
        if (!TextUtils.isEmpty(key) && value != null) {
            mMap.put(key,value);
            return key;
        } else {
            return null;
        }
    }

    public Object removeExtra(String key) {
        // An empty or null key returns null without touching the map.
        if (TextUtils.isEmpty(key)) {
            return null;
        } else {
            // Returns the stored object and drops it, so a second removal with the same key gives
            // null.
            return mMap.remove(key);
        }
    }

    public Object getExtra(String key){
        if (TextUtils.isEmpty(key)) {
            return null;
        } else {
            return mMap.get(key);
        }
    }
}
