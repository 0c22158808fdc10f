/*
 * Lists who has signed in to one meeting, whose id arrives as the int extra IntentData, with a
 * summary of the meeting count and the number signed. Rows load in pages through
 * MeetingAttendanceSignListResult, which reports back to onRequestObject2 here: a refresh asks
 * from order id 0, and a load-more passes the order id of the last loaded row as the cursor. The
 * title's right button opens CheckinDialog, and a changed filter code reloads the list from the
 * start. Tapping a row opens the remark screen for that attendee.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.bean.MeetingAttendanceSignListResult;
import garneRio.EduYunClient.support.inf.OnRequestObjectListener2;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.RecyclerUtil;
import garneRio.EduYunClient.view.CircleImageView;

public class MeetingAttendanceCheckinListActivity extends BaseTitleActivity implements CheckinDialog.onCheckinListener, OnRequestObjectListener2<MeetingAttendanceSignListResult> {
    private TextView tv_ren,tv_total,tv_arrive,nodata;
    private RecyclerView rv_checklist;
    private int id;
    private LinearLayout data_layout;
    /**
     * Loaded once here and passed with every row's head URL to FileCacheForImage.
     */
    private Drawable drawable;
    private CheckinListAdapter mAdapter;
    public int select_type = 99; //99==全部 0==未签到 1==已签到
    /**
     * Backing list for the adapter; a first page replaces its contents and later pages append to
     * it, and final fixes only the reference, not the contents.
     */
    private final List<MeetingAttendanceSignListResult.MeetingAttendanceSignList> signList = new ArrayList<>();
    private XRefreshView xRefreshView;
    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle(R.string.str_sign_info);
        setTitleRight(R.string.str_screen);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_list);
        Intent intent = getIntent();
        // Without the extra the meeting id is 0.
        id = intent.getIntExtra("IntentData", 0);
        initView();
    }

    private void initView() {
        drawable = getResources().getDrawable(R.drawable.album_6_8_picture);
        tv_ren=(TextView)findViewById(R.id.tv_ren);
        tv_total=(TextView)findViewById(R.id.tv_total);
        tv_arrive=(TextView)findViewById(R.id.tv_arrive);
        rv_checklist=(RecyclerView)findViewById(R.id.rv_checklist);
        nodata=(TextView)findViewById(R.id.nodata);
        data_layout=(LinearLayout)findViewById(R.id.data_layout);
        xRefreshView = (XRefreshView) findViewById(R.id.xRefreshView);
        xRefreshView.setPullRefreshEnable(true);
        xRefreshView.setPullLoadEnable(true);
        xRefreshView.setPinnedTime(2000);
        xRefreshView.setCustomHeaderView(mHostInterface.getRefreshViewHeader());
        xRefreshView.setCustomFooterView(mHostInterface.getRefreshViewFooter());
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                //刷新
                getResultData(0);
            }

            @Override
            public void onLoadMore() {
                //加载
                int order_id = 0;
                // The next page's cursor is the last row's order_id, e.g. with 20 rows loaded it
                // is the 20th row's order_id; with no rows it falls back to 0, the same value a
                // refresh sends.
                int size = signList.size();
                if (size > 0) {
                    order_id = signList.get(size - 1).order_id;
                }
                getResultData(order_id);
            }
        });
        rv_checklist.setLayoutManager(new LinearLayoutManager(this));
        mAdapter=new CheckinListAdapter();
        MDefaultItemAnimator mDefaultItemAnimator = new MDefaultItemAnimator();
        // A zero remove duration makes rows dropped on a filter change vanish at once instead of
        // animating out.
        mDefaultItemAnimator.setRemoveDuration(0);
        rv_checklist.setItemAnimator(mDefaultItemAnimator);
        // Keeps up to 15 recycled rows of view type 0, the adapter's only type.
        rv_checklist.getRecycledViewPool().setMaxRecycledViews(0, 15);
        rv_checklist.setAdapter(mAdapter);
    }
    @Override
    public void onClickRight() {
        super.onClickRight();
        CheckinDialog mCheckinDialog = new CheckinDialog(this,select_type,this);
        mCheckinDialog.show();
    }

    @Override
    public void onCheckinDialog(int select_type) {
        // Picking the filter already in use does nothing; otherwise the summary and empty view are
        // hidden and RecyclerUtil is given null as the new data before the loading indicator shows
        // and the first page is requested with the new code.
        if (this.select_type != select_type) {
            this.select_type = select_type;
            data_layout.setVisibility(View.GONE);
            nodata.setVisibility(View.GONE);
            RecyclerUtil.updateRecycler(mAdapter, signList, null);
            showLoad();
            getResultData(0);
        }
    }
    private void total_num(MeetingAttendanceSignListResult data){
        // Takes the first run of digits from meeting_num: e.g. "total 30 people" gives "30", shown
        // orange with tv_ren visible; text with no digits is shown whole in black and tv_ren is
        // hidden.
        String number = getNumbers(data.meeting_num);
        if (number.equals("")) {
            tv_total.setTextColor(Color.BLACK);
            tv_total.setText(data.meeting_num);
            tv_ren.setVisibility(View.GONE);
        } else {
            tv_total.setText(String.format("%s", number));
            tv_total.setTextColor(getResources().getColorStateList(R.color.orange_light_normal));
            tv_ren.setVisibility(View.VISIBLE);

        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the remark screen, so the list reloads
        // from the first page each time.
        showLoad();
        getResultData(0);
    }
    private void getResultData(int order_id) {
        MeetingAttendanceSignListResult.getMeetingAttendanceSignListResult(this, id, select_type, order_id, this);
    }
    @Override
    public void onRequestObject2(MeetingAttendanceSignListResult data, String errorMessage, Object tag) {
        dismissLoad();
        // The tag is unboxed as an Integer; 0 marks a first-page response, and only then is the
        // pull-to-refresh header stopped.
        int tag_int = (int) tag;
        if (tag_int ==0) {
            xRefreshView.stopRefresh();
        }
        // On failure only a first page hides the summary; load-more is stopped either way and the
        // error text is shown.
        if(data==null){
            if(tag_int==0){
                data_layout.setVisibility(View.GONE);
            }
            xRefreshView.stopLoadMore();
            showMessage(errorMessage);
            return;
        }
        data_layout.setVisibility(View.VISIBLE);
        total_num(data);
        tv_arrive.setText(String.valueOf(data.sign_num));
        int size = data.list.size();
        // A first page replaces the whole list through RecyclerUtil, with nodata for the empty
        // state; a later page appends its rows and announces them from the old count, e.g. 20 rows
        // plus 20 more inserts positions 20 to 39.
        if (tag_int == 0) {
            RecyclerUtil.updateRecycler(mAdapter, signList, data.list, nodata);
        } else {
            if (size > 0) {
                int start = mAdapter.getItemCount();
                signList.addAll(data.list);
                mAdapter.notifyItemRangeInserted(start, size);
            }
        }
        // A page shorter than 20 rows, e.g. 12, marks loading as complete; exactly 20 leaves
        // load-more available.
        xRefreshView.loadCompleted(size < 20);
    }


    public String getNumbers(String content) {
        // The pattern is compiled on each call, and find() stops at the first match, so "12 of 30"
        // yields "12".
        Pattern pattern = Pattern.compile("\\d+");
        Matcher matcher = pattern.matcher(content);
        if (matcher.find()) {
            return matcher.group(0);
        }
        return "";
    }
    private class CheckinListAdapter extends RecyclerView.Adapter<ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_check_list, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            MeetingAttendanceSignListResult.MeetingAttendanceSignList bean =  signList.get(position);
            holder.bean=bean;
            FileCacheForImage.setImageUrl(holder.iv_head, bean.img_thumbnail, drawable);
            holder.tv_name.setText(bean.attendee_name);
            holder.tv_status.setText(bean.status_mes);
            // A remark_status other than 0 or 1 sets no icon, so a recycled row keeps whatever
            // icon it showed before.
            if (bean.remark_status == 0) {
                holder.tv_status_bz.setImageDrawable(getResources().getDrawable(R.drawable.beizhu));
            }else if(bean.remark_status == 1){
                holder.tv_status_bz.setImageDrawable(getResources().getDrawable(R.drawable.yibeizhu));
            }
            // Only status 1 shows the sign time and uses the content colour; every other status
            // hides the time and colours the status orange.
            if (bean.status == 1) {
                holder.tv_time.setVisibility(View.VISIBLE);
                holder.tv_time.setText(getString(R.string.sign_time_c, bean.sign_time));
                holder.tv_status.setTextColor(getResources().getColorStateList(R.color.app_text_color_content));
            } else {
                holder.tv_time.setVisibility(View.GONE);
                holder.tv_status.setTextColor(getResources().getColorStateList(R.color.orange));
            }
        }

        @Override
        public long getItemId(int position) {
            return signList.get(position).uid;
        }

        @Override
        public int getItemCount() {
            return signList.size();
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Set on each bind, so the click handler opens the attendee this row currently shows
         * rather than the one it was created for.
         */
        MeetingAttendanceSignListResult.MeetingAttendanceSignList bean;
        RelativeLayout rv_all;
        CircleImageView iv_head;
        TextView tv_status, tv_name, tv_time;
        ImageView tv_status_bz;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_status = (TextView) itemView.findViewById(R.id.tv_status);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            iv_head = (CircleImageView) itemView.findViewById(R.id.iv_head);
            tv_time=(TextView)itemView.findViewById(R.id.tv_time);
            tv_status_bz=(ImageView) itemView.findViewById(R.id.tv_status_bz);
            rv_all = (RelativeLayout) itemView.findViewById(R.id.rv_all);
            rv_all.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    // A row that was never bound has no bean and ignores the click; otherwise the
                    // remark screen gets the attendee's uid and the meeting id.
                    if (bean!=null) {
                        Intent intent = new Intent(MeetingAttendanceCheckinListActivity.this, MeetingAttendanceRemarkActivity.class).putExtra("uid", bean.uid);
                        intent.putExtra("id", id);
                        startActivity(intent);
                    }
                }
            });
        }
    }
}
