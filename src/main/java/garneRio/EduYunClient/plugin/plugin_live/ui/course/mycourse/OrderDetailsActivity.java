/*
 * Loads one order by number and user id and shows its payment, score and refund parts. onCreate
 * reads the OrderDetailsIntentData extra, shows a loading indicator and asks
 * OrderDetailEntity.getOrderDetails for the order. The listener closes the indicator and either
 * shows the error or stores the entity and calls initData to fill the views. Until then entity is
 * a fresh placeholder, which the click handler reads if the order link is tapped early. The order
 * link opens a course or a teacher page depending on order_type, and the service link dials the
 * support number.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.course.mycourse;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.util.Date;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.db.teacher.OnResultListener;
import garneRio.EduYunClient.plugin.plugin_live.entity.OrderDetailEntity;
import garneRio.EduYunClient.plugin.plugin_live.intent.OrderDetailsIntentData;
import garneRio.EduYunClient.plugin.plugin_live.ui.CourseDetailActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.LiveDateUtils;
import garneRio.EduYunClient.plugin.plugin_live.ui.teacher.TeacherDetailAcitivty;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.MyTextUtil;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.MyDateUtils;
import garneRio.EduYunClient.util.TelUtils;
import garneRio.EduYunClient.view.CircleImageView;

/**
 * Function:订单详情
 */
public class OrderDetailsActivity extends BaseTitleActivity{

    TextView
            order_name,
            order_datetime,
            order_teacher,
            order_price,
            payment_type,
            payment_price,
            integral_num,
            payment_datetime,
            back_type,
            refund_price,
            refund_num,
            refund_datetime;
    CircleImageView order_head;
    /**
     * Starts as an empty placeholder and is replaced whole by the loaded order in the listener.
     */
    OrderDetailEntity entity = new OrderDetailEntity();
    OrderDetailsIntentData intentData;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent data is read first because the request below needs its order number and uid.
        getIntentData();
        setContentView(R.layout.activity_orderdetails);
        initUI();
        // The loading indicator stays until the listener runs, for success and failure alike.
        showLoad();
        OrderDetailEntity
                .getOrderDetails(this, intentData.order_number,intentData.uid, listener);
    }

    @Override
    public void initTitle() {
        setTitleMiddle(getResources().getString(R.string.order_details));
        setDefaultBack();
    }

    /**
     * 初始化UI
     */
    private void initUI(){
        order_name = (TextView)findViewById(R.id.order_name);
        order_datetime = (TextView) findViewById(R.id.order_datetime);
        order_teacher = (TextView) findViewById(R.id.order_teacher);
        order_price = (TextView) findViewById(R.id.order_price);
        payment_type = (TextView) findViewById(R.id.payment_type);
        payment_price = (TextView) findViewById(R.id.payment_price);
        integral_num = (TextView) findViewById(R.id.integral_num);
        payment_datetime = (TextView)findViewById(R.id.payment_datetime);
        back_type = (TextView) findViewById(R.id.back_type);
        refund_price = (TextView) findViewById(R.id.refund_price);
        refund_num = (TextView) findViewById(R.id.refund_num);
        refund_datetime = (TextView) findViewById(R.id.refund_datetime);
        order_head = (CircleImageView) findViewById(R.id.order_head);

        findViewById(R.id.order_details).setOnClickListener(unDoubleClickListenerEx);
        findViewById(R.id.contact_service).setOnClickListener(unDoubleClickListenerEx);
    }

    /**
     * 数据赋值
     */
    private void initData(){
        payment_type.setText(entity.order_pay_type_name);
        back_type.setText(getString(R.string.back_to_some_s,entity.order_pay_type_name));
        order_price.setText(MyTextUtil.double2TwoDecimal(entity.unit_price));
        // Each amount block pairs a value with its divider; a zero amount hides both the divider
        // and the row instead of showing zero.
        if (entity.order_total!=0){
            payment_price.setText(getString(R.string.str_char_money_sign_with_count,MyTextUtil.double2TwoDecimal(entity.order_total)));
        }else{
            findViewById(R.id.view_item).setVisibility(View.GONE);
            findViewById(R.id.payment_layout).setVisibility(View.GONE);
        }
        if (entity.amount!=0){
            refund_price.setText(getString(R.string.str_char_money_sign_with_count,MyTextUtil.double2TwoDecimal(entity.amount)));
        }else{
            findViewById(R.id.view_item2).setVisibility(View.GONE);
            findViewById(R.id.refund_layout).setVisibility(View.GONE);
        }
        if (entity.order_total_score !=0){
            integral_num.setText(getString(R.string.count_s_score,String.valueOf(entity.order_total_score)));
        }else{
            findViewById(R.id.patment_item).setVisibility(View.GONE);
            findViewById(R.id.rlayout_integral).setVisibility(View.GONE);
        }
        if (entity.discount_score !=0){
            refund_num.setText(getString(R.string.count_s_score,String.valueOf(entity.discount_score)));
        }else{
            findViewById(R.id.refund_item).setVisibility(View.GONE);
            findViewById(R.id.rlayout_refund).setVisibility(View.GONE);
        }
        // Together with the check at the end of this method, the back section shows only when
        // operate_status is 1 and unit_price is not 0. For example, status 1 with price 0 hides it
        // here, and status 2 hides it below.
        if (entity.unit_price==0&&entity.operate_status==1){
            findViewById(R.id.back).setVisibility(View.GONE);
        }

        String htmlStr = null;
        // The leading image follows a fixed order: operate_status 1 wins, then order_status 0,
        // then order_status 1. Every other case uses the same src as operate_status 1, and each
        // src is handed to the image getter passed to Html.fromHtml.
        if (entity.operate_status==1){
            htmlStr =  " <img src=\"2131232228\" />  ";
        }else if ( entity.order_status==0){
            htmlStr =  " <img src=\"2131232251\" />  ";
        }else if ( entity.order_status==1){
            htmlStr =  " <img src=\"2131230977\" />  ";
        }else{
            htmlStr =  "<img src=\"2131232228\" /> ";
        }
        // The course and subject names are HTML-escaped before being joined to the image markup,
        // so characters such as < in a name show as text instead of being parsed as tags.
        htmlStr+=TextUtils.htmlEncode(entity.course_name+entity.subject_name);
        order_name.setText(Html.fromHtml(htmlStr, Utility.ImageGetter(this),null));
        // The time range comes from begintime and endtime and is followed by the grade name after
        // two spaces.
        String dateString= LiveDateUtils.getCourseDetailTimeString(this, entity.begintime, entity.endtime);
        dateString+="  "+entity.grade_name;
        order_datetime.setText(dateString);
        order_head.setTag(entity.img_thumbnail);
        Drawable groupIcon = this.getResources().getDrawable(R.drawable.default_head);
        FileCacheForImage.DownloadImage(entity.img_thumbnail ,
                order_head, new FileCacheForImage.SimpleDownCaCheListener(groupIcon));
        order_teacher.setText(entity.teacher_name);
        // Payment and refund times are parsed from their strings and formatted the same way.
        Date date1 = StringFormatUtil.getDate(entity.pay_time);
        payment_datetime.setText(MyDateUtils.formatDateTime5(this, date1));
        Date date2 = StringFormatUtil.getDate(entity.back_time);
        refund_datetime.setText(MyDateUtils.formatDateTime5(this, date2));
        if (entity.operate_status!=1){
            findViewById(R.id.back).setVisibility(View.GONE);
        }
    }

    OnResultListener<OrderDetailEntity> listener=new OnResultListener<OrderDetailEntity>() {
        @Override
        public void onResult(OrderDetailEntity Obj, String error) {
            dismissLoad();
            // A null order means the request failed. The error text is shown and the placeholder
            // entity stays, so the views keep their layout defaults.
            if (Obj == null) {
                showMessage(error);
                return;
            }
            entity = Obj;
            initData();
        }
    };

    /**
     * 解析intent传进来的数据
     */
    public void getIntentData(){
        Intent intent = getIntent();
        // The key must match the one MyOrderActivity uses. onCreate reads intentData's fields
        // right away, so the extra is required.
        intentData = (OrderDetailsIntentData) intent.getSerializableExtra("IntentData");
    }

    UnDoubleClickListenerEx unDoubleClickListenerEx  = new UnDoubleClickListenerEx() {
        @Override
        public void onUnDoubleClick(View v) {
            switch (v.getId()){
                case R.id.order_details:
                    // order_type 1 opens the course page with type 3 and the course id. Any other
                    // type opens the teacher page with type 2, passing the order's uid as
                    // teacher_uid and its course_id as oto_course_id.
                    if (entity.order_type==1){
                        Intent intent2 =new Intent( OrderDetailsActivity.this, CourseDetailActivity. class);
                        intent2.putExtra("type",3);
                        intent2.putExtra("course_id", entity.course_id);
                        startActivity(intent2);
                    }else{
                        Intent intent = new Intent(OrderDetailsActivity.this, TeacherDetailAcitivty.class);
                        intent.putExtra("type",2);
                        intent.putExtra("teacher_id", entity.teacher_id);
                        intent.putExtra("teacher_uid", entity.uid);
                        intent.putExtra("course_name",entity.course_name);
                        intent.putExtra("oto_course_id",entity.course_id);
                        startActivity(intent);
                    }
                    break;
                case R.id.contact_service:
                   TelUtils.dialServiceTel(OrderDetailsActivity.this);
                   break;
            }
        }
    };
}
