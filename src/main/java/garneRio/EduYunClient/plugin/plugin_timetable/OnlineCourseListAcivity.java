/*
 * Lists one child's course-choice arrangements and routes taps to the screen for each
 * arrangement's status. onCreate settles the student uid, builds a RecyclerView in code and calls
 * loadList. loadList fetches through ChooseListEntity.getChooseCourseList and refills the shared
 * list that CourseAdapter reads. Each CourseHolder binds one item's status label, title and times,
 * and on a tap opens the target screen with the arrangement id and the student uid.
 */
package garneRio.EduYunClient.plugin.plugin_timetable;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_timetable.bean.ChooseListEntity;
import garneRio.EduYunClient.plugin.plugin_timetable.bean.ChooseListRequestEntity;
import garneRio.EduYunClient.plugin.plugin_timetable.bean.MoveChild;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 * The course-choice arrangements of one child ("IntentData" holds the MoveChild; without it the
 * signed-in child is used). Tapping one opens the pre-choice view, the choosing screen or the
 * result by its status, as the search screen does; the title's right button opens that search.
 */
public class OnlineCourseListAcivity extends BaseTitleActivity {
    /**
     * Backing list of the adapter; it is refilled in place so the adapter keeps the same
     * reference.
     */
    private final List<ChooseListEntity.MoveChooseItem> mList = new ArrayList<>();
    /**
     * Set once in onCreate and reused for the request, the search extra and every item's extras.
     */
    private long mStudentUid;
    private CourseAdapter mAdapter;

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle(R.string.str_choose_moving_course);
        setTitleRight(R.string.str_search);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MoveChild child = (MoveChild) getIntent().getSerializableExtra("IntentData");
        // Without an IntentData extra, the signed-in identity's uid_child is used.
        mStudentUid = child != null ? child.student_uid : BaseData.getInstance(this).getIdentity().uid_child;
        // The list is built in code and becomes the whole content view.
        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is created before loadList runs, so the callback can notify it.
        recyclerView.setAdapter(mAdapter = new CourseAdapter());
        setContentView(recyclerView);
        loadList();
    }

    private void loadList() {
        BaseData baseData = BaseData.getInstance(this);
        ChooseListRequestEntity request = new ChooseListRequestEntity();
        // uid comes from BaseData itself, while school, role and class come from its identity.
        request.uid = baseData.uid;
        request.school_id = baseData.getIdentity().school_id;
        request.user_type = baseData.getIdentity().user_type;
        request.class_id = baseData.getIdentity().class_id;
        request.student_uid = mStudentUid;
        request.txt = "";
        // showLoad is paired with dismissLoad at the top of the callback, so both outcomes end the
        // loading state.
        showLoad();
        ChooseListEntity.getChooseCourseList(this, request, new OnNetRequestListener<ChooseListEntity>() {
            @Override
            public void onRequest(ChooseListEntity entity, String msg) {
                dismissLoad();
                // A null entity is a failure; the message is shown and the list keeps its earlier
                // contents.
                if (entity == null) {
                    showMessage(msg);
                    return;
                }
                // Clearing first keeps a repeated load from duplicating rows.
                mList.clear();
                if (entity.list != null)
                    mList.addAll(entity.list);
                mAdapter.notifyDataSetChanged();
                // An empty result still refreshes the list and then shows a no-data message.
                if (mList.isEmpty())
                    showMessage(R.string.str_no_data);
            }
        });
    }

    @Override
    public void onClickRight() {
        // The search screen gets the uid under the key student_id, whereas item taps use
        // student_uid.
        startActivity(new Intent(this, OnlineCourseSearchActivity.class).putExtra("student_id", mStudentUid));
    }

    private class CourseAdapter extends RecyclerView.Adapter<CourseHolder> {
        @Override
        public CourseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CourseHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_online_course_search, parent, false));
        }

        @Override
        public void onBindViewHolder(CourseHolder holder, int position) {
            holder.bind(mList.get(position));
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }
    }

    private class CourseHolder extends RecyclerView.ViewHolder {
        private final TextView status, title, preTime, chooseTime;
        private ChooseListEntity.MoveChooseItem item;

        CourseHolder(View itemView) {
            super(itemView);
            status = (TextView) itemView.findViewById(R.id.tv_status_name);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            preTime = (TextView) itemView.findViewById(R.id.tv_pre_time);
            chooseTime = (TextView) itemView.findViewById(R.id.tv_choose_time);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Guards a tap that arrives before the first bind.
                    if (item == null)
                        return;
                    // Status 0 opens the pre-choice view, 2 opens the result, and any other value
                    // (for example 1) opens the choosing screen.
                    Class<?> target = item.status == 0 ? PreChooseCourseActivity.class
                            : item.status == 2 ? CheckChooseResultActivity.class : MovingCourseAcitivity.class;
                    Intent intent = new Intent(OnlineCourseListAcivity.this, target);
                    intent.putExtra("arrange_id", item.arrange_id);
                    intent.putExtra("student_uid", mStudentUid);
                    startActivity(intent);
                }
            });
        }

        void bind(ChooseListEntity.MoveChooseItem item) {
            this.item = item;
            // The label and background follow the same three-way split as the tap target.
            if (item.status == 0) {
                status.setText(R.string.choose_pre);
                status.setBackgroundResource(R.drawable.shaoe_choose_course_pre);
            } else if (item.status == 2) {
                status.setText(R.string.choose_course_end);
                status.setBackgroundResource(R.drawable.shape_choose_course_end);
            } else {
                status.setText(R.string.choosing_course);
                status.setBackgroundResource(R.drawable.shape_choosing_course);
            }
            title.setText(item.arrange_name);
            // A row with an empty time is hidden, though its text is still set.
            preTime.setVisibility(TextUtils.isEmpty(item.view_time) ? View.GONE : View.VISIBLE);
            preTime.setText(getString(R.string.choose_pre_time, item.view_time));
            chooseTime.setVisibility(TextUtils.isEmpty(item.choose_time) ? View.GONE : View.VISIBLE);
            chooseTime.setText(getString(R.string.choose_time, item.choose_time));
        }
    }
}
