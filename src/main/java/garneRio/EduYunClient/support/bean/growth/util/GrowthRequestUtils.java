/*
 * Wraps the growth-record network calls (fetch detail, delete a record, like and unlike, add and
 * delete comments), each built as a JSON body and sent through the host's startTcp with type 18
 * and a Sub_Growup sub-command. Each request passes a context object (RequestCount, a new
 * GrowthData or CommentObject) that the callback reads back from result.getExtend(), then updates
 * that object and broadcasts it through GrowthBroadcastAction. Listener outcomes go through
 * doResult, which posts them to the main thread. Calls made with a GrowthData_p retry on failure
 * using RequestCount.count, and like and unlike share zanOperateSet so only one of them is in
 * flight per growth id.
 */
package garneRio.EduYunClient.support.bean.growth.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_Growup;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.bean.growth.AmazingData;
import garneRio.EduYunClient.support.bean.growth.CommentData;
import garneRio.EduYunClient.support.bean.growth.GrowthData;
import garneRio.EduYunClient.support.bean.growth.GrowthData_p;
import garneRio.EduYunClient.support.bean.growth.util.video.GrowthLocalVideoCache;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.OnRequestListener;
import garneRio.EduYunClient.util.MyDateUtils;

public class GrowthRequestUtils {

	/**获取某一条成长详情*/
	public static void requestDetail(final Context context, int growth_id, final OnRequestListener listener) {
		try {
			JSONObject object = new JSONObject();
			object.put("id", growth_id);
			object.put("uid", BaseData.getInstance(context).uid);

			HostImpl.getHostInterface(context).startTcp(18, Sub_Growup.GROW_UP_SEL_DETAIL, object.toString(), new onTcpListener() {
				@Override
				public void onResult(Context mContext, TcpResult result) {
					if (result.isSuccessed()) {
						JSONObject jsonObject = null;
						try {
							jsonObject = new JSONObject(result.getContent());
						} catch (Exception e) {
						}
						if (jsonObject == null) {
							doResult(listener, false, mContext.getString(R.string.json_execute_exception_i));
							return;
						}
						GrowthData data = new GrowthData(jsonObject);
						GrowthBroadcastAction.updateGrowth(mContext, data);
						doResult(listener, true, null);
					} else {
						doResult(listener, false, result.getContent());
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fire-and-forget variant with no listener: a null GrowthData_p is ignored, and the result
	 * reaches the UI only through the broadcast sent in requestdetail.
	 */
	public static void requestDetail(Context context, GrowthData_p growthData_p) {
		if (growthData_p == null) {
			return;
		}
		final RequestCount requestCount = new RequestCount(context, growthData_p);
		requestdetail(requestCount);
	}

	/**
	 * count is raised before each send and checked in the callback against 3, so a record gets at
	 * most four attempts: counts 1, 2 and 3 each allow a retry and count 4 stops.
	 */
	private static void requestdetail(final RequestCount requestCount) {
		try {
			JSONObject object = new JSONObject();
			object.put("id", ((GrowthData_p) requestCount.object).growthData.id);
			object.put("uid", BaseData.getInstance(requestCount.mContext).uid);
			requestCount.count++;
			HostImpl.getHostInterface(requestCount.mContext).startTcp(18, Sub_Growup.GROW_UP_SEL_DETAIL, object.toString(), requestCount, new onTcpListener() {
				@Override
				public void onResult(Context mContext, TcpResult result) {
					// Read the RequestCount back from the result instead of the captured variable,
					// so each retry works on the instance that was sent with it.
					final RequestCount requestCount1 = (RequestCount) result.getExtend();
					if (result.isSuccessed()) {
						final GrowthData_p growthData_p = (GrowthData_p) requestCount1.object;
						//接口成功后可以删除本地数据
						GrowthCatchUtil.deleteGrowth_p(requestCount1.mContext, growthData_p);
						try {
							JSONObject jsonObject = new JSONObject(result.getContent());
							growthData_p.growthData = new GrowthData(jsonObject);
							// Only the first picture's local path is stored, keyed by the sender
							// uid and the server id just parsed.
							if (growthData_p.pics != null && growthData_p.pics.size() > 0) {
								//保存视频地址
								GrowthLocalVideoCache.saveLocalPath(requestCount1.mContext, growthData_p.growthData.uid_send, growthData_p.growthData.id, growthData_p.pics.get(0).localpath);
							}
							GrowthBroadcastAction.publishResult(requestCount1.mContext, growthData_p);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else if (requestCount1.count <= 3) {
						requestdetail(requestCount1);
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**删除发出的成长*/
	public static void deleteGrowthDetail(Activity activity, int growth_id, final OnRequestListener listener) {
		// Ids of 0 or below are never sent to the server; they only change the local cache, so ids
		// above 0 are treated as server records.
		if (growth_id > 0) {
			deletedetail(new RequestCount(activity, growth_id), listener);
		} else {
			//删除本地
			GrowthCatchUtil.getInstance(activity).UpdateGrowthState(growth_id, 7);
			GrowthBroadcastAction.deleteGrwoth(activity, growth_id);
			doResult(listener, true, activity.getString(R.string.tips_delete_success));
		}
	}

	public static void deleteGrowthDetail(Context context, GrowthData_p growthData_p) {
		if (growthData_p == null) {
			return;
		}
		// A null listener is passed because this path reports only through broadcasts and retries
		// on its own.
		deletedetail(new RequestCount(context, growthData_p), null);
	}

	private static void deletedetail(final RequestCount requestCount, final OnRequestListener listener) {
		try {
			JSONObject object = new JSONObject();
			// requestCount.object holds either a GrowthData_p or a boxed Integer id, and both the
			// body and the callback branch on that type.
			if (requestCount.object instanceof GrowthData_p) {
				object.put("id", ((GrowthData_p) requestCount.object).growthData.id);
			} else {
				object.put("id", ((Integer) requestCount.object).intValue());
			}
			requestCount.count++;
			HostImpl.getHostInterface(requestCount.mContext).startTcp(18, Sub_Growup.GROW_UP_DELETE, object.toString(), requestCount, new onTcpListener() {
				@Override
				public void onResult(Context mContext, TcpResult result) {
					final RequestCount requestCount1 = (RequestCount) result.getExtend();
					if (requestCount1.object instanceof GrowthData_p) {//不用通知界面
						final GrowthData_p growthData_p = (GrowthData_p) requestCount1.object;
						// A delete counts as successful only if the transport succeeded and the
						// body parses to 0. Anything else retries while count is 3 or less, with
						// the same four-attempt limit as requestdetail.
						if (result.isSuccessed() && Integer.valueOf(result.getContent()) == 0) {
							GrowthCatchUtil.deleteGrowth_p(requestCount1.mContext, growthData_p);
							GrowthBroadcastAction.deleteGrwoth(requestCount1.mContext, growthData_p.growthData.id);
						} else if (requestCount1.count <= 3) {
							deletedetail(requestCount1, null);
						}
					} else {
						// The Integer path reports to the listener and never retries. A non-zero
						// body gives the delete-fail text, and a transport failure passes the raw
						// content through.
						final int growth_id = ((Integer) requestCount1.object).intValue();
						if (result.isSuccessed()) {
							int result_int = Integer.valueOf(result.getContent());
							if (result_int == 0) {
								GrowthBroadcastAction.deleteGrwoth(requestCount1.mContext, growth_id);
								doResult(listener, true, mContext.getString(R.string.tips_delete_success));
							} else {
								doResult(listener, false, mContext.getString(R.string.tips_delete_fail));
							}
						} else {
							doResult(listener, false, result.getContent());
						}
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**赞某一条成长记录*/
	public static boolean requestAmazing(Context context, final GrowthData growthData, final OnRequestListener listener) {
		// Returns false without sending when the record is missing, has a negative id, is already
		// liked, or already has a like or unlike pending. Returns true once the request has been
		// started.
		if (growthData == null || growthData.id < 0) {
			return false;
		}
		if (growthData.is_amaze) {
			return false;
		}
		boolean found;
		// The check and the later add are in separate synchronized blocks, so they are not one
		// atomic step.
		synchronized (zanOperateSet) {
			found = zanOperateSet.contains(growthData.id);
		}
		if (found) {
			return false;
		}
		try {
			JSONObject object = new JSONObject();
			object.put("grow_up_id", growthData.id);
			object.put("amazing_uid", BaseData.getInstance(context).uid);
			object.put("amazing_time", MyDateUtils.formatDateTime(new Date()));
			// The id is added just before sending and removed first thing in the callback,
			// whatever the outcome. This blocks a second like or unlike on the same record while
			// one is pending.
			synchronized (zanOperateSet) {
				zanOperateSet.add(growthData.id);
			}
			// The callback changes and broadcasts a new GrowthData built from the argument, not
			// the caller's instance, so callers see the change only through the broadcast.
			HostImpl.getHostInterface(context).startTcp(18, Sub_Growup.GROW_UP_AMAZING, object.toString(), new GrowthData(growthData), new onTcpListener() {
				@Override
				public void onResult(Context mContext, TcpResult result) {
					GrowthData growthData1 = (GrowthData) result.getExtend();
					synchronized (zanOperateSet) {
						zanOperateSet.remove(growthData1.id);
					}
					if (result.isSuccessed()) {
						int result_int = Integer.valueOf(result.getContent());
						if (result_int == 0) {
							// Body 0 means success: the current user goes to the front of
							// amazingDatas (the list is created if null), and amazeCount goes up
							// by one before the update broadcast with code 1.
							growthData1.is_amaze = true;
							//插入用户数据
							BaseData baseData = BaseData.getInstance(mContext);
                            AmazingData amazingData = new AmazingData();
                            amazingData.uid = baseData.uid;
                            amazingData.real_name = baseData.realName;
                            amazingData.nick_name = baseData.nick_name;
                            amazingData.img = baseData.img;
                            amazingData.img_thumbnail = baseData.img_thumbnail;
							if (growthData1.amazingDatas == null) {
							    growthData1.amazingDatas = new ArrayList<>();
                            }
                            growthData1.amazingDatas.add(0, amazingData);
                            growthData1.amazeCount++;
							GrowthBroadcastAction.updateGrowth(mContext, growthData1, 1);
							doResult(listener, true, mContext.getString(R.string.tips_zan_success));
						} else {
							doResult(listener, false, mContext.getString(R.string.tips_zan_fail));
						}
					} else {
						doResult(listener, false, result.getContent());
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	//取消赞
	public static boolean requestCancelAmazing(Activity activity, final GrowthData growthData, final OnRequestListener listener) {
		// Same guards as requestAmazing, but inverted: nothing is sent unless the record is
		// currently liked.
		if (growthData == null || growthData.id < 0) {
			return false;
		}
		if (!growthData.is_amaze) {
			return false;
		}
		boolean found;
		synchronized (zanOperateSet) {
			found = zanOperateSet.contains(growthData.id);
		}
		if (found) {
			return false;
		}
		try {
			JSONObject object = new JSONObject();
			// The unlike body uses the keys growup_id and uid, not the grow_up_id and amazing_uid
			// used by the like request.
			object.put("growup_id", growthData.id);
			object.put("uid", BaseData.getInstance(activity).uid);
			synchronized (zanOperateSet) {
				zanOperateSet.add(growthData.id);
			}
			HostImpl.getHostInterface(activity).startTcp(18, Sub_Growup.GROW_UP_AMZING_CANCEL, object.toString(), new GrowthData(growthData), new onTcpListener() {
				@Override
				public void onResult(Context mContext, TcpResult result) {
					GrowthData growthData1 = (GrowthData) result.getExtend();
					synchronized (zanOperateSet) {
						zanOperateSet.remove(growthData1.id);
					}
					if (result.isSuccessed()) {
						int result_int = Integer.valueOf(result.getContent());
						if (result_int == 0) {
							growthData1.is_amaze = false;
							long uid = BaseData.getInstance(mContext).uid;
							//在赞的集合中删除自己
							if (growthData1.amazingDatas != null && !growthData1.amazingDatas.isEmpty()) {
								AmazingData amazingData;
								// Only the first like whose uid matches the current user is
								// removed, and amazeCount is lowered only when a match is found.
								// The loop breaks right after list.remove, so the iterator is
								// never advanced after the list changes.
								for (Iterator<AmazingData> it = growthData1.amazingDatas.iterator(); it.hasNext(); ) {
									amazingData = it.next();
									if (amazingData.uid == uid) {
										growthData1.amazingDatas.remove(amazingData);
										growthData1.amazeCount--;
										break;
									}
								}
							}
							GrowthBroadcastAction.updateGrowth(mContext, growthData1, 1);
							doResult(listener, true, mContext.getString(R.string.tips_cancel_zan_success));
						} else {
							doResult(listener, false, mContext.getString(R.string.tips_cancel_zan_fail));
						}
					} else {
						doResult(listener, false, result.getContent());
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	//发表评论
	public static void sendcomment(final Context context, GrowthData growthData, final CommentData replayComment, final String commentString, final OnRequestListener listener) {
		// A missing record or negative id reports the comment-fail text to the listener without
		// sending anything.
		if (growthData == null || growthData.id < 0) {
			doResult(listener, false, context.getString(R.string.tips_comment_fail));
			return;
		}
		// The local comment is filled from the current user's profile before sending; its id stays
		// 0 until the server returns one.
		final CommentData commentData = new CommentData();
		BaseData baseData = BaseData.getInstance(context);
		commentData.id = 0;
		commentData.comment = commentString;
		commentData.comment_uid = baseData.uid;
		commentData.nick_name = baseData.nick_name;
		commentData.real_name = baseData.realName;
		commentData.comment_time = System.currentTimeMillis();
		commentData.img = baseData.img;
		commentData.img_thumbnail = baseData.img_thumbnail;
		commentData.remark = null;
		// For a reply, the second-party fields copy the name, uid and remark of the comment being
		// replied to.
		if (replayComment != null) {
			commentData.nick_name2 = replayComment.nick_name;
			commentData.real_name2 = replayComment.real_name;
			commentData.uid2 = replayComment.comment_uid;
			commentData.remark2 = replayComment.remark;
		}
		try {
			JSONObject object = new JSONObject();
			object.put("grow_up_id", growthData.id);
			object.put("comment", commentData.comment);
			object.put("comment_uid", baseData.uid);
			// The server gets the nickname as comment_name, or the real name when the nickname is
			// empty.
			if (TextUtils.isEmpty(baseData.nick_name)) {
				object.put("comment_name", baseData.realName);
			} else {
				object.put("comment_name", baseData.nick_name);
			}
			object.put("comment_time", MyDateUtils.formatDateTime(new Date(commentData.comment_time)));
			// parent_comment_id is the replied comment's id, or 0 for a top-level comment.
			if (replayComment != null) {
				object.put("parent_comment_id", replayComment.id);
			} else {
				object.put("parent_comment_id", 0);
			}
			HostImpl.getHostInterface(context).startTcp(18, Sub_Growup.COMMENT_ADD, object.toString(), new CommentObject(new GrowthData(growthData), commentData), new onTcpListener() {
				@Override
				public void onResult(Context mContext, TcpResult result) {
					CommentObject commentObject = (CommentObject) result.getExtend();
					if (result.isSuccessed()) {
						JSONObject jsonObject = null;
						try {
							jsonObject = new JSONObject(result.getContent());
						} catch (Exception e) {
						}
						// Success is judged by a non-zero comment_id in the JSON body, not by a
						// status code; unparsable JSON counts as 0.
						int result_int = 0;
						if (jsonObject != null) {
							result_int = jsonObject.optInt("comment_id", 0);
						}
						if (result_int != 0) {
							commentObject.comment.id = result_int;
							//本地添加评论缓存,需要判断评论集合是否为空
							if (commentObject.growthData.commentDatas == null) {
								commentObject.growthData.commentDatas = new ArrayList<>();
							}
							// The new comment is appended to the end of the list, unlike likes,
							// which are inserted at the front. The update is broadcast with code
							// 2.
							commentObject.growthData.commentDatas.add(commentObject.comment);
							commentObject.growthData.commentCount++;
							GrowthBroadcastAction.updateGrowth(mContext, commentObject.growthData, 2);
							doResult(listener, true, mContext.getString(R.string.tips_comment_success));
						} else {
							String mes = mContext.getString(R.string.tips_comment_fail);
							// When the server sends a non-null reason, it replaces the default
							// failure text.
							if (jsonObject != null && (!jsonObject.isNull("reason"))) {
								mes = jsonObject.optString("reason");
							}
							doResult(listener, false, mes);//评论失败
						}
					} else {
						doResult(listener, false, result.getContent());//评论失败
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	//删除评论
	public static void deletecomment(final Context context, GrowthData growthData, CommentData commentData, final OnRequestListener listener) {
		// A null record or comment, or a negative record id, fails at once with the delete-fail
		// text.
		if (growthData == null || growthData.id < 0 || commentData == null) {
			doResult(listener, false, context.getString(R.string.tips_del_comment_fail));
			return;
		}
		try {
			JSONObject object = new JSONObject();
			object.put("id", commentData.id);
			HostImpl.getHostInterface(context).startTcp(18, Sub_Growup.COMMMET_DEL, object.toString(), new CommentObject(new GrowthData(growthData), commentData), new onTcpListener() {
				@Override
				public void onResult(Context mContext, TcpResult result) {
					CommentObject commentObject = (CommentObject) result.getExtend();
					if (result.isSuccessed()) {
						int result_int = Integer.valueOf(result.getContent());
						if (result_int == 0) {
							CommentData target = commentObject.comment;
							if (commentObject.growthData.commentDatas != null && !commentObject.growthData.commentDatas.isEmpty()) {
								CommentData commentData;
								for (Iterator<CommentData> it = commentObject.growthData.commentDatas.iterator(); it.hasNext(); ) {
									commentData = it.next();
									// Comments are matched by id, not by reference, so the passed
									// CommentData only needs the right id.
									if (commentData.id == target.id) {
										commentObject.growthData.commentDatas.remove(commentData);
										break;
									}
								}
							}
							// commentCount is lowered after a body of 0 even when no matching
							// comment is found in the local list.
							commentObject.growthData.commentCount--;
							GrowthBroadcastAction.updateGrowth(mContext, commentObject.growthData, 2);
							doResult(listener, true, mContext.getString(R.string.tips_del_comment_success));
						} else {
							doResult(listener, false, mContext.getString(R.string.tips_del_comment_fail));
						}
					} else {
						doResult(listener, false, result.getContent());
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	//提交事件结果
	private static void doResult(final OnRequestListener listener, final boolean isSuccessed, final String mes) {
		// A null listener is skipped. Otherwise the callback is posted to the main looper, so
		// listeners always run on the UI thread, whatever thread the network callback came from.
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onResult(isSuccessed, mes);
				}
			});
		}
	}

	//请求数据及重试次数
	public static final class RequestCount {
		public Context mContext;
		public Object object;
		/**
		 * Raised before each send, so in the callback it equals the number of attempts made so
		 * far.
		 */
		public int count = 0;

		RequestCount(Context context, Object object) {
			// Keeps the application context, not the caller's, so queued retries do not hold on to
			// an Activity.
			mContext = context.getApplicationContext();
			this.object = object;
		}
	}

	/**
	 * Pairs the record sent with a comment request and the comment itself, so the callback can
	 * update both.
	 */
	public final static class CommentObject {
		public GrowthData growthData;
		public CommentData comment;

		public CommentObject(GrowthData growthData, CommentData data) {
			this.growthData = growthData;
			this.comment = data;
		}
	}

	/**
	 * Ids of growth records with a like or unlike pending. Every access is synchronized on the set
	 * itself.
	 */
	private static final Set<Integer> zanOperateSet = new HashSet<>();//赞请求集合
}
