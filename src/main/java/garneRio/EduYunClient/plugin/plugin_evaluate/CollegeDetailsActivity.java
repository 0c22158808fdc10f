/*
 * Shows the detail page for one college passed in the intent extra "college". onCreate fills the
 * shared request from the signed-in identity and the college id, then asks for the detail; its
 * listener calls initView whether or not the fetch succeeded. initView fills a horizontal strip of
 * tags from the college (type name, level name, then each entry of ats) and sets up three tab
 * pages for introduction, majors and mark line. The tab layout and the pager are wired to follow
 * each other in both directions.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidkun.xtablayout.XTabLayout;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_evaluate.adapter.CollegeDetailsPageAdapter;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.SchoolDetailBean;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.SchoolListResult;
import garneRio.EduYunClient.plugin.plugin_evaluate.fragment.CollegeIntroductionFragment;
import garneRio.EduYunClient.plugin.plugin_evaluate.fragment.CollegeMajorFragment;
import garneRio.EduYunClient.plugin.plugin_evaluate.fragment.CollegeMarkLineFragment;
import garneRio.EduYunClient.plugin.plugin_evaluate.request_bean.SchoolLibRequest;
import garneRio.EduYunClient.plugin.plugin_live.db.teacher.OnResultListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class CollegeDetailsActivity extends BaseTitleActivity {
    /**
     * The college from the intent; initView and TitleAdapter read it freely, which relies on the
     * early return in onCreate when the extra is absent.
     */
    private SchoolListResult.SchoolLib schoolLib;
    private final SchoolLibRequest schoolLibRequest = new SchoolLibRequest();
    /**
     * Stays null when the detail request fails, and is then handed to the introduction and major
     * pages as null.
     */
    private SchoolDetailBean detailBean;
    /**
     * Pages in tab order: index 0 introduction, 1 majors, 2 mark line, matching the tabs added in
     * initView.
     */
    private List<Fragment> list=new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         // Read before setContentView; if the extra is missing the empty layout is still shown,
         // with only a message.
         schoolLib = (SchoolListResult.SchoolLib) getIntent().getSerializableExtra("college");
         setContentView(R.layout.activity_college_details);
         // Without this return, the request setup and initView below would dereference a null
         // college.
         if(null==schoolLib){
             showMessage("null");
             return;
         }
        BaseData data = BaseData.getInstance(this);
        schoolLibRequest.uid = data.uid;
        schoolLibRequest.class_id = data.getIdentity().class_id;
        schoolLibRequest.user_type = data.getIdentity().user_type;
        schoolLibRequest.school_id = data.getIdentity().school_id;
        // The cast narrows the college id to int, so an id outside the int range would wrap.
        schoolLibRequest.id= (int) schoolLib.id;
        setTitleMiddle(schoolLib.name);
        getDatail();
    }

    private void getDatail() {
        SchoolDetailBean.getCollegeDatail(this, schoolLibRequest, new OnResultListener<SchoolDetailBean>() {
            @Override
            public void onResult(SchoolDetailBean result, String message) {
                if (null != result) {
                    detailBean=result;
                } else
                    showMessage(message);
                // Runs on failure too, so the tabs and pager are built either way; on failure the
                // detail-based pages get a null bean.
                initView();
            }
        });
    }

    private ViewPager college_viewpager;
    private void initView() {
        TextView name = (TextView) findViewById(R.id.college_datail_name);
        name.setText(schoolLib.name);
        RecyclerView school_datail_recy = (RecyclerView) findViewById(R.id.school_datail_recy);
        school_datail_recy.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,false));
        TitleAdapter adapter = new TitleAdapter();
        school_datail_recy.setAdapter(adapter);
        XTabLayout college_tabLayout = (XTabLayout) findViewById(R.id.college_tablayout);
        // Tab order must match the order pages are added to list below, because onTabSelected uses
        // the tab position as the page index.
        college_tabLayout.addTab(college_tabLayout.newTab().setText(R.string.str_brief_introduction));
        college_tabLayout.addTab(college_tabLayout.newTab().setText(R.string.str_set_up_major));
        college_tabLayout.addTab(college_tabLayout.newTab().setText(R.string.str_fractional_line));
        CollegeMarkLineFragment fragment = CollegeMarkLineFragment.newInstance(schoolLib);
        fragment.onAttach(this);
        list.add(CollegeIntroductionFragment.newInstance(detailBean));
        list.add(CollegeMajorFragment.newInstance(detailBean,schoolLib));
        list.add(fragment);
        college_viewpager = (ViewPager) findViewById(R.id.college_view_pager);
        college_viewpager.setAdapter(new CollegeDetailsPageAdapter(getSupportFragmentManager(),list));
        // Pager swipes move the tab indicator; the listener set next does the reverse, selecting a
        // page when a tab is tapped.
        college_viewpager.addOnPageChangeListener(new XTabLayout.TabLayoutOnPageChangeListener(college_tabLayout));
        college_tabLayout.setOnTabSelectedListener(new XTabLayout.OnTabSelectedListener(){
            @Override
            public void onTabSelected(XTabLayout.Tab tab) {
                college_viewpager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(XTabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(XTabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void initTitle() {
        setDefaultBack();
    }

    /**
     * Position 0 shows the type name in orange, position 1 the level name in green, and every
     * later position shows ats[position - 2]; with three ats entries there are 5 items and
     * position 4 shows ats[2].
     */
    private class TitleAdapter extends RecyclerView.Adapter<TitleViewHolder>{
        @NonNull
        @Override
        public TitleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new TitleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_college_news,parent,false));
        }

        @Override
        public void onBindViewHolder(@NonNull TitleViewHolder holder, int position) {
            if(position==0){
                holder.textView.setTextColor(getResources().getColor(R.color.orange));
                holder.textView.setBackground(getResources().getDrawable(R.drawable.college_orange_round_stoke));
                holder.textView.setText(schoolLib.type_name);
            }else if(position==1){
                holder.textView.setTextColor(getResources().getColor(R.color.app_label_color_green));
                holder.textView.setBackground(getResources().getDrawable(R.drawable.college_green_round_stoke));
                holder.textView.setText(schoolLib.level_name);
            }else {
                // Holders are recycled, so one coloured orange or green at position 0 or 1 may
                // come back here; restoring the colours saved when it was created undoes that
                // styling.
                holder.textView.setTextColor(holder.defaultTextColors);
                holder.textView.setBackground(holder.defaultBackground);
                holder.textView.setText(schoolLib.ats.get(position-2).name);
            }
        }

        @Override
        public int getItemCount() {
            // Two fixed tags plus one per ats entry.
            return schoolLib.ats.size()+2;
        }
    }

    /**
     * The text colours and background are captured right after inflation, before any binding
     * changes them, so they serve as the plain style for positions 2 and up.
     */
    class TitleViewHolder extends RecyclerView.ViewHolder{
        TextView textView;
        ColorStateList defaultTextColors;
        Drawable defaultBackground;
        public TitleViewHolder(@NonNull View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.item_school_news);
            defaultTextColors = textView.getTextColors();
            defaultBackground = textView.getBackground();
        }
    }
}
