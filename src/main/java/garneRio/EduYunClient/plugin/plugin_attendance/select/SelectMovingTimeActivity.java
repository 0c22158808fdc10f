/*
 * Loads the class-hour list once on create and tracks the checked hour ids in selectedSet. It
 * redraws the rows and the select-all bar after each change. A row tap toggles its id, the
 * select-all bar checks or unchecks every hour at once, and the finish button returns the checked
 * hours in list order. A successful answer replaces both the list and the selection.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.select;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.MovingSelectDate;
import garneRio.EduYunClient.plugin.plugin_attendance.movingitem.SelectMovingItem;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.MyTextUtils;

/**
 * Picks the class hours (time slots) of the lesson-attendance filter. The hours come from 21/41
 * ("times"); the ones already in the filter ("IntentData", a MovingSelectDate) start checked, or
 * all of them when there is no filter yet. The choice goes back as a list of SDEnum under
 * "IntentData".
 */
public class SelectMovingTimeActivity extends BaseTitleActivity {
    /**
     * Read once in onCreate and consulted only when the hour answer arrives.
     */
    private MovingSelectDate mMove;
    private TextView selectAllText;
    private ImageView selectAllIcon;
    private TimeAdapter mAdapter;
    private final List<SDEnum> itemDatas = new ArrayList<>();
    /**
     * Holds checked hour ids as Integer. The (int) casts below keep SDEnum ids in the same boxed
     * type, since a number boxed as a different type never matches in contains.
     */
    private final Set<Integer> selectedSet = new HashSet<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMove = (MovingSelectDate) getIntent().getSerializableExtra("IntentData");
        setContentView(R.layout.activity_select_moving_time);
        initLayout();
        requestTimes();
    }

    private void initLayout() {
        selectAllIcon = (ImageView) findViewById(R.id.select_image_class);
        selectAllText = (TextView) findViewById(R.id.select_text);
        findViewById(R.id.class_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears everything when every hour is already checked; otherwise it checks the
                // rest, so one tap from a partial choice checks every hour.
                if (isAll()) {
                    selectedSet.clear();
                } else {
                    for (SDEnum item : itemDatas) {
                        selectedSet.add((int) item.id);
                    }
                }
                // Rebinds all rows so each shows its new state.
                mAdapter.notifyItemRangeChanged(0, mAdapter.getItemCount());
                updateSelectAll();
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView_moving_time_attendance);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        DefaultItemAnimator animator = new DefaultItemAnimator();
        // No change animation, so a row does not cross-fade each time its check is redrawn.
        animator.setSupportsChangeAnimations(false);
        recyclerView.setItemAnimator(animator);
        mAdapter = new TimeAdapter();
        recyclerView.setAdapter(mAdapter);
    }

    private void requestTimes() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("school_id", BaseData.getInstance(this).getIdentity().school_id);
            // The teacher and subject filters go out empty; only the "times" array of the answer
            // is read.
            jsonObject.put("teacher_uids", "");
            jsonObject.put("subject_ids", "");
            showLoad();
            mHostInterface.startTcp(this, 21, 41, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // Closing the loader first means it also closes on failure.
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            itemDatas.clear();
                            JSONArray array = new JSONObject(result.getContent()).optJSONArray("times");
                            if (array != null) {
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.optJSONObject(i);
                                    if (object != null)
                                        itemDatas.add(new SDEnum(object));
                                }
                            }
                            // Emptied before refilling, so no id from an earlier answer stays
                            // checked.
                            selectedSet.clear();
                            if (mMove == null) {
                                for (SDEnum item : itemDatas) {
                                    selectedSet.add((int) item.id);
                                }
                            } else {
                                // Ids from the filter are taken as given, even ones the loaded
                                // list does not contain. Those ids are never shown, and
                                // onClickRight leaves them out.
                                selectedSet.addAll(mMove.getAttMoveGetTypeIdList());
                            }
                            mAdapter.notifyDataSetChanged();
                            updateSelectAll();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // On failure the answer text is shown, and the list and selection are left
                        // unchanged.
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs at least one hour, with every hour's id in the set. With hours {1,2,3}, a checked set
     * of {1,2,3,9} gives true and {1,3} gives false.
     */
    private boolean isAll() {
        if (itemDatas.isEmpty())
            return false;
        for (SDEnum item : itemDatas) {
            if (!selectedSet.contains((int) item.id))
                return false;
        }
        return true;
    }

    private void updateSelectAll() {
        MyTextUtils.updateSelectAllState(isAll(), selectAllText, selectAllIcon);
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle(R.string.select_time_interval);
        setTitleRight(R.string.str_complete);
    }

    @Override
    public void onClickRight() {
        // Built from itemDatas, so hours come back in list order, and an unloaded list gives an
        // empty result.
        ArrayList<SDEnum> list = new ArrayList<>();
        for (SDEnum item : itemDatas) {
            if (selectedSet.contains((int) item.id))
                list.add(item);
        }
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("IntentData", list);
        setResult(RESULT_OK, intent);
        finish();
    }

    private class TimeAdapter extends RecyclerView.Adapter<SelectMovingItem> {
        @Override
        public SelectMovingItem onCreateViewHolder(ViewGroup parent, int viewType) {
            SelectMovingItem holder = new SelectMovingItem(SelectMovingItem.TYPE_PRIMARY,
                    LayoutInflater.from(SelectMovingTimeActivity.this).inflate(R.layout.view_moving_attendance_recycler_item, parent, false));
            holder.setOnClickItemListener(new SelectMovingItem.onClickItemListener() {
                @Override
                public void onClickItem(SelectMovingItem item, Object data) {
                    int id = item.getKeyId();
                    // One call toggles: remove fails only for an unchecked id, which is then
                    // added.
                    if (!selectedSet.remove(id))
                        selectedSet.add(id);
                    // Only the tapped row is redrawn; updateSelectAll refreshes the bar.
                    mAdapter.notifyItemChanged(item.getLayoutPosition());
                    updateSelectAll();
                }
            });
            holder.setArrow(false);
            holder.setDivider(true);
            return holder;
        }

        @Override
        public void onBindViewHolder(SelectMovingItem holder, int position) {
            holder.setData(itemDatas.get(position));
            // Reads the same key from the bound hour that the tap handler toggles, so bind and
            // toggle agree.
            holder.updateSelected(selectedSet.contains(holder.getKeyId()));
        }

        @Override
        public int getItemCount() {
            return itemDatas.size();
        }
    }
}
