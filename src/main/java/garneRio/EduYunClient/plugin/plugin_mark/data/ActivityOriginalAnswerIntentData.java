/*
 * Serializable parameters for the original-answer screen, filled from a JSON object. Missing keys
 * give 0 for the integer fields and NaN for question_no, since optDouble returns NaN when a key is
 * absent.
 */
package garneRio.EduYunClient.plugin.plugin_mark.data;

import java.io.Serializable;

import org.json.JSONObject;

public class ActivityOriginalAnswerIntentData implements Serializable {
    public int class_id;
    public int exam_subject_id;
    public long student_uid;
    public int score_level;
    public float question_no;;
    public String question_no_des;

    public ActivityOriginalAnswerIntentData(JSONObject jsonObject) {
        class_id = jsonObject.optInt("class_id");
        exam_subject_id = jsonObject.optInt("exam_subject_id");
        student_uid = jsonObject.optLong("student_uid");
        score_level = jsonObject.optInt("score_level");
        question_no = (float)jsonObject.optDouble("question_no");
        question_no_des = jsonObject.optString("question_no_des");
    }
}
