package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One field of an OA form. ctl_type picks the control (5 line, 6 text, 7 date, 8 date and time,
 * 9 option, 10 and 11 pictures, 12 recording, 13 attachment, 22 dates, 24 teachers, 25 subjects,
 * 26 classes). value is what is sent back; enums holds the options of type 9 and the local
 * pictures of type 11.
 */
public class OAForm implements Serializable {
    public long fd_id;
    public String name;
    public int ctl_type;
    public String value;
    public String show_value;
    public final ArrayList<String> enums = new ArrayList<>();
    /** 0 optional, otherwise required */
    public int is_ness;
    /** 0 read only */
    public int can_edit;
    /** input limit, 0 none */
    public int lenght;
    /** 0 single choice, otherwise several */
    public int muti_chose;

    public OAForm(JSONObject json) {
        fd_id = json.optLong("fd_id");
        name = json.optString("name");
        ctl_type = json.optInt("ctl_type");
        value = json.optString("value");
        show_value = json.optString("show_value");
        is_ness = json.optInt("is_ness");
        can_edit = json.optInt("can_edit", 1);
        lenght = json.optInt("lenght");
        muti_chose = json.optInt("muti_chose");
        JSONArray array = json.optJSONArray("enums");
        if (array != null) {
            for (int i = 0, n = array.length(); i < n; i++) {
                Object o = array.opt(i);
                if (o instanceof JSONObject) {
                    enums.add(((JSONObject) o).optString("name"));
                } else if (o != null) {
                    enums.add(String.valueOf(o));
                }
            }
        } else {
            String s = json.optString("enums");
            if (s.length() > 0) {
                for (String e : s.split(",")) {
                    if (e.length() > 0)
                        enums.add(e);
                }
            }
        }
    }
}
