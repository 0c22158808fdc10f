/*
 * Lets a user search students by text and open an attendance screen for the student they pick.
 * onCreate reads the intent data and the identity, then initLayout wires up the search box and the
 * result list. The search icon and the keyboard search action both go through search, which sends
 * the identity fields over TCP and refills the shared attSearchBeens list that the adapter reads.
 * Tapping a row builds intent data from that row's bean and opens one of three screens, chosen by
 * the attendance type. initLayout must run before any text change, because the text watcher reads
 * mAdapter.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.admin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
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
import garneRio.EduYunClient.plugin.plugin_attendance.bean.AttSearchBean;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.AttStudentBean;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendacneStuIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceBaseIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceManualStuIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.manual.AttendanceManualStudentActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.stu.AttendanceStudentActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.temperature.TemperatureSingleActivity;
import garneRio.EduYunClient.plugin.plugin_attendance.temperature.bean.TemperatureSingleIntent;
import garneRio.EduYunClient.plugin.plugin_attendance.view.SearchEdit;
import garneRio.EduYunClient.push.PushInfoEntity;
import garneRio.EduYunClient.support.inf.MTextWatcher;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.RecyclerUtil;

public class AttendanceSearchActivity extends BaseTitleActivity implements SearchEdit.OnClickIconListener, TextView.OnEditorActionListener {
    private IdentityBean mIdentity;
    private AttendanceBaseIntentData mData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mData = (AttendanceBaseIntentData) getIntent().getSerializableExtra("IntentData");
        // Without intent data the screen closes before setContentView, so no layout or listeners
        // are built.
        if (mData == null) {
            showMessage("data null");
            finish();
            return;
        }
        PushInfoEntity info = (PushInfoEntity) getIntent().getSerializableExtra("intent_data_push");
        // A push entity in the intent supplies the identity. Otherwise the stored account identity
        // is used. All later request fields and the user_type passed on come from this bean.
        if (info == null) {
            mIdentity = BaseData.getInstance(this).getIdentity();
        } else {
            mIdentity = new IdentityBean(info);
        }

        setContentView(R.layout.activity_attendance_search);
        initLayout();
    }

    private SearchEdit mEdit;
    private SearchAdapter mAdapter;

    private void initLayout() {
        mEdit = findViewById(R.id.search_edit);
        mEdit.setOnClickIconListener(this);
        mEdit.setOnEditorActionListener(this);
        mEdit.addTextChangedListener(new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String des = s.toString();
                // Clearing the box passes the current results and null to
                // RecyclerUtil.updateRecycler. The item count check skips this when no rows are
                // shown.
                if (TextUtils.isEmpty(des) && mAdapter.getItemCount() > 0) {
                    RecyclerUtil.updateRecycler(mAdapter, attSearchBeens, null);
                }
            }
        });

        RecyclerView mRecycler = findViewById(R.id.search_recycler);
        mRecycler.setLayoutManager(new LinearLayoutManager(this));
        // The adapter never overrides getItemViewType, so every row is view type 0. Up to 20 spare
        // holders of it are kept in the pool.
        mRecycler.getRecycledViewPool().setMaxRecycledViews(0, 20);
        mRecycler.setHasFixedSize(true);
        mRecycler.setAdapter(mAdapter = new SearchAdapter());
        mRecycler.setItemAnimator(new MDefaultItemAnimator());
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The search action is always consumed, even when the input is empty. The keyboard is
        // hidden only when a request was actually sent. Other actions return false and keep their
        // default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            if (search()) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    IBinder binder = v.getWindowToken();
                    imm.hideSoftInputFromWindow(binder, 0);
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
    public void onClickIcon(SearchEdit edit) {
        // The result is ignored here, so the keyboard stays open after an icon search.
        search();
    }

    private boolean search() {
        // Trimming makes input of only spaces count as empty, which shows a prompt instead of
        // sending a request.
        String content = mEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            showMessage(R.string.please_enter_search_content);
            return false;
        }
        requestSearch(content);
        return true;
    }

    /**
     * The adapter's only data source. Each successful response clears and refills it in place, so
     * the adapter and this callback always share one list.
     */
    private final List<AttSearchBean> attSearchBeens = new ArrayList<>();

    private void requestSearch(String content) {
        // Repeats the empty check so a direct call with blank text sends nothing.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        try {
            JSONObject object = new JSONObject();
            object.put("txt", content);
            object.put("uid", mIdentity.uid);
            object.put("user_type", mIdentity.user_type);
            object.put("school_id", mIdentity.school_id);
            object.put("class_id", mIdentity.class_id);
            // The attendance_type key is sent only for type 5. For every other type the key is
            // left out of the request.
            if (mData.getAttendanceType() == 5) {
                object.put("attendance_type", 5);
            }
            showLoad();
            mHostInterface.startTcp(AttendanceSearchActivity.this, 21, 26, object.toString(), content, new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // The loading indicator is dismissed before the result is checked, so it
                    // closes on both success and failure.
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            // The old size is taken before clearing so both counts can be passed
                            // on. For example, 4 shown rows replaced by 2 results gives (4, 2).
                            int oldCount = attSearchBeens.size();
                            attSearchBeens.clear();
                            JSONObject temp = new JSONObject(result.getContent());
                            // optJSONArray gives null when "list" is missing or is not an array.
                            // The list then stays empty and the no-student tip is shown.
                            JSONArray array = temp.optJSONArray("list");
                            if (array != null) {
                                int l = array.length();
                                for (int i = 0; i < l; i++) {
                                    attSearchBeens.add(new AttSearchBean(array.getJSONObject(i)));
                                }
                            }
                            int newCount = attSearchBeens.size();
                            if (newCount == 0) {
                                showMessage(R.string.tips_search_no_student);
                            }
                            // The adapter is told about the change only after the list is fully
                            // rebuilt.
                            RecyclerUtil.notifyItemChanged(mAdapter, oldCount, newCount);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // On failure the response content is shown as the message, and the
                        // previous results stay on screen.
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The click listener is set once, when the holder is created. It reads mBean, which setData
     * replaces on every bind, so a click always acts on the row currently shown.
     */
    private class SearchHolder extends RecyclerView.ViewHolder {
        TextView text;
        AttSearchBean mBean;

        SearchHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.search_item_text);
            itemView.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    // Type 3 opens the manual screen with room_id 0. Types 1 and 2 open the
                    // student screen. Type 5 opens the single temperature screen. Any other type
                    // only shows a message.
                    int attType = mData.getAttendanceType();
                    switch (attType) {
                        case 3: {
                            AttendanceManualStuIntentData intentData = new AttendanceManualStuIntentData();
                            intentData.student_name = mBean.real_name;
                            intentData.uid_child = mBean.uid;
                            intentData.room_id = 0;
                            intentData.class_id = mBean.class_id;
                            intentData.school_id = mBean.school_id;
                            // The user_type comes from the searcher's identity, not from the
                            // clicked student.
                            intentData.user_type = mIdentity.user_type;
                            Intent intent = new Intent(AttendanceSearchActivity.this, AttendanceManualStudentActivity.class);
                            intent.putExtra("IntentData", intentData);
                            startActivity(intent);
                            break;
                        }
                        case 1:
                        case 2: {
                            Intent intent = new Intent(AttendanceSearchActivity.this, AttendanceStudentActivity.class);
                            AttStudentBean studentBean = new AttStudentBean();
                            studentBean.uid = mBean.uid;
                            studentBean.class_id = mBean.class_id;
                            studentBean.card_num = mBean.card_num;
                            studentBean.show_name = mBean.real_name;
                            // The current type (1 or 2) is passed on along with a student bean
                            // built from the result, plus 0L.
                            intent.putExtra("IntentData", new AttendacneStuIntentData(mData.getAttendanceType(), studentBean, 0L));
                            startActivity(intent);
                            break;
                        }
                        case 5: {
                            TemperatureSingleIntent intent = new TemperatureSingleIntent();
                            intent.uid = mBean.uid;
                            intent.name = mBean.real_name;
                            // Only uid, name and class_id are carried. The card number and school
                            // are not set for this screen.
                            intent.class_id = mBean.class_id;
                            Intent intent1 = new Intent(AttendanceSearchActivity.this, TemperatureSingleActivity.class);
                            intent1.putExtra("IntentData", intent);
                            startActivity(intent1);
                            break;
                        }
                        default:
                            showMessage("no start activity");
                    }
                }
            });
        }

        private void setData(AttSearchBean bean) {
            mBean = bean;
            // Shows the name followed by the class in parentheses. For example, real_name "Li" and
            // class_name "3A" give "Li(3A)".
            text.setText(String.format(Locale.getDefault(), "%s(%s)", bean.real_name, bean.class_name));
        }
    }

    private class SearchAdapter extends RecyclerView.Adapter<SearchHolder> {

        @Override
        public SearchHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SearchHolder(LayoutInflater.from(AttendanceSearchActivity.this).inflate(R.layout.view_attendance_search_item, parent, false));
        }

        @Override
        public void onBindViewHolder(AttendanceSearchActivity.SearchHolder holder, int position) {
            // position indexes straight into the shared list, so the list must not change size
            // without notifying the adapter.
            holder.setData(attSearchBeens.get(position));
        }

        @Override
        public int getItemCount() {
            // The count is read live from the list, which is why requestSearch records the old
            // size before clearing.
            return attSearchBeens.size();
        }
    }
}
