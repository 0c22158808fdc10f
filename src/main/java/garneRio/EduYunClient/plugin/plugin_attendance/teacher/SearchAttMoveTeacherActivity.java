/*
 * Lets a user search the current identity's school for teachers by name and open an attendance or
 * temperature page for the tapped result. The launch intent's integer "IntentData" extra is stored
 * as type, and type later decides which page a tap opens. The search button and the keyboard's
 * search action both run search, which trims the input, empties the shown list and asks
 * AttMoveGetTeacherEntity for matches using the school id and the text. When the reply arrives,
 * the activity's list field is replaced with the returned list. The adapter reads that shared
 * field directly, so each clear or replacement is followed by a notify call to keep the rows in
 * step.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceAdminIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.teacher.entity.AttMoveGetTeacherEntity;
import garneRio.EduYunClient.plugin.plugin_attendance.temperature.TemperatureSingleActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.temperature.bean.TemperatureSingleIntent;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.MyViewEntity;
import garneRio.EduYunClient.support.inf.MTextWatcher;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

/**
 *@interface 教师搜索
 */
public class SearchAttMoveTeacherActivity extends BaseTitleActivity {
    private SearchTeacherAdapter teacherAdapter;
    private RecyclerView recyclerView;
    /**
     * Screen mode from the launch intent, 0 when the extra is absent; on tap, only 5, 6, 7 and 8
     * lead to another page.
     */
    private int type;
    /**
     * Trimmed text of the last search; an empty value makes getAttMoveGetTeacherList return
     * without sending a request.
     */
    private String searchText = "";

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_search);
        setDefaultBack();
    }

    private EditText et_Search;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read first, so type is fixed before the views and their listeners exist.
        getIntentData();
        setContentView(R.layout.activity_search_attmove_teacher);
        // Loads identity here because each request and each tap reads identity.school_id.
        getData();
        // initView must run before initEvent, because initEvent attaches listeners to the
        // et_Search that initView looks up.
        initView();
        initEvent();
    }

    //获取传递的数据
    public void getIntentData() {
        Intent intent = getIntent();
        type = intent.getIntExtra("IntentData", 0);
    }

    private IdentityBean identity;

    private void getData() {
        identity = BaseData.getInstance(this).getIdentity();
    }

    private void initView() {
        et_Search = (EditText) findViewById(R.id.AttMove_Search);
        recyclerView = (RecyclerView) findViewById(R.id.AttMove_List);
        findViewById(R.id.btn_Search).setOnClickListener(mUnDoubleClickListener);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        teacherAdapter = new SearchTeacherAdapter();
        recyclerView.setAdapter(teacherAdapter);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                // Sends search-button clicks into the same search used by the keyboard's search
                // action.
                if (v.getId() == R.id.btn_Search) {
                    search(et_Search);
                }
            }
        };
    }

    private void initEvent() {
        //设置输入框的搜索键为回车
        et_Search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        et_Search.setInputType(InputType.TYPE_CLASS_TEXT);
        et_Search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes the search action; any other action returns false, so
                // default handling continues.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(v);
                    return true;
                }
                return false;
            }
        });
        et_Search.addTextChangedListener(new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the box empties the results at once without a request, so old matches
                // don't stay under an empty query.
                if (TextUtils.isEmpty(s.toString())) {
                    if (getTeacherList != null) {
                        getTeacherList.clear();
                    }
                    teacherAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    public void search(TextView v) {
        // Trimming makes input of only spaces count as empty, so "  " clears the list and sends no
        // request.
        searchText = v.getText().toString().trim();
        // Old rows are cleared and notified before the request, so they vanish while the new
        // answer loads.
        if(getTeacherList!=null) {
            getTeacherList.clear();
        }
        teacherAdapter.notifyDataSetChanged();
        if (!TextUtils.isEmpty(searchText)) {
            getAttMoveGetTeacherList();
        }
        // The keyboard is hidden whether or not a request was sent.
        RetractKeyBoard();
    }

    /**
     * Rows shown by the adapter; the request callback replaces this reference with the list it
     * receives instead of filling it.
     */
    private List<AttMoveGetTeacherEntity.AttMoveGetTeacher> getTeacherList = new ArrayList<>();

    private void RetractKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Hides the soft keyboard of the search box's window, with flag 0 adding no conditions.
        imm.hideSoftInputFromWindow(et_Search.getWindowToken(), 0);
    }

    //获取教师列表
    public void getAttMoveGetTeacherList() {
        // Repeats the check in search, so a direct call with empty text sends nothing.
        if (TextUtils.isEmpty(searchText)) {
            return;
        }
        // The callback calls dismissLoad before anything else, so the loading state ends on both
        // the failure and success paths.
        showLoad();
        AttMoveGetTeacherEntity.getAttMoveGetTeacher(this, identity.school_id, searchText, new AttMoveGetTeacherEntity.onGetTeacherListener() {
            @Override
            public void onGetTeacher(List<AttMoveGetTeacherEntity.AttMoveGetTeacher> getTeacherList, String message) {
                //设置教师列表的展示
                dismissLoad();
                // A null list counts as failure and its message is shown; the list that search
                // cleared stays empty.
                if (getTeacherList == null) {
                    showMessage(message);
                    return;
                }
                // The outer-class qualifier is needed because the parameter has the same name as
                // the field.
                SearchAttMoveTeacherActivity.this.getTeacherList = getTeacherList;
                // An empty result hides the list view instead of notifying; a later non-empty
                // result makes it visible again before notifying.
                if (SearchAttMoveTeacherActivity.this.getTeacherList.size() == 0) {
                    showMessage(R.string.tips_search_no_teachers);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    teacherAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    //教师holder
    class SearchTeacherHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private AttMoveGetTeacherEntity.AttMoveGetTeacher getTeacher;
        public int position;
        TextView name;

        SearchTeacherHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.search_item_text);
            itemView.setOnClickListener(this);
        }

        //设置教师内容
        public void setContent(AttMoveGetTeacherEntity.AttMoveGetTeacher getTeacher, int Position) {
            this.getTeacher = getTeacher;
            this.position = Position;
            name.setText(this.getTeacher.name);
        }

        //点击后跳转到对应教师的页面
        @Override
        public void onClick(View v) {
            Intent intent;
            // Type picks the destination: 7 and 8 open moving attendance, 6 opens normal
            // attendance and 5 opens single temperature; any other value does nothing.
            switch (type) {
                case 7:
                case 8:
                    intent = new Intent(SearchAttMoveTeacherActivity.this, TeacherMovingAttendanceActivity.class);
                    break;
                case 6:
                    intent = new Intent(SearchAttMoveTeacherActivity.this, TeacherNomalAttendanceActivity.class);
                    break;
                case 5:
                    // Type 5 builds its own TemperatureSingleIntent marked as a teacher and starts
                    // it at once, so the admin payload below is skipped.
                    intent = new Intent(SearchAttMoveTeacherActivity.this, TemperatureSingleActivity.class);
                    TemperatureSingleIntent singleIntent = new TemperatureSingleIntent();
                    singleIntent.uid = getTeacher.teacher_uid;
                    singleIntent.school_id = identity.school_id;
                    singleIntent.isTeacher = true;
                    singleIntent.name = getTeacher.name;
                    intent.putExtra("IntentData", singleIntent);
                    startActivity(intent);
                    return;
                default:
                    return;
            }
            // For 6, 7 and 8 the same admin payload carries type, school id and teacher uid, and
            // the shown name is sent as realname.
            AttendanceAdminIntentData adminData = new AttendanceAdminIntentData(type, identity.school_id, getTeacher.teacher_uid);
            intent.putExtra("realname", name.getText());
            intent.putExtra("IntentData", adminData);
            startActivity(intent);
        }
    }

    //教师adapter
    class SearchTeacherAdapter extends RecyclerView.Adapter<SearchTeacherHolder> {

        @Override
        public SearchTeacherHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.view_attendance_search_item, parent, false);
            SearchTeacherHolder holder = new SearchTeacherHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(SearchTeacherHolder holder, int position) {
            // Reads the outer list by index; getItemCount keeps position within its size.
            holder.setContent(getTeacherList.get(position), position);
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return getTeacherList != null ? getTeacherList.size() : 0;
        }

        public AttMoveGetTeacherEntity.AttMoveGetTeacher getItem(int pos) {
            return getTeacherList.get(pos);
        }

        public void remove(MyViewEntity getTeacherList) {
            SearchAttMoveTeacherActivity.this.getTeacherList.remove(getTeacherList);
        }
    }
}
