package garneRio.EduYunClient.plugin.plugin_homeschool.homework.entity;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;

/**
 * 催作业
 */

public class HomeworkRemaidEntity {

	/**
	 * Listener may be null. On success it gets the reply's res, 0 when absent, with its reason, or 0
	 * and the error text when the reply is not JSON; on a failed request it gets null and the error
	 * text. The request carries no user identity, only the message, class and child.
	 */
	public static void getHomeworkRemaid(Activity context,int mes_send_id,int class_id,long uid_child,
										 final OnNetRequestListener<Integer> listener){
		JSONObject object = new JSONObject();
		try {
			object.put("mes_send_id", mes_send_id);
			object.put("class_id", class_id);
			object.put("uid_child",uid_child);
			TcpClient client = new TcpClient(context, 21, 86,object.toString(), new onTcpListener() {
				@Override
				public void onResult(Context context, TcpResult result) {
					if(result.isSuccessed()){
						try {
							JSONObject jo = new JSONObject(result.getContent());
							if(listener!=null)
								listener.onRequest(jo.optInt("res"),jo.optString("reason"));
						} catch (JSONException e) {
							e.printStackTrace();
							if(listener!=null)
								listener.onRequest(0,e.getMessage());
						}
					}else{
						if(listener!=null)
							listener.onRequest(null,result.getContent());
					}
				}
			});
			client.start();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
