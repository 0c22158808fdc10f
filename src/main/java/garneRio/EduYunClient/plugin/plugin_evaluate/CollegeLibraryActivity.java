/*
 * Lists colleges with pull-to-refresh, cursor-based load-more and four filter dropdowns (area,
 * type, education level, nature). One request object carries the user identity, the four filter
 * ids and the paging cursor; onCreate fills the identity, builds the views, then asks for the
 * filter options and the first page. The filter options arrive in getData, which copies their ids
 * into the request and keeps the entity for the dropdowns. Every refresh, load-more or filter
 * choice edits the request and calls getList, which either replaces or extends the list the
 * adapter displays.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.plugin.plugin_evaluate.adapter.CollegeListAdapter;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.SchoolLibFilterEntity;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.SchoolListResult;
import garneRio.EduYunClient.plugin.plugin_evaluate.request_bean.SchoolLibRequest;
import garneRio.EduYunClient.plugin.plugin_live.db.teacher.OnResultListener;
import garneRio.EduYunClient.plugin.plugin_live.interfaces.CallBackStr;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ListUtil;
import garneRio.EduYunClient.view.FloatPopWindow;

public class CollegeLibraryActivity extends BaseTitleActivity {
    private RecyclerView college_list;
    /**
     * The filter labels; their current text is passed to the dropdown as the present choice and is
     * replaced by the chosen name.
     */
    private TextView area_rb,type_rb,level_rb,attribute_rb,college_nodata;
    /**
     * Filter options from getData; null until that succeeds, in which case showPop builds empty
     * choice lists.
     */
    private SchoolLibFilterEntity entity;
    private XRefreshView refreshView;
    /**
     * The adapter holds this same list object, so it is cleared and filled in place, followed by
     * notifyDataSetChanged, and never reassigned.
     */
    private List<SchoolListResult.SchoolLib> list=new ArrayList<>();
    /**
     * Shared by every list request; getList sends whatever filter ids and cursor it holds at call
     * time.
     */
    private SchoolLibRequest schoolLibRequest=new SchoolLibRequest();
    private CollegeListAdapter mAdapter;
    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle(R.string.str_institutional_repository);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_college_library);
        BaseData data = BaseData.getInstance(this);
        schoolLibRequest.class_id=data.getIdentity().class_id;
        schoolLibRequest.school_id=data.getIdentity().school_id;
        schoolLibRequest.user_type=data.getIdentity().user_type;
        schoolLibRequest.uid=data.uid;
        initView();
        getData();
        // getList is not made to wait for getData, so the first page uses the filter ids the
        // request holds unless getData's result has already arrived.
        getList(false);
    }

    /**
     * isLoadMore picks between replacing and appending. An empty result on a first page shows the
     * no-data label; an empty result on load-more keeps the list visible and adds nothing.
     */
    private void getList(final boolean isLoadMore) {
        // Both the header and footer indicators are stopped when the request is sent, not when its
        // result arrives.
        refreshView.stopLoadMore();
        refreshView.stopRefresh();
        SchoolListResult.getCollegeListData(this, schoolLibRequest, new OnResultListener<SchoolListResult>() {
            @Override
            public void onResult(SchoolListResult result, String message) {
                if(null!=result){
                    if(ListUtil.isEmpty(result.list) && !isLoadMore){
                        refreshView.setVisibility(View.GONE);
                        college_nodata.setVisibility(View.VISIBLE);
                    }else {
                        refreshView.setVisibility(View.VISIBLE);
                        college_nodata.setVisibility(View.GONE);
                        // Only a first-page result replaces the items; a load-more result is
                        // appended after them.
                        if(!isLoadMore){
                            if(!ListUtil.isEmpty(list))
                             list.clear();
                        }
                        list.addAll(result.list);
                    }
                }else {
                    showMessage(message);
                }
                // Called on failure too, which simply redraws the unchanged list.
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    private void initView() {
        college_nodata = (TextView) findViewById(R.id.college_nodata);
        college_list = (RecyclerView) findViewById(R.id.edu_school_recy);
        area_rb = (TextView) findViewById(R.id.area_rb);
        type_rb = (TextView) findViewById(R.id.type_rb);
        level_rb = (TextView) findViewById(R.id.education_rb);
        attribute_rb = (TextView) findViewById(R.id.nature_rb);
        refreshView = (XRefreshView) findViewById(R.id.edu_rf);
        area_rb.setOnClickListener(mUnDoubleClickListener);
        type_rb.setOnClickListener(mUnDoubleClickListener);
        level_rb.setOnClickListener(mUnDoubleClickListener);
        attribute_rb.setOnClickListener(mUnDoubleClickListener);
        refreshView.setPullLoadEnable(true);
        refreshView.setPullRefreshEnable(true);
        refreshView.setCustomHeaderView(HostImpl.getHostInterface(this).getRefreshViewHeader());
        refreshView.setCustomFooterView(HostImpl.getHostInterface(this).getRefreshViewFooter());
        // Lets the refresh view watch the RecyclerView's scroll position when deciding on
        // pull-down and pull-up.
        refreshView.setNestedScrollView(college_list);
        college_list.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new CollegeListAdapter(this, list);
        college_list.setAdapter(mAdapter);
        refreshView.setXRefreshViewListener(new XRefreshView.XRefreshViewListener() {
            @Override
            public void onRefresh() {
                // reload from the first page and replace the current items
                schoolLibRequest.last_order_id=0;
                getList(false);
            }

            @Override
            public void onLoadMore() {
                // The cursor is the order_id of the last loaded item; with no items there is
                // nothing to continue from.
                if(ListUtil.isEmpty(list)){
                    refreshView.stopLoadMore();
                    return;
                }
                // With 20 items loaded, the order_id of the 20th becomes the cursor and the next
                // page is requested after it.
                schoolLibRequest.last_order_id=list.get(list.size()-1).order_id;
                getList(true);
            }

            @Override
            public void onHeaderMove(double headerMovePercent, int offsetY) {

            }
        });
    }
    private void getData(){
        SchoolLibFilterEntity.getSchoolList(this, schoolLibRequest, new OnResultListener<SchoolLibFilterEntity>() {
            @Override
            public void onResult(SchoolLibFilterEntity result, String message) {
                if(null!=result){
                    // The ids returned with the filter options become the request's starting
                    // filter values.
                    schoolLibRequest.type_id=result.type_id;
                    schoolLibRequest.area_id=result.area_id;
                    schoolLibRequest.attribute_id=result.attribute_id;
                    schoolLibRequest.level_id=result.level_id;

                    entity = result;
                }else {
                    showMessage(message);
                }
            }
        });
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View view) {
                switch (view.getId()){
                    case R.id.area_rb:
                        showPop(0);
                        break;
                    case R.id.type_rb:
                        showPop(1);
                        break;
                    case R.id.education_rb:
                        showPop(2);
                        break;
                    case R.id.nature_rb:
                        showPop(3);
                        break;
                }
            }
        };
    }

    /**
     * Builds the name lists of all four filters on each call, then opens only the dropdown chosen
     * by index.
     */
    private void showPop(int index) {
        List<String> list1_area=new ArrayList<>();
        List<String> list2_area=new ArrayList<>();
        List<String> list3_area=new ArrayList<>();
        List<String> list4_area=new ArrayList<>();
        if(null!=entity) {
            for (SDEnum sdEnum : entity.area) {
                list1_area.add(sdEnum.name);
            }
            for (SDEnum sdEnum : entity.type) {
                list2_area.add(sdEnum.name);
            }
            for (SDEnum sdEnum : entity.level) {
                list3_area.add(sdEnum.name);
            }
            for (SDEnum sdEnum : entity.attribute) {
                list4_area.add(sdEnum.name);
            }
        }
        FloatPopWindow floatPopWindow;
        switch (index) {
            case 0:
                // The label's present text is passed as the current choice, along with the
                // dropdown's heading text.
                floatPopWindow = new FloatPopWindow(this, list1_area, (String) area_rb.getText(), getString(R.string.str_choice_area));
                floatPopWindow.setCallBackStr(new CallBackStr() {
                    @Override
                    public void callBack(String str) {
                        // The chosen name is mapped back to its id by a linear search, with the
                        // first match winning; a match resets the cursor to 0 and reloads the
                        // first page, while no match leaves the request unchanged and sends
                        // nothing.
                        for (SDEnum sdEnum : entity.area) {
                            if (sdEnum.name.equals(str)) {
                                schoolLibRequest.area_id = (int) sdEnum.id;
                                schoolLibRequest.last_order_id=0;
                                getList(false);
                                break;
                            }
                        }
                        // The label shows the chosen name and the highlight colour whether or not
                        // a matching id was found.
                        area_rb.setText(str);
                        area_rb.setTextColor(getResources().getColor(R.color.orange_button_normal));
                        area_rb.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.choice_down), null);
                        floatPopWindow.dismiss();
                    }
                });
                // Each dropdown opens anchored below the title bar.
                floatPopWindow.showAsDropDown(getTitleBar());
                break;
            case 1:
                // Same flow as the area case, for the type filter.
                floatPopWindow = new FloatPopWindow(this, list2_area, (String) type_rb.getText(), getString(R.string.str_choose_type));
                floatPopWindow.setCallBackStr(new CallBackStr() {
                    @Override
                    public void callBack(String str) {
                        for (SDEnum sdEnum : entity.type) {
                            if (sdEnum.name.equals(str)) {
                                schoolLibRequest.type_id = (int) sdEnum.id;
                                schoolLibRequest.last_order_id=0;
                                getList(false);
                                break;
                            }
                        }
                        type_rb.setText(str);
                        type_rb.setTextColor(getResources().getColor(R.color.orange_button_normal));
                        type_rb.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.choice_down), null);
                        floatPopWindow.dismiss();
                    }
                });
                floatPopWindow.showAsDropDown(getTitleBar());
                break;
            case 2:
                // Same flow, for the education level filter held in level_id.
                floatPopWindow = new FloatPopWindow(this, list3_area, (String) level_rb.getText(), getString(R.string.select_education_level));
                floatPopWindow.setCallBackStr(new CallBackStr() {
                    @Override
                    public void callBack(String str) {
                        for (SDEnum sdEnum : entity.level) {
                            if (sdEnum.name.equals(str)) {
                                schoolLibRequest.level_id = (int) sdEnum.id;
                                schoolLibRequest.last_order_id=0;
                                getList(false);
                                break;
                            }
                        }
                        level_rb.setText(str);
                        level_rb.setTextColor(getResources().getColor(R.color.orange_button_normal));
                        level_rb.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.choice_down), null);
                        floatPopWindow.dismiss();
                    }
                });
                floatPopWindow.showAsDropDown(getTitleBar());
                break;
            case 3:
                // Same flow, for the nature filter held in attribute_id.
                floatPopWindow = new FloatPopWindow(this, list4_area, (String) attribute_rb.getText(), getString(R.string.select_the_nature_of_the_school));
                floatPopWindow.setCallBackStr(new CallBackStr() {
                    @Override
                    public void callBack(String str) {
                        for (SDEnum sdEnum : entity.attribute) {
                            if (sdEnum.name.equals(str)) {
                                schoolLibRequest.attribute_id = (int) sdEnum.id;
                                // Resetting the cursor makes the reload start from the first page
                                // of the newly filtered results.
                                schoolLibRequest.last_order_id=0;
                                getList(false);
                                break;
                            }
                        }
                        attribute_rb.setText(str);
                        attribute_rb.setTextColor(getResources().getColor(R.color.orange_button_normal));
                        attribute_rb.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.choice_down), null);
                        floatPopWindow.dismiss();
                    }
                });
                floatPopWindow.showAsDropDown(getTitleBar());
                break;
        }
    }
}
