package garneRio.EduYunClient.support.bean.show;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;

/**
 * A show type the server lists as a filter. flag_select marks it chosen in the filter screen (1),
 * flag_publish chosen for the last publish (1).
 */
@db_table(name = "TypeID")
public class TypeID {
    @db_column(name = "type_id")
    @db_primarykey
    public int type_id;
    @db_column(name = "type_name")
    public String type_name;
    @db_column(name = "flag_select")
    public int flag_select;
    @db_column(name = "flag_publish")
    public int flag_publish;

    /** The ids of the chosen ones ("1,2,3"), "" when none is chosen. */
    public static String getSelectIds(List<TypeID> list) {
        StringBuilder sb = new StringBuilder();
        if (list != null) {
            for (TypeID id : list) {
                if (id.flag_select != 0)
                    sb.append(sb.length() == 0 ? "" : ",").append(id.type_id);
            }
        }
        return sb.toString();
    }

    /** The list as a JSON array [{"type_id", "type_name"}]. */
    public static String getTypeIDs(List<TypeID> list) {
        JSONArray array = new JSONArray();
        if (list != null) {
            for (TypeID id : list) {
                try {
                    JSONObject o = new JSONObject();
                    o.put("type_id", id.type_id);
                    o.put("type_name", id.type_name);
                    array.put(o);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return array.toString();
    }

    /** Reads the form getTypeIDs writes; an empty or bad text gives an empty list. */
    public static List<TypeID> parse(String json) {
        List<TypeID> list = new ArrayList<>();
        if (TextUtils.isEmpty(json))
            return list;
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.optJSONObject(i);
                if (o == null)
                    continue;
                TypeID id = new TypeID();
                id.type_id = o.optInt("type_id");
                id.type_name = o.isNull("type_name") ? null : o.optString("type_name");
                list.add(id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /** The ids of the list written by getTypeIDs, as "1,2,3". */
    public static String toIds(String json) {
        StringBuilder sb = new StringBuilder();
        for (TypeID id : parse(json))
            sb.append(sb.length() == 0 ? "" : ",").append(id.type_id);
        return sb.toString();
    }
}
