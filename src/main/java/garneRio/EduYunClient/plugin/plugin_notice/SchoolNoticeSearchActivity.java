/*
 * Lets a user search school notices by keyword and page through the matches in a pull-to-refresh
 * list. A search from the search icon or the keyboard's search action stores the trimmed text in
 * searchText, clears the shared list and asks for page 1. Pull-to-refresh repeats page 1 and
 * load-more asks for the next page, but only while both the box and searchText are non-empty. Each
 * response goes through getSearchList's callback, which drops stale later pages, and then
 * onRequestObject2 replaces or extends schoolNoticeInfosList, which the adapter reads directly.
 * Tapping a row opens the notice detail, a service prompt or an error dialog, depending on the
 * row's res code.
 */
package garneRio.EduYunClient.plugin.plugin_notice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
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
import android.widget.ImageView;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.plugin.plugin_growth.util.GrowthDateUtils;
import garneRio.EduYunClient.plugin.plugin_notice.entity.SchoolNoticeInfo;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.MTextWatcher;
import garneRio.EduYunClient.support.inf.OnRequestObjectListener2;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.CommonRefreshViewFooter;
import garneRio.EduYunClient.util.MyTextUtils;
import garneRio.EduYunClient.util.RecyclerUtil;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

public class SchoolNoticeSearchActivity extends BaseTitleActivity implements OnRequestObjectListener2<SchoolNoticeInfo.SchoolNoticeInfoList> {

    /**
     * Request code used when the detail screen is started for a result.
     */
    public static final int GO_DETAIL_NOTICE=277;

    private EditText  noticeSearch;
    private TextView noMessageFlag;
    private XRefreshView xRefreshView;
    private SearchAdapter searchAdapter;
    /**
     * Backing list read directly by SearchAdapter; every change made in this class is followed by
     * an adapter notify so the RecyclerView stays consistent.
     */
    private final List<SchoolNoticeInfo> schoolNoticeInfosList=new ArrayList<>();

    private IdentityBean mIdentity;
    /**
     * Keyword of the last submitted search, which can differ from the live box text; refresh,
     * load-more and the stale-response check all use it.
     */
    private String searchText;
    /**
     * Copied from each successful response and passed to the detail screen under
     * "intent_data_anim".
     */
    private boolean can_send_sms;

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_search);
        setDefaultBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_notice_search);
        BaseData mBaseData = BaseData.getInstance(this);
        // Must be set before any row binds, since SearchHolder.setContent reads mIdentity.
        mIdentity = mBaseData.getIdentity();
        initView();
        // initRefView creates searchAdapter, which the text watcher from initView and the search
        // handlers use, so all three calls must finish before user input arrives.
        initRefView();
        initEvent();
    }

    private void initView() {
        noticeSearch =  findViewById(R.id.Edu_NoticeSearchAct_Ed);
        xRefreshView = findViewById(R.id.Edu_NoticeSearchXRefreshView);
        noMessageFlag = findViewById(R.id.Edu_NoticeSearchAct_noMessageFlag);
        findViewById(R.id.iv_search).setOnClickListener(this);

        noticeSearch.addTextChangedListener(new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the box empties the results at once but leaves searchText as it was;
                // refresh and load-more then stop because they also require non-empty box text.
                if (TextUtils.isEmpty(s.toString().trim())) {
                    schoolNoticeInfosList.clear();
                    searchAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onUnDoubleClick(View v) {
        switch (v.getId()) {
            case R.id.iv_search:
                // Same steps as the keyboard search action: capture the trimmed keyword, drop old
                // rows, request page 1, hide the keyboard. An empty keyword is still sent.
                searchText = noticeSearch.getText().toString().trim();
                schoolNoticeInfosList.clear();
                searchAdapter.notifyDataSetChanged();
                getSearchList(searchText, 1);
                RetractKeyBoard();
                break;
        }
    }

    private void initRefView() {
        xRefreshView.setPullRefreshEnable(true);
        xRefreshView.setPullLoadEnable(true);
        xRefreshView.setCustomFooterView(new CommonRefreshViewFooter(this));
        xRefreshView.setPinnedTime(HostImpl.getHostInterface(this).getRefreshPinnedTime());
        xRefreshView.setCustomHeaderView(HostImpl.getHostInterface(this).getRefreshViewHeader());
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener(){

            @Override
            public void onRefresh() {
                // Both the typed text and the submitted keyword must be non-empty; otherwise both
                // indicators are stopped so the header spinner does not hang.
                if (!TextUtils.isEmpty(noticeSearch.getText().toString().trim()) && !TextUtils.isEmpty(searchText))
                    getSearchList(searchText,1);
                else {
                    xRefreshView.stopRefresh();
                    xRefreshView.stopLoadMore();
                }
            }

            @Override
            public void onLoadMore() {
                // The next page number is derived from the current list by
                // SchoolNoticeInfo.getPageIndex, and the submitted keyword is used rather than
                // whatever is typed now.
                if (!TextUtils.isEmpty(noticeSearch.getText().toString().trim()) && !TextUtils.isEmpty(searchText))
                    getSearchList(searchText,(SchoolNoticeInfo.getPageIndex(schoolNoticeInfosList)));
                else {
                    xRefreshView.stopRefresh();
                    xRefreshView.stopLoadMore();
                }
            }
        });
        final RecyclerView mRecyclerView= findViewById(R.id.Edu_NoticeSearchAct_List);
        xRefreshView.setNestedScrollView(mRecyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        DefaultItemAnimator itemAnimator=new DefaultItemAnimator();
        // A zero change duration stops rebound rows from playing a change animation.
        itemAnimator.setChangeDuration(0);
        mRecyclerView.setItemAnimator(itemAnimator);
        mRecyclerView.setAdapter(searchAdapter=new SearchAdapter());
    }

    private void initEvent() {
        noticeSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        noticeSearch.setInputType(InputType.TYPE_CLASS_TEXT);
        MyTextUtils.wipe_Emoji(noticeSearch);
        noticeSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    // Returning true consumes the search action; any other action returns false so
                    // the default handling still runs.
                    case EditorInfo.IME_ACTION_SEARCH:
                        searchText = v.getText().toString().trim();
                        schoolNoticeInfosList.clear();
                        searchAdapter.notifyDataSetChanged();
                        getSearchList(searchText, 1);
                        RetractKeyBoard();
                        return true;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    private void RetractKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 hides the keyboard with no extra conditions.
        imm.hideSoftInputFromWindow(noticeSearch.getWindowToken(), 0);
    }

    /**
     * Has no list of its own; item count and binding come from schoolNoticeInfosList.
     */
    class SearchAdapter extends RecyclerView.Adapter<SearchHolder>{
        public SchoolNoticeInfo getItem(int position) {
            return schoolNoticeInfosList.get(position);
        }

        @Override
        public int getItemCount() {
            return schoolNoticeInfosList.size();
        }

        @Override
        public void onBindViewHolder(SearchHolder holder, int position) {
            holder.setContent(schoolNoticeInfosList.get(position));
        }

        @Override
        public SearchHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.notice_message_list_adapter_layout,parent,false);
            return new SearchHolder(view);
        }
    }

    class SearchHolder extends RecyclerView.ViewHolder{
        TextView userName,attachmentName,Edu_MyPublish,title,content,time;
        ImageView checkImage,reviewFlag;
        /**
         * Notice currently bound, kept so the click listener set once in the constructor acts on
         * the right item after the holder is recycled.
         */
        private SchoolNoticeInfo messageBean;

        SearchHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.Edu_NoticeList_Title);
            time = itemView.findViewById(R.id.Edu_NoticeList_timeText);
            content = itemView.findViewById(R.id.Edu_NoticeList_Content);
            reviewFlag = itemView.findViewById(R.id.Edu_NoticeList_reviewFlag);
            userName = itemView.findViewById(R.id.Edu_NoticeList_Name);
            attachmentName = itemView.findViewById(R.id.Edu_NoticeList_attachment);
            checkImage = itemView.findViewById(R.id.Edu_Noticelist_checkBox);
            Edu_MyPublish = itemView.findViewById(R.id.Edu_MyPublish);
            itemView.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    // Null until the first bind.
                    if (messageBean == null)
                        return;
                    getNoticeDetailRequest(messageBean);
                }
            });
        }

        public void setContent(SchoolNoticeInfo messageBean) {
            this.messageBean = messageBean;
            title.setText(messageBean.title);
            content.setText(this.messageBean.context);
            // The sender id is compared with the logged-in uid only when the user is a teacher.
            if (mIdentity.isTeacher()&&messageBean.uid_send==mIdentity.uid) {
                //当登录的用户是老师,并且消息是老师自己发布的显示已发布标签,并且隐藏发布者姓名
                Edu_MyPublish.setVisibility(View.VISIBLE);
                userName.setVisibility(View.GONE);
            } else {
                Edu_MyPublish.setVisibility(View.GONE);
                userName.setVisibility(View.VISIBLE);
                userName.setText(this.messageBean.uid_send_name);
            }
            if (this.messageBean.has_att == 0) { //message.has_att ==0 没有附件
                attachmentName.setVisibility(View.GONE);
            } else {
                attachmentName.setVisibility(View.VISIBLE);
                // The attachment count is formatted into the count_enclosure string resource.
                attachmentName.setText(getString(R.string.count_enclosure, this.messageBean.att_count));
            }
            if (this.messageBean.mes_status==0) {
                //待审核的公告
                reviewFlag.setVisibility(View.VISIBLE);
                reviewFlag.setImageResource(R.drawable.icon_state_homewor_noaudit);
            } else if (this.messageBean.mes_status==2) {
                //未通过审核的公告
                reviewFlag.setVisibility(View.VISIBLE);
                reviewFlag.setImageResource(R.drawable.icon_state_homewor_notpass);
            } else {
                reviewFlag.setVisibility(View.GONE);//审核通过的公告
            }
            // Receive date is formatted with the growth-list date helper.
            this.time.setText(GrowthDateUtils.getGrowthListDateString(SchoolNoticeSearchActivity.this, this.messageBean.get_date));
        }
    }

    /**
     * The callback casts obj to int and treats it as the page number that was requested.
     */
    private void getSearchList(final String searchText, int page) {
        SchoolNoticeInfo.getNoticeMessageRequest(this, page, searchText, mIdentity, new OnRequestObjectListener2<SchoolNoticeInfo.SchoolNoticeInfoList>() {
            @Override
            public void onRequestObject2(SchoolNoticeInfo.SchoolNoticeInfoList list, String errorMsg, Object obj) {
                // Stale-response guard: a page other than 1 whose keyword no longer matches
                // searchText is dropped after stopping load-more. For example, page 2 for "exam"
                // arriving after the user searched "trip" is ignored. Page-1 responses always pass
                // through, even for an older keyword.
                if ((int) obj != 1 && !TextUtils.equals(searchText, SchoolNoticeSearchActivity.this.searchText)) {
                    xRefreshView.stopLoadMore();
                    return;
                }
                SchoolNoticeSearchActivity.this.onRequestObject2(list, errorMsg, obj);
            }
        });
    }

    @Override
    public void onRequestObject2(SchoolNoticeInfo.SchoolNoticeInfoList list, String errorMsg, Object obj) {
         // obj must be an Integer; the cast fails otherwise.
         int page = (int) obj;
        if (page == 1) {
            // Only a page-1 response ends the pull-down refresh.
            xRefreshView.stopRefresh();
        }
        if (list != null) {
            can_send_sms = list.can_send_sms;
            int refreshSize=list.list.size();
            // A short page marks the end of the results: a page with fewer than NOTICE_PAGE_SIZE
            // items tells the footer there is no more to load.
            xRefreshView.loadCompleted(refreshSize<SchoolNoticeInfo.NOTICE_PAGE_SIZE);
            if(page==1) {
                // Page 1 replaces the whole list through RecyclerUtil, which is also given
                // noMessageFlag for the empty state.
                RecyclerUtil.updateRecycler(searchAdapter,schoolNoticeInfosList,list.list,noMessageFlag);
            }else {
                if(refreshSize>0){
                    // New rows are announced from the old size: with 20 rows held and 20 more
                    // received, the insert starts at index 20 with a count of 20.
                    int lastIndex=schoolNoticeInfosList.size();
                    schoolNoticeInfosList.addAll(list.list);
                    searchAdapter.notifyItemRangeInserted(lastIndex,refreshSize);
                }
            }
        } else {
            // On failure the load-more footer is stopped and the error text shown; a page-1
            // refresh was already stopped above.
            xRefreshView.stopLoadMore();
            showMessage(errorMsg);
        }
    }

    private void getNoticeDetailRequest(final SchoolNoticeInfo noticeInfo) {
        if (noticeInfo.res == 1) {   //res ==1 ：正常
            // The detail screen gets the notice id, the type name and the can_send_sms flag from
            // the last response.
            Intent intent = new Intent(this, EduNoticeDetailActivity.class);
            intent.putExtra("IntentData", noticeInfo.id);
            intent.putExtra("message_type_name", noticeInfo.message_type_name);
            intent.putExtra("intent_data_anim", can_send_sms);
            startActivityForResult(intent, GO_DETAIL_NOTICE);
        } else if (noticeInfo.res == -2) { //res ==-2 创建者没有业务时提示需要业务
            CommonDialog.Build(this).setMessage(getString(R.string.tips_no_class_service)).setConfirm(getString(R.string.str_view_service), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityWebIntentData data = new ActivityWebIntentData();
                    // The notice's gobuy URL is opened in the in-app web view when the user
                    // confirms.
                    data.url = noticeInfo.gobuy;
                    data.title = getString(R.string.str_class_server);
                    WebViewActivity.webActivity(SchoolNoticeSearchActivity.this, data);
                }
            }).showconfirm();
        } else { //其它:直接将错误原因显示
            CommonDialog.Build(this).setMessage(noticeInfo.reason).showaffirm();
        }
    }
}
