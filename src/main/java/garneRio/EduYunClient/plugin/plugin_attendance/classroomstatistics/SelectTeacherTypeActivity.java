/*
 * Lets the user pick items passed in the launching intent, greying out those whose can_chose is
 * zero so they cannot be picked. Picked items are kept in checkList, seeded from the incoming
 * "list" extra and compared with rows by id. can_choose, the count of pickable items taken in
 * onCreate, drives the header state. Row clicks toggle one item, and the header toggles between
 * none and every pickable item. When no item is pickable, init drops the preselection, and the
 * right title action returns checkList under "IntentData".
 */
package garneRio.EduYunClient.plugin.plugin_attendance.classroomstatistics;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.AttMoveGetEnum;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class SelectTeacherTypeActivity extends BaseTitleActivity {
    private RecyclerView mRecycler;
    /**
     * Null until onCreate, which sets it to the intent list or, when that extra is missing, a new
     * empty list.
     */
    private List<AttMoveGetEnum> mlist;
    private List<AttMoveGetEnum> checkList;
    private MovingTimeAdapter movingTimeAdapter;
    private ImageView mSelect_image_class;
    private int clickporsition = -1;

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle(R.string.teacher_sign_in_type);
        setTitleRight(R.string.str_complete);
    }

    /**
     * Count of items with nonzero can_chose, filled in onCreate. The header and row clicks compare
     * the size of checkList against it.
     */
    private int can_choose = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mlist = (List<AttMoveGetEnum>) getIntent().getSerializableExtra("IntentData");
        if (mlist == null)
        {
            mlist = new ArrayList<>();
        }
        checkList = (List<AttMoveGetEnum>) getIntent().getSerializableExtra("list");
        // Counting happens before init, which uses the count both to set the header image and to
        // decide whether to keep the preselection.
        if (mlist != null) {
            for (int i = 0; i < mlist.size(); i++) {
                AttMoveGetEnum enum_list = mlist.get(i);
                if (enum_list.can_chose != 0) {
                    can_choose ++;
                }
            }
        }
        if (checkList == null)
        {
            checkList = new ArrayList<>();
        }
        setContentView(R.layout.activity_select_moving_time);
        init();
    }

    private void init() {
        View view1 = findViewById(R.id.class_layout);
        view1.setVisibility(View.VISIBLE);
        // The header row is wired to the inherited mUnDoubleClickListener.
        view1.setOnClickListener(mUnDoubleClickListener);
        mSelect_image_class = (ImageView) findViewById(R.id.select_image_class);
        mRecycler = (RecyclerView) findViewById(R.id.recyclerView_moving_time_attendance);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecycler.setLayoutManager(linearLayoutManager);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        // Rebinds after notifyDataSetChanged then change tick images without the default change
        // animation.
        itemAnimator.setSupportsChangeAnimations(false);
        mRecycler.setItemAnimator(itemAnimator);
        movingTimeAdapter = new MovingTimeAdapter();
        mRecycler.setAdapter(movingTimeAdapter);
        // Header state comes from counts alone; e.g. with 4 pickable items, 4 preselected shows on
        // and 3 shows off.
        if (can_choose != 0) {
            if (checkList.size() == can_choose)
                mSelect_image_class.setImageResource(R.drawable.checkbox_rect_60_on);
            else
                mSelect_image_class.setImageResource(R.drawable.checkbox_rect_60_off);
        } else {
            // With nothing pickable, preselected items are dropped, so none show ticked and an
            // empty list is returned.
            checkList.clear();
            mSelect_image_class.setImageResource(R.drawable.checkbox_rect_60_off);
        }
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        // Header toggle: when the picked count equals can_choose it empties checkList, otherwise
        // it refills it with every pickable item in list order. For example, 2 pickable with none
        // picked becomes both, and the next click empties it.
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                if (can_choose == checkList.size()) {
                    checkList.clear();
                    mSelect_image_class.setImageResource(R.drawable.checkbox_rect_60_off);
                    movingTimeAdapter.notifyDataSetChanged();
                } else {
                    mSelect_image_class.setImageResource(R.drawable.checkbox_rect_60_on);
                    checkList.clear();
                    for (int i = 0; i < mlist.size(); i++) {
                        AttMoveGetEnum amge = mlist.get(i);
                        if (amge.can_chose != 0)
                            checkList.add(mlist.get(i));
                    }
                    movingTimeAdapter.notifyDataSetChanged();
                }
            }
        };
    }

    @Override
    public void onClickRight() {
        Intent intent = new Intent();
        // Hands back the picked items in click order, or in list order after a header select-all.
        intent.putExtra("IntentData", (ArrayList<AttMoveGetEnum>) checkList);
        setResult(RESULT_OK, intent);
        finish();
    }

    private class MovingTimeAdapter extends RecyclerView.Adapter<MovingTimeItem> implements View.OnClickListener {

        @Override
        public MovingTimeItem onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MovingTimeItem(LayoutInflater.from(SelectTeacherTypeActivity.this).inflate(R.layout.item_moving_time, parent, false));
        }

        @Override
        public void onBindViewHolder(MovingTimeItem holder, int position) {
            AttMoveGetEnum amge = mlist.get(position);
            holder.setData(amge);
            // Non-pickable rows are disabled and greyed. A disabled view does not fire its click
            // listener, so the onClick below is not reached for them.
            if (amge.can_chose == 0) {
                holder.layout.setEnabled(false);
                holder.check.setImageResource(R.drawable.checkbox_rect_60_dis);
                holder.time.setTextColor(getResources().getColor(R.color.darkgrey));
            } else {
                holder.layout.setEnabled(true);
                holder.check.setImageResource(R.drawable.checkbox_rect_60_off);
                holder.time.setTextColor(getResources().getColor(R.color.common_text_black_color));
            }
            // The on image stays if any picked item has this id, otherwise the image chosen above
            // is restored. The loop does not run when checkList is empty.
            for (int i = 0; i < checkList.size(); i++) {
                if (amge.id == checkList.get(i).id) {
                    holder.check.setImageResource(R.drawable.checkbox_rect_60_on);
                    break;
                } else {
                    if (amge.can_chose == 0)
                        holder.check.setImageResource(R.drawable.checkbox_rect_60_dis);
                    else
                        holder.check.setImageResource(R.drawable.checkbox_rect_60_off);
                }
            }
            // onClick reads the position from this tag, and the full rebind after every change
            // keeps tags in step with positions.
            holder.layout.setTag(position);
            holder.layout.setOnClickListener(this);
        }

        @Override
        public int getItemCount() {
            return mlist.size();
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.select_main:
                    clickporsition = (int) v.getTag();
                    boolean isHasChose = false;
                    // Drops the first picked entry whose id matches the clicked item; any removal
                    // means not everything is picked, so the header turns off.
                    for (int i = 0; i < checkList.size(); i++) {
                        if (checkList.get(i).id == mlist.get(clickporsition).id) {
                            checkList.remove(i);
                            mSelect_image_class.setImageResource(R.drawable.checkbox_rect_60_off);
                            isHasChose = true;
                            break;
                        }
                    }
                    // Adding the item turns the header on once the picked count reaches
                    // can_choose.
                    if (!isHasChose) {
                        checkList.add(mlist.get(clickporsition));
                        if (checkList.size() == can_choose) {
                            mSelect_image_class.setImageResource(R.drawable.checkbox_rect_60_on);
                        }
                    }
                    // Full rebind so every row's tick matches checkList.
                    notifyDataSetChanged();
                    break;
            }
        }
    }

    private class MovingTimeItem extends RecyclerView.ViewHolder {
        private ImageView check;
        private TextView time;
        private RelativeLayout layout;

        public MovingTimeItem(View itemView) {
            super(itemView);
            check = (ImageView) itemView.findViewById(R.id.select_image);
            time = (TextView) itemView.findViewById(R.id.select_text);
            layout = (RelativeLayout) itemView.findViewById(R.id.select_main);
        }

        private void setData(AttMoveGetEnum enums) {
            time.setText(enums.name);
        }
    }
}
