/*
 * Fetches and parses the course-choice detail for one arrangement and student over TCP command 29.
 * Both public calls start from the same identity fields of the current account, add their own
 * keys, and go through send, which parses a success into a ChooseDetailEntity tree of groups and
 * courses or hands the listener null and a message. Parsing is lenient: missing keys become 0 or
 * empty strings, and null entries in the arrays are skipped.
 */
package garneRio.EduYunClient.plugin.plugin_timetable.bean;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_Evaluation;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;

/**
 * The course groups of one choice arrangement for one student (29,28), and the same after saving
 * a pick (29,29): overall limits, state, and per group its limits and courses.
 */
public class ChooseDetailEntity {
    public int res;
    public String reason;
    public int status;
    public int rechose;
    public int min_choose_count;
    public int max_choose_count;
    public String choose_reason;
    public List<CourseGroup> group_list = new ArrayList<>();

    /**
     * Private, so instances come only from a server answer parsed in send; a missing group_list
     * leaves an empty list rather than null.
     */
    private ChooseDetailEntity(JSONObject object) {
        res = object.optInt("res");
        reason = object.optString("reason");
        status = object.optInt("status");
        rechose = object.optInt("rechose");
        min_choose_count = object.optInt("min_choose_count");
        max_choose_count = object.optInt("max_choose_count");
        choose_reason = object.optString("choose_reason");
        JSONArray array = object.optJSONArray("group_list");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.optJSONObject(i);
                if (o != null)
                    group_list.add(new CourseGroup(o));
            }
        }
    }

    /**
     * Reads uid, school, user type and class of the signed-in identity from BaseData; callers put
     * further keys on the returned object.
     */
    private static JSONObject identityJson(Context context) throws JSONException {
        BaseData baseData = BaseData.getInstance(context);
        IdentityBean identity = baseData.getIdentity();
        JSONObject json = new JSONObject();
        json.put("uid", baseData.uid);
        json.put("school_id", identity.school_id);
        json.put("user_type", identity.user_type);
        json.put("class_id", identity.class_id);
        return json;
    }

    /**
     * The listener is called from the TCP result callback: entity and null when parsing succeeds,
     * null and a local message when the content is not valid JSON, and null with the server's
     * content as the message when the request fails.
     */
    private static void send(Context context, int sub, JSONObject json, final OnNetRequestListener<ChooseDetailEntity> listener) {
        new TcpClient(context, 29, sub, json.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                if (result.isSuccessed()) {
                    try {
                        listener.onRequest(new ChooseDetailEntity(new JSONObject(result.getContent())), null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.onRequest(null, context.getString(R.string.json_execute_exception_i));
                    }
                } else {
                    listener.onRequest(null, result.getContent());
                }
            }
        }).start();
    }

    /**
     * On success the listener gets the entity and a null message.
     */
    public static void getChooseDetail(Context context, int arrange_id, long student_uid, OnNetRequestListener<ChooseDetailEntity> listener) {
        // Sent under sub-command SUB_CHOOSE_DETIAL with arrange_id and student_uid added to the
        // identity keys.
        try {
            JSONObject json = identityJson(context);
            json.put("arrange_id", arrange_id);
            json.put("student_uid", student_uid);
            send(context, Sub_Evaluation.SUB_CHOOSE_DETIAL, json, listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves one pick (type 1) or drop (type 0) and answers with the refreshed detail.
     */
    public static void publishDataily(Context context, PublishBean bean, OnNetRequestListener<ChooseDetailEntity> listener) {
        try {
            JSONObject json = identityJson(context);
            // This replaces the uid put by identityJson, so the request carries the bean's uid
            // instead of the account's.
            json.put("uid", bean.uid);
            json.put("student_uid", bean.student_uid);
            json.put("arrange_id", bean.arrange_id);
            json.put("group_id", bean.group_id);
            json.put("study_id", bean.study_id);
            json.put("enum_level", bean.enum_level);
            json.put("type", bean.type);
            // The answer has the same shape as the detail request, so the caller can redraw
            // straight from it.
            send(context, Sub_Evaluation.SUB_SAVE_AND_REFRESH, json, listener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * One group of courses with its own limits. Two groups are equal when their id and courses
     * (with their picked state) are.
     */
    public static class CourseGroup {
        public int group_id;
        public int min_group_choose_count;
        public int max_group_choose_count;
        public List<CourseGroupDtl> gourp_info_list = new ArrayList<>();

        public CourseGroup(JSONObject object) {
            group_id = object.optInt("group_id");
            min_group_choose_count = object.optInt("min_group_choose_count");
            max_group_choose_count = object.optInt("max_group_choose_count");
            JSONArray array = object.optJSONArray("gourp_info_list");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.optJSONObject(i);
                    if (o != null)
                        gourp_info_list.add(new CourseGroupDtl(o));
                }
            }
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof CourseGroup))
                return false;
            CourseGroup other = (CourseGroup) obj;
            // List equality compares courses in order through CourseGroupDtl.equals, so the same
            // courses in another order count as a different group.
            return group_id == other.group_id && gourp_info_list.equals(other.gourp_info_list);
        }

        @Override
        public int hashCode() {
            // Hashing on group_id alone stays consistent with equals, since equal groups share
            // their id.
            return group_id;
        }
    }

    /**
     * One course of a group: whether it may be picked and is picked, and how many have picked it
     * against its limit (0 for none).
     */
    public static class CourseGroupDtl {
        public int study_id;
        public String study_name;
        public int enum_level;
        public int can_choose;
        public int is_choose;
        public int now_choose_count;
        public int max_choose_count;

        public CourseGroupDtl(JSONObject object) {
            study_id = object.optInt("study_id");
            study_name = object.optString("study_name");
            enum_level = object.optInt("enum_level");
            can_choose = object.optInt("can_choose");
            is_choose = object.optInt("is_choose");
            now_choose_count = object.optInt("now_choose_count");
            max_choose_count = object.optInt("max_choose_count");
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof CourseGroupDtl))
                return false;
            CourseGroupDtl other = (CourseGroupDtl) obj;
            // Only id, level and picked state decide equality; a change in counts or names alone
            // leaves two entries equal, while picking or dropping a course makes them differ.
            return study_id == other.study_id && enum_level == other.enum_level && is_choose == other.is_choose;
        }

        @Override
        public int hashCode() {
            // Mixes the two ids used in equals, e.g. study 7 at level 2 hashes to 7*31+2 = 219.
            return study_id * 31 + enum_level;
        }
    }
}
