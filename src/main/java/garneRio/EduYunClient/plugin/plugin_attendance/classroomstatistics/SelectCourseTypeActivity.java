/*
 * Lets the user tick course types from a list passed in the launching intent and hands the ticked
 * ones back. Selection is kept only as a set of ids in mSelect. The incoming preselected list
 * seeds it, row clicks and the header toggle add or remove ids, and each row's tick and the
 * header's all-selected state are read back from that set. When no types arrive, a dialog is shown
 * instead of the list and the screen closes once it is dismissed. The right title action returns
 * the ticked items, in list order, under the key they arrived with.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.classroomstatistics;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArraySet;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ListUtil;
import garneRio.EduYunClient.util.MyTextUtils;

/**
 * 选择课程类型
 */
public class SelectCourseTypeActivity extends BaseTitleActivity {
    private ImageView select_view;
    private TextView select_all;
    /**
     * Created in initLayout; selectAll and clearAll notify it, so they must not run before the
     * list has been built.
     */
    private MovingClassAdapter mAdapter;
    /**
     * Ids of the ticked types. Because it is keyed by id, items sharing an id are ticked together,
     * and preselected ids that match no item stay in the set but are never returned.
     */
    private final Set<Long> mSelect = new ArraySet<>();
    private final List<SDEnum> itemDatas = new ArrayList<>();

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle(R.string.course_type);
        setTitleRight(R.string.str_complete);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Intent data is read before the layout is set so the empty check below can decide whether
        // the list is built at all.
        getIntentData();
        setContentView(R.layout.activity_select_moving_time);
        // With nothing to choose, initLayout is skipped and the view fields stay null; no path
        // calls updateAll in that case.
        if (ListUtil.isEmpty(itemDatas)) {
            noAtt();
            return;
        }
        initLayout();
    }

    private void getIntentData() {
        // A missing extra leaves itemDatas empty, which leads to the dialog in onCreate.
        List<SDEnum> courseTypeList = (List<SDEnum>) getIntent().getSerializableExtra("IntentData");
        if (courseTypeList != null) {
            itemDatas.addAll(courseTypeList);
        }
        // Only the ids of the preselected items are kept, so they are later matched to itemDatas
        // by id.
        List<SDEnum> list = (List<SDEnum>) getIntent().getSerializableExtra("list");//选中项
        if (list != null) {
            for (SDEnum anEnum : list) {
                mSelect.add(anEnum.id);
            }
        }
    }

    private void noAtt() {
        String msg = getString(R.string.tips_no_course_type_select);
        // Finishing from the dismiss listener closes the screen however the dialog goes away,
        // without setting a result.
        CommonDialog.Build(this).setMessage(msg).setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        }).showclose();
    }

    private void updateAll() {
        MyTextUtils.updateSelectAllState(isAll(), select_all, select_view);
    }

    /**
     * True only when the list is non-empty and the id of every item is among the selected ids.
     * An empty list never counts as all selected.
     */
    public boolean isAll() {
        if (itemDatas.isEmpty()) {
            return false;
        }
        for (SDEnum type : itemDatas) {
            if (!mSelect.contains(type.id)) {
                return false;
            }
        }
        return true;
    }

    private void initLayout() {
        select_view = (ImageView) findViewById(R.id.select_image_class);
        select_all = (TextView) findViewById(R.id.select_text);
        View view = findViewById(R.id.class_layout);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header acts as a toggle: with 3 items and 2 ticked, one click ticks the
                // third; a second click, now that all are ticked, clears the set.
                if (isAll()) {
                    clearAll();
                } else {
                    selectAll();
                }
                updateAll();
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView_moving_time_attendance);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        DefaultItemAnimator animator = new DefaultItemAnimator();
        // Rebinds that only flip a tick image then run without the default change animation.
        animator.setSupportsChangeAnimations(false);
        recyclerView.setItemAnimator(animator);
        mAdapter = new MovingClassAdapter();
        recyclerView.setAdapter(mAdapter);
        // Sets the header to match the preselected ids passed in.
        updateAll();
    }

    @Override
    public void onClickRight() {
        Intent intent = new Intent();
        ArrayList<SDEnum> dataList = new ArrayList<>();
        // Walks itemDatas rather than mSelect, so the result keeps list order, holds full items
        // and skips ids that match no item.
        for (SDEnum type : itemDatas) {
            if (mSelect.contains(type.id)) {
                dataList.add(type);
            }
        }
        intent.putExtra("IntentData", dataList);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void selectAll() {
        for (SDEnum type : itemDatas) {
            mSelect.add(type.id);
        }
        // The false payload sends each row to the payload branch of onBindViewHolder, which
        // refreshes only the tick.
        mAdapter.notifyItemRangeChanged(0, mAdapter.getItemCount(), false);
    }

    private void clearAll() {
        mSelect.clear();
        mAdapter.notifyItemRangeChanged(0, mAdapter.getItemCount(), false);
    }

    private class MovingClassAdapter extends RecyclerView.Adapter<CourseTypeHolder> {

        @Override
        public CourseTypeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(SelectCourseTypeActivity.this).inflate(R.layout.view_select_course_type_recycler_item, parent, false);
            return new CourseTypeHolder(view);
        }

        @Override
        public void onBindViewHolder(CourseTypeHolder holder, int position, List<Object> payloads) {
            // A full bind attaches the item and sets its text; a payload bind reuses the attached
            // item and only re-reads its tick from mSelect.
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
            } else {
                holder.updateSelected();
            }
        }

        @Override
        public void onBindViewHolder(CourseTypeHolder holder, int position) {
            holder.type = itemDatas.get(position);
            holder.text.setText(holder.type.name);
            holder.updateSelected();
        }

        @Override
        public int getItemCount() {
            return itemDatas.size();
        }
    }

    private class CourseTypeHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView text;

        public ImageView select;

        /**
         * Set on each full bind and null until then, which is why onClick and updateSelected
         * return early on null.
         */
        public SDEnum type;

        private CourseTypeHolder(View view) {
            super(view);
            select = (ImageView) view.findViewById(R.id.select_image);
            text = (TextView) view.findViewById(R.id.select_text);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (type == null) {
                return;
            }
            // Toggles the id and updates only this row's image directly, without notifying the
            // adapter, then refreshes the header.
            if (mSelect.contains(type.id)) {
                mSelect.remove(type.id);
                select.setSelected(false);
            } else {
                mSelect.add(type.id);
                select.setSelected(true);
            }
            updateAll();
        }

        public void updateSelected() {
            if (type == null) {
                return;
            }
            select.setSelected(mSelect.contains(type.id));
        }
    }
}
