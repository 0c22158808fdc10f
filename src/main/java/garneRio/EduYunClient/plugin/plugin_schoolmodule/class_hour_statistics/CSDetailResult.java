/*
 * Parses a class-hour detail response into four row lists, one per JSON array key, and stamps each
 * row with the given user id and its table type. The others array becomes CSDetailOtherTable rows.
 * updateTableList then flattens the lists into a single display list, with a header entry before
 * each non-empty group.
 */
package garneRio.EduYunClient.plugin.plugin_schoolmodule.class_hour_statistics;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CSDetailResult {

    public final List<CSDetailTable> table1;
    public final List<CSDetailTable> table2;
    public final List<CSDetailTable> table3;
    public final List<CSDetailTable> others;
    public int status;

    public CSDetailResult(JSONObject response, int user_id) {
        table1 = new ArrayList<>();
        table2 = new ArrayList<>();
        table3 = new ArrayList<>();
        others = new ArrayList<>();
        parseJSONArray(user_id, response, table1, "table1", CSDetailTable.TABLE_TYPE_1);
        parseJSONArray(user_id, response, table2, "table2", CSDetailTable.TABLE_TYPE_2);
        parseJSONArray(user_id, response, table3, "table3", CSDetailTable.TABLE_TYPE_3);
        parseOthersJSONArray(user_id, response, others);
        // Read last; a missing or non-numeric status gives optInt's default of 0.
        status = response.optInt("status");
    }

    private static void parseJSONArray(int user_id, JSONObject detail, List<CSDetailTable> list, String key, int type) {
        // A missing key, a non-array value or an empty array adds nothing; otherwise rows are
        // appended in JSON order.
        JSONArray arr = detail.optJSONArray(key);
        if (arr != null) {
            final int SIZE = arr.length();
            if (SIZE > 0) {
                JSONObject item;
                for (int i = 0; i < SIZE; i++) {
                    item = arr.optJSONObject(i);
                    list.add(new CSDetailTable(item, user_id, type));
                }
            }
        }
    }

    private static void parseOthersJSONArray(int user_id, JSONObject detail, List<CSDetailTable> list) {
        JSONArray arr = detail.optJSONArray("others");
        if (arr != null) {
            final int SIZE = arr.length();
            if (SIZE > 0) {
                JSONObject item;
                for (int i = 0; i < SIZE; i++) {
                    item = arr.optJSONObject(i);
                    list.add(new CSDetailOtherTable(item, user_id, CSDetailTable.TABLE_TYPE_O));
                }
            }
        }
    }

    public void updateTableList(List<CSDetailTable> s) {
        CSDetailTable table;
        // The target list is cleared first, so repeated calls rebuild it rather than append. Each
        // header is a blank CSDetailTable carrying only the type. Example: table1 with two rows,
        // empty table2 and table3, and one other row give five entries: header 1, two rows, header
        // 4, one row.
        s.clear();
        if (table1.size() > 0) {
            table = new CSDetailTable();
            table.type = CSDetailTable.TABLE_TYPE_1;
            s.add(table);
            s.addAll(table1);
        }
        if (table2.size() > 0) {
            table = new CSDetailTable();
            table.type = CSDetailTable.TABLE_TYPE_2;
            s.add(table);
            s.addAll(table2);
        }
        if (table3.size() > 0) {
            table = new CSDetailTable();
            table.type = CSDetailTable.TABLE_TYPE_3;
            s.add(table);
            s.addAll(table3);
        }
        if (others.size() > 0) {
            table = new CSDetailTable();
            table.type = CSDetailTable.TABLE_TYPE_O;
            s.add(table);
            s.addAll(others);
        }
    }
}
