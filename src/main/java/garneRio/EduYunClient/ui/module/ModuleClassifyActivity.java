/*
 * Shows the user's own modules in a grid of at most nine, and below it every module grouped by
 * type, with a tab strip that stays in step with the grouped list as it scrolls. A manage mode
 * swaps in an edit layout where modules can be reordered by drag, added from the grouped list or
 * removed, and then saved. ModuleUtils supplies the data: onCreate registers this activity as a
 * listener and requests local modules, then onHomeModuleChange fills the adapters and tabs.
 * startEdit copies the shown lists into the edit adapters, and saveConfig sends the edited list,
 * with onRequestObject applying the result. Tab clicks and list scrolls drive each other through
 * the two intercept flags, which keep them from feeding back into one another.
 */
package garneRio.EduYunClient.ui.module;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.androidkun.xtablayout.XTabLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.support.inf.OnRequestBooleanListener;
import garneRio.EduYunClient.support.inf.OnRequestObjectListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.ui.home.adapter.ModuleBaseHolder;
import garneRio.EduYunClient.ui.module.adapter.ModuleEditAdapter;
import garneRio.EduYunClient.ui.module.adapter.ModuleShowAdapter;
import garneRio.EduYunClient.ui.module.adapter.onModuleAddAndDeleteListener;
import garneRio.EduYunClient.ui.module.bean.ModuleBean;
import garneRio.EduYunClient.ui.module.bean.ModuleBigBean;
import garneRio.EduYunClient.ui.module.bean.ModuleConfigBean;
import garneRio.EduYunClient.ui.module.bean.ModuleRequestBean;
import garneRio.EduYunClient.util.RecyclerUtil;

/**
 * Besides module change events, it receives the boolean result of the local module request, add
 * and delete callbacks from the edit adapters, and the object result of saving.
 */
public class ModuleClassifyActivity extends BaseTitleActivity implements ModuleUtils.onHomeModuleChangeListener, OnRequestBooleanListener ,onModuleAddAndDeleteListener, OnRequestObjectListener<ModuleRequestBean> {
    private IdentityBean mIdentityBean;
    private ModuleUtils mModuleUtils;
    private DragImageUtils mDragUtils;
    /**
     * True from startEdit until cancelEditState; it decides what the back key and both title
     * buttons do.
     */
    private boolean mStateEdit=false;
    /**
     * Columns per grid row; a module takes one cell and any other item type takes the whole row.
     */
    private static final int MODULE_SPAN_COUNT=5;
    /**
     * Always true, so the search entry appears as soon as the first module data arrives.
     */
    private static final boolean elseShowAll=true;
    private ModuleShowAdapter myModuleAdapter, mModuleTypesAdapter;
    /*-------------------编辑状态下的新玩意-----------------*/
    private ModuleEditAdapter myModuleEditAdapter;//我的模块编辑状态下用的
    /**
     * showLayout and editLayout are swapped by startEdit and cancelEditState, so only one of them
     * is visible at a time.
     */
    private View showLayout, editLayout,
            searchView;
    /**
     * Both are captured in initTitle so the left title view can be switched between back and
     * cancel.
     */
    private View leftBack,leftCancel;
    private View mainLayout;
    private AppBarLayout mBarLayout;
    private RecyclerView mModuleTypeRecycler,mModuleEditTypeRecycler;
    /**
     * Pixel sizes of the tab strip and of a type header row, used to work out the bottom padding.
     */
    private int mTabHeight,mTypeHeight;
    //标签滑动控制
    private boolean tabInterceptTouchEventTag=false;
    private XTabLayout mTypeTab;
    /**
     * Keyed by module_type_id, with the type's header bean as value; SparseArray keeps keys
     * sorted, and tabs are added in that same order, so tab i matches valueAt(i) and
     * indexOfKey(typeId).
     */
    private final SparseArray<ModuleBean> mTypeArray=new SparseArray<>();//这个是模块类型位置的
    /**
     * Copies of the lists from the latest module change; mAllModules also goes to the search
     * screen and into the save request.
     */
    private final List<ModuleBean> mAllModules=new ArrayList<>();
    private final List<ModuleBean> mElseModules=new ArrayList<>();
    /**
     * Size returned by CollectionsModuleListWithType for the last type; zero or less means no
     * bottom padding.
     */
    private int mLastTypeCount=0;//保存最后一个标签下的模块数
    private GridLayoutManager mTypeManager;
    /*-----------标签部分需要个处理的特殊的------------*/
    private AppBarLayout mEditBarLayout;
    //标签滑动控制
    private boolean tabEditInterceptTouchEventTag=false;
    private XTabLayout mTypeEditTab;
    /**
     * Rebuilt from mTypeArray in startEdit, so the edit tabs use the same order as the show tabs.
     */
    private final SparseArray<ModuleBean> mEditTypeArray=new SparseArray<>();//这个是模块类型位置的
    private GridLayoutManager mEditTypeManager;
    /**
     * Built with myModuleEditAdapter as an extra argument, and it reports adds and deletes back to
     * this activity.
     */
    private ModuleEditAdapter elseModuleEditAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module_classify);
        mIdentityBean = BaseData.getInstance(this).getIdentity();
        mModuleUtils = ModuleUtils.getInstance(this);
        mModuleUtils.addOnHomeModuleChangeListener(this);
        mDragUtils=new DragImageUtils(this);
        initView();
        // The loader stays up until onHomeModuleChange or onRequestBooleanResult dismisses it.
        showLoad();
        // The listener is registered first so the change event produced by this request reaches
        // this activity.
        mModuleUtils.getLocaleModules(mIdentityBean,this,ModuleClassifyActivity.this);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Refreshes module messages on every resume; updates come back through
        // onHomeModuleMsgChange.
        mModuleUtils.updateModuleMsg(mIdentityBean);
    }

    @Override
    public void onDestroy() {
        // Unregisters so the ModuleUtils instance stops calling back into a destroyed activity.
        mModuleUtils.removeOnHomeModuleChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onIdentityChange(final IdentityBean identity) {
        // All lists here belong to the old identity, so the screen closes rather than reloading.
        finish();
    }

    private void initView(){
        Resources resources=getResources();
        mTabHeight=resources.getDimensionPixelOffset(R.dimen.module_tab_layout_height);
        mTypeHeight=resources.getDimensionPixelOffset(R.dimen.module_type_layout_height);
        mainLayout=findViewById(R.id.module_activity_main_layout);
        showLayout=findViewById(R.id.module_layout_show);
        editLayout=findViewById(R.id.module_layout_edit);
        mBarLayout=(AppBarLayout)findViewById(R.id.module_bar_layout);
        searchView=findViewById(R.id.text_search_new);
        // Clicks on the search entry are handled in onUnDoubleClick, which checks for its id.
        searchView.setOnClickListener(this);
        mTypeTab=(XTabLayout)findViewById(R.id.module_tabLayout);
        mTypeTab.setOnTabSelectedListener(new XTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(XTabLayout.Tab tab) {
                // Acts only on selections the user started from the tab strip; a tab.select() made
                // by the scroll listener leaves the flag false, so the list is not jumped back.
                if(tabInterceptTouchEventTag) {
                    // Collapses the app bar without animation and stops any fling, so the jump
                    // below is not overridden by leftover motion.
                    mBarLayout.setExpanded(false, false);
                    forceStopRecyclerViewScroll(mModuleTypeRecycler);
                    final int position=tab.getPosition();
                    // Only positions that exist in mTypeArray are looked up.
                    if(position<mTypeArray.size()){
                        ModuleBean bigModuleBean=mTypeArray.valueAt(position);
                        // module_index is the header's adapter position; an offset of 0 puts that
                        // header at the top of the list.
                        mTypeManager.scrollToPositionWithOffset(bigModuleBean.module_index, 0);
                    }
                }
            }

            @Override
            public void onTabUnselected(XTabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(XTabLayout.Tab tab) {

            }
        });
        findViewById(R.id.module_tabLayout_touch).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns false so the touch still reaches the tab layout; it only records that
                // the user is working the tabs.
                tabInterceptTouchEventTag=true;
                return false;
            }
        });
        //下面是模块的RecyclerView
        DefaultItemAnimator animator=new MDefaultItemAnimator();
        // A remove duration of 0 makes dropped items vanish at once when the list is replaced.
        animator.setRemoveDuration(0);
        View moduleLayout=findViewById(R.id.module_my_layout_new);
        TextView moduleTitle=(TextView)moduleLayout.findViewById(R.id.recycler_title);//标题看着也是一样的
        moduleTitle.setText(R.string.my_added);
        RecyclerView mTopRecycler=(RecyclerView)moduleLayout.findViewById(R.id.recycler_recycler);
        myModuleAdapter=new ModuleShowAdapter(this);
        mTopRecycler.setAdapter(myModuleAdapter);
        // The grid never scrolls itself and only shows its content at full height inside the page.
        mTopRecycler.setLayoutManager(new GridLayoutManager(this,MODULE_SPAN_COUNT){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        mTopRecycler.setItemAnimator(animator);
        mTopRecycler.setNestedScrollingEnabled(false);
        // This pool is also given to mModuleTypeRecycler; it keeps up to 50 module views (type 0)
        // and 5 header views (type 1).
        RecyclerView.RecycledViewPool pool=mTopRecycler.getRecycledViewPool();
        pool.setMaxRecycledViews(0,50);//0type是模块
        pool.setMaxRecycledViews(1,5);//1type是tab
        //每个模块选项下的模块列表
        mModuleTypeRecycler= (RecyclerView) findViewById(R.id.module_type_recycler);
        mModuleTypeRecycler.setRecycledViewPool(pool);
        mModuleTypesAdapter=new ModuleShowAdapter(this);
        mModuleTypeRecycler.setAdapter(mModuleTypesAdapter);
        mTypeManager=new GridLayoutManager(this,MODULE_SPAN_COUNT);
        // A module fills 1 of the 5 cells and anything else fills the whole row, so every type
        // header starts a new row. For example, a type with 7 modules takes a header row, then
        // rows of 5 and 2.
        mTypeManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (mModuleTypesAdapter.getItemViewType(position)==0){
                    return 1;
                }
                return MODULE_SPAN_COUNT;
            }
        });
        mModuleTypeRecycler.setLayoutManager(mTypeManager);
        DefaultItemAnimator tabAnimator=new MDefaultItemAnimator();
        tabAnimator.setRemoveDuration(0);
        mModuleTypeRecycler.setItemAnimator(tabAnimator);
        mModuleTypeRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Skips syncing while a tab-driven jump is in progress, so the tabs do not flicker
                // through each type passed.
                if(tabInterceptTouchEventTag){
                    return;
                }
                final int firstIndex=mTypeManager.findFirstVisibleItemPosition();
                // findFirstVisibleItemPosition gives -1 when nothing is laid out.
                if(firstIndex<0){
                    return;
                }
                List<ModuleBean> arrayList= mModuleTypesAdapter.getModuleBeans();
                ModuleBean mModuleBean=arrayList.get(firstIndex);
                int currentLabelIndex=mTypeTab.getSelectedTabPosition();
                // The first visible item's type id gives the tab index through the sorted map; the
                // null check below skips an index that has no tab.
                int scrollLabelIndex=mTypeArray.indexOfKey(mModuleBean.module_type_id);//按模块类型ID取标签索引
                if(scrollLabelIndex!=currentLabelIndex){
                    XTabLayout.Tab tab=mTypeTab.getTabAt(scrollLabelIndex);
                    if(tab!=null){
                        tab.select();
                    }
                }
            }
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {//新状态记录
                super.onScrollStateChanged(recyclerView, newState);
                // Once the user drags the list by hand, list scrolling drives the tabs again.
                if(newState==RecyclerView.SCROLL_STATE_DRAGGING&&tabInterceptTouchEventTag){
                    tabInterceptTouchEventTag=false;//手动拖动后，滚动重新联动标签
                }
            }
        });
        // The same title and recycler layout is reused for the editable list of the user's
        // modules.
        moduleLayout = findViewById(R.id.module_my_layout_edit);
        moduleTitle = (TextView) moduleLayout.findViewById(R.id.recycler_title);//标题看着也是一样的
        moduleTitle.setText(R.string.recently_used);
        RecyclerView eidtRecycler = (RecyclerView) moduleLayout.findViewById(R.id.recycler_recycler);
        // The activity is passed as the listener for add and delete callbacks.
        myModuleEditAdapter = new ModuleEditAdapter(this,this);
        eidtRecycler.setAdapter(myModuleEditAdapter);
        eidtRecycler.setLayoutManager(new GridLayoutManager(this, MODULE_SPAN_COUNT){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        eidtRecycler.setItemAnimator(new MDefaultItemAnimator());
        eidtRecycler.setNestedScrollingEnabled(false);
        // This pool is later shared with mModuleEditTypeRecycler, using the same size limits as
        // the show side.
        pool = eidtRecycler.getRecycledViewPool();
        pool.setMaxRecycledViews(0,50);//0type是模块
        pool.setMaxRecycledViews(1,5);//1type是tab
        //拖拽
        ItemTouchHelper mItemTouchHelper=new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                //四个方向都可拖拽，不可滑动
                return makeMovementFlags(ItemTouchHelper.DOWN | ItemTouchHelper.UP | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // The dragged item moves through swaps with each neighbour so the others shift by
                // one, which matches notifyItemMoved. Moving from 1 to 4 swaps (1,2), (2,3) and
                // (3,4): the item ends at 4, and the old 2 to 4 move up one place.
                int fromPosition = viewHolder.getAdapterPosition();//viewHolder原本位置
                int toPosition = target.getAdapterPosition();//target目标位置
                if (fromPosition < toPosition) {//如果原始位置低于目标位置，也就是把前面的拽到了后面
                    for (int replacePosition=fromPosition;replacePosition<toPosition;replacePosition++){
                        Collections.swap(myModuleEditAdapter.getModuleBeans(), replacePosition, replacePosition+1);//数据交换
                    }
                } else {//如果原始位置高于目标位置，也就是把后面的拽到了前面
                    for (int replacePosition=fromPosition;replacePosition>toPosition;replacePosition--){
                        Collections.swap(myModuleEditAdapter.getModuleBeans(), replacePosition, replacePosition-1);//数据交换，此处就是两个交换了
                    }
                }
                myModuleEditAdapter.notifyItemMoved(fromPosition, toPosition);
                return true;//返回true表示已交换位置
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {//没用上

            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                // When a drag starts, a floating image of the item is created and its holder is
                // marked as dragging; the idle callback at the end is ignored here.
                if (viewHolder instanceof ModuleBaseHolder && actionState!=ItemTouchHelper.ACTION_STATE_IDLE) {//非闲置状态便是被选中且处于拖拽状态
                    mDragUtils.newDragImage(viewHolder.itemView);
                    ((ModuleBaseHolder) viewHolder).setDragState(true);
                }
                super.onSelectedChanged(viewHolder, actionState);
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                // Called when a drag ends: the floating image is removed and the holder's drag
                // state is reset.
                mDragUtils.removeDragImage();
                if (viewHolder instanceof ModuleBaseHolder){
                    ((ModuleBaseHolder)viewHolder).setDragState(false);
                }
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                // Runs on every drawn drag frame so the floating image follows the item.
                mDragUtils.onDragItem(viewHolder.itemView);
            }
        });
        // The helper is attached only after its callback is fully defined.
        mItemTouchHelper.attachToRecyclerView(eidtRecycler);//最后再加到recyclerView上
        /*-----下面是编辑状态下模块的RecyclerView-----*/
        mEditBarLayout=(AppBarLayout)findViewById(R.id.module_edit_bar_layout);
        //这个是主要用来显示标签进行滚动的
        mTypeEditTab=(XTabLayout)findViewById(R.id.module_edit_tabLayout);
        // Mirrors the show tab listener, but drives the edit grid and its own app bar and flag.
        mTypeEditTab.setOnTabSelectedListener(new XTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(XTabLayout.Tab tab) {
                if(tabEditInterceptTouchEventTag) {
                    mEditBarLayout.setExpanded(false, false);
                    forceStopRecyclerViewScroll(mModuleEditTypeRecycler);
                    final int position=tab.getPosition();
                    if(position<mEditTypeArray.size()){
                        ModuleBean bigModuleBean=mEditTypeArray.valueAt(position);
                        mEditTypeManager.scrollToPositionWithOffset(bigModuleBean.module_index, 0);
                    }
                }
            }

            @Override
            public void onTabUnselected(XTabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(XTabLayout.Tab tab) {

            }
        });
        // Like the show overlay, it only flags the touch and lets the event through.
        findViewById(R.id.module_edit_tabLayout_touch).setOnTouchListener(new View.OnTouchListener() {//触摸标志变true
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                tabEditInterceptTouchEventTag=true;
                return false;
            }
        });
        mModuleEditTypeRecycler=(RecyclerView)findViewById(R.id.module_edit_type_recycler);
        // Shares the pool from the editable "my" grid.
        mModuleEditTypeRecycler.setRecycledViewPool(pool);
        elseModuleEditAdapter = new ModuleEditAdapter(this,this,myModuleEditAdapter);
        mModuleEditTypeRecycler.setAdapter(elseModuleEditAdapter);
        mEditTypeManager=new GridLayoutManager(this,MODULE_SPAN_COUNT);
        // Same span rule as the show grid: modules take one cell and headers take a full row.
        mEditTypeManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (elseModuleEditAdapter.getItemViewType(position)==0){
                    return 1;
                }
                return MODULE_SPAN_COUNT;
            }
        });
        mModuleEditTypeRecycler.setLayoutManager(mEditTypeManager);
        mModuleEditTypeRecycler.setItemAnimator(new MDefaultItemAnimator());
    }

    //停止惯性滚动
    public void forceStopRecyclerViewScroll(RecyclerView recyclerView) {
        // A synthetic ACTION_CANCEL at the current time is dispatched to the recycler so it stops
        // its fling.
        MotionEvent motionEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0);
        recyclerView.dispatchTouchEvent(motionEvent);
    }

    @Override
    protected void onActivityVisibleDisplayChange() {
        super.onActivityVisibleDisplayChange();
        // The padding is recomputed after the visible area changes; posting lets the new layout be
        // measured first.
        postUpdateModuleTypeRecyclerPadding(mModuleTypeRecycler);
    }
    private void postUpdateModuleTypeRecyclerPadding(final RecyclerView recycler){
        // Posting defers the work until after the current layout pass.
        recycler.post(new Runnable() {
            @Override
            public void run() {
                updateModuleTypeRecyclerPadding(recycler);
            }
        });
    }
    private void updateModuleTypeRecyclerPadding(RecyclerView recycler){
        // With no modules in the last type there is nothing to leave room for, so any old padding
        // is cleared.
        if(mLastTypeCount<=0){
            setModuleTypeRecyclerPaddingButtom(recycler,0);
            return;
        }
        // The height of one module cell is needed; until a child exists and has a measured height,
        // the method re-posts itself and tries again.
        View moudelView=ModuleShowAdapter.getModuleChildView(recycler);
        if(moudelView==null){
            postUpdateModuleTypeRecyclerPadding(recycler);
        }else{
            int moudelHeight=moudelView.getMeasuredHeight();
            if(moudelHeight>0){
                //剩余高度作为底部留白，使最后一个标签的模块也能滚到顶部
                int recyclerBottomPadding=mainLayout.getMeasuredHeight()-mTabHeight-(mTypeHeight+(((mLastTypeCount-1)/MODULE_SPAN_COUNT)+1)*moudelHeight);
                recyclerBottomPadding=Math.max(recyclerBottomPadding,0);
                setModuleTypeRecyclerPaddingButtom(recycler,recyclerBottomPadding);
            }else{
                postUpdateModuleTypeRecyclerPadding(recycler);
            }
        }
    }
    private void setModuleTypeRecyclerPaddingButtom(RecyclerView recycler,int buttom){
        // Only the bottom is changed; start and end padding are passed in as left and right.
        int paddingLeft = recycler.getPaddingStart();
        int paddingRight = recycler.getPaddingEnd();
        int paddingTop =recycler.getPaddingTop();
        recycler.setPadding(paddingLeft, paddingTop, paddingRight, buttom);
    }

    @Override
    public void onUnDoubleClick(View view) {
        if (view.getId() == R.id.text_search_new){
            // A snapshot copy of all modules is sent to the search screen under the key
            // IntentData.
            ArrayList<ModuleBean> arrayList = new ArrayList<>();
            arrayList.addAll(mAllModules);
            startActivity(new Intent(this,SearchModuleActivity.class).putExtra("IntentData", arrayList));
        }
    }


    //标题
    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_modules_edit);
        // The cancel view is captured before setDefaultBack replaces it, and the back view after,
        // so both can be swapped back in later.
        setTitleLeft(getString(R.string.str_cancel));
        leftCancel=getTitleBar().getLeftView();
        setDefaultBack();
        leftBack=getTitleBar().getLeftView();
        setTitleRight(R.string.str_manage);
    }
    @Override
    public void onBackPressed() {
        // In edit mode, back leaves editing instead of closing the screen.
        onClickLeft();
    }
    @Override
    public void onClickLeft() {
        if(mStateEdit) {//编辑状态的返回
            cancelEditState();
        }else{
            finish();
        }
    }
    @Override
    public void onClickRight() {
        if(mStateEdit){
            // An unchanged list leaves edit mode without a request and still shows the success
            // toast.
            if(ModuleBean.isListEquals(myModuleAdapter.getModuleBeans(), myModuleEditAdapter.getModuleBeans())){
                cancelEditState();
                toastSaveSuccess();
            }else{
                saveConfig();
            }
        }else{
            startEdit();
        }
    }
    private void saveConfig(){
        showLoad();
        ModuleRequestBean modulesBean=new ModuleRequestBean();
        // The request carries all modules, the edited "my" list with its ids, and the other
        // modules.
        modulesBean.allList.addAll(mAllModules);
        modulesBean.myList.addAll(myModuleEditAdapter.getModuleBeans());
        modulesBean.elseList.addAll(mElseModules);
        modulesBean.ids= ModuleBean.getModuleBeanIds(modulesBean.myList);
        ModuleUtils.setModuleConfig(this,mIdentityBean,modulesBean,this);
    }
    @Override
    public void onRequestObject(ModuleRequestBean modulesBean,String error) {
        dismissLoad();
        // A non-null bean leaves edit mode and applies its config locally, even if an error
        // message comes with it; a null bean keeps edit mode so the user can retry.
        if(modulesBean!=null){
            if(TextUtils.isEmpty(error)){
                toastSaveSuccess();
            }else{
                showMessage(error);
            }
            cancelEditState();
            mModuleUtils.resumeLocaleModuleConfig(mIdentityBean,modulesBean);
        }else{
            showMessage(error);
        }
    }
    private void startEdit(){
        mStateEdit=true;
        setTitleLeft(leftCancel);
        setTitleRight(R.string.str_save);
        showLayout.setVisibility(View.GONE);
        editLayout.setVisibility(View.VISIBLE);
        // The edit adapters are refreshed from what the show adapters hold now, so any earlier
        // unsaved edits are discarded.
        RecyclerUtil.updateRecycler(myModuleEditAdapter,myModuleEditAdapter.getModuleBeans(),myModuleAdapter.getModuleBeans());
        RecyclerUtil.updateRecycler(elseModuleEditAdapter,elseModuleEditAdapter.getModuleBeans(), mModuleTypesAdapter.getModuleBeans());
        int labelSize = mTypeArray.size();
        mEditTypeArray.clear();
        // The edit tabs and their map are rebuilt in mTypeArray order, so edit tab i matches
        // mEditTypeArray.valueAt(i).
        mTypeEditTab.removeAllTabs();
        for(int i=0; i<labelSize; i++){
            ModuleBean MoudelBean = mTypeArray.valueAt(i);
            String label = MoudelBean.module_type_name;
            mTypeEditTab.addTab(mTypeEditTab.newTab().setText(label));
            mEditTypeArray.put(MoudelBean.module_type_id, MoudelBean);
        }
    }
    private void cancelEditState(){
        mStateEdit=false;
        // The edit adapters keep their lists, but startEdit overwrites them the next time editing
        // starts.
        setTitleLeft(leftBack);
        setTitleRight(R.string.str_manage);
        showLayout.setVisibility(View.VISIBLE);
        editLayout.setVisibility(View.GONE);
    }
    @Override
    public void onHomeModuleChange(IdentityBean mIdentity, List<ModuleBean> allModules, List<ModuleBean> myModules, List<ModuleBean> elseEditModules, List<ModuleBean> elseModules) {
        // Ignores events that arrive while the screen is closing, and events for any other
        // identity.
        if(isFinishing()){
            return;
        }
        if(mIdentityBean.equals(mIdentity)){
            if(elseShowAll){
                searchView.setVisibility(View.VISIBLE);
            }
            dismissLoad();
            // Only the first nine are shown; for example, with 12 modules the sublist 0 to 9 is
            // used.
            if(myModules.size()>9){//我的模块最多显示9个
                RecyclerUtil.updateRecycler(myModuleAdapter,myModuleAdapter.getModuleBeans(),myModules.subList(0,9));
            }else{
                RecyclerUtil.updateRecycler(myModuleAdapter,myModuleAdapter.getModuleBeans(),myModules);
            }
            mAllModules.clear();
            mAllModules.addAll(allModules);
            mElseModules.clear();
            mElseModules.addAll(elseModules);
            // recyclerList is the same object as mAllModules, so anything
            // CollectionsModuleListWithType does to it also changes what search and save receive.
            // mSpareList is filled and then discarded.
            List<ModuleBean> recyclerList=mAllModules;
            SparseArray<List<ModuleBean>> mSpareList=new SparseArray<>();
            mTypeArray.clear();
            mLastTypeCount=ModuleUtils.CollectionsModuleListWithType(recyclerList, mSpareList, mTypeArray, null);
            RecyclerUtil.updateRecycler(mModuleTypesAdapter,mModuleTypesAdapter.getModuleBeans(),recyclerList);
            // Padding depends on mLastTypeCount and on measured cells, so it is recalculated after
            // the new list is laid out.
            postUpdateModuleTypeRecyclerPadding(mModuleTypeRecycler);
            int labelSize=mTypeArray.size();
            // Tabs are rebuilt in mTypeArray key order so the tab indexes match indexOfKey.
            mTypeTab.removeAllTabs();
            for(int i=0;i<labelSize;i++){
                ModuleBean MoudelBean=mTypeArray.valueAt(i);
                String label=MoudelBean.module_type_name;
                mTypeTab.addTab(mTypeTab.newTab().setText(label));
            }
        }
    }

    @Override
    public void onHomeModuleMsgChange(IdentityBean mIdentity) {
        if(isFinishing()){
            return;
        }
        if(mIdentityBean.equals(mIdentity)){
            // Only message badges are refreshed; the lists themselves are left as they are.
            myModuleAdapter.updateModuleMsg(mIdentity);
            mModuleTypesAdapter.updateModuleMsg(mIdentity);
        }
    }

    /**
     * This screen does not use top-module updates.
     */
    @Override
    public void onHomeTopModuleChange(IdentityBean mIdentity, List<ModuleBigBean> TopModulesConfig) {
        
    }

    /**
     * Index updates are not used here.
     */
    @Override
    public void onHomeModuleIndexUpdate(IdentityBean mIdentity, ModuleConfigBean moduleTypeBean) {

    }

    @Override
    public void onRequestBooleanResult(boolean success, String error) {
        // Ends the loader from the local module request; only a failure is reported.
        dismissLoad();
        if(!success) {
            showMessage(error);
        }
    }

    @Override
    public void onModuleAddResult(ModuleBean moduleBean, int index) {
        // The count before inserting is also the new item's position, and the list is capped at
        // nine to match the show grid.
        final int count=myModuleEditAdapter.getItemCount();
        if(count>=9){
            showMessage(getString(R.string.tips_max_add_modules,9));
        }else{
            myModuleEditAdapter.getModuleBeans().add(moduleBean);
            myModuleEditAdapter.notifyItemInserted(count);
            // Refreshes the source cell in the grouped list so its state reflects the add.
            elseModuleEditAdapter.notifyItemChanged(index);
        }
    }
    @Override
    public void onModuleDeleteResult(ModuleBean moduleBean, int editIndx, int addIndex) {
        // Removal goes by the index in the edit list; when no grouped list index is given, the
        // bean's position is looked up so that cell is refreshed too.
        myModuleEditAdapter.getModuleBeans().remove(editIndx);
        myModuleEditAdapter.notifyItemRemoved(editIndx);
        if(addIndex<0){
            addIndex=elseModuleEditAdapter.getModuleIndex(moduleBean);//我的编辑页被删除后，其他模块也要放回去
        }
        elseModuleEditAdapter.notifyItemChanged(addIndex);
    }
}
