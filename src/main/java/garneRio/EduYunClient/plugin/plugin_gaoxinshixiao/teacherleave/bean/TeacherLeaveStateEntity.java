package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.teacherleave.bean;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_Attendance;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.bean.UserDateBean;

/**
 * The leave types a teacher can choose from.
 */
public class TeacherLeaveStateEntity {

    /**
     * Requests the leave types and, on success, replaces the content of list with them. The list
     * is filled later, when the reply arrives; on failure it is left as it was.
     */
    public static void getTeacherLeaveState(Context context, final List<SDEnum> list) {
        JSONObject json = new JSONObject();
        UserDateBean.updateAlldate(json, BaseData.getInstance(context).getIdentity());
        new TcpClient(context, 4, Sub_Attendance.SUB_TEACHER_LEAVE_TYPES, json.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                if (!result.isSuccessed())
                    return;
                try {
                    JSONObject obj = new JSONObject(result.getContent());
                    JSONArray array = obj.optJSONArray("list");
                    if (obj.optLong("res") > 0 && array != null) {
                        list.clear();
                        for (int i = 0, n = array.length(); i < n; i++) {
                            list.add(new SDEnum(array.optJSONObject(i)));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
