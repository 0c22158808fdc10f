/*
 * Parses the server's score sheet for one exam and class into students, subject columns and
 * per-student score rows, and sends edited cells back. getExamRecord builds the request, runs it
 * on a TcpClient and hands the parsed entity to the listener on success. saveRecord writes a
 * SparseArray of cells into a score_list array and reports the server's res and reason pair. Each
 * score row is stored twice, the second a copy made at parse time, and both point at the same cell
 * objects.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.bean;

import android.content.Context;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_HomeSchool;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;

/**
 * The score sheet of one exam for one class (21,59): the students, the subjects (study_id -1 and
 * -2 are the class and grade rank columns), and per student a row of scores. score_list and
 * score_list_all hold separate rows over the same scores, so columns can be hidden in one and
 * brought back from the other. saveRecord sends the edited scores (21,61).
 */
public class ExamGetRecordEntity {
    public String title;
    public int can_edit_rank;
    public List<ExamGetRecordStudent> student_list = new ArrayList<>();
    public List<ExamGetRecordStudy> study_list = new ArrayList<>();
    public List<ExamGetRecordScoreRow> score_list = new ArrayList<>();
    /**
     * Each copy has its own rows list but the same ExamGetRecordScore objects. A score text edited
     * through either list therefore shows in both, while removing a cell from one list's row
     * leaves the other row untouched.
     */
    public List<ExamGetRecordScoreRow> score_list_all = new ArrayList<>();

    private ExamGetRecordEntity(JSONObject object) {
        title = object.optString("title");
        // Read as an int; it is 0 when absent.
        can_edit_rank = object.optInt("can_edit_rank");
        JSONArray students = object.optJSONArray("student_list");
        if (students != null) {
            for (int i = 0; i < students.length(); i++) {
                JSONObject o = students.optJSONObject(i);
                // Non-object entries are skipped here and in the two loops below, so an index in
                // these lists may differ from the index in the server's array.
                if (o != null)
                    student_list.add(new ExamGetRecordStudent(o));
            }
        }
        JSONArray studies = object.optJSONArray("study_list");
        if (studies != null) {
            for (int i = 0; i < studies.length(); i++) {
                JSONObject o = studies.optJSONObject(i);
                if (o != null)
                    study_list.add(new ExamGetRecordStudy(o));
            }
        }
        JSONArray scores = object.optJSONArray("score_list");
        if (scores != null) {
            for (int i = 0; i < scores.length(); i++) {
                JSONObject o = scores.optJSONObject(i);
                if (o == null)
                    continue;
                ExamGetRecordScoreRow row = new ExamGetRecordScoreRow(o);
                score_list.add(row);
                // The copy is taken right after parsing, so both lists start with the same cells
                // in the same order.
                score_list_all.add(row.copy());
            }
        }
    }

    /**
     * last_id and page_size are sent unchanged for paging, and a null txt is sent as an empty
     * string. The listener gets the parsed entity and a null message, or null and either the
     * server's content or a local parse-error string.
     */
    public static void getExamRecord(Context context, int exam_id, int class_id, int last_id, int page_size, String txt,
                                     final OnNetRequestListener<ExamGetRecordEntity> listener) {
        try {
            JSONObject json = new JSONObject();
            json.put("exam_id", exam_id);
            json.put("class_id", class_id);
            json.put("last_id", last_id);
            json.put("page_size", page_size);
            json.put("txt", txt == null ? "" : txt);
            new TcpClient(context, 21, Sub_HomeSchool.HOMESCHOOL_EXAM_GET_RECORD, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            listener.onRequest(new ExamGetRecordEntity(new JSONObject(result.getContent())), null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onRequest(null, context.getString(R.string.json_execute_exception_i));
                        }
                    } else {
                        listener.onRequest(null, result.getContent());
                    }
                }
            }).start();
        } catch (JSONException e) {
            // If assembling the request throws, the stack trace is printed and the listener is not
            // called.
            e.printStackTrace();
        }
    }

    /**
     * Sends the scores edited on the sheet. Success hands the server's reason as data and no
     * error.
     */
    public static void saveRecord(Context context, int exam_id, int class_id, SparseArray<ExamGetRecordScore> scores,
                                  final OnNetRequestListener<String> listener) {
        try {
            JSONObject json = new JSONObject();
            json.put("exam_id", exam_id);
            json.put("class_id", class_id);
            JSONArray array = new JSONArray();
            // A null array sends an empty score_list. Cells go out in SparseArray index order, and
            // the array keys themselves are not sent.
            for (int i = 0; scores != null && i < scores.size(); i++) {
                ExamGetRecordScore score = scores.valueAt(i);
                JSONObject o = new JSONObject();
                o.put("student_uid", score.student_uid);
                o.put("study_id", score.study_id);
                // A null score is sent as an empty string rather than left out, so the server
                // still receives that cell; for example, student 7, study 3 goes out with score
                // "".
                o.put("score", score.score == null ? "" : score.score);
                array.put(o);
            }
            json.put("score_list", array);
            new TcpClient(context, 21, Sub_HomeSchool.HOMESCHOOL_EXAM_PUBLISH, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject object = new JSONObject(result.getContent());
                            // Only res equal to 1 counts as success. A missing res reads as 0 and
                            // is reported as an error whose reason text may be empty.
                            if (object.optInt("res") == 1)
                                listener.onRequest(object.optString("reason"), null);
                            else
                                listener.onRequest(null, object.optString("reason"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onRequest(null, context.getString(R.string.json_execute_exception_i));
                        }
                    } else {
                        listener.onRequest(null, result.getContent());
                    }
                }
            }).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * One student of the sheet.
     */
    public static class ExamGetRecordStudent {
        public long student_uid;
        public String name;
        public String student_num;

        ExamGetRecordStudent(JSONObject object) {
            student_uid = object.optLong("student_uid");
            name = object.optString("name");
            student_num = object.optString("student_num");
        }
    }

    /**
     * One column: a subject, or a rank column (study_id -1 class rank, -2 grade rank).
     */
    public static class ExamGetRecordStudy {
        public int study_id;
        public String name;

        ExamGetRecordStudy(JSONObject object) {
            study_id = object.optInt("study_id");
            name = object.optString("name");
        }
    }

    /**
     * One student's row of scores.
     */
    public static class ExamGetRecordScoreRow {
        public String name;
        public String student_num;
        public List<ExamGetRecordScore> rows = new ArrayList<>();

        /**
         * Used only by copy(), which fills the fields itself.
         */
        private ExamGetRecordScoreRow() {
        }

        ExamGetRecordScoreRow(JSONObject object) {
            name = object.optString("name");
            student_num = object.optString("student_num");
            // The row's student_uid is handed to each cell as a fallback for cells that carry none
            // of their own.
            long student_uid = object.optLong("student_uid");
            JSONArray array = object.optJSONArray("rows");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.optJSONObject(i);
                    if (o != null)
                        rows.add(new ExamGetRecordScore(o, student_uid));
                }
            }
        }

        /**
         * Shallow copy: a new row and a new list, holding the same name, number and cell objects.
         */
        ExamGetRecordScoreRow copy() {
            ExamGetRecordScoreRow row = new ExamGetRecordScoreRow();
            row.name = name;
            row.student_num = student_num;
            row.rows.addAll(rows);
            return row;
        }
    }

    /**
     * One cell: the student's score in one column, as text.
     */
    public static class ExamGetRecordScore {
        public long student_uid;
        public int study_id;
        public String score;

        ExamGetRecordScore(JSONObject object, long student_uid) {
            // With the default, a cell without student_uid takes the row's uid; for example, row
            // uid 1001 and a cell lacking the key give 1001.
            this.student_uid = object.optLong("student_uid", student_uid);
            study_id = object.optInt("study_id");
            // Kept as text; a missing score becomes an empty string through optString.
            score = object.optString("score");
        }
    }
}
