/*
 * Opens a web page chosen by the server. It shows a loading indicator, then sends the page id with
 * the user's identity and app version over TcpClient. The reply is parsed into
 * ActivityWebIntentData, and WebViewActivity is opened on the main thread. Every outcome, success
 * or failure, is posted to the main looper and first checks that the indicator tagged
 * LOADING_FOR_START_WEB_SHARE is still showing, so a dismissed indicator quietly cancels the
 * result.
 */
package garneRio.EduYunClient.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.NetworkUtils;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.dialog.Loading;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.IntentData.RightOper;
import garneRio.EduYunClient.webView.WebViewActivity;

/* 从服务器请求 该web跳转到本地app、以及其他的地址
 */
public class Utils_WebShare {

	/**
	 * Entry point; type is sent as the request's id. A null activity or loader returns without
	 * showing anything.
	 */
	public static void launchWebShare(final Activity activity, final Loading.LoadUtil loadUtil, int type){
		if (activity == null||loadUtil==null){
			return;
		}
		// The loader is shown under this tag before the request, so the later isloading checks can
		// find it.
		loadUtil.showLoad(LOADING_FOR_START_WEB_SHARE);
		getJumpInfoFromWeb(activity,loadUtil,type);
	}

	private static void getJumpInfoFromWeb(final Activity activity, final Loading.LoadUtil loadUtil, int type){
		startWebShare(activity,type,loadUtil);
	}

	private static void startWebShare(final Activity ac,final int id,final Loading.LoadUtil load){
		// The request body holds id, user_type, uid, school_id, class_id and app_version, plus
		// whatever putJsonFlavors adds to it.
		BaseData mBaseData = BaseData.getInstance(ac);
		IdentityBean identityBean = mBaseData.getIdentity();
		try {
			JSONObject data_obj = new JSONObject();
			data_obj.put("id",id);
			data_obj.put("user_type", identityBean.user_type);
			data_obj.put("uid", mBaseData.uid);
			data_obj.put("school_id", identityBean.school_id);
			data_obj.put("class_id", identityBean.class_id);
			data_obj.put("app_version", EduYunClientApp.getInstance(ac).getAppVersionCode());
			EduYunClientApp.putJsonFlavors(data_obj);
			new TcpClient(ac,NetworkUtils.WEB_SHARE_INFO, data_obj.toString(),new onTcpListener() {
				@Override
				public void onResult(final Context context,final TcpResult result) {
					// A failed transport result passes its content to doFailed, which shows it as
					// a message only when it is not empty.
					if (!result.isSuccessed()){
						doFailed(context,load,result.getContent());
						return;
					}
					try {
						final JSONObject data = new JSONObject(result.getContent());
						int status = data.optInt("status");
						// Only status 1 with a data object opens a page; any other status, or a
						// missing data object, ends in doFailed with no message.
						if (status == 1){
							final JSONObject share_json_data = data.optJSONObject("data");
							if (share_json_data == null){
								doFailed(context,load,null);
								return;
							}
							ActivityWebIntentData activityWebIntentData = new ActivityWebIntentData();
							int urlType = share_json_data.optInt("urlType");
							if (urlType != 3){
								activityWebIntentData.url = "file:///android_asset" + share_json_data.optString("url");
							}else {
								activityWebIntentData.url = share_json_data.optString("url");
							}
							activityWebIntentData.title = share_json_data.optString("title");
							activityWebIntentData.hide_title = share_json_data.optBoolean("hideTilte");
							JSONArray optJSONArray = share_json_data.optJSONArray("children");
							// Each child becomes a right-side operation; a child without urlType
							// defaults to 2, and a missing children array adds none.
							for (int i = 0; optJSONArray != null && i < optJSONArray.length(); i++) {
								RightOper ro = new RightOper();
								JSONObject jsonObject = optJSONArray.getJSONObject(i);
								ro.rightOperType = jsonObject.optInt("urlType",2);
								ro.rightTitle = jsonObject.optString("title");
								ro.rightUrl = jsonObject.optString("url");
								ro.titleType = jsonObject.optInt("titleType");
								ro.disable = jsonObject.optBoolean("disabled");
								activityWebIntentData.rights.add(ro);
							}
							final ActivityWebIntentData finalActivityWebIntentData = activityWebIntentData;
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									// If the loader was dismissed or replaced while the request
									// was pending, the page is not opened.
									if (load.isloading(LOADING_FOR_START_WEB_SHARE)){
										load.dismissLoad();
										WebViewActivity.webActivity(ac, finalActivityWebIntentData);
									}
								}
							});
						} else {
							doFailed(context,load,null);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						doFailed(context,load,null);
					}
				}
			}).start();
		} catch (JSONException e) {
			e.printStackTrace();
			// Building the request JSON failed, so the application context is passed on for the
			// failure path.
			doFailed(ac.getApplicationContext(),load,null);
		}
	}

	/**
	 * Posts to the main looper so the loader and message work run there whatever thread calls it;
	 * nothing happens if the tagged loader is no longer showing.
	 */
	private static void doFailed(final Context context, final Loading.LoadUtil load, final String msg){
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (load.isloading(LOADING_FOR_START_WEB_SHARE)){
					load.dismissLoad();
					if (!TextUtils.isEmpty(msg)){
						HostImpl.getHostInterface(context).showMessage(msg);
					}
				}
			}
		});
	}
	/**
	 * Tag identifying this flow's loading indicator inside Loading.LoadUtil.
	 */
	private final static int LOADING_FOR_START_WEB_SHARE = 268435201;
}
