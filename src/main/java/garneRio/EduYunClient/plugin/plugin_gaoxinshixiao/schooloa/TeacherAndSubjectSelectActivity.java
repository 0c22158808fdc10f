/*
 * Lets the user pick one or more teachers from a list loaded through OATecherListResult and
 * returns the pick to the caller. The list is sorted by pinyin, with entries whose initial is '#'
 * moved to the end, and shown in a RecyclerView with sticky letter headers and a side letter bar
 * for jumping. Each selection is held twice: as the isChecked flag on each OATecher in resultList
 * and as id entries in selectedList. Loading, the search screen's result, select-all and row taps
 * all keep the two in step. form.muti_chose decides multi or single choice, and form.is_ness
 * decides whether an empty pick may be returned from the right title button.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.plugin.plugin_contact.adapter.BaseAdapter;
import garneRio.EduYunClient.plugin.plugin_contact.view.slidebar.DividerDecoration;
import garneRio.EduYunClient.plugin.plugin_contact.view.slidebar.SideBar;
import garneRio.EduYunClient.plugin.plugin_contact.view.slidebar.StickyRecyclerHeadersAdapter;
import garneRio.EduYunClient.plugin.plugin_contact.view.slidebar.StickyRecyclerHeadersDecoration;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAForm;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OATecherListResult;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.selectutils.TeacherListSearchActivity;
import garneRio.EduYunClient.plugin.plugin_live.db.teacher.OnResultListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.MyTextUtils;
import garneRio.EduYunClient.util.PinyinUtils;

public class TeacherAndSubjectSelectActivity extends BaseTitleActivity {

    private TeacherListAdapter mAdapter;

    private RecyclerView memberRecyclerView;
    private TextView contact_dialog;
    private SideBar contact_sidebar;

    /**
     * Every adapter position indexes into this list, so any reorder or refill must be followed by
     * notifyDataSetChanged to keep rows and data aligned.
     */
    private List<OATecherListResult.OATecher> resultList = new ArrayList<>();//源数据
    /**
     * Entries added from row taps or select-all carry only an id; names are filled in only in
     * onClickRight. The field is reassigned from intent extras, not just mutated.
     */
    private List<SDEnum> selectedList = new ArrayList<>();//选择的数据
    public Map<Integer, Boolean> isCheck;
    private EditText tas_search_et;
    private OAForm form;
    private RelativeLayout member_all_select;
    private CheckBox mAllCheck;
    /**
     * True only when form.muti_chose is 1; when false, select-all is hidden and a row tap drops
     * every earlier pick.
     */
    private boolean canChose;

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle(R.string.select_teachers);
    }

    @Override
    public void onClickRight() {
        // When is_ness is 1, an empty selection keeps the screen open with a prompt instead of
        // returning.
        if (selectedList.isEmpty() && form.is_ness == 1) {
            showMessage(R.string.select_teachers_please);
            return;
        }
        Intent intent = new Intent();
        // Copies each teacher's name onto the selected entry with the same uid, since tap-created
        // entries hold only an id; an id with no match in resultList keeps the name it arrived
        // with.
        for (OATecherListResult.OATecher techer : resultList) {
            for (int i = 0; i < selectedList.size(); i++) {
                if (techer.uid == selectedList.get(i).id) {
                    selectedList.get(i).name = techer.name;
                }
            }
        }
        //排序
        Collections.sort(selectedList, new Comparator<SDEnum>() {
            @Override
            public int compare(SDEnum sde, SDEnum sde1) {
                String pin = PinyinUtils.getPinyin(sde.name).toUpperCase();
                String pin1 = PinyinUtils.getPinyin(sde1.name).toUpperCase();

                return pin.compareTo(pin1);
            }
        });
        // Builds fresh SDEnum objects carrying only id and name, so the result holds just those
        // two fields.
        List<SDEnum> result = new ArrayList<>();
        for (SDEnum sde : selectedList) {
            SDEnum sdEnum = new SDEnum();
            sdEnum.id = sde.id;
            sdEnum.name = sde.name;
            result.add(sdEnum);
        }
        // The cast is needed for the Serializable overload of putExtra; ArrayList satisfies it.
        intent.putExtra("IntentData", (Serializable) result);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void getIntentData() {
        // Both extras are used without a null check (form.muti_chose here, selectedList.size()
        // later), so the launching screen has to supply both.
        form = (OAForm) getIntent().getSerializableExtra("IntentData");
        selectedList = (List<SDEnum>) getIntent().getSerializableExtra("selectList");
        if (form.muti_chose == 1) {
            canChose = true;
        } else {
            canChose = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView, which reads canChose to decide whether select-all is shown.
        getIntentData();
        setContentView(R.layout.activity_tas_select);
        initView();
        isCheck = new HashMap<>();
        // A null search string requests the full, unfiltered list.
        getTeacherSelectListData(null);
    }

    private void initView() {
        tas_search_et = findViewById(R.id.search);
        // With focus disabled, a tap opens the search screen instead of the keyboard; request code
        // 0 is the one handled in onActivityResult.
        tas_search_et.setFocusable(false);
        tas_search_et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(TeacherAndSubjectSelectActivity.this, TeacherListSearchActivity.class)
                        .putExtra("selectList", (Serializable) selectedList)
                        .putExtra("IntentData", canChose), 0);

            }
        });
        setTitleRight(R.string.str_complete);
        member_all_select = findViewById(R.id.member_all_select);
        if (!canChose) {
            member_all_select.setVisibility(View.GONE);
        }
        mAllCheck = findViewById(R.id.all_check);
        mAllCheck.setChecked(false);
        member_all_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts as a toggle. If already checked, every flag is cleared and the selection
                // emptied. Otherwise every row is flagged and selectedList is rebuilt with one
                // id-only entry per teacher, e.g. 30 teachers give 30 entries.
                if (mAllCheck.isChecked()) {
                    for (int i = 0; i < resultList.size(); i++) {
                        resultList.get(i).isChecked = false;
                    }
                    selectedList.clear();
                    mAllCheck.setChecked(false);
                } else {
                    for (int i = 0; i < resultList.size(); i++) {
                        resultList.get(i).isChecked = true;
                    }
                    selectedList.clear();
                    for (OATecherListResult.OATecher thc : resultList) {
                        SDEnum sde = new SDEnum();
                        sde.id = thc.uid;
                        selectedList.add(sde);
                    }
                    mAllCheck.setChecked(true);
                }
                mAdapter.notifyDataSetChanged();
                MyTextUtils.updateSelectAllState(mAllCheck.isChecked(), mAllCheck, false);
            }
        });
        memberRecyclerView = findViewById(R.id.memberRecyclerView);
        contact_dialog = findViewById(R.id.contact_dialog);
        contact_sidebar = findViewById(R.id.contact_sidebar);
        contact_sidebar = findViewById(R.id.contact_sidebar);
        contact_sidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // Maps the touched letter to the first row with that initial; -1 means no teacher
                // falls under that letter, and the list is not scrolled.
                int position = mAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    memberRecyclerView.scrollToPosition(position);
                }
            }
        });
        contact_sidebar.setTextView(contact_dialog);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    if (requestCode == 0) {
                        // The search screen's selection replaces the current one. Every row is
                        // unchecked first and then rechecked by uid match, so a teacher deselected
                        // in search ends up unchecked here too.
                        selectedList.clear();
                        selectedList = (List<SDEnum>) data.getSerializableExtra("IntentData");
                        for (int i = 0; i < resultList.size(); i++) {
                            resultList.get(i).setChecked(false);
                        }
                        for (SDEnum sd : selectedList) {
                            for (int i = 0; i < resultList.size(); i++) {
                                if (resultList.get(i).uid == sd.id) {
                                    resultList.get(i).setChecked(true);
                                }
                            }
                        }
                        // Select-all shows as on only when the counts match, e.g. 12 picked of 12
                        // listed.
                        MyTextUtils.updateSelectAllState(selectedList.size() == resultList.size(), mAllCheck);
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    }

    private void getTeacherSelectListData(String search) {
        showLoad();
        OATecherListResult.getOATecherListResult(TeacherAndSubjectSelectActivity.this, search, new OnResultListener<OATecherListResult>() {
            @Override
            public void onResult(OATecherListResult result, String msg) {
                dismissLoad();
                // A null result shows the message; a non-null but empty list leaves the screen as
                // it is.
                if (result != null) {
                    if (result.list.size() > 0) {
                        // A null adapter marks the first load, which sets up the RecyclerView
                        // once. Later loads, such as search, only refill resultList and refresh
                        // the existing adapter.
                        if (mAdapter == null) {
                            resultList.addAll(result.list);
                            //源数据进行排序
                            Collections.sort(resultList, new Comparator<OATecherListResult.OATecher>() {
                                @Override
                                public int compare(OATecherListResult.OATecher thc, OATecherListResult.OATecher thc1) {
                                    String pin = thc.getPinyin();
                                    String pin1 = thc1.getPinyin();
                                    return pin.compareTo(pin1);
                                }
                            });

                            // move entries grouped under '#' to the end
                            int count = resultList.size();
                            // After an entry is moved to the tail, j-- revisits the index that now
                            // holds the next teacher, and count-- stops the loop before the moved
                            // tail. E.g. [#A, B, C]: j=0 moves #A, giving [B, C, #A] with count 2,
                            // so only B and C are checked next.
                            for (int j = 0; j < count; j++) {
                                if (resultList.get(j).getFirst() == '#') {
                                    OATecherListResult.OATecher student = resultList.get(j);
                                    resultList.remove(j);
                                    resultList.add(student);
                                    j--;
                                    count--;
                                }
                            }
                            // Restores check marks for ids the caller passed in as already
                            // selected.
                            if (selectedList.size() != 0) {
                                for (SDEnum sDEnum : selectedList) {
                                    for (int i = 0; i < resultList.size(); i++) {
                                        if (resultList.get(i).uid == sDEnum.id) {
                                            resultList.get(i).isChecked = true;
                                        }
                                    }
                                }
                            }
                            mAdapter = new TeacherListAdapter();
                            LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(TeacherAndSubjectSelectActivity.this);
                            memberRecyclerView.setLayoutManager(linearLayoutManager1);
                            memberRecyclerView.setHasFixedSize(true);
                            // Header ids come from getHeaderId, so each run of rows with the same
                            // initial gets one sticky header.
                            StickyRecyclerHeadersDecoration headersDecoration = new StickyRecyclerHeadersDecoration(mAdapter);
                            memberRecyclerView.addItemDecoration(headersDecoration);
                            memberRecyclerView.addItemDecoration(new DividerDecoration(TeacherAndSubjectSelectActivity.this));
                            memberRecyclerView.setAdapter(mAdapter);
                            // Sets select-all's initial state from whether every listed teacher
                            // was preselected.
                            MyTextUtils.updateSelectAllState(selectedList.size() == resultList.size(), mAllCheck);
                        } else {
                            resultList.clear();
                            resultList.addAll(result.list);
                            // Flags are set before sorting here; the order does not matter because
                            // each flag travels with its OATecher object.
                            for (SDEnum sDEnum : selectedList) {
                                for (int i = 0; i < resultList.size(); i++) {
                                    if (resultList.get(i).uid == sDEnum.id) {
                                        resultList.get(i).isChecked = true;
                                    }
                                }
                            }
                            Collections.sort(resultList, new Comparator<OATecherListResult.OATecher>() {
                                @Override
                                public int compare(OATecherListResult.OATecher thc, OATecherListResult.OATecher thc1) {
                                    String pin = thc.getPinyin();
                                    String pin1 = thc1.getPinyin();
                                    return pin.compareTo(pin1);
                                }
                            });
                            int count = resultList.size();
                            for (int j = 0; j < count; j++) {
                                if (resultList.get(j).getFirst() == '#') {
                                    OATecherListResult.OATecher student = resultList.get(j);
                                    resultList.remove(j);
                                    resultList.add(student);
                                    j--;
                                    count--;
                                }
                            }
                            // The existing adapter reads resultList directly, so a refresh is
                            // enough to show the new data.
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    showMessage(msg);
                }
            }
        });
    }

    public class TeacherListAdapter extends BaseAdapter<TeacherListAdapter.TeacherListViewHolder> implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {
        @Override
        public long getHeaderId(int i) {
            // The initial's char code serves as the header id, e.g. 'Z' gives 90; neighbouring
            // rows with equal ids share a header.
            return resultList.get(i).getFirst();
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(TeacherAndSubjectSelectActivity.this).inflate(R.layout.contact_header, parent, false);
            return new RecyclerView.ViewHolder(view) {

            };
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewholder, int position) {
            TextView textView = (TextView) viewholder.itemView;
            textView.setText(String.valueOf(resultList.get(position).getFirst()));
        }

        /**
         * Linear scan that returns the first matching index, or -1 when no row has that initial.
         */
        public int getPositionForSection(char section) {
            String.valueOf(section);
            for (int i = 0; i < getItemCount(); i++) {
                char initial = resultList.get(i).getFirst();
                if (initial == section) {
                    return i;
                }
            }
            return -1;
        }

        public class TeacherListViewHolder extends RecyclerView.ViewHolder {
            private TextView teacher_name;
            private CheckBox mCheckBox;

            public TeacherListViewHolder(View itemView) {
                super(itemView);
                teacher_name = itemView.findViewById(R.id.teacher_name);
                mCheckBox = itemView.findViewById(R.id.contact_checkbox);
            }
        }

        @Override
        public TeacherListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(TeacherAndSubjectSelectActivity.this).inflate(R.layout.item_teacher_select, parent, false);
            return new TeacherListViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final TeacherListViewHolder holder, final int position) {
            holder.teacher_name.setText(resultList.get(position).name);
            // Checked rows draw in black and unchecked rows in gray, always taken from the row's
            // isChecked flag rather than the recycled view's old state.
            if (resultList.get(position).isChecked) {
                holder.mCheckBox.setChecked(true);
                holder.mCheckBox.setTextColor(Color.BLACK);
            } else {
                holder.mCheckBox.setChecked(false);
                holder.mCheckBox.setTextColor(getResources().getColorStateList(R.color.gray));
            }
            // The listener captures the position at bind time, so it stays correct only because
            // every change to resultList is followed by a rebind.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap toggles from the checkbox's current state, which onBindViewHolder
                    // set from isChecked.
                    if (holder.mCheckBox.isChecked()) {//本身是勾选的
                        resultList.get(position).setChecked(false);
                        holder.mCheckBox.setChecked(false);
                        mAllCheck.setChecked(false);
                        holder.mCheckBox.setTextColor(getResources().getColorStateList(R.color.gray));
                        // Drops the selection entry whose id matches this row's uid; select-all is
                        // also switched off because at least one row is now unchecked.
                        for (int i = 0; i < selectedList.size(); i++) {
                            if (selectedList.get(i).id == resultList.get(position).uid) {
                                selectedList.remove(i);
                            }
                        }
                    } else {
                        // In single choice, every earlier pick and flag is cleared before the new
                        // one is added, so at most one teacher stays selected.
                        if (!canChose) {
                            selectedList.clear();
                            for (int i = 0; i < resultList.size(); i++) {
                                resultList.get(i).isChecked = false;
                            }
                        }
                        SDEnum sde = new SDEnum();
                        sde.id = resultList.get(position).uid;
                        selectedList.add(sde);
                        resultList.get(position).setChecked(true);
                        holder.mCheckBox.setChecked(true);
                        holder.mCheckBox.setTextColor(Color.BLACK);
                        // Only single choice needs a full refresh, to redraw the row that was
                        // unchecked above; in multi choice only this row changed and it was
                        // updated directly.
                        if (!canChose) {
                            notifyDataSetChanged();
                        }
                        // Select-all turns on once the selection count reaches the list size, e.g.
                        // tapping the last of 8 unchecked teachers.
                        if (selectedList.size() == resultList.size()) {
                            mAllCheck.setChecked(true);
                        }
                    }
                    MyTextUtils.updateSelectAllState(selectedList.size() == resultList.size(), mAllCheck, false);
                }
            });
        }

        @Override
        public int getItemCount() {
            return resultList.size();
        }

        @Override
        public long getItemId(int position) {
            // Uses the position itself as the stable id.
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        //全选按钮回调
        public void onItemChecked() {
            // Flips only the select-all checkbox; row flags and selectedList are left unchanged.
            mAllCheck.setChecked(!mAllCheck.isChecked());
        }

        //搜索
        public void search(String string) {
            // Reloads with a filter through the shared loader. Since the adapter already exists,
            // the result goes through the refill branch and keeps the current selection flags.
            getTeacherSelectListData(string);

        }
    }
}
