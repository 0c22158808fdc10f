/*
 * Shows a discounted payment screen for one order and drives it from choosing a payment method to
 * the server's answer. The order comes either as a serialized OrderResultEntity in the launch
 * intent or, for type 3, as an order number looked up over TCP; setData then fills the views, the
 * points switch and a countdown that a Timer ticks each second. pay() sends the chosen payType and
 * points use to the server and hands the reply to Alipay, WeChat or the result screen. WeChat
 * outcomes come back as a local broadcast to PayReceiver, and Alipay outcomes through
 * onAliPayResultListener and then payBack for server checking.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.pay.AliPayResult;
import garneRio.EduYunClient.pay.OnAliPayResultListener;
import garneRio.EduYunClient.pay.PayUtils;
import garneRio.EduYunClient.plugin.plugin_live.entity.OrderResultEntity;
import garneRio.EduYunClient.plugin.plugin_live.ui.teacher.TeacherDetailAcitivty;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.MyTextUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ActivityListUtil;
import garneRio.EduYunClient.util.ListUtil;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

/**
 * 优惠支付
 */

public class PayActivity extends BaseTitleActivity implements RadioGroup.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener, OnAliPayResultListener {

    /**
     * Views are looked up once in initView; setData and the listeners only write to them
     * afterwards, so initView must run before any order data is applied.
     */
    private TextView
            mPay_title_tv,//订单名称
            mPay_price_tv,//原价
            mPay_course_time_tv,//上课时间
            mPrice_tv,
            mCount_down_tv,//倒计时
            mPrice_tv_to, mPriceYuan, mPriceScore, mIn_pay_tv,tv_time_fs;
    private LinearLayout mLl_oto_time;
    private RelativeLayout mIn_rg,mOto_course_info_rl,course_info_rl;
    private RadioGroup mIntegral_rg, mWeixin_rg, mAli_pay_rg;
    private Switch mFavorable_switch;
    private RadioButton mRb_integral;
    private int payType;//1:支付宝支付 8:微信支付 4:积分支付 99:无需支付
    private int type;//订单类型
    private int child_count;
    private LayoutInflater mInflater;
    /**
     * Created in onCreate before initView, because setData reaches timeRest, which schedules the
     * countdown task on it; onDestroy or the timeout branch cancels it.
     */
    private Timer timer;
    private TextView mOto_pay_title_tv,tv_to_pay;
    /**
     * Tracks whether the extra time slots from the sixth on are expanded; it starts false, so the
     * first toggle tap expands them.
     */
    private boolean isPack;
   private Drawable arrow_down,arrow_up;
    /**
     * Seconds elapsed since the order's create_time, set in timeRest and raised by one on each
     * countdown tick; remaining time is always derived from it.
     */
    private long difference;
    private double point_for;//积分抵扣金额

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before initView, which looks up every view in it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        // The type has to be read before initView, because initView picks between a network lookup
        // (type 3) and the intent's entity.
        type = getIntent().getIntExtra("type", 0);//type 订单type
        // Registered before any payment can start, so a WeChat result broadcast is never missed;
        // onDestroy unregisters it.
        registeWxPay();
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initDrawable();
        // WeChat is the default method; initView also checks the WeChat radio, whose group
        // listener sets the same value.
        payType = 8;
        // Only in this branch are order_type and order_number set, so order_type stays 0 for every
        // other launch and the result screen later falls back to type.
        if(type==3){//只传入订单号,需查询订单详情
            order_type=type;
            order_number=getIntent().getStringExtra("order_number");
        }else {
            orderDetailEntity = (OrderResultEntity) getIntent().getSerializableExtra("IntentData");
        }
        timer = new Timer();
        initView();
    }

    private void registeWxPay() {
        payReceiver = new PayReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("garneRio.EduYunClient.WXPay");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(payReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(payReceiver, intentFilter);
        }
    }

    private void initDrawable() {
        arrow_down = getResources().getDrawable(R.drawable.arrow_down_yellow);
        arrow_up = getResources().getDrawable(R.drawable.arrow_up);
    }
  /**
   * Sends the order number as JSON and, on a parsable reply, builds OrderResultEntity from it and
   * fills the screen through setData; until then orderDetailEntity is null.
   */
  private void getDetail(String order_number){
        JSONObject jsonObject=new JSONObject();
      try {
          jsonObject.put("order_number",order_number);
          // The listener runs when the TCP reply arrives, after initView has returned, so the
          // views are already in place for setData.
          mHostInterface.startTcp(this, 25, 56,
                  jsonObject.toString(), new onTcpListener() {
                      @Override
                      public void onResult(Context context, TcpResult result) {
                          // On a failed request or an unparsable reply nothing is shown.
                          // orderDetailEntity stays null, so pay() does nothing and back
                          // closes the screen.
                          if (result.isSuccessed()) {
                              try {
                                  JSONObject jsonObject2=new JSONObject(result.getContent());
                                  // Stored in the field before setData, because the switch
                                  // listener that setData triggers reads orderDetailEntity, and
                                  // pay() and back() test it for null.
                                  orderDetailEntity=new OrderResultEntity(jsonObject2);
                                  setData(orderDetailEntity);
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
     * Null until the intent supplies it or getDetail succeeds; pay() returns at once and back()
     * just finishes while it is null.
     */
    private OrderResultEntity orderDetailEntity;
   /**
    * Set only for type 3 launches, where it is the number looked up in getDetail.
    */
   private String order_number;
   private int order_type;
    /**
     * Fills the screen from the entity: a points-only course hides cash payment entirely, and a
     * cash course shows the points discount row only when it can lower the price. Course info, the
     * countdown and time slots are filled only for order_type 1 or 2.
     */
    private void setData(OrderResultEntity orderResultEntity) {
        if(orderResultEntity==null)return;
            // The launch type is replaced by the entity's order_type, so the switch listener, the
            // timeout dialog and the result screen use the order's own type from here on.
            type=orderResultEntity.order_type;
            // A non-zero is_score_course makes the order points-only: the points radio is checked
            // and locked, the discount switch is off and hidden, and both cash payment groups are
            // hidden.
            if(orderResultEntity.is_score_course!=0){//积分课程
                payType=4;
                mPriceYuan.setVisibility(View.GONE);
                mPriceScore.setVisibility(View.VISIBLE);
                if(orderResultEntity.order_type==1){
                    course_info_rl.setVisibility(View.VISIBLE);
                    mOto_course_info_rl.setVisibility(View.GONE);
                    mPay_title_tv.setText(orderResultEntity.course_name);
                    mPay_price_tv.setText(getString(R.string.count_s_score, MyTextUtil.double2TwoDecimal(orderResultEntity.pay_price)));
                    mPrice_tv.setText(getString(R.string.count_s_score, MyTextUtil.double2TwoDecimal(orderResultEntity.dis_price)));
                    tv_to_pay.setText(getResources().getString(R.string.need_pay_m));
                    mPay_course_time_tv.setText(String.format("%s %s%s %s", orderResultEntity.course_time, orderResultEntity.grade_name, orderResultEntity.subject_name, orderResultEntity.teacher_name));
                    mCount_down_tv.setText(getResources().getString(R.string.rest_time, timeRest(orderResultEntity)));
                }
                mIntegral_rg.setVisibility(View.VISIBLE);
                // Checking the radio also fires the group listener, which clears the other groups
                // and sets payType to 4 again.
                mRb_integral.setChecked(true);
                mRb_integral.setEnabled(false);
                mIn_rg.setVisibility(View.GONE);
                mFavorable_switch.setChecked(false);
                // For a points course the amount shown is the points price accpoint, not a cash
                // total.
                mPrice_tv_to.setText(MyTextUtil.double2TwoDecimal(orderResultEntity.accpoint));
                mWeixin_rg.setVisibility(View.GONE);
                mAli_pay_rg.setVisibility(View.GONE);
            }else{
                mPriceYuan.setVisibility(View.VISIBLE);
                mPriceScore.setVisibility(View.GONE);
                if(orderResultEntity.order_type==1){
                    course_info_rl.setVisibility(View.VISIBLE);
                    mOto_course_info_rl.setVisibility(View.GONE);
                    mPay_title_tv.setText(orderResultEntity.course_name);
                    mPay_price_tv.setText(getResources().getString(R.string.str_char_money_sign_with_count, MyTextUtil.double2TwoDecimal(orderResultEntity.pay_price)));
                    mPrice_tv.setText(getResources().getString(R.string.str_char_money_sign_with_count, MyTextUtil.double2TwoDecimal(orderResultEntity.dis_price)));
                    tv_to_pay.setText(getResources().getString(R.string.need_pay_m));
                    // point_for is what the held points are worth in cash, accpoint passed through
                    // MyTextUtil.div with rate and scale 2; it is subtracted from total_price
                    // whenever the switch is on.
                    point_for = MyTextUtil.div(orderResultEntity.accpoint, orderResultEntity.rate, 2);
                    mPay_course_time_tv.setText(String.format("%s %s%s %s", orderResultEntity.course_time, orderResultEntity.grade_name, orderResultEntity.subject_name, orderResultEntity.teacher_name));
                    mCount_down_tv.setText(getResources().getString(R.string.rest_time, timeRest(orderResultEntity)));
                    mIn_pay_tv.setText(getString(R.string.rate_pay, (int) orderResultEntity.accpoint, point_for + ""));
                }else if(orderResultEntity.order_type==2){
                    course_info_rl.setVisibility(View.GONE);
                    mOto_course_info_rl.setVisibility(View.VISIBLE);
                    mOto_pay_title_tv.setText(orderResultEntity.course_name);
                    // The slot count in this text comes from to1_course_list, the same list that
                    // the loop below turns into one row per slot.
                    tv_to_pay.setText(getResources().getString(R.string.oto_to_pay,orderResultEntity.to1_course_list.size(),MyTextUtil.double2TwoDecimal(orderResultEntity.dis_price)));
                    mPrice_tv.setText(getResources().getString(R.string.str_char_money_sign_with_count, MyTextUtil.double2TwoDecimal(orderResultEntity.dis_price)));
                    point_for = MyTextUtil.div(orderResultEntity.accpoint, orderResultEntity.rate, 2);
                    mCount_down_tv.setText(getResources().getString(R.string.rest_time, timeRest(orderResultEntity)));
                    mIn_pay_tv.setText(getString(R.string.rate_pay, (int) orderResultEntity.accpoint, point_for + ""));
                    // Each slot gets its own inflated row in mLl_oto_time; an empty list adds no
                    // rows and leaves the expand toggle hidden.
                    if(!ListUtil.isEmpty(orderResultEntity.to1_course_list))
                        for(int i = 0; i < orderResultEntity.to1_course_list.size(); i++){
                        OrderResultEntity.StudentPayTo1Course code = orderResultEntity.to1_course_list.get(i);
                            View v = mInflater.inflate(R.layout.item_pay_time, null);
                            TextView oto_pay_course_time_tv = v.findViewById(R.id.oto_pay_course_time_tv);
                        oto_pay_course_time_tv.setText(LiveDateUtils.getPayTime(this, code.begin_time, code.end_time));
                        mLl_oto_time.addView(v);
                        // Updated after each add, so it ends equal to the number of rows, which is
                        // the bound the expand toggle loops over.
                        child_count = mLl_oto_time.getChildCount();
                        // Time slots from the sixth on, index 5 and above, are hidden and the
                        // expand toggle is shown. The toggle handler shows or hides slots from
                        // index 5 on.
                        if (i > 4) {
                            tv_time_fs.setVisibility(View.VISIBLE);
                            v.setVisibility(View.GONE);
                        }
                    }
                }
                // The switch's checked state set here decides the amount shown now and whether
                // pay() sends is_usescore as true; changing it also fires the switch listener,
                // which writes the same figure again for types 1 and 2.
                if(orderResultEntity.accpoint==0||orderResultEntity.low_price>=orderResultEntity.dis_price){//如果现有积分为0或者是低价课程没有优惠的情况下
                    mIn_rg.setVisibility(View.GONE);
                    mFavorable_switch.setChecked(false);
                    mPrice_tv_to.setText(MyTextUtil.double2TwoDecimal(orderResultEntity.total_price));
                }else{
                    mIn_rg.setVisibility(View.VISIBLE);
                    mFavorable_switch.setChecked(true);
                    // With the discount on, the shown amount is total_price less point_for; with
                    // it off, the plain total_price.
                    mPrice_tv_to.setText(MyTextUtil.double2TwoDecimal(orderResultEntity.total_price - point_for));
                }
                // A free order hides both cash groups; pay() then sends payType 99 whatever radio
                // was last checked.
                if(orderResultEntity.dis_price==0){
                    mWeixin_rg.setVisibility(View.GONE);
                    mAli_pay_rg.setVisibility(View.GONE);
                }
            }
        }

    /**
     * Binds every view and listener, checks WeChat as the starting method, then either fetches the
     * order (type 3) or fills the screen at once from the intent's entity.
     */
    private void initView() {
        mPay_title_tv = findViewById(R.id.pay_title_tv);
        mPay_price_tv = findViewById(R.id.pay_price_tv);
        mPay_course_time_tv = findViewById(R.id.pay_course_time_tv);
        mPrice_tv = findViewById(R.id.price_tv);
        mCount_down_tv = findViewById(R.id.count_down_tv);
        mIntegral_rg = findViewById(R.id.integral_rg);
        mWeixin_rg = findViewById(R.id.weixin_rg);
        mAli_pay_rg = findViewById(R.id.ali_pay_rg);
        mPrice_tv_to = findViewById(R.id.price_tv_to);
        mPriceYuan = findViewById(R.id.tv_d);
        mPriceScore = findViewById(R.id.tv_score);
        Button pay_now = (Button) findViewById(R.id.btn_pay_now);
        mRb_integral = findViewById(R.id.rb_integral);
        mIn_rg = findViewById(R.id.in_rg);
        RadioButton mRb_weixin = findViewById(R.id.mRb_weixin);
        mFavorable_switch = findViewById(R.id.favorable_switch);
        course_info_rl=findViewById(R.id.course_info_rl);
        mLl_oto_time = findViewById(R.id.ll_oto_time);
        mOto_course_info_rl=findViewById(R.id.oto_course_info_rl);
        mOto_pay_title_tv = findViewById(R.id.oto_pay_title_tv);
        tv_time_fs = findViewById(R.id.tv_time_fs);
        mIn_pay_tv = findViewById(R.id.in_pay_tv);
        tv_to_pay = findViewById(R.id.tv_to_pay);
        // All three radio groups share one listener, which keeps at most one group checked and
        // maps the checked group to payType.
        mIntegral_rg.setOnCheckedChangeListener(this);
        mWeixin_rg.setOnCheckedChangeListener(this);
        mAli_pay_rg.setOnCheckedChangeListener(this);
        mFavorable_switch.setOnCheckedChangeListener(this);
        // Checking this radio fires the WeChat group's listener, so payType is set to 8 and the
        // other groups are cleared.
        mRb_weixin.setChecked(true);
        pay_now.setOnClickListener(mUnDoubleClickListener);
        tv_time_fs.setOnClickListener(mUnDoubleClickListener);
        // For type 3 the screen stays empty until getDetail's reply arrives; any other type is
        // filled right away.
        if(type==3){
            getDetail(order_number);
        }else{
            initPayLayout();
        }
    }

    private void initPayLayout() {
        setData(orderDetailEntity);
    }

    /**
     * Works out the remaining time for the first display and starts the one-second ticker; the
     * ticker then counts down from the same difference field.
     */
    private String timeRest(OrderResultEntity entity) {
        // Elapsed whole seconds since the order was created; integer division drops the part of a
        // second.
        difference = (System.currentTimeMillis() - entity.create_time.getTime()) / 1000;
        // Remaining milliseconds in a 600000 ms window; for an order created 125 s ago this gives
        // 600000 - 125000 = 475000.
        long millisecond =  600000 - difference*1000;
        String parseTime = parseMillisecone(millisecond);
        // The task starts with no delay, so the first tick runs at once and an order already past
        // its window goes straight to the timeout dialog.
        timer.schedule(task, 0, 1000);
        return parseTime;
    }

    /**
     * Turns milliseconds into a minutes-and-seconds string, dropping whole days and hours; returns
     * null if formatting throws.
     */
    public String parseMillisecone(long millisecond) {
        try {
            // For 475000 ms: minutes = 475000 % 3600000 / 60000 = 7, seconds = 475000 % 60000 /
            // 1000 = 55, so the string gets 7 and 55.
            return getString(R.string.count_min_count_sec, millisecond % (1000 * 60 * 60 * 24) % (3600000) / (60000), millisecond % (1000 * 60 * 60 * 24) % (3600000) % 60000 / 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void initTitle() {
        setTitleMiddle(getString(R.string.sure_pay));
        setDefaultBack();
    }

    @Override
    public void onClickLeft() {
        back();
    }

    /**
     * Leaving a loaded order asks the user to confirm, and confirming cancels the order on the
     * server rather than just closing the screen.
     */
    private void back() {
        // Before an order is loaded, back closes the screen without the cancel dialog.
        if(orderDetailEntity!=null){
            CommonDialog.Build(this).setMessage(getString(R.string.tips_cancel_order_when_pay_not))
                    .setConfirm(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The cancel request finishes the screen only after the server
                            // answers; closing the dialog any other way leaves the user on this
                            // screen.
                            cancel(orderDetailEntity.order_number);//确认放弃支付后取消订单
                        }
                    }).showconfirm();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * Sends uid and order number and shows a loading state until the reply; a failed request shows
     * its content and keeps the screen open.
     */
    private void cancel(String number) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", BaseData.getInstance(this).uid);
            jsonObject.put("order_number", number);
            showLoad();
            mHostInterface.startTcp(this, 25, 55,
                    jsonObject.toString(), new onTcpListener() {
                        @Override
                        public void onResult(Context context, TcpResult result) {
                            dismissLoad();
                            if (result.isSuccessed()) {
                                try {
                                    JSONObject jsonObject2 = new JSONObject(result.getContent());
                                    int res = jsonObject2.optInt("res");
                                    // res above 0 means cancelled, -1 means the order is already
                                    // paid, and any other value shows the raw reply text.
                                    if (res > 0) {
                                        showMessage(R.string.tips_order_cancel_success);
                                    }else if(res==-1){
                                        showMessage(R.string.tips_order_has_pay);
                                    }else {
                                        showMessage(result.getContent());
                                    }
                                    // Any parsable reply closes the screen, whatever res was; an
                                    // unparsable one leaves it open with the loading state already
                                    // dismissed.
                                    finish();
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

    /**
     * Re-entrancy guard for the radio group listener, set only while that listener is clearing the
     * other groups.
     */
    private boolean changeGroup = false;

    /**
     * Keeps the three separate radio groups acting as one choice and records the matching payType
     * (4, 8 or 1).
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // clearCheck on another group fires this same listener for that group; without the guard,
        // that inner call would clear the group just chosen and overwrite payType with the cleared
        // group's value.
        if (!changeGroup) {
            changeGroup = true;
            if (group == mIntegral_rg) {
                mWeixin_rg.clearCheck();
                mAli_pay_rg.clearCheck();
                payType = 4;
            } else if (group == mWeixin_rg) {
                mIntegral_rg.clearCheck();
                mAli_pay_rg.clearCheck();
                payType = 8;
            } else if (group == mAli_pay_rg) {
                mIntegral_rg.clearCheck();
                mWeixin_rg.clearCheck();
                payType = 1;
            }
            // Reset only after both clearCheck calls, so the inner callbacks they fire are all
            // ignored.
            changeGroup = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Stops the countdown so no tick or timeout dialog runs after the screen is gone, and removes
     * the receiver registered in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != timer)
            timer.cancel();
        if(null!=payReceiver)
        unregisterReceiver(payReceiver);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_pay_now:
                        pay();
                        break;
                    case R.id.tv_time_fs:
                        // Expanding shows every row from index 5 on and switches the toggle to its
                        // retract text and up arrow; collapsing hides those rows again.
                        if (!isPack) {
                            tv_time_fs.setText(getResources().getString(R.string.str_retract));
                            tv_time_fs.setCompoundDrawablesWithIntrinsicBounds(null, null, arrow_up, null);
                            isPack = !isPack;
                            // Rows 0 to 4 are never touched here, so the first five slots always
                            // stay visible.
                            for (int i = 0; i < child_count; i++) {
                                if (i > 4) {
                                    LinearLayout oto_time = (LinearLayout) mLl_oto_time.getChildAt(i);
                                    oto_time.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            tv_time_fs.setText(getResources().getString(R.string.unfold));
                            tv_time_fs.setCompoundDrawablesWithIntrinsicBounds(null, null, arrow_down, null);
                            isPack = !isPack;
                            for (int i = 0; i < child_count; i++) {
                                if (i > 4) {
                                    LinearLayout oto_time = (LinearLayout) mLl_oto_time.getChildAt(i);
                                    oto_time.setVisibility(View.GONE);
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Builds the payment request from the loaded order, the chosen payType and the switch state,
     * then acts on the server's reply per payType; nothing happens before an order is loaded.
     */
    private void pay() {
        if(orderDetailEntity==null)return;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("order_number", orderDetailEntity.order_number);
            // A zero discounted price forces payType 99; the field keeps that value, so the reply
            // is handled in the 99 branch.
            if (orderDetailEntity.dis_price == 0) {
                payType = 99;
            }
            jsonObject.put("pay_type", payType);
            // Points use follows the switch; for points-only courses setData has turned it off, so
            // is_usescore is false there.
            jsonObject.put("is_usescore", mFavorable_switch.isChecked());
            jsonObject.put("score", orderDetailEntity.accpoint);
            // WeChat payments are stopped before any request when the WeChat app is missing or
            // unsupported, and only a message is shown.
            if (payType == 8 && !mHostInterface.isWXAppInstalledAndSupported()) {
                showMessage(getString(R.string.weixin_no));

            }else {
                showLoad();
                // The reply is handled by reading the payType field when it arrives, not a copy
                // taken when the request was sent.
                mHostInterface.startTcp(this, 26, 1,
                        jsonObject.toString(), new onTcpListener() {
                            @Override
                            public void onResult(Context context, TcpResult result) {
                                dismissLoad();
                                if (result.isSuccessed()) {
                                    try {
                                        JSONObject jsonObject2 = new JSONObject(result.getContent());
                                        // Alipay and WeChat replies hand off to the payment SDKs,
                                        // while points and free orders go straight to the result
                                        // screen on success.
                                        switch (payType) {
                                            case 1:
                                                int res = jsonObject2.optInt("res");
                                                if (res > 0) {
                                                    String sign_str = jsonObject2.optString("sign_str");
                                                    // The server-signed order string starts the Alipay
                                                    // flow, whose outcome returns through
                                                    // onAliPayResultListener.
                                                    payV2(sign_str);
                                                } else {
                                                    if (!jsonObject2.isNull("errMsg")) {
                                                        showMessage(jsonObject2.optString("errMsg"));
                                                    }
                                                }
                                                break;
                                            case 4:
                                                res=jsonObject2.optInt("res");
                                                if (res > 0) {
                                                    showMessage(R.string.pay_success);
                                                    Intent intent = new Intent(PayActivity.this, PayResultActivity.class);
                                                    // order_type is non-zero only for type 3 launches;
                                                    // otherwise the entity's order_type, held in type
                                                    // since setData, is passed on.
                                                    if(order_type!=0){
                                                        intent.putExtra("type",order_type);
                                                    }else{
                                                        intent.putExtra("type", type);
                                                    }
                                                    startActivity(intent);
                                                } else if (res == -1) {//积分不足
                                                    // The server's errMsg is used when present and
                                                    // non-empty; otherwise a local text is shown, with a
                                                    // button that opens the points purchase page.
                                                    String errMsg = "";
                                                    if (!jsonObject2.isNull("errMsg")) {
                                                        errMsg = jsonObject2.optString("errMsg");
                                                    }
                                                    if (TextUtils.isEmpty(errMsg)) {
                                                        errMsg = getString(R.string.tips_score_not_enough);
                                                    }
                                                    final String finalErrMsg = errMsg;
                                                    CommonDialog.Build(PayActivity.this).setMessage(finalErrMsg)
                                                            .setConfirm(getString(R.string.str_to_buy), new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    ActivityWebIntentData activityWebIntentData = new ActivityWebIntentData();
                                                                    // The purchase page is a bundled asset opened in the
                                                                    // in-app web view, with the current uid and fixed
                                                                    // product query parameters.
                                                                    activityWebIntentData.url = "file:///android_asset/mall/producttypedetail.html?uid=" + BaseData.getInstance(PayActivity.this).uid + "&product_type=3&type=0";
                                                                    activityWebIntentData.title = getString(R.string.purchase_points);
                                                                    WebViewActivity.webActivity(PayActivity.this, activityWebIntentData);
                                                                }
                                                            }).showconfirm();
                                                } else {
                                                    if (!jsonObject2.isNull("errMsg")) {
                                                        showMessage(jsonObject2.optString("errMsg"));
                                                    }
                                                }
                                                break;
                                            case 8:
                                                int re = jsonObject2.optInt("res");
                                                if (re > 0) {
                                                    // The prepay id starts WeChat payment; its outcome
                                                    // comes back later as the broadcast handled by
                                                    // PayReceiver, not in this callback.
                                                    PayUtils.doWXPay(jsonObject2.optString("prepay_id"));
                                                } else {
                                                    if (!jsonObject2.isNull("errMsg")) {
                                                        showMessage(jsonObject2.optString("errMsg"));
                                                    }
                                                }
                                                break;
                                            // A free order needs no third-party step: a positive
                                            // res goes straight to the result screen.
                                            case 99:
                                                if (jsonObject2.optInt("res") > 0) {
                                                    Intent intent = new Intent(PayActivity.this, PayResultActivity.class);
                                                    if(order_type!=0){
                                                        intent.putExtra("type",order_type);
                                                    }else{
                                                        intent.putExtra("type", type);
                                                    }
                                                    startActivity(intent);
                                                } else {
                                                    if (!jsonObject2.isNull("errMsg")) {
                                                        showMessage(jsonObject2.optString("errMsg"));
                                                    }
                                                }
                                                break;
                                            default:
                                                // Any other payType only shows the server's errMsg
                                                // when there is one.
                                                if (!jsonObject2.isNull("errMsg")) {
                                                    showMessage(jsonObject2.optString("errMsg"));
                                                }
                                                break;
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    showMessage(result.getContent());
                                }
                            }
                        });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the Alipay client result to the server for checking and acts on operationStatus: 1
     * opens the result screen, 2 and 5 show their own messages.
     */
    private void payBack(JSONObject jsonObject) {
        showLoad();
        mHostInterface.startTcp(this, 26, 3,
                jsonObject.toString(), new onTcpListener() {
                    @Override
                    public void onResult(Context context, TcpResult result) {
                        dismissLoad();
                        if (result.isSuccessed()) {
                            try {
                                JSONObject jsonObject2 = new JSONObject(result.getContent());
                                int operationStatus = jsonObject2.optInt("operationStatus");
                                String message = jsonObject2.optString("message");
                                // The server's message is shown before the status check, so a
                                // status message may follow it.
                                showMessage(message);
                                if (operationStatus == 1) {
                                    showMessage(R.string.pay_success);
                                    Intent intent = new Intent(PayActivity.this, PayResultActivity.class);
                                    if(order_type!=0){
                                        intent.putExtra("type",order_type);
                                    }else{
                                        intent.putExtra("type", type);
                                    }
                                    startActivity(intent);
                                } else if (operationStatus == 2) {
                                    showMessage(R.string.pay_fail);
                                } else if (operationStatus == 5) {
                                    showMessage(R.string.str_authentication_not);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            showMessage(result.getContent());
                        }
                    }
                });
    }

    /**
     * Hands the signed order string to the Alipay helper, with this activity as the listener for
     * the outcome.
     */
    public void payV2(String orderStr) {
        PayUtils.doAliPay(this, orderStr, this);
    }

    /**
     * Only a result status equal to the 9000 constant goes on to server checking; any other status
     * just shows the SDK's memo.
     */
    @Override
    public void onAliPayResultListener(AliPayResult payResult) {
        String resultStatus = payResult.getResultStatus();
        // 判断resultStatus 为9000则代表支付成功
        if (TextUtils.equals(resultStatus, "9000")) {
            // 将支付结果提交服务端校验
            try {
                JSONObject jsonObject = new JSONObject();
                // memo, result and resultStatus are passed on unchanged as JSON fields for
                // payBack.
                jsonObject.put("memo", payResult.getMemo());
                jsonObject.put("result", payResult.getResult());
                jsonObject.put("resultStatus", payResult.getResultStatus());
                payBack(jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            showMessage(payResult.getMemo());
        }
    }

    /**
     * Only the discount switch is registered with this listener; it swaps the shown amount between
     * total_price and total_price less point_for.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        switch (id) {
            case R.id.favorable_switch:
                // Only order types 1 and 2 update the amount; any other type leaves the text as
                // setData left it.
                if (isChecked) {
                    if(type==1){
                        mPrice_tv_to.setText(MyTextUtil.double2TwoDecimal(orderDetailEntity.total_price - point_for));
                    }else if(type==2){
                        mPrice_tv_to.setText(MyTextUtil.double2TwoDecimal(orderDetailEntity.total_price - point_for));
                    }
                } else {
                    if(type==1){
                        mPrice_tv_to.setText(MyTextUtil.double2TwoDecimal(orderDetailEntity.total_price));
                    }else if(type==2){
                        mPrice_tv_to.setText(MyTextUtil.double2TwoDecimal(orderDetailEntity.total_price));
                    }
                }
                break;
            default:
                break;
        }
    }


    /**
     * An instance field initializer, so the task exists before onCreate runs and timeRest can
     * schedule it; a TimerTask runs on the Timer's own thread.
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            // Timer ticks arrive off the main thread, so each view update is posted to the UI
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // UI thread
                    difference++;
                    long millisecond =  600000 - difference*1000;
                    // Ticks keep showing the countdown while at least a second is left; at 599
                    // elapsed seconds the remainder is 1000 ms and still shows, at 600 it is 0 and
                    // the timeout branch runs.
                    if (millisecond >= 1000) {
                        String time = parseMillisecone(millisecond);
                        mCount_down_tv.setText(getResources().getString(R.string.rest_time, time));
                    } else {
                        // On timeout the countdown shows its zero text and a dialog whose confirm
                        // text is tinted with the app colour.
                        mCount_down_tv.setText(R.string.rest_time_0);
                        SpannableString tv_confirm = new SpannableString(getString(R.string.str_confirm));
                        tv_confirm.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.app_common_color)), 0, tv_confirm.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        CommonDialog.Build(PayActivity.this)
                                .setMessage(getString(R.string.tips_pay_time_out))
                                .setClose(tv_confirm, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Closing the timeout dialog returns to the course detail
                                        // screen for type 1 and to the teacher detail screen for
                                        // any other type.
                                        if(type==1){
                                            ActivityListUtil.BackActivity(PayActivity.this, CourseDetailActivity.class);
                                        }else{
                                            ActivityListUtil.BackActivity(PayActivity.this, TeacherDetailAcitivty.class);
                                        }
                                    }
                                }).showclose();
                        // Cancelling the timer ends all further ticks, so the timeout dialog is
                        // built only once.
                        timer.cancel();
                    }
                }
            });
        }
    };


    /**
     * Handles the WeChat payment result broadcast, read from its code extra: -2 cancelled, -1
     * error, 0 success with the result screen opened.
     */
    public class PayReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast is ignored whenever the last entry in the host's activity list is a
            // PayActivity.
            List<Activity> activitys = mHostInterface.getActivities();
            if (activitys != null) {
                if (activitys.size() > 0) {
                    if (activitys.get(activitys.size() - 1) instanceof PayActivity) {
                        return;
                    }
                }
            }
            // Only the WeChat pay action is acted on, matching the filter registered in
            // registeWxPay.
            if ("garneRio.EduYunClient.WXPay".equals(intent.getAction())) {
                String code = intent.getStringExtra("code");
                if (code.equals("-2")) { //用户取消
                    showMessage(R.string.tips_cancel_pay);
                }
                if (code.equals("-1")) {//支付错误
                    showMessage(R.string.tips_pay_error);
                }
                if (code.equals("0")) {//支付成功
                    showMessage(R.string.pay_success);
                    Intent intent2 = new Intent(PayActivity.this, PayResultActivity.class);
                    if(order_type!=0){
                        intent2.putExtra("type",order_type);
                    }else{
                        intent2.putExtra("type", type);
                    }
                    startActivity(intent2);
                }
            }
        }
    }

    /**
     * Created and registered in onCreate; the null check in onDestroy guards its unregistering.
     */
    private PayReceiver payReceiver;
}
