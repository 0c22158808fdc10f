/*
 * Static helpers that build JSON request bodies, send them through the host's startTcp with codes
 * 21/31, 21/22 and 21/23, and turn the reply's "res" code into listener calls or dialogs. Editing
 * a manual attendance report joins the absent, leave and late students' uids into comma-separated
 * strings and posts them in one request. Viewing a record may answer that points must be paid;
 * confirming that dialog chains into requestPay, which resends the same record with the score.
 * When the wallet is short, both paths fall through to scoreNotEnough, which can open a page for
 * buying points.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.StudentAttItemBean;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceManualEditPreviewIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.manual.edit.ManualStudent;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.inf.OnRequestObjectListener;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.util.MyDateUtils;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

public class AttRequestUtils {

	/**
	 * 修改手动考勤
	 */
	public static void editManualAtt(final Activity activity, final AttendanceManualEditPreviewIntentData mData, final OnNetRequestListener<Integer> listener) {
		// Builds "1,2,3" from the uids. The trailing comma is removed only for a non-empty list,
		// so an empty list gives "" instead of failing on deleteCharAt(-1). The leave and late
		// lists below follow the same rule.
		StringBuilder absent_uids = new StringBuilder();
		if (mData.absent_list.size() > 0) {
			for (ManualStudent temp : mData.absent_list) {
				absent_uids.append(temp.uid);
				absent_uids.append(',');
			}
			absent_uids.deleteCharAt(absent_uids.length() - 1);
		}
		
		StringBuilder leave_uids = new StringBuilder();
		if (mData.leave_list.size() > 0) {
			for (ManualStudent temp : mData.leave_list) {
				leave_uids.append(temp.uid);
				leave_uids.append(',');
			}
			leave_uids.deleteCharAt(leave_uids.length() - 1);
		}
		
		StringBuilder late_uids = new StringBuilder();
		if (mData.late_list.size() > 0) {
			for (ManualStudent temp : mData.late_list) {
				late_uids.append(temp.uid);
				late_uids.append(',');
			}
			late_uids.deleteCharAt(late_uids.length() - 1);
		}
		// Passes the joined strings with the report's ids and date to the overload that sends the
		// request.
		editManualAtt(activity, mData.mAttId , mData.mReportName, absent_uids.toString(), leave_uids.toString(), late_uids.toString(), 
				mData.mClassId, mData.mRoomId, mData.mReportDate, mData.mOldReportId, listener);
	}

	/**
	 * 修改手动考勤
	 */
	public static void editManualAtt(final Activity activity, final int att_id, final String reportName, final String absent_uids, 
			final String leave_uids, final String late_uids, final int class_id, final int room_id, final Date time, final int report_id,
			final OnNetRequestListener<Integer> listener) {
		// If building the JSON throws, the exception is only logged and listener is never called.
		try {
			JSONObject object = new JSONObject();
			object.put("manual_attendance_id", att_id);
			object.put("attendance_name", reportName);
			object.put("absent_uids", absent_uids);
			object.put("leave_uids", leave_uids);
			object.put("late_uids", late_uids);
			object.put("class_id", class_id);
			object.put("room_id", room_id);
			object.put("check_attendance_time", MyDateUtils.formatDateTime(time));
			// The sender is the logged-in user from BaseData, not a student.
			object.put("uid", BaseData.getInstance(activity).uid);
			object.put("manual_attendance_report_id", report_id);
			HostImpl.getHostInterface(activity).startTcp(activity, 21, 31, object.toString(), new onTcpListener() {

				@Override
				public void onResult(Context c, TcpResult result) {
					if (result.isSuccessed()) {
						try {
							JSONObject json = new JSONObject(result.getContent());
							// A missing "res" defaults to 0 and counts as failure; any non-zero
							// value is success and is handed to the listener as the Integer
							// result.
							int res = json.optInt("res", 0);
							if (res != 0) {
								listener.onRequest(res, c.getString(R.string.str_save_success));
							} else {
								//失败，服务器会给提示语
								if (json.isNull("reason"))
									listener.onRequest(null, c.getString(R.string.str_save_fail));
								else
									listener.onRequest(null, json.optString("reason"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// Content that cannot be parsed is reported with the generic
							// save-failure text.
							listener.onRequest(null, c.getString(R.string.str_save_fail));
						}
					} else {
						// On a transport failure the result content itself becomes the message.
						listener.onRequest(null, result.getContent());
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}




	//-----------------查看记录---------------------------------------
	public static void requestSeeRecode(final BaseActivity activity, final IdentityBean id, final SeeRecodeBean seeBean,
										final int attType, final OnRequestObjectListener<SeeRecodeBean> listener) {
		// Returns without showing the loading indicator when there is no bean or listener.
		if(seeBean == null || listener == null)
			return;
		try {
			JSONObject object = new JSONObject();
			// The record id is sent twice, under both "mes_get_id" and "id".
			object.put("mes_get_id",seeBean.bean.id);
			object.put("uid", id.uid);
			object.put("uid_child", seeBean.bean.uid);
			object.put("class_id", seeBean.bean.class_id);
			object.put("user_type", id.user_type);
			object.put("id", seeBean.bean.id);
			object.put("attendance_type", attType);
			activity.showLoad();
			// seeBean goes in as the extend object and is read back through result.getExtend() in
			// the callback. dismissLoad runs first there, whatever the outcome.
			HostImpl.getHostInterface(activity).startTcp(activity, 21, 22, object.toString(), seeBean, new onTcpListener() {

				@Override
				public void onResult(Context context, TcpResult result) {
					activity.dismissLoad();
					if (result.isSuccessed()) {
						try {
							JSONObject json = new JSONObject(result.getContent());
							final SeeRecodeBean recode = (SeeRecodeBean)result.getExtend();
							// res 0 shows the record. 1 is ignored. 2 means too few points. 3
							// depends on the pay type. 4 and 5 show error dialogs. Any other value
							// does nothing.
							int res = json.optInt("res");
							switch(res) {
								case 0:
									listener.onRequestObject(recode, null);
									break;
								case 1:
									break;
								case 2:
									//钱包积分不足
									scoreNotEnough(activity, json.optString("url"));
									break;
								case 3:
									// A missing res_user_pay_type defaults to 3, which matches no
									// case, so nothing happens.
									int user_pay_type = json.optInt("res_user_pay_type", 3);
									switch(user_pay_type) {
										case 0:
											//0免费 
											listener.onRequestObject(recode, null);
											break;
										case 1:
											// 1：无班级服务
											CommonDialog.Build(activity).setMessage(activity.getString(R.string.tips_no_class_service)).showclose();
											break;
										case 2:
											// 2：需支付积分查看
											final double score = json.optDouble("res_pay_score");
											CommonDialog.Build(activity).setMessage(activity.getString(R.string.tips_pay_points_check_n))
													.setConfirm(new View.OnClickListener() {
														@Override
														public void onClick(View v) {
															// The payment request is sent only after the user
															// confirms, reusing the same record and attType.
															requestPay(activity, id, recode, attType, listener, score);
														}
													}).showconfirm();
											break;
									}
									break;
								case 4:
									// 缺少参数
									CommonDialog.Build(activity).setMessage(activity.getString(R.string.tips_miss_param)).showclose();
									break;
								case 5:
									// 消息已被删除
									CommonDialog.Build(activity).setMessage(activity.getString(R.string.tips_msg_has_del)).showclose();
									break;
							}
						} catch (Exception e) {
							// Any parse or dialog error is only logged; the listener is not
							// called.
							e.printStackTrace();
						}
					} else {
						activity.showMessage(result.getContent());
					}
				}
			});

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Pays pay_score points to unlock seeBean's record. Here res 1 means success, while in the
	 * view request 0 does.
	 */
	private static void requestPay(final BaseActivity activity, final IdentityBean id, final SeeRecodeBean seeBean, final int attType,
								   final OnRequestObjectListener<SeeRecodeBean> listener, double pay_score){
		try {
			JSONObject object = new JSONObject();
			object.put("uid", id.uid);
			object.put("uid_child", seeBean.bean.uid);
			object.put("class_id", seeBean.bean.class_id);
			object.put("pay_score", pay_score);//支付钱包积分
			object.put("original_id", seeBean.bean.id); //原考勤记录ID
			object.put("user_type", id.user_type);
			object.put("attendance_type", attType);
			activity.showLoad();
			HostImpl.getHostInterface(activity).startTcp(activity, 21, 23, object.toString(), seeBean, new onTcpListener() {
				@Override
				public void onResult(Context context, TcpResult result) {
					activity.dismissLoad();
					if (result.isSuccessed()) {
						try {
							JSONObject json = new JSONObject(result.getContent());
							SeeRecodeBean recode = (SeeRecodeBean)result.getExtend();
							int res = json.optInt("res");
							switch (res) {
								case 0:
									//支付失败
									CommonDialog.Build(activity).setMessage(activity.getString(R.string.pay_fail)).showclose();
									break;
								case 1:
									//支付成功
									activity.showMessage(R.string.pay_success);
									listener.onRequestObject(recode, null);
									break;
								case 2:
									//钱包积分不足
									scoreNotEnough(activity, json.optString("url"));
									break;
								default:
									//其他结果，提示失败及返回码
									CommonDialog.Build(activity).setMessage(activity.getString(R.string.pay_fail)+res).showclose();
									break;
							}

						} catch (Exception e) {
							e.printStackTrace();
							CommonDialog.Build(activity).setMessage(activity.getString(R.string.pay_fail)).showclose();
						}
					} else {
						activity.showMessage(result.getContent());
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Always shows the not-enough-points message, then opens a bundled asset page only when s is
	 * non-empty and not the literal "null".
	 */
	private static void scoreNotEnough(Activity activity, String s){
		EduYunClientApp.getInstance(activity).showMessage(R.string.points_not_enough);
		if(!TextUtils.isEmpty(s) && !s.equals("null")){
			ActivityWebIntentData data = new ActivityWebIntentData();
			data.url = "file:///android_asset" + s;
			data.title = activity.getString(R.string.purchase_points);
			WebViewActivity.webActivity(activity, data);
		}
	}

	/**
	 * Carries the attendance item through the TCP call and back to the listener; date and position
	 * are not read by these requests.
	 */
	public static class SeeRecodeBean {
		public StudentAttItemBean bean;

		public String date;

		public int position;

	}
}
