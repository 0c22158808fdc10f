/*
 * Shows an expandable two-level list of school structure nodes so the user can pick a class or a
 * dormitory. onCreate settles the structure type from an int extra or from the attendance
 * IntentData, then initLayout builds the RecyclerView and getManualSchoolStruct fetches the tree
 * over TCP. The response becomes parent beans plus structChildArray, which holds each parent's
 * children under its p_id. itemDatas is the one flat row list shared by the adapter and the
 * open/close helpers. Tapping a parent inserts or removes its children right after it, and tapping
 * a child either returns it as the result or opens the edit screen.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.manual.select;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.AttendanceManualStructChildBean;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.AttendanceManualStructParentBean;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceManualEditIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceManualSelectIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.manual.edit.AttendanceManualEditActivity;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.ActivityListUtil;
import garneRio.EduYunClient.util.RecyclerUtil;

public class ManualSelectStructActivity extends BaseTitleActivity {
    /**
     * Extra key for the structure type; when the extra is absent, onCreate reads -1 and takes the
     * type from IntentData instead.
     */
    public final static String STRUCT_TYPE = "struct_type";
    /**
     * Flat adapter rows: parent beans, each followed by its child beans only while it is expanded.
     * Every change here must be matched by a notify call on mAdapter.
     */
    private final List<Object> itemDatas = new ArrayList<>();
    /**
     * Children of each parent, stored under the parent's p_id; it is cleared and rebuilt when a
     * successful response arrives.
     */
    private final SparseArray<List<AttendanceManualStructChildBean>> structChildArray = new SparseArray<>();
    private int mStructType = 0;//2-班级, 3-宿舍
    private StructAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private AttendanceManualSelectIntentData mData;//如果没有则是非考勤局进入

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 is the marker for "no type extra given".
        mStructType = getIntent().getIntExtra(STRUCT_TYPE, -1);
        if (mStructType == -1) {//未传入类型时从考勤数据中获取
            mData = (AttendanceManualSelectIntentData) getIntent().getSerializableExtra("IntentData");
            if (mData == null) {
                showMessage("data null");
                finish();
                return;
            }
            mStructType = mData.mTarget;
        }
        // Only 2 and 3 are accepted, whichever source the type came from; any other value, such as
        // an mTarget of 1, ends the activity before a layout is set.
        if (mStructType != 2 && mStructType != 3) {
            showMessage("invalid target");
            finish();
            return;
        }
        setContentView(R.layout.activity_attendance_manual_select_recycler);

        // initLayout must run before the request, because the response handler writes through
        // mAdapter.
        initLayout();
        getManualSchoolStruct();
    }

    private void getManualSchoolStruct() {
        try {
            JSONObject json = new JSONObject();
            json.put("uid", BaseData.getInstance(this).uid);
            IdentityBean identityBean = BaseData.getInstance(this).getIdentity();
            json.put("school_id", identityBean.school_id);
            json.put("class_id", identityBean.class_id);
            json.put("type", mStructType == 3 ? 1 : 0);//0-获取班级圈树，1-获取宿舍树
            showLoad();
            // dismissLoad runs first so the loading indicator is hidden on both success and
            // failure.
            mHostInterface.startTcp(this, 21, 30, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            List<Object> parents = new ArrayList<>();
                            // Starting from an empty map keeps a later response from appending
                            // duplicate children.
                            structChildArray.clear();
                            JSONObject json = new JSONObject(result.getContent());
                            JSONArray array = json.optJSONArray("list");
                            int length = 0;
                            // length stays 0 when "list" is missing or empty; the check near the
                            // end uses it to show the "nothing to select" dialog.
                            if (array != null && (length = array.length()) > 0) {
                                for (int i = 0; i < length; i++) {
                                    JSONObject schoolObj = array.optJSONObject(i);
                                    if (schoolObj != null) {
                                        JSONArray childStruct = schoolObj.optJSONArray("list");
                                        if (childStruct != null) {
                                            int childLength = childStruct.length();
                                            // An entry whose own "list" is missing or empty gets
                                            // no header, so every shown parent has at least one
                                            // child.
                                            if (childLength > 0) {
                                                AttendanceManualStructParentBean parentBean = new AttendanceManualStructParentBean(schoolObj);
                                                parents.add(parentBean);


                                                for (int j = 0; j < childLength; j++) {
                                                    AttendanceManualStructChildBean childBean = new AttendanceManualStructChildBean(parentBean, childStruct.optJSONObject(j));
                                                    // Children are grouped by p_id, so two entries
                                                    // sharing a p_id end up sharing one child list.
                                                    List<AttendanceManualStructChildBean> childArray = structChildArray.get(parentBean.p_id, null);
                                                    if (childArray == null) {
                                                        childArray = new ArrayList<>();
                                                        structChildArray.put(parentBean.p_id, childArray);
                                                    }
                                                    childArray.add(childBean);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            //判断是否只有一个根节点且其id为0
                            if (1 == structChildArray.size() && structChildArray.keyAt(0) == 0) {
                                //直接跳过根节点，显示所有子节点
                                List<AttendanceManualStructChildBean> childStructs = structChildArray.valueAt(0);
                                // When the only group has key 0, the root header is skipped and
                                // its children become top-level rows, so nothing needs expanding.
                                if (childStructs != null && childStructs.size() > 0) {
                                    List<Object> childArray = new ArrayList<>();
                                    childArray.addAll(childStructs);
                                    RecyclerUtil.updateRecycler(mAdapter, itemDatas, childArray);
                                } else {
                                    RecyclerUtil.updateRecycler(mAdapter, itemDatas, null);
                                }
                            } else {
                                // Otherwise only the parent headers are shown, all collapsed.
                                RecyclerUtil.updateRecycler(mAdapter, itemDatas, parents);
                            }
                            // length counts raw top-level entries, so the dialog appears only when
                            // the server list itself is missing or empty.
                            if (length == 0) {
                                noAtt();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // On failure the server's content text is shown as the message.
                        showMessage(result.getContent());
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The message depends on the type (2 is class, else dormitory), and closing the dialog
     * finishes the activity.
     */
    private void noAtt() {
        String message;
        if (mStructType == 2) {//班级
            message = getString(R.string.tips_no_class_select);
        } else {//宿舍
            message = getString(R.string.tips_no_dorm_select);
        }
        CommonDialog.Build(this).setMessage(message).setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        }).showclose();
    }

    private void initLayout() {
        RecyclerView mRecyclerView = findViewById(R.id.manual_select_recycler);
        mRecyclerView.setLayoutManager(mLayoutManager = new LinearLayoutManager(this));
        RecyclerView.RecycledViewPool mRecycledPool = mRecyclerView.getRecycledViewPool();
        // View type 1 is a parent header and 2 is a child row, matching getItemViewType; each type
        // gets a pool of 15 recycled views.
        mRecycledPool.setMaxRecycledViews(1, 15);//父子节点各设置15个缓存
        mRecycledPool.setMaxRecycledViews(2, 15);
        mRecyclerView.setItemAnimator(new MDefaultItemAnimator());
        mRecyclerView.setAdapter(mAdapter = new StructAdapter());
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        // Type 3 gets the dormitory title; any other type gets the class title.
        if (mStructType == 3) {
            setTitleMiddle(R.string.select_dormitory);
        } else {
            setTitleMiddle(R.string.str_select_class);
        }
    }

    /**
     * Children are only ever inserted directly after their parent, so a child in the next row
     * means the parent at position is expanded. The last row always yields false.
     */
    private boolean isNextChild(int position) {
	        if (position < itemDatas.size() - 1) {//不能到最后一个item
	            return itemDatas.get(position + 1) instanceof AttendanceManualStructChildBean;
	        }

	        return false;
    }

    private boolean isParent(int position) {
        // Out-of-range positions count as "not a parent" instead of throwing.
        if (position >= 0 && position < itemDatas.size()) {
            return itemDatas.get(position) instanceof AttendanceManualStructParentBean;
        }
        return false;
    }

    private boolean isOpen(int position) {
        // Example: with rows [P1, C1, C2, P2], isOpen(0) is true and isOpen(3) is false.
        return isParent(position) && isNextChild(position) ;
    }

    //打开父节点
    private boolean openParent(int keyId, int position) {
        // Children are looked up by the header's key id; without children the method returns false
        // and changes nothing.
        List<AttendanceManualStructChildBean> list = structChildArray.get(keyId, null);

        if (list != null && list.size() > 0) {
            // isLast is taken before the insert. If the header was the final row, scrolling pins
            // it to the top so the new children come into view.
            boolean isLast = position == (mAdapter.getItemCount() - 1);
            //打开子项
            itemDatas.addAll(position + 1, list);
            mAdapter.notifyItemRangeInserted(position + 1, list.size());
            // The header is rebound so its arrow and divider follow the new open state.
            mAdapter.notifyItemChanged(position);
            if (isLast) {
                mLayoutManager.scrollToPositionWithOffset(position, 0);
            }
            return true;
        }

        return false;
    }

    //关闭父节点
    private void closeParent(int keyId, int position) {
        // The row count to remove is the size of the same child list, so it matches exactly the
        // rows openParent inserted after this header.
        List<AttendanceManualStructChildBean> list = structChildArray.get(keyId, null);
        if (list != null && list.size() > 0) {
            int range = list.size();
            for (int i = 0; i < range; i++) {
                // The same index is removed each time because each removal shifts the following
                // rows up.
                itemDatas.remove(position + 1);
            }
            mAdapter.notifyItemRangeRemoved(position + 1, range);
            mAdapter.notifyItemChanged(position);
        }
    }

    private class StructAdapter extends RecyclerView.Adapter<ManualSelectItem> {

        @Override
        public ManualSelectItem onCreateViewHolder(ViewGroup parent, int viewType) {
            // Parent header rows toggle expansion on click.
            if (viewType == 1) {
                ManualSelectItem item = new ManualSelectItem(1, LayoutInflater.from(ManualSelectStructActivity.this)
                        .inflate(R.layout.view_attendance_manual_select_primary_item, parent, false));
                item.setOnClickItemListener(new ManualSelectItem.onClickItemListener() {
                    @Override
                    public void onClickItem(ManualSelectItem item, Object data) {

                        // The layout position is read at click time because earlier inserts and
                        // removals shift rows.
                        int pos = item.getLayoutPosition();

	                            if (isOpen(pos)) {
	                                closeParent(item.getKeyId(), pos);
	                            } else {
	                                openParent(item.getKeyId(), pos);
	                            }

                    }
                });
                return item;
            } else {
                // Child rows end the selection on click.
                ManualSelectItem item = new ManualSelectItem(2, LayoutInflater.from(ManualSelectStructActivity.this)
                        .inflate(R.layout.view_attendance_manual_select_secondary_line_item, parent, false));
                item.setOnClickItemListener(new ManualSelectItem.onClickItemListener() {
                    @Override
                    public void onClickItem(ManualSelectItem item, Object data) {
                        if (data instanceof AttendanceManualStructChildBean) {
                            AttendanceManualStructChildBean child = (AttendanceManualStructChildBean) data;
                            Intent intent = new Intent(ManualSelectStructActivity.this, AttendanceManualEditActivity.class);
                            // Without attendance data, the chosen child bean goes back to the
                            // caller as the result.
                            if (mData == null) {//非考勤局
                                intent.putExtra("IntentData", child);
                                setResult(RESULT_OK, intent);
                                ManualSelectStructActivity.this.finish();
                            } else {//考勤局过来
                                AttendanceManualEditIntentData editData = new AttendanceManualEditIntentData();
                                // Only one of the class id or room id is set from the child's
                                // s_id; the other stays 0.
                                if (mStructType == 3) {//宿舍
                                    editData.mClassId = 0;
                                    editData.mRoomId = child.s_id;
                                } else {//班级
                                    editData.mClassId = child.s_id;
                                    editData.mRoomId = 0;
                                }
                                editData.mAttId = mData.mAttendanceId;
                                editData.mAttName = mData.mAttendanceName;
                                editData.is_merge = mData.is_merge;
                                editData.pName = child.parent.name;
                                editData.cName = child.name;
                                intent.putExtra("IntentData", editData);
                                ManualSelectStructActivity.this.startActivity(intent);
                                // The attendance selection screen is closed as well, so going back
                                // from the edit screen skips both pickers.
                                ActivityListUtil.finishActivity(ManualSelectStructActivity.this, ManualSelectAttendanceActivity.class);
                                ManualSelectStructActivity.this.finish();
                            }
                        }

                    }
                });
                return item;
            }
        }

        @Override
        public void onBindViewHolder(ManualSelectItem holder, int position) {
            // holder.type is fixed when the holder is created in onCreateViewHolder, as 1 or 2.
            switch (holder.type) {
                case 1:
                    holder.setData(itemDatas.get(position));
                    boolean isOpen = isOpen(position);
                    holder.updateArrow(isOpen);
                    // An expanded header shows its divider; a collapsed one does not.
                    holder.setDivider(isOpen);
                    break;
                case 2:
                    holder.setData(itemDatas.get(position));
                    // A child row shows a divider unless it is the final row.
                    holder.setDivider(position != getItemCount() - 1 &&
                            itemDatas.get(position) instanceof AttendanceManualStructChildBean);
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return itemDatas.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Any row that is not a parent bean is treated as a child row of type 2.
            if (itemDatas.get(position) instanceof AttendanceManualStructParentBean) {
                return 1;
            }
            return 2;
        }
    }
}
