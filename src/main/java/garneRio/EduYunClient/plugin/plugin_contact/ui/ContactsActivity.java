/*
 * Shows the contacts entry screen, which displays a loading, failure or button panel depending on
 * the state of the contact cache. The buttons open the school, class, family, friend and group
 * lists and a search screen. The mode is held in static ContactsSelectedUtils state, set by
 * startActivity or by the intent extra parsed in onCreate: plain browsing, picking contacts for a
 * result, or forwarding when forward data arrives. A cache change listener, registered in onCreate
 * and removed in onDestroy, redraws the panels as sync progresses, and pull-to-refresh can wipe
 * the stored contacts and resync them. In picking mode the selection goes back to the caller as a
 * ContactsSelectedFile under the extra "result".
 */
package garneRio.EduYunClient.plugin.plugin_contact.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.andview.refreshview.XRefreshView;

import java.io.Serializable;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.db.DBCacheUtil;
import garneRio.EduYunClient.db.DBUtils;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.support.bean.ContactsSelectedFile;
import garneRio.EduYunClient.support.db.dbdata.DBCache;
import garneRio.EduYunClient.support.db.dbdata.DBCacheChange;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassContactIntentData;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.ContactsSelectedUtils;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.support.util.intent_data.ActivityChatIntentDataForForward;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.MyTextUtils;

/**
 * The three layouts held in buttonLayout, loadingLayout and loadingFailLayout are switched so that
 * one at a time is visible; loadingAnim spins loadingIamge while the loading panel shows.
 */
public class ContactsActivity extends BaseTitleActivity {
    private XRefreshView refreshView;
    private RelativeLayout mSchoolLayout;
    private LinearLayout buttonLayout, loadingLayout, loadingFailLayout;
    private ImageView loadingIamge;
    private Animation loadingAnim;

    /**
     * Opens the screen in plain browsing mode; the static selection state is reset first so flags
     * left by an earlier picking session do not carry over.
     */
    public static void startActivity(Context context) {
        ContactsSelectedUtils.clear();
        ContactsSelectedUtils.setForResult(false);
        ContactsSelectedUtils.setForGrowth(false);
        ContactsSelectedUtils.setForMall(false);
        ContactsSelectedUtils.completeChosed(false);
        context.startActivity(new Intent(context, ContactsActivity.class));
    }

    /**
     * Set when the user cancels on the failure panel; while true, sync-finished notifications call
     * showData directly instead of re-checking cache state. It is reset in clearAndSyncContact.
     */
    private boolean cancelRequest = false;
    /**
     * Counts sync-finished notifications while isShowLoad holds; dismissLoad first runs on the
     * fourth type 1 notification and again on each later one, since the check is >= 4.
     */
    private int mLoadIndex = 0;
    /**
     * Captured once in onCreate from whether the cache had already finished initializing when the
     * screen opened.
     */
    private boolean isShowLoad;
    /**
     * Only type 1, sync finished, and type 10 are handled; type 10 re-checks the school row only
     * while the button panel is visible, and other types are ignored.
     */
    DBCacheChange.onDBCacheChangeListener listener = (int type, int change, long id) -> {
        if (type == 1) {//联系人收据同步完毕
            if (isShowLoad) {//首次通知，最后一条联系人数据，同步完毕，消失loading
                mLoadIndex++;
                if (mLoadIndex >= 4)
                    dismissLoad();
            }
            if (cancelRequest)
                showData();
            else
                updateLayout();
        } else if (type == 10 && buttonLayout.getVisibility() == View.VISIBLE) {
            updateshchoollayout();
        }
    };

    /**
     * The school row is hidden when no schools are cached, with null and empty treated alike, or
     * when forwarding.
     */
    private void updateshchoollayout() {
        if (DBCache.schoolArray == null || DBCache.schoolArray.size() == 0 || mForwardData != null)
            mSchoolLayout.setVisibility(View.GONE);
        else
            mSchoolLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Read from the "showGroup" extra, defaulting to false; initView uses it to show or hide the
     * group row.
     */
    private boolean showGroup = false;
    private ActivityChatIntentDataForForward mForwardData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The runtime type of the extra picks the mode. Class contact data starts picking with
        // preselected ids and the growth and mall flags; forward data enables forwarding; any
        // other non-null value starts picking with an emptied selection. With no extra, the static
        // state is left as it was.
        Serializable data = getIntent().getSerializableExtra("IntentData");
        if (data != null) {
            if (data instanceof ActivityClassContactIntentData) {
                ContactsSelectedUtils.completeChosed(false);
                ContactsSelectedUtils.setForResult(true);
                ActivityClassContactIntentData classContactData = (ActivityClassContactIntentData) data;
                ContactsSelectedUtils.checkChosed(classContactData.selectedId);
                ContactsSelectedUtils.setForGrowth(classContactData.forGrowth);
                ContactsSelectedUtils.setForMall(classContactData.forMall);
            } else if (data instanceof ActivityChatIntentDataForForward) {
                mForwardData = (ActivityChatIntentDataForForward) data;
            } else {
                ContactsSelectedUtils.completeChosed(false);
                ContactsSelectedUtils.setForResult(true);
                ContactsSelectedUtils.clear();
            }
        }
        // Intent parsing finishes before the views are built, because initView reads showGroup and
        // the growth flag set above.
        showGroup = getIntent().getBooleanExtra("showGroup", false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        initView();
        // The first updateLayout draws the panels from the current cache state; the listener
        // registered just before it handles later changes.
        isShowLoad = DBCacheImpl.isDataInitFinish();
        DBCacheChange.addDBCacheChangeListener(listener);
        updateLayout();
    }

    /**
     * Shows the buttons without checking cache state; it runs when sync finishes and when the user
     * cancels after a failure.
     */
    private void showData() {
        buttonLayout.setVisibility(View.VISIBLE);
        updateshchoollayout();
        loadingFailLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Ends with exactly one panel visible: the buttons when init finished, the failure panel when
     * it failed, and otherwise the loading panel with the spinning image.
     */
    private void updateLayout() {
        if (DBCacheImpl.isDataInitFinish()) {
            showData();
        } else if (DBCacheImpl.isDataInitFail()) {
            loadingFailLayout.setVisibility(View.VISIBLE);
            buttonLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
        } else {
            loadingLayout.setVisibility(View.VISIBLE);
            loadingIamge.startAnimation(loadingAnim);
            buttonLayout.setVisibility(View.GONE);
            loadingFailLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering stops cache notifications from reaching the views of a destroyed screen.
        DBCacheChange.removeDBCacheChangeListener(listener);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Sub-screens edit the shared selection, so the title count is refreshed each time this
        // screen returns to the front.
        if (ContactsSelectedUtils.forResult())
            MyTextUtils.setTitleRightFinishPersonCount(this, ContactsSelectedUtils.selectedData.size());
        // Outside picking mode, any selection left behind by sub-screens is dropped.
        if (!ContactsSelectedUtils.forResult())
            ContactsSelectedUtils.clear();
        // A sub-screen can mark the selection complete; on returning here, the selection is passed
        // back and this screen closes as well.
        if (ContactsSelectedUtils.completeChosed()) {
            Intent intent = new Intent();
            ContactsSelectedFile data = new ContactsSelectedFile();
            data.selectedData = ContactsSelectedUtils.selectedData;
            intent.putExtra("result", data);
            ContactsActivity.this.setResult(RESULT_OK, intent);
            ContactsActivity.this.finish();
        }
        // When no sync is in progress, because init finished or failed, each resume requests a
        // data update.
        if (!isSync())
            DBCacheUtil.updateData(this, true);
        super.onResume();
    }

    private void initView() {
        // Pull-to-refresh is enabled and load-more is disabled; the pinned time and header view
        // come from mHostInterface.
        refreshView = (XRefreshView) findViewById(R.id.contact_refresh);
        refreshView.setPullRefreshEnable(true);// 刷新
        refreshView.setPullLoadEnable(false);// 加载更多
        refreshView.setPinnedTime(mHostInterface.getRefreshPinnedTime());// 设置静止的时间间隔
        refreshView.setCustomHeaderView(mHostInterface.getRefreshViewHeader());
        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                // The pull only opens a prompt, so the indicator stops at once; while a sync is
                // running, only a wait message is shown.
                refreshView.stopRefresh();
                if (isSync()) {
                    showMessage(R.string.tips_sync_contacts_wait);
                } else {
                    CommonDialog.Build(ContactsActivity.this).setMessage(getString(R.string.tips_clear_to_sync_contacts))
                            .setConfirm(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The device network check runs when the user confirms;
                                    // clearAndSyncContact then also checks the TcpClient
                                    // connection before deleting anything.
                                    if (!Utility.isNetworkAvailable(ContactsActivity.this))
                                        showMessage(R.string.tips_mark_net_unusual);
                                    else
                                        clearAndSyncContact();
                                }
                            }).showconfirm();
                }
            }
        });
        loadingLayout = findViewById(R.id.contact_loading_layout);
        loadingFailLayout = findViewById(R.id.contact_loading_fail_layout);
        loadingIamge = findViewById(R.id.contact_loading_iamge);
        loadingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate);
        buttonLayout = findViewById(R.id.contact_button_layout);
        findViewById(R.id.contact_loading_fail_get).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.contact_loading_fail_cancel).setOnClickListener(mUnDoubleClickListener);
        mSchoolLayout = findViewById(R.id.item_select_school);
        mSchoolLayout.setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.item_select_class).setOnClickListener(mUnDoubleClickListener);
        // When EduYunClientApp.isGlobaltech() is true, the family row is hidden and gets no click
        // handler.
        View familyLayout = findViewById(R.id.item_select_family);
        if (EduYunClientApp.isGlobaltech())
            familyLayout.setVisibility(View.GONE);
        else {
            familyLayout.setVisibility(View.VISIBLE);
            familyLayout.setOnClickListener(mUnDoubleClickListener);
        }
        findViewById(R.id.item_select_friend).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.item_select_group).setOnClickListener(mUnDoubleClickListener);
        View search = findViewById(R.id.search_edittext);
        // Search is hidden, with no click handler, when picking for growth.
        if (ContactsSelectedUtils.forGrowth())
            search.setVisibility(View.GONE);
        else {
            search.setVisibility(View.VISIBLE);
            search.setOnClickListener(mUnDoubleClickListener);
        }
        ((RelativeLayout) findViewById(R.id.item_select_group)).setVisibility(showGroup ? View.VISIBLE : View.GONE);
    }

    /**
     * Deletes the current user's stored contacts on the database thread, then posts to the main
     * thread to redraw the panels and restart sync.
     */
    private void clearAndSyncContact() {
        if (!TcpClient.isNetConnected(this)) {
            showMessage(TcpClient.MESSAGE_PROMPT);
            return;
        }
        // The worker uses the application context, so the deletion does not depend on this
        // activity.
        Context appContext = getApplicationContext();
        // The listener is removed while contacts are deleted, so cache notifications do not redraw
        // panels mid-deletion; the posted runnable adds it back.
        DBCacheChange.removeDBCacheChangeListener(listener);
        DBUtils.DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                DBCacheUtil.deleteAllContacts(appContext, BaseData.getInstance(appContext).uid);
                //回调到主线程
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // UI updates and re-registering the listener happen on the main thread;
                        // a screen destroyed meanwhile is not registered again.
                        // cancelRequest is reset so later notifications go through updateLayout
                        // again.
                        cancelRequest = false;
                        if (!isDestroyed())
                            DBCacheChange.addDBCacheChangeListener(listener);
                        updateLayout();
                        // By now the data is wiped, so updateLayout normally shows the loading
                        // panel, and the update requested here refills the cache.
                        DBCacheUtil.updateData(ContactsActivity.this, true);
                    }
                });
            }
        });
    }

    /**
     * Sync counts as running while init has neither finished nor failed; for example, after a
     * failure this returns false and a refresh may start a new sync.
     */
    private boolean isSync() {
        return !DBCacheImpl.isDataInitFinish() && !DBCacheImpl.isDataInitFail();
    }


    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_person_to_contact);
        setDefaultBack();
        // Forward mode has no right title action; picking shows the selected count with a finish
        // action, and browsing shows an add icon.
        if (mForwardData == null) {
            if (ContactsSelectedUtils.forResult())
                MyTextUtils.setTitleRightFinishPersonCount(this, ContactsSelectedUtils.selectedData.size());
            else
                setTitleRightImage(R.drawable.add_black);
        }
    }

    @Override
    public void onClickLeft() {
        // When picking with an unchanged selection, the screen simply closes. Otherwise the dialog
        // either returns the current selection, or restores the tempSelectedData snapshot into
        // selectedData before closing.
        if (ContactsSelectedUtils.forResult()) {
            if (!ContactsSelectedUtils.hasSelectedChanged()) {
                finish();
            } else {
                CommonDialog.Build(this).setMessage(getString(R.string.tips_exit_use_select_contact))
                        .setConfirm(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ContactsSelectedUtils.completeChosed(true);
                                Intent intent = new Intent();
                                ContactsSelectedFile data = new ContactsSelectedFile();
                                data.selectedData = ContactsSelectedUtils.selectedData;
                                intent.putExtra("result", data);
                                ContactsActivity.this.setResult(RESULT_OK, intent);
                                finish();
                            }
                        }).setCancel(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ContactsSelectedUtils.selectedData.clear();
                        ContactsSelectedUtils.selectedData.putAll(ContactsSelectedUtils.tempSelectedData);
                        finish();
                    }
                }).showconfirm();
            }
        } else {
            // Leaving in browsing mode clears the picking flag so it does not carry into later
            // screens.
            ContactsSelectedUtils.setForResult(false);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back follows the same path as the title back button, including the unsaved-selection
        // prompt.
        onClickLeft();
    }

    @Override
    public void onClickRight() {
        // When picking for growth with nothing selected, the right action closes without setting a
        // result.
        if (ContactsSelectedUtils.forGrowth() && ContactsSelectedUtils.selectedData.size() == 0) {
            finish();
            return;
        }
        // In picking mode the right action returns the selection and marks it complete; in
        // browsing mode it opens ContactsMoreActivity instead.
        if (ContactsSelectedUtils.forResult()) {
            ContactsSelectedUtils.completeChosed(true);
            Intent intent = new Intent();
            ContactsSelectedFile data = new ContactsSelectedFile();
            data.selectedData = ContactsSelectedUtils.selectedData;
            intent.putExtra("result", data);
            ContactsActivity.this.setResult(RESULT_OK, intent);
            finish();
        } else
            startActivity(new Intent(ContactsActivity.this, ContactsMoreActivity.class));
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                // Forward data is passed on to the search, class, family and friend screens; the
                // school and group screens open without it.
                switch (v.getId()) {
                    case R.id.search_edittext:
                        Intent intent = new Intent(ContactsActivity.this, SearchTotalActivity.class);
                        if (mForwardData != null)
                            intent.putExtra("IntentData", mForwardData);
                        startActivity(intent);
                        break;
                    case R.id.item_select_school:
                        startActivity(new Intent(ContactsActivity.this, ContactsSchoolActivity.class));
                        break;
                    case R.id.item_select_class:
                        if (mForwardData != null)
                            ContactsClassActivity.go(ContactsActivity.this, mForwardData);
                        else
                            startActivity(new Intent(ContactsActivity.this, ContactsClassActivity.class));
                        break;
                    case R.id.item_select_family:
                        if (mForwardData != null) {
                            ContactsFamilyActivity.go(ContactsActivity.this, mForwardData);
                        } else
                            startActivity(new Intent(ContactsActivity.this, ContactsFamilyActivity.class));
                        break;
                    case R.id.item_select_friend:
                        if (mForwardData != null) {
                            ContactsFriendActivity.go(ContactsActivity.this, mForwardData);
                        } else
                            startActivity(new Intent(ContactsActivity.this, ContactsFriendActivity.class));
                        break;
                    case R.id.item_select_group:
                        startActivity(new Intent(ContactsActivity.this, ContactsGroupActivity.class));
                        break;
                    // Retry only re-reads the cache state and starts no sync itself, so it changes
                    // the panel only if the state has moved on.
                    case R.id.contact_loading_fail_get:
                        updateLayout();
                        break;
                    case R.id.contact_loading_fail_cancel:
                        // Cancel shows the buttons despite the failure, and cancelRequest keeps
                        // later sync notifications showing them.
                        cancelRequest = true;
                        showData();
                        break;
                }
            }
        };
    }
}
