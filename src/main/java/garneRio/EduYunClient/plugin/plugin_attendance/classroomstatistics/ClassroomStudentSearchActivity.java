/*
 * Searches for students by the entered text and lists the matches. The text comes from the
 * SearchEdit, either when its icon is tapped or when the keyboard's search action fires. Both
 * routes go through search(), which rejects blank input, and then requestSearch sends the text
 * with the current identity's uid, user type, school and class. The reply's "list" array replaces
 * the contents of attSearchBeens, the one list that both the adapter and the callback use. Tapping
 * a row opens MovingAttendanceParentAdminActivity for that student, with the attendance type from
 * the intent data this screen received.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.classroomstatistics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.MovingAttendanceParentAdminActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.AttSearchBean;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.AttStudentBean;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendacneStuIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceBaseIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.view.SearchEdit;
import garneRio.EduYunClient.support.inf.MTextWatcher;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.RecyclerUtil;

/**
 * 班级考勤统计页面搜索学生
 */
public class ClassroomStudentSearchActivity extends BaseTitleActivity implements SearchEdit.OnClickIconListener,
        TextView.OnEditorActionListener {
    /**
     * Attendance context from the launching intent. onCreate finishes early without it, and the
     * only thing used from it here is its attendance type, when a result row is opened.
     */
    private AttendanceBaseIntentData mData;
    private SearchEdit mEdit;
    /**
     * Backing list for SearchAdapter. It is cleared and refilled in place on each successful
     * reply, so the adapter and the callback always see the same instance.
     */
    private final List<AttSearchBean> attSearchBeens = new ArrayList<>();
    private SearchAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mData = (AttendanceBaseIntentData) getIntent().getSerializableExtra("IntentData");
        // Without the "IntentData" extra the screen shows a message and closes before inflating
        // its layout, so initLayout never runs and mAdapter stays null.
        if (mData == null) {
            showMessage("data null");
            finish();
            return;
        }
        setContentView(R.layout.activity_attendance_search);
        initLayout();
    }

    private void initLayout() {
        mEdit = (SearchEdit) findViewById(R.id.search_edit);
        mEdit.setOnClickIconListener(this);
        mEdit.setOnEditorActionListener(this);
        mEdit.addTextChangedListener(new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the box empties the result list; the item-count check skips the refresh
                // when nothing is shown. Text made only of spaces is not empty here, even though
                // search() trims it.
                if (TextUtils.isEmpty(s.toString())) {
                    if (mAdapter.getItemCount() > 0) {
                        RecyclerUtil.updateRecycler(mAdapter, attSearchBeens, null);
                    }
                }
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.search_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter never overrides the view type, so every row has the default type 0, and up
        // to 20 detached rows of that type are kept for reuse.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 20);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(mAdapter = new SearchAdapter());
        recyclerView.setItemAnimator(new MDefaultItemAnimator());
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Any search action is consumed (returns true) even when search() rejected empty text. The
        // keyboard is hidden only when a request was actually sent.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            boolean search = search();
            if (search) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle(R.string.str_search);
    }

    @Override
    public void onClickIcon(SearchEdit searchEdit) {
        search();
    }

    /**
     * Trims the input first, so text of only spaces counts as empty and shows a prompt. Returns
     * whether a request was sent, which onEditorAction uses to decide whether to hide the
     * keyboard.
     */
    private boolean search() {
        String text = mEdit.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            showMessage(R.string.please_enter_search_content);
            return false;
        } else {
            requestSearch(text);
            return true;
        }
    }

    private void requestSearch(final String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("txt", text);
            jsonObject.put("uid", BaseData.getInstance(this).uid);
            IdentityBean currentIdentity = BaseData.getInstance(this).getIdentity();
            jsonObject.put("user_type", currentIdentity.user_type);
            jsonObject.put("school_id", currentIdentity.school_id);
            jsonObject.put("class_id", currentIdentity.class_id);
            // The loading indicator stays up until the callback runs, which dismisses it first on
            // both success and failure.
            showLoad();
            mHostInterface.startTcp(this, 21, 26, jsonObject.toString(), text, new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            // The previous size must be read before clear(), because it is lost
                            // afterwards. Both counts go to RecyclerUtil.notifyItemChanged; for
                            // example, 5 old results and 2 new ones give the arguments 5 and 2.
                            int total = attSearchBeens.size();
                            attSearchBeens.clear();
                            // A reply without a "list" array counts as zero matches, which shows
                            // the no-student tip.
                            JSONArray jsonArray = new JSONObject(result.getContent()).optJSONArray("list");
                            if (jsonArray != null) {
                                int length = jsonArray.length();
                                for (int i = 0; i < length; i++) {
                                    attSearchBeens.add(new AttSearchBean(jsonArray.getJSONObject(i)));
                                }
                            }
                            int newTotal = attSearchBeens.size();
                            if (newTotal == 0) {
                                showMessage(R.string.tips_search_no_student);
                            }
                            RecyclerUtil.notifyItemChanged(mAdapter, total, newTotal);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // On failure the reply content itself is shown as the message, and the
                        // results already listed are left as they are.
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads straight from attSearchBeens, so its item count changes as soon as the list does;
     * notifying it is up to the callers.
     */
    private class SearchAdapter extends RecyclerView.Adapter<SearchHolder> {

        @Override
        public SearchHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SearchHolder(LayoutInflater.from(ClassroomStudentSearchActivity.this).inflate(R.layout.view_attendance_search_item, parent, false));
        }

        @Override
        public void onBindViewHolder(SearchHolder holder, int position) {
            holder.setData(attSearchBeens.get(position));
        }

        @Override
        public int getItemCount() {
            return attSearchBeens.size();
        }
    }

    private class SearchHolder extends RecyclerView.ViewHolder {
        TextView text;
        AttSearchBean mBean;

        SearchHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.search_item_text);
            // The listener is installed once per holder and reads mBean at click time. A recycled
            // holder therefore opens whichever student setData bound to it last.
            itemView.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    Intent intent = new Intent(ClassroomStudentSearchActivity.this, MovingAttendanceParentAdminActivity.class);
                    // Only uid, class id, card number and name are copied into a new student bean,
                    // with the real name used as the display name. The uid is also sent on its own
                    // as "student_ids".
                    AttStudentBean attStudentBean = new AttStudentBean();
                    attStudentBean.uid = mBean.uid;
                    attStudentBean.class_id = mBean.class_id;
                    attStudentBean.card_num = mBean.card_num;
                    attStudentBean.show_name = mBean.real_name;
                    intent.putExtra("IntentData", new AttendacneStuIntentData(mData.getAttendanceType(), attStudentBean, 0L));
                    intent.putExtra("student_ids", attStudentBean.uid);
                    startActivity(intent);
                }
            });
        }

        private void setData(AttSearchBean bean) {
            mBean = bean;
            // Each row shows the real name followed by the class name in parentheses; for example,
            // real_name "Ann" and class_name "3" give "Ann(3)".
            text.setText(String.format(Locale.getDefault(), "%s(%s)", bean.real_name, bean.class_name));
        }
    }
}
