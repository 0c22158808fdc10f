/*
 * Loads the grades and classes offered when filtering who receives published homework. The request
 * sends the signed-in uid and school plus the `is_publish` flag. The reply becomes a serializable
 * tree of grades holding classes, and each node carries a selection flag that starts false and is
 * changed only through its setter. The listener gets the entity or null, with reason or raw
 * content as text.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.homework.entity;

import android.app.Activity;
import android.content.Context;

import java.io.Serializable;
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
 * 发作业 筛选 年级班级 数据
 */

public class ScreenClassesEntity implements Serializable{
	public long res;
	public String reason;
	public List<HomeworkGrade> grade_list;

	public static void getScreenClasses(Activity context, int is_publish ,
										final OnNetRequestListener<ScreenClassesEntity> listener){
		JSONObject object = new JSONObject();
		try {
			object.put("uid", BaseData.getInstance(context).uid);
			object.put("school_id", BaseData.getInstance(context).getIdentity().school_id);
			object.put("is_publish", is_publish);
			TcpClient client = new TcpClient(context, 21, 78,object.toString(), new onTcpListener() {
				@Override
				public void onResult(Context context, TcpResult result) {
					if(result.isSuccessed()){
						try {
							JSONObject object = new JSONObject(result.getContent());
							ScreenClassesEntity entity = new ScreenClassesEntity(object);
							// On success the second argument is the reply's reason, not null, so a
							// caller cannot treat a non-null text as failure here.
							listener.onRequest(entity,entity.reason);
						} catch (JSONException e) {
							e.printStackTrace();
							// Parse failure passes the raw reply content rather than the exception
							// message.
							listener.onRequest(null,result.getContent());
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

	private ScreenClassesEntity(JSONObject jo) {
		// Read with optInt and widened to long, so a res above the int range would not survive.
		this.res = jo.optInt("res");
		if(!jo.isNull("reason"))
			this.reason = jo.optString("reason");
		JSONArray ary_grade_list = jo.optJSONArray("grade_list");
		grade_list = new ArrayList<>();
		if(ary_grade_list!=null){
			for (int i= 0;i<ary_grade_list.length();i++){
				grade_list.add(new HomeworkGrade(ary_grade_list.optJSONObject(i)));
			}
		}
	}

	/**
	 * Static and Serializable, so the whole tree, including the private selection flags and child
	 * list, can be passed as a `Serializable` value.
	 */
	public static class HomeworkGrade implements Serializable{
		public String grade_name;//年级名称
		public int grade_id;//年级id
		private boolean isCheck = false; //是否该年级被选中
		public List<HomeworkClass> class_list;//年级班级表
		/**
		 * Starts empty and is not filled from JSON; callers populate it through
		 * `getChildCheckList`.
		 */
		private List<Boolean> childlist = new ArrayList<>();

		HomeworkGrade(JSONObject jo){
			this.grade_name = jo.optString("grade_name");
			this.grade_id = jo.optInt("grade_id");
			JSONArray ary_gradn_list = jo.optJSONArray("class_list");
			class_list = new ArrayList<>();
			if (ary_gradn_list!=null){
				for (int i=0;i<ary_gradn_list.length();i++){
					class_list.add(new HomeworkClass(ary_gradn_list.optJSONObject(i)));
				}
			}
		}

		public boolean isCheck() {
			return isCheck;
		}

		public void setCheck(boolean check) {
			isCheck = check;
		}

		/**
		 * Returns the grade's own list, so additions and changes made by the caller become part of
		 * this grade's state.
		 */
		public List<Boolean> getChildCheckList() {
			return childlist;
		}
	}

	public static class HomeworkClass implements Serializable{
		public int class_id;
		public String class_name;
		private boolean isCheck = false;
		/**
		 * Only id and name come from JSON; `isCheck` always starts false on a freshly parsed
		 * class.
		 */
		HomeworkClass(JSONObject jo){
			this.class_id = jo.optInt("class_id");
			this.class_name = jo.optString("class_name");
		}

		public boolean isCheck() {
			return isCheck;
		}

		public void setCheck(boolean check) {
			isCheck = check;
		}
	}
}
