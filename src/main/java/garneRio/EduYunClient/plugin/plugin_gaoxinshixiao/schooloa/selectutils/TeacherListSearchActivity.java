/*
 * An Android screen that searches teachers by typed text and lets the user tick them, then hands
 * the ticked ids back to the screen that opened it. Each non-empty edit resets the selection to
 * the list passed in the launching Intent and requests matching teachers. The first response
 * builds the adapter and the sticky-header list; later responses refill the same resultList that
 * the inner adapter reads. A snapshot of each row's checked state, taken after each load, is
 * compared with the live state on every tap to decide whether the exit button saves or cancels.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.selectutils;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.plugin.plugin_contact.adapter.BaseAdapter;
import garneRio.EduYunClient.plugin.plugin_contact.view.slidebar.DividerDecoration;
import garneRio.EduYunClient.plugin.plugin_contact.view.slidebar.SideBar;
import garneRio.EduYunClient.plugin.plugin_contact.view.slidebar.StickyRecyclerHeadersAdapter;
import garneRio.EduYunClient.plugin.plugin_contact.view.slidebar.StickyRecyclerHeadersDecoration;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.IsChangeList;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OATecherListResult;
import garneRio.EduYunClient.plugin.plugin_live.db.teacher.OnResultListener;
import garneRio.EduYunClient.ui.base.BaseActivity;

/**
 * Holds the state shared with the inner adapter: resultList for rows, selectedList for the ids to
 * return, and selectList for the post-load snapshot.
 */
public class TeacherListSearchActivity extends BaseActivity {

    private EditText search;
    private RecyclerView memberRecyclerView;
    private TextView contact_dialog;
    private SideBar contact_sidebar;
    private TeacherListAdapter mAdapter;
    private CheckBox mAllCheck;             //全选布局
    private RelativeLayout member_all_select;
    /**
     * Read from the "IntentData" extra, which defaults to true; when false, each new tick first
     * clears every other tick.
     */
    private boolean canChose;               //是否可以选择多个
    /**
     * Ids of ticked teachers, returned on save; replaced by the Intent's "selectList" extra at
     * start and again on every non-empty edit.
     */
    private List<SDEnum> selectedList = new ArrayList<>();
    private TextView exit;
    /**
     * True only when some row's checked state differs from the selectList snapshot; it decides
     * whether exit returns a result.
     */
    private boolean isChange = false;
    /**
     * Rows shown by the adapter, sorted by pinyin with rows whose initial is '#' moved to the end.
     */
    private List<OATecherListResult.OATecher> resultList = new ArrayList<>();
    /**
     * One entry per row of resultList, in the same order, holding uid and checked state as they
     * were right after the last load.
     */
    private List<IsChangeList> selectList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read before the views are set up, so selectedList and canChose are ready
        // before any listener can fire.
        getIntentData();
        setContentView(R.layout.activity_teacherlist_search);
        Window window = getWindow();
        if (null != window) {
            // The status bar is fitted to the search layout only when a window exists.
            setViewFitStatusBar(window, findViewById(R.id.layout_search));
            setLightStatusBar(true);
        }
        initView();
    }
    private void getIntentData() {
        selectedList = (List<SDEnum>)getIntent().getSerializableExtra("selectList");
        canChose = getIntent().getBooleanExtra("IntentData",true);
    }
    private void initView(){
        search = (EditText)findViewById(R.id.search);
        exit = (TextView) findViewById(R.id.exit);
        search.addTextChangedListener(new MyTextWatcher());
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no change the screen just finishes, so the caller gets the default canceled
                // result; otherwise selectedList goes back under "IntentData" with RESULT_OK.
                if (!isChange)
                    finish();
                else {
                    Intent intent = new Intent();
                    intent.putExtra("IntentData", (Serializable) selectedList);
                    setResult(RESULT_OK, intent);
                    finish();
                } 
            }
        });
        mAllCheck = (CheckBox) findViewById(R.id.all_check);
        // The all-select row stays hidden, but row clicks still set and clear mAllCheck.
        mAllCheck.setChecked(false);
        member_all_select = (RelativeLayout) findViewById(R.id.member_all_select);
        member_all_select.setVisibility(View.GONE);
        memberRecyclerView = (RecyclerView) findViewById(R.id.memberRecyclerView);
        contact_dialog = (TextView) findViewById(R.id.contact_dialog);
        contact_sidebar = (SideBar) findViewById(R.id.contact_sidebar);
        contact_sidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = mAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    memberRecyclerView.scrollToPosition(position);
                }
            }
        });
        contact_sidebar.setTextView(contact_dialog);
    }

    class MyTextWatcher implements TextWatcher   //输入框的监听器
    {
        @Override
        public void beforeTextChanged(final CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(final CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Empty text is ignored, so clearing the field keeps the last results on screen. A
            // non-empty edit drops ticks made on this screen by copying the Intent's list again
            // and resets isChange.
            if (!editable.toString().isEmpty()) {
                selectedList = new ArrayList<>((List<SDEnum>)getIntent().getSerializableExtra("selectList"));
                isChange = false;
                // The first search creates the adapter through the load below. Later ones go
                // through mAdapter.search, which calls the same load, and that load then takes its
                // refill branch.
                if(mAdapter != null){
                    mAdapter.search(editable.toString());
                }else{
                    getTeacherSelectListData(editable.toString());
                }
            }
        }
    }
    private void getTeacherSelectListData(String text) {
        // A null result shows errorInfo. An empty list changes nothing, so the old rows and
        // snapshot stay.
        showLoad();
        OATecherListResult.getOATecherListResult(this, text, new OnResultListener<OATecherListResult>() {
            @Override
            public void onResult(OATecherListResult result, String errorInfo) {
                dismissLoad();
                if (result == null) {
                    showMessage(errorInfo);
                } else {
                    if (result.list.size() > 0) {
                        if (mAdapter == null) {
                            // First load: fill, sort, move the '#' rows, mark ticked rows, then
                            // build the adapter and decorations once. mAdapter is non-null from
                            // then on, so later loads never reach this branch.
                            resultList.addAll(result.list);

                            // Ascending String order of getPinyin, so rows that share an initial
                            // end up next to each other under one sticky header.
                            Collections.sort(resultList, new Comparator<OATecherListResult.OATecher>() {

                                @Override
                                public int compare(OATecherListResult.OATecher teacher, OATecherListResult.OATecher t1) {
                                    return teacher.getPinyin().compareTo(t1.getPinyin());
                                }
                            });
                            // Each '#' row is removed and appended. j-- revisits the index because
                            // the next row shifted into it, and n-- stops before the moved tail.
                            // Example: [#a, b, #c] becomes [b, #c, #a], then [b, #a, #c], keeping
                            // pinyin order among the '#' rows.
                            for (int j = 0, n = resultList.size(); j < n; j++) {
                                if (resultList.get(j).getFirst() == '#') {
                                    OATecherListResult.OATecher teacher = resultList.get(j);
                                    resultList.remove(j);
                                    resultList.add(teacher);
                                    j--;
                                    n--;
                                }
                            }
                            // A row is ticked when its uid equals any id in selectedList; a
                            // repeated id just sets the same flag again.
                            if (selectedList.size() != 0) {
                                for (SDEnum sdEnum : selectedList) {
                                    for (int j = 0; j < resultList.size(); j++) {
                                        if (resultList.get(j).uid == sdEnum.id) {
                                            resultList.get(j).isChecked = true;
                                        }
                                    }
                                }
                            }
                            mAdapter = new TeacherListSearchActivity.TeacherListAdapter();
                            LinearLayoutManager mLayoutManager = new LinearLayoutManager(TeacherListSearchActivity.this);
                            memberRecyclerView.setLayoutManager(mLayoutManager);
                            memberRecyclerView.setHasFixedSize(true);
                            StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(mAdapter);
                            memberRecyclerView.addItemDecoration(headersDecor);
                            memberRecyclerView.addItemDecoration(new DividerDecoration(TeacherListSearchActivity.this));
                            memberRecyclerView.setAdapter(mAdapter);
                            contact_sidebar.setVisibility(View.VISIBLE);
                        } else {
                            // Later loads clear and refill the very list object the adapter reads.
                            // Ticks are marked before sorting, which is fine because the flag
                            // travels with each row object.
                            resultList.clear();
                            resultList.addAll(result.list);
                            for (SDEnum sdEnum : selectedList) {
                                for (int j = 0; j < resultList.size(); j++) {
                                    if (resultList.get(j).uid == sdEnum.id) {
                                        resultList.get(j).isChecked = true;
                                    }
                                }
                            }
                            Collections.sort(resultList, new Comparator<OATecherListResult.OATecher>() {
                                @Override
                                public int compare(OATecherListResult.OATecher teacher, OATecherListResult.OATecher t1) {
                                    return teacher.getPinyin().compareTo(t1.getPinyin());
                                }
                            });
                            for (int j=0, n = resultList.size(); j < n; j++) {
                                if (resultList.get(j).getFirst() == '#') {
                                    OATecherListResult.OATecher teacher = resultList.get(j);
                                    resultList.remove(j);
                                    resultList.add(teacher);
                                    j--;
                                    n--;
                                }
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                        // The snapshot is rebuilt from the final sorted order, so index i here
                        // matches row i in the click handler's comparison.
                        selectList = new ArrayList<>();
                        for (OATecherListResult.OATecher oaTecher : resultList) {
                            IsChangeList isChangeList = new IsChangeList();
                            isChangeList.id = oaTecher.uid;
                            isChangeList.isChecked = oaTecher.isChecked;
                            selectList.add(isChangeList);
                        }
                    }
                }
            }
        });
    }
    /**
     * Reads resultList directly instead of holding its own copy, so refilling that list and
     * notifying is enough to refresh it.
     */
    public class TeacherListAdapter extends BaseAdapter<TeacherListAdapter.TeacherListViewHolder> implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

        @Override
        public long getHeaderId(int i) {
            // The initial char widens to a long, e.g. 'A' gives 65, so consecutive rows with the
            // same initial share one header.
            return resultList.get(i).getFirst();
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {
            View view = LayoutInflater.from(TeacherListSearchActivity.this).inflate(R.layout.contact_header, viewGroup, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewholder, int position) {
            TextView textView = (TextView) viewholder.itemView;
            textView.setText(resultList.get(position).getFirst()+"");
        }

        /**
         * Linear scan; since rows are sorted by initial, the first match is the start of that
         * letter's section.
         */
        public int getPositionForSection(char letter) {
            String s = String.valueOf(letter);
            for (int i = 0; i < getItemCount(); i++) {
                if (resultList.get(i).getFirst() == letter) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions, so they change whenever the list is refilled.
            return position;
        }

        @Override
        public TeacherListViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(TeacherListSearchActivity.this).inflate(R.layout.item_teacher_select, viewGroup, false);
            return new TeacherListViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final TeacherListViewHolder holder, final int position) {
            holder.teacher_name.setText(resultList.get(position).name);
            // Ticked rows get black text and unticked rows gray, and the click handler applies the
            // same colors when it toggles.
            if (resultList.get(position).isChecked) {
                holder.mCheckBox.setChecked(true);
                holder.mCheckBox.setTextColor(Color.BLACK);
            } else {
                holder.mCheckBox.setChecked(false);
                holder.mCheckBox.setTextColor(getResources().getColorStateList(R.color.gray));
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toggle follows the checkbox as currently shown. Unticking removes
                    // entries in selectedList whose id equals this row's uid.
                    if (holder.mCheckBox.isChecked()) {
                        resultList.get(position).setChecked(false);
                        holder.mCheckBox.setChecked(false);
                        mAllCheck.setChecked(false);
                        holder.mCheckBox.setTextColor(getResources().getColorStateList(R.color.gray));
                        for (int i = 0; i < selectedList.size(); i++) {
                            if (selectedList.get(i).id == resultList.get(position).uid) {
                                selectedList.remove(i);
                            }
                        }
                    } else {
                        //如果只能选择一个则清空,不然就正常添加一个
                        if (!canChose) {
                            selectedList.clear();
                            for (int i = 0; i < resultList.size(); i++) {
                                resultList.get(i).isChecked = false;
                            }
                        }
                        // Only the id is set on the new entry.
                        SDEnum sdEnum = new SDEnum();
                        sdEnum.id = resultList.get(position).uid;
                        selectedList.add(sdEnum);
                        resultList.get(position).setChecked(true);
                        holder.mCheckBox.setChecked(true);
                        holder.mCheckBox.setTextColor(Color.BLACK);
                        // The all-select box is ticked once the count of selected ids equals the
                        // row count, e.g. 3 ids for 3 rows.
                        if (selectedList.size() == resultList.size()) {
                            mAllCheck.setChecked(true);
                        }
                    }
                    // isChange is recomputed from scratch, so ticking and then unticking the same
                    // row matches the snapshot again and the button shows cancel.
                    isChange = false;
                    for (int i = 0; i < resultList.size(); i++) {
                        if (selectList.get(i).isChecked != resultList.get(i).isChecked) {
                            isChange = true;
                        }
                    }
                    if (isChange)
                        exit.setText(R.string.str_save);
                    else
                        exit.setText(R.string.str_cancel);
                    // Rebinds every row so rows cleared in single-select mode show as unticked.
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @Override
        public int getItemCount() {
            return resultList.size();
        }

        /**
         * Flips the all-select box to its opposite state.
         */
        public void onItemChecked() {
            mAllCheck.setChecked(!mAllCheck.isChecked());
        }

        /**
         * Caches the name view and checkbox so binding does not look them up on every scroll.
         */
        public class TeacherListViewHolder extends RecyclerView.ViewHolder {

            private TextView teacher_name;
            private CheckBox mCheckBox;

            public TeacherListViewHolder(View itemView) {
                super(itemView);
                teacher_name = (TextView) itemView.findViewById(R.id.teacher_name);
                mCheckBox = (CheckBox) itemView.findViewById(R.id.contact_checkbox);
            }
        }

        //根据搜索结果来变动状态
        public void search(String text) {
            // Runs a fresh load for the text; because the adapter already exists, the response
            // refills resultList and notifies.
            getTeacherSelectListData(text);
        }
    }
}
