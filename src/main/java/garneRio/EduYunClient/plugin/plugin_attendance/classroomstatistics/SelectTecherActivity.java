/*
 * Lets the user pick teachers in a three-column grid and hands the picks back to the caller. The
 * full list arrives in the "IntentData" extra and any earlier picks in "list". mlist, checkList
 * and can_choose are shared by the activity, the select-all header and the adapter. can_choose
 * counts the entries whose can_chose is nonzero, and the header checkbox shows "on" whenever
 * checkList holds that many entries. Tapping the right title button returns checkList as
 * "IntentData" with RESULT_OK.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.classroomstatistics;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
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

public class SelectTecherActivity extends BaseTitleActivity {
    private ImageView mSelect_image_class;
    private RecyclerView mRecycler;
    /**
     * Replaced in onCreate by the list from the intent; every row in the grid comes from this
     * list.
     */
    private List<AttMoveGetEnum> mlist = new ArrayList<>();
    /**
     * Holds the selected entries, compared with mlist by id and never by reference.
     */
    private List<AttMoveGetEnum> checkList = new ArrayList<>();
    private MovingTimeAdapter movingTimeAdapter;
    /**
     * Position of the row tapped last, read back from the tag on that row's layout.
     */
    private int clickporsition = -1;
    /**
     * Number of selectable entries. It is the target count that decides whether everything counts
     * as selected.
     */
    private int can_choose = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mlist = (List<AttMoveGetEnum>) getIntent().getSerializableExtra("IntentData");
        checkList = (List<AttMoveGetEnum>) getIntent().getSerializableExtra("list");
        // Example: for three entries with can_chose values 1, 0 and 2, can_choose becomes 2.
        if (mlist != null) {
            for (int i = 0; i < mlist.size(); i++) {
                if (mlist.get(i).can_chose != 0) {
                    can_choose++;
                }
            }
        }
        // A missing "list" extra becomes an empty list, so the size checks, clear and add calls
        // below always have a list to work on.
        if (checkList == null) {
            checkList = new ArrayList<>();
        }
        // The layout must be set before init, which looks up views inside it.
        setContentView(R.layout.activity_select_moving_time);
        init();
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle(R.string.select_teacher);
        setTitleRight(R.string.str_complete);
    }

    private void init() {
        View select_class_layout = findViewById(R.id.class_layout);
        select_class_layout.setVisibility(View.VISIBLE);
        select_class_layout.setOnClickListener(mUnDoubleClickListener);
        mSelect_image_class = (ImageView) findViewById(R.id.select_image_class);
        mRecycler = (RecyclerView) findViewById(R.id.recyclerView_moving_time_attendance);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        mRecycler.setLayoutManager(layoutManager);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);//屏蔽动画
        mRecycler.setItemAnimator(itemAnimator);
        movingTimeAdapter = new MovingTimeAdapter();
        mRecycler.setAdapter(movingTimeAdapter);
        // Only counts are compared. With can_choose 2 and two preselected entries the header
        // starts on. With no selectable entries any preselection is dropped.
        if(can_choose != 0) {
            if (checkList.size() == can_choose) {
                mSelect_image_class.setImageResource(R.drawable.checkbox_rect_60_on);
            } else {
                mSelect_image_class.setImageResource(R.drawable.checkbox_rect_60_off);
            }
        }else{
            checkList.clear();
            mSelect_image_class.setImageResource(R.drawable.checkbox_rect_60_off);
        }
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                // Acts as a select-all toggle. When everything is selected it clears the picks.
                // Otherwise it rebuilds checkList from scratch, so entries that were already
                // picked are not added twice.
                if (can_choose == checkList.size()) {
                    checkList.clear();
                    mSelect_image_class.setImageResource(R.drawable.checkbox_rect_60_off);
                    movingTimeAdapter.notifyDataSetChanged();
                }else {
                    mSelect_image_class.setImageResource(R.drawable.checkbox_rect_60_on);
                    checkList.clear();
                    for(int i=0;i<mlist.size();i++){
                        if(mlist.get(i).can_chose != 0) {
                            checkList.add(mlist.get(i));
                        }
                    }
                    movingTimeAdapter.notifyDataSetChanged();
                }
            }
        };
    }

    @Override
    public void onClickRight() {
        Intent intent = new Intent();
        // The cast sends the list through the Serializable form of putExtra, and the caller reads
        // it back under the same key.
        intent.putExtra("IntentData", (ArrayList) checkList);
        SelectTecherActivity.this.setResult(Activity.RESULT_OK, intent);
        finish();

    }

    /**
     * Binds mlist to grid cells and also listens for taps on each cell's select_main layout.
     */
    private class MovingTimeAdapter extends RecyclerView.Adapter<MovingTimeItem> implements View.OnClickListener {

        @Override
        public MovingTimeItem onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MovingTimeItem(LayoutInflater.from(SelectTecherActivity.this).inflate(R.layout.item_classroom_select_teacher, parent, false));
        }

        @Override
        public void onBindViewHolder(MovingTimeItem holder, int position) {
            AttMoveGetEnum data = mlist.get(position);
            holder.setData(data);
            // Entries with can_chose 0 get a disabled layout and a greyed box and text, so they
            // cannot be tapped.
            if (data.can_chose == 0) {
                holder.layout.setEnabled(false);
                holder.check.setImageResource(R.drawable.checkbox_rect_60_dis);
                holder.time.setTextColor(getResources().getColor(R.color.darkgrey));
            } else {
                holder.layout.setEnabled(true);
                holder.check.setImageResource(R.drawable.checkbox_rect_60_off);
                holder.time.setTextColor(getResources().getColor(R.color.common_text_black_color));
            }
            // Example: if an entry's id matches the second item in checkList, the box turns on and
            // the loop stops. If nothing matches, the box keeps the disabled or off image set
            // above.
            for (int j = 0; j < checkList.size(); j++) {
                if (data.id == checkList.get(j).id) {
                    holder.check.setImageResource(R.drawable.checkbox_rect_60_on);
                    break;
                } else {
                    if (data.can_chose == 0) {
                        holder.check.setImageResource(R.drawable.checkbox_rect_60_dis);
                    } else {
                        holder.check.setImageResource(R.drawable.checkbox_rect_60_off);
                    }
                }
            }
            // The position stored in the tag lets onClick find the tapped entry in mlist.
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
                    boolean isclick = false;
                    // Tapping toggles by id. A matching pick is removed and the header turns off.
                    // Otherwise the entry is added below.
                    for (int j = 0; j < checkList.size(); j++) {
                        if (checkList.get(j).id == mlist.get(clickporsition).id) {
                            checkList.remove(j);
                            mSelect_image_class.setImageResource(R.drawable.checkbox_rect_60_off);
                            isclick = true;
                            break;
                        }
                    }
                    if (!isclick) {
                        checkList.add(mlist.get(clickporsition));
                        // The header turns on only when this addition brings the count up to
                        // can_choose.
                        if (checkList.size() == can_choose) {
                            mSelect_image_class.setImageResource(R.drawable.checkbox_rect_60_on);
                        }
                    }
                    // A full rebind refreshes every checkbox, because a tap can also change how
                    // the header looks.
                    notifyDataSetChanged();
                    break;
            }
        }
    }

    private class MovingTimeItem extends RecyclerView.ViewHolder {
        private RelativeLayout layout;
        private ImageView check;
        private TextView time;

        public MovingTimeItem(View itemView) {
            super(itemView);
            check = (ImageView) itemView.findViewById(R.id.select_image);
            time = (TextView) itemView.findViewById(R.id.select_text);
            layout = (RelativeLayout) itemView.findViewById(R.id.select_main);
        }

        private void setData(AttMoveGetEnum data) {
            time.setText(data.name);
        }
    }

}
