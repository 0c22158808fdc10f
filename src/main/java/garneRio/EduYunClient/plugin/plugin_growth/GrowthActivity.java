/*
 * Runs a feed screen built in code: an XRefreshView wraps a ListView whose two headers are the
 * user's head view and an unread-message bar, and GrowthAdapter draws growthDatas. requestGrowth
 * loads a page, where lastId 0 means a reload and any other value is the id to continue after; a
 * generation counter drops the replies of requests that a newer reload has replaced. Likes,
 * comments and deletes go through GrowthRequestUtils with this screen as the listener, and
 * onResult redraws. Local broadcasts from publishing, deleting and editing patch growthDatas in
 * place, and video views pause and resume with the screen.
 */
package garneRio.EduYunClient.plugin.plugin_growth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_Growup;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_growth.data.GrowthMessage;
import garneRio.EduYunClient.plugin.plugin_growth.filter.GrowthFilterActivity;
import garneRio.EduYunClient.plugin.plugin_growth.popwindow.GrowthCommentDel;
import garneRio.EduYunClient.plugin.plugin_growth.popwindow.GrowthCommentPanel;
import garneRio.EduYunClient.plugin.plugin_growth.popwindow.GrowthItemMenu;
import garneRio.EduYunClient.plugin.plugin_growth.someone.GrowthPublishedBySomebodyActivity;
import garneRio.EduYunClient.plugin.plugin_growth.util.FilterDataUtil;
import garneRio.EduYunClient.plugin.plugin_growth.util.GrowthRequest;
import garneRio.EduYunClient.plugin.plugin_growth.view.GrowthListHeadView;
import garneRio.EduYunClient.plugin.plugin_growth.view.GrowthVideo;
import garneRio.EduYunClient.support.bean.growth.CommentData;
import garneRio.EduYunClient.support.bean.growth.GrowthData;
import garneRio.EduYunClient.support.bean.growth.GrowthData_p;
import garneRio.EduYunClient.support.bean.growth.util.GrowthBroadcastAction;
import garneRio.EduYunClient.support.bean.growth.util.GrowthCatchUtil;
import garneRio.EduYunClient.support.bean.growth.util.GrowthRequestUtils;
import garneRio.EduYunClient.support.dialog.TextPopupWindow;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.OnRequestListener;
import garneRio.EduYunClient.topic.TopicBean;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.IntentBundleUtils;

/**
 * The growth feed: posts of the user's classes and schools (as the saved filter says), newest
 * first, with the user's drafts still being published on top. Pull down to reload, pull up for
 * more. Each post can be liked, commented on, given a gift or opened; a bar on top leads to the
 * unread growth messages.
 */
public class GrowthActivity extends BaseTitleActivity implements GrowthRequest.onRequestGrowthListener,
        OnRequestListener, PopupWindow.OnDismissListener, TextPopupWindow.OnTextClipDeletePopupDeleteListener,
        GrowthListHeadView.onGrowthListHeadViewListener {
    /**
     * Request code for the filter screen; onActivityResult reloads only for this code together
     * with RESULT_OK.
     */
    private static final int REQUEST_FILTER = 31;
    /**
     * Action of the local broadcast that reports a publish's state; publishReceiver handles it.
     */
    private static final String ACTION_PUBLISH_RESULT = "action:publish_result_growth";

    /** Ids of the posts whose whole text is shown. */
    public final Set<Integer> ContentOpenGrowthIds = new HashSet<>();
    /**
     * These are set in initView and initPanels during onCreate, before the first request goes out,
     * so callbacks find them non-null.
     */
    public GrowthAdapter growthAdapter;
    public GrowthItemMenu growthItemMenu;
    public GrowthCommentPanel growthCommentPanel;
    public GrowthCommentDel growthCommentDel;
    /** The rows' video views, paused and resumed with the screen. */
    public final List<WeakReference<GrowthVideo>> videoViews = new ArrayList<>();

    /**
     * These are the rows the adapter shows, shared with it by reference, so every change here is
     * followed by notifyDataSetChanged.
     */
    private final List<GrowthData> growthDatas = new ArrayList<>();
    /**
     * Holds the last unread-message reply; the bar shows only while this list is not empty.
     */
    private final List<GrowthMessage> unreadMessages = new ArrayList<>();
    private XRefreshView refreshView;
    private ListView listView;
    private TextView messageBar;
    private GrowthListHeadView headView;
    private TextPopupWindow.TextClipPopup textPopOne;
    private TextPopupWindow.TextClipDeletePopup textPopTwo;
    /**
     * Scratch buffer for getLocationOnScreen, refilled on every call.
     */
    private final int[] mLocation = new int[2];
    /**
     * Passed to GrowthRequest with every page request; onClickGrowthListHeadViewTopic toggles it
     * between 0 and a topic id.
     */
    private int topicId;
    /**
     * True while a page request is pending; it blocks further load-more requests but not reloads.
     */
    private boolean loading;
    /**
     * Counts reloads. A reply is applied only if no reload started after its request went out, and
     * load-more requests reuse the current value, so a reload also makes a pending load-more reply
     * stale.
     */
    private int growthGeneration;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initPanels();
        // Both receivers run on the main thread through the local broadcast manager and edit
        // growthDatas directly; onDestroy unregisters them.
        LocalBroadcastManager.getInstance(this).registerReceiver(publishReceiver, new IntentFilter(ACTION_PUBLISH_RESULT));
        IntentFilter local = new IntentFilter();
        local.addAction(GrowthBroadcastAction.ACTION_DELETE);
        local.addAction(GrowthBroadcastAction.ACTION_UPDATE);
        local.addAction(GrowthBroadcastAction.ACTION_PUBLISH);
        LocalBroadcastManager.getInstance(this).registerReceiver(localReceiver, local);
        // The first load shows the loading state, while pull-to-refresh relies on the refresh
        // view's own indicator.
        showLoad();
        requestGrowth(0);
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle(R.string.media_growth_title);
        setTitleRight(R.string.str_publish_growth);
    }

    @Override
    public void onClickRight() {
        startActivity(new Intent(this, GrowthpublishActivity.class));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The unread count is fetched again each time the screen comes back, for example after a
        // post has been opened.
        requestUnreadMessages();
        // The screen holds the video views only weakly, so a view that has been collected gives
        // null and is skipped.
        for (WeakReference<GrowthVideo> reference : videoViews) {
            GrowthVideo video = reference.get();
            if (video != null) {
                video.resume();
            }
        }
    }

    @Override
    public void onPause() {
        // Videos pause before super.onPause, the reverse of onResume, where they resume after
        // super.onResume.
        for (WeakReference<GrowthVideo> reference : videoViews) {
            GrowthVideo video = reference.get();
            if (video != null) {
                video.pause();
            }
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(publishReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(localReceiver);
        super.onDestroy();
    }

    private void initView() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        refreshView = new XRefreshView(this);
        refreshView.setPullRefreshEnable(true);
        refreshView.setPullLoadEnable(true);
        listView = new ListView(this);
        listView.setDividerHeight(0);
        // Height 0 with weight 1 lets the list take all the remaining height.
        refreshView.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        refreshView.setNestedScrollView(listView);
        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                requestGrowth(0);
                requestUnreadMessages();
            }

            @Override
            public void onLoadMore() {
                // Load-more continues after the id that FilterDataUtil takes from growthDatas; if
                // that id is 0, requestGrowth treats the call as a reload.
                requestGrowth(FilterDataUtil.getGrowthDatasLastId(growthDatas));
            }
        });
        root.addView(refreshView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);

        headView = new GrowthListHeadView(this);
        headView.setOnGrowthListHeadViewListener(this);
        headView.setViewShowModule(true, true);
        BaseData baseData = BaseData.getInstance(this);
        headView.setUserName(baseData.nick_name);
        headView.setAuthText(baseData.remark);
        headView.setHeadUrl(baseData.img_thumbnail);
        // Headers are not selectable and shift positions: adapter row n is list position n +
        // getHeaderViewsCount(), which the menu scrolling below relies on.
        listView.addHeaderView(headView, null, false);

        messageBar = new TextView(this);
        // 10dp in pixels, so at density 2.0 the padding is 20px.
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        messageBar.setPadding(pad, pad, pad, pad);
        messageBar.setGravity(Gravity.CENTER);
        messageBar.setTextColor(Color.WHITE);
        messageBar.setBackgroundColor(0xFF1E88E5);
        messageBar.setVisibility(View.GONE);
        messageBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMessages();
            }
        });
        // The bar sits inside a holder, so hiding the bar leaves the holder header in place with
        // no height and the header count never changes.
        LinearLayout barHolder = new LinearLayout(this);
        barHolder.addView(messageBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        listView.addHeaderView(barHolder, null, false);

        growthAdapter = new GrowthAdapter(this, growthDatas);
        listView.setAdapter(growthAdapter);
    }

    private void initPanels() {
        growthItemMenu = new GrowthItemMenu(this, new GrowthItemMenu.OnMenuListener() {
            @Override
            public void zan(GrowthData data) {
                // is_amaze picks the request: a liked post is unliked and any other post is liked,
                // and onResult redraws afterwards.
                if (data.is_amaze) {
                    GrowthRequestUtils.requestCancelAmazing(GrowthActivity.this, data, GrowthActivity.this);
                } else {
                    GrowthRequestUtils.requestAmazing(GrowthActivity.this, data, GrowthActivity.this);
                }
            }

            @Override
            public void comment(GrowthData data) {
                growthCommentPanel.show(data);
            }

            @Override
            public void gift(GrowthData data) {
                // The gift action opens the post's detail screen rather than acting here.
                goDetail(data);
            }
        });
        growthCommentPanel = new GrowthCommentPanel(this, new GrowthCommentPanel.OnSendListener() {
            @Override
            public void send(String content, GrowthData growthData, CommentData commentData) {
                // The loading state stays until onResult dismisses it.
                showLoad();
                GrowthRequestUtils.sendcomment(GrowthActivity.this, growthData, commentData, content, GrowthActivity.this);
            }

            @Override
            public void emoji(RelativeLayout layout, EditText editText) {
                // Toggles the emoji panel; the keyboard is hidden only when the panel is about to
                // open.
                if (layout.getVisibility() == View.GONE) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    }
                    layout.setVisibility(View.VISIBLE);
                } else {
                    layout.setVisibility(View.GONE);
                }
            }
        });
        growthCommentDel = new GrowthCommentDel(this, new GrowthCommentDel.OnDelListener() {
            @Override
            public void del(GrowthData growthData, CommentData commentData) {
                showLoad();
                GrowthRequestUtils.deletecomment(GrowthActivity.this, growthData, commentData, GrowthActivity.this);
            }
        });
    }

    private void requestGrowth(int lastId) {
        // A load-more is dropped while anything is loading, but a reload always goes through, and
        // by raising growthGeneration it makes the earlier reply stale.
        if (loading && lastId != 0) {
            return;
        }
        loading = true;
        // Say a load-more is pending with generation 1 when a pull-down reload takes generation 2:
        // the load-more reply then finds 1 != 2 and is ignored, and only the reload's reply is
        // applied.
        final int generation = lastId == 0 ? ++growthGeneration : growthGeneration;
        GrowthRequest.requestGrowth(this, topicId, lastId, new GrowthRequest.onRequestGrowthListener() {
            @Override
            public void onRequestGrowth(List<GrowthData> growthlist, List<GrowthData_p> sendlist, int lastid, String whyFail) {
                if (generation == growthGeneration) {
                    GrowthActivity.this.onRequestGrowth(growthlist, sendlist, lastid, whyFail);
                }
            }
        });
    }

    @Override
    public void onRequestGrowth(List<GrowthData> growthlist, List<GrowthData_p> sendlist, int lastid, String whyFail) {
        loading = false;
        dismissLoad();
        // A reply with lastid 0 is handled as a reload: the pull-down indicator stops, and below
        // the list is cleared and the drafts are merged.
        if (lastid == 0) {
            refreshView.stopRefresh();
        }
        // A null list means failure: both indicators stop and the rows stay as they were.
        if (growthlist == null) {
            refreshView.stopLoadMore();
            if (!TextUtils.isEmpty(whyFail)) {
                showMessage(whyFail);
            }
            return;
        }
        // Passes true when the page has fewer than 10 posts, say 7, which tells the refresh view
        // there is nothing more to load; exactly 10 keeps loading on.
        refreshView.loadCompleted(growthlist.size() < 10);
        if (lastid == 0) {
            growthDatas.clear();
        }
        growthDatas.addAll(growthlist);
        if (lastid == 0) {
            // Drafts from sendlist are merged only on reloads, after the fresh posts are already
            // in the list.
            GrowthCatchUtil.addLocalData(growthDatas, sendlist);
        }
        growthAdapter.notifyDataSetChanged();
    }

    /** Opens a post's detail. */
    public void goDetail(GrowthData data) {
        if (data == null) {
            return;
        }
        Intent intent = new Intent(this, GrowthDetailActivity.class);
        intent.putExtra("growth", data);
        startActivity(intent);
    }

    /** Scrolls so the text menu fits above the post at position. */
    public void checkContentForMenu(int position) {
        // The child index is the list position minus the first visible position; getChildAt gives
        // null for a row that is off screen, and then nothing scrolls.
        View row = listView.getChildAt(position + listView.getHeaderViewsCount() - listView.getFirstVisiblePosition());
        if (row != null) {
            checkPosForMenu(row, position + listView.getHeaderViewsCount());
        }
    }

    /** Scrolls so the text menu fits above a comment view of the post at position. */
    public void checkCommentForMenu(View view, int position) {
        checkPosForMenu(view, position + listView.getHeaderViewsCount());
    }

    private void checkPosForMenu(View view, int listPosition) {
        // Both positions are screen coordinates, so their difference is the view's distance from
        // the top of the list.
        listView.getLocationOnScreen(mLocation);
        int listTop = mLocation[1];
        view.getLocationOnScreen(mLocation);
        int viewTop = mLocation[1] - listTop;
        // When the view is closer to the list's top than the popup is tall, the row moves down by
        // the shortfall: with h 120 and viewTop 40, its top moves 80px down.
        int h = TextPopupWindow.getWindowHeight(this);
        if (viewTop < h) {
            View row = listView.getChildAt(listPosition - listView.getFirstVisiblePosition());
            if (row != null) {
                listView.setSelectionFromTop(listPosition, row.getTop() + h - viewTop);
            }
        }
    }

    /** Offers copying text. */
    public void showTextPopOne(View view, String text) {
        // Created on first use and reused after that; dismissing it calls onDismiss.
        if (textPopOne == null) {
            textPopOne = new TextPopupWindow.TextClipPopup(this);
            textPopOne.setOnDismissListener(this);
        }
        textPopOne.show(view, text);
    }

    /** Offers copying text or deleting what it belongs to (data). */
    public void showTextPopTwo(View view, String text, Object data) {
        if (textPopTwo == null) {
            textPopTwo = new TextPopupWindow.TextClipDeletePopup(this, this);
            textPopTwo.setOnDismissListener(this);
        }
        textPopTwo.show(view, text, data);
    }

    @Override
    public void onDismiss() {
        // Clears the highlight of the long-pressed text.
        growthAdapter.notifyDataSetChanged();
    }

    @Override
    public void onTextClipDeletePopupDelete(Object o) {
        // Only comment objects are handled, and any other data passed in is ignored.
        if (o instanceof GrowthRequestUtils.CommentObject) {
            GrowthRequestUtils.CommentObject object = (GrowthRequestUtils.CommentObject) o;
            showLoad();
            GrowthRequestUtils.deletecomment(this, object.growthData, object.comment, this);
        }
    }

    /**
     * One shared result handler for like, unlike, comment and delete requests; the list is redrawn
     * even when the request failed.
     */
    @Override
    public void onResult(boolean b, String errormsg) {
        dismissLoad();
        if (!b && !TextUtils.isEmpty(errormsg)) {
            showMessage(errormsg);
        }
        growthAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled filter screen leaves the feed as it was.
        if (requestCode == REQUEST_FILTER && resultCode == RESULT_OK) {
            showLoad();
            requestGrowth(0);
        }
    }

    // Head view ------------------------------------------------------------------------------

    @Override
    public boolean canClickGrowthListHeadViewTopic() {
        return true;
    }

    @Override
    public void onClickGrowthListHeadViewTopic(TopicBean topic) {
        // A second tap on the chosen topic shows every post again.
        int id = (int) topic.getTopicId();
        // Starting from topicId 0, a tap on topic 5 gives 5, a second tap on 5 gives 0, and a tap
        // on 7 gives 7.
        topicId = topicId == id ? 0 : id;
        showLoad();
        requestGrowth(0);
    }

    @Override
    public void onClickGrowthListHeadViewHead() {
        Intent intent = new Intent(this, GrowthPublishedBySomebodyActivity.class);
        intent.putExtra("uid", BaseData.getInstance(this).uid);
        startActivity(intent);
    }

    @Override
    public void onClickGrowthListHeadViewFilter() {
        Intent intent = new Intent(this, GrowthFilterActivity.class);
        intent.putExtra(GrowthFilterActivity.RANGE_ID_KEY, 1);
        startActivityForResult(intent, REQUEST_FILTER);
    }

    // Messages -------------------------------------------------------------------------------

    private void requestUnreadMessages() {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", BaseData.getInstance(this).uid);
        } catch (JSONException e) {
            // put fails only for a bad key or number; in that case no request is sent and the bar
            // keeps its state.
            return;
        }
        HostImpl.getHostInterface(this).startTcp(this, 18, Sub_Growup.GET_NO_READ_LIST, json.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                if (!result.isSuccessed()) {
                    return;
                }
                // The list is cleared only after a successful request, so a failed request leaves
                // the previous count on the bar.
                unreadMessages.clear();
                try {
                    JSONArray array = new JSONObject(result.getContent()).optJSONArray("list");
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject item = array.optJSONObject(i);
                            if (item != null) {
                                unreadMessages.add(new GrowthMessage(item));
                            }
                        }
                    }
                } catch (JSONException e) {
                    // No messages shown.
                }
                // If the content did not parse, the list is empty at this point and the bar hides.
                if (unreadMessages.isEmpty()) {
                    messageBar.setVisibility(View.GONE);
                } else {
                    messageBar.setText(getString(R.string.have_count_unread_msg, unreadMessages.size()));
                    messageBar.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void openMessages() {
        if (unreadMessages.isEmpty()) {
            return;
        }
        Intent intent = new Intent(this, GrowthMessageActivity.class);
        // A new list is handed on, so the clear below does not empty what the message screen
        // receives.
        intent.putExtra("IntentData", IntentBundleUtils.getInstance(this).putExtra(new ArrayList<>(unreadMessages)));
        startActivity(intent);
        // The bar hides at once, and the next onResume fetches the count again.
        unreadMessages.clear();
        messageBar.setVisibility(View.GONE);
    }

    // Broadcasts -----------------------------------------------------------------------------

    private final BroadcastReceiver publishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String result = intent.getStringExtra("growth");
            if (TextUtils.isEmpty(result)) {
                return;
            }
            GrowthData_p growth_p;
            try {
                growth_p = new GrowthData_p(new JSONObject(result));
            } catch (JSONException e) {
                return;
            }
            if (growth_p.state == 6 && growth_p.growthData != null) {
                // Published: the draft row (id = client_sign) becomes the post.
                for (GrowthData data : growthDatas) {
                    // Only the first row with that id is changed.
                    if (data.id == growth_p.client_sign) {
                        data.copy(growth_p.growthData);
                        break;
                    }
                }
            } else if (growth_p.state == 7) {
                // Removes the row whose id is client_sign.
                removeGrowth(growth_p.client_sign);
            } else if (growth_p.growthData != null) {
                // Any other state that carries data is merged through
                // GrowthCatchUtil.addLocalData, the same merge a reload uses for sendlist.
                List<GrowthData_p> one = new ArrayList<>();
                one.add(growth_p);
                GrowthCatchUtil.addLocalData(growthDatas, one);
            }
            growthAdapter.notifyDataSetChanged();
        }
    };

    private final BroadcastReceiver localReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (GrowthBroadcastAction.ACTION_DELETE.equals(action)) {
                // A missing growth_id reads as 0, which removeGrowth ignores.
                removeGrowth(intent.getIntExtra("growth_id", 0));
            } else if (GrowthBroadcastAction.ACTION_UPDATE.equals(action)) {
                GrowthData data = intent.getParcelableExtra("growth");
                if (data != null) {
                    for (GrowthData old : growthDatas) {
                        if (old.id == data.id) {
                            // The existing row is updated in place through copy, so the list order
                            // does not change.
                            old.copy(data);
                            break;
                        }
                    }
                }
            } else if (GrowthBroadcastAction.ACTION_PUBLISH.equals(action)) {
                GrowthData data = intent.getParcelableExtra("growth");
                if (data != null) {
                    // A new post goes to the top, in line with the newest-first order.
                    growthDatas.add(0, data);
                }
            }
            growthAdapter.notifyDataSetChanged();
        }
    };

    private void removeGrowth(int growthId) {
        // 0 is not treated as a post id, so a delete broadcast without an id removes nothing.
        if (growthId == 0) {
            return;
        }
        // The iterator allows removal during the walk, so every row with that id is removed, not
        // just the first.
        Iterator<GrowthData> iterator = growthDatas.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().id == growthId) {
                iterator.remove();
            }
        }
        growthAdapter.notifyDataSetChanged();
    }
}
