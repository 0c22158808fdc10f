/*
 * Lets a school administrator tick any number of attendance periods for one attendance type and
 * hand the ticked ones back to the calling screen. onCreate moves the incoming preselected ids
 * into attendanceSet, then requestAttendances fetches the school's periods over TCP and fills
 * itemDatas. deleteInvalid drops preselected ids that the server no longer lists. The RecyclerView
 * shows a select-all header at position 0 followed by one row per period, and every toggle goes
 * through attendanceSet before the header is refreshed. onClickRight returns the ticked beans as a
 * parcelable list.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.select;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.AttendanceBean;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceSelectAttIntentData;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.RecyclerUtil;

/**
 * 选择考勤时段界面（校级管理员版）
 */

public class SelectAttendanceActivity extends BaseTitleActivity {

    /**
     * Periods loaded from the server, in server order; row position p shows itemDatas.get(p - 1)
     * because of the header row.
     */
    private final List<AttendanceBean> itemDatas = new ArrayList<>();
    /**
     * Ids of ticked periods; this set, not the rows, is the selection state that binding,
     * select-all and the result all read.
     */
    private final Set<Integer> attendanceSet = new HashSet<>();
    /**
     * Count of loaded periods, set only after a successful load, so it stays 0 until then and
     * isAll() reports false.
     */
    private int attendanceSize = 0;
    private AttendanceSelectAttIntentData mData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mData = (AttendanceSelectAttIntentData) getIntent().getSerializableExtra("IntentData");
        if (mData == null) {
            showMessage("data null");
            finish();
            return;
        }
        // The preselected ids are moved into attendanceSet, and mData is left holding only the
        // attendance type, so later code reads ids from the set alone.
        if (mData.attIds != null) {
            if (mData.attIds.size() > 0) {
                attendanceSet.addAll(mData.attIds);
                mData.attIds.clear();
            }
            mData.attIds = null;
        }
        setContentView(R.layout.activity_select);
        initLayout();
        requestAttendances();
    }

    private void requestAttendances() {
        try {
            JSONObject jsonObject = new JSONObject();
            // The request carries the user's school id and the attendance type taken from the
            // intent data.
            jsonObject.put("school_id", BaseData.getInstance(this).getIdentity().school_id);
            jsonObject.put("attendance_type", mData.getAttendanceType());
            showLoad();
            mHostInterface.startTcp(this, 21, 17, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            // Taken before clear() so the old row count can be passed to the
                            // adapter refresh.
                            int positionStart = itemDatas.size();
                            itemDatas.clear();
                            JSONObject content = new JSONObject(result.getContent());
                            JSONArray array = content.optJSONArray("att_list");
                            // Collects the id of every period just loaded, so deleteInvalid can
                            // test preselected ids against it.
                            Set<Integer> noChecked = new HashSet<>();
                            if (array != null) {
                                int size = array.length();
                                JSONObject object;
                                for (int i = 0; i < size; i++) {
                                    object = array.optJSONObject(i);
                                    // Array entries that are not JSON objects are skipped.
                                    if (object != null) {
                                        AttendanceBean bean = new AttendanceBean(object);
                                        noChecked.add(bean.id);
                                        itemDatas.add(bean);
                                    }
                                }
                            }
                            // Only needed when something was preselected; an empty set has nothing
                            // to prune.
                            if (attendanceSet.size() > 0)
                                deleteInvalid(noChecked);
                            attendanceSize = itemDatas.size();
                            RecyclerUtil.notifyItemChanged(mAdapter, positionStart, attendanceSize, 1);
                            // With no periods a dialog is shown, and dismissing it closes the
                            // screen.
                            if (attendanceSize == 0) {
                                noAttendance();
                            }
                            // Refreshes the header so select-all shows as ticked when every
                            // preselected id survived pruning.
                            checkAll();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        showMessage(result.getContent());
                    }
                }

            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The dismiss listener also runs when the dialog is closed by the user, so any way out of the
     * dialog ends the activity.
     */
    private void noAttendance() {
        CommonDialog.Build(this)
                .setMessage(getString(R.string.no_att_time_interval))
                .setDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                })
                .showclose();
    }

    /**
     * Keeps only ids that were loaded: removes one absent id per pass, leaves the iterator by
     * break before it is advanced again, and recurses until a pass removes nothing. Example: set
     * {3,5,9}, loaded {3,9}; pass one removes 5, pass two finds nothing and stops. An empty loaded
     * set clears everything at once.
     */
    private void deleteInvalid(Set<Integer> noChecked) {
        if (noChecked.size() == 0) {
            attendanceSet.clear();
            return;
        }
        boolean delete = false;
        Iterator<Integer> it = attendanceSet.iterator();
        while (it.hasNext()) {
            Integer id = it.next();
            if (!noChecked.contains(id)) {
                attendanceSet.remove(id);
                delete = true;
                break;
            }
        }
        if (delete)
            deleteInvalid(noChecked);

    }

    private void initLayout() {
        RecyclerView recyclerView = findViewById(R.id.select_recycle);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        RecyclerView.RecycledViewPool pool = recyclerView.getRecycledViewPool();
        // View type 0 is the single header, so one spare holder is enough; item rows keep up to
        // 15.
        pool.setMaxRecycledViews(0, 1);
        pool.setMaxRecycledViews(1, 15);
        recyclerView.setItemAnimator(new MDefaultItemAnimator());
        recyclerView.setAdapter(mAdapter = new AttendanceAdapter());
    }

    private AttendanceAdapter mAdapter;

    private class AttendanceAdapter extends RecyclerView.Adapter<SelectItem> {
        @Override
        public int getItemViewType(int position) {
            if (position == 0)
                return 0;
            else
                return 1;
        }

        @Override
        public SelectItem onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                SelectItem item = new SelectItem(0, LayoutInflater.from(SelectAttendanceActivity.this).inflate(R.layout.view_attendance_admin_select_all, parent, false));
                item.setOnClickItemListener(new SelectItem.SimpleClickItemListener() {
                    @Override
                    public void onClickItem(SelectItem item, Object view) {
                        // The header toggles: all ticked clears everything, otherwise every loaded
                        // period is ticked.
                        if (isAll()) {
                            clearAll();
                        } else {
                            selectAll();
                        }
                    }
                });
                return item;
            } else {
                SelectItem item = new SelectItem(1, LayoutInflater.from(SelectAttendanceActivity.this).inflate(R.layout.view_attendance_admin_select_primary_item, parent, false));
                item.setOnClickItemListener(new SelectItem.onClickItemListener() {
                    @Override
                    public void onClickItem(SelectItem item, Object view) {
                        clickItem(item.getKeyId(), item.getLayoutPosition());
                    }

                    @Override
                    public void onClickOpen(SelectItem item, Object view) {
                        // Tapping the open area behaves the same as tapping the row itself.
                        onClickItem(item, view);
                    }
                });
                // Rows hide the arrow and show a divider.
                item.setArrow(false);
                item.setDivider(true);
                return item;
            }
        }

        @Override
        public void onBindViewHolder(SelectItem holder, int position, List<Object> payloads) {
            // A payload is a selection state that only redraws the tick; only the first payload is
            // read, and with none the row is fully bound.
            if (payloads.isEmpty())
                onBindViewHolder(holder, position);
            else {
                holder.updateSelected((boolean) payloads.get(0));
            }
        }

        @Override
        public void onBindViewHolder(SelectItem holder, int position) {
            switch (holder.type) {
                case 0:
                    // The header shows ticked only when every loaded period is in the set.
                    holder.updateSelected(isAll());
                    break;
                case 1:
                    holder.setData(itemDatas.get(position - 1));
                    holder.updateSelected(attendanceSet.contains(holder.getKeyId()));
                    break;
            }
        }

        @Override
        public int getItemCount() {
            // One extra slot for the header, so an empty list still shows one row.
            return itemDatas.size() + 1;
        }
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle(R.string.select_time_interval);
        setTitleRight(R.string.str_complete);
    }

    @Override
    public void onClickRight() {
        Intent intent = new Intent();
        // With nothing ticked the result intent carries no list, and the caller sees a missing
        // extra.
        if (attendanceSet.size() > 0) {
            ArrayList<AttendanceBean> list = new ArrayList<>();
            // Walks itemDatas rather than the set, so the returned beans follow server order and
            // ids absent from the loaded list cannot appear.
            for (AttendanceBean bean : itemDatas) {
                if (attendanceSet.contains(bean.id)) {
                    list.add(bean);
                }
            }
            intent.putParcelableArrayListExtra("IntentData", list);
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    private boolean isAll() {
        // attendanceSize > 0 stops an empty list from counting as all selected; the size test
        // holds only because deleteInvalid removed ids the server did not list.
        return attendanceSize > 0 && attendanceSet.size() == attendanceSize;
    }

    //判断全选框
    private void checkAll() {
        mAdapter.notifyItemChanged(0, isAll());
    }

    /**
     * Adds every loaded id and redraws all rows, header included, with one payload: the resulting
     * isAll() value.
     */
    private void selectAll() {
        for (AttendanceBean bean : itemDatas) {
            attendanceSet.add(bean.id);
        }
        mAdapter.notifyItemRangeChanged(0, mAdapter.getItemCount(), isAll());
    }

    private void clearAll() {
        attendanceSet.clear();
        mAdapter.notifyItemRangeChanged(0, mAdapter.getItemCount(), false);
    }

    /**
     * Toggles one id, redraws that row with its new state, then recomputes the header since this
     * may complete or break a full selection.
     */
    private void clickItem(int id, int position) {
        boolean isChecked = attendanceSet.contains(id);
        if (isChecked)
            attendanceSet.remove(id);
        else
            attendanceSet.add(id);
        mAdapter.notifyItemChanged(position, !isChecked);
        checkAll();
    }

}
