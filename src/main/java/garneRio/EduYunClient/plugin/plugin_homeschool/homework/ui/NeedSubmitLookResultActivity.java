/*
 * Shows the recipients of one sent homework message in one class, with each recipient's read,
 * submit and annotation status, paged from the server and sortable three ways. Every load goes
 * through getLookResultList, which passes a cursor, the message id, the sort order and the class
 * id to LookResultEntity.getLookResult. Its callback fills in the header and then either refills
 * or appends to entityList, the list the adapter reads. Pull refresh, sort changes and returning
 * to the screen reload from cursor 0, while load-more passes the last row's order_id. Row buttons
 * open a result screen or remind one child; the title's right action reminds the whole class.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.homework.ui;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.data.HomeworkDetailIntentData;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.entity.HomeworkRemaidEntity;
import garneRio.EduYunClient.plugin.plugin_homeschool.homework.entity.LookResultEntity;
import garneRio.EduYunClient.plugin.plugin_schoollive.entity.MyFans;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.MyTextUtils;
import garneRio.EduYunClient.util.RecyclerUtil;

//查看结果页面，可按未批注/未提交/已批注排序
public class NeedSubmitLookResultActivity extends BaseTitleActivity implements RadioGroup.OnCheckedChangeListener {
    /**
     * The three sort orders are sent to the server as order_type on every load; the screen itself
     * never sorts rows.
     */
    private static final int NO_NOTATION = 0;//没有批注
    private static final int NO_FILED = 1;//未提交
    private static final int YES_NOTATION = 2;//已批注

    /**
     * The last successful response; row click handlers read its need_commit flag, so it must be
     * set before any row can be tapped, which holds because rows exist only after a successful
     * load.
     */
    private LookResultEntity mEntity;
    private RecyclerView recycler_lookresult;
    private NeedSubmitAdapter needSubmitAdapter;
    private XRefreshView mRefreshView;
    /**
     * Shared between the adapter, which reads it for counts and binding, and the load and remind
     * callbacks, which change it; notify calls must follow each change.
     */
    private List<LookResultEntity.HomeworkCheckResult> entityList = new ArrayList<>();
    private TextView tv_aside;
    private TextView tv_statistics_class_name;
    private RelativeLayout tv_lookresult_class_name;
    private TextView no_info;
    /**
     * Message id read from the "IntentData" extra; 0 when the extra is absent, and it is then sent
     * as-is with every request.
     */
    private int mes_send_id = 0;
    /**
     * Starts at NO_NOTATION, matching the first radio option, until the user picks another order.
     */
    private int order_type = 0;
    private int class_id = 0;
    private TextView tv_class_name;
    private TextView tv_screen;

    @Override
    public void initTitle() {
        setDefaultBack();
        // The right title action sends a reminder for the whole class through remindFinish.
        setTitleRight(R.string.str_all_remind);
    }

    @Override
    public void onClickRight() {
        remindFinish();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads the first page when the user comes back from a result or detail screen, so
        // changes made there show in the list.
        getLookResultList(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_needsubmit_lookresult);
        mes_send_id = getIntent().getIntExtra("IntentData", 0);
        class_id = getIntent().getIntExtra("class_id", 0);
        initView();
        // First load with cursor 0; the callback takes the first-page path.
        getLookResultList(0);
    }

    private void initView() {
        tv_aside = (TextView) findViewById(R.id.tv_aside);
        tv_statistics_class_name = (TextView) findViewById(R.id.tv_statistics_class_name);
        tv_lookresult_class_name = (RelativeLayout) findViewById(R.id.tv_lookresult_class_name);

        no_info = (TextView) findViewById(R.id.no_info);
        tv_class_name = (TextView) findViewById(R.id.tv_class_name);
        tv_screen = (TextView) findViewById(R.id.tv_screen);
        // Both the filter text and the close icon share the double-click-guarded listener, which
        // toggles the layout_screen panel.
        tv_screen.setOnClickListener(mUnDoubleClickListener);
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
        radioGroup.setOnCheckedChangeListener(this);
        ((ImageView) findViewById(R.id.iv_close)).setOnClickListener(mUnDoubleClickListener);
        mRefreshView = (XRefreshView) findViewById(R.id.xrv_lookresult);
        mRefreshView.setPullRefreshEnable(true);
        mRefreshView.setPullLoadEnable(true);
        // Header and footer views come from the host application, so pull and load-more visuals
        // match the rest of the app.
        mRefreshView.setCustomHeaderView(HostImpl.getHostInterface(this).getRefreshViewHeader());
        mRefreshView.setCustomFooterView(HostImpl.getHostInterface(this).getRefreshViewFooter());
        mRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                getLookResultList(0);
            }

            @Override
            public void onLoadMore() {
                // The cursor is the order_id of the last row already shown; with an empty list it
                // stays 0, which asks for the first page again.
                int lastId = 0;
                int count = entityList.size();
                if (count > 0) {
                    lastId = entityList.get(count - 1).order_id;
                }
                getLookResultList(lastId);
            }
        });
        recycler_lookresult = (RecyclerView) findViewById(R.id.recycler_lookresult);
        // Row size does not depend on content, letting the RecyclerView skip relayout of itself
        // when items change.
        recycler_lookresult.setHasFixedSize(true);
        // Lets XRefreshView tell whether the list is scrolled to its top or bottom before it
        // starts a pull or load-more gesture.
        mRefreshView.setNestedScrollView(recycler_lookresult);
        recycler_lookresult.setLayoutManager(new LinearLayoutManager(this));
        recycler_lookresult.setItemAnimator(new MDefaultItemAnimator());
        needSubmitAdapter = new NeedSubmitAdapter();
        recycler_lookresult.setAdapter(needSubmitAdapter);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_screen:
                        // layout_screen is the sort-choice panel; it stays visible until the close
                        // icon is tapped or a sort order is picked.
                        findViewById(R.id.layout_screen).setVisibility(View.VISIBLE);
                        break;
                    case R.id.iv_close:
                        findViewById(R.id.layout_screen).setVisibility(View.GONE);
                        break;
                }
            }
        };
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each branch stores the sort order, shows its name on the filter text and reloads; an id
        // outside the three radios changes nothing.
        switch (checkedId) {
            case R.id.radio_1:
                order_type = NO_NOTATION;
                tv_screen.setText(R.string.first_not_annotation);
                updataLookResult();
                break;
            case R.id.radio_2:
                order_type = NO_FILED;
                tv_screen.setText(R.string.first_not_submit);
                updataLookResult();
                break;
            case R.id.radio_3:
                order_type = YES_NOTATION;
                tv_screen.setText(R.string.first_have_annotation);
                updataLookResult();
                break;
        }
    }

    private void updataLookResult() {
        // Scrolls back to the top before the reload so the new first page is seen from its start
        // rather than at the old scroll position.
        recycler_lookresult.smoothScrollToPosition(0);
        findViewById(R.id.layout_screen).setVisibility(View.GONE);
        getLookResultList(0);
    }

    private void getLookResultList(int order_id) {
        // The loading indicator is dismissed at the top of the callback on every outcome,
        // including failures.
        showLoad();
        LookResultEntity.getLookResult(this, order_id, mes_send_id, order_type, class_id, new LookResultEntity.OnLookResultListener() {
            @Override
            public void onLookResult(LookResultEntity entity, int requestId, String errMessage) {
                dismissLoad();
                // A requestId of 0 is handled as a first-page load: the pull refresh is stopped
                // and the rows go through RecyclerUtil.updateRecycler below; any other id appends.
                if (requestId == 0) {
                    mRefreshView.stopRefresh();
                }
                // A null entity means the request failed and errMessage says why; a non-positive
                // res means the server refused it and reason says why. In both cases the list is
                // left unchanged.
                if (entity == null) {
                    mRefreshView.stopLoadMore();
                    showMessage(errMessage);
                } else if (entity.res <= 0) {
                    mRefreshView.stopLoadMore();
                    showMessage(entity.reason);
                } else {
                    mEntity = entity;
                    // need_commit 1 means submissions are expected: the title and header show
                    // submit and annotation counts and the class name row with the filter.
                    // Otherwise the screen shows only read statistics and a plain class name.
                    if (mEntity.need_commit == 1) {
                        setTitleMiddle(R.string.str_view_result);
                        MyTextUtils.setHomeworkResultText(tv_aside, mEntity.all, mEntity.did, mEntity.didnot, mEntity.marked);
                        tv_statistics_class_name.setVisibility(View.GONE);
                        tv_lookresult_class_name.setVisibility(View.VISIBLE);
                        tv_class_name.setText(mEntity.class_name);
                    } else {
                        setTitleMiddle(R.string.str_view_statistics);
                        MyTextUtils.setStatisticeReadText(tv_aside, mEntity.all, mEntity.did, mEntity.didnot);
                        tv_statistics_class_name.setText(mEntity.class_name);
                        tv_statistics_class_name.setVisibility(View.VISIBLE);
                        tv_lookresult_class_name.setVisibility(View.GONE);
                    }
                    int dataSize = entity.list.size();
                    // A page shorter than MyFans.PAGE_SIZE tells the refresh view that no more
                    // pages follow, so load-more is turned off until the next full page.
                    mRefreshView.loadCompleted(dataSize < MyFans.PAGE_SIZE);
                    if (requestId == 0) {
                        // First-page results go through RecyclerUtil.updateRecycler together with
                        // the shared list and the no_info empty-state view.
                        RecyclerUtil.updateRecycler(needSubmitAdapter,
                                entityList, entity.list, no_info);
                    } else if (dataSize > 0) {
                        // Appended rows are announced as one inserted range starting at the old
                        // size, so existing rows keep their positions and are not rebound; for
                        // example, 20 rows plus a page of 10 inserts positions 20 to 29.
                        int start = entityList.size();
                        entityList.addAll(entity.list);
                        needSubmitAdapter.notifyItemRangeInserted(start, dataSize);
                    }
                }
            }
        });
    }

    private void remindFinish() {
        // Passes 0 in the slot where a row reminder passes the child's uid; the callback code is 1
        // for success, -1 for the reminder limit reached and 0 for failure.
        HomeworkRemaidEntity.getHomeworkRemaid(NeedSubmitLookResultActivity.this, mes_send_id, class_id, 0, new OnNetRequestListener<Integer>() {
            @Override
            public void onRequest(Integer requestId, String errMessage) {
                switch (requestId) {
                    case 1:
                        showMessage(R.string.tips_remind_success);
                        // On success or when the limit has been reached, a pull refresh is started
                        // so every row's button state is refetched from the server.
                        mRefreshView.startRefresh();
                        break;
                    case -1:
                        showMessage(R.string.tips_remind_times_out);
                        mRefreshView.startRefresh();
                        break;
                    case 0:
                        showMessage(R.string.tips_remind_fail);
                        break;
                }
            }
        });
    }

    /**
     * Binds one recipient row; the click listener is set once in the constructor and reads
     * lookResult, so it always acts on the item last bound to this holder.
     */
    public class NeedSubmitViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_name;//家长真名
        private TextView tv_nickname;//学生真名
        private TextView iv_remind;
        private ImageView iv_mes_status;

        NeedSubmitViewHolder(View itemView) {
            super(itemView);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_nickname = (TextView) itemView.findViewById(R.id.tv_nickname);
            iv_remind = (TextView) itemView.findViewById(R.id.iv_remind);
            iv_remind.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // button_status 3 is the only state that opens another screen; 4 and 2 send a
                    // reminder, and every other state ignores the tap.
                    if (lookResult.button_status == 3) {//查看结果
                        //判断是不是批注界面
                        if (mEntity.need_commit == 1 && lookResult.tag_status == 0) {
                            //批注界面
                            HomeworkDetailIntentData data = new HomeworkDetailIntentData();
                            data.mes_get_id = lookResult.mes_get_id;
                            data.mes_send_id = mes_send_id;
                            Intent intent = new Intent(NeedSubmitLookResultActivity.this, LookResultNoNotationActivity.class);
                            intent.putExtra("IntentData", data);
                            startActivity(intent);
                        } else {
                            //详情界面
                            HomeworkDetailIntentData data = new HomeworkDetailIntentData();
                            data.mes_get_id = lookResult.mes_get_id;
                            data.mes_send_id = mes_send_id;
                            Intent intent = new Intent(NeedSubmitLookResultActivity.this, HomeworkMoreDetailsActivity.class);
                            intent.putExtra("IntentData", data);
                            startActivity(intent);
                        }
                    } else if (lookResult.button_status == 4 || lookResult.button_status == 2) {
                        // The item is captured here because the holder may be rebound to another
                        // row before the network reply arrives, which would change lookResult.
                        final LookResultEntity.HomeworkCheckResult item = lookResult;
                        showLoad();
                        //提醒
                        HomeworkRemaidEntity.getHomeworkRemaid(NeedSubmitLookResultActivity.this, mes_send_id, class_id, lookResult.uid_child, new OnNetRequestListener<Integer>() {
                            @Override
                            public void onRequest(Integer requestId, String errMessage) {
                                dismissLoad();
                                switch (requestId) {
                                    case 1:
                                        showMessage(R.string.tips_remind_success);
                                        // The local reminder count is raised so the row can show
                                        // the greyed state once it reaches 5 without a reload.
                                        item.cou += 1;
                                        // The row is looked up by identity again because a refresh
                                        // or append may have moved or removed it while the request
                                        // ran; -1 means it is no longer shown.
                                        int pos = entityList.indexOf(item);
                                        if (pos >= 0) {
                                            needSubmitAdapter.notifyItemChanged(pos);
                                        }
                                        break;
                                    case -1:
                                        // Raises the count to at least 5, so any later bind of
                                        // this item shows the greyed reminded or unread label; for
                                        // example, a count of 2 becomes 5.
                                        item.cou = Math.max(item.cou + 1, 5);
                                        showMessage(R.string.tips_remind_times_out);
                                        // The holder is restyled directly only if it still shows
                                        // the same item; a holder recycled to another row is left
                                        // alone.
                                        if (lookResult == item) {
                                            remindGrey();
                                            if (mEntity.need_commit == 1) {
                                                iv_remind.setText(R.string.str_reminded);
                                            } else {
                                                iv_remind.setText(R.string.str_unread);
                                            }
                                        }
                                        break;
                                    case 0:
                                        showMessage(R.string.tips_remind_fail);
                                        break;
                                }
                            }
                        });
                    }
                }
            });
            iv_mes_status = (ImageView) itemView.findViewById(R.id.iv_mes_status);
        }

        /**
         * Set by setContent on every bind; read by the click listener.
         */
        private LookResultEntity.HomeworkCheckResult lookResult;

        public void setContent(LookResultEntity.HomeworkCheckResult item) {
            lookResult = item;
            tv_name.setText(item.real_name);
            tv_nickname.setText(item.child_real_name);
            // tag_status 0 hides the annotation mark; any other value shows it.
            if (item.tag_status == 0) {
                iv_mes_status.setVisibility(View.GONE);
            } else {
                iv_mes_status.setVisibility(View.VISIBLE);
            }
            switch (item.button_status) {
                case 1:
                    remindGrey();
                    iv_remind.setText(R.string.str_have_read);
                    break;
                case 4:
                    // At 5 or more reminders (cou) the reminder button turns grey and shows its
                    // final label; below 5 it stays an active orange button.
                    if (item.cou >= 5) {
                        remindGrey();
                        iv_remind.setText(R.string.str_reminded);
                    } else {
                        remindButton();
                        iv_remind.setText(R.string.str_remind_finish);
                    }
                    break;
                case 2:
                    if (item.cou >= 5) {
                        remindGrey();
                        iv_remind.setText(R.string.str_unread);
                    } else {
                        remindButton();
                        iv_remind.setText(R.string.str_remind_see);
                    }
                    break;
                case 0:
                    remindGrey();
                    iv_remind.setText(R.string.str_unread);
                    break;
                case 3:
                    remindGrey();
                    iv_remind.setText(R.string.str_view_result);
                    break;
                case 5:
                    remindGrey();
                    iv_remind.setText(R.string.str_reminded);
                    break;
            }
        }

        /**
         * The applied colour resource id is kept in the view's tag so repeated binds skip
         * resetting the background and text colour when the style is already grey.
         */
        private void remindGrey() {
            Integer id = (Integer) iv_remind.getTag();
            if (id == null || id != R.color.gray) {
                id = R.color.gray;
                iv_remind.setTag(id);
                iv_remind.setBackgroundResource(R.drawable.shape_bg_dark_grey);
                iv_remind.setTextColor(getResources().getColor(id));
            }
        }

        /**
         * Uses the same tag cache as remindGrey, keyed on the orange selector colour; switching
         * between the two styles always reapplies both background and colour.
         */
        private void remindButton() {
            Integer id = (Integer) iv_remind.getTag();
            if (id == null || id != R.color.selector_orange_text) {
                id = R.color.selector_orange_text;
                iv_remind.setTag(id);
                iv_remind.setBackgroundResource(R.drawable.selector_orange_white_button);
                ColorStateList colorStateList = getResources().getColorStateList(id);
                iv_remind.setTextColor(colorStateList);
            }
        }
    }

    private class NeedSubmitAdapter extends RecyclerView.Adapter<NeedSubmitViewHolder> {

        @Override
        public int getItemCount() {
            // Guards against a null list, though entityList is set at construction and never
            // replaced in the code shown.
            return entityList == null ? 0 : entityList.size();
        }

        @Override
        public void onBindViewHolder(NeedSubmitViewHolder holder, int position) {
            holder.setContent(entityList.get(position));
        }

        @Override
        public NeedSubmitViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_needsubmit_lookresult_item, parent, false);
            // The item layout's root must be a LinearLayout, or this cast throws.
            LinearLayout layout = (LinearLayout) view;
            return new NeedSubmitViewHolder(layout);
        }

        @Override
        public int getItemViewType(int position) {
            // Every row uses the same view type.
            return super.getItemViewType(position);
        }

    }
}
