/*
 * Lists the user's children and lets them pick which to enrol in a class found earlier in the join
 * flow. The child list comes from a TCP call made on every resume and on pull-to-refresh; it is
 * cleared and refilled in place, then `refresh` updates the adapter and switches between the list
 * and the empty panel. In parallel, a scan request records whether the class still exists, and the
 * confirm handler checks that result first. If the class is there, `validate_type` 1 forwards the
 * selection to `ClassUserEnterApplyActivity` for a reviewed request. With `validate_type` 0 the
 * activity either confirms an invite or joins directly. A success closes the earlier join screens
 * and finishes this one.
 */
package garneRio.EduYunClient.plugin.plugin_class.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.NetworkRequest;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_class.ClassNetRequest;
import garneRio.EduYunClient.plugin.plugin_class.adapter.ClassUserEnterBindChildAdapter;
import garneRio.EduYunClient.plugin.plugin_device.child.ChildOprateActivity;
import garneRio.EduYunClient.support.bean.ChildBean;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassUserEnterApplyIntentData;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassUserEnterBindChildIntentData;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.inf.OnRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ActivityListUtil;
import garneRio.EduYunClient.util.MyDateUtils;
import garneRio.EduYunClient.view.NoScrollListView;

public class ClassUserEnterBindChildActivity extends BaseTitleActivity {
    /**
     * The same list object is handed to the adapter in `init` and later refilled by
     * `requestChildList`, so it must be cleared and added to rather than reassigned.
     */
    private List<ChildBean> loveList = new ArrayList<>();
    private ClassUserEnterBindChildAdapter adapter;
    private ActivityClassUserEnterBindChildIntentData intentData;
    /**
     * While false, at least one child must be selected; when true, an empty selection is allowed
     * and the invite sends "0" as the child ids.
     */
    private boolean noChildChosed = false;
    ScrollView listLayout;
    private LinearLayout noChildPanel,childSign;
    XRefreshView bindChildSwipeRefreshLayout;
    /**
     * Comma-joined `uid_child` values of the selected children, rebuilt by each
     * `getChildrenChosed` call.
     */
    private String child_ids;
    /**
     * Starts null, so confirm reports the class as missing until the scan callback stores a
     * result.
     */
    NetworkRequest.ScanChatroomQrcodeBean bean = null;
    String reason = "";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentData();
        setContentView(R.layout.activity_class_bind_child);
        // Reads `intentData.classID`, so it must follow `getIntentData`.
        isDissolve();
        init();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so children added in `ChildOprateActivity` appear on return;
        // `init` has already run in `onCreate`, so the views used here exist.
        requestChildList();
    }
    protected void getIntentData() {
        intentData = (ActivityClassUserEnterBindChildIntentData) getIntent().getSerializableExtra("IntentData");
    }
    private void refresh() {
        adapter.notifyDataSetChanged();
        if (loveList == null || loveList.size() == 0) {
            listLayout.setVisibility(View.GONE);
            noChildPanel.setVisibility(View.VISIBLE);
            childSign.setVisibility(View.GONE);
            // With no children, the title-bar add icon is removed and the empty panel is shown
            // instead.
            removeRight();
        } else {
            listLayout.setVisibility(View.VISIBLE);
            noChildPanel.setVisibility(View.GONE);
            childSign.setVisibility(View.VISIBLE);
            //右侧图标
            ImageView add = new ImageView(this);
            add.setImageResource(R.drawable.addmembers);
            setTitleRight(add);
        }
    }
    private void init() {
        noChildPanel = findViewById(R.id.class_bind_child_nochild_panel);
        TextView comfirm = findViewById(R.id.class_bind_child_comfirm);
        TextView add = findViewById(R.id.class_bind_child_add);
        childSign = findViewById(R.id.class_bind_child_sign);
        comfirm.setOnClickListener(mUnDoubleClickListener);
        add.setOnClickListener(mUnDoubleClickListener);
        listLayout = findViewById(R.id.class_bind_child_list_layout);
        NoScrollListView list = findViewById(R.id.class_bind_child_child_list);
        bindChildSwipeRefreshLayout = findViewById(R.id.class_bind_child_view);
        // Tells the refresh view which child scrolls, so pull-to-refresh triggers only when that
        // scroll view is at its top.
        bindChildSwipeRefreshLayout.setNestedScrollView(R.id.class_bind_child_list_layout);
        bindChildSwipeRefreshLayout.setPullRefreshEnable(true);
        bindChildSwipeRefreshLayout.setPinnedTime(mHostInterface
                .getRefreshPinnedTime());
        bindChildSwipeRefreshLayout
                .setCustomHeaderView(mHostInterface.getRefreshViewHeader());
        bindChildSwipeRefreshLayout.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                requestChildList();
            }
        });
        adapter = new ClassUserEnterBindChildAdapter(this);
        adapter.setChildListInfo(loveList);
        list.setAdapter(adapter);
    }
    private void isDissolve() {
        NetworkRequest.scanChatroomQrcode(this, intentData.classID, true, new NetworkRequest.onScanChatroomQrcodeListener() {
            @Override
            public void result(final NetworkRequest.ScanChatroomQrcodeBean bean, final String reason, boolean isMessage) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ClassUserEnterBindChildActivity.this.bean = bean;
                        ClassUserEnterBindChildActivity.this.reason = reason;
                    }
                });

            }
        });
    }
    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.class_bind_child_comfirm:
                        if (bean == null) {
                            if (TextUtils.isEmpty(reason)) {
                                showMessage(R.string.tips_this_class_no_exist);
                            } else {
                                showMessage(reason);
                            }

                        } else {
                            if (intentData.validate_type == 1) { // 需要审核
                                ActivityClassUserEnterApplyIntentData info = new ActivityClassUserEnterApplyIntentData();
                                info.classID = intentData.classID;
                                // Returns before starting the apply screen when no child is
                                // selected; the check also fills `child_ids` for the line below.
                                if (!getChildrenChosed())
                                    return;
                                info.childIDs = child_ids;
                                // Type 0 makes the apply screen use the class join request, and
                                // `pageIdentify` 1 gives it class wording.
                                info.class_type = 0;
                                Intent intent = new Intent(
                                        ClassUserEnterBindChildActivity.this,
                                        ClassUserEnterApplyActivity.class);
                                intent.putExtra("IntentData", info);
                                intent.putExtra("pageIdentify", 1);
                                startActivity(intent);
                            } else if (intentData.validate_type == 0) { // 无需审核
                                // A non-zero `invite_id` means the user arrived through an invite,
                                // so the invite is confirmed instead of sending a fresh join
                                // request.
                                if (intentData.invite_id != 0)
                                    requestComfirmInvite();
                                else
                                    requestJoinClass();
                            }
                        }
                        break;
                    case R.id.class_bind_child_add:
                        Intent intent = new Intent(ClassUserEnterBindChildActivity.this, ChildOprateActivity.class);
                        startActivity(intent);
                        break;
                    default:
                }
            }
        };
    }
    private void requestJoinClass() {
        if (!getChildrenChosed())
            return;
        showLoad();
        // The note is null because a join without review has no apply text.
        ClassNetRequest.requestJoinClass(this, intentData.classID, null, child_ids, new OnRequestListener() {
            @Override
            public void onResult(boolean isSucc, String msg) {
                dismissLoad();
                if (isSucc) {
                    addSuccess();
                } else showMessage(msg);
            }
        });
    }
    private void requestComfirmInvite() {
        if (!getChildrenChosed())
            return;
        try {
            JSONObject info = new JSONObject();
            info.put("invite_id", intentData.invite_id);
            info.put("uid", BaseData.getInstance(this).uid);
            info.put("uid_from", intentData.uid_from);
            info.put("message", "");
            info.put("class_id", intentData.classID);
            info.put("confirm_type", 1);
            // Shadows the field: an empty selection that is allowed sends "0", otherwise the
            // field's comma list is sent.
            String child_ids = "";
            if (noChildChosed) {
                child_ids = "0";
            } else {
                child_ids = this.child_ids;
            }
            info.put("child_ids", child_ids);
            showLoad();
            // The reply is a numeric status string that `showResult` handles.
            mHostInterface.startTcp(this, 20,
                    18,
                    info.toString(), new onTcpListener() {

                        @Override
                        public void onResult(Context context, TcpResult result) {
                            dismissLoad();
                            if (!result.isSuccessed())
                                showMessage(result.getContent());
                            else {
                                showResult(result.getContent());
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private boolean getChildrenChosed() {
        child_ids = "";
        boolean isChosed = false;
        // E.g. selected children with `uid_child` 12 and 57 build "12,57,", and the trailing comma
        // is cut to give "12,57"; with nothing selected the string stays empty.
        for (int i = 0; loveList != null && i < loveList.size(); i++) {
            if (loveList.get(i).bChosed) {
                child_ids += this.loveList.get(i).uid_child + ",";
                isChosed = true;
            }
        }
        if (child_ids.contains(","))
            child_ids = child_ids.substring(0, child_ids.length() - 1);
        // Fails only when nothing is selected and an empty selection is not allowed, showing a
        // tip; callers stop on false.
        if (!noChildChosed && !isChosed) {
            showMessage(R.string.tips_select_join_class_student);
            return false;
        }
        return true;
    }
    private void requestChildList() {
        try {
            JSONObject object = new JSONObject();
            object.put("uid", BaseData.getInstance(this).uid);
            object.put("school_id", 0);
            object.put("user_type", 1);
            object.put("class_id", 0);
            showLoad();
            mHostInterface.startTcp(this, 7,
                    43, object.toString(),
                    new onTcpListener() {

                        @Override
                        public void onResult(Context context, TcpResult result) {
                            dismissLoad();
                            // Stopped on every reply, success or failure, so the pull header
                            // always closes.
                            bindChildSwipeRefreshLayout.stopRefresh();
                            if (!result.isSuccessed()) {
                                showMessage(result.getContent());
                            } else {
                                try {
                                    // Cleared before parsing, so a reply missing "careSelResult"
                                    // or holding malformed items ends in the catch with a cleared
                                    // or partly filled list, which `refresh` still displays.
                                    loveList.clear();
                                    JSONObject obj = new JSONObject(result
                                            .getContent());
                                    JSONArray array = obj
                                            .optJSONArray("careSelResult");
                                    for (int i = 0; i < array.length(); i++) {
                                        obj = array.getJSONObject(i);
                                        loveList.add(new ChildBean(obj,
                                                MyDateUtils.format_date_3()));
                                    }
                                    refresh();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    refresh();
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void showResult(String msg) {
        // An unparsable reply leaves `res` at 0, so it shows the failure tip like any status other
        // than 1.
        int res = 0;
        try {
            res = Integer.parseInt(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        switch (res) {
            case 1:
                addSuccess();
                break;
            case 0:
            default:
                showMessage(R.string.tips_apply_fail);
                break;
        }
    }
    private void addSuccess() {
        // Closes the earlier join screens so that finishing this activity after the dialog does
        // not return to them.
        ActivityListUtil.finishActivity(this, ClassUserEnterSearchResultActivity.class);
        ActivityListUtil.finishActivity(this, ClassUserEnterIdentityActivity.class);
        ActivityListUtil.finishActivity(this, ClassUserEnterSearchActivity.class);
        CommonDialog.Build(this).setMessage(getString(R.string.tips_join_class_success))
                .setDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Dismissing the success dialog finishes this screen.
                        finish();
                    }
                }).showclose();
    }
    @Override
    public void initTitle() {
        setTitleMiddle(getString(R.string.class_bind_child));
        setDefaultBack();
    }

    @Override
    public void onClickRight() {
        // Opens the child screen without extras, the same as the add button in the empty panel.
        Intent intent = new Intent(this, ChildOprateActivity.class);
        startActivity(intent);
    }

    /**
     * Opens the child screen with `mark` and the chosen child as extras, for an existing entry
     * rather than a new one.
     */
    public void goBindChild(int mark, ChildBean love) {
        Intent intent = new Intent(this, ChildOprateActivity.class);
        intent.putExtra("mark", mark);
        intent.putExtra("love", love);
        startActivity(intent);
    }

}
