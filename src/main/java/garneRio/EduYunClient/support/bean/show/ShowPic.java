package garneRio.EduYunClient.support.bean.show;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A picture (or the video) of a show; a show keeps its pictures as a JSON array text.
 */
public class ShowPic {
    public int pic_index;
    public String img;
    public String img_thumbnail;

    /** The pictures of a JSON array text, in order; null when the text is empty or bad. */
    public static List<ShowPic> getList(String json) {
        if (TextUtils.isEmpty(json))
            return null;
        try {
            JSONArray array = new JSONArray(json);
            List<ShowPic> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.optJSONObject(i);
                if (o == null)
                    continue;
                ShowPic pic = new ShowPic();
                pic.pic_index = o.optInt("pic_index", i);
                pic.img = o.optString("img", null);
                pic.img_thumbnail = o.optString("img_thumbnail", pic.img);
                list.add(pic);
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getArrayStr(List<ShowPic> list) {
        JSONArray array = new JSONArray();
        if (list != null) {
            for (ShowPic pic : list) {
                try {
                    JSONObject o = new JSONObject();
                    o.put("pic_index", pic.pic_index);
                    o.put("img", pic.img);
                    o.put("img_thumbnail", pic.img_thumbnail);
                    array.put(o);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return array.toString();
    }
}
