/*
 * Requests submission statistics for one sent message and parses them into totals plus a
 * grade-to-class tree. The signed-in account's uid, school, class and user type are read from
 * `BaseData` while the request is built. The reply is built into an entity whose constructor
 * creates the inner grade objects, which in turn create their classes. The listener gets the
 * entity with a null error, or null with the exception message or failed result content.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.homework.entity;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;

/**
 * 获取通知布置数据
 */
public class HomeworkMutiClassEntity {
	public long res;//0失败1成功
	public String reason;//原因
	public int need_commit;//是否需要提交作业，1：是，0：否
	public int all;//学生总数
	public int did;//已提交的学生
	public int didnot;//未提交的学生
	public int marked;//已批改学生人数
	public List<HomeworkGrade> grade_list;//全部年级数组

	/**
	 * Identity is taken from `BaseData` at call time, so the result reflects whichever account and
	 * identity are current then.
	 */
	public static void getMutiClass(Activity context, int mes_send_id,
									final OnNetRequestListener<HomeworkMutiClassEntity> listener){
		JSONObject object = new JSONObject();
		try {
			object.put("uid", BaseData.getInstance(context).uid);
			object.put("school_id", BaseData.getInstance(context).getIdentity().school_id);
			object.put("class_id",BaseData.getInstance(context).getIdentity().class_id);
			object.put("user_type", BaseData.getInstance(context).getIdentity().user_type);
			object.put("mes_send_id", mes_send_id);
			TcpClient client = new TcpClient(context, 21, 83,object.toString(), new onTcpListener() {
				@Override
				public void onResult(Context context, TcpResult result) {
					if(result.isSuccessed()){
						try {
							JSONObject object = new JSONObject(result.getContent());
							HomeworkMutiClassEntity entity = new HomeworkMutiClassEntity(object);
							listener.onRequest(entity,null);
						} catch (JSONException e) {
							e.printStackTrace();
							// Unlike the detail request, a parse failure reports the raw exception
							// message.
							listener.onRequest(null,e.getMessage());
						}
					}else{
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
	 * Here reason uses optString without a null check, so an absent reason becomes an empty string
	 * rather than null. `grade_list` is never null: it stays empty when the key is missing or not
	 * an array.
	 */
	public HomeworkMutiClassEntity(JSONObject jo) {
		res = jo.optLong("res");
		reason = jo.optString("reason");
		need_commit = jo.optInt("need_commit");
		all = jo.optInt("all");
		did = jo.optInt("did");
		didnot = jo.optInt("didnot");
		marked = jo.optInt("marked");
		JSONArray ary_grade_list = jo.optJSONArray("grade_list");
		grade_list = new ArrayList<>();
		if(ary_grade_list!=null) {
			for (int i =0;i<ary_grade_list.length();i++){
				grade_list.add(new HomeworkGrade(ary_grade_list.optJSONObject(i)));
			}
		}
	}

	/**
	 * 年级entity
	 */
	public class HomeworkGrade{
		/**
		 * Inner (non-static) class, instantiated from the outer constructor, so each grade is tied
		 * to its enclosing entity.
		 */
		public int grade_id;//年级id
		public String grade_name;//年级名称
		public int count;//年级总数
		public List<HomeworkClass> class_list;//班级数组

		/**
		 * Mirrors the outer parsing one level down: `class_list` is always a list, empty when the
		 * key is missing or not an array.
		 */
		public HomeworkGrade(JSONObject jo){
			grade_id = jo.optInt("grade_id");
			grade_name = jo.optString("grade_name");
			count = jo.optInt("count");
			JSONArray ary_class_list = jo.optJSONArray("class_list");
			class_list = new ArrayList<>();
			if (ary_class_list!=null){
				for (int i = 0;i<ary_class_list.length();i++){
					class_list.add(new HomeworkClass(ary_class_list.optJSONObject(i)));
				}
			}
		}
	}

	/**
	 * 班级entity
	 */
	public class HomeworkClass{
		public int class_id;//班级id
		public String class_name;//班级名称
		public int count;//班级总数

		/**
		 * Plain copy of three keys; missing values become 0 or an empty string.
		 */
		public HomeworkClass(JSONObject jo){
			class_id =jo.optInt("class_id");
			class_name = jo.optString("class_name");
			count = jo.optInt("count");
		}
	}
}
