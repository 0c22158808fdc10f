/*
 * Subject picker for the mobile-attendance filter. It fetches subjects for the school, optionally
 * narrowed by teacher ids, and lists them in a RecyclerView whose check marks mirror
 * attendanceSet. The first selection depends on whether teacher ids were given and on whether a
 * prior filter (mMove) was passed. Later reloads prune ids that the server no longer returns. With
 * teacher ids, only items whose can_chose is 1 can be toggled, and "all" is judged against that
 * subset. Without them, "all" is judged against every item. The title's complete button returns
 * the checked items in server order.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.select;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.AttMoveGetEnum;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.MovingSelectDate;
import garneRio.EduYunClient.plugin.plugin_attendance.movingitem.SelectMovingItem;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.MyTextUtils;

/**
 * 移动考勤筛选
 */
public class SelectMovingClassActivity extends BaseTitleActivity {
    /**
     * This is null when the caller had no subject selection to carry over.
     */
    private MovingSelectDate mMove;
    private String teacherId;
    private TextView select_all;//全选文字
    private ImageView select_view;//全选图标
    private MovingClassAdapter mAdapter;
    /**
     * itemDatas is replaced on each response and backs the adapter. can_choose collects the items
     * whose can_chose is 1.
     */
    private final List<AttMoveGetEnum> itemDatas = new ArrayList<>();//所有项目
    private final List<AttMoveGetEnum> can_choose = new ArrayList<>();//可选项目
    /**
     * This is the set of checked subject ids. It drives both the row check marks and the returned
     * result.
     */
    private final Set<Integer> attendanceSet = new HashSet();
    /**
     * This is the item count from the last response. isAll compares against it when there are no
     * teacher ids.
     */
    private int attendanceSize = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These are comma-joined teacher ids, or null when the caller had no teacher selection.
        teacherId = getIntent().getStringExtra("teacher_id");
        mMove = (MovingSelectDate) getIntent().getSerializableExtra("IntentData");
        setContentView(R.layout.activity_select_moving_time);
        if (mMove == null) {
            // With no prior filter, the set is seeded with 0, the starting value of
            // attendanceSize. The response clears it before applying the defaults.
            attendanceSet.add(attendanceSize);
        }
        initLayout();
        requestAttendances(teacherId);
    }

    /**
     * 请求移动考勤种类
     */
    private void requestAttendances(String teacherIds) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("school_id", BaseData.getInstance(this).getIdentity().school_id);

            // When teacherIds is null but mMove exists, org.json's put with a null value drops the
            // "teacher_uids" key instead of sending an empty string.
            if (TextUtils.isEmpty(teacherIds) && mMove == null) {
                jsonObject.put("teacher_uids", "");
            } else {
                jsonObject.put("teacher_uids", teacherIds);
            }
            jsonObject.put("subject_ids", "");
            showLoad();

            mHostInterface.startTcp(this, 21, 41, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult mResult) {
                    dismissLoad();
                    if (mResult.isSuccessed()) {
                        try {
                            // The old size is kept so the adapter can be told the old rows were
                            // removed before the new rows are inserted.
                            int len = itemDatas.size();//刷新之前的项目数量
                            itemDatas.clear();
                            JSONObject data = new JSONObject(mResult.getContent());
                            JSONArray attendance = data.optJSONArray("subjects");
                            // The ids returned by this response are later used to prune stale
                            // selections.
                            Set idSet = new HashSet();//id集合，有效id
                            if (attendance != null) {
                                int size = attendance.length();
                                for (int index = 0; index < size; index++) {
                                    JSONObject object = attendance.optJSONObject(index);
                                    if (object != null) {
                                        AttMoveGetEnum attMoveGetEnum = new AttMoveGetEnum(object);
                                        idSet.add(attMoveGetEnum.id);
                                        itemDatas.add(attMoveGetEnum);
                                    }
                                }

                                if (itemDatas != null) {//获取可以选的项目
                                    // This collects the choosable subset. It is used for defaults,
                                    // for isAll and for selectAll when teacher ids are present.
                                    for (int i = 0; i < size; i++) {
                                        if (itemDatas.get(i).can_chose == 1) {
                                            can_choose.add(itemDatas.get(i));
                                        }
                                    }
                                }
                            }
                            int number;
                            // Defaults apply when nothing is selected yet or there is no prior
                            // filter; otherwise the existing choice is pruned.
                            if (attendanceSet.size() == 0 || mMove == null) {//没有已选值时设置默认选中
                                // The seed value added in onCreate is discarded here.
                                attendanceSet.clear();
                                //！TextUtils.isEmpty(teacherId) && mMove == null  全选
                                //TextUtils.isEmpty(teacherId) && mMove != null  之前赋值
                                //！TextUtils.isEmpty(teacherId) && mMove != null  重新赋值
                                if (TextUtils.isEmpty(teacherId) && mMove == null) {
                                    attendanceSet.addAll(idSet);//默认全选
                                } else if (mMove != null && TextUtils.isEmpty(teacherId)) {
                                    attendanceSet.addAll(mMove.getAttMoveGetEnumIdList());
                                } else if (!TextUtils.isEmpty(teacherId) && mMove != null) {//重新赋值
                                    // If the previous selection has as many ids as there are items
                                    // now, it is treated as select-all and every choosable item is
                                    // checked. Otherwise only previous ids that are still
                                    // choosable are kept. For example, previous {3,5} with
                                    // choosable {3,4} becomes {3}.
                                    number = mMove.getAttMoveGetEnumIdList().size();//之前选中的数量
                                    if (number == itemDatas.size()) {//全部选中
                                        for (int i = 0; i < can_choose.size(); i++) {
                                            attendanceSet.add(can_choose.get(i).id);
                                        }
                                    } else {//选部分
                                        for (int i = 0; i < can_choose.size(); i++) {
                                            for (int j = 0; j < mMove.getAttMoveGetEnumIdList().size(); j++) {
                                                if (mMove.getAttMoveGetEnumIdList().get(j) == can_choose.get(i).id) {
                                                    attendanceSet.add(can_choose.get(i).id);
                                                }
                                            }
                                        }
                                    }
                                } else {//默认可选的全部选中
                                    // This is reached when teacher ids are given without a prior
                                    // filter, and every choosable item is checked.
                                    for (int i = 0; i < can_choose.size(); i++) {
                                        attendanceSet.add(can_choose.get(i).id);
                                    }
                                }
                            } else {
                                // A selection made earlier on this screen survives a reload, minus
                                // any ids the server no longer lists.
                                deleteInvalid(idSet);
                            }
                            if (len > 0) {
                                mAdapter.notifyItemRangeRemoved(0, len);
                            }

                            // The count must be updated before checkAll and ifIsAll, because isAll
                            // reads it.
                            attendanceSize = itemDatas.size();
                            if (attendanceSize > 0) {
                                mAdapter.notifyItemRangeInserted(0, attendanceSize);
                            }
                            checkAll();
                            ifIsAll();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        showMessage(mResult.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除不在有效id集合中的已选值
     */
    private void deleteInvalid(Set<Integer> idSet) {
        if (idSet.size() == 0) {
            attendanceSet.clear();
            return;
        }
        boolean deleteOne = false;
        // At most one id is removed per pass, and then the method recurses. Removing inside the
        // for-each and continuing would raise ConcurrentModificationException. For example,
        // {1,2,9} checked against {1,2} removes 9 on the first pass and finds nothing on the
        // second.
        for (Integer id : attendanceSet) {
            if (!idSet.contains(id)) {
                attendanceSet.remove(id);
                deleteOne = true;
                break;
            }
        }
        if (deleteOne) {
            deleteInvalid(idSet);
        }
    }

    private void initLayout() {
        select_view = (ImageView) findViewById(R.id.select_image_class);
        select_all = (TextView) findViewById(R.id.select_text);
        findViewById(R.id.class_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header acts as a toggle: full becomes empty, anything else becomes all. The
                // icon is then set to the opposite of the old state.
                boolean is_all = isAll();
                if (is_all) {
                    clearAll();
                } else {
                    selectAll();
                }
                MyTextUtils.updateSelectAllState(!is_all, select_all, select_view);
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView_moving_time_attendance);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        DefaultItemAnimator animator = new DefaultItemAnimator();
        // Turning off change animations keeps rows from flashing when only their check state
        // changes.
        animator.setSupportsChangeAnimations(false);//刷新不闪烁
        recyclerView.setItemAnimator(animator);
        mAdapter = new MovingClassAdapter();
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle(R.string.select_subject);
        setTitleRight(R.string.str_complete);
    }

    @Override
    public void onClickRight() {
        Intent intent = new Intent();
        // An empty selection with a prior filter returns an emptied list. Without a prior filter
        // the intent carries no "IntentData", so the caller receives null.
        if (attendanceSet.size() == 0) {
            if (mMove != null) {
                mMove.moving_class.clear();
                intent.putParcelableArrayListExtra("IntentData", (ArrayList) mMove.moving_class);
            }
        }
        if (attendanceSet.size() > 0) {
            List<AttMoveGetEnum> set = new ArrayList<>();
            // Only ids that match a loaded item are returned, in server order.
            for (AttMoveGetEnum attMoveGetEnum : itemDatas) {
                if (attendanceSet.contains(attMoveGetEnum.id)) {
                    set.add(attMoveGetEnum);
                }
            }
            intent.putParcelableArrayListExtra("IntentData", (ArrayList) set);
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    private boolean isAll() {
        // With no teacher ids, every loaded item must be checked. With teacher ids, the count must
        // equal the choosable count.
        if (TextUtils.isEmpty(teacherId)) {
            if (attendanceSize > 0 && attendanceSet.size() == attendanceSize)
                return true;
            return false;
        } else {
            if (attendanceSet.size() > 0 && attendanceSet.size() == can_choose.size()) {
                return true;
            }
            return false;
        }
    }

    private void checkAll() {
        // isAll is sent as a payload for row 0 only. No other row is refreshed here.
        mAdapter.notifyItemChanged(0, isAll());
    }

    private void selectAll() {
        // With no teacher ids, every item is checked. With teacher ids, only choosable items are
        // checked and any others are removed.
        if (TextUtils.isEmpty(teacherId)) {
            for (AttMoveGetEnum attData : itemDatas) {
                attendanceSet.add(attData.id);
                mAdapter.notifyItemRangeChanged(0, mAdapter.getItemCount());
            }
        } else {
            for (AttMoveGetEnum attData : itemDatas) {
                if (attData.can_chose == 1) {
                    attendanceSet.add(attData.id);
                } else {
                    attendanceSet.remove(attData.id);
                }
            }
            mAdapter.notifyItemRangeChanged(0, mAdapter.getItemCount());
        }
    }

    private void clearAll() {
        attendanceSet.clear();
        // The false payload tells each bound row to show the unchecked state.
        mAdapter.notifyItemRangeChanged(0, mAdapter.getItemCount(), false);
    }

    private void clickItem(int id, int position) {
        // Rows that are not choosable ignore clicks, so attendanceSet never gains them this way.
        if (itemDatas.get(position).can_chose == 1) {
            boolean isExits = attendanceSet.contains(id);
            if (isExits)
                attendanceSet.remove(id);
            else
                attendanceSet.add(id);
            ifIsAll();
            // The new checked state is passed as the payload for the clicked row.
            mAdapter.notifyItemChanged(position, !isExits);
            checkAll();
        }
    }

    private void ifIsAll() {
        MyTextUtils.updateSelectAllState(isAll(), select_all, select_view);
    }

    private class MovingClassAdapter extends RecyclerView.Adapter<SelectMovingItem> {

        @Override
        public SelectMovingItem onCreateViewHolder(ViewGroup parent, int viewType) {
            SelectMovingItem holder = new SelectMovingItem(1,
                    LayoutInflater.from(SelectMovingClassActivity.this).inflate(R.layout.view_moving_attendance_recycler_item, parent, false));
            holder.setOnClickItemListener(new SelectMovingItem.onClickItemListener() {
                @Override
                public void onClickItem(SelectMovingItem view, Object itemData) {
                    // The layout position indexes into itemDatas, so it must match the adapter's
                    // current order.
                    clickItem(view.getKeyId(), view.getLayoutPosition());
                }
            });
            holder.setArrow(false);
            holder.setDivider(true);
            holder.arrow.setVisibility(View.GONE);
            return holder;
        }

        @Override
        public void onBindViewHolder(SelectMovingItem holder, int position) {
            if (TextUtils.isEmpty(teacherId)) {
                holder.setData(itemDatas.get(position));
                holder.updateSelected(attendanceSet.contains(holder.getKeyId()));
            } else {
                holder.setData(itemDatas.get(position));
                holder.CanClick(itemDatas.get(position));
                holder.updateSelected(attendanceSet.contains(holder.getKeyId()));
            }
        }

        @Override
        public int getItemCount() {
            return itemDatas.size();
        }
    }
}
