/*
 * Sends a request to join a class over the host's TCP channel and reports the outcome through an
 * OnRequestListener. requestJoinClass builds a JSON body from the signed-in user's BaseData and
 * the caller's arguments, then passes it to startTcp. The callback parses the reply. Each path
 * ends in a listener.onResult call with a success flag and an optional message, including
 * transport errors and JSON build or parse exceptions.
 */
package garneRio.EduYunClient.plugin.plugin_class;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.OnRequestListener;

public class ClassNetRequest {
    public static void requestJoinClass(final Activity context, int classid, String message, String childIds, final OnRequestListener listener) {
        try {
            JSONObject object = new JSONObject();
            final BaseData baseData = BaseData.getInstance(context);
            object.put("uid", baseData.uid);
            // The display name falls back to nick_name when realName is empty.
            object.put("name", TextUtils.isEmpty(baseData.realName) ? baseData.nick_name : baseData.realName);
            object.put("message", TextUtils.isEmpty(message) ? "" : message);
            object.put("class_id", classid);
            // An empty message becomes an empty string and empty childIds becomes "0", so these
            // keys are always present in the body.
            object.put("child_ids", TextUtils.isEmpty(childIds) ? "0" : childIds);
            HostImpl.getHostInterface(context).startTcp(context, 20, 59, object.toString(), new onTcpListener() {

                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject json = new JSONObject(result.getContent());
                            // optInt yields 0 for a missing or non-numeric res, so such replies
                            // count as failure and pass on the reply's reason field.
                            if (json.optInt("res") > 0) {
                                listener.onResult(true, null);
                            } else {
                                listener.onResult(false, json.optString("reason"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onResult(false, context.getString(R.string.json_execute_exception_i));
                        }
                    } else {
                        // On transport failure the result content itself is passed on as the error
                        // message.
                        listener.onResult(false, result.getContent());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            listener.onResult(false, context.getString(R.string.json_execute_exception_i));
        }
    }

}
