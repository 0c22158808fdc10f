/*
 * Lets the user search students by keyword and open a student's moving-attendance page from the
 * results. Typing is watched only to clear results when the box empties, while the search icon and
 * the keyboard search action both call updateStudent. updateStudent sends the trimmed keyword with
 * the user's uid, user type, school and class over TCP. The reply's list array is parsed into the
 * shared list field, which MovingSearchAdapter reads directly, and updateList then tells the
 * adapter what changed. Tapping a row builds a student bean from that row's AttSearch and starts
 * MovingAttendanceParentAdminActivity with the attendance type from the incoming intent data.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.Moving;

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
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingitem.AttSearch;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.AttStudentBean;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendacneStuIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.intent.AttendanceBaseIntentData;
import garneRio.EduYunClient.plugin.plugin_attendance.view.SearchEdit;
import garneRio.EduYunClient.support.inf.MTextWatcher;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ListUtil;

/**
 * 移动位置考勤 搜索宝贝页面
 * **/
public class MovingSearchStudentActivity extends BaseTitleActivity implements SearchEdit.OnClickIconListener,TextView.OnEditorActionListener {
    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_search);
        setDefaultBack();
    }

    /**
     * Search box whose text drives both the keyword search and the clearing of results.
     */
    private SearchEdit search;

    /**
     * Backing list for the adapter. It is cleared and refilled in place rather than replaced, so
     * the adapter, which reads it on every bind and count, always sees the current results.
     */
    private List<AttSearch> list = new ArrayList<>();
    private MovingSearchAdapter movingSearchAdapter;//搜索适配器

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_search);
        // Intent data must be present; without it the page shows a message and closes before any
        // view is set up, so later code uses mData without a null check.
        mData = (AttendanceBaseIntentData) getIntent().getSerializableExtra("IntentData");
        if (mData == null) {
            showMessage("data null");
            finish();
            return;
        }
        initview();
    }

    private void initview() {
        search = (SearchEdit) findViewById(R.id.search_edit);
        RecyclerView rv = (RecyclerView) findViewById(R.id.search_recycler);
        search.setOnClickIconListener(this);
        search.addTextChangedListener(new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Only an empty box triggers anything here: results are dropped and the whole list
                // is redrawn, while non-empty text waits for an explicit search.
                if (TextUtils.isEmpty(s.toString())) {
                    if (list != null) {
                        list.clear();
                    }
                    movingSearchAdapter.notifyDataSetChanged();
                }

            }
        });


        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        movingSearchAdapter = new MovingSearchAdapter();

        rv.setLayoutManager(layoutManager);

        rv.setAdapter(movingSearchAdapter);

        // Routes the keyboard's search key to onEditorAction, which runs the same search as the
        // icon.
        search.setOnEditorActionListener(this);
    }

    /**
     * 关键字搜索
     **/
    @Override
    public void onClickIcon(SearchEdit view) {//点击 搜索
        updateStudent();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning true consumes the search action; any other action returns false so default
        // handling still runs.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            updateStudent();
            return true;
        }
        return false;
    }

    /**
     * 关键字搜索
     **/
    private void updateStudent() {
        // The keyword is trimmed, so input of only spaces counts as empty and shows a prompt
        // instead of sending a request.
        final String string = search.getText().toString().trim();
        if (TextUtils.isEmpty(string)) {
            showMessage(R.string.please_input_content);
            return;
        }
        // The loader is dismissed at the start of the reply callback, on both success and failure.
        showLoad();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("txt", string);
            // The request names the searching user and scopes the search by the school and class
            // held in BaseData's identity.
            jsonObject.put("uid", BaseData.getInstance(this).uid);
            IdentityBean bean = BaseData.getInstance(this).getIdentity();
            jsonObject.put("uesr_type", bean.user_type);
            jsonObject.put("school_id", bean.school_id);
            jsonObject.put("class_id", bean.class_id);

            // The reply arrives in onResult; on success its content is parsed as JSON, otherwise
            // it is shown to the user as a message.
            mHostInterface.startTcp(this, 21, 26, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context mContext, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            // oldSize remembers how many rows were on screen before clearing, so
                            // updateList can report their removal; it stays 0 when the list was
                            // already empty.
                            int oldSize = 0;
                            if (!ListUtil.isEmpty(list)) {
                                oldSize = list.size();
                                list.clear();
                            }
                            AttSearch attSearch;
                            JSONObject jsonObject = new JSONObject(result.getContent());
                            JSONArray jsonArray = jsonObject.optJSONArray("list");
                            if (jsonArray != null) {
                                for (int i = 0, length = jsonArray.length(); i < length; i++) {
                                    // Each array element becomes an AttSearch, appended in reply
                                    // order.
                                    JSONObject jo = jsonArray.optJSONObject(i);
                                    attSearch = new AttSearch(jo);
                                    list.add(attSearch);
                                }
                            }
                            // A reply without a list array counts as no results.
                            updateList(list.size(), oldSize);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports the swap as removal of all old rows followed by insertion of the new ones, both from
     * position 0. For example, 3 old rows and 5 new give remove(0, 3) then insert(0, 5); 3 old and
     * 0 new show the no-student tip and remove(0, 3).
     */
    private void updateList(int itemCount, int oldSize) {
        if (itemCount > 0) {//有数据
            movingSearchAdapter.notifyItemRangeRemoved(0, oldSize);
            movingSearchAdapter.notifyItemRangeInserted(0, itemCount);
        } else if (itemCount == 0) {//数据为空
            showMessage(R.string.tips_search_no_student);
            movingSearchAdapter.notifyItemRangeRemoved(0, oldSize);
        }
    }

    /**
     * Holds one result row. The click listener is set once per holder and reads attSearch at click
     * time, so after rebinding it opens the student the row now shows.
     */
    private class SearchViewHolder extends RecyclerView.ViewHolder {

        private TextView txt_item_join;

        private AttSearch attSearch;

        SearchViewHolder(View itemView) {
            super(itemView);
            txt_item_join = (TextView) itemView.findViewById(R.id.search_item_text);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //家长跳转家长界面
                    Intent intent = new Intent(MovingSearchStudentActivity.this, MovingAttendanceParentAdminActivity.class);
                    AttStudentBean attStudentBean = new AttStudentBean();
                    // Only uid, class, card number and real name are copied; real_name becomes the
                    // bean's show_name.
                    attStudentBean.uid = attSearch.uid;
                    attStudentBean.class_id = attSearch.class_id;
                    attStudentBean.card_num = attSearch.card_num;
                    attStudentBean.show_name = attSearch.real_name;
                    // The attendance type comes from this page's intent data, passed along with
                    // the bean and 0L.
                    AttendacneStuIntentData attendacneStuIntentData = new AttendacneStuIntentData(mData.getAttendanceType(), attStudentBean, 0L);
                    intent.putExtra("IntentData", attendacneStuIntentData);
                    // The uid is also sent separately under student_ids.
                    intent.putExtra("student_ids", attStudentBean.uid);
                    startActivity(intent);
                }
            });
        }

        /**
         * Stores the bound item for the click handler and shows name then class in parentheses,
         * e.g. real_name A and class_name B give "A(B)".
         */
        private void SetDate(AttSearch attStudentBean) {
            this.attSearch = attStudentBean;
            txt_item_join.setText(String.format("%s(%s)", attStudentBean.real_name, attSearch.class_name));
        }
    }

    /**
     * Keeps no data of its own; it binds and counts straight from the activity's list.
     */
    private class MovingSearchAdapter extends RecyclerView.Adapter<SearchViewHolder> {

        @Override
        public SearchViewHolder onCreateViewHolder(ViewGroup parent, int position) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.view_attendance_search_item, parent, false);
            return new SearchViewHolder(view);
        }

        @Override
        public void onBindViewHolder(SearchViewHolder holder, int position) {
            holder.SetDate(list.get(position));

        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }

    /**
     * Set once in onCreate from the IntentData extra; row clicks read its attendance type.
     */
    private AttendanceBaseIntentData mData;


}
