/*
 * Lists the class periods from the "IntentData" extra as checkable rows and returns the checked
 * ones as "IntentData" when the title bar's right button is pressed. The checked set starts from
 * the "list" extra, or empty, and the adapter shares it between binding, which draws the check
 * icons, and its click handler, which edits it and redraws every row.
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
import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ListUtil;

/**
 * 上课时段的选择类
 */

public class ClassroomSelectDateActivity extends BaseTitleActivity {
    /**
     * Every period to show, as sent by the caller.
     */
    private List<SDEnum> mlist = new ArrayList<>();
    private MovingTimeAdapter movingTimeAdapter;
    /**
     * Position of the row clicked last, read from the row's tag.
     */
    private int clickporsition = -1;
    /**
     * Checked periods, returned unchanged by onClickRight.
     */
    private List<SDEnum> checkList;

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleRight(R.string.str_complete);
        setTitleMiddle(R.string.select_time_interval);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mlist = (List<SDEnum>) getIntent().getSerializableExtra("IntentData");
        checkList = (List<SDEnum>) getIntent().getSerializableExtra("list");
        if (checkList == null) {
            // No "list" extra means nothing starts checked.
            checkList = new ArrayList<>();
        }
        setContentView(R.layout.activity_select_moving_time);
        init();
    }

    private void init() {

        // The class section of the layout is hidden, so this screen shows only the period list.
        findViewById(R.id.class_layout).setVisibility(View.GONE);
        RecyclerView recyclerView1 = (RecyclerView) findViewById(R.id.recyclerView_moving_time_attendance);
        recyclerView1.setLayoutManager(new LinearLayoutManager(this));
        DefaultItemAnimator itemAnimator1 = new DefaultItemAnimator();
        // Change animations are off, so the full redraw after each click shows no change
        // animation.
        itemAnimator1.setSupportsChangeAnimations(false);
        recyclerView1.setItemAnimator(itemAnimator1);
        movingTimeAdapter = new MovingTimeAdapter();
        recyclerView1.setAdapter(movingTimeAdapter);
    }

    @Override
    public void onClickRight() {
        Intent intent = new Intent();
        // Returns the checked list with RESULT_OK, even when it is empty.
        intent.putExtra("IntentData", (ArrayList) checkList);
        setResult(RESULT_OK, intent);
        finish();
    }

    private class MovingTimeAdapter extends RecyclerView.Adapter<MovingTimeItem> implements View.OnClickListener {

        @Override
        public MovingTimeItem onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(ClassroomSelectDateActivity.this).inflate(R.layout.item_moving_time, parent, false);
            return new MovingTimeItem(view);
        }

        @Override
        public void onBindViewHolder(MovingTimeItem holder, int position) {
            holder.setData(mlist.get(position));
            // A row shows as checked if any checked entry has its id; the loop sets the off icon
            // on each miss and stops at the first match.
            if (!ListUtil.isEmpty(checkList)) {
                //选择过选中
                for (int i = 0; i < checkList.size(); i++) {
                    if (checkList.get(i).id == mlist.get(position).id) {
                        holder.check.setImageResource(R.drawable.checkbox_rect_60_on);
                        break;
                    } else {
                        holder.check.setImageResource(R.drawable.checkbox_rect_60_off);
                    }
                }
            } else {
                holder.check.setImageResource(R.drawable.checkbox_rect_60_off);
            }

            // The position is stored as the tag so the shared click handler knows which row was
            // hit.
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
                    boolean isCheck = false;
                    //已经选择的复选款的
                    for (int i = 0; i < checkList.size(); i++) {
                        if (checkList.get(i).id == mlist.get(clickporsition).id) {
                            checkList.remove(i);
                            isCheck = true;
                            break;
                        } else {
                            if (checkList.size() >= 1) {
                                checkList.remove(0);
                            }
                        }
                    }
                    // The clicked period was not found, so it is added as checked.
                    if (isCheck == false) {
                        checkList.add(mlist.get(clickporsition));
                    }
                    // Every row is redrawn because clearing an earlier entry can change another
                    // row's icon.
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

        /**
         * Binds only the name; the check icon is set in onBindViewHolder.
         */
        private void setData(SDEnum AttMoveGetEnum) {
            time.setText(AttMoveGetEnum.name);
        }
    }
}
