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
 * A show phase the server lists as a filter. flag_select marks it chosen in the filter screen (1),
 * flag_publish chosen for the last publish (1).
 */
@db_table(name = "PhaseID")
public class PhaseID {
    @db_column(name = "phase_id")
    @db_primarykey
    public int phase_id;
    @db_column(name = "phase_name")
    public String phase_name;
    @db_column(name = "flag_select")
    public int flag_select;
    @db_column(name = "flag_publish")
    public int flag_publish;

    /** The ids of the chosen ones ("1,2,3"), "" when none is chosen. */
    public static String getSelectIds(List<PhaseID> list) {
        StringBuilder sb = new StringBuilder();
        if (list != null) {
            for (PhaseID id : list) {
                if (id.flag_select != 0)
                    sb.append(sb.length() == 0 ? "" : ",").append(id.phase_id);
            }
        }
        return sb.toString();
    }

    /** The list as a JSON array [{"phase_id", "phase_name"}]. */
    public static String getPhaseIDs(List<PhaseID> list) {
        JSONArray array = new JSONArray();
        if (list != null) {
            for (PhaseID id : list) {
                try {
                    JSONObject o = new JSONObject();
                    o.put("phase_id", id.phase_id);
                    o.put("phase_name", id.phase_name);
                    array.put(o);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return array.toString();
    }

    /** Reads the form getPhaseIDs writes; an empty or bad text gives an empty list. */
    public static List<PhaseID> parse(String json) {
        List<PhaseID> list = new ArrayList<>();
        if (TextUtils.isEmpty(json))
            return list;
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.optJSONObject(i);
                if (o == null)
                    continue;
                PhaseID id = new PhaseID();
                id.phase_id = o.optInt("phase_id");
                id.phase_name = o.isNull("phase_name") ? null : o.optString("phase_name");
                list.add(id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /** The ids of the list written by getPhaseIDs, as "1,2,3". */
    public static String toIds(String json) {
        StringBuilder sb = new StringBuilder();
        for (PhaseID id : parse(json))
            sb.append(sb.length() == 0 ? "" : ",").append(id.phase_id);
        return sb.toString();
    }
}
