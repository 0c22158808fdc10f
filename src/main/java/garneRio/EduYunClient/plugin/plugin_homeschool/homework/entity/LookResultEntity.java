/*
 * Fetches one page of receipts for a sent message within one class and parses the counts and rows.
 * The request carries `order_id` and `order_type`, with `PAGE_SIZE` per page. The `order_id` that
 * was asked for is echoed back through the file's own listener interface, so a caller can match
 * each reply to the page it requested. The listener gets the entity with a null reason, or null
 * with the exception message or failed result content.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.homework.entity;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;

/**
 * 查看回执
 */

public class LookResultEntity {
	public long res;//0失败1成功
	public String reason;//原因 若成功，则为空
	public int need_commit;//是否需要提交 1需要 0不需要
	public int all;//学生总数
	public int did;//已提交的人数
	public int didnot;//未提交的人数
	public int marked;//已批改的人数
	public String class_name;//班级名称
	/**
	 * Static and read each time a request body is built, so assigning it changes the page size of
	 * later requests.
	 */
	public static int PAGE_SIZE = 20;
	public final List<HomeworkCheckResult> list = new ArrayList<>();
	/**
	 * `order_id` is final so the callback can capture it and hand the same value back in all three
	 * outcomes.
	 */
	public static void getLookResult(Activity context,final int order_id, int mes_send_id,int order_type, int class_id, final OnLookResultListener listener){
		JSONObject object = new JSONObject();
		try {
			object.put("mes_send_id",mes_send_id);
			object.put("class_id",class_id);
			object.put("order_id",order_id);
			object.put("page_size",PAGE_SIZE);
			object.put("order_type",order_type);
			TcpClient client = new TcpClient(context, 21, 84,object.toString(), new onTcpListener() {
				@Override
				public void onResult(Context context, TcpResult result) {
					if(result.isSuccessed()){
						try {
							JSONObject object = new JSONObject(result.getContent());
							LookResultEntity entity = new LookResultEntity(object);
							listener.onLookResult(entity,order_id,null);
						} catch (JSONException e) {
							e.printStackTrace();
							listener.onLookResult(null,order_id,e.getMessage());
						}
					}else {
						listener.onLookResult(null,order_id,result.getContent());
					}
				}
			});
			client.start();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Private, so instances come only from a reply. The final list is filled in place and stays
	 * empty when `list` is missing or not an array.
	 */
	private LookResultEntity(JSONObject object) {
		this.res = object.optLong("res");
		this.reason = object.optString("reason");
		this.need_commit = object.optInt("need_commit");
		this.all = object.optInt("all");
		this.did = object.optInt("did");
		this.didnot = object.optInt("didnot");
		this.marked = object.optInt("marked");
		this.class_name = object.optString("class_name");
		JSONArray arr = object.optJSONArray("list");
		if (arr != null) {
			for (int i = 0;i<arr.length();i++){
				list.add(new HomeworkCheckResult(arr.optJSONObject(i)));
			}
		}
	}

	/**
	 * One row of the receipt list; `button_status` and `tag_status` take the codes listed beside
	 * them, with 0 when the key is absent.
	 */
	public class HomeworkCheckResult{
		public int order_id;//活动id
		public long uid_child;//家长孩子id
		public int mes_get_id;//收件箱id
		public String child_real_name;//家长真实孩子姓名
		public String real_name;//老师真实姓名
		public int button_status;//按钮状态 0：无动作 1：提醒家长提交（家长）
		// 2：已提交（家长）3：批改（老师）4：已批改（老师）5:已阅读（家长）6：回复（老师）
		public int tag_status;//标签状态： 1：未提交（家长） 2：已提交（家长） 3：批改（老师） 4：未评分（老师） 5：已评分（老师）
		public int cou;//提醒次数
		/**
		 * Package-private constructor, called only by the outer constructor for each array
		 * element.
		 */
		HomeworkCheckResult(JSONObject object){
			this.order_id = object.optInt("order_id");
			this.uid_child = object.optLong("uid_child");
			this.mes_get_id = object.optInt("mes_get_id");
			this.child_real_name = object.optString("child_real_name");
			this.real_name = object.optString("real_name");
			this.button_status = object.optInt("button_status");
			this.tag_status = object.optInt("tag_status");
			this.cou = object.optInt("cou");
		}
	}

	/**
	 * A non-null reason marks failure: on success reason is null and entity is set; otherwise
	 * entity is null.
	 */
	public interface OnLookResultListener {
		void onLookResult(LookResultEntity entity, int order_id, String reason);
	}
}
