/*
 * Holds one row of a class-hour detail table together with the table type it belongs to. The
 * no-argument constructor builds the blank header rows used by CSDetailResult; the JSON
 * constructor fills a real row.
 */
package garneRio.EduYunClient.plugin.plugin_schoolmodule.class_hour_statistics;

import org.json.JSONObject;

public class CSDetailTable {
    public static final int TABLE_TYPE_1 = 1;
    public static final int TABLE_TYPE_2 = 2;
    public static final int TABLE_TYPE_3 = 3;
    public static final int TABLE_TYPE_O = 4;

    public int id;
    public int type;//第几张表
    public String phase_name;
    public String subject_name;
    public int phase_id;

    public String m;
    public String c;
    public String n;
    public String m_e;
    public String c_e;
    public String n_e;

    public CSDetailTable() {

    }

    public CSDetailTable(JSONObject json, int user_id,int type) {
        // id comes from the caller's user id, not from the JSON, so every row parsed from one
        // response shares it.
        this.id = user_id;
        this.type = type;
        phase_id = json.optInt("phase_id");
        phase_name = json.optString("phase_name");
        subject_name = json.optString("subject_name");
        m = json.optString("m");
        c = json.optString("c");
        n = json.optString("n");

        m_e = m;
        c_e = c;
        n_e = n;
    }
}
