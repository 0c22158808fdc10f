/*
 * Sends the course-choice list request for the signed-in identity and splits its answer into
 * children and modules. requestChildren builds the body from the IdentityBean, sends it through
 * TcpClient, and reports in the listener callback. A success gives a MoveChild list built from
 * children_list and a ChooseCourseOnlineModel list built from mod_list.
 */
package garneRio.EduYunClient.plugin.plugin_timetable;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_Evaluation;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_timetable.bean.ChooseCourseOnlineModel;
import garneRio.EduYunClient.plugin.plugin_timetable.bean.MoveChild;

/**
 * Fetches the children and the extra modules of the online course-choice home (the choice list
 * request, 29,27, whose answer carries children_list and mod_list).
 */
public class ChooseRequesUtils {

    /**
     * On success both lists are non-null (possibly empty) and errorMsg is null; on failure both
     * lists are null.
     */
    public interface onRequestChildrenListener {
        /**
         * children is null on failure, with errorMsg telling why.
         */
        void onRequestChildren(List<MoveChild> children, List<ChooseCourseOnlineModel> moduleList, String errorMsg);
    }

    /**
     * The child's id travels as student_uid, taken from identity.uid_child, while uid is the
     * signed-in user.
     */
    public static void requestChildren(Activity activity, IdentityBean identity, final onRequestChildrenListener listener) {
        try {
            JSONObject json = new JSONObject();
            json.put("uid", identity.uid);
            json.put("school_id", identity.school_id);
            json.put("user_type", identity.user_type);
            json.put("class_id", identity.class_id);
            json.put("student_uid", identity.uid_child);
            // The request runs asynchronously; start() sends it, and the listener is called from
            // onResult.
            new TcpClient(activity, 29, Sub_Evaluation.SUB_CHOOSE_LIST, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (!result.isSuccessed()) {
                        // A failed result's content is passed on as the error text.
                        listener.onRequestChildren(null, null, result.getContent());
                        return;
                    }
                    try {
                        JSONObject object = new JSONObject(result.getContent());
                        List<MoveChild> children = new ArrayList<>();
                        // A missing array leaves its list empty, and entries that are not objects
                        // are skipped.
                        JSONArray array = object.optJSONArray("children_list");
                        if (array != null) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject o = array.optJSONObject(i);
                                if (o != null)
                                    children.add(new MoveChild(o));
                            }
                        }
                        List<ChooseCourseOnlineModel> modules = new ArrayList<>();
                        JSONArray mods = object.optJSONArray("mod_list");
                        if (mods != null) {
                            for (int i = 0; i < mods.length(); i++) {
                                JSONObject o = mods.optJSONObject(i);
                                if (o != null)
                                    modules.add(new ChooseCourseOnlineModel(o));
                            }
                        }
                        // Both lists are built before the listener is called, so the caller gets
                        // children and modules together.
                        listener.onRequestChildren(children, modules, null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Content that is not valid JSON yields null lists and a localized
                        // parse-error text.
                        listener.onRequestChildren(null, null, context.getString(R.string.json_execute_exception_i));
                    }
                }
            }).start();
        } catch (JSONException e) {
            // If building the body fails, nothing is sent and the listener is never called.
            e.printStackTrace();
        }
    }
}
