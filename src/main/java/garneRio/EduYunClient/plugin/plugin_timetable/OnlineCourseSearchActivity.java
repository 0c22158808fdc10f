/*
 * Runs a course-name search screen: typed or tapped keywords go into one shared
 * ChooseListRequestEntity, are saved to a per-user history table on DBUtils.DB_THREAD, and are
 * sent through ChooseListEntity.getChooseCourseList. The history and result lists are kept in
 * activity fields that both RecyclerView adapters read directly, and the lists change only on the
 * UI thread. The response decides whether the history block, the result list or the no_info view
 * is shown. Tapping a result opens one of three activities chosen by its status code, passing
 * arrange_id and the student id received in the launching intent.
 */
package garneRio.EduYunClient.plugin.plugin_timetable;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.db.DBUtils;
import garneRio.EduYunClient.plugin.plugin_timetable.bean.ChooseListEntity;
import garneRio.EduYunClient.plugin.plugin_timetable.bean.ChooseListRequestEntity;
import garneRio.EduYunClient.plugin.plugin_timetable.db.CourseRecordBean;
import garneRio.EduYunClient.plugin.plugin_timetable.db.CourseRecordDao;
import garneRio.EduYunClient.support.inf.MTextWatcher;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.MyTextUtils;

public class OnlineCourseSearchActivity extends BaseActivity {
    private EditText search;
    /**
     * Most history entries kept; updateRecord shows this many newest entries and deletes the rest
     * from the database.
     */
    public static final int RECORD_SIZE = 10;
    private View recordLayout;
    private RecordCourseAdapter recordTeacherAdapter;
    /**
     * Backing list for RecordCourseAdapter; it is only refilled inside the runOnUiThread block of
     * updateRecord or cleared on the UI thread, so the adapter never sees it change mid-layout.
     */
    private final List<CourseRecordBean> courseRecordBeans = new ArrayList<>();
    /**
     * Not final because getCourse swaps in the response's list by reference; SelectTeacherAdapter
     * reads this field on every call, so the swap is picked up without a new adapter.
     */
    private List<ChooseListEntity.MoveChooseItem> list_teahcers = new ArrayList<>();
    private SelectTeacherAdapter selectTeacherAdapter;
    /**
     * Built in initData; txt holds the last submitted keyword, not the live text of the search
     * box, and is also used to highlight matches.
     */
    ChooseListRequestEntity mRequestEntity;
    /**
     * Read from the "student_id" extra, 0 when absent, and forwarded to result screens as
     * "student_uid".
     */
    private long mStudent_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Intent data is read before any view exists; initView then must run before initData, and
        // updateRecord(null) last, since its UI callback needs recordTeacherAdapter and
        // recordLayout.
        getIntentData();
        setContentView(R.layout.activity_teacher_search);
        Window window = getWindow();
        if (window != null) {
            setViewFitStatusBar(window, findViewById(R.id.layout_search));
            setLightStatusBar(true);
        }
        initView();
        initData();
        // A null key stores nothing and only loads and shows the saved history.
        updateRecord(null);
    }

    private void initData() {
        // The uid, class, school and user type come from the stored BaseData identity; the keyword
        // is filled in later per search.
        mRequestEntity = new ChooseListRequestEntity();
        BaseData baseData = BaseData.getInstance(OnlineCourseSearchActivity.this);
        mRequestEntity.uid = baseData.uid;
        mRequestEntity.class_id = baseData.getIdentity().class_id;
        mRequestEntity.school_id = baseData.getIdentity().school_id;
        mRequestEntity.user_type = baseData.getIdentity().user_type;
    }

    private void getIntentData() {
        mStudent_id = getIntent().getLongExtra("student_id", 0);
    }

    private void initView() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.search_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(OnlineCourseSearchActivity.this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
        selectTeacherAdapter = new SelectTeacherAdapter();
        recyclerView.setAdapter(selectTeacherAdapter);
        search = (EditText) findViewById(R.id.search);
        MyTextUtils.wipe_Emoji(search);
        MyTextUtils.wipe_Space(search);
        // Only the IME search action is handled. It returns true even for blank input, so the key
        // is consumed but no record or request is made.
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String str = v.getText().toString().trim();
                    if (!TextUtils.isEmpty(str)) {
                        // The keyword is stored in the request before getCourse runs, because the
                        // request reads it and setDate uses it for highlighting.
                        mRequestEntity.txt = str;
                        Utility.RetractKeyBoard(OnlineCourseSearchActivity.this);
                        updateRecord(str);
                        getCourse();
                    }
                    return true;
                }
                return false;
            }
        });
        search.setHint(R.string.hint_input_course_name);
        search.addTextChangedListener(new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable str) {
                // Clearing the box resets the caret, hides the clear icon and empties the results
                // via clearData, which brings the history back. Non-empty text only moves the
                // caret to the end; setSelection does not edit the text, so this listener is not
                // re-entered.
                if (TextUtils.isEmpty(str)) {
                    search.setSelection(0);
                    findViewById(R.id.iv_search_empty).setVisibility(View.GONE);
                    clearData();
                } else {
                    search.setSelection(str.length());
                    findViewById(R.id.iv_search_empty).setVisibility(View.VISIBLE);
                }
            }
        });
        findViewById(R.id.tv_clear_record).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.exit).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.iv_search_empty).setOnClickListener(mUnDoubleClickListener);
        recordLayout = findViewById(R.id.record_recyclerView_layout);
        RecyclerView recordRecyclerView = (RecyclerView) findViewById(R.id.record_recyclerView);
        recordRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        recordRecyclerView.setHasFixedSize(true);
        recordRecyclerView.setItemAnimator(new MDefaultItemAnimator());
        recordTeacherAdapter = new RecordCourseAdapter();
        recordRecyclerView.setAdapter(recordTeacherAdapter);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                // Handles taps on the exit view, the clear-text icon and the clear-history text;
                // other ids fall through to an empty default.
                switch (v.getId()) {
                    case R.id.exit:
                        finish();
                        break;
                    case R.id.iv_search_empty:
                        // Setting empty text already fires the text watcher, which calls
                        // clearData; the extra call repeats the same reset.
                        search.setText("");
                        clearData();
                        break;
                    case R.id.tv_clear_record:
                        clearRecord();
                        break;
                    default:
                }
            }
        };
    }

    /**
     * Runs on the DB thread: optionally stores key, reloads all records, keeps the newest
     * RECORD_SIZE and deletes the rest, then posts the kept list to the UI thread. A fresh
     * CourseRecordDao per call scopes records to the current uid.
     */
    private void updateRecord(final String key) {
        DBUtils.DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                final CourseRecordDao dao = new CourseRecordDao(OnlineCourseSearchActivity.this, BaseData.getInstance(OnlineCourseSearchActivity.this).uid);
                if (!TextUtils.isEmpty(key))
                    dao.replace(new CourseRecordBean(key));
                List<CourseRecordBean> list = dao.find();
                // The comparator returns -1 when o1 has the larger mtime and 0 otherwise, so
                // entries with newer mtime are moved ahead, as the inline note marks.
                Collections.sort(list, new Comparator<CourseRecordBean>() {
                    @Override
                    public int compare(CourseRecordBean o1, CourseRecordBean o2) {
                        if (o1.mtime > o2.mtime) {//倒序
                            return -1;
                        }
                        return 0;
                    }
                });
                final List<CourseRecordBean> flist = new ArrayList<>();
                // Moves entries from the front of the sorted list into flist until RECORD_SIZE are
                // taken or the list runs out. With 13 records, flist gets the first 10 and the
                // remaining 3 stay in list and are deleted; with 4 records flist gets all 4 and
                // delete receives an empty list.
                for (int i = 0; i < RECORD_SIZE && list.size() > 0; i++) {
                    CourseRecordBean item = list.get(0);
                    list.remove(0);
                    flist.add(item);
                }
                dao.delete(list);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (courseRecordBeans.size() != 0) {
                            courseRecordBeans.clear();
                        }
                        courseRecordBeans.addAll(flist);
                        recordTeacherAdapter.notifyDataSetChanged();
                        // The three inner views are turned on again here because clearRecord hides
                        // them individually while leaving layout_record visible.
                        if (courseRecordBeans.size() != 0) {
                            findViewById(R.id.layout_record).setVisibility(View.VISIBLE);
                            recordLayout.setVisibility(View.VISIBLE);
                            findViewById(R.id.tv_history).setVisibility(View.VISIBLE);
                            findViewById(R.id.tv_clear_record).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.layout_record).setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
    }

    /**
     * The screen is cleared at once, before the database truncate finishes on the DB thread.
     * layout_record itself stays visible; only its inner views are hidden.
     */
    private void clearRecord() {
        courseRecordBeans.clear();
        recordTeacherAdapter.notifyDataSetChanged();
        recordLayout.setVisibility(View.GONE);
        findViewById(R.id.tv_history).setVisibility(View.GONE);
        findViewById(R.id.tv_clear_record).setVisibility(View.GONE);
        DBUtils.DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                new CourseRecordDao(OnlineCourseSearchActivity.this, BaseData.getInstance(OnlineCourseSearchActivity.this).uid).truncate();
            }
        });
    }

    class RecordCourseAdapter extends RecyclerView.Adapter<RecordCourseAdapter.RecordEduHolder> {

        @Override
        public int getItemCount() {
            // The null check cannot trigger since the field is final and initialised, so the count
            // is simply the history size.
            return courseRecordBeans == null ? 0 : courseRecordBeans.size();
        }

        @Override
        public void onBindViewHolder(RecordEduHolder holder, int position) {
            holder.setContent(courseRecordBeans.get(position));
        }

        @Override
        public RecordEduHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView;
            itemView = LayoutInflater.from(OnlineCourseSearchActivity.this).inflate(R.layout.item_choseclass, parent, false);
            return new RecordEduHolder(itemView);
        }

        class RecordEduHolder extends RecyclerView.ViewHolder {

            private CourseRecordBean recordBean;
            private TextView item_chose_class;

            public RecordEduHolder(View itemView) {
                super(itemView);
                item_chose_class = (TextView) itemView.findViewById(R.id.item_chose_class);
                itemView.setOnClickListener(new UnDoubleClickListener() {
                    @Override
                    public void onUnDoubleClick(View v) {
                        // A tapped history entry acts like a new search: it sets the keyword,
                        // fills the box (the watcher then moves the caret and shows the clear
                        // icon), moves the entry to the top of the history and fetches results.
                        // recordBean is set by setContent during binding, before the row can be
                        // tapped.
                        mRequestEntity.txt = recordBean.name;
                        search.setText(recordBean.name);
                        updateRecord(recordBean.name);
                        getCourse();
                    }
                });
            }

            /**
             * Takes Object and casts, so only a CourseRecordBean may be passed; any other type
             * throws ClassCastException.
             */
            public void setContent(Object object) {
                this.recordBean = (CourseRecordBean) object;
                item_chose_class.setText(recordBean.name);
            }
        }
    }


    /**
     * Resets to the idle state: the empty-result view is hidden, the history block is shown and
     * the result list is emptied.
     */
    private void clearData() {
        findViewById(R.id.no_info).setVisibility(View.GONE);
        findViewById(R.id.layout_record).setVisibility(View.VISIBLE);
        if (list_teahcers.size() != 0) {
            list_teahcers.clear();
        }
        selectTeacherAdapter.notifyDataSetChanged();
    }

    /**
     * The history block is hidden on every response. An error message is shown and returns early,
     * leaving earlier results in place; otherwise the list is either emptied with no_info shown,
     * or replaced by the response list.
     */
    private void getCourse() {
        showLoad();
        ChooseListEntity.getChooseCourseList(OnlineCourseSearchActivity.this, mRequestEntity, new OnNetRequestListener<ChooseListEntity>() {
            @Override
            public void onRequest(ChooseListEntity result, String message) {
                dismissLoad();
                findViewById(R.id.layout_record).setVisibility(View.GONE);
                if (!TextUtils.isEmpty(message)) {
                    dismissLoad();
                    showMessage(message);
                    return;
                }
                // An empty or missing list empties the results and shows the no_info view.
                if (result.list == null || result.list.size() == 0) {
                    findViewById(R.id.no_info).setVisibility(View.VISIBLE);
                    list_teahcers.clear();
                    selectTeacherAdapter.notifyDataSetChanged();
                } else {
                    findViewById(R.id.no_info).setVisibility(View.GONE);
                    if (list_teahcers.size() != 0) {
                        // Clearing before the swap empties the previous response's list object,
                        // which is discarded anyway once list_teahcers points to result.list.
                        list_teahcers.clear();
                    }
                    list_teahcers = result.list;
                    selectTeacherAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    class SelectTeacherAdapter extends RecyclerView.Adapter<SelectTeacherViewHolder> {

        @Override
        public SelectTeacherViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SelectTeacherViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_online_course_search, parent, false));
        }

        @Override
        public void onBindViewHolder(SelectTeacherViewHolder holder, int position) {
            // The same list item is both rendered and stored in the holder, so the click handler
            // acts on the row as it was last bound.
            holder.setDate(list_teahcers.get(position));
            holder.moveChooseItem = list_teahcers.get(position);
        }

        @Override
        public int getItemCount() {
            return list_teahcers.size();
        }
    }

    class SelectTeacherViewHolder extends RecyclerView.ViewHolder {
        private TextView mTv_status_name;
        private TextView mTv_title;
        private TextView mTv_pre_time;
        private TextView mTv_choose_time;

        private ChooseListEntity.MoveChooseItem moveChooseItem;

        public SelectTeacherViewHolder(View itemView) {
            super(itemView);
            mTv_status_name = (TextView) itemView.findViewById(R.id.tv_status_name);
            mTv_title = (TextView) itemView.findViewById(R.id.tv_title);
            mTv_pre_time = (TextView) itemView.findViewById(R.id.tv_pre_time);
            mTv_choose_time = (TextView) itemView.findViewById(R.id.tv_choose_time);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Status 0 opens PreChooseCourseActivity, 2 opens CheckChooseResultActivity,
                    // and 1 as well as any other value opens MovingCourseAcitivity. All three
                    // receive the same arrange_id and student_uid extras.
                    if (moveChooseItem.status == 0) {
                        Intent intent = new Intent(OnlineCourseSearchActivity.this, PreChooseCourseActivity.class);
                        intent.putExtra("arrange_id", moveChooseItem.arrange_id);
                        intent.putExtra("student_uid", mStudent_id);
                        startActivity(intent);
                    } else if (moveChooseItem.status == 1) {
                        startMovingCourse();
                    } else if (moveChooseItem.status == 2) {
                        startCheckCourse();
                    } else {
                        startMovingCourse();
                    }
                }

                private void startCheckCourse() {
                    Intent intent = new Intent(OnlineCourseSearchActivity.this, CheckChooseResultActivity.class);
                    intent.putExtra("arrange_id", moveChooseItem.arrange_id);
                    intent.putExtra("student_uid", mStudent_id);
                    startActivity(intent);
                }

                private void startMovingCourse() {
                    Intent intent = new Intent(OnlineCourseSearchActivity.this, MovingCourseAcitivity.class);
                    intent.putExtra("arrange_id", moveChooseItem.arrange_id);
                    intent.putExtra("student_uid", mStudent_id);
                    startActivity(intent);
                }
            });
        }

        /**
         * The status label follows the same mapping as the click handler: 0, 2 and 1 each have
         * their own text, background and colour, and any other value looks like 1.
         */
        public void setDate(ChooseListEntity.MoveChooseItem moveChooseItem) {
            if (moveChooseItem.status == 0) {
                mTv_status_name.setText(getResources().getString(R.string.choose_pre));
                mTv_status_name.setBackground(getResources().getDrawable(R.drawable.shaoe_choose_course_pre));
                mTv_status_name.setTextColor(getResources().getColor(R.color.app_label_color_green));
            } else if (moveChooseItem.status == 1) {
                mTv_status_name.setText(getResources().getString(R.string.choosing_course));
                mTv_status_name.setBackground(getResources().getDrawable(R.drawable.shape_choosing_course));
                mTv_status_name.setTextColor(getResources().getColor(R.color.orange_button_down));
            } else if (moveChooseItem.status == 2) {
                mTv_status_name.setText(getResources().getString(R.string.choose_course_end));
                mTv_status_name.setBackground(getResources().getDrawable(R.drawable.shape_choose_course_end));
                mTv_status_name.setTextColor(getResources().getColor(R.color.record_color_gray));
            } else {
                mTv_status_name.setText(getResources().getString(R.string.choosing_course));
                mTv_status_name.setBackground(getResources().getDrawable(R.drawable.shape_choosing_course));
                mTv_status_name.setTextColor(getResources().getColor(R.color.orange_button_down));
            }
            // Only the first occurrence of the last submitted keyword is coloured orange. For
            // arrange_name "Math Advanced" and txt "Adv", indexStart is 5 and indexEnd 8, so
            // characters 5 to 7 are coloured; no match leaves the title plain.
            SpannableString spannableString = new SpannableString(moveChooseItem.arrange_name);
            if (!TextUtils.isEmpty(mRequestEntity.txt)) {
                int indexStart = moveChooseItem.arrange_name.indexOf(mRequestEntity.txt);
                if (indexStart >= 0) {
                    int indexEnd = moveChooseItem.arrange_name.indexOf(mRequestEntity.txt) + mRequestEntity.txt.length();
                    spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange)), indexStart, indexEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
            }
            mTv_title.setText(spannableString);
            // Each time line is hidden when its value is empty; otherwise the value is formatted
            // into its string resource and shown. Setting visibility both ways matters because
            // holders are reused across rows.
            if (TextUtils.isEmpty(moveChooseItem.view_time)) {
                mTv_pre_time.setVisibility(View.GONE);
            } else {
                mTv_pre_time.setVisibility(View.VISIBLE);
                mTv_pre_time.setText(getResources().getString(R.string.choose_pre_time, moveChooseItem.view_time));
            }
            if (TextUtils.isEmpty(moveChooseItem.choose_time)) {
                mTv_choose_time.setVisibility(View.GONE);
            } else {
                mTv_choose_time.setVisibility(View.VISIBLE);
                mTv_choose_time.setText(getResources().getString(R.string.choose_time, moveChooseItem.choose_time));
            }
        }
    }
}
