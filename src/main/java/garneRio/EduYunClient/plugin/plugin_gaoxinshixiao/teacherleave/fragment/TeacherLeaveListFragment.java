/*
 * Shows a paged, pull-to-refresh list of teacher leave requests. A list type and status are read
 * from the fragment arguments, then sent with the user's identity and a last_order_id cursor in a
 * JSON request. The callback replaces the rows when the cursor is 0 and appends them otherwise.
 * Both the callback and the adapter work on the shared teacherLeaveLists list. Tapping a row opens
 * the detail screen with the item id and the list type.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.teacherleave.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.teacherleave.TeacherLeaveDetailActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.teacherleave.bean.TeacherLeaveListResult;
import garneRio.EduYunClient.plugin.plugin_live.db.teacher.OnResultListener;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.ui.base.BaseFragment;
import garneRio.EduYunClient.ui.common.CommonRefreshViewFooter;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.RecyclerUtil;
import garneRio.EduYunClient.view.CircleImageView;

public class TeacherLeaveListFragment extends BaseFragment {
    /**
     * Bundle keys written by newInstance and read back in onCreateView.
     */
    private static String LIST_TYPE = "list_type";
    private static String STATUS_TYPE = "status_type";
    /**
     * Page size sent to the server. A returned page shorter than this tells the refresh view that
     * there is nothing more to load.
     */
    private static int PAGE_SIZE = 10;
    /**
     * Not assigned here; each list fragment keeps its own RecyclerView pool, where view type 0
     * keeps at most 10 spare holders.
     */
    public static RecyclerView.RecycledViewPool recyclerPool;
    /**
     * Gap in pixels under each row, taken from common_dp_1 in initView and applied by the item
     * decoration.
     */
    private int mDivider = 0;
    private TextView nodataLion;
    private XRefreshView mXRefreshView;
    private View mRootView;
    private Drawable drawable;
    /**
     * Both this and mListType are copied from the arguments on every onCreateView, before the
     * first request, and sent as "status" and "select_type".
     */
    private String status = "";
    private int mListType = 0;
    private LeaveListAdapter mAdapter;
    /**
     * Backing data that the adapter reads directly. Every change must be followed by a matching
     * notify call on mAdapter so the RecyclerView stays in step with it.
     */
    private final List<TeacherLeaveListResult.TeacherLeaveList> teacherLeaveLists = new ArrayList<>();

    /**
     * The values go into the arguments Bundle instead of fields, so they come back when the system
     * recreates the fragment.
     */
    public static TeacherLeaveListFragment newInstance(int listType, String status) {
        TeacherLeaveListFragment fragment = new TeacherLeaveListFragment();
        Bundle args = new Bundle();
        args.putInt(LIST_TYPE, listType);
        args.putString(STATUS_TYPE, status);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A cursor of 0 asks for the first page, and the callback treats 0 as a refresh that replaces
     * the current rows.
     */
    private void udpateLeaveList() {
        getTeacherLeaveList(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated and set up only once. Later onCreateView calls reuse the same view,
        // adapter and listeners.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.view_teacher_leave_list_fragment, container, false);
            initView(mRootView);
        }
        //noinspection ConstantConditions
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        // A View can have only one parent, so the cached root is detached from its old container
        // before being returned again.
        if (parent != null) {
            parent.removeView(mRootView);
        }
        Bundle arguments = getArguments();
        if (arguments != null) {
            mListType = arguments.getInt(LIST_TYPE);
            status = arguments.getString(STATUS_TYPE);
        }
        // Every onCreateView starts a fresh first-page load, so the list reloads whenever the
        // fragment's view is recreated.
        udpateLeaveList();
        return mRootView;
    }

    private void initView(View view) {
        // Placeholder and error image for thumbnails, and the image shown for rows with no
        // thumbnail URL.
        drawable = getResources().getDrawable(R.drawable.care_default_head);
        Activity context = getActivity();
        mDivider = context.getResources().getDimensionPixelSize(R.dimen.common_dp_1);
        nodataLion = view.findViewById(R.id.teacher_leave_lion);
        //刷新控件
        mXRefreshView = view.findViewById(R.id.teacher_leave_refresh);
        RecyclerView mListView = view.findViewById(R.id.teacher_leave_recycler);
        mAdapter = new LeaveListAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setLayoutManager(new LinearLayoutManager(context));
        // 每个列表使用自己的回收池
        mListView.getRecycledViewPool().setMaxRecycledViews(0, 10);

        mListView.setItemAnimator(new MDefaultItemAnimator());
        //设置分隔线
        mListView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Only a bottom offset is set, so every row, including the last one, gets an
                // mDivider gap below it.
                outRect.set(0, 0, 0, mDivider);
            }
        });
        //控件初始化
        mXRefreshView.setNestedScrollView(mListView);
        mXRefreshView.setMoveForHorizontal(true);
        mXRefreshView.setPullRefreshEnable(true);//支持刷新
        mXRefreshView.setPullLoadEnable(true);//支持上拉加载
        mXRefreshView.setCustomFooterView(new CommonRefreshViewFooter(context));
        mXRefreshView.setPinnedTime(HostImpl.getHostInterface(context).getRefreshPinnedTime());
        mXRefreshView.setCustomHeaderView(HostImpl.getHostInterface(context).getRefreshViewHeader());
        mXRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                udpateLeaveList();
            }

            @Override
            public void onLoadMore() {
                // The cursor for the next page is the order_id of the last row shown. For example,
                // 10 rows ending at order_id 57 request last_order_id 57. An empty list sends 0,
                // which the callback handles as a refresh.
                int order_id = 0;
                int currentSize = teacherLeaveLists.size();
                if (currentSize > 0) {
                    order_id = teacherLeaveLists.get(currentSize - 1).order_id;
                }
                getTeacherLeaveList(order_id);
            }
        });
    }

    private void getTeacherLeaveList(final int last_order_id) {
        // The loading indicator shown here is dismissed first thing in the callback, on both
        // success and failure.
        showLoad();
        try {
            JSONObject object = new JSONObject();
            BaseData baseData = BaseData.getInstance(getContext());
            IdentityBean identity = baseData.getIdentity();
            object.put("uid", baseData.uid);
            object.put("school_id", identity.school_id);
            object.put("user_type", identity.user_type);
            object.put("class_id", identity.class_id);
            object.put("status", status);
            object.put("select_type", mListType);
            object.put("last_order_id", last_order_id);
            object.put("page_size", PAGE_SIZE);
            TeacherLeaveListResult.getTeacherLeaveList(getContext(), object, new OnResultListener<TeacherLeaveListResult>() {
                @Override
                public void onResult(TeacherLeaveListResult result, String error) {
                    dismissLoad();
                    // Only a first-page request stops the pull-down refresh. Load-more is ended
                    // through loadCompleted or stopLoadMore below.
                    if (last_order_id == 0) {
                        mXRefreshView.stopRefresh();
                    }
                    // A null result means the request failed. The error is shown along with the
                    // empty view, and the rows already in the list are left in place.
                    if (result == null) {
                        mXRefreshView.stopLoadMore();
                        showMessage(error);
                        nodataLion.setVisibility(View.VISIBLE);
                        return;
                    }
                    // A positive res marks success. A page of 7 items gives loadCompleted(true),
                    // so no more pages are offered. A full page of 10 gives false and keeps
                    // load-more enabled.
                    if (result.res > 0) {
                        int size = result.list.size();
                        mXRefreshView.loadCompleted(size < PAGE_SIZE);
                        if (last_order_id == 0) {
                            // On refresh, the current list, the new page and the empty-state view
                            // are all handed to RecyclerUtil.updateRecycler.
                            RecyclerUtil.updateRecycler(mAdapter, teacherLeaveLists, result.list, nodataLion);
                        } else {
                            if (size > 0) {
                                // The insert position is taken before addAll. With 10 rows and 4
                                // new items, this calls notifyItemRangeInserted(10, 4).
                                int currentSize = teacherLeaveLists.size();
                                teacherLeaveLists.addAll(result.list);
                                mAdapter.notifyItemRangeInserted(currentSize, size);
                            }
                        }
                    } else {
                        // A non-positive res is a refusal from the server, and its reason text is
                        // shown to the user.
                        mXRefreshView.stopLoadMore();
                        showMessage(result.reason);
                        nodataLion.setVisibility(View.VISIBLE);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private class LeaveListAdapter extends RecyclerView.Adapter<LeaveListHolder> {

        @Override
        public LeaveListHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
            // Only one item layout exists, so viewType is not used.
            return new LeaveListHolder(LayoutInflater.from(getContext()).inflate(R.layout.view_teacher_leave_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(LeaveListHolder holder, int position) {
            TeacherLeaveListResult.TeacherLeaveList LeaveList = teacherLeaveLists.get(position);
            // The bound item is stored on the holder so its click listener opens the entry now
            // shown.
            holder.LeaveList = LeaveList;
            if (TextUtils.isEmpty(LeaveList.img_thumbnail)) {
                // Clearing the tag makes sure that a later bind of this recycled holder with a
                // thumbnail URL starts a download.
                holder.cv_leave_img.setTag(null);
                holder.cv_leave_img.setImageDrawable(drawable);
            } else {
                // The tag holds the URL last requested for this image view. The download is
                // skipped when the holder is rebound with the same URL, which avoids reloading the
                // same image.
                String url = (String) holder.cv_leave_img.getTag();
                if (TextUtils.isEmpty(url) || !url.equals(LeaveList.img_thumbnail)) {
                    holder.cv_leave_img.setTag(LeaveList.img_thumbnail);
                    FileCacheForImage.DownloadImage(LeaveList.img_thumbnail,
                            holder.cv_leave_img,
                            new FileCacheForImage.SimpleDownCaCheListener(drawable, drawable));
                }
            }
            //通知0：审核中1：已通过2：未通过 3：已取消
            switch (LeaveList.status) {
                case 0:
                    holder.tv_leave_name.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.label_shenhezhong), null, null, null);
                    break;
                case 1:
                    holder.tv_leave_name.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.label_tongguoshenhe), null, null, null);
                    break;
                case 2:
                    holder.tv_leave_name.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_state_homewor_notpass), null, null, null);
                    break;
                case 3:
                    holder.tv_leave_name.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.label_yiquxiao), null, null, null);
                    break;
            }

            holder.tv_leave_name.setText(LeaveList.teacher_name);
            holder.tv_leave_time.setText(LeaveList.create_time);
            // The start and end times are placed into localized format strings before being shown.
            holder.tv_leave_start_data.setText(getString(R.string.str_begin_time_c, LeaveList.start_time));
            holder.tv_leave_end_data.setText(getString(R.string.str_end_time_c, LeaveList.end_time));
            holder.tv_leave_remark.setText(LeaveList.leave_reason);

        }

        @Override
        public int getItemCount() {
            // The count comes straight from the shared list, so it matches the list after each
            // update.
            return teacherLeaveLists.size();
        }

    }

    /**
     * An inner, non-static class, so its click handler can call the fragment's getActivity,
     * startActivityForResult and mListType.
     */
    private class LeaveListHolder extends RecyclerView.ViewHolder{
        private CircleImageView cv_leave_img;
        private TextView tv_leave_name,tv_leave_time,tv_leave_start_data,tv_leave_end_data,tv_leave_remark;
        private TeacherLeaveListResult.TeacherLeaveList LeaveList;
        LeaveListHolder(View itemView) {
            super(itemView);
            cv_leave_img = itemView.findViewById(R.id.cv_leave_img);
            tv_leave_name = itemView.findViewById(R.id.tv_leave_name);
            tv_leave_time = itemView.findViewById(R.id.tv_leave_time);
            tv_leave_start_data = itemView.findViewById(R.id.tv_leave_start_data);
            tv_leave_end_data = itemView.findViewById(R.id.tv_leave_end_data);
            tv_leave_remark = itemView.findViewById(R.id.tv_leave_remark);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity activity = getActivity();
                    // getActivity returns null once the fragment is detached, and the click is
                    // then ignored.
                    if (activity == null) return;
                    // The detail screen is started for a result with request code 0. It is passed
                    // the item id and the list type as "select_type".
                    startActivityForResult(new Intent(activity, TeacherLeaveDetailActivity.class).putExtra("id",LeaveList.id).putExtra(
                            "select_type",mListType),0);
                }
            });
        }
    }
}
