/*
 * Publishes a growth record by uploading its attached files one at a time through OSSUtil, then
 * sending the record over TCP with a bounded number of retries. Progress is kept in the record's
 * state field and saved through GrowthCatchUtil after each step, so check() can later resume
 * records left at a failed upload, an exhausted send or a cancellation. publish_set holds the
 * client_sign of every record currently being worked on, so check() skips them and does not start
 * a second run. Cache work runs on GrowthCatchUtil.GROWTH_CACHE_THREAD, while each upload task is
 * started from the main looper.
 */
package garneRio.EduYunClient.support.bean.growth.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_Growup;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.bean.growth.GrowthData_p;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.oss.OSSUtil;

public class GrowthPublishUtil {
    /**
     * Lazily created shared instance; getInstance only builds it when this is still null.
     */
    private static GrowthPublishUtil mInstance;

    private Context mContext;

    /**
     * Read and written from the cache thread, the main thread and TCP callbacks, so every access
     * goes through a synchronized block on the set itself.
     */
    private final Set<Integer> publish_set = new HashSet<>();

    private boolean publishing(int client_sign) {
        synchronized (publish_set) {
            return publish_set.contains(client_sign);
        }
    }

    private void addpublish(int client_sign) {
        synchronized (publish_set) {
            publish_set.add(client_sign);
        }
    }

    private void removepublish(int client_sign) {
        synchronized (publish_set) {
            publish_set.remove(client_sign);
        }
    }

    public static GrowthPublishUtil getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new GrowthPublishUtil(context);
        }
        return mInstance;
    }

    private GrowthPublishUtil(Context context) {
        // Keeps the application context rather than the caller's context, since the singleton can
        // outlive whatever object first asked for it.
        mContext = context.getApplicationContext();
    }

    /**
     * 发布成长
     *
     * @param growthData_p
     */
    public void PublishGrowth(final GrowthData_p growthData_p) {
        // The broadcast goes out before any upload or send begins, so listeners learn of the
        // record immediately.
        GrowthBroadcastAction.publishGrowth(mContext, growthData_p.growthData);
        // With no pictures the upload step is skipped and the record is sent at once.
        if (growthData_p.pics == null || growthData_p.pics.isEmpty()) {
            publishGrowth(growthData_p);
        } else {
            uploadgrowth(growthData_p);
        }
    }

    /**
     * 发送成长
     *
     * @param growthData_p
     */
    private void publishGrowth(final GrowthData_p growthData_p) {
        publishGrowth(growthData_p, false);
    }

    private void publishGrowth(final GrowthData_p growthData_p, boolean checkState) {
        // Marked as in flight before any async work starts, so a check() running at the same time
        // skips this record.
        addpublish(growthData_p.client_sign);
        // True only when called after the last upload; the record is then reloaded from the cache,
        // because it may have been deleted or cancelled while its files were uploading.
        if (checkState) {
            final int sign = growthData_p.client_sign;
            /**
             * 检测发布任务是不是已经删除
             */
            GrowthCatchUtil.GROWTH_CACHE_THREAD.execute(new Runnable() {
                @Override
                public void run() {
                    GrowthData_p show = GrowthCatchUtil.getInstance(mContext).getGrowthData_p(sign);
                    if (show == null) {//此任务不存在，则解除
                        removepublish(sign);
                    } else {
                        if (show.state == 7) {//取消发布任务，删除此任务
                            removepublish(show.client_sign);
                            GrowthCatchUtil.deleteGrowth_p(mContext, show);
                        } else {
                            // State 4 is saved before the send, so check() does not resend a
                            // record that is still being sent.
                            show.state = 4;
                            GrowthCatchUtil.UpdateGrowth_p(mContext, show);
                            publishgrowth(new GrowthRequestUtils.RequestCount(mContext, show.client_sign), show);
                        }
                    }
                }
            });
        } else {
            growthData_p.state = 4;
            GrowthCatchUtil.UpdateGrowth_p(mContext, growthData_p);
            publishgrowth(new GrowthRequestUtils.RequestCount(mContext, growthData_p.client_sign), growthData_p);
        }
    }

    private void publishgrowth(GrowthRequestUtils.RequestCount requestCount, final GrowthData_p growthData_p) {
        try {
            // Incremented before each send, so the retry bounds in the callback already count the
            // attempt just made.
            requestCount.count++;
            // requestCount travels with the request and comes back through tcpResult.getExtend(),
            // and the callback reads the client_sign from its object field.
            HostImpl.getHostInterface(requestCount.mContext).startTcp(18, Sub_Growup.GROW_UP_ADD,
                    growthData_p.getSendJson().toString(), requestCount, new onTcpListener() {
                        @Override
                        public void onResult(Context context, final TcpResult tcpResult) {
                            // Moves the result handling onto the cache thread, because it reads
                            // and writes the cache.
                            GrowthCatchUtil.GROWTH_CACHE_THREAD.execute(new Runnable() {
                                @Override
                                public void run() {
                                    final GrowthRequestUtils.RequestCount requestCount = (GrowthRequestUtils.RequestCount) tcpResult.getExtend();
                                    int client_sign = (Integer) requestCount.object;
                                    // Reloads the record so that a cancellation made while the
                                    // request was in flight is seen.
                                    GrowthData_p growthData_p = GrowthCatchUtil.getInstance(requestCount.mContext).getGrowthData_p(client_sign);
                                    if (growthData_p == null) {
                                        removepublish(client_sign);
                                        return;
                                    }
                                    if (tcpResult.isSuccessed()) {
                                        // The reply content is parsed as an integer, and a
                                        // positive value is taken as the server id of the new
                                        // record.
                                        int result = Integer.valueOf(tcpResult.getContent());
                                        if (result > 0) {
                                            removepublish(growthData_p.client_sign);
                                            // The record was created on the server but cancelled
                                            // locally, so the id is stored first and then used to
                                            // delete it on the server.
                                            if (growthData_p.state == 7) {//取消发布
                                                growthData_p.growthData.id = result;
                                                GrowthCatchUtil.UpdateGrowth_p(requestCount.mContext, growthData_p);
                                                GrowthRequestUtils.deleteGrowthDetail(requestCount.mContext, growthData_p);
                                            } else {
                                                // On success the local pending copy is removed and
                                                // the record's detail is requested with the new id.
                                                growthData_p.state = 6;
                                                growthData_p.growthData.id = result;
                                                GrowthCatchUtil.deleteGrowth_p(requestCount.mContext, growthData_p);
                                                GrowthRequestUtils.requestDetail(requestCount.mContext, growthData_p);
                                            }
                                        } else {
                                            if (growthData_p.state == 7) {//取消发布
                                                removepublish(growthData_p.client_sign);
                                                GrowthCatchUtil.deleteGrowth_p(requestCount.mContext, growthData_p);
                                                return;
                                            }
                                            // A non-positive result is retried while count <=
                                            // SEND_COUNT_MAX; for example, if count is 3 after the
                                            // increment, one more send is made.
                                            if (requestCount.count <= SEND_COUNT_MAX) {
                                                publishgrowth(requestCount, growthData_p);
                                            } else {
                                                removepublish(growthData_p.client_sign);
                                                // State 5 marks a send whose retries are used up;
                                                // check() resends records in this state.
                                                growthData_p.state = 5;
                                                GrowthCatchUtil.UpdateGrowth_p(requestCount.mContext, growthData_p);
                                            }
                                        }
                                    } else {
                                        if (growthData_p.state == 7) {//取消发布
                                            removepublish(growthData_p.client_sign);
                                            GrowthCatchUtil.deleteGrowth_p(requestCount.mContext, growthData_p);
                                            return;
                                        }
                                        // A failed request is retried only while count <
                                        // SEND_COUNT_MAX, a strict bound unlike the non-positive
                                        // result case above.
                                        if (requestCount.count < SEND_COUNT_MAX) {
                                            publishgrowth(requestCount, growthData_p);
                                        } else {
                                            removepublish(growthData_p.client_sign);
                                            growthData_p.state = 5;
                                            GrowthCatchUtil.UpdateGrowth_p(requestCount.mContext, growthData_p);
                                        }
                                    }
                                }
                            });
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传文件
     *
     * @param growthData_p
     */
    private void uploadgrowth(GrowthData_p growthData_p) {
        // Starts from the first file; check() calls the two-argument form to resume at a later
        // index.
        uploadgrowth(growthData_p, 0);
    }

    private void uploadgrowth(final GrowthData_p growthData, final int index) {
        addpublish(growthData.client_sign);
        // State 2 is saved while files upload.
        growthData.state = 2;
        GrowthCatchUtil.UpdateGrowth_p(mContext, growthData);
        // The AsyncTask is started from the main looper because uploadgrowth is also called from
        // check() on the cache thread.
        new Handler(mContext.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // index must be a valid position in pics.
                new uploadTask(growthData, index).execute(growthData.pics.get(index).localpath);//上传文件
            }
        });
    }

    /*****************************文件上传任务********************************/
    final class uploadTask extends AsyncTask<String, Long, String> {
        /**
         * Position in pics of the file this task uploads.
         */
        int index;
        GrowthData_p growthData_p;

        public uploadTask(GrowthData_p growthData_p, int index) {
            this.growthData_p = growthData_p;
            this.index = index;
        }

        @Override
        protected String doInBackground(String... params) {
            // Type 1 records upload the local file as a video; all other types rotate and compress
            // the picture first and upload the result under "growup_img/".
            if (growthData_p.growthData.grow_up_type == 1) {//上传视频
                return OSSUtil.getInstance(mContext).uploadvideo(params[0]);
            } else {
                String path = CompressUtil.rotatePictureFile(mContext, params[0], growthData_p.pics.get(index).compressType,
                        growthData_p.pics.get(index).rotate);
                return OSSUtil.getInstance(mContext).upload("growup_img/",
                        OSSUtil.getOSSPictureName(path, growthData_p.pics.get(index).compressType == 2), path);
            }
        }

        @Override
        protected void onPostExecute(String s) {
            // A failed upload leaves state 3, so check() later resumes at the first file that has
            // no uploadUrl.
            if (TextUtils.isEmpty(s)) {//此处说明上传失败
                removepublish(growthData_p.client_sign);
                growthData_p.state = 3;
                GrowthCatchUtil.UpdateGrowth_p(mContext, growthData_p);
                return;
            }
            // Guards against the pics list being cleared or shortened while the upload ran.
            if (growthData_p.pics == null || index >= growthData_p.pics.size()) {
                removepublish(growthData_p.client_sign);
                growthData_p.state = 3;
                GrowthCatchUtil.UpdateGrowth_p(mContext, growthData_p);
                return;
            }
            int size = growthData_p.pics.size();
            // Each URL is saved as soon as its file finishes, so a later resume skips files that
            // are already uploaded.
            growthData_p.pics.get(index).uploadUrl = s;
            GrowthCatchUtil.UpdateGrowth_p(mContext, growthData_p);
            // With three pictures the uploads run at indexes 0, 1 and 2, and only the task at
            // index 2 moves on to the send.
            if (index == size - 1) {
                publishGrowth(growthData_p, true);
            } else {
                // Uploads are chained from onPostExecute on the main thread, so the files go up
                // strictly one after another.
                new uploadTask(growthData_p, index + 1).execute(growthData_p.pics.get(index + 1).localpath);//上传此任务的下一个
            }
        }
    }

    /**
     * Scans the records waiting to be sent on the cache thread and resumes each one that is not
     * already in flight, according to its saved state.
     */
    public void check() {
        final GrowthCatchUtil catchUtil = GrowthCatchUtil.getInstance(mContext);
        GrowthCatchUtil.GROWTH_CACHE_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                List<GrowthData_p> pList = catchUtil.getSendList();
                if (pList == null || pList.isEmpty()) return;
                List<Integer> signList = new ArrayList<>();
                loop:
                for (GrowthData_p growthData_p : pList) {
                    if (publishing(growthData_p.client_sign)) continue;
                    switch (growthData_p.state) {
                        // Retries were used up earlier, so the send starts again with a fresh
                        // RequestCount.
                        case 5:
                            publishGrowth(growthData_p);
                            break;
                        // For example, if pictures 0 and 1 have URLs and picture 2 does not,
                        // uploading resumes with uploadgrowth(p, 2).
                        case 3://上传失败
                            if (growthData_p.pics != null && !growthData_p.pics.isEmpty()) {
                                for (int i = 0; i < growthData_p.pics.size(); i++) {
                                    if (TextUtils.isEmpty(growthData_p.pics.get(i).uploadUrl)) {//找到第一个没上传的文件
                                        uploadgrowth(growthData_p, i);
                                        // Moves on to the next record so that a record which
                                        // resumed its upload is not also sent here.
                                        continue loop;
                                    }
                                }
                            }
                            publishGrowth(growthData_p);//已全部上传，就是发送
                            break;
                        // A cancelled record may already exist on the server, so its sign is
                        // collected for a server-side check instead of being deleted straight
                        // away.
                        case 7:
                            signList.add(growthData_p.client_sign);
                            break;
                    }
                }
                if (!signList.isEmpty()) {//检查是否已经发布成功
                    checkSign(signList);
                }
            }
        });
    }

    /**
     * Sends {"list":[{"client_sign":"..."}]} and, for each sign the server reports as existing,
     * deletes that record on the server using the returned id.
     */
    private void checkSign(List<Integer> signList) {
        try {
            JSONObject object = new JSONObject();
            JSONArray array = new JSONArray();
            for (int client_sign : signList) {
                JSONObject item = new JSONObject();
                // Each sign is sent as a string and is parsed back from a string in the reply.
                item.put("client_sign", String.valueOf(client_sign));
                array.put(item);
            }
            object.put("list", array);

            HostImpl.getHostInterface(mContext).startTcp(18, Sub_Growup.ClIENT_SIGN_CHECK,
                    object.toString(), new onTcpListener() {
                        @Override
                        public void onResult(Context context, final TcpResult tcpResult) {
                            // On a failed request nothing changes, and the records stay in state 7
                            // until a later check().
                            if (tcpResult.isSuccessed()) {
                                GrowthCatchUtil.GROWTH_CACHE_THREAD.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            JSONObject object = new JSONObject(tcpResult.getContent());
                                            JSONArray array = object.optJSONArray("list");
                                            if (array == null || array.length() <= 0) return;
                                            for (int i = 0; i < array.length(); i++) {
                                                object = array.getJSONObject(i);
                                                if (object.isNull("client_sign")) continue;
                                                String signTemp = object.optString("client_sign");
                                                // The inner try means one malformed entry skips only
                                                // that sign, not the rest of the list.
                                                try {
                                                    int client_sign = Integer.parseInt(signTemp);
                                                    // A nonzero "exists" value is used as the record's
                                                    // server id for the delete.
                                                    int id = object.optInt("exists");
                                                    if (id == 0) continue;//说明此任务在服务器不存在
                                                    GrowthData_p growthData = GrowthCatchUtil.getInstance(mContext).getGrowthData_p(client_sign);
                                                    if (growthData == null) continue;
                                                    growthData.growthData.id = id;
                                                    GrowthRequestUtils.deleteGrowthDetail(mContext, growthData);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Upper bound on send attempts that publishgrowth compares against RequestCount.count.
     */
    public static final int SEND_COUNT_MAX = 3;
}
