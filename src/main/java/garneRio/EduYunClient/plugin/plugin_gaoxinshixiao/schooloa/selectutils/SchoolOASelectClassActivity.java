/*
 * Lets the user pick classes grouped by grade and hands the picks back to the calling screen.
 * onCreate reads the selection mode and any already chosen class ids, starts a request for the
 * grade and class list, and builds the expandable list. When the response arrives it fills
 * oaGradeList, the shared state that the adapter draws and that the click handlers change through
 * each grade's selectClassIds. Mode 0 allows one class in the whole list; any other mode allows
 * many and shows per-grade and select-all checkboxes. The title bar's complete button sends the
 * picked classes back as the result.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.selectutils;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.bean.UserDateBean;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAClassListBean;
import garneRio.EduYunClient.plugin.plugin_live.db.teacher.OnResultListener;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ListUtil;
import garneRio.EduYunClient.util.MyTextUtils;

public class SchoolOASelectClassActivity extends BaseTitleActivity {
    /**
     * Select-all indicator views; checkAll refreshes them through MyTextUtils after every
     * selection change.
     */
    private ImageView allImage;
    private TextView allText;

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_select_class);
        setDefaultBack();
        setTitleRight(R.string.str_complete);
    }

    /**
     * Builds the result from each grade's selectClassIds rather than from the views, so it
     * reflects the model even for collapsed grades.
     */
    @Override
    public void onClickRight() {
        super.onClickRight();
        Intent intent = new Intent();
        ArrayList<SDEnum> selectClass = new ArrayList<>();
        for (OAClassListBean.OAGrade oaGrade :
                oaGradeList) {
            for (SDEnum sdEnum :
                    oaGrade.list) {
                if (oaGrade.selectClassIds.contains(sdEnum.id)) {
                    // A new SDEnum is built so that prefixing the grade name does not change the
                    // object the list keeps showing; e.g. grade "Grade 1" and class "Class 2" give
                    // the name "Grade 1Class 2".
                    SDEnum verbose = new SDEnum();
                    verbose.id = sdEnum.id;
                    verbose.name = oaGrade.name + sdEnum.name;
                    selectClass.add(verbose);
                }
            }
        }
        // With nothing picked a prompt is shown and the screen stays open instead of returning an
        // empty result.
        if (selectClass.isEmpty()) {
            showMessage(R.string.select_class_please);
            return;
        }
        // The same "IntentData" key that brought in a HashSet of ids now carries an ArrayList of
        // SDEnum back to the caller.
        intent.putExtra("IntentData", selectClass);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Holds only grades that have at least one class; filled once by the load callback, read by
     * the adapter and changed by the click handlers.
     */
    private List<OAClassListBean.OAGrade> oaGradeList = new ArrayList<>();
    private SelectExListAdapter mAdapter;
    /**
     * Sent as the "key" field of the class list request; it stays "" in this screen.
     */
    private String key_code = "";

    /**
     * From the "SELECT_TYPE" extra, default 0; 0 means single choice with the group checkboxes,
     * counts and select-all row hidden, and any other value means multiple choice.
     */
    private int select_type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        select_type = getIntent().getIntExtra("SELECT_TYPE", 0);
        // May be null when the caller passes no ids; initData checks for null before using it.
        @SuppressWarnings("unchecked")
        HashSet<Long> selectClassIds = (HashSet<Long>) getIntent().getSerializableExtra("IntentData");
        setContentView(R.layout.activity_schooloa_selectclass);
        initData(selectClassIds);
        initView();
    }

    private void initData(final HashSet<Long> selectClassIds) {
        final List<OAClassListBean.OAGrade> infolist = new ArrayList<>();
        try {
            JSONObject object = new JSONObject();
            // The request body is filled with identity fields by UserDateBean first, then the key.
            UserDateBean.updateAlldate(object, BaseData.getInstance(this).getIdentity());
            object.put("key", key_code);
            showLoad();
            OAClassListBean.getOAClassBean(this, object, new OnResultListener<OAClassListBean>() {
                @Override
                public void onResult(OAClassListBean result, String errMsg) {
                    // The loading indicator is closed before the result is checked, so it also
                    // goes away on failure.
                    dismissLoad();
                    if (result == null) {
                        showMessage(errMsg);
                        return;
                    }
                    // Each grade is copied into a fresh OAGrade: null classes are skipped, and a
                    // grade whose class list is null, empty or holds only nulls is dropped. Only
                    // ids that appear both in the passed set and in this grade are preselected, so
                    // ids the server no longer lists are not returned later.
                    for (int i = 0; i < result.list.size(); i++) {
                        OAClassListBean.OAGrade item = new OAClassListBean.OAGrade();
                        item.name = result.list.get(i).name;
                        item.id = result.list.get(i).id;
                        List<SDEnum> classList = result.list.get(i).list;
                        if (!ListUtil.isEmpty(classList)) {
                            for (int j = 0; j < classList.size(); j++) {
                                SDEnum classItem = classList.get(j);
                                if (classItem != null) {
                                    item.list.add(classItem);
                                    if (selectClassIds != null && selectClassIds.contains(classItem.id)) {
                                        item.selectClassIds.add(classItem.id);
                                    }
                                }
                            }
                            if (item.list.size() > 0) {
                                infolist.add(item);
                            }
                        }
                    }
                    // With no usable grade a dialog explains this, and closing it finishes the
                    // activity, since there is nothing to pick.
                    if (ListUtil.isEmpty(infolist) || infolist.size() == 0) {
                        CommonDialog.Build(SchoolOASelectClassActivity.this)
                                .setMessage(getString(R.string.tips_no_classed_select))
                                .setDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        finish();
                                    }
                                })
                                .showclose();
                    } else {
                        oaGradeList.addAll(infolist);
                        mAdapter.notifyDataSetChanged();
                        // Preselected ids may already cover every class, so the select-all
                        // indicator is refreshed after loading.
                        checkAll();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        // Select-all only makes sense with multiple choice, so the row is hidden in mode 0.
        findViewById(R.id.select_class_all).setVisibility(select_type == 0 ? View.GONE : View.VISIBLE);
        findViewById(R.id.select_class_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickAll();
            }
        });

        allImage = (ImageView) findViewById(R.id.select_class_all_image);
        allText = (TextView) findViewById(R.id.select_class_all_text);

        ExpandableListView listView = (ExpandableListView) findViewById(R.id.edu_noticeChoseClass_List);
        listView.setGroupIndicator(null);
        mAdapter = new SelectExListAdapter();
        listView.setAdapter(mAdapter);
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                clickClass(groupPosition, childPosition);
                // Returning false leaves the list's own click handling in place after the
                // selection is toggled.
                return false;
            }
        });
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning false keeps the default expand and collapse on a grade tap.
                return false;
            }
        });
        // Before data arrives the list is empty, so isAllSelect is false and the indicator starts
        // unchecked.
        checkAll();
    }

    /**
     * Reads oaGradeList directly; ids are plain positions and not stable, so every change is
     * followed by notifyDataSetChanged.
     */
    public class SelectExListAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return oaGradeList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return oaGradeList.get(groupPosition).list.size();
        }

        @Override
        public OAClassListBean.OAGrade getGroup(int groupPosition) {
            return oaGradeList.get(groupPosition);
        }

        @Override
        public SDEnum getChild(int groupPosition, int childPosition) {
            return oaGradeList.get(groupPosition).list.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        class GradeHolder {
            private TextView GradeName;
            private ImageView goupCheck;
            private TextView number;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GradeHolder holder;
            if (convertView == null) {
                holder = new GradeHolder();
                convertView = LayoutInflater.from(SchoolOASelectClassActivity.this).inflate(R.layout.choseclass_list_adapter_group_layout, parent, false);
                holder.GradeName = (TextView) convertView.findViewById(R.id.eduNotice_choseClass_list_groupText);
                holder.goupCheck = (ImageView) convertView.findViewById(R.id.eduNotice_choseClass_list_groupCheckbox);
                // The listener is attached once when the row is inflated; it reads the position
                // from the tag set on each bind, because a recycled row can show a different
                // grade.
                holder.goupCheck.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Integer position = (Integer) v.getTag();
                        if (position != null) {
                            clickGroup(position);
                        }
                    }
                });
                holder.number = (TextView) convertView.findViewById(R.id.data_num);
                convertView.setTag(holder);
            } else {
                holder = (GradeHolder) convertView.getTag();
            }

            holder.goupCheck.setVisibility(select_type == 0 ? View.GONE : View.VISIBLE);
            holder.number.setVisibility(select_type == 0 ? View.GONE : View.VISIBLE);

            OAClassListBean.OAGrade item = oaGradeList.get(groupPosition);
            holder.goupCheck.setTag(groupPosition);

            holder.GradeName.setText(item.name);
            // A checked box appears when the grade reports isSelect; the count text, built by
            // getSelectSizeText from selected and total class counts, shows only while the grade
            // is not fully selected.
            if (item.isSelect()) {
                holder.goupCheck.setImageResource(R.drawable.checkbox_rect_60_on);
                if (item.isAllSelect()) {
                    holder.number.setText("");
                } else {
                    holder.number.setText(MyTextUtils.getSelectSizeText(item.selectClassIds.size(), item.list.size()));
                }
            } else {
                holder.goupCheck.setImageResource(R.drawable.checkbox_rect_60_off);
                holder.number.setText("");
            }
            return convertView;
        }

        class ClassHolder {
            private TextView className;
            private ImageView itemCheck;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ClassHolder holder;
            if (convertView == null) {
                holder = new ClassHolder();
                convertView = LayoutInflater.from(SchoolOASelectClassActivity.this).inflate(R.layout.choseclass_list_adapter_item_layout, parent, false);
                holder.className = (TextView) convertView.findViewById(R.id.eduNotice_choseClass_list_itemText);
                // This default colour is set at inflation and then overwritten on every bind
                // below.
                holder.className.setTextColor(getResources().getColor(R.color.app_text_color_content));
                holder.itemCheck = (ImageView) convertView.findViewById(R.id.eduNotice_choseClass_list_itemCheckbox);
                convertView.setTag(holder);
            } else {
                holder = (ClassHolder) convertView.getTag();
            }

            OAClassListBean.OAGrade oaGrade = oaGradeList.get(groupPosition);

            SDEnum item = oaGrade.list.get(childPosition);
            holder.className.setText(item.name);
            // Selection is looked up by id in the grade's set, so the check mark follows the
            // model, not the recycled view.
            if (oaGrade.selectClassIds.contains(item.id)) {
                holder.itemCheck.setImageResource(R.drawable.checkbox_rect_60_on);
                holder.className.setTextColor(getResources().getColor(R.color.blacktext));
            } else {
                holder.itemCheck.setImageResource(R.drawable.checkbox_rect_60_off);
                holder.className.setTextColor(getResources().getColor(R.color.app_text_color_content));
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * Toggles a whole grade: if it reports isSelect, all its selected ids are cleared, otherwise
     * every class id in it is added. Only reachable in multiple-choice mode, since the group
     * checkbox is hidden in mode 0.
     */
    private void clickGroup(int position) {
        OAClassListBean.OAGrade group = oaGradeList.get(position);
        if (group.isSelect()) {
            group.selectClassIds.clear();
        } else {
            for (SDEnum item :
                    group.list) {
                group.selectClassIds.add(item.id);
            }
        }
        mAdapter.notifyDataSetChanged();
        checkAll();
    }


    /**
     * Tapping a selected class deselects it in both modes. Tapping an unselected class in mode 0
     * first clears every grade, e.g. with class A of grade 1 selected, tapping class B of grade 2
     * leaves only B selected.
     */
    private void clickClass(int groupPosition, int childPosition) {
        OAClassListBean.OAGrade group = oaGradeList.get(groupPosition);
        SDEnum classVerbose = group.list.get(childPosition);

        if (group.selectClassIds.contains(classVerbose.id)) {
            group.selectClassIds.remove(classVerbose.id);
            checkAll();
        } else {
            if (select_type == 0) {
                for (OAClassListBean.OAGrade grade :
                        oaGradeList) {
                    grade.selectClassIds.clear();
                }
                if (group.selectClassIds.size() < 1) {
                    group.selectClassIds.add(classVerbose.id);
                }
            } else {
                group.selectClassIds.add(classVerbose.id);
            }
            checkAll();
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * If every grade is fully selected all selections are cleared; otherwise every class of every
     * grade is added, so a partial selection becomes full. An empty list leaves everything
     * unchanged.
     */
    private void clickAll() {
        boolean isAllSelect = isAllSelect();
        if (oaGradeList.size() > 0) {
            for (OAClassListBean.OAGrade grade :
                    oaGradeList) {
                if (isAllSelect) {
                    grade.selectClassIds.clear();
                } else {
                    for (SDEnum classVerbose :
                            grade.list) {
                        grade.selectClassIds.add(classVerbose.id);
                    }
                }
            }
            mAdapter.notifyDataSetChanged();
            checkAll();
        }
    }

    /**
     * True only when the list is non-empty and each grade reports isAllSelect; an empty list gives
     * false, which keeps the indicator off before loading.
     */
    private boolean isAllSelect() {
        if (oaGradeList.size() > 0) {
            for (OAClassListBean.OAGrade grade :
                    oaGradeList) {
                if (!grade.isAllSelect()) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Called after each selection change and after loading so the select-all row matches the
     * model.
     */
    private void checkAll() {
        MyTextUtils.updateSelectAllState(isAllSelect(), allText, allImage);
    }

}
