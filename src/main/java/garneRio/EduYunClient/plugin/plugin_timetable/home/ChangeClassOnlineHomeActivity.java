/*
 * Home screen for online course modules, with a horizontal row of children the user can select one
 * of by radio button. On creation it shows a loading state and requests children for the account
 * identity; the callback hides loading and either shows the error or fills the children row and
 * merges returned modules into the module list. Selecting a child only records it. Tapping a
 * module opens the native course list with that child as an extra when the module has no URL.
 * Otherwise it opens a web page whose URL is the module URL with the child's uid appended.
 */
package garneRio.EduYunClient.plugin.plugin_timetable.home;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.EduYunClientApp;
import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.plugin.plugin_timetable.ChooseRequesUtils;
import garneRio.EduYunClient.plugin.plugin_timetable.OnlineCourseListAcivity;
import garneRio.EduYunClient.plugin.plugin_timetable.adapter.children_adapter.ChildrenRadiobuttonAdapter;
import garneRio.EduYunClient.plugin.plugin_timetable.adapter.children_adapter.onChildrenRadiobuttonListener;
import garneRio.EduYunClient.plugin.plugin_timetable.bean.ChooseCourseOnlineModel;
import garneRio.EduYunClient.plugin.plugin_timetable.bean.MoveChild;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.RecyclerUtil;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

public class ChangeClassOnlineHomeActivity extends BaseTitleActivity implements
        ChooseRequesUtils.onRequestChildrenListener, onChildrenRadiobuttonListener<MoveChild> {

    /**
     * Backing list handed to the children adapter; starts empty and is filled through
     * updateAdapter.
     */
    private final List<MoveChild> childrenlist = new ArrayList<>();
    private ChildrenRadiobuttonAdapter<MoveChild> mChildrenAdapter;
    private View childrenView;
    /**
     * Read by position in ModuleAdapter.onBindViewHolder, so it is the module adapter's data.
     */
    private final List<ChooseCourseOnlineModel> modules = new ArrayList<>();
    private ModuleAdapter mModuleAdapter;
    private Drawable mMoveDrawable;
    /**
     * Null until a child is picked; both click paths in ModuleHolder handle the null case.
     */
    private MoveChild mSelectChild;
    /**
     * Pixel gap shared by both item decorations, loaded once in initView.
     */
    private int dividerW;

    @Override
    public void initTitle() {
        setTitleMiddle(getResources().getString(R.string.online_course));
        setDefaultBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_course_home);
        initView();
        showLoad();
        // The loading shown just before is dismissed at the start of onRequestChildren, on both
        // the error and the success path.
        ChooseRequesUtils.requestChildren(this, BaseData.getInstance(this).getIdentity(), this);
    }

    private void initView() {
        dividerW = getResources().getDimensionPixelOffset(R.dimen.common_dp_10);
        mMoveDrawable = getResources().getDrawable(R.drawable.moving_choseclass);
        childrenView = findViewById(R.id.online_class_children_reycler_layout);
        RecyclerView childrenRecycler = (RecyclerView) findViewById(R.id.online_class_children_reycler);
        childrenRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        childrenRecycler.setHasFixedSize(true);
        mChildrenAdapter = new ChildrenRadiobuttonAdapter<>(this, childrenlist, this);
        childrenRecycler.setAdapter(mChildrenAdapter);
        childrenRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
                // The first child gets no left gap and every later one gets dividerW; for example,
                // with dividerW of 30 px item 0 starts at 0 and item 1 sits 30 px after item 0.
                outRect.set(position == 0 ? 0 : dividerW, 0, 0, 0);
            }
        });
        RecyclerView moduleRecycler = (RecyclerView) findViewById(R.id.online_class_module_reycler);
        moduleRecycler.setLayoutManager(new LinearLayoutManager(this));
        moduleRecycler.setHasFixedSize(true);
        // Seeds the list with one local entry titled from a string resource, unless
        // EduYunClientApp.isGaoxinshixiao() is true.
        if(!EduYunClientApp.isGaoxinshixiao()) {
            modules.add(new ChooseCourseOnlineModel(getString(R.string.str_choose_moving_course)));
        }
        mModuleAdapter = new ModuleAdapter();
        moduleRecycler.setAdapter(mModuleAdapter);
        moduleRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
                // The first module gets a top gap and every module gets a bottom gap, so with
                // dividerW of 30 px there is 30 px above the first item and 30 px between
                // consecutive items.
                outRect.set(0, position == 0 ? dividerW : 0, 0, dividerW);
            }
        });
    }

    @Override
    public void onRequestChildren(List<MoveChild> children, List<ChooseCourseOnlineModel> moduleList, String errorMsg) {
        dismissLoad();
        // A null children list signals failure: only errorMsg is shown, and the modules and
        // children row stay as they were.
        if (null == children) {
            showMessage(errorMsg);
        } else {
            mChildrenAdapter.updateAdapter(children);
            // On success moduleList is read directly; an empty list leaves the current modules,
            // including any seeded entry, unchanged.
            if (moduleList.size() > 0) {
                RecyclerUtil.updateRecycler(mModuleAdapter, modules, moduleList);
            }
            // The children row is shown after a successful load when at least one child came
            // back, and hidden otherwise.
            childrenView.setVisibility(children.size() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onChildrenRadiobutton(MoveChild bean) {
        // Only stores the latest pick; module clicks read this field at click time.
        mSelectChild = bean;
    }

    private class ModuleAdapter extends RecyclerView.Adapter<ModuleHolder> {

        @Override
        public ModuleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ModuleHolder(LayoutInflater.from(ChangeClassOnlineHomeActivity.this).
                    inflate(R.layout.view_choose_class_home_module_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ModuleHolder holder, int position) {
            ChooseCourseOnlineModel module = modules.get(position);
            // The holder keeps the bound module because its click listener is set once in the
            // constructor and must act on whatever module a recycled view currently shows.
            holder.mModule = module;
            String url = module.mod_name_pic;
            // The same moving_choseclass drawable is passed with every module icon URL.
            FileCacheForImage.setImageUrl(holder.icon, url, mMoveDrawable);
            holder.name.setText(module.mod_name);
        }

        @Override
        public int getItemCount() {
            return modules.size();
        }
    }

    private class ModuleHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView name;
        private ChooseCourseOnlineModel mModule;

        private ModuleHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.choose_class_module_icon);
            name = (TextView) itemView.findViewById(R.id.choose_class_module_name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mModule is null until the holder is first bound, so an early click does
                    // nothing.
                    if (mModule != null) {
                        // A null or empty mod_url takes the native path; any other value opens the
                        // web view.
                        if (TextUtils.isEmpty(mModule.mod_url)) {
                            Intent moveIntent = new Intent(ChangeClassOnlineHomeActivity.this, OnlineCourseListAcivity.class);
                            if (mSelectChild != null) {
                                // The extra key is "IntentData" and is left out entirely when no
                                // child is selected.
                                moveIntent.putExtra("IntentData", mSelectChild);
                            }
                            startActivity(moveIntent);
                        } else {
                            ActivityWebIntentData webData = new ActivityWebIntentData();
                            // Without a selected child the uid defaults to 0.
                            long child_uid = mSelectChild == null ? 0 : mSelectChild.student_uid;
                            // The uid is appended as text; for example mod_url "abc" with
                            // student_uid 42 gives "abc42", and "abc0" when no child is selected.
                            webData.url = mModule.mod_url + child_uid;
                            WebViewActivity.webActivity(ChangeClassOnlineHomeActivity.this, webData);
                        }
                    }
                }
            });
        }
    }

}
