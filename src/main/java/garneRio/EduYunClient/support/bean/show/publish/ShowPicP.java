/*
 * Converts a publish's picture list to and from one JSON array text: getArrayStr writes the four
 * fields of each entry as an object, and getList reads them back in the same order, so both must
 * keep the same keys.
 */
package garneRio.EduYunClient.support.bean.show.publish;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A picture (or the video) of a show being published: its local file, its rotation and
 * compression, and its address once uploaded. A publish keeps them as a JSON array text.
 */
public class ShowPicP {
    public String img_path;
    public String img_url;
    /** Degrees. */
    public int rotate;
    public int compressType;

    /**
     * Returns null, not an empty list, for empty text or text that is not a JSON array; elements
     * that are not objects are skipped, so the list can be shorter than the array.
     */
    public static List<ShowPicP> getList(String json) {
        if (TextUtils.isEmpty(json))
            return null;
        try {
            JSONArray array = new JSONArray(json);
            List<ShowPicP> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.optJSONObject(i);
                if (o == null)
                    continue;
                ShowPicP p = new ShowPicP();
                // org.json's put with a null value leaves the key out, so a null path or address
                // written by getArrayStr reads back as null here.
                p.img_path = o.optString("img_path", null);
                p.img_url = o.optString("img_url", null);
                // A missing rotate or compressType reads as 0.
                p.rotate = o.optInt("rotate");
                p.compressType = o.optInt("compressType");
                list.add(p);
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getArrayStr(List<ShowPicP> list) {
        JSONArray array = new JSONArray();
        if (list != null) {
            for (ShowPicP p : list) {
                // A failed put drops only that entry; the others are still written.
                try {
                    JSONObject o = new JSONObject();
                    o.put("img_path", p.img_path);
                    o.put("img_url", p.img_url);
                    o.put("rotate", p.rotate);
                    o.put("compressType", p.compressType);
                    array.put(o);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return array.toString();
    }
}
