/*
 * Lets a viewer report someone in a live room. doAccusation stores the target and, on first use,
 * fetches the report types through AccusationType.getAccusationTypes. That request calls back
 * onAccusationType, which builds and shows a bottom option dialog; later calls only reshow that
 * dialog. Picking an option calls OnClick, which sends the report over TCP and shows the server's
 * verdict. is_anchor and uid are overwritten on each doAccusation, so a click reports whichever
 * target was set last.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_SchoolLive;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_schoollive.db.accusation.AccusationType;
import garneRio.EduYunClient.support.dialog.Loading;
import garneRio.EduYunClient.support.dialog.OperateDialog;
import garneRio.EduYunClient.support.impl.HostImpl;

/**
 * 观众举报直播
 */
public class LiveAccusationDialog implements OperateDialog.OnOperateListener, AccusationType.onAccusationTypeListener {
    private Activity mActivity;
    private OperateDialog mDialog;
    /**
     * Set together with mDialog; option i in the dialog is mTypeList.get(i), because the labels
     * are built in list order.
     */
    private List<AccusationType> mTypeList;
    private Loading.LoadUtil mLoading;
    private int is_anchor;
    private long uid;
    private int live_id;

    public LiveAccusationDialog(Activity activity, Loading.LoadUtil loadUtil, int live_id) {
        mActivity = activity;
        mLoading = loadUtil;
        this.live_id = live_id;
    }

    /**
     * 是否显示了举报弹窗
     *
     */
    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    public void dismiss() {
        if (isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * 直播举报弹窗
     *
     * @param is_anchor 被举报者是否为主播
     * @param uid       被举报的人
     */
    public void doAccusation(int is_anchor, long uid) {
        this.is_anchor = is_anchor;
        this.uid = uid;
        // mDialog stays null until the type list arrives, so each call made while a fetch is still
        // pending starts another fetch.
        if (mDialog == null) {
            AccusationType.getAccusationTypes(mActivity, this, mLoading);
        } else {
            mDialog.show(mActivity);
        }
    }

    @Override
    public void OnClick(int index) {
        // Ignores clicks that come before the list is set or whose index is out of range.
        if (mTypeList != null && index >= 0 && index < mTypeList.size()) {
            accusation(mTypeList.get(index));
        }
    }

    //举报
    private void accusation(AccusationType accusationType) {
        try {
            JSONObject object = new JSONObject();
            object.put("is_anchor", is_anchor);
            object.put("uid", uid);
            object.put("type_id", accusationType.type_id);
            object.put("live_id", live_id);
            if (mLoading != null) {
                // The same task id is checked again when the reply arrives.
                mLoading.showLoad(1044992);
            }
            // The request is sent as JSON with is_anchor, uid, type_id and live_id.
            HostImpl.getHostInterface(mActivity).startTcp(mActivity, 27, Sub_SchoolLive.ACCUSATION, object.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // The loading view is closed only if it still belongs to this report task, so
                    // a loader started by another task stays up.
                    if (mLoading != null && mLoading.getloadingTaskId() == 1044992) {
                        mLoading.dismissLoad();
                    }
                    if (result.isSuccessed()) {
                        try {
                            JSONObject object = new JSONObject(result.getContent());
                            // Only res == 1 counts as success. For {"res":0} or
                            // {"res":0,"reason":null}, isNull is true, fail stays null and the
                            // generic failure text is shown.
                            if (object.optInt("res", 0) == 1) {
                                HostImpl.getHostInterface(mActivity).showMessage(R.string.tip_off_success);
                            } else {
                                String fail = object.isNull("reason") ? null : object.optString("reason");
                                if (TextUtils.isEmpty(fail)) {
                                    fail = mActivity.getString(R.string.tip_off_fail);
                                }
                                HostImpl.getHostInterface(mActivity).showMessage(fail);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // On a transport failure, the result content itself is shown as the
                        // message.
                        HostImpl.getHostInterface(mActivity).showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAccusationType(List<AccusationType> list, String content) {
        // A null list means the type fetch failed, and content then holds the message to show.
        if (list != null) {
            int typeSize = list.size();
            String[] accusationTypes = new String[typeSize];
            for (int i = 0; i < typeSize; i++) {
                accusationTypes[i] = list.get(i).name;
            }
            mTypeList = list;
            mDialog = HostImpl.getHostInterface(mActivity).getBottomOperateDialog(mActivity, mActivity.getString(R.string.please_select_reporting_type), accusationTypes, true);
            mDialog.setOnClickListener(this);
            mDialog.show(mActivity);

        } else {
            HostImpl.getHostInterface(mActivity).showMessage(content);
        }
    }
}
