/*
 * Lets the user pick dormitory rooms for attendance from a four-column grid and returns the picked
 * rooms to the caller. Adapter position 0 is a select-all header, and each position p > 0 shows
 * itemDatas.get(p - 1). itemDatas holds every dorm, and right after an expanded dorm it also holds
 * that dorm's rooms, padded to a full row. Selection lives in roomSet (room ids) and dormSet
 * (dorms whose rooms are all selected); each toggle updates both and then redraws only the
 * affected rows with a Boolean payload. Preselected ids arrive through the launching intent, the
 * server response fills dorms and roomArray, and the complete button packs the matching rooms into
 * the result.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.select;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;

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
import garneRio.EduYunClient.plugin.plugin_attendance.BannerSelectActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.dormBean;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.roomBean;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceSelectDormIntentData;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;

public class SelectDormActivity extends BannerSelectActivity {
    /**
     * Adapter rows after the header, in display order: dormBean entries, each followed by its
     * roomBean entries while expanded.
     */
    private final List<Object> itemDatas = new ArrayList<>();
    /**
     * Every dorm from the last load, in response order; it stays fixed while rows expand and
     * collapse, and selectAll iterates it.
     */
    private final List<dormBean> dorms = new ArrayList<>();
    /**
     * Rooms per dorm, keyed by dorm_id; a dorm sent without a room_list has no entry, so it can't
     * be expanded or selected.
     */
    private final SparseArray<List<roomBean>> roomArray = new SparseArray<>();
    /**
     * Ids of dorms whose rooms are all in roomSet; drives the checkbox on each dorm row.
     */
    private final Set<Integer> dormSet = new HashSet<>();
    /**
     * Selected room ids; the source of truth for every checkbox and for the result.
     */
    private final Set<Integer> roomSet = new HashSet<>();
    /**
     * Number of rooms loaded across all dorms, e.g. dorms with 3 and 5 rooms give 8; isAll
     * compares roomSet's size against it.
     */
    private int roomSize = 0;
    private DormAdapter mAdapter;
    private GridLayoutManager mLayoutManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preselection from the caller; it is trimmed to the loaded rooms once the response
        // arrives.
        List<Integer> select_ids = getIntent().getIntegerArrayListExtra("IntentData");
        if (select_ids != null && select_ids.size() > 0)
            roomSet.addAll(select_ids);

        // Must run before the request, since the response handler notifies mAdapter.
        initLayout();
        requestDorms();
    }

    /**
     * Loads dorms and rooms. roomSet is kept across a reload so the preselection survives, less
     * ids not among the loaded rooms; all other state is rebuilt.
     */
    private void requestDorms() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("school_id", BaseData.getInstance(this).getIdentity().school_id);
            jsonObject.put("attendance_type", 2);
            showLoad();
            mHostInterface.startTcp(this, 21, 17, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            // Rebuilds all state except roomSet from the response, so a repeated
                            // load doesn't append duplicates.
                            itemDatas.clear();
                            dorms.clear();
                            roomArray.clear();
                            dormSet.clear();
                            roomSize = 0;
                            JSONObject jb = new JSONObject(result.getContent());
                            JSONArray ja = jb.optJSONArray("drom_list");
                            Set<Integer> roomIds = new HashSet<>();
                            if (ja != null) {
                                int len = ja.length();
                                for (int i = 0; i < len; i++) {
                                    JSONObject jo = ja.optJSONObject(i);
                                    // Non-object entries are skipped; a dorm without room_list is
                                    // still listed as a row.
                                    if (jo == null)
                                        continue;
                                    dormBean dormBean = new dormBean(jo);
                                    dorms.add(dormBean);
                                    JSONArray rooms = jo.optJSONArray("room_list");
                                    if (rooms == null)
                                        continue;
                                    List<roomBean> room = new ArrayList<>();
                                    int roomsize = rooms.length();
                                    for (int j = 0; j < roomsize; j++) {
                                        // getJSONObject throws on a non-object room, which ends
                                        // parsing in the catch below with the lists as built so
                                        // far.
                                        JSONObject r = rooms.getJSONObject(j);
                                        roomBean rd = new roomBean(r);
                                        // Rooms carry their dorm's id so a tapped cell can reach
                                        // its dorm through SelectItem.getParentId.
                                        rd.dorm_id = dormBean.dorm_id;
                                        room.add(rd);
                                        roomIds.add(rd.room_id);
                                        roomSize++;
                                    }
                                    roomArray.put(dormBean.dorm_id, room);
                                }
                            }
                            // Keeps only selected ids that belong to the loaded rooms.
                            roomSet.retainAll(roomIds);
                            // Rows start collapsed: only dorms, no rooms.
                            itemDatas.addAll(dorms);
                            // A dorm enters dormSet only if every one of its rooms was
                            // preselected.
                            for (dormBean dorm : dorms) {
                                if (isDormAll(dorm.dorm_id)) {
                                    dormSet.add(dorm.dorm_id);
                                }
                            }
                            if (itemDatas.size() > 0) {
                                mAdapter.notifyDataSetChanged();
                            } else {
                                // An empty list shows a dialog that finishes the activity when
                                // dismissed.
                                noDorm();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // On failure the response content is shown as the message.
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void noDorm() {
        CommonDialog.Build(this).setMessage(getString(R.string.tips_no_dorm_select)).setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        }).showclose();
    }

    private void initLayout() {
        // Four columns; isFirstSpan's count of 4 and openDorm's row padding both depend on this
        // width.
        mLayoutManager = new GridLayoutManager(this, 4);
        mRecycler.setLayoutManager(mLayoutManager);
        RecyclerView.RecycledViewPool viewPool = mRecycler.getRecycledViewPool();
        // Pool limits per row type: one header, a few dorm rows, many room cells.
        viewPool.setMaxRecycledViews(SelectItem.TYPE_ALL, 1);
        viewPool.setMaxRecycledViews(SelectItem.TYPE_PRIMARY, 15);
        viewPool.setMaxRecycledViews(SelectItem.TYPE_SECONDARY, 50);
        mRecycler.setItemAnimator(new MDefaultItemAnimator());
        mAdapter = new DormAdapter();
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = mAdapter.getItemViewType(position);
                // Header and dorm rows take the full width; each room cell takes one column.
                return type == SelectItem.TYPE_SECONDARY ? 1 : mLayoutManager.getSpanCount();
            }
        });
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle(R.string.select_dormitory);
        setTitleRight(R.string.str_complete);
    }

    @Override
    public void onClickRight() {
        // Collects selected rooms in roomArray order, which SparseArray keeps ascending by
        // dorm_id; with nothing selected roomBeens is left unassigned.
        Intent data = new Intent();
        AttendanceSelectDormIntentData intentData = new AttendanceSelectDormIntentData();
        if (roomSet.size() > 0) {
            intentData.roomBeens = new ArrayList<>();
            for (int i = 0; i < roomArray.size(); i++) {
                List<roomBean> roomBeens = roomArray.valueAt(i);
                if (roomBeens != null) {
                    for (roomBean room : roomBeens) {
                        if (roomSet.contains(room.room_id)) {
                            intentData.roomBeens.add(room);
                        }
                    }
                }
            }
        }
        data.putExtra("IntentData", intentData);
        setResult(RESULT_OK, data);
        finish();
    }

    private class DormAdapter extends RecyclerView.Adapter<SelectItem> {

        @Override
        public SelectItem onCreateViewHolder(ViewGroup viewGroup, int i) {
            switch (i) {
                case SelectItem.TYPE_ALL:
                    SelectItem item = new SelectItem(SelectItem.TYPE_ALL, LayoutInflater.from(SelectDormActivity.this).inflate(R.layout.view_attendance_admin_select_all, viewGroup, false));
                    item.setOnClickItemListener(new SelectItem.SimpleClickItemListener() {
                        @Override
                        public void onClickItem(SelectItem viewHolder, Object object) {
                            // The header toggles between every room selected and none.
                            if (isAll()) {
                                clearAll();
                            } else {
                                selectAll();
                            }
                        }
                    });
                    return item;
                case SelectItem.TYPE_PRIMARY:
                    SelectItem primary = new SelectItem(SelectItem.TYPE_PRIMARY, LayoutInflater.from(SelectDormActivity.this).inflate(R.layout.view_attendance_admin_select_primary_item, viewGroup, false));
                    primary.setOnClickItemListener(new SelectItem.onClickItemListener() {
                        @Override
                        public void onClickItem(SelectItem viewHolder, Object object) {
                            // A checkbox tap clears a fully selected dorm; a partly selected or
                            // empty one gets all its rooms selected.
                            int id = getDormId(object);
                            if (isDormAll(id)) {
                                clearDorm(id, viewHolder.getLayoutPosition());
                            } else {
                                selectDorm(id, viewHolder.getLayoutPosition());
                            }
                        }

                        @Override
                        public void onClickOpen(SelectItem viewHolder, Object object) {
                            // A tap elsewhere on the row expands or collapses it; openDorm returns
                            // false when the dorm has no rooms.
                            int pos = viewHolder.getLayoutPosition();
                            if (isOpen(pos)) {
                                closeDorm(((dormBean) object).dorm_id, pos);
                            } else {
                                if (!openDorm(((dormBean) object).dorm_id, pos)) {
                                    showMessage(R.string.tips_dorm_no_room);
                                }
                            }
                        }
                    });
                    return primary;
                default:
                    SelectItem secondary = new SelectItem(SelectItem.TYPE_SECONDARY, LayoutInflater.from(SelectDormActivity.this).inflate(R.layout.view_attendance_admin_select_dorm_secondary_item, viewGroup, false));
                    secondary.setOnClickItemListener(new SelectItem.SimpleClickItemListener() {
                        @Override
                        public void onClickItem(SelectItem viewHolder, Object object) {
                            int room_id = getRoomId(object);
                            // Blank padding cells and non-room data yield 0 and are ignored.
                            if (room_id == 0)
                                return;
                            clickRoom(room_id, viewHolder.getParentId(), viewHolder.getLayoutPosition());
                        }
                    });
                    return secondary;
            }
        }

        @Override
        public void onBindViewHolder(SelectItem viewHolder, int i, List<Object> payloads) {
            // Every payload sent in this class is a Boolean, and it only flips the checkbox,
            // leaving text, arrow and dividers as last bound.
            if (payloads.isEmpty()) {
                onBindViewHolder(viewHolder, i);
            } else {
                viewHolder.updateSelected((Boolean) payloads.get(0));
            }
        }

        @Override
        public void onBindViewHolder(SelectItem viewHolder, int i) {
            switch (viewHolder.type) {
                case SelectItem.TYPE_ALL:
                    viewHolder.updateSelected(isAll());
                    break;
                case SelectItem.TYPE_PRIMARY:
                    // Position i maps to itemDatas index i - 1 because row 0 is the header.
                    Object object = itemDatas.get(i - 1);
                    viewHolder.setData(object);
                    viewHolder.updateSelected(dormSet.contains(getDormId(object)));
                    // Arrow rotation and divider follow whether the dorm's rooms are shown below
                    // it.
                    boolean isOpen = isOpen(i);
                    viewHolder.updateArrow(isOpen);
                    viewHolder.setDivider(isOpen);
                    // The spacer is hidden above the first dorm only.
                    viewHolder.setPaddingDivider(i == 1 ? false : true);
                    break;
                case SelectItem.TYPE_SECONDARY:
                    Object datum = itemDatas.get(i - 1);
                    viewHolder.setData(datum);
                    viewHolder.updateSelected(roomSet.contains(getRoomId(datum)));
                    // Cells in the first column of a dorm's block show the divider.
                    viewHolder.setDivider(isFirstSpan(i));
                    break;
            }
        }

        @Override
        public int getItemCount() {
            // One extra row for the select-all header.
            return itemDatas.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0)
                return SelectItem.TYPE_ALL;
            return itemDatas.get(position - 1) instanceof dormBean ? SelectItem.TYPE_PRIMARY : SelectItem.TYPE_SECONDARY;
        }
    }

    /**
     * Tells whether the room at adapter position pos starts a row, by counting the rooms between
     * it and its dorm. Example: with a dorm at position 3, the room at 4 counts 0 and the room at
     * 8 counts 4, so both start a row, while the room at 5 counts 1. The 4 matches the span count
     * set in initLayout.
     */
    private boolean isFirstSpan(int pos) {
        if (pos > 1) {
            int i = pos - 1;
            int span = 0;
            while (!(itemDatas.get(i - 1) instanceof dormBean)) {
                i--;
                span++;
                if (i <= 0)
                    break;
            }
            return span % 4 == 0;
        }
        return false;
    }

    /**
     * Looks at the row after adapter position pos, which is itemDatas index pos.
     */
    private boolean isNextRoom(int pos) {
        if (pos < itemDatas.size()) {
            return itemDatas.get(pos) instanceof roomBean;
        }
        return false;
    }

    private boolean isDorm(int position) {
        return position > 0 && position <= itemDatas.size() && (itemDatas.get(position - 1) instanceof dormBean);
    }

    /**
     * A dorm is expanded exactly when the row right after it is a room.
     */
    private boolean isOpen(int position) {
        return isDorm(position) && isNextRoom(position);
    }

    /**
     * Inserts a copy of the dorm's rooms right after it: itemDatas index position is adapter
     * position position + 1. Example: 6 rooms in 4 columns leave remainder 2, so 2 blank rooms are
     * added and 8 cells fill two rows, keeping the next dorm at a row start. Returns false when
     * the dorm has no rooms.
     */
    private boolean openDorm(int dorm_id, int position) {
        List<roomBean> roomBeens = roomArray.get(dorm_id, null);
        if (roomBeens != null && roomBeens.size() > 0) {
            // When the dorm was the last row, it is scrolled to the top afterwards so the new
            // rooms come into view.
            boolean scroll = (position == mAdapter.getItemCount() - 1) ? true : false;
            List<roomBean> temp = new ArrayList<>(roomBeens);
            int span = mLayoutManager.getSpanCount();
            int remainder = temp.size() % span;
            if (remainder > 0) {
                // pad the last row with empty rooms
                for (int i = span - remainder; i > 0; i--) {
                    temp.add(new roomBean());
                }
            }
            itemDatas.addAll(position, temp);
            mAdapter.notifyItemRangeInserted(position + 1, temp.size());
            // Rebinds the dorm row so its arrow and divider show the expanded state.
            mAdapter.notifyItemChanged(position);
            if (scroll) {
                mLayoutManager.scrollToPositionWithOffset(position, 0);
            }
            return true;
        }
        return false;
    }

    private void closeDorm(int dorm_id, int position) {
        List<roomBean> roomBeens = roomArray.get(dorm_id, null);
        if (roomBeens != null && roomBeens.size() > 0) {
            int removeCount = 0;
            int start = position;
            // Removes consecutive room entries after the dorm, blanks included, until the next
            // dorm or the end.
            while (itemDatas.size() > start && (itemDatas.get(start) instanceof roomBean)) {
                removeCount++;
                itemDatas.remove(start);
            }
            // The dorm row is rebound afterwards so its arrow and divider show the collapsed
            // state.
            mAdapter.notifyItemRangeRemoved(position + 1, removeCount);
            mAdapter.notifyItemChanged(position);
        }
    }

    private boolean isAll() {
        // False while no rooms are loaded, so the header can't show checked on an empty list;
        // roomSet holds only loaded ids, so equal sizes means every room.
        return roomSize > 0 && roomSet.size() == roomSize;
    }

    private void checkAll() {
        // Redraws only the header's checkbox.
        mAdapter.notifyItemChanged(0, isAll());
    }

    private void selectAll() {
        // Dorms without rooms also enter dormSet here.
        for (dormBean dorm : dorms) {
            dormSet.add(dorm.dorm_id);
        }
        for (int i = 0; i < roomArray.size(); i++) {
            List<roomBean> roomBeens = roomArray.valueAt(i);
            if (roomBeens != null && roomBeens.size() > 0) {
                for (roomBean room : roomBeens) {
                    roomSet.add(room.room_id);
                }
            }
        }
        // The payload is isAll() rather than true, so with no rooms loaded the rows stay
        // unchecked.
        mAdapter.notifyItemRangeChanged(0, mAdapter.getItemCount(), isAll());
    }

    private void clearAll() {
        dormSet.clear();
        roomSet.clear();
        // Every visible row is redrawn as unchecked.
        mAdapter.notifyItemRangeChanged(0, mAdapter.getItemCount(), false);
    }

    /**
     * True only for a positive id that has at least one room, all of them in roomSet; a dorm
     * without rooms never counts as full.
     */
    private boolean isDormAll(int dorm_id) {
        if (dorm_id > 0) {
            List<roomBean> roomBeens = roomArray.get(dorm_id, null);
            if (roomBeens != null && roomBeens.size() > 0) {
                for (roomBean room : roomBeens) {
                    if (!roomSet.contains(room.room_id))
                        return false;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Selects all rooms of the dorm at adapter position position; a dorm without rooms is ignored.
     * When expanded, the payload range covers the dorm row and its real rooms but not the blank
     * cells after them.
     */
    private void selectDorm(int dorm_id, int position) {
        if (dorm_id == 0)
            return;
        List<roomBean> roomBeans = roomArray.get(dorm_id, null);
        if (roomBeans != null && roomBeans.size() > 0) {
            for (roomBean room : roomBeans) {
                roomSet.add(room.room_id);
            }
            dormSet.add(dorm_id);
            if (isOpen(position)) {
                mAdapter.notifyItemRangeChanged(position, roomBeans.size() + 1, true);
            } else {
                mAdapter.notifyItemChanged(position, true);
            }
            checkAll();
        }
    }

    /**
     * Mirrors selectDorm, removing the dorm's rooms and redrawing the same range as unchecked.
     */
    private void clearDorm(int dorm_id, int position) {
        if (dorm_id == 0)
            return;
        List<roomBean> roomBeans = roomArray.get(dorm_id, null);
        if (roomBeans != null && roomBeans.size() > 0) {
            for (roomBean room : roomBeans) {
                roomSet.remove(room.room_id);
            }
            dormSet.remove(dorm_id);
            if (isOpen(position)) {
                mAdapter.notifyItemRangeChanged(position, roomBeans.size() + 1, false);
            } else {
                mAdapter.notifyItemChanged(position, false);
            }
            checkAll();
        }
    }

    /**
     * Toggles one room, then syncs dormSet: the dorm joins when its last missing room is added and
     * leaves when any of its rooms is removed. dormSelect records whether the dorm's checkbox
     * needs a redraw, and dormAll gives its new state.
     */
    private void clickRoom(int room_id, int dorm_id, int position) {
        if (room_id == 0)
            return;
        boolean contain = roomSet.contains(room_id);
        if (contain) {
            roomSet.remove(room_id);
        } else {
            roomSet.add(room_id);
        }
        boolean select = !contain;
        boolean dormSelect = false;
        boolean dormAll = isDormAll(dorm_id);
        if (dormAll) {
            if (!dormSet.contains(dorm_id)) {
                dormSet.add(dorm_id);
                dormSelect = true;
            }
        } else {
            if (dormSet.contains(dorm_id)) {
                dormSet.remove(dorm_id);
                dormSelect = true;
            }
        }
        mAdapter.notifyItemChanged(position, select);
        checkAll();
        if (dormSelect) {
            int dormIndex = getDormPosition(position);
            // The checks skip a -1 result from getDormPosition.
            if (dormIndex > 0 && dormIndex < position) {
                mAdapter.notifyItemChanged(dormIndex, dormAll);
            }
        }
    }

    /**
     * Walks back from a room's adapter position to the nearest dorm row and returns that position,
     * or -1. Example: a room at 6 under a dorm at 3 checks positions 5, 4, then 3.
     */
    private int getDormPosition(int roomPosition) {
        int i = roomPosition - 1;
        do {
            if (itemDatas.get(i - 1) instanceof dormBean) {
                return i;
            }
        } while (--i > 0);
        return -1;
    }

    /**
     * Returns 0 for non-dorm data, which the callers treat as nothing to act on.
     */
    private static int getDormId(Object object) {
        return object instanceof dormBean ? ((dormBean) object).dorm_id : 0;
    }

    /**
     * Returns 0 for non-room data, which the callers treat as nothing to act on.
     */
    private static int getRoomId(Object object) {
        return object instanceof roomBean ? ((roomBean) object).room_id : 0;
    }
}
