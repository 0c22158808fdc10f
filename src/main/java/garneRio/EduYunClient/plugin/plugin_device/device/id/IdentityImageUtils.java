/*
 * Maps each identity string in the resource array to a drawable by position, first string to the
 * first image and so on; the text view and the selection grid look images up here.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.id;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import garneRio.EduYunClient.R;

class IdentityImageUtils {
    static Map<String, Integer> createIdentityImageResMap(Context context) {
        Map<String, Integer> identityImageResMap = new HashMap<>();
        String[] identities = context.getResources().getStringArray(R.array.str_identity_list);
        int[] identityImageRes = new int[]{
                R.drawable.device_dad,
                R.drawable.device_mom,
                R.drawable.device_grandpa,
                R.drawable.device_grandma,
                R.drawable.device_son,
                R.drawable.device_daughter};
        for (int i = 0; i < identities.length; i++) {
            identityImageResMap.put(identities[i],identityImageRes[i]);
        }
        // The empty key stands for no preset identity and yields the custom image.
        identityImageResMap.put("",R.drawable.device_custom);
        return identityImageResMap;
    }
}
