/*
 * Lists exam results for the signed-in identity, with keyword search, pull-to-refresh, paging and
 * a strip for switching between children. Every load goes through initData and getGenearchInfo to
 * ExamPatriarchHomeEntity.getExamInfo, using shared state: XR_TYPE picks how the reply is merged,
 * last_order_id is the paging cursor, txt is the search text and student_id is the chosen child.
 * The reply replaces or extends mEntity, and both adapters then redraw from it. Tapping an exam
 * opens its web report when the service is bought; otherwise a dialog leads to
 * ClassServiceActivity with the children and the rule URL.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.exam_grade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.plugin.plugin_homeschool.bean.ExamPatriarchHomeEntity;
import garneRio.EduYunClient.plugin.plugin_mark.ui.MarkWorkHomeActivity;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;
import garneRio.EduYunClient.support.layout.DividerItemDecoration;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.CommonDialogImpl;
import garneRio.EduYunClient.util.ListUtil;
import garneRio.EduYunClient.util.MyTextUtils;
import garneRio.EduYunClient.view.CircleImageView;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

public class ExamGradeListActivity extends BaseTitleActivity {
    /**
     * Sent as the page size with every request and compared with the size of each returned page.
     */
    private static final int PAGE_SIZE=10;
    /**
     * Created lazily by the first getGenearchInfo call, which also attaches it to the list.
     */
    private ExamGradeGenearchadapter mGenearchAdapter;
    private XRefreshView xr_fv;
    /**
     * Latest reply; both adapters read from it. Load-more appends to its list, while the other
     * load types replace it entirely.
     */
    private ExamPatriarchHomeEntity mEntity;
    private IdentityBean mIdentityBean;
    /**
     * last_order_id is 0 for a first page; for load-more it holds the exam_id of the last loaded
     * exam. XR_TYPE is 0 for a full reload with a loading dialog, 1 for pull-to-refresh and 2 for
     * load-more.
     */
    private int last_order_id=0,XR_TYPE=0;
    private EditText mEt_find;
    /**
     * Trimmed search text; it stays in effect for later reloads (onResume, refresh) until the
     * enter key sets it again.
     */
    private String txt="";
    /**
     * student_uid of the chosen child. It stays 0 until a chip is checked, and while it is 0 the
     * first chip is drawn as selected.
     */
    private long student_id=0;
    private RelativeLayout mRl_no_exam;
    private RecyclerView mChild_rec,mExam_grade_rv;
    private ExamChildAdapter childAdapter;
    /**
     * Cleared after the first reply that reaches the redraw step; nothing here sets it back, so
     * later replies do not redraw the child strip.
     */
    private boolean refresh_child=true;

    public static void go(Activity activity) {
        int user_type = BaseData.getInstance(activity).getIdentity().user_type;
        // User types 1 and 2 open this list; any other value opens MarkWorkHomeActivity instead.
        if (user_type == 1 || user_type == 2) {
            activity.startActivity(new Intent(activity, ExamGradeListActivity.class));
        } else {
            activity.startActivity(new Intent(activity, MarkWorkHomeActivity.class));
        }
    }
    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle(R.string.app_module_exam_result);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_grade_list);
        // Identity read once; its uid, school_id and class_id go into every request.
        mIdentityBean=BaseData.getInstance(this).getIdentity();
        // The views must exist before onResume, which starts the first load.
        initView();
    }
    private void initData(){
        // Ensures the adapters never see a null entity before the first reply arrives.
        if (mEntity==null){
            mEntity=new ExamPatriarchHomeEntity();
        }
        getGenearchInfo();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Every return to the screen reloads the first page with the loading dialog, keeping the
        // current search text and chosen child.
        XR_TYPE=0;
        last_order_id=0;
        initData();
    }
    private void getGenearchInfo(){
        // On the first call the list is hidden until a reply arrives; the callback makes it
        // visible again.
        if (mGenearchAdapter==null){
            mGenearchAdapter=new ExamGradeGenearchadapter();
            mExam_grade_rv.setAdapter(mGenearchAdapter);
            xr_fv.setVisibility(View.GONE);
        }
        // Only full reloads show the dialog; refresh and load-more rely on the XRefreshView header
        // and footer.
        if (XR_TYPE==0) {
            showLoad();
        }
        ExamPatriarchHomeEntity.getExamInfo(this, mIdentityBean.uid, mIdentityBean.school_id, mIdentityBean.class_id,txt,student_id,last_order_id,PAGE_SIZE, new OnNetRequestListener<ExamPatriarchHomeEntity>() {
            @Override
            public void onRequest(ExamPatriarchHomeEntity result, String errorMsg) {
                xr_fv.setVisibility(View.VISIBLE);
                // Closes whichever indicator matches the load type that started this request.
                if (XR_TYPE==0){
                    dismissLoad();
                }else if (XR_TYPE==1){
                    xr_fv.stopRefresh();
                }
                if(result.list.size()<=PAGE_SIZE){
                    xr_fv.stopLoadMore();
                }
                // On error the message is shown and mEntity is left as it was, so the screen keeps
                // its previous data.
                if (!TextUtils.isEmpty(errorMsg)) {
                    showMessage(errorMsg);
                    return;
                }
                // Types 0 and 1 replace everything, including children and bought_service. Type 2
                // only appends exams: with 10 loaded and 10 returned, the list holds 20, and the
                // other fields stay from the earlier reply.
                if (XR_TYPE==0){
                    mEntity=result;
                }else if (XR_TYPE==1){
                    mEntity=result;
                }else if(XR_TYPE==2){
                    mEntity.list.addAll(result.list);
                }
                // With zero or one child there is nothing to switch between, so the strip is
                // hidden.
                if (ListUtil.isEmpty(mEntity.children)||mEntity.children.size()==1){
                    mChild_rec.setVisibility(View.GONE);
                }else {
                    mChild_rec.setVisibility(View.VISIBLE);
                }
                // With no exams, the empty-state layout takes the place of the list.
                if (ListUtil.isEmpty(mEntity.list)){
                    mRl_no_exam.setVisibility(View.VISIBLE);
                    xr_fv.setVisibility(View.GONE);
                }else {
                    mRl_no_exam.setVisibility(View.GONE);
                    xr_fv.setVisibility(View.VISIBLE);
                }
                if (refresh_child){
                    childAdapter.notifyDataSetChanged();
                    refresh_child=false;
                }
                mGenearchAdapter.notifyDataSetChanged();
            }
        });
    }
    private void initView(){
        mExam_grade_rv = findViewById(R.id.exam_grade_rv);
        mEt_find = findViewById(R.id.et_find);
        MyTextUtils.wipe_Emoji(mEt_find);
        MyTextUtils.wipe_Space(mEt_find);
        mRl_no_exam = findViewById(R.id.rl_no_exam);
        mChild_rec = findViewById(R.id.child_rec);
        mEt_find.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // 66 is KeyEvent.KEYCODE_ENTER; acting only on ACTION_UP makes one press trigger
                // one search.
                if(keyCode==66&&keyEvent.getAction()==KeyEvent.ACTION_UP){
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    boolean isOpen= imm!=null && imm.isActive();//isOpen若返回true，则表示输入法打开
                    if (isOpen){
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    // txt is assigned before the emptiness check, so pressing enter on an empty
                    // box shows the prompt without loading, yet the next reload runs unfiltered.
                    txt=mEt_find.getText().toString().trim();
                    if (TextUtils.isEmpty(txt)){
                        showMessage(R.string.please_enter_search_content);
                    }else {
                        XR_TYPE=0;
                        last_order_id=0;
                        initData();
                    }
                }
                // Returning false lets the EditText handle the key as well.
                return false;
            }
        });
        childAdapter = new ExamChildAdapter(this);
        // Horizontal layout: the children appear as a single row of chips.
        mChild_rec.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false));
        mChild_rec.setHasFixedSize(true);
        mChild_rec.setAdapter(childAdapter);
        mExam_grade_rv.addItemDecoration(new DividerItemDecoration(new ColorDrawable(getResources().getColor(R.color.divder_gray)), 1));
        mExam_grade_rv.setLayoutManager(new LinearLayoutManager(this));
        xr_fv = findViewById(R.id.xr_fv);
        xr_fv.setCustomHeaderView(HostImpl.getHostInterface(this).getRefreshViewHeader());
        xr_fv.setCustomFooterView(HostImpl.getHostInterface(this).getRefreshViewFooter());
        xr_fv.setPullRefreshEnable(true);
        xr_fv.setPullLoadEnable(true);
        xr_fv.setPinnedTime(2000);
        xr_fv.setNestedScrollView(mExam_grade_rv);
        xr_fv.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts from the first page and replaces the current data.
                XR_TYPE=1;
                last_order_id=0;
                initData();
            }

            @Override
            public void onLoadMore() {
                XR_TYPE=2;
                // The cursor is set to the last exam's exam_id, for example 57 when the list ends
                // there. With an empty list it keeps its previous value.
                if (mEntity!=null&&!ListUtil.isEmpty(mEntity.list))
                    last_order_id=mEntity.list.get(mEntity.list.size()-1).exam_id;
                initData();
            }
        });
    }


    private class ExamGradeGenearchadapter extends RecyclerView.Adapter<ExamGradeGenearchViewHolder>{

        @Override
        public ExamGradeGenearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ExamGradeGenearchViewHolder(LayoutInflater.from(ExamGradeListActivity.this).inflate(R.layout.item_exam_grade,parent,false));
        }

        @Override
        public void onBindViewHolder(ExamGradeGenearchViewHolder holder, int position) {
            // The guard skips binding when there are no exams, although the count is then 0
            // anyway.
            if (!ListUtil.isEmpty(mEntity.list))
            setEntityData(holder,mEntity.list.get(position));
        }
        private void setEntityData(ExamGradeGenearchViewHolder holder, final ExamPatriarchHomeEntity.ExamParentsHomepageExam entity){
            // Only source_type 1 and 0 choose an icon background.
            if (entity.source_type==1) {
                holder.tv_icon.setBackground(getResources().getDrawable(R.drawable.daoru));
            }
            if (entity.source_type==0) {
                holder.tv_icon.setBackground(getResources().getDrawable(R.drawable.wangyue));
            }
            holder.mRl_no_exam.setVisibility(View.GONE);
            holder.mLl_exam_grade.setVerticalGravity(0);
            holder.mStudent_name_tv.setText(entity.name);
            holder.mStudent_time_tv.setText(entity.date);
            // read_status 1 greys the name and uses the read icon. Both branches set the icon and
            // both text colours, so a recycled row carries none of its old styling.
            if (entity.read_status==1){
                holder.mExam_state_iv.setImageResource(R.drawable.achievement_chaxun);
                holder.mStudent_name_tv.setTextColor(getResources().getColor(R.color.exam_grade_gray_text));
                holder.mStudent_time_tv.setTextColor(getResources().getColor(R.color.exam_grade_gray_text));
            }else {
                holder.mStudent_name_tv.setTextColor(Color.BLACK);
                holder.mStudent_time_tv.setTextColor(getResources().getColor(R.color.exam_grade_gray_text));
                holder.mExam_state_iv.setImageResource(R.drawable.achievement);
            }
            holder.rl_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // bought_service is one flag for the whole reply, so it gates every exam row
                    // the same way.
                    if (mEntity.bought_service==1) {
                        ActivityWebIntentData data=new ActivityWebIntentData();
                        data.url=entity.request;
                        data.share_content=entity.share_content;
                        data.share_title=entity.share_title;
                        data.share_url=entity.share_url;
                        data.title=getResources().getString(R.string.student_score);
                        WebViewActivity.webActivity(ExamGradeListActivity.this,data);
                    }else {
                        CommonDialogImpl.Build(ExamGradeListActivity.this).setTitle(false).setMessage(getResources().getString(R.string.tips_no_class_service)).setConfirm(getString(R.string.str_view_service), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(ExamGradeListActivity.this, ClassServiceActivity.class);
                                // Passed as an ArrayList so it can travel as a Serializable extra;
                                // ClassServiceActivity reads the same two keys.
                                intent.putExtra("IntentData", (ArrayList)mEntity.children);
                                intent.putExtra("service_rule", mEntity.classservicerule);
                                startActivity(intent);
                            }
                        }).showconfirm();

                    }
                }
            });
        }
        @Override
        public int getItemCount() {
            // Both branches of has_muti_children give the same count: the list size, or 0 when the
            // entity or its list is empty.
            return mEntity!=null? mEntity.has_muti_children==0?ListUtil.isEmpty(mEntity.list)?0: mEntity.list.size(): ListUtil.isEmpty(mEntity.list)?0:mEntity.list.size():0;
        }
    }
    private class ExamGradeGenearchViewHolder extends RecyclerView.ViewHolder{
        private ImageView mExam_state_iv,tv_icon;
        private TextView mStudent_name_tv,mStudent_time_tv;
        private RelativeLayout rl_all,mRl_no_exam;
        private LinearLayout mLl_exam_grade;
        ExamGradeGenearchViewHolder(View itemView) {
            super(itemView);
            mExam_state_iv = itemView.findViewById(R.id.exam_state_iv);
            mStudent_name_tv = itemView.findViewById(R.id.student_name_tv);
            mStudent_time_tv = itemView.findViewById(R.id.student_time_tv);
            rl_all = itemView.findViewById(R.id.rl_all);
            mLl_exam_grade = itemView.findViewById(R.id.ll_exam_grade);
            mRl_no_exam = itemView.findViewById(R.id.rl_no_exam);
            tv_icon = itemView.findViewById(R.id.tv_icon);
        }
    }
    private class ExamChildAdapter extends RecyclerView.Adapter<ChildViewHolder>{
        private LayoutInflater mInflater;
        private Drawable drawable;
        private int mScreenWidth;
        /**
         * radioButton and imageView track the chip and avatar selected at the moment; binding
         * position 0 while student_id is 0 sets them first.
         */
        private RadioButton radioButton;
        private CircleImageView imageView;
        /**
         * context supplies only the default avatar; the inflater and the screen width come from
         * the activity.
         */
        ExamChildAdapter(Context context) {
            mInflater = LayoutInflater.from(ExamGradeListActivity.this);
            drawable = context.getResources().getDrawable(R.drawable.default_avatar);
            mScreenWidth = ScreenlUtil.getScreenWidth(ExamGradeListActivity.this);
        }

        @Override
        public ChildViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ChildViewHolder(mInflater.inflate(R.layout.item_exam_children, parent, false));
        }

        @Override
        public void onBindViewHolder(final ChildViewHolder holder, int position) {
            final ExamPatriarchHomeEntity.ExamParentsHomepageChild child = mEntity.children.get(position);
            holder.mCb_child.setText(child.name);
            // While no child has been chosen, the first chip is checked and bordered and every
            // other chip is cleared. Once student_id is set, binding leaves the checked states as
            // the user left them.
            if (student_id==0&&position==0){
                holder.mCb_child.setChecked(true);
                holder.mCiv_header.setBorderWidth(1);
                radioButton= holder.mCb_child;
                imageView= holder.mCiv_header;
            }else if (student_id==0){
                holder.mCb_child.setChecked(false);
                holder.mCiv_header.setBorderWidth(0);
            }
            // Each chip is a quarter of the screen wide, so four fit across; for example, 1080 px
            // gives 270 px.
            holder.mRl_all.setLayoutParams(new RelativeLayout.LayoutParams(mScreenWidth/4, RelativeLayout.LayoutParams.WRAP_CONTENT));
            FileCacheForImage.DisplayImage(child.img_thumbnail, holder.mCiv_header, new FileCacheForImage.Options(drawable));
            holder.mCb_child.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // Checking a chip records its student_uid, moves the check and the border from
                    // the previous chip to this one, then reloads the first page for that child.
                    if (isChecked){
                        student_id=child.student_uid;
                        holder.mCiv_header.setBorderWidth(1);
                        radioButton.setChecked(false);
                        radioButton=holder.mCb_child;
                        imageView.setBorderWidth(0);
                        imageView=holder.mCiv_header;
                        XR_TYPE=0;
                        last_order_id=0;
                        getGenearchInfo();
                    }
                }
            });
            holder.mCiv_header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the avatar checks the chip, which runs the listener above.
                    holder.mCb_child.setChecked(true);
                }
            });
        }
        @Override
        public int getItemCount() {
            return mEntity!=null&&mEntity.children!=null?mEntity.children.size():0;
        }
    }
    class ChildViewHolder extends RecyclerView.ViewHolder{
        private RadioButton mCb_child;
        private CircleImageView mCiv_header;
        private RelativeLayout mRl_all;
        ChildViewHolder(View itemview){
            super(itemview);
            mCb_child = itemview.findViewById(R.id.cb_child);
            mCiv_header = itemview.findViewById(R.id.civ_header);
            mRl_all = itemview.findViewById(R.id.rl_all);
        }
    }

    @Override
    public void onKeyboardPopListener(boolean popup) {
        // When the keyboard closes, focus moves to the refresh view and away from the search box.
        if (!popup) {
            if(xr_fv != null)
                xr_fv.requestFocus();
        }

    }
}
