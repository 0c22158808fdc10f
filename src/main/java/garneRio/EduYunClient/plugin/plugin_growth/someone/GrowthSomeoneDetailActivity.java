/*
 * Shows, full screen and one page per picture, the pictures from one user's growth entries, with a
 * title strip and a bottom panel for like, comment and gift counts. onCreate reads that user's
 * list from the weak reference map in GrowthPublishedBySomebodyActivity, copies the entries that
 * have pictures into growthDatas, and flattens them into detailObjects, the list the pager shows.
 * Paging updates mCurrentGrowthData and the panel. Paging onto the last entry asks GrowthRequest
 * for more, and the answer arrives in onSomeoneGrowth, which copies the new entries from the same
 * shared map. Local broadcasts patch or remove entries in place and rebuild detailObjects.
 */
package garneRio.EduYunClient.plugin.plugin_growth.someone;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_growth.GrowthDetailActivity;
import garneRio.EduYunClient.plugin.plugin_growth.popwindow.GrowthCommentPanel;
import garneRio.EduYunClient.plugin.plugin_growth.popwindow.GrowthCommentPanel2;
import garneRio.EduYunClient.plugin.plugin_growth.util.GrowthRequest;
import garneRio.EduYunClient.support.bean.growth.CommentData;
import garneRio.EduYunClient.support.bean.growth.GrowthData;
import garneRio.EduYunClient.support.bean.growth.GrowthData_p;
import garneRio.EduYunClient.support.bean.growth.util.GrowthBroadcastAction;
import garneRio.EduYunClient.support.bean.growth.util.GrowthRequestUtils;
import garneRio.EduYunClient.support.bean.growth.util.video.GrowthLocalVideoCache;
import garneRio.EduYunClient.support.inf.OnRequestListener;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.ChatForwardUtil;
import garneRio.EduYunClient.support.util.CommonUtilsManager;
import garneRio.EduYunClient.support.util.FileCacheUtil;
import garneRio.EduYunClient.support.util.FilePathUtil;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.support.util.FileUtil;
import garneRio.EduYunClient.topic.DefaultTopicShowInputFilter;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.MyDateUtils;
import garneRio.EduYunClient.util.MyTextUtils;
import garneRio.EduYunClient.view.photoview.PhotoViewPager;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.IntentData.RightOper;
import garneRio.EduYunClient.webView.WebViewActivity;

public class GrowthSomeoneDetailActivity extends BaseActivity implements OnRequestListener,
        GrowthRequest.onSomeoneGrowthListener, ViewPager.OnPageChangeListener {

    /**
     * Intent extra keys written by goDetail and read back in onCreate.
     */
    private static final String INTENT_DATA_UID = "uid";
    private static final String INTENT_DATA_ONE_ID = "growth_data_id";
    private static final String INTENT_DATA_INDEX = "growth_pic_index";
    private static final String INTENT_DATA_LAST_ID = "growth_last_id";
    private PhotoViewPager mPager;
    private GrowthSomeoneDetailAdapter mAdapter;
    private LinearLayout titleLayout;
    private LinearLayout bottomLayout;
    private RelativeLayout operLayout;
    private TextView mContentTextView;
    private TextView admireTextView;
    private ImageView admireImageView;
    private TextView admireCountTextView;
    private TextView commentCountTextView;
    private TextView giftCountTextView;
    private TextView mMiddleTextView;
    private GrowthData mCurrentGrowthData;
    private GrowthCommentPanel2 operComment;
    private GrowthSomeoneDetailDialog operatedialog;
    /**
     * Uid whose entries are shown; it keys the shared map and filters onSomeoneGrowth callbacks.
     */
    private long mTargetUid;
    /**
     * Paging cursor sent to requestSomeoneGrowthList; it starts from the intent extra and is then
     * taken from the last id in the shared list after each page.
     */
    private int lastGrowthid = 0;
    private final List<GrowthData> growthDatas = new ArrayList<>();//从被查看的人的growth数据中找出带有图片的growth对象
    /**
     * Flat pager data, one GrowthSomeoneDetailObject per page, rebuilt from growthDatas by
     * updateObjects; pager positions index into this list.
     */
    private final List<GrowthSomeoneDetailObject> detailObjects = new ArrayList<>();

    public static void goDetail(BaseTitleActivity activity, long targetUid,
                                int growthId, int picIndex, int lastId) {
        // An id of 0 is treated as no entry to open, so the screen is not started.
        if (growthId == 0) {
            activity.showMessage("data null");
            return;
        }
        Intent intent = new Intent(activity, GrowthSomeoneDetailActivity.class);
        intent.putExtra(INTENT_DATA_UID, targetUid);
        intent.putExtra(INTENT_DATA_ONE_ID, growthId);
        intent.putExtra(INTENT_DATA_LAST_ID, lastId);
        // A zero or negative index is left out; onCreate reads a missing extra as 0, so it opens
        // on the entry's first picture.
        if (picIndex > 0)
            intent.putExtra(INTENT_DATA_INDEX, picIndex);
        activity.startActivity(intent);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_growth_detail_for_pictures);
        //发布成功广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(GrowthBroadcastAction.ACTION_PUBLISH_RESULT);
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);
        //本地广播
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction(GrowthBroadcastAction.ACTION_DELETE);
        localIntentFilter.addAction(GrowthBroadcastAction.ACTION_UPDATE);
        LocalBroadcastManager.getInstance(this).registerReceiver(localbroadcastReceiver, localIntentFilter);
        //取出被查看人的growth数据
        final Intent intent = getIntent();
        // Defaults to 0 when the extra is absent; the lookup below then most likely finds no list
        // and the screen closes.
        mTargetUid = intent.getLongExtra(INTENT_DATA_UID, 0);
        List<GrowthData> list = null;
        // The shared list is held only through a weak reference and may already have been
        // collected; a null or empty list closes the screen.
        if (GrowthPublishedBySomebodyActivity.uid_GrowthDatas != null) {
            WeakReference<List<GrowthData>> listWeakReference = GrowthPublishedBySomebodyActivity.uid_GrowthDatas.get(mTargetUid);
            if (listWeakReference != null) {
                list = listWeakReference.get();
            }
        }
        if (list == null || list.isEmpty()) {
            showMessage("data null");
            finish();
            return;
        }
        //把带图片的growth数据每1个单独拷贝1份出来
        final List<GrowthData> growthDatas_temp = new ArrayList<>();
        for (GrowthData growthData : list) {
            if (!growthData.hasPic())
                continue;
            GrowthData data = new GrowthData();
            data.copy(growthData);
            growthDatas_temp.add(data);
        }
        //拼接新数据
        this.growthDatas.addAll(growthDatas_temp);
        // Must run before initCurrentIndex and initView, which both rely on growthDatas and
        // detailObjects being filled.
        updateObjects();

        int growthId = intent.getIntExtra(INTENT_DATA_ONE_ID, 0);
        int index = intent.getIntExtra(INTENT_DATA_INDEX, 0);
        lastGrowthid = intent.getIntExtra(INTENT_DATA_LAST_ID, 0);
        // Sets mCurrentGrowthData as a side effect; if no entry has the requested id it stays null
        // and the screen closes below.
        int currentIndex = initCurrentIndex(growthId, index);
        if (mCurrentGrowthData == null) {
            showMessage("error");
            finish();
            return;
        }
        // Finds every view used later, so refreshContent, refreshGrowth and the title padding must
        // come after it.
        initView(currentIndex);

        Window window = getWindow();
        // From KitKat the status and navigation bars are made translucent; older versions lay the
        // window out over the whole screen instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        // Top padding of the status bar height keeps the title below the bar, which the window now
        // draws over.
        titleLayout.setPadding(0, ScreenlUtil.getStatusBarHeight(this), 0, 0);
        GrowthRequest.addOnSomeoneGrowthListener(this);
        refreshContent(detailObjects.get(currentIndex));
        // The explicit call is needed because refreshContent skips the panel update when its entry
        // is already mCurrentGrowthData, which initCurrentIndex has just set.
        refreshGrowth();
    }

    /**
     * Set when the gift page is opened; on the next onResume the current entry's detail is
     * requested once so its gift count can be refreshed.
     */
    private boolean bUpdate = false;

    @Override
    public void onResume() {
        super.onResume();
        if (bUpdate) {
            bUpdate = false;
            if (mCurrentGrowthData != null) {
                if (mCurrentGrowthData.id > 0) {
                    // Entries with id 0 or less are not yet published and are not requested; the
                    // null listener means nothing here handles the reply directly.
                    GrowthRequestUtils.requestDetail(this, mCurrentGrowthData.id, null);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Undoes the three registrations made in onCreate.
        GrowthRequest.removeOnSomeoneGrowthListener(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(localbroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public void onResult(boolean bSuccess, String object) {
        // Shared callback for sending a comment and deleting an entry; only failures are reported
        // here.
        if (!bSuccess) {
            showMessage(object);
        }
    }

    //把growtDatas转换为适配器数据
    private void updateObjects() {
        // Clears and refills the same list instance rather than replacing it; an entry for which
        // getObjects returns null adds no pages.
        detailObjects.clear();
        for (GrowthData growthData : growthDatas) {
            List<GrowthSomeoneDetailObject> list = GrowthSomeoneDetailObject.getObjects(growthData);
            if (list != null)
                detailObjects.addAll(list);
        }
    }

    private void updateGrowth(GrowthData growthData) {
        // Matches by id and copies the new values into the local copy of the first match; the
        // panel is redrawn only when that entry is the one on screen.
        if (growthData == null)
            return;
        Iterator<GrowthData> iterator = growthDatas.iterator();
        while (iterator.hasNext()) {
            GrowthData growthData_Old = iterator.next();
            if (growthData.id != growthData_Old.id)
                continue;
            growthData_Old.copy(growthData);
            if (growthData_Old == mCurrentGrowthData)
                refreshGrowth();
            break;
        }
    }

    private void initView(int clickIndex) {
        mPager = (PhotoViewPager) findViewById(R.id.growth_detail_for_pictures_view_pager);
        mAdapter = new GrowthSomeoneDetailAdapter(this, detailObjects);
        int margin = getResources().getDimensionPixelOffset(R.dimen.view_pager_margin);
        mPager.setPageMargin(margin);
        mPager.setAdapter(mAdapter);
        // Opens on the position from initCurrentIndex; the page listener is added after this, so
        // this first selection does not reach onPageSelected.
        mPager.setCurrentItem(clickIndex);
        mPager.addOnPageChangeListener(this);
        titleLayout = (LinearLayout) findViewById(R.id.growth_detail_for_picture_title);
        bottomLayout = (LinearLayout) findViewById(R.id.growth_detail_for_pictures_bottom_layout);
        operLayout = (RelativeLayout) findViewById(R.id.growth_detail_for_pictures_oper_panel);
        findViewById(R.id.fl_title_left).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.fl_title_right).setOnClickListener(mUnDoubleClickListener);
        mMiddleTextView = (TextView) findViewById(R.id.fl_title_middle);
        mContentTextView = (TextView) findViewById(R.id.growth_detail_for_pictures_content);
        // The input filter is added once here so every later setText of the content goes through
        // it.
        MyTextUtils.addInputFilter(mContentTextView, new DefaultTopicShowInputFilter(mContentTextView));
        findViewById(R.id.growth_detail_for_pictures_admire).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.growth_detail_for_pictures_comment).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.growth_detail_for_pictures_gift).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.growth_detail_for_pictures_count_panel).setOnClickListener(mUnDoubleClickListener);
        admireTextView = (TextView) findViewById(R.id.growth_detail_for_pictures_admire_text);
        admireImageView = (ImageView) findViewById(R.id.growth_detail_for_pictures_admire_image);
        admireCountTextView = (TextView) findViewById(R.id.growth_detail_for_pictures_admire_count);
        commentCountTextView = (TextView) findViewById(R.id.growth_detail_for_pictures_comment_count);
        giftCountTextView = (TextView) findViewById(R.id.growth_detail_for_pictures_gift_count);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Moving to the next or previous picture can change the current entry through
        // refreshGrowth(GrowthData).
        refreshContent(mAdapter.getEntity(position));
        if (!isGet) {
            // More entries are requested only when the selected page belongs to the last entry in
            // growthDatas and no request is in flight.
            if (mCurrentGrowthData == growthDatas.get(growthDatas.size() - 1)) {
                requestHisGrowthList();
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private int initCurrentIndex(int growthId, int index) {
        // The pager position is the number of pictures in all entries before the matching one plus
        // index. Example: entries with 3 and 2 pictures, target is the second one, index 1, so 3 +
        // 1 = 4. This lines up with detailObjects only while getObjects yields one object per
        // entry of getPicsList.
        int count = 0;
        for (GrowthData growthData : growthDatas) {
            if (growthId == growthData.id) {
                mCurrentGrowthData = growthData;
                count += index;
                break;
            }
            // When no id matches, the loop ends with the total picture count and
            // mCurrentGrowthData is left unset.
            count += growthData.getPicsList().size();
        }
        return count;
    }


    /**
     * True while the like icon scale animation runs; like clicks are ignored meanwhile so requests
     * and animations cannot overlap.
     */
    private boolean bAnim = false;

    private void refreshGrowth(GrowthData growthData) {
        // Swiping between pictures of one entry keeps the same GrowthData, so the panel is left as
        // it is.
        if (mCurrentGrowthData == growthData)
            return;
        mCurrentGrowthData = growthData;
        refreshGrowth();
    }

    private void refreshGrowth() {
        //设置内容,如果内容为空,则不显示
        if (TextUtils.isEmpty(mCurrentGrowthData.context)) {
            mContentTextView.setVisibility(View.GONE);
        } else {
            mContentTextView.setVisibility(View.VISIBLE);
            CharSequence spannable = CommonUtilsManager.getExpressionString(mCurrentGrowthData.context, mContentTextView);
            mContentTextView.setText(spannable);
        }
        //设置点赞
        if (mCurrentGrowthData.is_amaze) {
            admireTextView.setText(R.string.str_cancel);
        } else {
            admireTextView.setText(R.string.str_give_zan);
        }

        // Each count shows blank at 0 or below, the number from 1 to 99, and "99+" above 99.
        // Example: amazeCount 150 shows "99+".
        if (mCurrentGrowthData.amazeCount <= 0) {
            admireCountTextView.setText("");
        } else if (mCurrentGrowthData.amazeCount > 99) {
            admireCountTextView.setText("99+");
        } else {
            admireCountTextView.setText(String.valueOf(mCurrentGrowthData.amazeCount));
        }
        // The comment count is the size of commentDatas, with a null list counted as 0.
        int commentCount = mCurrentGrowthData.commentDatas == null ? 0 : mCurrentGrowthData.commentDatas.size();
        if (commentCount == 0) {
            commentCountTextView.setText("");
        } else if (commentCount > 99) {
            commentCountTextView.setText("99+");
        } else {
            commentCountTextView.setText(String.valueOf(commentCount));
        }

        if (mCurrentGrowthData.giftCount <= 0) {
            giftCountTextView.setText("");
        } else if (mCurrentGrowthData.giftCount > 99) {
            giftCountTextView.setText("99+");
        } else {
            giftCountTextView.setText(String.valueOf(mCurrentGrowthData.giftCount));
        }
    }

    /**
     * 更新数据
     */
    private void refreshContent(GrowthSomeoneDetailObject object) {
        // Title text and bottom panel are both taken from the object's entry.
        mMiddleTextView.setText(getMiddleString(object));
        refreshGrowth(object.growthData);
    }

    /**
     * One builder reused for every title string; it is emptied before each use.
     */
    private StringBuilder stringBuilder = new StringBuilder();

    //时间   1/8  中间字段显示组成
    private String getMiddleString(GrowthSomeoneDetailObject object) {
        // A StringBuilder is a CharSequence, so TextUtils.isEmpty checks its current length.
        if (!TextUtils.isEmpty(stringBuilder)) {
            stringBuilder.delete(0, stringBuilder.length());
        }
        stringBuilder.append(getRelativeTimeForGrowth(object.growthData.create_time));
        // The position line is added only for entries with more than one picture. Example: the
        // first picture of 8 gives "1/8" below the time.
        if (object.growthData.getPicsList().size() > 1) {
            stringBuilder.append('\n');
            stringBuilder.append(object.index + 1).append('/').append(object.growthData.getPicsList().size());
        }
        return stringBuilder.toString();
    }

    public String getRelativeTimeForGrowth(long inputDate) {
        String data_format;
        // Today uses an am/pm marker with hour and minutes. Yesterday is found by moving the time
        // forward one day and asking DateUtils.isToday again. Older times use a month-day format
        // this year and a full date otherwise.
        if (DateUtils.isToday(inputDate)) {
            data_format = "ah:mm";
        } else if (DateUtils.isToday(inputDate + DateUtils.DAY_IN_MILLIS)) {
            data_format = this.getString(R.string.str_yesterday_with_space_time_s, "ah:mm");
        } else {
            Calendar currentCalendar = Calendar.getInstance();
            Calendar utcCalendar = Calendar.getInstance();
            currentCalendar.setTime(new Date(inputDate));
            utcCalendar.setTime(new java.util.Date()); // 当前时间
            if (MyDateUtils.isThisYear(inputDate)) {
                data_format = getString(R.string.date_format_mm_dd);
            } else {
                data_format = getString(R.string.date_format_yyyy_mm_dd);
            }
        }
        // A new formatter per call with the default locale, since the pattern differs from call to
        // call.
        SimpleDateFormat dateFormat = new SimpleDateFormat(data_format, Locale.getDefault());
        return dateFormat.format(new Date(inputDate));
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.fl_title_left:
                        finish();
                        break;
                    case R.id.fl_title_right:
                        clickRight();
                        break;
                    case R.id.growth_detail_for_pictures_admire:
                        // Blocks repeat taps while the scale animation from an earlier tap is
                        // still running.
                        if (bAnim)
                            return;
                        boolean canClick;
                        // The request helper gets the current entry and returns whether the toggle
                        // was accepted; only then does the icon animate.
                        if (mCurrentGrowthData.is_amaze)
                            canClick = GrowthRequestUtils.requestCancelAmazing(GrowthSomeoneDetailActivity.this, mCurrentGrowthData, null);
                        else
                            canClick = GrowthRequestUtils.requestAmazing(GrowthSomeoneDetailActivity.this, mCurrentGrowthData, null);
                        if (canClick) {
                            // Scales the icon to 1.5 times around its centre over 200 ms;
                            // fill-after holds the enlarged size until onAnimationEnd clears it.
                            ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f,
                                    Animation.RELATIVE_TO_SELF, 0.5f,
                                    Animation.RELATIVE_TO_SELF, 0.5f);
                            scaleAnimation.setDuration(200);
                            scaleAnimation.setFillAfter(true);
                            scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                    bAnim = true;
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    bAnim = false;
                                    admireImageView.clearAnimation();
                                    // The like label and counts are redrawn from
                                    // mCurrentGrowthData once the animation ends.
                                    refreshGrowth();
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                            admireImageView.startAnimation(scaleAnimation);
                        }
                        break;
                    case R.id.growth_detail_for_pictures_comment:
                        // The comment panel is built once and reused; each show gets the entry on
                        // screen at that moment.
                        if (operComment == null) {
                            operComment = new GrowthCommentPanel2(GrowthSomeoneDetailActivity.this, new GrowthCommentPanel.OnSendListener() {
                                @Override
                                public void send(String content, GrowthData growthData, CommentData commentData) {
                                    GrowthRequestUtils.sendcomment(GrowthSomeoneDetailActivity.this, growthData, commentData, content, GrowthSomeoneDetailActivity.this);
                                }

                                @Override
                                public void emoji(RelativeLayout emojiLayout, EditText editText) {
                                    // When opening the emoji layout the soft keyboard is hidden
                                    // first so the two do not share the space; a second tap just
                                    // hides the layout.
                                    if (emojiLayout.getVisibility() == View.GONE) {
                                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                                                Context.INPUT_METHOD_SERVICE);
                                        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                                        emojiLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        emojiLayout.setVisibility(View.GONE);
                                    }
                                }
                            });
                        }
                        operComment.show(mCurrentGrowthData);
                        break;
                    case R.id.growth_detail_for_pictures_count_panel:
                        // Opens the full detail of the current entry with its own enter and exit
                        // animations.
                        Intent intent = new Intent(GrowthSomeoneDetailActivity.this, GrowthDetailActivity.class);
                        intent.putExtra("needRetroflexion", true);
                        intent.putExtra("growth", mCurrentGrowthData);
                        startActivity(intent);
                        overridePendingTransition(R.anim.activity_retroflexion_in, R.anim.activity_retroflexion_out);
                        break;
                    case R.id.growth_detail_for_pictures_gift:
                        // Not yet published (id 0 or less), so there is nothing to send a gift to.
                        if (mCurrentGrowthData.id <= 0)//未发布成功
                            return;
                        // When the entry was posted by someone else the mall product list opens
                        // with that person as receiver; for the user's own entry the
                        // received-gifts page opens instead.
                        if (mCurrentGrowthData.uid_send != BaseData.getInstance(GrowthSomeoneDetailActivity.this).uid) {//跳转到送礼页面
                            // Makes onResume request this entry's detail again when the user comes
                            // back from the mall.
                            bUpdate = true;
                            ActivityWebIntentData intentData = new ActivityWebIntentData();
                            // Receiver name falls back from real name to nickname to the numeric
                            // uid, and is URL-encoded before going into the query string.
                            String names = mCurrentGrowthData.real_name;
                            if (TextUtils.isEmpty(names))
                                names = mCurrentGrowthData.nick_name;
                            if (TextUtils.isEmpty(names))
                                names = String.valueOf(mCurrentGrowthData.uid_send);
                            intentData.url = "file:///android_asset/mall/productlist.html?uid=" + BaseData.getInstance(GrowthSomeoneDetailActivity.this).uid
                                    + "&from_type=1&original_id=" + mCurrentGrowthData.id + "&receive_uids=" + mCurrentGrowthData.uid_send + "&receive_names=" + Uri.encode(names) + "&type=0";
                            intentData.title = getString(R.string.app_module_mall);
                            RightOper rightOper;
                            rightOper = new RightOper();
                            rightOper.rightTitle = getString(R.string.str_my_order);
                            rightOper.nextTitle = rightOper.rightTitle;
                            rightOper.rightUrl = "/mall/orderlist.html?uid=" + BaseData.getInstance(GrowthSomeoneDetailActivity.this).uid + "&type=0";
                            rightOper.rightOperType = 1;
                            intentData.rights.add(rightOper);
                            WebViewActivity.webActivity(GrowthSomeoneDetailActivity.this, intentData);
                        } else {//看到别人送的礼物
                            ActivityWebIntentData intentData = new ActivityWebIntentData();
                            intentData.url = "file:///android_asset/customer/mygift.html?uid=" + BaseData.getInstance(GrowthSomeoneDetailActivity.this).uid
                                    + "&from_type=1&original_id=" + mCurrentGrowthData.id + "&type=0";
                            intentData.title = getString(R.string.str_my_gift);
                            RightOper rightOper = new RightOper();
                            rightOper.rightTitle = getString(R.string.app_module_mall);
                            rightOper.nextTitle = rightOper.rightTitle;
                            rightOper.rightUrl = "/mall/productlist.html?uid=" + BaseData.getInstance(GrowthSomeoneDetailActivity.this).uid + "&defaultsel=0&type=0";
                            rightOper.rightOperType = 1;
                            intentData.rights.add(rightOper);
                            WebViewActivity.webActivity(GrowthSomeoneDetailActivity.this, intentData);
                        }
                        break;
                }
            }
        };
    }

    private void clickRight() {
        // The dialog is built once; its callbacks read the pager position when invoked, so they
        // always act on the page shown at that time.
        if (operatedialog == null) {
            operatedialog = new GrowthSomeoneDetailDialog(this, new GrowthSomeoneDetailDialog.onClick() {
                @Override
                public void forward() {
                    GrowthSomeoneDetailObject entity = detailObjects.get(mPager.getCurrentItem());
                    // Negative ids cannot be forwarded; an id of 0 still passes this check.
                    if (entity.growthData.id < 0)
                        return;
                    int filetype;
                    String filePath;
                    //grow_up_type为1时是视频
                    if (entity.growthData.grow_up_type == 1) {
                        filetype = 4;
                        if (entity.growthData.uid_send == BaseData.getInstance(GrowthSomeoneDetailActivity.this).uid) {
                            filePath = GrowthLocalVideoCache.getLocalPath(GrowthSomeoneDetailActivity.this, entity.growthData.uid_send, entity.growthData.id);
                        } else {
                            filePath = FileCacheUtil.getDownloadFilePath(GrowthSomeoneDetailActivity.this, entity.pic_url);
                        }
                    } else {
                        filetype = 1;
                        filePath = FileCacheUtil.getDownloadFilePath(GrowthSomeoneDetailActivity.this, entity.pic_url);
                    }
                    ChatForwardUtil.forwardMessage(GrowthSomeoneDetailActivity.this, entity.pic_url, filePath, filetype);
                }

                @Override
                public void save() {
                    savePicture();
                }

                @Override
                public void delete() {
                    // The loading view stays up until the ACTION_DELETE broadcast handler
                    // dismisses it.
                    showLoad();
                    GrowthRequestUtils.deleteGrowthDetail(GrowthSomeoneDetailActivity.this, mCurrentGrowthData.id, GrowthSomeoneDetailActivity.this);
                }
            });
        }
        operatedialog.show(this, detailObjects.get(mPager.getCurrentItem()));
    }

    private boolean isGet = false;//是否获取中
    private boolean isFinished = false;//是否获取完成

    public void requestHisGrowthList() {
        // At most one request at a time, and none after a short page has marked the list complete.
        if (isGet || isFinished)
            return;
        isGet = true;
        // Asks for the next page after lastGrowthid for the entry's sender. Success is not handled
        // here; new data arrives through onSomeoneGrowth.
        GrowthRequest.requestSomeoneGrowthList(this, mCurrentGrowthData.uid_send, lastGrowthid, new OnRequestListener() {
            @Override
            public void onResult(boolean bSuccess, String object) {
                if (!bSuccess) {
                    // On failure the in-flight flag is cleared first, or the retry posted 2
                    // seconds later would return at once.
                    isGet = false;
                    showMessage(object);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            requestHisGrowthList();
                        }
                    }, 2000);
                }
            }
        });
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only publish results whose JSON parses and whose state is 6 are applied; anything
            // else is ignored.
            if (intent.getAction().equals(GrowthBroadcastAction.ACTION_PUBLISH_RESULT)) {
                String jsonData = intent.getStringExtra("growth");
                if (!TextUtils.isEmpty(jsonData)) {
                    GrowthData_p growthData_p = null;
                    try {
                        JSONObject jsonObject = new JSONObject(jsonData);
                        growthData_p = new GrowthData_p(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (growthData_p == null)
                        return;
                    if (growthData_p.state != 6)
                        return;
                    //遍历集合，更新刚刚发送成功的这条动态
                    Iterator<GrowthData> iterator = growthDatas.iterator();
                    while (iterator.hasNext()) {
                        GrowthData growthData = iterator.next();
                        // A published entry is matched by its client_sign against the local
                        // entry's id, and the server data is copied into the first match.
                        if (growthData_p.client_sign != growthData.id)
                            continue;
                        growthData.copy(growthData_p.growthData);
                        if (growthData == mCurrentGrowthData)
                            refreshGrowth();
                        break;
                    }
                }
            }
        }
    };

    BroadcastReceiver localbroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Delete and update broadcasts both change growthDatas; delete also ends the loading
            // view started by the dialog's delete action.
            switch (intent.getAction()) {
                case GrowthBroadcastAction.ACTION_DELETE:
                    dismissLoad();
                    // A missing id reads as 0; delete then returns unless some entry has id 0.
                    int growthId = intent.getIntExtra("growth_id", 0);
                    delete(growthId);
                    break;
                case GrowthBroadcastAction.ACTION_UPDATE:
                    GrowthData growthData = intent.getParcelableExtra("growth");
                    updateGrowth(growthData);
                    break;
            }
        }
    };

    private void delete(int growthId) {
        // Finds the position of the deleted entry in growthDatas; an id not shown here leaves the
        // screen as it is.
        int growthIndex = -1;
        Iterator<GrowthData> iterator = growthDatas.iterator();
        int index = 0;
        while (iterator.hasNext()) {
            GrowthData growthData = iterator.next();
            if (growthId == growthData.id) {
                growthIndex = index;
                break;
            }
            index++;
        }
        if (growthIndex == -1)
            return;
        // Deleting the last remaining entry closes the screen, since there would be no page to
        // show.
        if (growthDatas.size() == 1) {
            finish();
        } else {
            int itemIndex = mPager.getCurrentItem();//先获取当前显示位置
            // Moves back from the shown picture to the first picture of its entry. Example: pager
            // position 5 showing picture index 2 gives 3.
            index = itemIndex - detailObjects.get(itemIndex).index;
            growthDatas.remove(growthIndex);//删除这一条
            updateObjects();//重新生成适配器数据
            // Clamps to the last page when the removed pages were at the end. Example: 10 pages,
            // with the last entry's 3 pictures at 7 to 9, leaves 7 pages and 7 becomes 6.
            if (index > detailObjects.size() - 1)
                index = detailObjects.size() - 1;//修正越界
            mAdapter.notifyDataSetChanged();
            mPager.setCurrentItem(index);
            // Called directly because setCurrentItem does not trigger onPageSelected when the
            // position number is unchanged.
            refreshContent(detailObjects.get(index));
        }
    }

    /**
     * Title show or hide animator; a running one is cancelled before a new one starts, so the new
     * one begins from the alpha it reached.
     */
    ValueAnimator mAnimator;
    private final int ANIM_DURATION = 400;
    /**
     * Full height of the bottom operation panel, stored once so the panel's height can be scaled
     * by the animated value.
     */
    int bottomOperHeight = 0;

    public void showOrHideTitle() {
        if (mAnimator != null && mAnimator.isRunning()) {
            mAnimator.cancel();
        }
        Window window = getWindow();
        // isHide is true when the window is not yet full screen; the call then enters full screen
        // and fades the bars out, otherwise it leaves full screen and fades them in.
        boolean isHide = (window.getAttributes().flags &
                WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0;
        if (isHide) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // Measured on the first call while the panel still has its full height; later values would
        // be shrunk by the animation.
        if (bottomOperHeight <= 0)
            bottomOperHeight = operLayout.getMeasuredHeight();
        float alpha = titleLayout.getAlpha();
        if (isHide) {
            //慢慢消失
            if (alpha != 0) {
                // A pivot at the top makes the vertical scaling collapse the title toward the top
                // edge.
                titleLayout.setPivotY(0);
                mAnimator = ValueAnimator.ofFloat(alpha, 0);
                // Duration is in proportion to the distance left. Example: alpha 0.5 fading out
                // gives 0.5 * 400 = 200 ms.
                mAnimator.setDuration((long) (alpha * ANIM_DURATION));
                mAnimator.addUpdateListener(new AnimatorListener());
                mAnimator.start();
            }
        } else {
            if (alpha != 1.0f) {
                titleLayout.setPivotY(0);
                mAnimator = ValueAnimator.ofFloat(alpha, 1.0f);
                mAnimator.setDuration((long) ((1 - alpha) * ANIM_DURATION));
                mAnimator.addUpdateListener(new AnimatorListener());
                mAnimator.start();
            }
        }
    }

    private class AnimatorListener implements ValueAnimator.AnimatorUpdateListener {

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // One animated value drives the title's scale and alpha and the bottom panel's height
            // together; the cast expects the panel to sit in a LinearLayout.
            float value = (Float) animation.getAnimatedValue();
            titleLayout.setScaleY(value);
            titleLayout.setAlpha(value);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) operLayout.getLayoutParams();
            layoutParams.height = (int) (bottomOperHeight * value);
            operLayout.setLayoutParams(layoutParams);
        }
    }

    private void savePicture() {
        GrowthSomeoneDetailObject entity = detailObjects.get(mPager.getCurrentItem());
        //视频不保存
        if (entity.growthData.grow_up_type == 1) {
            return;
        }
        String pathString = entity.pic_url;
        // Published entries are read from the download cache. Unpublished ones use pic_url
        // directly, which is then expected to be a local file path.
        if (entity.growthData.id > 0) {//已发送成功,从缓存拿
            pathString = FileCacheUtil.getDownloadFilePath(GrowthSomeoneDetailActivity.this, pathString);
        }
        if (TextUtils.isEmpty(pathString)) {
            showMessage(getString(R.string.picture_save_fail_i));
            return;
        }
        String fileDirPath = FilePathUtil.getLocalPath(this) + "/savepicture";
        // A millisecond timestamp name keeps each save separate; any file already at that path is
        // deleted before the copy.
        String lastPhotoName = "IMG_" + System.currentTimeMillis() + ".jpg";
        try {
            //创建文件夹
            File file = new File(fileDirPath);
            if (!file.exists()) {
                file.mkdirs();
            }
            Runtime.getRuntime().exec("chmod 777 " + fileDirPath);
            //复制文件到另外一个文件夹
            File lastPhoto = new File(fileDirPath + File.separator + lastPhotoName);
            if (lastPhoto.exists()) {
                lastPhoto.delete();
            }
            FileUtil.copy(new File(pathString), lastPhoto);
            //插入系统相册并发送扫描广播
            MediaStore.Images.Media.insertImage(getContentResolver(), BitmapFactory.decodeFile(lastPhoto.getPath()), lastPhoto.getPath(), null);
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + lastPhoto.getPath())));
            showMessage(getString(R.string.picture_save_in_path, lastPhoto.getPath()));
        } catch (IOException e1) {
            e1.printStackTrace();
            showMessage(getString(R.string.picture_save_fail_i));
            return;
        }
    }

    @Override
    public void onSomeoneGrowth(long targetUid, int nums, int errCode) {
        // The listener is shared through GrowthRequest, so callbacks for other users are ignored.
        if (mTargetUid != targetUid)
            return;
        int copiedCount = 0;
        isGet = false;
        //不足一页说明已全部获取
        isFinished = nums < 10;
        if (nums > 0 && GrowthPublishedBySomebodyActivity.uid_GrowthDatas != null) {
            WeakReference<List<GrowthData>> listWeakReference = GrowthPublishedBySomebodyActivity.uid_GrowthDatas.get(mTargetUid);
            if (listWeakReference != null) {
                List<GrowthData> list = listWeakReference.get();
                if (list != null) {
                    //获取下一次建议加载的growthid
                    lastGrowthid = list.get(list.size() - 1).id;
                    //从本地拿数据
                    final int size = list.size();
                    // If the shared list holds no more than nums entries, nothing is copied and
                    // copiedCount stays 0. A further request then follows unless isFinished is set.
                    if (size > nums) {
                        // Takes only the newest nums entries from the end of the shared list,
                        // keeping those with pictures. Example: size 30 and nums 10 read indices
                        // 20 to 29.
                        int startIndex = size - nums;
                        GrowthData growthData;
                        for (int i = startIndex; i < size; i++) {
                            growthData = list.get(i);
                            if (!growthData.hasPic())
                                continue;
                            copiedCount++;
                            GrowthData data = new GrowthData();
                            data.copy(growthData);
                            growthDatas.add(data);
                        }
                    }
                }
            }
        }
        if (copiedCount > 0) {
            //如果加载了更多，先按时间倒序排序
            Collections.sort(growthDatas, new Comparator<GrowthData>() {
                @Override
                public int compare(GrowthData o1, GrowthData o2) {
                    if (o1.create_time > o2.create_time) {
                        return -1;
                    }
                    if (o1.create_time < o2.create_time) {
                        return 1;
                    }
                    return 0;
                }
            });
            updateObjects();
            // The pager is kept on the same position number after the rebuild, so the picture
            // shown stays in place when the new entries sort after it.
            int index = mPager.getCurrentItem();
            mAdapter.notifyDataSetChanged();
            mPager.setCurrentItem(index);
        } else if (!isFinished) {
            //有更多数据,继续获取
            requestHisGrowthList();
        }
    }

}
