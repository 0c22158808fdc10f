/*
 * Shows one course's detail page. It reads a course id and a caller code from the launching
 * intent, fetches the course through startTcp on every resume, and fills the header, price block,
 * preview video and buy button from the parsed CourseEntity. Three tabs (description, outline,
 * teacher) are fragments in one container; each is created on first selection and afterwards only
 * shown or hidden, and each receives the entity as loaded at its creation. The buy button sends an
 * order request and opens PayActivity on success, while an unpaid order reported by the fetch
 * raises a pay-or-cancel dialog. The video view asks the activity to flip orientation,
 * onConfigurationChanged then switches layout and window between full screen and normal, and back
 * in landscape first returns to portrait before leaving.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.NetworkUtils;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_live.entity.CourseEntity;
import garneRio.EduYunClient.plugin.plugin_live.entity.CourseSectionEntity;
import garneRio.EduYunClient.plugin.plugin_live.entity.OrderResultEntity;
import garneRio.EduYunClient.plugin.plugin_live.fragment.CourseDesFragment;
import garneRio.EduYunClient.plugin.plugin_live.fragment.CourseOutlineFragment;
import garneRio.EduYunClient.plugin.plugin_live.fragment.CourseTeacherFragment;
import garneRio.EduYunClient.plugin.plugin_live.interfaces.OnMediaPlayListener;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.coursecenter.EduCenterCourseDetailActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.coursecenter.PublishRecordActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.CourseHomeActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse.OrderDetailsActivity;
import garneRio.EduYunClient.plugin.plugin_live.view.CommonVideoView;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.FrameSharePreferenceUtil;
import garneRio.EduYunClient.support.util.MyTextUtil;
import garneRio.EduYunClient.support.util.ShareUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ActivityListUtil;
import garneRio.EduYunClient.util.ListUtil;
import garneRio.EduYunClient.util.VisitorUtils;

/**
 * Registered as the RadioGroup listener in initView, so tab changes arrive in onCheckedChanged.
 */
public class CourseDetailActivity extends BaseTitleActivity implements RadioGroup.OnCheckedChangeListener {

    private TextView mFavorable_tv;
    private TextView mCourse_title_tv;
    private TextView mCourse_time_tv;
    private TextView mPrice_tv;
    private TextView mPriceYuan;
    private TextView mPriceScore;
    private TextView mCount_tv;
    private RadioButton mCourse_des_rb;
    private Button mBtn_buy_now;
    private TextView mTv_price_original;
    private View rl_bottom;
    /**
     * Last course parsed by getCourseDetail; null until the first successful fetch. Most readers
     * check for null first, and buyCourse is reached only after onUnDoubleClick's check.
     */
    private CourseEntity entity;
    private LinearLayout mll_other;
    private LinearLayout mll_bottom;
    private CourseDesFragment mCourseDesFragment;
    private CourseOutlineFragment mCourseOutlineFragment;
    /**
     * -1 when the intent has no "course_id"; it is sent as is in the fetch and appended to the
     * share link.
     */
    private int course_id;
    /**
     * Caller code from the intent, -1 if absent; back() uses the values 3 to 6 to pick which
     * earlier screen to return to.
     */
    private int type;
    /**
     * Teacher id stored in shared preferences under "teacher"/"teacher_id"; when it equals the
     * course's first teacher, setData hides the buy button.
     */
    private int mTeacher_id;
    /**
     * Created lazily on the first share tap and reused on every later tap.
     */
    ShareUtil uMmanager;
    private FragmentManager mSfm;
    private CourseTeacherFragment mCourseTeacherFragment;
    private CommonVideoView mCommon_videoView;
    /**
     * Player handed over by the video view's OnMediaPlayListener; null until then, and released in
     * onDestroy.
     */
    private MediaPlayer mp;
    /**
     * Set on the first onPause and never cleared here, so after any pause later refreshes in
     * setData leave the video view as it is.
     */
    private boolean onPause = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_detail);
        mSfm = this.getSupportFragmentManager();
        // After recreation the fragment manager has already restored the tab fragments, so they
        // are recovered by the tags selectTab added them with; without this, selectTab would add
        // second copies.
        if (savedInstanceState != null) {
            mCourseDesFragment = (CourseDesFragment) mSfm.findFragmentByTag("CourseDesFragment");
            mCourseOutlineFragment = (CourseOutlineFragment) mSfm.findFragmentByTag("CourseOutlineFragment");
            mCourseTeacherFragment = (CourseTeacherFragment) mSfm.findFragmentByTag("CourseTeacherFragment");
        }
        mTeacher_id = FrameSharePreferenceUtil.getIntTosp(CourseDetailActivity.this, "teacher", "teacher_id");
        initView();

        // initData only reads the intent; the network fetch waits for onResume, which follows
        // onCreate, so course_id is set before the first request.
        initData();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape hides the title, the bottom bar and the course info and gives the video the
        // whole screen; portrait restores all of them.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mll_bottom.setVisibility(View.GONE);
            mll_other.setVisibility(View.GONE);
            setTitleVisibility(View.GONE);
            setFillScreen();
            mCommon_videoView.setFullScreen();
        } else {
            setTitleVisibility(View.VISIBLE);
            mll_bottom.setVisibility(View.VISIBLE);
            mll_other.setVisibility(View.VISIBLE);
            setNormalScreen();
            mCommon_videoView.setNormalScreen();
        }
    }

    /**
     * 取消全屏模式
     */
    private void setNormalScreen() {
        final Window window = getWindow();
        // Clears the same two flags setFillScreen sets, so the status bar returns and the screen
        // may sleep again.
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * 设置屏幕为全屏模式
     */
    private void setFillScreen() {
        final Window window = getWindow();
        // setFlags with the flag as both value and mask turns only that bit on and leaves other
        // window flags untouched; keeping the screen on stops it sleeping during full-screen
        // video.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }


    private void initData() {
        // Missing extras give -1 for both; a type of -1 makes back() simply finish.
        course_id = getIntent().getIntExtra("course_id", -1);
        type = getIntent().getIntExtra("type", -1);
    }

    private void getCourseDetail(int courseId) {
        JSONObject jo = new JSONObject();
        try {
            // The request body holds the user id and the course id; showLoad is paired with the
            // dismissLoad at the start of the callback, which runs whether or not the request
            // succeeded.
            jo.put("uid", BaseData.getInstance(this).uid);
            jo.put("course_id", courseId);
            showLoad();
            mHostInterface.startTcp(this, 25, 29, jo.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        // A failed request or a null parse leaves the screen as it was, since both
                        // the unpaid-order dialog and setData depend on a parsed entity.
                        entity = CourseEntity.parseJsonObject(result.getContent());
                        if (entity != null) {
                            // have_unpaid 1 offers to pay or cancel the pending order; setData
                            // below still runs, so the page fills in behind the dialog.
                            if (entity.have_unpaid == 1) {
                                CommonDialog.Build(CourseDetailActivity.this).setMessage(getString(R.string.tips_you_have_order_to_pay)).setCancel(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Reads the field at click time, so it uses the order
                                        // number of whatever entity the latest fetch stored.
                                        cancel(entity.order_number);
                                    }
                                }).setConfirm(getString(R.string.str_go_pay), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(CourseDetailActivity.this, PayActivity.class);
                                        // Passes type 3 and the pending order number, whereas
                                        // buyCourse passes a new OrderResultEntity under
                                        // "IntentData".
                                        intent.putExtra("type", 3);
                                        intent.putExtra("order_number", entity.order_number);
                                        startActivity(intent);
                                    }
                                }).showconfirm();
                            }
                            setData();
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server to cancel the given order. A positive "res" shows the success string, zero
     * or negative shows the server's "reason", and a failed request shows the raw result content.
     */
    private void cancel(String order_number) {
        showLoad();
        JSONObject jo = new JSONObject();
        try {
            jo.put("uid", BaseData.getInstance(this).uid);
            jo.put("order_number", order_number);
            mHostInterface.startTcp(this, 25, 55, jo.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject jsonObject = new JSONObject(result.getContent());
                            int res = jsonObject.optInt("res");
                            String reason = jsonObject.optString("reason");
                            if (res > 0) {
                                showMessage(R.string.tips_order_cancel_success);
                            } else {
                                showMessage(reason);
                            }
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

    @Override
    public void onClickLeft() {
        back();
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * Shared by the title's back arrow and the system back key. In landscape it only returns to
     * portrait and hides the video's top bar; otherwise type 3, 4, 5 or 6 goes back through
     * ActivityListUtil.BackActivity to the matching screen, and any other value finishes this one.
     */
    private void back() {
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            mCommon_videoView.setTopLayoutVi(View.GONE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (type == 3) {
            ActivityListUtil.BackActivity(this, OrderDetailsActivity.class);
        } else if (type == 4) {
            ActivityListUtil.BackActivity(this, PublishRecordActivity.class);
        } else if (type == 5) {
            ActivityListUtil.BackActivity(this, CourseHomeActivity.class);
        } else if (type == 6) {
            ActivityListUtil.BackActivity(this, EduCenterCourseDetailActivity.class);
        } else {
            finish();
        }
    }

    private void initView() {
        mll_other = (LinearLayout) findViewById(R.id.ll_other);
        mFavorable_tv = (TextView) findViewById(R.id.favorable_tv);
        mPrice_tv = (TextView) findViewById(R.id.price_tv);
        mPriceYuan = (TextView) findViewById(R.id.tv_d);
        mPriceScore = (TextView) findViewById(R.id.tv_score);
        mBtn_buy_now = (Button) findViewById(R.id.btn_buy_now);
        mCount_tv = (TextView) findViewById(R.id.count_tv);
        // The group stays local; only its description button is needed later, by initState.
        RadioGroup mCourse_detail_rg = (RadioGroup) findViewById(R.id.course_detail_rg);
        mCourse_des_rb = (RadioButton) findViewById(R.id.course_des_rb);
        rl_bottom = findViewById(R.id.rl_bottom);
        mCourse_time_tv = (TextView) findViewById(R.id.course_time_tv);
        mCourse_title_tv = (TextView) findViewById(R.id.course_title_tv);
        mTv_price_original = (TextView) findViewById(R.id.tv_price_original);
        mll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
        mCommon_videoView = (CommonVideoView) findViewById(R.id.common_videoView);
        // The video view hands its MediaPlayer over through this callback; onPause and onDestroy
        // act on the player only after this has run.
        mCommon_videoView.setOnMediaPlayListener(new OnMediaPlayListener() {
            @Override
            public void onResult(MediaPlayer mediaPlayer) {
                mp = mediaPlayer;
            }
        });
        // Orientation toggle requested by the video view: landscape goes back to portrait and
        // hides the top bar, portrait goes to landscape and shows it. Any other requested
        // orientation, such as unspecified, is left unchanged.
        mCommon_videoView.setConfigurationListener(new CommonVideoView.changeConfiguration() {
            @Override
            public void change() {
                int screenOrientation = getRequestedOrientation();
                if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    mCommon_videoView.setTopLayoutVi(View.GONE);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    mCommon_videoView.setTopLayoutVi(View.VISIBLE);
                }
            }
        });
        mCourse_detail_rg.setOnCheckedChangeListener(this);
        // The activity is the buy button's click listener; presses are handled in onUnDoubleClick
        // below.
        mBtn_buy_now.setOnClickListener(this);
    }


    /**
     * Fills the visible header from entity, then initState selects the description tab and shows
     * the bottom bar.
     */
    private void setData() {
        if (entity != null) {
            // The preview loads only when a URL is present and the activity has not yet paused, so
            // refreshes after a pause leave the video view as it is.
            if (!StringFormatUtil.isStringEmpty(entity.show_video) && !onPause) {
                mCommon_videoView.setVisibility(View.VISIBLE);
                mCommon_videoView.setUrl(entity.show_video, 1);
                mCommon_videoView.setTitle(entity.name);
            }
            if (entity.over_status == 0) {
                if (!StringFormatUtil.isStringEmpty(entity.name)) {
                    mCourse_title_tv.setText(entity.name);
                }
            } else {
                // Finished courses (over_status non-zero) get a leading image. Its src is the
                // drawable's resource id as text, which the ImageGetter from Utility turns into a
                // Drawable, and the name is HTML-escaped so characters such as < or & show
                // literally instead of being read as markup.
                String course_name = "<img src=\"" + R.drawable.xjk_course_over + "\" /> ";
                if (!StringFormatUtil.isStringEmpty(entity.name)) {
                    course_name += TextUtils.htmlEncode(entity.name);
                }
                mCourse_title_tv.setText(Html.fromHtml(course_name, Utility.ImageGetter(this), null));
            }
            String begintime = LiveDateUtils.getCourseDetailTimeString(this, entity.begintime, entity.endtime);
            if (!ListUtil.isEmpty(entity.teacher_list)) {
                // Grade and subject are joined with no space: with grade "G3", subject "Math" and
                // first teacher "Teacher A", the line reads "<time> G3Math Teacher A".
                mCourse_time_tv.setText(String.format("%s %s%s %s", begintime, entity.grade_name, entity.subject_name, entity.teacher_list.get(0).real_name));
            } else {
                mCourse_time_tv.setText(String.format("%s %s%s", begintime, entity.grade_name, entity.subject_name));
            }
            mCount_tv.setText(getResources().getString(R.string.sale_num_k, entity.salevolume));
            // disstatus 1 marks a discount, showing the original price struck through next to the
            // discount tag; price_tv shows disprice whatever the status.
            if (entity.disstatus == 1) {
                mTv_price_original.setVisibility(View.VISIBLE);
                mFavorable_tv.setVisibility(View.VISIBLE);
                mTv_price_original.setText(MyTextUtil.double2TwoDecimal(entity.price));
                // setFlags replaces all paint flags, so anti-aliasing is set again together with
                // the strike-through.
                mTv_price_original.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG); //中划线
            } else {
                mTv_price_original.setVisibility(View.GONE);
                mFavorable_tv.setVisibility(View.GONE);
            }
            // A non-zero is_score_course shows the score unit instead of the yuan unit; the amount
            // shown is still disprice.
            if (entity.is_score_course != 0) {
                mPriceYuan.setVisibility(View.GONE);
                mPriceScore.setVisibility(View.VISIBLE);
            } else {
                mPriceYuan.setVisibility(View.VISIBLE);
                mPriceScore.setVisibility(View.GONE);
            }
            mPrice_tv.setText(MyTextUtil.double2TwoDecimal(entity.disprice));
            // The buy button is hidden when no teacher is listed or when the stored teacher id
            // matches the first teacher's id.
            if (!ListUtil.isEmpty(entity.teacher_list)) {
                if (mTeacher_id == entity.teacher_list.get(0).teacher_id) {
                    mBtn_buy_now.setVisibility(View.GONE);
                } else {
                    mBtn_buy_now.setVisibility(View.VISIBLE);
                }
            } else {
                mBtn_buy_now.setVisibility(View.GONE);
            }
            initState();
        }
    }


    /**
     * Checking the description button fires onCheckedChanged, so the first load, and any refresh
     * while another tab is selected, lands on the description tab; if it is already checked
     * nothing fires. Bought courses (is_buy non-zero) get a disabled button with the hint colour
     * as its background.
     */
    private void initState() {
        mCourse_des_rb.setChecked(true);
        if (entity.is_buy == 0) {
            mBtn_buy_now.setText(R.string.str_buy_at_once);
            mBtn_buy_now.setEnabled(true);
        } else {
            mBtn_buy_now.setText(R.string.str_has_buy);
            mBtn_buy_now.setEnabled(false);
            mBtn_buy_now.setBackgroundColor(getResources().getColor(R.color.app_text_color_hint));
        }
        rl_bottom.setVisibility(View.VISIBLE);
    }


    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_course_introduce);
        setDefaultBack();
        setTitleRightImage(R.drawable.share_gray);
    }

    @Override
    public void onClickRight() {
        // The share entity is built only on the first tap, so later taps reuse that content even
        // if entity loaded afterwards. The link is SHARE_CLASS_COURSE with the course id appended
        // directly (id 42 adds "42"), and the content line is set only when a teacher is known.
        if (uMmanager == null) {
            uMmanager = ShareUtil.build(this);
            ShareUtil.ShareEntity shareEntity = new ShareUtil.ShareEntity();
            shareEntity.url = NetworkUtils.SHARE_CLASS_COURSE;
            shareEntity.url += course_id;
            shareEntity.title = BaseData.getInstance(this).nick_name;
            if (entity != null && !ListUtil.isEmpty(entity.teacher_list)) {
                shareEntity.content = this.getString(R.string.share_class_course, entity.teacher_list.get(0).real_name);
            }
            uMmanager.setShare(shareEntity);

        }
        uMmanager.openShare();
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps each tab button to selectTab's 1, 2 or 3; any other id is ignored.
        switch (checkedId) {
            case R.id.course_des_rb:
                selectTab(1);
                break;
            case R.id.course_outline_rb:
                selectTab(2);
                break;
            case R.id.course_teacher_rb:
                selectTab(3);
                break;
        }
    }


    /**
     * Hides every created tab, then adds the chosen fragment on first use or shows it again, all
     * in one transaction. A fragment receives entity in its arguments only if the course was
     * loaded when it was created, and its tag matches the lookups in onCreate.
     */
    private void selectTab(int type) {
        //每次开始替换时，都得重新获得开启
        FragmentTransaction transaction = mSfm.beginTransaction();
        //隐藏所有界面
        hideFragments(transaction);
        switch (type) {
            case 1:
                //课程介绍
                if (mCourseDesFragment == null) {
                    mCourseDesFragment = new CourseDesFragment();
                    Bundle bundle = new Bundle();
                    if (entity != null) {
                        bundle.putSerializable("course", entity);
                    }
                    bundle.putString("package_name", this.getPackageName());
                    mCourseDesFragment.setArguments(bundle);
                    transaction.add(R.id.course_detail_fl, mCourseDesFragment, "CourseDesFragment");
                } else {
                    transaction.show(mCourseDesFragment);
                }
                break;
            case 2:
                //课程大纲
                if (mCourseOutlineFragment == null) {
                    mCourseOutlineFragment = new CourseOutlineFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("package_name", this.getPackageName());
                    if (entity != null) {
                        bundle.putSerializable("course", entity);
                    }
                    mCourseOutlineFragment.setArguments(bundle);
                    transaction.add(R.id.course_detail_fl, mCourseOutlineFragment, "CourseOutlineFragment");
                } else {
                    // onResume is invoked by hand on the existing outline fragment each time it is
                    // reselected; the other two tabs are only shown.
                    mCourseOutlineFragment.onResume();
                    transaction.show(mCourseOutlineFragment);
                }
                break;
            case 3:
                //授课老师
                if (mCourseTeacherFragment == null) {
                    mCourseTeacherFragment = new CourseTeacherFragment();
                    Bundle bundle = new Bundle();
                    if (entity != null) {
                        bundle.putSerializable("course", entity);
                    }
                    bundle.putString("package_name", this.getPackageName());
                    mCourseTeacherFragment.setArguments(bundle);
                    transaction.add(R.id.course_detail_fl, mCourseTeacherFragment, "CourseTeacherFragment");
                } else {
                    transaction.show(mCourseTeacherFragment);
                }
                break;
        }
        // commitAllowingStateLoss lets the commit go through even after the activity state has
        // been saved, though the change is then not kept in that saved state.
        transaction.commitAllowingStateLoss();
    }

    private void hideFragments(FragmentTransaction transaction) {
        if (mCourseDesFragment != null) {
            transaction.hide(mCourseDesFragment);
        }
        if (mCourseOutlineFragment != null) {
            transaction.hide(mCourseOutlineFragment);
        }
        if (mCourseTeacherFragment != null) {
            transaction.hide(mCourseTeacherFragment);
        }
    }


    /**
     * Returns 0, the not-bought value, while no course is loaded.
     */
    public int getCourseBuyState() {
        if (entity != null) {
            return entity.is_buy;
        }
        return 0;
    }

    /**
     * Never returns null: a new empty list when there is no entity or no sections, otherwise the
     * entity's own list, not a copy.
     */
    public List<CourseSectionEntity> getCourseList() {
        if (entity == null || ListUtil.isEmpty(entity.course_section_list)) {
            return new ArrayList<>();
        }
        return entity.course_section_list;
    }


    @Override
    public void onPause() {
        super.onPause();
        // Marks the activity paused and tells the video view through setHomePlaying; the video is
        // paused only once a MediaPlayer has been reported.
        onPause = true;
        mCommon_videoView.setHomePlaying(true);
        if (mp != null) {
            mCommon_videoView.videoViewPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-fetches the course each time the activity returns to the foreground, including right
        // after onCreate and after coming back from PayActivity, so purchase state and the
        // unpaid-order check are renewed.
        getCourseDetail(course_id);
    }

    @Override
    public void onDestroy() {
        // Releases the reported player and cancels the video view's timer before the base class
        // tears down.
        if (mp != null) {
            mp.release();
        }
        if (mCommon_videoView != null) {
            mCommon_videoView.setTimerCancel();
        }
        super.onDestroy();
    }

    @Override
    public void onUnDoubleClick(View v) {
        switch (v.getId()) {
            case R.id.btn_buy_now:
                // Stops here when isVisitorTips returns true; nothing happens either before the
                // course has loaded or once it is bought.
                if (VisitorUtils.isVisitorTips(this)) return;
                if (entity == null) return;
                if (entity.is_buy == 0) {
                    // live_status 1 asks for confirmation before buying; any other status buys
                    // straight away.
                    if (entity.live_status == 1) {
                        //直播中购买提示
                        CommonDialog.Build(CourseDetailActivity.this).setMessage(getResources().getString(R.string.btn_tip1)).setConfirm(getString(R.string.str_continue_buy), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                buyCourse();
                            }
                        }).showconfirm();
                    } else {
                        buyCourse();
                    }
                }
                break;
        }
    }

    /**
     * Sends an order for this one course, with no loading indicator; entity is non-null here
     * because onUnDoubleClick checks it before calling.
     */
    private void buyCourse() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("uid", BaseData.getInstance(this).uid);
            jo.put("order_type", 1);
            jo.put("course_name", entity.name);
            if (!ListUtil.isEmpty(entity.teacher_list)) {
                jo.put("teacher_id", entity.teacher_list.get(0).teacher_id);
            }
            // lessoncount is the number of sections in the loaded course.
            jo.put("lessoncount", entity.course_section_list.size());
            // All three amounts carry the same single price: price when disstatus is 0, disprice
            // when it is 1. With price 99.00, disprice 79.00 and disstatus 1, 79.00 is sent three
            // times; other disstatus values send none of them.
            if (entity.disstatus == 0) {
                jo.put("unit_price", entity.price);
                jo.put("order_total", entity.price);
                jo.put("dis_total", entity.price);
            } else if (entity.disstatus == 1) {
                jo.put("unit_price", entity.disprice);
                jo.put("order_total", entity.disprice);
                jo.put("dis_total", entity.disprice);
            }
            // course_List holds one object with this course's id.
            JSONArray course_List = new JSONArray();
            JSONObject object = new JSONObject();
            object.put("course_id", entity.course_id);
            course_List.put(object);
            jo.put("course_List", course_List);
            HostImpl.getHostInterface(CourseDetailActivity.this).startTcp(this, 25, 26, jo.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject jo = new JSONObject(result.getContent());
                            int res = jo.optInt("res");
                            // res 1 opens PayActivity with the parsed order and its order_type; 0
                            // shows outErrMsg; -3 shows outErrMsg and re-fetches the course so the
                            // page reflects the new state; any other value shows nothing.
                            if (res == 1) {
                                // This local entity shadows the course field; it holds the order
                                // result, not the course.
                                OrderResultEntity entity = new OrderResultEntity(jo);
                                showMessage(R.string.tips_order_generated_success);
                                Intent intent = new Intent(CourseDetailActivity.this, PayActivity.class);
                                intent.putExtra("IntentData", entity);
                                intent.putExtra("type", entity.order_type);
                                startActivity(intent);
                            } else if (res == 0) {
                                String outErrMsg = jo.optString("outErrMsg");
                                showMessage(outErrMsg);
                            } else if (res == -3) {
                                String outErrMsg = jo.optString("outErrMsg");
                                showMessage(outErrMsg);
                                getCourseDetail(course_id);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A failed request shows the result's content as the message.
                        showMessage(result.getContent());
                    }
                }
            });


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
