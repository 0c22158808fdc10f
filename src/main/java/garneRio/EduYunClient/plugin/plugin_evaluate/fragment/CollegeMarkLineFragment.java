/*
 * Shows a school's admission score lines, filtered by province and category. newInstance stores a
 * SchoolLib, and onCreateView builds a PointLineRequest from its id, sets up the views and calls
 * initData. A successful response refills the list the adapter shares and copies the returned
 * province and type ids back into the request. It also updates the two filter labels and keeps the
 * response as the source of the filter menus. Tapping a filter opens a FloatPopWindow of names.
 * Choosing one writes the matching id into the request and calls initData again. The host must be
 * a CollegeDetailsActivity, which supplies showMessage and the title bar that anchors the menus.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.plugin.plugin_evaluate.CollegeDetailsActivity;
import garneRio.EduYunClient.plugin.plugin_evaluate.adapter.FractionallineAdapter;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.PointLineResult;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.SchoolListResult;
import garneRio.EduYunClient.plugin.plugin_evaluate.request_bean.PointLineRequest;
import garneRio.EduYunClient.plugin.plugin_live.interfaces.CallBackStr;
import garneRio.EduYunClient.util.ListUtil;
import garneRio.EduYunClient.view.FloatPopWindow;

//录取分数线
public class CollegeMarkLineFragment extends Fragment implements View.OnClickListener {
    private RecyclerView markline_recy;
    /**
     * The adapter holds this same list object, so it is cleared and refilled in place rather than
     * replaced.
     */
    private List<PointLineResult.PointLine> list = new ArrayList<>();
    private FractionallineAdapter fractionallineAdapter;
    private View left_layout;
    private TextView markline_left;
    private View right_layout;
    private TextView markline_right;
    /**
     * Last successful response; its province and type lists feed the filter menus.
     */
    private PointLineResult result;
    /**
     * Reused across requests, so each new request keeps the province and type ids from the last
     * response or choice.
     */
    private PointLineRequest pointLineRequest;
    private CollegeDetailsActivity context;
    private TextView nodata;
    private SchoolListResult.SchoolLib schoolLib;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to any other activity type throws ClassCastException here.
        this.context = (CollegeDetailsActivity) context;
    }

    public static CollegeMarkLineFragment newInstance(SchoolListResult.SchoolLib schoolLib) {
        Bundle args = new Bundle();
        args.putSerializable("college_data", schoolLib);
        CollegeMarkLineFragment fragment = new CollegeMarkLineFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_college_major_view,container,false);
        // Expects the arguments set by newInstance.
        schoolLib = (SchoolListResult.SchoolLib) getArguments().getSerializable("college_data");
        pointLineRequest = new PointLineRequest();
        pointLineRequest.id = schoolLib.id;
        // initView must run before initData, because the response callback writes to the labels,
        // the list and the adapter.
        initView(view);
        initData();
        return view;
    }

    private void initData() {
        PointLineResult.getPointLine(getContext(), pointLineRequest, new PointLineResult.onPointLineListener() {
            @Override
            public void onPointLine(PointLineResult bean, long status, String error) {
                if(bean != null){
                    // Only a positive status counts as success. Otherwise the server's reason is
                    // shown and the list is left unchanged.
                    if (status>0){
                        result = bean;
                        if (!ListUtil.isEmpty(list)) {
                            list.clear();
                        }
                        // addAll needs bean.list to be non-null.
                        list.addAll(bean.list);
                        // The ids the server used are written back. For example, after only the
                        // category is changed, the next request still carries the current
                        // province.
                        pointLineRequest.province_id = bean.province_id;
                        pointLineRequest.type_id = bean.type_id;
                        // A label is updated only when the response carries a non-empty name, so
                        // an empty name keeps the previous text.
                        if (!TextUtils.isEmpty(bean.province_name)){
                            markline_left.setText(bean.province_name);
                        }
                        if (!TextUtils.isEmpty(bean.type_name)){
                            markline_right.setText(bean.type_name);
                        }
                        if (ListUtil.isEmpty(bean.list)){
                            markline_recy.setVisibility(View.GONE);
                            nodata.setVisibility(View.VISIBLE);
                        }else {
                            nodata.setVisibility(View.GONE);
                            markline_recy.setVisibility(View.VISIBLE);
                        }
                    }else {
                        context.showMessage(bean.reason);
                    }
                }else {
                    // A null bean means the request itself failed, so the error text is shown
                    // instead.
                    context.showMessage(error);
                }
                // Runs for every outcome. After a failure it only redraws the unchanged list.
                fractionallineAdapter.notifyDataSetChanged();
            }
        });
    }

    private void initView(View view) {
        left_layout = view.findViewById(R.id.college_province_layout);
        markline_left = (TextView) view.findViewById(R.id.college_province_tv);
        right_layout = view.findViewById(R.id.college_science_layout);
        markline_right = (TextView) view.findViewById(R.id.college_science_tv);
        markline_recy = (RecyclerView) view.findViewById(R.id.markline_recycler);
        nodata = (TextView) view.findViewById(R.id.nodata_markline);
        left_layout.setOnClickListener(this);
        right_layout.setOnClickListener(this);
        markline_recy.setLayoutManager(new LinearLayoutManager(getContext()));
        fractionallineAdapter = new FractionallineAdapter(getContext(),list);
        markline_recy.setAdapter(fractionallineAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.college_province_layout:
                // A menu opens only after a response has supplied options for it. Before that,
                // taps do nothing.
                if (result!=null&&!ListUtil.isEmpty(result.province)) {
                    showPop(true);
                }
                break;
            case R.id.college_science_layout:
                if (result!=null&&!ListUtil.isEmpty(result.type)) {
                    showPop(false);
                }
                break;
        }
    }

    /**
     * Both name lists are built on every call, though only one is shown. A choice is matched back
     * to its SDEnum by name. The first equal name supplies the id; if none matches, the id is
     * unchanged but the request is still sent again.
     */
    private void showPop(boolean isProvince) {
        List<String> stringList_prov = new ArrayList<>();
        List<String> stringList_type = new ArrayList<>();
        if (result!=null) {
            for (SDEnum sp : result.province) {
                stringList_prov.add(sp.name);
            }
            for (SDEnum sp : result.type) {
                stringList_type.add(sp.name);
            }
        }
        if (isProvince){
            // The label's current text is passed to the menu along with the names and a title.
            final FloatPopWindow floatPopWindow_prov = new FloatPopWindow((Activity) getContext(), stringList_prov, (String) markline_left.getText(),getString(R.string.str_choice_province));
            floatPopWindow_prov. setCallBackStr(new CallBackStr() {
                @Override
                public void callBack(String s) {
                    //遍历集合中的数据与选择的数据相同者提取id
                    for (SDEnum sde : result.province) {
                        if (sde.name.equals(s)) {
                            pointLineRequest.province_id = (int) sde.id;
                            break;
                        }
                    }
                    // The label turns orange and gets the down-arrow icon. Its text is not changed
                    // here; it is replaced when the new response returns a province_name.
                    markline_left.setTextColor(getResources().getColor(R.color.orange));
                    markline_left.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.choice_down, 0);
                    //重新请求数据
                    initData();
                    floatPopWindow_prov.dismiss();
                }
            });
            // The menu drops down from the host activity's title bar rather than from the tapped
            // layout.
            floatPopWindow_prov.showAsDropDown(context.getTitleBar());
        }else {
            final FloatPopWindow floatPopWindow_type = new FloatPopWindow((Activity) getContext(), stringList_type, (String) markline_right.getText(),getString(R.string.str_choice_category));
            floatPopWindow_type.setCallBackStr(new CallBackStr() {
                @Override
                public void callBack(String s) {
                    //遍历集合中的数据与选择的数据相同者提取id
                    for (SDEnum sde : result.type) {
                        if (sde.name.equals(s)) {
                            pointLineRequest.type_id = (int) sde.id;
                            break;
                        }
                    }
                    // The same marking applies to the category label, whose text comes from the
                    // next response's type_name.
                    markline_right.setTextColor(getResources().getColor(R.color.orange));
                    markline_right.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.choice_down, 0);
                    //重新请求数据
                    initData();
                    floatPopWindow_type.dismiss();
                }
            });
            floatPopWindow_type.showAsDropDown(context.getTitleBar());
        }
    }
}
