/*
 * Fetches one homework detail over `TcpClient` and parses the JSON reply into a serializable
 * holder of its fields. Both public overloads funnel into the private request method. The first
 * passes explicit send and receive ids and page with `mr_id` 0. The push overload passes zero ids
 * and page, uses the push entity's `originalID_i` as `mr_id`, and builds the identity from that
 * push. The callback gives the listener either a parsed entity with a null error or null with
 * error text.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.homework.entity;

import android.app.Activity;
import android.content.Context;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.push.PushInfoEntity;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;

/**
 * 作业详情
 */

public class HomeworkDetailEntity implements Serializable{
	public int mes;
	public long res;
	public String reason;
	public int mes_status;
	public long uid_send;
	public String title;//作业标题
	public String date;//发布时间
	public String name_send;//发送者的名字 若为老师则为老师真实姓名
	public String content;//作业内容
	public String mes_pic;
	public String suffix;
	public String class_ids;
	public int page;
	public int need_commit;
	public int is_muti_class;//是否为班群通知
	public String gobuy;//精品课跳转URL
	public String share_title;
	public String share_content;
	public String share_url;
	public int mes_send_id;
	public int mes_get_id;
	public String child_name;
	public String class_names;
	public String school_name;

	/**
	 * Leaves every field at its Java default; no JSON is read.
	 */
	public HomeworkDetailEntity() {
	}

	/**
	 * Same request with `mr_id` fixed at 0, so the server is addressed only by the send and
	 * receive ids.
	 */
	public static void requestHomeworkDetail(Activity context, int mes_send_id,int mes_get_id,int page,
											 IdentityBean bean,OnNetRequestListener<HomeworkDetailEntity> listener){
		requestHomeworkDetail(context,mes_send_id,mes_get_id,page,0,bean,listener);
	}

	/**
	 * Used when opening a push: the three ids and page are sent as 0, and the user identity comes
	 * from the push entity rather than from the signed-in account.
	 */
	public static void requestHomeworkDetail(Activity context, PushInfoEntity entity,OnNetRequestListener<HomeworkDetailEntity> listener){
		requestHomeworkDetail(context,0,0,0,entity.originalID_i,new IdentityBean(entity),listener);
	}

	/**
	 * All eight keys are always sent, including zeros, so each overload controls which lookup key
	 * carries a real value.
	 */
	private static void requestHomeworkDetail(Activity context, int mes_send_id,int mes_get_id, int page,int mr_id,
											  IdentityBean bean, final OnNetRequestListener<HomeworkDetailEntity> listener){
		JSONObject object = new JSONObject();
		try {
			object.put("uid", bean.uid);
			object.put("user_type", bean.user_type);
			object.put("class_id", bean.class_id);
			object.put("school_id", bean.school_id);
			object.put("mes_send_id", mes_send_id);
			object.put("mes_get_id",mes_get_id);
			object.put("page", page);
			object.put("mr_id", mr_id);
			// Each completed request ends in one listener call: entity and null on parsed success,
			// or null and a message otherwise.
			TcpClient client = new TcpClient(context, 21,
					80,object.toString(), new onTcpListener() {
				@Override
				public void onResult(Context context, TcpResult result) {
					if(result.isSuccessed()){
						try {
							JSONObject object = new JSONObject(result.getContent());
							listener.onRequest(new HomeworkDetailEntity(object),null);
						} catch (JSONException e) {
							e.printStackTrace();
							// Malformed reply text: the error is a localized resource string, not
							// the exception message.
							listener.onRequest(null,context.getString(R.string.json_execute_exception_i));
						}
					}else{
						// Failed request: the result content itself serves as the error text.
						listener.onRequest(null,result.getContent());
					}
				}
			});
			client.start();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * String fields are read only when the key is present and not JSON null, so an absent or null
	 * value leaves the field null instead of optString's fallback text. For example,
	 * `{"title":null}` keeps title null. Numeric fields use opt defaults, so a missing `page`
	 * becomes 0.
	 */
	public HomeworkDetailEntity(JSONObject object) {
		this.res = object.optLong("res");
		if(!object.isNull("reason"))
			this.reason = object.optString("reason");
		this.mes_status = object.optInt("mes_status");
		this.uid_send = object.optLong("uid_send");
		if(!object.isNull("title"))
			this.title = object.optString("title");
		if(!object.isNull("date"))
			this.date = object.optString("date");
		if(!object.isNull("name_send"))
			this.name_send = object.optString("name_send");
		if(!object.isNull("content"))
			this.content = object.optString("content");
		if(!object.isNull("mes_pic"))
			this.mes_pic = object.optString("mes_pic");
		if(!object.isNull("suffix"))
			this.suffix = object.optString("suffix");
		if(!object.isNull("class_ids"))
			this.class_ids = object.optString("class_ids");
		this.page = object.optInt("page");
		this.need_commit = object.optInt("need_commit");
		this.is_muti_class = object.optInt("is_muti_class");
		if(!object.isNull("gobuy"))
			this.gobuy = object.optString("gobuy");
		if(!object.isNull("share_title"))
			this.share_title = object.optString("share_title");
		if(!object.isNull("share_content"))
			this.share_content = object.optString("share_content");
		if(!object.isNull("share_url"))
			this.share_url = object.optString("share_url");
		if(!object.isNull("child_name"))
			this.child_name = object.optString("child_name");
		if(!object.isNull("class_names"))
			this.class_names = object.optString("class_names");
		if(!object.isNull("school_name"))
			this.school_name = object.optString("school_name");
		this.mes_send_id = object.optInt("mes_send_id");
		this.mes_get_id = object.optInt("mes_get_id");
	}
}
