/*
 * Lets the user search teachers by keyword, keeps a per-user search history in a local database,
 * and returns the teacher the user picks to the calling screen. A keyword comes from the
 * keyboard's search action or from a tapped history entry; updateRecord saves it on the database
 * thread and reloads the trimmed history, and getLessonChangeTeacher requests matching teachers
 * from the server. Two shared lists feed the two adapters: teacherRecordBeans holds the history
 * and list_teahcers holds the results. Emptying the search box switches the screen back from
 * results to history. Picking a result puts it in the result intent and finishes the activity.
 */
package garneRio.EduYunClient.plugin.plugin_switchclass;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.db.DBUtils;
import garneRio.EduYunClient.plugin.plugin_live.db.teacher.OnResultListener;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.LessonChangeTeacherBean;
import garneRio.EduYunClient.plugin.plugin_switchclass.bean.intentData.SelectTeacherIntentData;
import garneRio.EduYunClient.plugin.plugin_switchclass.db.TeacherRecordBean;
import garneRio.EduYunClient.plugin.plugin_switchclass.db.TeacherRecordDao;
import garneRio.EduYunClient.support.inf.MTextWatcher;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;

public class TeacherSearchActivity extends BaseActivity {

    private EditText search;


    /**
     * Maximum number of history entries kept; updateRecord deletes any database records beyond
     * this count.
     */
    public static final int RECORD_SIZE = 10;


    private View recordLayout;
    /**
     * Backing list for RecordTeacherAdapter, changed only on the UI thread (the posted runnable in
     * updateRecord, and clearRecord). It is final, so the adapter always reads the same list
     * object.
     */
    private final List<TeacherRecordBean> teacherRecordBeans = new ArrayList<>();
    private RecordTeacherAdapter recordTeacherAdapter;

    private SelectTeacherAdapter selectTeacherAdapter;

    /**
     * Replaced in getIntentData by the launching intent's "IntentData" extra, then passed
     * unchanged into every teacher request.
     */
    private SelectTeacherIntentData intentData = new SelectTeacherIntentData();

    /**
     * Results shown by SelectTeacherAdapter, which reads this field on each call, so giving it a
     * new list followed by notifyDataSetChanged shows the new results.
     */
    private List<LessonChangeTeacherBean.LessonChangeTeacher> list_teahcers = new ArrayList<>();
    /**
     * Last keyword searched, from the keyboard or from a history entry; getLessonChangeTeacher
     * sends it as the search term.
     */
    private String key_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentData();
        setContentView(R.layout.activity_teacher_search);
        Window window = getWindow();
        if (window != null) {
            setViewFitStatusBar(window, findViewById(R.id.layout_search));
            setLightStatusBar(true);
        }
        initView();
        // A null key only loads and trims the stored history without adding an entry.
        updateRecord(null);
    }

    private void getIntentData() {
        intentData = (SelectTeacherIntentData) getIntent().getSerializableExtra("IntentData");
    }

    private void initView() {
        RecyclerView recyclerView = findViewById(R.id.search_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
        selectTeacherAdapter = new SelectTeacherAdapter();
        recyclerView.setAdapter(selectTeacherAdapter);

        search = findViewById(R.id.search);
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Blank or whitespace-only input starts no search, but the action still returns
                // true, so it counts as handled.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {//点击搜索
                    String content = view.getText().toString().trim();//获取 搜索的内容
                    if (!TextUtils.isEmpty(content)) {
                        key_code = content;
                        Utility.RetractKeyBoard(TeacherSearchActivity.this);
                        updateRecord(key_code);
                        getLessonChangeTeacher();
                    }
                    return true;
                }
                return false;
            }
        });
        // When the box becomes empty, the clear icon is hidden and clearData switches back to the
        // history view; otherwise the cursor moves to the end of the text.
        search.addTextChangedListener(new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s)) {
                    search.setSelection(0);
                    findViewById(R.id.iv_search_empty).setVisibility(View.GONE);
                    clearData();
                } else {
                    search.setSelection(s.length());
                    findViewById(R.id.iv_search_empty).setVisibility(View.VISIBLE);
                }
            }
        });
        findViewById(R.id.tv_clear_record).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.exit).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.iv_search_empty).setOnClickListener(mUnDoubleClickListener);

        recordLayout = findViewById(R.id.record_recyclerView_layout);
        RecyclerView recordRecyclerView = findViewById(R.id.record_recyclerView);
        recordRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        recordRecyclerView.setHasFixedSize(true);
        recordRecyclerView.setItemAnimator(new MDefaultItemAnimator());
        recordTeacherAdapter = new RecordTeacherAdapter();
        recordRecyclerView.setAdapter(recordTeacherAdapter);

    }

    /**
     * Runs on DBUtils.DB_THREAD: saves the key through replace when it is non-empty, loads every
     * record for the current uid, sorts them by mtime, keeps the first RECORD_SIZE and deletes the
     * rest, then posts the kept list to the UI thread.
     */
    private void updateRecord(final String key) {
        DBUtils.DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                TeacherRecordDao dao = new TeacherRecordDao(TeacherSearchActivity.this, BaseData.getInstance(TeacherSearchActivity.this).uid);
                if (!TextUtils.isEmpty(key)) {
                    dao.replace(new TeacherRecordBean(key));
                }
                List<TeacherRecordBean> recordBeans = dao.find();//所有搜索记录
                //先按时间由大到小排序
                Collections.sort(recordBeans, new Comparator<TeacherRecordBean>() {
                    @Override
                    public int compare(TeacherRecordBean o1, TeacherRecordBean o2) {
                        if (o1.mtime > o2.mtime) {
                            return -1;
                        } else {
                            return 0;
                        }

                    }
                });
                final List<TeacherRecordBean> flist = new ArrayList<>();
                // Takes records from the front of the sorted list until RECORD_SIZE are taken or
                // none are left. With 13 records, 10 go into flist and 3 stay in recordBeans to be
                // deleted; with 4 records, all 4 are kept and an empty list goes to delete.
                for (int i = 0; i < RECORD_SIZE && recordBeans.size() > 0; i++) {
                    TeacherRecordBean bean = recordBeans.get(0);
                    recordBeans.remove(0);
                    flist.add(bean);
                }
                dao.delete(recordBeans);//删除多余的搜索记录
                // Views and the adapter list may only be touched on the UI thread. The history
                // section is hidden when nothing is left to show.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (teacherRecordBeans.size() != 0) {
                            teacherRecordBeans.clear();
                        }
                        teacherRecordBeans.addAll(flist);
                        recordTeacherAdapter.notifyDataSetChanged();
                        if (teacherRecordBeans.size() == 0) {
                            recordLayout.setVisibility(View.GONE);
                        } else {
                            recordLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });
    }

    /**
     * The screen is cleared at once, while the table is truncated later on the database thread.
     */
    private void clearRecord() {
        teacherRecordBeans.clear();
        recordTeacherAdapter.notifyDataSetChanged();
        recordLayout.setVisibility(View.GONE);
        DBUtils.DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                new TeacherRecordDao(TeacherSearchActivity.this, BaseData.getInstance(TeacherSearchActivity.this).uid).truncate();//清空数据
            }
        });
    }

    /**
     * Resets to the history view: hides the no-result notice, shows the history section and
     * empties the result list.
     */
    private void clearData() {
        findViewById(R.id.no_info).setVisibility(View.GONE);
        findViewById(R.id.layout_record).setVisibility(View.VISIBLE);//显示搜索记录
        if (list_teahcers.size() != 0) {
            list_teahcers.clear();
        }
        selectTeacherAdapter.notifyDataSetChanged();
    }

    /**
     * Sends the user's uid, school, user type and class, plus intentData and key_code, with a
     * loading indicator shown until the callback runs.
     */
    private void getLessonChangeTeacher() {
        BaseData baseData = BaseData.getInstance(this);
        IdentityBean bean = baseData.getIdentity();
        showLoad();
        LessonChangeTeacherBean.getLessonChangeTeacher(this, baseData.uid, bean.school_id, bean.user_type, bean.class_id, intentData, key_code, new OnResultListener<LessonChangeTeacherBean>() {
            @Override
            public void onResult(LessonChangeTeacherBean data, String errMsg) {
                dismissLoad();
                // A null response means the request failed, so only the error message is shown and
                // the history section and earlier results stay as they were.
                if (data == null) {
                    showMessage(errMsg);
                } else {
                    findViewById(R.id.layout_record).setVisibility(View.GONE);//记录隐藏
                    // An empty result shows the no-result notice and clears any earlier results.
                    if (data.teachers.size() == 0) {
                        findViewById(R.id.no_info).setVisibility(View.VISIBLE);
                        list_teahcers.clear();
                        selectTeacherAdapter.notifyDataSetChanged();
                    } else {
                        if (list_teahcers.size() != 0) {
                            list_teahcers.clear();
                        }
                        // The response's list becomes the adapter's data, because the adapter
                        // reads this field directly.
                        list_teahcers = data.teachers;
                        selectTeacherAdapter.notifyDataSetChanged();

                    }

                }

            }
        });
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        // Click handler for the clear-history, exit and clear-text views, dispatched by view id.
        return new UnDoubleClickListenerEx() {

            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_clear_record:
                        clearRecord();
                        break;
                    case R.id.exit:
                        finish();
                        break;
                    case R.id.iv_search_empty:
                        // Setting empty text also fires afterTextChanged, which calls clearData as
                        // well.
                        search.setText("");
                        clearData();
                        break;
                }
            }
        };
    }

    class SelectTeacherViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;

        public SelectTeacherViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.item_chose_class);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // A holder that is no longer bound to an item has no list position, so the tap
                    // is ignored.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    // The chosen teacher goes back to the caller under "IntentData" with
                    // RESULT_OK, and this screen closes.
                    intent.putExtra("IntentData", (Serializable) list_teahcers.get(getAdapterPosition()));
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            });

        }

        public void setDate(String name) {
            textView.setText(name);
        }
    }

    class SelectTeacherAdapter extends RecyclerView.Adapter<SelectTeacherViewHolder> {

        @NonNull
        @Override
        public SelectTeacherViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new SelectTeacherViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choseclass, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull SelectTeacherViewHolder holder, int position) {
            holder.setDate(list_teahcers.get(position).name);
        }

        @Override
        public int getItemCount() {
            return list_teahcers.size();
        }
    }

    class RecordTeacherAdapter extends RecyclerView.Adapter<RecordTeacherAdapter.RecordEduHolder> {

        @Override
        public int getItemCount() {
            // Reports zero items when the list is null.
            return teacherRecordBeans == null ? 0 : teacherRecordBeans.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecordEduHolder holder, int position) {
            holder.setContent(teacherRecordBeans.get(position));
        }

        @NonNull
        @Override
        public RecordEduHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Reuses the result row layout, so history rows look like result rows.
            View view = LayoutInflater.from(TeacherSearchActivity.this).inflate(R.layout.item_choseclass, parent, false);
            return new RecordEduHolder(view);
        }

        class RecordEduHolder extends RecyclerView.ViewHolder {
            private TextView item_chose_class;

            /**
             * Set in setContent at bind time and read by the click listener, so a tap always uses
             * the entry currently bound to this row.
             */
            private TeacherRecordBean recordBean;

            public RecordEduHolder(View itemView) {
                super(itemView);
                item_chose_class = itemView.findViewById(R.id.item_chose_class);
                itemView.setOnClickListener(new UnDoubleClickListener() {
                    @Override
                    public void onUnDoubleClick(View v) {
                        // Tapping a history entry repeats that search: it fills the box, saves the
                        // keyword to history again and requests matching teachers.
                        key_code = recordBean.name;//选择了某个搜索记录
                        search.setText(key_code);
                        updateRecord(key_code);
                        getLessonChangeTeacher();
                    }
                });
            }

            public void setContent(Object object) {
                recordBean = (TeacherRecordBean) object;
                item_chose_class.setText(recordBean.name);
            }

        }
    }


}
