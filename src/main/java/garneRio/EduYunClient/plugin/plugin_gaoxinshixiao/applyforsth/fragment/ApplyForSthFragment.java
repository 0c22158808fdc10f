/*
 * Shows a paged list of applications for one action type and status, fetched over TcpClient and
 * bound into a RecyclerView inside an XRefreshView. Pull-to-refresh asks for the first page with a
 * last order id of 0. Load-more sends the order_id of the last loaded item, so both paths meet in
 * getApplyForSthList and share applyForList with the adapter. Row buttons either confirm and send
 * a cancel request or open an examine dialog, and both requests report back through
 * onRequestBooleanResult. A local broadcast sent by updateApplyForItemStatus lets other screens
 * remove a row, restyle its status in place or reload the list, depending on the list type.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.ApplyDetailActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.ApplyForExamineDialog;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.ApplyFotSthRequest;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.bean.ApplyForItemBean;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.bean.IntentBean;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.OnRequestBooleanListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.ui.base.BaseFragment;
import garneRio.EduYunClient.ui.common.CommonRefreshViewFooter;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.RecyclerUtil;
import garneRio.EduYunClient.util.TelUtils;

/**
 * The fragment is both the result listener for cancel and operate requests and the listener the
 * examine dialog calls when the user submits a decision.
 */
public class ApplyForSthFragment extends BaseFragment implements OnRequestBooleanListener, ApplyForExamineDialog.onExamineApplyForSthListener {
    private static final String APPLYFOR_FRAGMENT_AC_TYPE = "applyfor_fragment_ac_type";
    private static final String APPLYFOR_FRAGMENT_LIST_TYPE = "applyfor_fragment_list_type";
    /**
     * Sent to the server as select_type and copied into the detail screen's IntentBean; read from
     * the arguments on every onCreateView, and 0 when there are no arguments.
     */
    private int mAcType;
    /**
     * Sent as the status filter; it also picks how a status broadcast is applied: 0 removes rows,
     * 1 always reloads, and any other value updates rows in place.
     */
    private int mListType;
    private View mRootView;
    private ApplyForAdapter mAdapter;
    /**
     * Backing list of the adapter; every change made to it in this class is followed by a matching
     * notify call, so positions stay in step with the RecyclerView.
     */
    private final List<ApplyForItemBean> applyForList = new ArrayList<>();
    /**
     * Empty-state view, shown here after the last row is removed and also handed to RecyclerUtil
     * on first-page loads.
     */
    private View nodataLion;
    /**
     * 每页获取条目数
     */
    private static final int APPLYFOR_PAGE_SIZE = 10;
    private XRefreshView xRefreshView;

    public static RecyclerView.RecycledViewPool recyclerPool;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreation, so initView, and with it the broadcast
        // registration, runs once per fragment instance.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.view_apply_for_sth_list_fragment, container, false);
            initView(mRootView);
        }
        // A kept view may still be attached to the parent from the previous creation, and a View
        // can have only one parent, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null)
            parent.removeView(mRootView);
        Bundle args = getArguments();
        if (args != null) {
            mAcType = args.getInt(APPLYFOR_FRAGMENT_AC_TYPE);
            mListType = args.getInt(APPLYFOR_FRAGMENT_LIST_TYPE);
        }
        // Each view creation shows the loading state and reloads from the first page; the TCP
        // callback dismisses the loading state.
        showLoad();
        udpateApplyForList();
        return mRootView;
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in initView; the receiver outlives the view and is released
        // only when the fragment is destroyed.
        Context context = getContext();
        if (context != null)
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Bottom gap under each row in pixels, taken from the common_dp_10 dimension.
     */
    private int mDivider;

    private void initView(View rootView) {
        Context context = rootView.getContext();
        mDivider = context.getResources().getDimensionPixelSize(R.dimen.common_dp_10);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.apply_for_sth_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Each instance of this fragment keeps its own pool, with view type 0 holding up to 20
        // recycled holders.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 20);
        recyclerView.setItemAnimator(new MDefaultItemAnimator());
        recyclerView.setAdapter(mAdapter = new ApplyForAdapter());
        // Adds the gap below every item, including the last one, and nothing on the other sides.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(0, 0, 0, mDivider);
            }
        });
        xRefreshView = rootView.findViewById(R.id.apply_for_sth_refresh);
        xRefreshView.setNestedScrollView(recyclerView);
        xRefreshView.setMoveForHorizontal(true);
        xRefreshView.setPullRefreshEnable(true);
        xRefreshView.setPullLoadEnable(true);
        CommonRefreshViewFooter footer = new CommonRefreshViewFooter(context);
        xRefreshView.setCustomFooterView(footer);
        xRefreshView.setPinnedTime(HostImpl.getHostInterface(context).getRefreshPinnedTime());
        xRefreshView.setCustomHeaderView(HostImpl.getHostInterface(context).getRefreshViewHeader());
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                udpateApplyForList();
            }

            @Override
            public void onLoadMore() {
                // An empty list leaves orderId at 0, so load-more then takes the first-page path:
                // the callback stops the refresh header and hands the result to RecyclerUtil.
                int orderId = 0;
                int size = applyForList.size();
                if (size > 0) {
                    orderId = applyForList.get(size - 1).order_id;
                }
                getApplyForSthList(orderId);
            }
        });
        nodataLion = rootView.findViewById(R.id.apply_for_sth_lion);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ApplyForSthFragment.ACTION_UPDATE_APPLYFOR_STATUS);
        //注册广播
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter);
    }
    /**
     * 更新数据和页面
     */
    private void udpateApplyForList() {
        getApplyForSthList(0);
    }

    /**
     * Requests one page of at most APPLYFOR_PAGE_SIZE items and returns quietly if the fragment is
     * detached. An orderid of 0 marks a first page: the result goes to RecyclerUtil.updateRecycler
     * with the empty-state view, and the refresh header is stopped. Any other orderid is the
     * order_id of the last loaded item, and the new items are appended and announced with
     * notifyItemRangeInserted.
     */
    private void getApplyForSthList(final int orderid) {
        final FragmentActivity context = getActivity();
        if (context == null) {
            return;
        }
        try {
            IdentityBean identityBean = BaseData.getInstance(context).getIdentity();
            JSONObject content = new JSONObject();
            content.put("uid", identityBean.uid);
            content.put("school_id", identityBean.school_id);
            content.put("user_type", identityBean.user_type);
            content.put("class_id", identityBean.class_id);
            content.put("select_type", mAcType);
            content.put("status", mListType);
            content.put("last_order_id", orderid);
            content.put("page_size", APPLYFOR_PAGE_SIZE);

            // Inside the callback, each failure branch ends with stopLoadMore so the footer does
            // not stay in its loading state.
            TcpClient tcpclient = new TcpClient(context, 4, 22, content.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    // Only a first-page request comes from pull-to-refresh, so only then is the
                    // header stopped.
                    if (orderid == 0) {
                        xRefreshView.stopRefresh();
                    }
                    if (result.isSuccessed()) {
                        String resultData = result.getContent();
                        try {
                            JSONObject jsonObject = new JSONObject(resultData);
                            // A positive res marks success; otherwise the server's reason text is
                            // shown.
                            if (jsonObject.optInt("res") > 0) {
                                final List<ApplyForItemBean> datas = new ArrayList<>();
                                JSONArray jsonArray = jsonObject.optJSONArray("list");
                                if (jsonArray != null) {
                                    int length = jsonArray.length();
                                    for (int i = 0; i < length; i++) {
                                        JSONObject itemJson = jsonArray.getJSONObject(i);
                                        ApplyForItemBean bean = new ApplyForItemBean(itemJson);
                                        datas.add(bean);
                                    }
                                }
                                int number = datas.size();
                                // Fewer items than a full page means the end was reached: 7 items
                                // passes true, while exactly 10 passes false and allows another
                                // load-more.
                                xRefreshView.loadCompleted(number < APPLYFOR_PAGE_SIZE);
                                if (orderid == 0) {
                                    RecyclerUtil.updateRecycler(mAdapter, applyForList, datas, nodataLion);
                                } else {
                                    // An empty later page changes nothing except the loadCompleted
                                    // flag above.
                                    if (number > 0) {
                                        // Example: with 10 rows loaded and 4 new ones, positions
                                        // 10 to 13 are inserted.
                                        int oldsize = applyForList.size();
                                        applyForList.addAll(datas);
                                        mAdapter.notifyItemRangeInserted(oldsize, number);
                                    }
                                }
                            } else {//错误代码
                                xRefreshView.stopLoadMore();
                                showMessage(jsonObject.optString("reason"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            xRefreshView.stopLoadMore();
                        }
                    } else {
                        xRefreshView.stopLoadMore();
                        // On a transport failure, the result content itself is shown as the
                        // message.
                        showMessage(result.getContent());
                    }
                }
            });
            tcpclient.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 申请取消
     *
     * @param applyfor_id 申请ID
     */
    private void requestCancelApply(int applyfor_id) {
        // Without a context no request is sent; the result comes back through
        // onRequestBooleanResult, which hides the loading state shown here.
        Context context = getContext();
        if (context == null) {
            return;
        }
        IdentityBean identityBean = BaseData.getInstance(context).getIdentity();
        showLoad();
        ApplyFotSthRequest.requestApplyForCancel(context, identityBean, applyfor_id, this);
    }

    /**
     * Created on first use and reused for later examinations.
     */
    private ApplyForExamineDialog examineDialog;

    private void examineApply(ApplyForItemBean item) {
        // The dialog is built once with this fragment as its submit listener, then shown again for
        // each new item.
        if (examineDialog == null) {
            FragmentActivity context = getActivity();
            if (context == null) {
                return;
            }
            examineDialog = new ApplyForExamineDialog(context, this);
        }
        examineDialog.showExamine(item);
    }

    @Override
    public void onRequestBooleanResult(boolean isSuccessed, String message) {
        // Shared result handler for both the cancel request and the operate request; it closes the
        // examine dialog whenever one was ever created, whichever request finished.
        dismissLoad();
        showMessage(message);
        if (examineDialog != null) {
            examineDialog.dismiss();
        }
    }

    @Override
    public void onExamineApplyForSth(Context context, int applyForId, int status, String mess) {
        // Called by the examine dialog with the chosen status and message; the request result
        // arrives in onRequestBooleanResult, which also closes the dialog.
        IdentityBean idendityBean = BaseData.getInstance(context).getIdentity();
        showLoad();
        //添加按钮操作请求
        ApplyFotSthRequest.requestApplyForOperate(context, idendityBean, applyForId, status, mess, this);
    }

    private class ApplyForAdapter extends RecyclerView.Adapter<ApplyForHolder> {
        /**
         * Status colours, resolved once from resources when the adapter is built in initView.
         */
        private int c_green, c_orange, c_red, c_black;

        private ApplyForAdapter() {
            Resources resources = getResources();
            c_green = resources.getColor(R.color.app_label_color_green);
            c_orange = resources.getColor(R.color.app_common_color);
            c_red = resources.getColor(R.color.app_label_color_red);
            c_black = resources.getColor(R.color.common_text_black_color);
        }

        @Override
        public ApplyForHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ApplyForHolder(LayoutInflater.from(getContext()).inflate(R.layout.view_apply_for_sth_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ApplyForHolder holder, int position, List<Object> payloads) {
            // An empty payload list means a full rebind. A non-empty one comes from
            // notifyItemChanged with a payload, as updateListStatus sends, and then only the
            // status part is refreshed.
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
            } else {
                for (Object payload : payloads) {
                    // Payloads other than UPDATE_APPLYFOR_STATUS are ignored.
                    if (payload instanceof Integer && ((int) payload) == UPDATE_APPLYFOR_STATUS) { //更新状态
                        checkStatus(holder);
                    }
                }
            }
        }

        @Override
        public void onBindViewHolder(ApplyForHolder holder, int position) {
            ApplyForItemBean bean = applyForList.get(position);
            // The bean is stored on the holder so the click handlers read the row's current item
            // at click time.
            holder.mBean = bean;
            holder.id.setText(getString(R.string.apply_order_num_c, bean.apply_number));
            holder.goods.setText(bean.item_name);
            holder.person.setText(bean.apply_from);
            holder.tel.setText(bean.tel);
            holder.time.setText(bean.create_time);
            checkStatus(holder);
        }

        /**
         * Refreshes only the status text, its colour and the action button from holder.mBean, and
         * does nothing before the first bind.
         */
        private void checkStatus(ApplyForHolder holder) {
            if (holder.mBean != null) {
                ApplyForItemBean bean = holder.mBean;
                holder.status.setText(bean.status_mes);
                // The tag remembers the status the colour was last set for, so a recycled or
                // rebound row is recoloured only when the status differs.
                Integer lastStatus = (Integer) holder.status.getTag();
                if (lastStatus == null || bean.status != lastStatus) {
                    holder.status.setTag(bean.status);
                    // Status 1 is green, 2 red and 3 black; any other value, including 0, falls
                    // back to the orange app colour.
                    switch (bean.status) {
                        case 1:
                            holder.status.setTextColor(c_green);
                            break;
                        case 2:
                            holder.status.setTextColor(c_red);
                            break;
                        case 3:
                            holder.status.setTextColor(c_black);
                            break;
                        default:
                            holder.status.setTextColor(c_orange);
                    }
                }
                // A button_status of 0 hides the action. A value of 1 shows it as cancel, and any
                // other value shows it as audit, matching the branch taken in the click handler.
                if (bean.button_status == 0) {
                    holder.cancellayout.setVisibility(View.GONE);
                } else {
                    holder.cancellayout.setVisibility(View.VISIBLE);
                    if (bean.button_status == 1) {
                        holder.cancel.setText(R.string.str_cancel);
                    } else {
                        holder.cancel.setText(R.string.str_audit);
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            return applyForList.size();
        }
    }

    private class ApplyForHolder extends RecyclerView.ViewHolder {
        private ApplyForItemBean mBean;
        private TextView id, status, goods, person, tel, time, cancel;
        private View cancellayout;

        ApplyForHolder(View itemView) {
            super(itemView);
            id = itemView.findViewById(R.id.apply_for_sth_item_id);
            status = itemView.findViewById(R.id.apply_for_sth_item_status);
            goods = itemView.findViewById(R.id.apply_for_sth_item_goods);
            person = itemView.findViewById(R.id.apply_for_sth_item_person);
            tel = itemView.findViewById(R.id.apply_for_sth_item_tel);
            // Adds the underline flag to the existing paint flags so the number reads as tappable.
            tel.getPaint().setFlags(tel.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            tel.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View view) {
                    // mBean is null until the holder is first bound, so clicks before that are
                    // ignored.
                    if (mBean != null) {
                        FragmentActivity context = getActivity();
                        if (context != null)
                            TelUtils.startDial(context, mBean.tel);
                    }
                }
            });
            time = itemView.findViewById(R.id.apply_for_sth_item_time);
            cancellayout = itemView.findViewById(R.id.apply_for_sth_item_cancel_layout);
            cancel = itemView.findViewById(R.id.apply_for_sth_item_cancel);
            cancel.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View view) {
                    if (mBean != null) {
                        // A value of 1 asks for confirmation and then sends a cancel request. Any
                        // other value opens the examine dialog; at 0 the button is hidden anyway.
                        if (mBean.button_status == 1) {
                            FragmentActivity activity = getActivity();
                            if (activity == null) {
                                return;
                            }
                            // The dialog's cancel-side button carries the yes label and triggers
                            // the request, while the confirm-side no button has no listener.
                            CommonDialog.Build(activity).setMessage(getString(R.string.tips_is_cancel_this_apply))
                                    .setCancel(getString(R.string.str_char_yes), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // mBean is read when the yes button is pressed, not
                                            // when the dialog was opened.
                                            requestCancelApply(mBean.id);
                                        }
                                    })
                                    .setConfirm(getString(R.string.str_char_no), null).showconfirm();
                        } else {
                            examineApply(mBean);
                        }
                    }
                }
            });
            itemView.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View view) {
                    clickItem();
                }
            });
        }

        /**
         * 查看订单
         */
        private void clickItem() {
            if (mBean != null) {
                // Only the action type, status text and id travel to the detail screen, under the
                // extra key IntentData.
                IntentBean intentBean = new IntentBean();
                intentBean.select_type = mAcType;
                intentBean.status_mes = mBean.status_mes;
                intentBean.id = mBean.id;
                startActivity(new Intent(getContext(), ApplyDetailActivity.class)
                        .putExtra("IntentData", intentBean));

            }
        }
    }

    /**
     * Action and extra keys shared by updateApplyForItemStatus and the receiver.
     */
    private static final String ACTION_UPDATE_APPLYFOR_STATUS = "action:action_update_applyfor_status";
    private static final String ACTION_UPDATE_APPLYFOR_ID = "action:action_update_applyfor_id";
    private static final String ACTION_UPDATE_APPLYFOR_OPERATE = "action:action_update_applyfor_operate";
    /**
     * The payload of a partial rebind, checked in the payload branch of onBindViewHolder.
     */
    private static final int UPDATE_APPLYFOR_STATUS = 1;

    /**
     * 发出广播更新订单状态
     *
     * @param context    上下文
     * @param applyforId 订单ID
     * @param operate    操作值
     */
    public static void updateApplyForItemStatus(Context context, int applyforId, int operate) {
        // Sends through LocalBroadcastManager, so only receivers registered in this app process
        // get it, such as each instance of this fragment whose view was created and that is not
        // yet destroyed.
        Intent intent = new Intent(ACTION_UPDATE_APPLYFOR_STATUS);
        intent.putExtra(ACTION_UPDATE_APPLYFOR_ID, applyforId);
        intent.putExtra(ACTION_UPDATE_APPLYFOR_OPERATE, operate);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_UPDATE_APPLYFOR_STATUS.equals(action)) {
                // A missing id reads as 0 and a missing operation as -1.
                int applyForId = intent.getIntExtra(ACTION_UPDATE_APPLYFOR_ID, 0);
                int operate = intent.getIntExtra(ACTION_UPDATE_APPLYFOR_OPERATE, -1);
                switch (mListType) {
                    case 0:  //删除对应条目
                        // Operation 3 reloads the whole list instead of touching a single row,
                        // both here and in the default branch.
                        if (operate == 3) {
                            udpateApplyForList();
                        } else {
                            removeItem(applyForId);
                        }
                        break;
                    case 1: //重新加载列表
                        udpateApplyForList();
                        break;
                    default: //修改对应条目状态
                        if (operate == 3) {
                            udpateApplyForList();
                        } else {
                            // Example: with list type 2, operate 1 for id 42 finds the row with id
                            // 42, lets the bean update its own status, and rebinds only that row's
                            // status through the payload.
                            updateListStatus(context, applyForId, operate);
                        }
                }
            }
        }
    };

    /**
     * Removes only the first row whose id matches; an unknown id changes nothing and leaves the
     * empty-state view alone.
     */
    private void removeItem(int id) {
        int size = applyForList.size();
        boolean find = false;
        for (int i = 0; i < size; i++) {
            ApplyForItemBean bean = applyForList.get(i);
            if (bean.id == id) {
                applyForList.remove(i);
                mAdapter.notifyItemRemoved(i);
                find = true;
                break;
            }
        }
        // The empty-state view is shown only when this removal left the list empty.
        if (find && mAdapter.getItemCount() == 0) {
            nodataLion.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 更新列表指定ID的状态
     *
     * @param context     上下文
     * @param applyforId  订单ID
     * @param applyforOps 变更状态值
     */
    private void updateListStatus(Context context, int applyforId, int applyforOps) {
        // Stops at the first matching id, and no row is notified if none matches. The bean works
        // out its new status from the operation value itself.
        int size = applyForList.size();
        for (int i = 0; i < size; i++) {
            ApplyForItemBean bean = applyForList.get(i);
            if (bean.id == applyforId) {
                bean.updateStatus(context, applyforOps);
                mAdapter.notifyItemChanged(i, UPDATE_APPLYFOR_STATUS);
                break;
            }
        }
    }

    /**
     * Both values are stored as arguments, so they survive fragment recreation and are read back
     * in onCreateView.
     */
    public static ApplyForSthFragment newInstance(int acType, int listType) {
        ApplyForSthFragment fragment = new ApplyForSthFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(APPLYFOR_FRAGMENT_AC_TYPE, acType);
        bundle.putInt(APPLYFOR_FRAGMENT_LIST_TYPE, listType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

}
