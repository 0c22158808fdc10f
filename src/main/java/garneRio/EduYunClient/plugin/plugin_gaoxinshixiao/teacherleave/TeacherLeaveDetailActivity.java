/*
 * Shows one teacher leave request, fetched by id and select_type, and lets the viewer cancel it,
 * pass it, fail it or send it on with the rb_master choice, then hands the chosen operation back
 * to the caller. onCreate reads the id, mode and identity from the intent or a push entity, binds
 * the views, and starts getDetailData. The detail callback fills the image grid, the audit list
 * and the text fields, and uses the response's select_type to pick which controls and title button
 * to show. The title button (onClickRight) and the cancel dialog both go through submitReviewData.
 * On success it returns the operation code under "IntentData" and finishes. resultData and img_str
 * are written by the detail callback and read later by PictureAdapter.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.teacherleave;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.teacherleave.adapter.TeacherLeaveDetailAdapter;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.teacherleave.bean.TeacherLeaveDetailResult;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.teacherleave.bean.TeacherLeaveOperateResult;
import garneRio.EduYunClient.plugin.plugin_live.db.teacher.OnResultListener;
import garneRio.EduYunClient.push.PushInfoEntity;
import garneRio.EduYunClient.support.dialog.CommonDialog;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class TeacherLeaveDetailActivity extends BaseTitleActivity {



    private TextView review_type,tv_type,tv_poeple,tv_starttime,tv_endtime,tv_times,tv_reason;

    private RecyclerView rv_details,sg_img9;

    /**
     * Filled once from resultData.audits and handed to TeacherLeaveDetailAdapter, so the adapter
     * reads this same list.
     */
    private List<TeacherLeaveDetailResult.AuditDetail> auditDetails =new ArrayList<>();

    private EditText edit_reason;

    private RadioButton rb_pass;
    private RadioButton rb_fail;
    private RadioButton rb_master;

    /**
     * id names the request in both the detail fetch and the operate call; select_type is only sent
     * with the detail fetch, and the UI mode comes from the response's own select_type.
     */
    private int select_type,id;

    private LinearLayout switchclass_examine_layout,ll_b;

    private TextView switchclass_detail_agree,tv_right,tv_point;

    /**
     * Set in the detail callback before PictureAdapter is attached; the adapter reads suffix from
     * it, so the adapter must not bind before this is set.
     */
    private TeacherLeaveDetailResult resultData;

    private IdentityBean mIdentity;

    private int width3;

    /**
     * Image paths split from resultData.imgs; the grid binds from it and PhotoViewActivity
     * receives the whole list.
     */
    private ArrayList<String> img_str =new ArrayList<>();

    /**
     * getCheckedRadioButtonId returns -1 here while no review option is chosen, which both title
     * buttons test.
     */
    private RadioGroup mGroup;

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle(R.string.att_str_leave);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // getIntentData can run before setContentView because it only reads the intent. initView
        // must run before getDetailData, because the callback writes into the bound views.
        super.onCreate(savedInstanceState);
        getIntentData();
        setContentView(R.layout.activity_teacher_leave_details);
        initView();
        getDetailData();
    }

    @Override
    public void onClickLeft() {
        int checkedRadioButtonId = mGroup.getCheckedRadioButtonId();
        if (TextUtils.isEmpty(edit_reason.getText().toString().trim())&&checkedRadioButtonId==-1){
            finish();
        }else {
            CommonDialog.Build(this).setMessage(getString(R.string.tips_is_give_up_audit))
                    .setCancel(getString(R.string.str_char_no),null)
                    .setConfirm(getString(R.string.str_char_yes), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    }).showconfirm();
        }
    }

    @Override
    public void onClickRight() {
        super.onClickRight();
        int checkedRadioButtonId = mGroup.getCheckedRadioButtonId();
        if (checkedRadioButtonId==-1){
            showMessage(R.string.tips_select_audit_view);
            return;
        }
        if (checkedRadioButtonId==R.id.rb_fail){
            if (TextUtils.isEmpty(edit_reason.getText().toString().trim())){
                showMessage(R.string.tips_input_audit_remark);
            }else {
                submitReviewData(2);
            }
        }
        //通过
        if (checkedRadioButtonId==R.id.rb_pass){
            submitReviewData(1);
        }
        //提交园长
        if (checkedRadioButtonId==R.id.rb_master){
            submitReviewData(3);
        }
    }

    /**
     * Two entry routes. With a push entity, the mode is forced to 2, the id comes from
     * originalID_i, and the identity is built from the push. Otherwise the extras are used, with 0
     * as the default for both, and the stored identity is used.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        PushInfoEntity pushInfo = (PushInfoEntity) intent.getSerializableExtra("intent_data_push");
        if(pushInfo == null){
            select_type =intent.getIntExtra("select_type",0);
            id = intent.getIntExtra("id",0);
            mIdentity = BaseData.getInstance(this).getIdentity();
        }else{
            select_type =2;
            id = pushInfo.originalID_i;
            mIdentity = new IdentityBean(pushInfo);
        }
    }

    /**
     * operate_type is 0 from the cancel dialog, or 1, 2 or 3 from onClickRight, and the trimmed
     * remark is always sent. Any non-null response shows its reason. Only res > 0 sets RESULT_OK,
     * with operate_type under "IntentData", and closes the screen; res <= 0 leaves it open.
     */
    private void submitReviewData(final int operate_type) {
        showLoad();
        TeacherLeaveOperateResult.getTeacherLeaveOperate(this, id,operate_type,edit_reason.getText().toString().trim(), new OnResultListener<TeacherLeaveOperateResult>() {
            @Override
            public void onResult(TeacherLeaveOperateResult object, String errorCode) {
                dismissLoad();
                if (object!=null){
                    showMessage(object.reason);
                    if (object.res>0){
                        Intent intent = new Intent();
                        intent.putExtra("IntentData",operate_type);
                        setResult(RESULT_OK,intent);
                        finish();
                    }
                }else {
                    showMessage(errorCode);
                }
            }
        });
    }

    private void getDetailData() {
        showLoad();
        // Loads asynchronously under a loading indicator. Everything below runs in the callback,
        // after dismissLoad.
        TeacherLeaveDetailResult.getTeacherLeaveDetail(this, mIdentity,id, select_type, new OnResultListener<TeacherLeaveDetailResult>() {
            @Override
            public void onResult(TeacherLeaveDetailResult object, String errorCode) {
                dismissLoad();
                if (object != null) {
                    resultData =object;

                    //图片

                    if (!TextUtils.isEmpty(resultData.imgs)) {


                        // Splits the comma list; for example, "a.jpg,b.jpg" adds two entries. The
                        // entries are appended to img_str, which is never cleared here.
                        String[] split = resultData.imgs.split(",");

                        for (int i = 0; i < split.length; i++) {
                            img_str.add(split[i]);
                        }



                        // Three columns with vertical scrolling turned off. The grid cannot scroll
                        // to hidden rows, so its height is set by hand below to fit them all.
                        GridLayoutManager gridLayoutManager = new GridLayoutManager(TeacherLeaveDetailActivity.this, 3) {
                            @Override
                            public boolean canScrollVertically() {
                                return false;
                            }
                        };
                        sg_img9.setLayoutManager(gridLayoutManager);
                        sg_img9.setNestedScrollingEnabled(false);
                        PictureAdapter pictureAdapter = new PictureAdapter();
                        sg_img9.setAdapter(pictureAdapter);
                        ViewGroup.LayoutParams ls = sg_img9.getLayoutParams();
                        // The height is one row per three images plus one; for example, 4 images
                        // give 4/3+1 = 2 rows. The cell width is a third of the grid width, the
                        // same value PictureAdapter.onBindViewHolder uses.
                        ls.height = (img_str.size()/3+1)*(sg_img9.getWidth()/3);
                        sg_img9.setLayoutParams(ls);
                    }
                    //列表
                    auditDetails.addAll(resultData.audits);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(TeacherLeaveDetailActivity.this);
                    rv_details.setLayoutManager(linearLayoutManager);
                    rv_details.setNestedScrollingEnabled(false);
                    rv_details.setAdapter(new TeacherLeaveDetailAdapter(TeacherLeaveDetailActivity.this,auditDetails));



                    rv_details.setNestedScrollingEnabled(false);

                    //待审核
                    if (resultData.select_type == 0){
                        // Mode 0 shows the cancel layout, hides the review options, and puts
                        // tv_right in the title bar with whatever text it has.
                        switchclass_examine_layout.setVisibility(View.VISIBLE);
                        ll_b.setVisibility(View.GONE);
                        setTitleRight(tv_right);
                    }

                    //待处理
                    if (resultData.select_type == 1){
                        // Mode 1 shows the review options and the submit-labelled title button;
                        // rb_master keeps the visibility the layout gives it.
                        ll_b.setVisibility(View.VISIBLE);
                        tv_right.setText(R.string.str_submit_to);
                        setTitleRight(tv_right);
                    }

                    //已处理
                    if (resultData.select_type == 2){
                        // Mode 2 shows neither the review options nor the title button, so
                        // onClickRight is not reached from tv_right.
                        ll_b.setVisibility(View.GONE);
                        tv_right.setVisibility(View.GONE);
                    }

                    if (resultData.select_type == 3){
                        // Mode 3 shows the review options plus the rb_master choice, and relabels
                        // the title button as submit.
                        ll_b.setVisibility(View.VISIBLE);
                        rb_master.setVisibility(View.VISIBLE);
                        tv_right.setText(R.string.str_submit_to);
                        setTitleRight(tv_right);
                    }



                    tv_type.setText(resultData.type_name);
                    tv_poeple.setText(resultData.teacher_name);
                    tv_starttime.setText(resultData.start_time);
                    tv_endtime.setText(resultData.end_time);
                    // time_span is formatted into the hours string resource rather than shown raw.
                    tv_times.setText(getString(R.string.time_str_with_hours,resultData.time_span));
                    tv_reason.setText(resultData.leave_reason);
                    review_type.setText(resultData.audit_name);

                }else {
                    showMessage(errorCode);
                }
            }
        });
    }

    private void initView() {
        review_type = (TextView) findViewById(R.id.review_type);
        rv_details =(RecyclerView)findViewById(R.id.rv_details);

        sg_img9 = (RecyclerView)findViewById(R.id.sg_img9);


        switchclass_examine_layout =(LinearLayout)findViewById(R.id.switchclass_examine_layout);
        switchclass_detail_agree =(TextView)findViewById(R.id.switchclass_detail_agree);
        // Goes through the shared no-double-click listener from getUnDoubleClickListener, like the
        // radio buttons below.
        switchclass_detail_agree.setOnClickListener(mUnDoubleClickListener);

        // This view is built in code rather than in the layout. It is only placed in the title bar
        // for select_type 0, 1 or 3.
        tv_right = new TextView(this);
        tv_right.setPadding(0, 0, getResources().getDimensionPixelSize(R.dimen.common_dp_8), 0);
        tv_right.setTextColor(getResources().getColorStateList(R.color.titlebar_text_color));
        tv_right.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.medium_text_size));
        tv_right.setGravity(Gravity.CENTER);
        tv_right.setDuplicateParentStateEnabled(true);
        tv_right.setMaxLines(1);

        tv_type = (TextView)findViewById(R.id.tv_type);
        tv_poeple = (TextView)findViewById(R.id.tv_poeple);
        tv_starttime =(TextView)findViewById(R.id.tv_starttime);
        tv_endtime =(TextView)findViewById(R.id.tv_endtime);
        tv_times = (TextView)findViewById(R.id.tv_times);
        tv_reason = (TextView)findViewById(R.id.tv_reason);


        ll_b = (LinearLayout)findViewById(R.id.ll_b);

        rb_master = (RadioButton)findViewById(R.id.rb_master);

        mGroup = (RadioGroup)findViewById(R.id.rg_review);
        rb_pass = (RadioButton)findViewById(R.id.rb_pass);
        rb_fail = (RadioButton)findViewById(R.id.rb_fail);
        edit_reason = (EditText) findViewById(R.id.edit_reason);

        tv_point =(TextView)findViewById(R.id.tv_point);
        // Radio clicks pass through the same listener so that choosing fail can show tv_point,
        // while pass and rb_master hide it.
        rb_pass.setOnClickListener(mUnDoubleClickListener);
        rb_fail.setOnClickListener(mUnDoubleClickListener);
        rb_master.setOnClickListener(mUnDoubleClickListener);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()){
                    case R.id.rb_master:
                    case R.id.rb_pass:
                        tv_point.setVisibility(View.GONE);
                        break;
                    case R.id.rb_fail:
                        tv_point.setVisibility(View.VISIBLE);
                        break;
                    case R.id.switchclass_detail_agree:
                        // The dialog's cancel slot carries the "yes" label and submits operation
                        // 0; the confirm slot carries "no" and does nothing.
                        CommonDialog.Build(TeacherLeaveDetailActivity.this).setMessage(getString(R.string.tips_is_cancel_apply)).setCancel(getString(R.string.str_char_yes), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                submitReviewData(0);
                            }
                        }).setConfirm(getString(R.string.str_char_no), null).showconfirm();
                        break;
                }
            }
        };
    }

    /**
     *    图片显示
     */
    private class PictureAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TeacherLeaveImgHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_teacher_leave_img, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            TeacherLeaveImgHolder pictureHolder = (TeacherLeaveImgHolder) holder;
            // The cell side is a third of the measured grid width; for example, a 300 px grid
            // gives 100 px squares. This relies on sg_img9 having been laid out already.
            int width = sg_img9.getWidth()/3;

            width3 = width;
            ViewGroup.LayoutParams ls = pictureHolder.img.getLayoutParams();
            ls.height = width;
            ls.width = width;

            pictureHolder.ll_i.setLayoutParams(ls);

            Drawable noFound = getResources().getDrawable(R.drawable.album_6_8_picture);

            // The image address is the stored path plus resultData.suffix. The album drawable is
            // passed as the fallback option.
            FileCacheForImage.DisplayImage(img_str.get(position) + resultData.suffix, pictureHolder.img, new FileCacheForImage.Options(noFound));

            // Only non-empty entries get a tap handler. For example, "a,,b" leaves the middle cell
            // without one. A tap opens PhotoViewActivity with the full list and the tapped index.
            if (!TextUtils.isEmpty(img_str.get(position))){
                pictureHolder.img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(TeacherLeaveDetailActivity.this, PhotoViewActivity.class);
                        intent.putStringArrayListExtra("img_str",img_str);
                        intent.putExtra("showphoto",position);
                        startActivity(intent);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return img_str.size();

        }

        @Override
        public long getItemId(int position) {
            // The position serves as the stable id, which matches a list that is only ever
            // appended to.
            return position;
        }


        class TeacherLeaveImgHolder extends RecyclerView.ViewHolder {

            private ImageView img;

            private LinearLayout  ll_i;

            public TeacherLeaveImgHolder(View itemView) {
                super(itemView);

                img =(ImageView)itemView.findViewById(R.id.img);
                ll_i =(LinearLayout)itemView.findViewById(R.id.ll_i);
            }
        }

    }
}
