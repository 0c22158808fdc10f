/*
 * Shows a teacher's profile page in one of two modes taken from the launching intent: type 1 loads
 * the details once in onCreate, and type 2 (a one-to-one course) reloads them on every onResume
 * and may prompt about an unpaid order. Each loaded result goes through setData, which stores a
 * new entity and fills the header, the follow state, the price and count, then opens the
 * introduction tab. A scroll listener fades the top bar and swaps white and grey icons as the
 * header scrolls away, and shows a floating copy of the tab group once the cover has passed. Both
 * tab groups drive selectTab, which adds or shows one of three fragments in teacher_fl and hides
 * the rest. Following, unfollowing and cancelling an order each send a TCP request with main
 * command 25 and their own subcommand.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.teacher;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.NetworkUtils;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_live.db.teacher.OnResultListener;
import garneRio.EduYunClient.plugin.plugin_live.db.teacher.TeacherDetailEntity;
import garneRio.EduYunClient.plugin.plugin_live.fragment.SalingFragment;
import garneRio.EduYunClient.plugin.plugin_live.fragment.TeacherCommentFragment;
import garneRio.EduYunClient.plugin.plugin_live.fragment.TeacherDesFragment;
import garneRio.EduYunClient.plugin.plugin_live.intent.YorkIntent;
import garneRio.EduYunClient.plugin.plugin_live.ui.PayActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.YorkActivity;
import garneRio.EduYunClient.plugin.plugin_live.view.NotifyingScrollView;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.FrameSharePreferenceUtil;
import garneRio.EduYunClient.support.util.MyTextUtil;
import garneRio.EduYunClient.support.util.ShareUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.util.VisitorUtils;
import garneRio.EduYunClient.view.CircleImageView;

/**
 * Acts as the checked-change listener for both tab groups and registers itself as the click
 * listener for the buttons; clicks are handled in the overridden onUnDoubleClick, which switches
 * on the view id.
 */
public class TeacherDetailAcitivty extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    private RelativeLayout mIv_bg_rl;//背景
    private RelativeLayout mRl_header_name;//头像
    private TextView mPrice_tv;//价格
    private TextView mCount_tv;//次数
    private Button mBtn_york_now;//立即预约
    private NotifyingScrollView mSv_teacher_detail;//监听滚动
    private RelativeLayout mTopBar_rl;//头部
    private RelativeLayout mFl_title_left;//返回箭头
    private TextView mTitle_middle;//上面的姓名
    private RadioGroup mCourse_detail_rg;//列表选择
    private RadioButton mCourse_des_rb;//介绍
    private RadioButton mCourse_comment_rb;//评论
    private RadioButton mCourse_saling_rb;//在售
    private RadioGroup mSus_detail_rg;//悬浮列表选择
    private RadioButton mSus_course_des_rb;//悬浮介绍
    private RadioButton mSus_course_comment_rb;//悬浮评论
    private RadioButton mSus_course_saling_rb;//悬浮在售
    private RelativeLayout mSus_rl;//悬浮块
    private RelativeLayout mRl_share;//分享
    private ImageView mIv_share;//白色分享
    private ImageView mIv_share_grey;//灰色分享
    private RelativeLayout mRl_bottom;//两个按钮块
    /**
     * Null until the first successful detail load; setData replaces it with a new object on each
     * load, and the follow callbacks update its is_atten in place.
     */
    private TeacherDetailEntity entity;

    /**
     * 授课老师姓名
     */
    private TextView mTeacher_name_tv;

    /**
     * 授课教师头像（圆形imageview）
     */
    private CircleImageView mCiv_teacher_head;

    /**
     * 关注布局
     */
    private RelativeLayout rl_focus;
    /**
     * Shown when the teacher is not followed; it always alternates with mIv_focus_yellow, one
     * visible and the other gone.
     */
    private RelativeLayout rl_focus_no;
    /**
     * 顶部关注灰色按钮
     */
    private ImageView mIv_focus_gray;
    /**
     * 顶部关注白色按钮
     */
    private ImageView mIv_focus_white;
    /**
     * 顶部关注黄色按钮
     */
    private ImageView mIv_focus_yellow;
    /**
     * 顶部返回按钮
     */
    private ImageView mIv_back_white;
    private TextView mTv_teacher_age;
    private ImageView mIv_back_grey;
    private SalingFragment mSalingFragment;
    private TeacherDesFragment mTeacherDesFragment;
    private TeacherCommentFragment mTeacherCommentFragment;
    private FragmentManager mSfm;
    /**
     * Placeholder head image for the image loader; it is loaded in onCreate before any detail
     * request can call setData.
     */
    private Drawable drawable;
    /**
     * Built on the first share tap and then reused, so its share content is fixed by whatever was
     * known at that first tap.
     */
    ShareUtil uMmanager;
    /**
     * Stays -1 when the launching intent has no "type" extra; in that case neither onCreate nor
     * onResume requests any details.
     */
    private int type;    //1 点播   2 一对一课程
    /**
     * 一对一课程id
     */
    private int oto_course_id;
    /**
     * 一对一课程老师id
     */
    private int course_teacher_id;
    /**
     * Read as a long extra, defaulting to -1 for type 1 and 0 for type 2; it goes into the detail
     * request and into the share URL.
     */
    private long course_teacher_uid;
    /**
     * The viewer's own teacher id from shared preferences; setData compares it with the loaded
     * teacher_id to decide whether the follow and booking controls are shown.
     */
    private int myTeacher_id;
    /**
     * Only set for type 2; when it is empty the booking falls back to entity.OTO_name.
     */
    private String course_name;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_detail);
        // Must run first, because type, read here, decides whether this method or onResume makes
        // the detail request.
        initData();
        initSupportFragmentManager(savedInstanceState);
        drawable = getResources().getDrawable(R.drawable.care_default_head);
        initView();
        // Type 2 is left out here because onResume, which runs after onCreate, requests it, so one
        // launch makes one request in either mode.
        if (type ==1){
            getTeacherDetail();}
    }

    private void initData() {
        myTeacher_id = FrameSharePreferenceUtil.getIntTosp(this, "teacher", "teacher_id");
        type = getIntent().getIntExtra("type",-1);
        // Type 1 defaults missing teacher ids to -1, while type 2 defaults them to 0 and
        // oto_course_id to -1; any other type leaves all four fields at their field defaults.
        if (type == 1){
        course_teacher_id = getIntent().getIntExtra("teacher_id",-1);
        course_teacher_uid = getIntent().getLongExtra("teacher_uid",-1);
        }else if(type==2){
            course_teacher_id = getIntent().getIntExtra("teacher_id",0);
            course_teacher_uid = getIntent().getLongExtra("teacher_uid",0);
            oto_course_id = getIntent().getIntExtra("oto_course_id",-1);
            course_name = getIntent().getStringExtra("course_name");
        }
    }

    /**
     * 初始化Fragment管理类
     */
    private void initSupportFragmentManager(Bundle savedInstanceState) {
        mSfm = getSupportFragmentManager();
        // After recreation the FragmentManager has already restored the added fragments, so they
        // are found again by tag; selectTab only adds a fragment when its field is null, which
        // keeps it from adding a second copy.
        if (savedInstanceState != null) {
            mTeacherDesFragment = (TeacherDesFragment) mSfm.findFragmentByTag("TeacherDesFragment");
            mTeacherCommentFragment = (TeacherCommentFragment) mSfm.findFragmentByTag("TeacherCommentFragment");
            mSalingFragment = (SalingFragment) mSfm.findFragmentByTag("SalingFragment");
        }
    }

    private void setData(TeacherDetailEntity entity) {
        // Stores a new object built from the result instead of keeping the callback's instance.
        this.entity = new TeacherDetailEntity(entity);
        // Values of is_atten other than 0 and 1 leave both follow views as they were.
        if (this.entity.is_atten == 1) {
            mIv_focus_yellow.setVisibility(View.VISIBLE);
            rl_focus_no.setVisibility(View.GONE);
        }else if (this.entity.is_atten == 0){
            rl_focus_no.setVisibility(View.VISIBLE);
            mIv_focus_yellow.setVisibility(View.GONE);
        }
        FileCacheForImage.DisplayImage(this.entity.img_thumbnail, mCiv_teacher_head, new FileCacheForImage.Options(drawable));
        mTeacher_name_tv.setText(this.entity.real_name);
        mTitle_middle.setText(this.entity.real_name);
        // The teaching age is formatted into the teaching_age string resource and the view is only
        // made visible after a load.
        mTv_teacher_age.setText(getResources().getString(R.string.teaching_age,this.entity.teaching_age));
        mTv_teacher_age.setVisibility(View.VISIBLE);
        // Runs on every load, so a type 2 reload in onResume switches back to the introduction
        // tab; an existing fragment is only shown again and does not get the newer entity.
        selectTab(2);
        if (type ==2 ){
            // Type 2 only: price formatted to two decimals and the time span put into the oto_t_d
            // string.
            mPrice_tv.setText(MyTextUtil.double2TwoDecimal(this.entity.OTO_price));
            mCount_tv.setText(getResources().getString(R.string.oto_t_d,this.entity.time_span));
            // The bottom block is shown either way, but the booking button and follow control only
            // when the viewer is not this teacher.
            if (myTeacher_id !=this.entity.teacher_id){
                mRl_bottom.setVisibility(View.VISIBLE);
                mBtn_york_now.setVisibility(View.VISIBLE);
                rl_focus.setVisibility(View.VISIBLE);
            }else{
                mRl_bottom.setVisibility(View.VISIBLE);
            }
        }
        // Applies to both types, so for type 2 this repeats the setting made just above.
        if (myTeacher_id !=this.entity.teacher_id){
           rl_focus.setVisibility(View.VISIBLE);
        }
    }

    private void initView() {
        mSv_teacher_detail = (NotifyingScrollView) findViewById(R.id.sv_teacher_detail);
        mCiv_teacher_head = (CircleImageView) findViewById(R.id.civ_teacher_head);
        mTeacher_name_tv = (TextView) findViewById(R.id.teacher_name_tv);
        mTv_teacher_age  = (TextView) findViewById(R.id.tv_teacher_age);
        mTopBar_rl = (RelativeLayout) findViewById(R.id.topBar_rl);
        mFl_title_left = (RelativeLayout) findViewById(R.id.fl_title_left);
        mTitle_middle = (TextView) findViewById(R.id.title_middle);
        mPrice_tv = (TextView) findViewById(R.id.price_tv);
        mCount_tv = (TextView) findViewById(R.id.count_tv);
        mBtn_york_now = (Button) findViewById(R.id.btn_york_now);
        mIv_back_white = (ImageView) findViewById(R.id.back_white);
        mIv_back_grey = (ImageView) findViewById(R.id.back_grey);
        mIv_bg_rl = (RelativeLayout) findViewById(R.id.iv_bg_rl);
        mRl_header_name = (RelativeLayout) findViewById(R.id.rl_header_name);
        mCourse_detail_rg = (RadioGroup) findViewById(R.id.course_detail_rg);
        mCourse_des_rb = (RadioButton) findViewById(R.id.teacher_des_rb);
        mCourse_comment_rb = (RadioButton) findViewById(R.id.course_comment_rb);
        mCourse_saling_rb = (RadioButton) findViewById(R.id.course_saling_rb);
        mSus_detail_rg = (RadioGroup) findViewById(R.id.sus_detail_rg);
        mSus_rl = (RelativeLayout) findViewById(R.id.sus_rl);
        mSus_course_des_rb = (RadioButton) findViewById(R.id.sus_course_des_rb);
        mSus_course_comment_rb = (RadioButton) findViewById(R.id.sus_course_comment_rb);
        mSus_course_saling_rb = (RadioButton) findViewById(R.id.sus_course_saling_rb);
        rl_focus = (RelativeLayout) findViewById(R.id.rl_focus);
        mIv_focus_gray = (ImageView) findViewById(R.id.iv_focus_gray);
        mIv_focus_white = (ImageView) findViewById(R.id.iv_focus_white);
        mIv_focus_yellow = (ImageView) findViewById(R.id.iv_focus_yellow);
        rl_focus_no = (RelativeLayout) findViewById(R.id.rl_focus_no);
        mRl_share = (RelativeLayout) findViewById(R.id.rl_share);
        mIv_share = (ImageView) findViewById(R.id.iv_share);
        mIv_share_grey = (ImageView) findViewById(R.id.iv_share_grey);
        mRl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
        // Gives the top bar its own ColorDrawable so the alpha calls in viewSetAlpha and the
        // scroll listener act on this drawable.
        mTopBar_rl.setBackgroundDrawable(new ColorDrawable(getResources()
                .getColor(android.R.color.white)));
        // Needs the background set just above; starts with a clear bar, full white icons and
        // hidden grey icons.
        viewSetAlpha();//设置透明度默认没滑动状态
        mSv_teacher_detail.setOnScrollChangedListener(new NotifyingScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {
                if (null == mTopBar_rl) return;
                // Negative offsets, as during overscroll, are ignored so the fade never goes below
                // its starting state.
                if (t < 0) return;
                int headerHeight = mRl_header_name.getHeight() - mTopBar_rl.getHeight();//展示详情段高度减去标题栏
                // Offset at which the cover image has scrolled fully under the top bar.
                int rl_cover = mIv_bg_rl.getHeight() - mTopBar_rl.getHeight();
                // progress grows linearly with the offset. For example, with headerHeight 400 and
                // t 200, ratio is 0.5 and progress is 127. The bar alpha becomes 127, the white
                // icons get 128 / 255 and the grey ones 127 / 255. Past headerHeight only the
                // title is toggled, so the last values set stay in place.
                float ratio = Float.valueOf(t) / Float.valueOf(headerHeight);
                int progress = (int) (255 * ratio);
                if (t <= headerHeight) {
                    mTopBar_rl.getBackground().setAlpha(progress);//设置透明度
                    mIv_back_white.setAlpha((255f - progress) / 255f);
                    mIv_back_grey.setAlpha(progress / 255f);
                    mIv_share.setAlpha((255f - progress) / 255f);
                    mIv_share_grey.setAlpha(progress / 255f);
                    mIv_focus_white.setAlpha((255f - progress) / 255f);
                    mIv_focus_gray.setAlpha(progress / 255f);
                    mTitle_middle.setVisibility(View.INVISIBLE);
                } else {
                    mTitle_middle.setVisibility(View.VISIBLE);
                }
                // INVISIBLE rather than GONE keeps the space of the inline tab group, so content
                // below it does not shift while the floating copy covers it; the bar is also
                // forced to opaque white regardless of the fade.
                if (t >= rl_cover) {//展示详情段滑动到白色背景时
                    mSus_rl.setVisibility(View.VISIBLE);
                    mCourse_detail_rg.setVisibility(View.INVISIBLE);
                    mTopBar_rl.setBackgroundColor(Color.WHITE);
                } else {
                    mSus_rl.setVisibility(View.GONE);
                    mCourse_detail_rg.setVisibility(View.VISIBLE);
                }
            }
        });
        // Both groups share one handler, and selectTab checks the matching button in both so they
        // stay in step.
        mCourse_detail_rg.setOnCheckedChangeListener(this);
        mSus_detail_rg.setOnCheckedChangeListener(this);
        mBtn_york_now.setOnClickListener(this);
        mRl_share.setOnClickListener(this);
        rl_focus.setOnClickListener(this);
        mFl_title_left.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Type 2 reloads each time the page comes back to the foreground, for example after
        // PayActivity or YorkActivity, so the unpaid flag and follow state are fetched again.
        if (type ==2){
            getTeacherDetail();
        }
    }

    /**
     * Type 1 shows the on-sale tab and sends 0 as the course id; type 2 hides that tab and sends
     * oto_course_id. In both, the loading indicator is dismissed in the callback before the result
     * is checked, and a null result shows errmsg instead.
     */
    private void getTeacherDetail() {
        if (type ==1){
            mCourse_saling_rb.setVisibility(View.VISIBLE);
            mSus_course_saling_rb.setVisibility(View.VISIBLE);
            showLoad();
            TeacherDetailEntity.getTeacherDetail(this, BaseData.getInstance(this).uid, course_teacher_uid, course_teacher_id, 0,0, new OnResultListener<TeacherDetailEntity>() {
                @Override
                public void onResult(TeacherDetailEntity object, String errmsg) {
                    dismissLoad();
                    if (null != object) {
                        setData(object);
                    } else showMessage(errmsg);
                }
            });
        }else if(type ==2){
            mCourse_saling_rb.setVisibility(View.GONE);
            mSus_course_saling_rb.setVisibility(View.GONE);
            showLoad();
            TeacherDetailEntity.getTeacherDetail(this, BaseData.getInstance(this).uid, course_teacher_uid, course_teacher_id, oto_course_id,0, new OnResultListener<TeacherDetailEntity>() {
                @Override
                public void onResult(final TeacherDetailEntity object, String errmsg) {
                    dismissLoad();
                    if (null != object) {
                        // The cancel action uses the order number of this fresh result; the pay
                        // action reads the entity field, which setData below has already replaced
                        // from this same result before the user can tap.
                        if(object.have_unpaid == 1){
                            CommonDialog.Build(TeacherDetailAcitivty.this)
                                    .setMessage(getString(R.string.tips_you_have_order_to_pay))
                                    .setCancel(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            cancel(object.order_number);
                                        }
                                    }).setConfirm(getString(R.string.str_go_pay), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(TeacherDetailAcitivty.this,PayActivity.class);
                                    intent.putExtra("type",3);
                                    intent.putExtra("order_number",entity.order_number);
                                    startActivity(intent);
                                }
                            }).showconfirm();
                        }
                        // Runs whether or not the unpaid dialog was shown.
                        setData(object);
                    } else showMessage(errmsg);
                }
            });
        }
    }

    /**
     * 设置透明度默认没滑动状态
     */
    private void viewSetAlpha() {
        // The white icons get the int overload at 255 and the grey ones the float overload at 0;
        // the scroll listener later sets all of them with float values.
        mTopBar_rl.getBackground().setAlpha(0);
        mIv_back_white.setAlpha(255);
        mIv_share.setAlpha(255);
        mIv_focus_white.setAlpha(255);
        mIv_focus_gray.setAlpha(0.0f);
        mIv_back_grey.setAlpha(0.0f);
        mIv_share_grey.setAlpha(0.0f);
    }

    /**
     * Sends uid and order number as command 25/55. The reply is only used when it is not null,
     * carries the same command pair and succeeded; res above 0 shows the success text, otherwise
     * the server's reason. JSON errors are only printed.
     */
    private void cancel(String order_number) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", BaseData.getInstance(this).uid);
            jsonObject.put("order_number", order_number);
            mHostInterface.startTcp(this, 25, 55, jsonObject.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult tcpResult) {
                    if (tcpResult == null) return;
                    if (tcpResult.getMaincommond() == 25 &&
                            tcpResult.getSubcommond() == 55 && tcpResult.isSuccessed()) {
                        try {
                            JSONObject jo = new JSONObject(tcpResult.getContent());
                            int res = jo.optInt("res");
                            String msg = jo.optString("reason");
                            if (res > 0) {
                                showMessage(R.string.tips_order_cancel_success);
                            } else showMessage(msg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 不要快速点击
     */
    @Override
    public void onUnDoubleClick(View v) {
        switch (v.getId()) {
            case R.id.fl_title_left:
                finish();
                break;
            case R.id.btn_york_now://一对一课程老师立即预约
                // Returns without booking when VisitorUtils.isVisitorTips reports true.
                if (VisitorUtils.isVisitorTips(this)) return;
                Intent localIntent = new Intent(this, YorkActivity.class);
                YorkIntent intentData = new YorkIntent();
                // The course name from the intent wins; only an empty one falls back to the loaded
                // OTO_name. The course id is oto_course_id, which stays 0 when the intent had no
                // such extra.
                if (!StringFormatUtil.isStringEmpty(course_name)){
                    intentData.course_name = course_name;
                }else {
                    intentData.course_name = entity.OTO_name;
                }
                intentData.course_id =oto_course_id;
                intentData.teacher_id = entity.teacher_id;
                localIntent.putExtra("IntentData", intentData);
                startActivity(localIntent);
                break;
            case R.id.rl_focus:
               // The follow callbacks update is_atten on success, so the next tap sends the
               // opposite request; a failed request leaves it unchanged.
               if (entity.is_atten ==1){
                   cancelAttentionTeacher(entity.teacher_id);
               }else{
                   attentionTeacher(entity.teacher_id);
               }
                break;
            case R.id.rl_share:
                // The local entity below shadows the field, so this.entity means the loaded
                // teacher. For teacher id 12 and uid 345 the URL becomes SHARE_TEACHER_PAGE +
                // "12&uid=345".
                if(type ==1){
                    if (uMmanager == null) {//分享
                        uMmanager = ShareUtil.build(this);
                        ShareUtil.ShareEntity entity = new ShareUtil.ShareEntity();
                        entity.url = NetworkUtils.SHARE_TEACHER_PAGE;
                        entity.url = entity.url+course_teacher_id;
                        entity.url = entity.url+ "&uid=" + course_teacher_uid;
                        // If the first tap comes before the details load, content stays unset, and
                        // since uMmanager is reused it is never filled in later.
                        if (this.entity != null) {
                            entity.content = getString(R.string.share_teacher, this.entity.real_name);
                        }

                        // The title is the viewer's own nick name, not the teacher's.
                        entity.title = BaseData.getInstance(this).nick_name;//标题
                        uMmanager.setShare(entity);
                    }
                    uMmanager.openShare();
                }else if(type ==2){
                    if (uMmanager == null) {//分享
                        uMmanager = ShareUtil.build(this);
                        ShareUtil.ShareEntity entity = new ShareUtil.ShareEntity();
                        entity.url = NetworkUtils.SHARE_OTO;
                        entity.url = entity.url+course_teacher_id;
                        entity.url = entity.url+ "&uid=" + course_teacher_uid;
                        // Type 2 adds the one-to-one course id to the same teacher and uid
                        // parameters.
                        entity.url = entity.url+ "&OTO_cource_id=" + oto_course_id;
                        entity.title = BaseData.getInstance(this).nick_name;//标题
                        if (this.entity != null) {
                            entity.content = getString(R.string.share_oto, this.entity.real_name);
                        }
                        uMmanager.setShare(entity);
                    }
                    uMmanager.openShare();
                }
                break;
        }
    }
    //关注老师
    private void attentionTeacher(long teacher_id) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", BaseData.getInstance(this).uid);
            jsonObject.put("teacher_id", teacher_id);
            mHostInterface.startTcp(this, 25, 9,
                    jsonObject.toString(), new onTcpListener() {
                        @Override
                        public void onResult(Context context, TcpResult result) {
                            // A failed result shows its raw content; a successful one with res
                            // other than 1 shows the server's reason.
                            if (result.isSuccessed()) {
                                try {
                                    JSONObject jsonObject = new JSONObject(result.getContent());
                                    int res = jsonObject.optInt("res");
                                    // Switches the follow views and is_atten together so the next
                                    // tap on rl_focus sends an unfollow.
                                    if (res == 1) {
                                        mIv_focus_yellow.setVisibility(View.VISIBLE);
                                        rl_focus_no.setVisibility(View.GONE);
                                        entity.is_atten =1;
                                    } else {
                                        showMessage(jsonObject.optString("reason"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else showMessage(result.getContent());
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //取消关注老师
    private void cancelAttentionTeacher(long teacher_id) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", BaseData.getInstance(this).uid);
            jsonObject.put("teacher_id", teacher_id);
            HostImpl.getHostInterface(this).startTcp(this, 25,
                    10, jsonObject.toString(), new onTcpListener() {
                        @Override
                        public void onResult(Context context, TcpResult result) {
                            if (result.isSuccessed()) {
                                try {
                                    JSONObject jsonObject = new JSONObject(result.getContent());
                                    int res = jsonObject.optInt("res");
                                    // Resets is_atten first, so the next tap on rl_focus sends a
                                    // follow request again.
                                    if (res == 1) {
                                        entity.is_atten =0;
                                        mIv_focus_yellow.setVisibility(View.GONE);
                                        rl_focus_no.setVisibility(View.VISIBLE);

                                    } else {
                                        showMessage(jsonObject.optString("reason"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else showMessage(result.getContent());
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Maps each pair of matching buttons to one tab number: 2 for the introduction, 1 for
        // comments, 3 for on-sale courses.
        switch (checkedId) {
            case R.id.teacher_des_rb://老师介绍
            case R.id.sus_course_des_rb:
                selectTab(2);
                break;
            case R.id.course_comment_rb://老师评论
            case R.id.sus_course_comment_rb:
                selectTab(1);
                break;
            case R.id.course_saling_rb://老师在售
            case R.id.sus_course_saling_rb:
                selectTab(3);
                break;

        }
    }

    /**
     * Checking the button in the other group fires onCheckedChanged again, so this method can run
     * again before the null checks below; the inner call then creates the fragment and the outer
     * one only shows it.
     */
    private void selectTab(int i) {
        FragmentTransaction transaction = mSfm.beginTransaction();
        hideFragments(transaction);
        switch (i) {
            case 3://课程在售
                mCourse_saling_rb.setChecked(true);
                mSus_course_saling_rb.setChecked(true);
                mCourse_comment_rb.setTextColor(this.getResources().getColor(R.color.common_text_black_color));
                mSus_course_comment_rb.setTextColor(this.getResources().getColor(R.color.common_text_black_color));
                mCourse_des_rb.setTextColor(this.getResources().getColor(R.color.common_text_black_color));
                mSus_course_des_rb.setTextColor(this.getResources().getColor(R.color.common_text_black_color));
                // The selected tab's text gets contact_text_color in both groups, and the other
                // tabs get the black text color.
                mCourse_saling_rb.setTextColor(this.getResources().getColor(R.color.contact_text_color));
                mSus_course_saling_rb.setTextColor(this.getResources().getColor(R.color.contact_text_color));
                if (mSalingFragment == null) {
                    mSalingFragment = new SalingFragment();
                    Bundle bundleSaling = new Bundle();
                    bundleSaling.putString("package_name", getPackageName());
                    // Arguments are only set when the fragment is first created, so a tap before
                    // the details load creates it without "teacher", and later loads do not add
                    // it.
                    if(null != entity) {
                        bundleSaling.putSerializable("teacher",entity);
                    }
                    mSalingFragment.setArguments(bundleSaling);
                    // Only this fragment is also handed the activity directly.
                    mSalingFragment.setActivity(this);
                    transaction.add(R.id.teacher_fl, mSalingFragment, "SalingFragment");
                } else {
                    transaction.show(mSalingFragment);
                }
                break;
            case 2://课程介绍
                mCourse_des_rb.setChecked(true);
                mSus_course_des_rb.setChecked(true);
                mCourse_comment_rb.setTextColor(this.getResources().getColor(R.color.common_text_black_color));
                mSus_course_comment_rb.setTextColor(this.getResources().getColor(R.color.common_text_black_color));
                mCourse_des_rb.setTextColor(this.getResources().getColor(R.color.contact_text_color));
                mSus_course_des_rb.setTextColor(this.getResources().getColor(R.color.contact_text_color));
                mCourse_saling_rb.setTextColor(this.getResources().getColor(R.color.common_text_black_color));
                mSus_course_saling_rb.setTextColor(this.getResources().getColor(R.color.common_text_black_color));
                if (mTeacherDesFragment == null) {
                    mTeacherDesFragment = new TeacherDesFragment();
                    Bundle bundleDes = new Bundle();
                    bundleDes.putString("package_name", getPackageName());
                    // The introduction and comment fragments also get the mode, while the on-sale
                    // fragment does not.
                    bundleDes.putInt("type",type);
                    if(null != entity) {
                        bundleDes.putSerializable("teacher",entity);
                    }
                    mTeacherDesFragment.setArguments(bundleDes);
                    transaction.add(R.id.teacher_fl, mTeacherDesFragment, "TeacherDesFragment");
                } else {
                    transaction.show(mTeacherDesFragment);
                }
                break;
            case 1://课程评论
                mCourse_comment_rb.setChecked(true);
                mSus_course_comment_rb.setChecked(true);
                mCourse_comment_rb.setTextColor(this.getResources().getColor(R.color.contact_text_color));
                mSus_course_comment_rb.setTextColor(this.getResources().getColor(R.color.contact_text_color));
                mCourse_des_rb.setTextColor(this.getResources().getColor(R.color.common_text_black_color));
                mSus_course_des_rb.setTextColor(this.getResources().getColor(R.color.common_text_black_color));
                mCourse_saling_rb.setTextColor(this.getResources().getColor(R.color.common_text_black_color));
                mSus_course_saling_rb.setTextColor(this.getResources().getColor(R.color.common_text_black_color));
                if (mTeacherCommentFragment == null) {
                    mTeacherCommentFragment = new TeacherCommentFragment();
                    Bundle bundleComment = new Bundle();
                    bundleComment.putString("package_name", getPackageName());
                    bundleComment.putInt("type",type);
                    if(null != entity) {
                        bundleComment.putSerializable("teacher",entity);
                    }
                    mTeacherCommentFragment.setArguments(bundleComment);
                    transaction.add(R.id.teacher_fl, mTeacherCommentFragment, "TeacherCommentFragment");
                } else {
                    transaction.show(mTeacherCommentFragment);
                }
                break;
        }
        // This commit can come from a network callback after the state has been saved;
        // commitAllowingStateLoss avoids the exception a plain commit would throw then, at the
        // cost of the change possibly not being restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Hides each fragment that exists, so selectTab then only has to add or show the chosen one.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (mTeacherDesFragment != null)
            transaction.hide(mTeacherDesFragment);
        if (mTeacherCommentFragment != null)
            transaction.hide(mTeacherCommentFragment);
        if (mSalingFragment != null)
            transaction.hide(mSalingFragment);
    }
}
