/*
 * Shows the user's care persons (ChildBean) in a pull-to-refresh swipe list, in one of two modes
 * chosen by the "tab" extra. In normal mode, tapping a row opens ChildOprateActivity, swiping a
 * row reveals a delete action, and the footer offers adding a new person. In tab mode, rows act as
 * a single-choice list, and the footer's finish button adds or binds a device to the chosen
 * person. Data arrives through the DeviceDBUtil listener callbacks list and result, which refill
 * the childBeans list that the adapter shares, and refresh then redraws it. Server actions go
 * through mHostInterface.startTcp; each shows a loading state that its onResult callback
 * dismisses.
 */
package garneRio.EduYunClient.plugin.plugin_device.child;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_device.db.ChildBeanDBImpl;
import garneRio.EduYunClient.plugin.plugin_device.db.DeviceDBUtil;
import garneRio.EduYunClient.plugin.plugin_device.device.DeviceListActivity;
import garneRio.EduYunClient.support.bean.ChildBean;
import garneRio.EduYunClient.support.bean.DeviceData;
import garneRio.EduYunClient.support.bean.DeviceInfo;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.home.HomeFragmentActivity;
import garneRio.EduYunClient.util.ActivityListUtil;
import garneRio.EduYunClient.view.swipemenulistview.SwipeMenu;
import garneRio.EduYunClient.view.swipemenulistview.SwipeMenuCreator;
import garneRio.EduYunClient.view.swipemenulistview.SwipeMenuItem;
import garneRio.EduYunClient.view.swipemenulistview.SwipeMenuListView;

public class ChildrenActivity extends BaseTitleActivity implements DeviceDBUtil.onGetChildrenListenerEx {
    private XRefreshView swipeRefreshLayout;

    /**
     * The same instance is handed to ChildrenAdapter, so it is only cleared and refilled in place,
     * never reassigned; the adapter sees each change after notifyDataSetChanged.
     */
    private final List<ChildBean> childBeans = new ArrayList<>();
    private ChildrenAdapter mAdapter;
    private LinearLayout nodataLayout;
    /**
     * Set once in onCreate from the "tab" extra; init and the adapter read it only during setup,
     * so it must be set before init runs.
     */
    boolean isTab = false;
    /**
     * info and deviceTel feed RequestAddTerminal, and deviceData feeds RequestBindTerminal; the
     * finish button picks between them by whether info is null.
     */
    DeviceInfo info;
    String deviceTel;
    DeviceData deviceData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_children);
        Intent intent = getIntent();
        // All extras are read before init, because init builds the swipe menu, footer buttons and
        // adapter from isTab.
        isTab = intent.getBooleanExtra("tab", false);
        info = intent.getParcelableExtra("info");
        deviceTel = intent.getStringExtra("tel");
        deviceData = intent.getParcelableExtra("device");
        init();
        // Registered before the first load and removed again in onDestroy, so the listener lives
        // exactly as long as this activity.
        DeviceDBUtil.addChildrenListener(this);
        showLoad();
        DeviceDBUtil.getChildren(this);
    }

    @Override
    public void onDestroy() {
        DeviceDBUtil.removeChildrenListener(this);
        super.onDestroy();
    }

    /**
     * 删除关爱人
     */
    public void deleteCarePerson(ChildBean love) {
        // A person whose is_in_class is non-zero is never deleted: only a dialog is shown and no
        // request is sent.
        if (love.is_in_class != 0) {
            CommonDialog.Build(this).setMessage(getString(R.string.tips_care_not_del)).showclose();
        } else {
            try {
                JSONObject main = new JSONObject();
                main.put("uid", BaseData.getInstance(this).uid);
                main.put("uid_child", love.uid_child);
                showLoad();
                // love.uid_child is passed as the request's extra argument and read back in
                // onResult through getExtend, so the callback knows which row to drop.
                mHostInterface.startTcp(this, 7, 46, main.toString(), love.uid_child, new onTcpListener() {
                    @Override
                    public void onResult(Context context, TcpResult result) {
                        dismissLoad();
                        if (result.isSuccessed()) {
                            // For this request, a content of 1 means deleted; any other number is
                            // reported as a failed delete.
                            int res = Integer.parseInt(result.getContent());
                            if (res == 1) {
                                toastDeleteSuccess();
                                //更新列表刷新界面
                                long uid_child = (long) result.getExtend();
                                int size = childBeans.size();
                                for (int i = 0; i < size; i++) {
                                    ChildBean bean = childBeans.get(i);
                                    if (bean.uid_child == uid_child) {
                                        // The row leaves the shared list at once, while the local
                                        // database delete runs later on DEVICE_THREAD with
                                        // deviceBeanEx, a new ChildBean built from bean. The break
                                        // is needed because indices have shifted after remove.
                                        childBeans.remove(i);
                                        final ChildBean deviceBeanEx = new ChildBean(bean);//需要复制一个对象
                                        DeviceDBUtil.DEVICE_THREAD.execute(new Runnable() {
                                            @Override
                                            public void run() {
                                                new ChildBeanDBImpl(getApplicationContext(), BaseData.getInstance(ChildrenActivity.this).uid).delete(deviceBeanEx);
                                            }
                                        });
                                        refresh();
                                        break;
                                    }
                                }
                            } else {
                                toastDeleteFail();
                            }
                        } else
                            showMessage(result.getContent());
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private View view_foot;

    /**
     * Needs init to have run first, since it uses mAdapter and view_foot. With zero rows, the
     * footer is hidden and nodataLayout, whose own add button also calls add, is shown instead;
     * with any rows it is the reverse.
     */
    private void refresh() {
        mAdapter.notifyDataSetChanged();
        if (mAdapter.getCount() == 0) {
            view_foot.setVisibility(View.GONE);
            nodataLayout.setVisibility(View.VISIBLE);
        } else {
            view_foot.setVisibility(View.VISIBLE);
            nodataLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void list(List<ChildBean> beans) {
        // A null list is ignored entirely: the loading state stays and the pull-to-refresh is not
        // stopped, unlike in result.
        if (beans != null) {
            dismissLoad();
            childBeans.clear();
            childBeans.addAll(beans);
            refresh();
        }
    }

    @Override
    public void result(List<ChildBean> beans, String msg) {
        // Always ends both the loading dialog and the pull-to-refresh spinner. A null list keeps
        // the old rows and shows msg instead.
        dismissLoad();
        swipeRefreshLayout.stopRefresh();
        if (beans != null) {
            childBeans.clear();
            childBeans.addAll(beans);
            refresh();
        } else
            showMessage(msg);
    }

    private void init() {
        SwipeMenuListView mListView = (SwipeMenuListView) findViewById(R.id.love_list);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer is also a list position, so positions at or past getCount belong to
                // it and are ignored.
                if (position < mAdapter.getCount()) {
                    if (isTab) {
                        // In tab mode, a click only moves the single selection; the footer's
                        // finish button reads it later.
                        mAdapter.setSelectedChild(position);
                    } else {
                        Intent intent = new Intent(ChildrenActivity.this, ChildOprateActivity.class);
                        intent.putExtra("love", (Parcelable) childBeans.get(position));
                        startActivity(intent);
                    }
                }
            }
        });

        // Swipe-to-delete is set up only in normal mode, so in tab mode rows cannot be deleted
        // from this screen.
        if (!isTab) {//非标签
            // step 1. create a MenuCreator
            SwipeMenuCreator creator = new SwipeMenuCreator() {

                @Override
                public void create(SwipeMenu menu) {
                    Resources resources = getResources();
                    SwipeMenuItem deleteItem = new SwipeMenuItem(ChildrenActivity.this);
                    deleteItem.setBackground(new ColorDrawable(Color.RED));
                    deleteItem.setTitle(resources.getString(R.string.str_delete));
                    deleteItem.setTitleColor(Color.WHITE);
                    deleteItem.setTitleSize(resources.getDimension(R.dimen.small_text_size));
                    deleteItem.setWidth(resources.getDimensionPixelOffset(R.dimen.common_dp_90));
                    menu.addMenuItem(deleteItem);
                }
            };
            // set creator
            mListView.setMenuCreator(creator);

            // step 2. listener item click event
            mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                @Override
                public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                    // The bean is captured when the menu item is clicked, and the confirm dialog
                    // passes that same object to deleteCarePerson.
                    final ChildBean bean = childBeans.get(position);
                    CommonDialog.Build(ChildrenActivity.this).setMessage(getString(R.string.sure_delete_w))
                            .setConfirm(new View.OnClickListener() {

                                @Override
                                public void onClick(View arg0) {
                                    deleteCarePerson(bean);

                                }
                            }).showconfirm();
                }
            });
        }
        //列表底部设置
        view_foot = LayoutInflater.from(this).inflate(R.layout.view_love_list_foot, mListView, false);
        // The footer is added before setAdapter is called at the end of init, as older ListView
        // versions require; it stays hidden until refresh finds rows.
        mListView.addFooterView(view_foot);
        view_foot.setVisibility(View.GONE);
        swipeRefreshLayout = (XRefreshView) findViewById(R.id.love_swipeRefreshLayout);
        swipeRefreshLayout.setNestedScrollView(mListView);
        swipeRefreshLayout.setPullRefreshEnable(true);
        swipeRefreshLayout.setPinnedTime(mHostInterface.getRefreshPinnedTime());
        swipeRefreshLayout.setCustomHeaderView(mHostInterface.getRefreshViewHeader());
        swipeRefreshLayout.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull asks DeviceDBUtil for the list again, with this activity as the listener
                // whose result callback stops the spinner.
                DeviceDBUtil.requestChildren(ChildrenActivity.this);
            }
        });

        nodataLayout = (LinearLayout) findViewById(R.id.nodata_panner);
        View nodata_add = findViewById(R.id.nodata_add);
        nodata_add.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                add();
            }
        });
        TextView finish = (TextView) view_foot.findViewById(R.id.finish);
        TextView add = (TextView) view_foot.findViewById(R.id.child_add);
        if (isTab) {
            add.setVisibility(View.GONE);
            finish.setVisibility(View.VISIBLE);
            finish.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View view) {
                    // getSelectedLove returns null when nothing is selected or the stored index is
                    // out of range.
                    ChildBean child = mAdapter.getSelectedLove();
                    if (child == null) {
                        showMessage(R.string.tips_please_select_one_care);
                    } else {
                        // When info is present, a new device is added with deviceTel; otherwise
                        // the existing deviceData is bound. If both are null, the click does
                        // nothing.
                        if (info == null) {
                            if (deviceData != null) {
                                RequestBindTerminal(child, deviceData);
                            }
                        } else
                            RequestAddTerminal(child, info, deviceTel);
                    }
                }
            });
        } else {
            finish.setVisibility(View.GONE);
            add.setVisibility(View.VISIBLE);
            add.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    add();
                }
            });
        }
        // The adapter is created last and wraps childBeans; the listeners set above read mAdapter
        // only when they fire, which is after this assignment.
        mListView.setAdapter(mAdapter = new ChildrenAdapter(this, childBeans, isTab));
    }

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_care_person);
        setDefaultBack();
    }

    private void add() {
        Intent intent = new Intent(ChildrenActivity.this, ChildOprateActivity.class);
        startActivity(intent);
    }

    /**
     * 添加设备
     */
    private void RequestAddTerminal(final ChildBean love, final DeviceInfo info, String info_tel) {
        // Builds the add request from the chosen person and the device info. A null or empty
        // info_tel is sent as an empty string, and the device is marked as default.
        try {
            JSONObject main = new JSONObject();
            main.put("uid", BaseData.getInstance(this).uid);
            main.put("uid_child", love.uid_child);
            main.put("imei", info.imei);
            main.put("name", love.real_name);
            main.put("psw", "000000");
            main.put("tel", TextUtils.isEmpty(info_tel) ? "" : info_tel);
            main.put("type", 1);
            main.put("is_default", true);
            showLoad();
            String content = main.toString();
            mHostInterface.startTcp(this, 7, 39, content, new onTcpListener() {

                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject main = new JSONObject(result.getContent());
                            int res = main.optInt("res");
                            // The reply is a JSON object in which res 1 means success. On failure,
                            // "reason" is shown if present, otherwise a generic failure. On
                            // success, BackActivity is called with HomeFragmentActivity, then
                            // DeviceListActivity is started.
                            if (res == 1) {
                                showMessage(R.string.tips_add_device_success);
                                ActivityListUtil.BackActivity(ChildrenActivity.this, HomeFragmentActivity.class);
                                startActivity(new Intent(ChildrenActivity.this, DeviceListActivity.class));
                            } else if (main.isNull("reason"))
                                showMessage(R.string.tips_add_fail);
                            else
                                showMessage(main.optString("reason"));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        showMessage(result.getContent());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void RequestBindTerminal(final ChildBean love, DeviceData deviceData) {
        try {
            JSONObject main = new JSONObject();
            main.put("uid", BaseData.getInstance(this).uid);
            main.put("uid_child", love.uid_child);
            main.put("imei", deviceData.imei);
            main.put("is_default", true);
            showLoad();
            String content = main.toString();
            // love rides along as the extra argument, comes back through getExtend, and is
            // returned to the caller under "love".
            mHostInterface.startTcp(this, 7, 40, content, love, new onTcpListener() {

                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        // Unlike delete and add, this reply is a bare number, and 0 means success.
                        if (Integer.parseInt(result.getContent()) == 0) {
                            showMessage(R.string.tips_bind_success);
                            Intent intent = new Intent();
                            intent.putExtra("love", (ChildBean) result.getExtend());
                            setResult(RESULT_OK, intent);
                            // The caller receives RESULT_OK with the person, the device list is
                            // told a binding changed, and then this screen closes.
                            DeviceListActivity.updatedevicelist(ChildrenActivity.this);//提示有设备绑定或解绑
                            finish();
                        } else
                            showMessage(R.string.tips_bind_fail);
                    } else {
                        showMessage(result.getContent());
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
