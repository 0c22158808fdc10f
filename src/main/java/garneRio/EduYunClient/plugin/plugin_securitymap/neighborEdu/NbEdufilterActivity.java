/*
 * Lets the user pick filters for education listings around a map point and runs list searches with
 * them. onCreate reads the intent and builds the views. It then copies the shared NbEdufilterData
 * instance into a private TempFilterData working copy, which every tap and popup choice edits.
 * Option lists come from NbEdufilterSelectionData, requested again on every resume, and feed
 * cascading popups: section, then grade, then subject. The search button queries NbEduListData
 * with the working copy. The right title button writes the copy and the shown labels back to the
 * shared instance, while the left button finishes without writing.
 */
package garneRio.EduYunClient.plugin.plugin_securitymap.neighborEdu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class NbEdufilterActivity extends BaseTitleActivity {
    /**
     * Map point read from the "center" extra; it is sent with every list request and handed to the
     * adapter with the results.
     */
    public LatLng centerPoint;
    /**
     * Set from the "showlist" extra. When true, the search panel starts open and nothing loads
     * until search is tapped; when false, the list loads at once. It also picks the title text.
     */
    boolean showList = false;

    //数据请求类
    private NbEdufilterData filter_data;
    /**
     * Created in initData, so requestDataWithFilter can only run after initData.
     */
    private NbEduListData mData;

    //界面
    private NbEduListAdapter mAdapter;
    /**
     * Labels of the three extra selectors, whose meaning follows filter_type. For type 1 they show
     * the lists built from category types 1, 4 and 5; for type 0 the same views show those built
     * from category types 6, 2 and 3.
     */
    private TextView cert, method, size;
    private TextView dis_500m_text, dis_1km_text, dis_2km_text, dis_5km_text, dis_10km_text, filter_gov, filter_all, filter_teacher;
    private TextView rank, grade, subject;
    /**
     * Caption of the toggle for the control panel; every place that shows or hides control also
     * swaps this text between open and close.
     */
    private TextView filter_control;
    /**
     * filterPanel holds the extra selectors and is hidden whenever filter_type is 2; control is
     * the collapsible search panel, collapsed after each successful search.
     */
    private LinearLayout filterPanel, control;
    /**
     * Shown only when a search returns an empty list.
     */
    private LinearLayout noList;
    private EditText searchText;
    private View line_all, line_teacher, line_gov;
    private RelativeLayout rank_panel, grade_panel, subject_panel, cert_panel, method_panel, size_panel;
    private ListView mListView;
    //筛选下拉
    SelectPopNbEdufilter selectPop;
    /**
     * Request helper, created on the first requestFilterEnum and reused after that.
     */
    NbEdufilterSelectionData filterSelection;
    /**
     * Section, grade and subject entries: type 1 are sections, type 2 grades and type 3 subjects,
     * each linked to its parent's id by par_id. It is null until the first successful enum
     * request, and that gates the section, grade and subject panels.
     */
    List<NbEdufilterSelectionData.TypeEnum> T_List;
    /**
     * Categories whose names become popup titles and the placeholder labels of the extra
     * selectors; null until loaded.
     */
    List<NbEdufilterSelectionData.Category> C_List;
    /**
     * Option items, each with a category type from 1 to 6, a display name and the enum_value
     * stored into the working copy when picked.
     */
    List<NbEdufilterSelectionData.Item> I_List;

    /**
     * Option names handed to the popups. enum_rank, enum_grade and enum_subject come from T_List,
     * the other six from I_List; each list is created once, then cleared and refilled in place.
     */
    List<String> enum_rank;
    List<String> enum_grade;
    List<String> enum_subject;
    List<String> enum_cert;
    List<String> enum_mode;
    List<String> enum_size;
    List<String> enum_sex;
    List<String> enum_age;
    List<String> enum_per;

    //临时存储选取的筛选条件
    private TempFilterData mTempFilterData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: showList must be read before initView picks the panel state, the views
        // must exist before initFilter writes to them, and initFilter must fill mTempFilterData
        // and filter_data before initData can start a request.
        getIntentdata();

        setContentView(R.layout.activity_neighboredu_filter);
        initView();
        initFilter();
        initData();
    }

    @Override
    public void initTitle() {
        // The right image is the confirm action handled by onClickRight; the middle title depends
        // on showList.
        setDefaultBack();
        setTitleRightImage(R.drawable.map_icon);
        if (!showList) {
            setTitleMiddle(R.string.str_nearby_education);
        } else {
            setTitleMiddle(R.string.str_screen);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Enums are fetched on each resume, so the option lists and category titles are rebuilt
        // from a fresh response whenever the screen comes back to the front.
        requestFilterEnum();
    }

    @Override
    public void onClickLeft() {
        // Back reports RESULT_OK with an empty intent and never calls savefilterData, so
        // working-copy edits are dropped and the shared filter stays unchanged.
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    public void onClickRight() {
        Intent intent = new Intent();
        // setfilterData runs first: it turns the chosen section, grade and subject into types and
        // reads the search box. Text typed without tapping search is therefore still saved.
        setfilterData();
        savefilterData();

        setResult(RESULT_OK, intent);
        finish();
    }

    private void initFilter() {
        // Copying field by field means later edits touch only mTempFilterData until savefilterData
        // copies them back.
        filter_data = NbEdufilterData.getInstance();
        mTempFilterData = new TempFilterData();
        mTempFilterData.context = filter_data.context;
        mTempFilterData.radius = filter_data.radius;
        mTempFilterData.filter_type = filter_data.filter_type;
        mTempFilterData.types = filter_data.types;
        mTempFilterData.validation_info = filter_data.validation_info;
        mTempFilterData.year = filter_data.year;
        mTempFilterData.gender = filter_data.gender;
        mTempFilterData.teacher_count = filter_data.teacher_count;
        mTempFilterData.teaching_mode = filter_data.teaching_mode;
        mTempFilterData.rank = filter_data.rank;
        mTempFilterData.grade = filter_data.grade;
        mTempFilterData.subject = filter_data.subject;

        // Highlights follow the saved state: the tab by filter_type and the distance by radius in
        // meters. A radius other than the five listed leaves every distance label as laid out.
        setColor(filter_data.filter_type);
        if (filter_data.radius == 500) {
            setDisTextColor(0);
        } else if (filter_data.radius == 1000) {
            setDisTextColor(1);
        } else if (filter_data.radius == 2000) {
            setDisTextColor(2);
        } else if (filter_data.radius == 5000) {
            setDisTextColor(3);
        } else if (filter_data.radius == 10000) {
            setDisTextColor(4);
        }
        searchText.setText(filter_data.context);

        // initView hid filterPanel; here it opens again for types 0 and 1. requestFilterEnum may
        // also open it later.
        if (filter_data.filter_type == 2) {
            filterPanel.setVisibility(View.GONE);
        } else {
            filterPanel.setVisibility(View.VISIBLE);
        }
        // Labels come back from seletedMap. Passing false restores the extra labels only, without
        // resetting the working copy's extra values.
        setFilterSelection();
        setExtraFilterSelection(false);
    }

    /**
     * 返回前保存临时的筛选数据
     */
    private void savefilterData() {
        // Copies every working field back to the shared filter, then records the shown label texts
        // so setFilterSelection and setExtraFilterSelection can restore them next time.
        filter_data.types = mTempFilterData.types;
        filter_data.context = mTempFilterData.context;
        filter_data.filter_type = mTempFilterData.filter_type;
        filter_data.radius = mTempFilterData.radius;
        filter_data.validation_info = mTempFilterData.validation_info;
        filter_data.year = mTempFilterData.year;
        filter_data.gender = mTempFilterData.gender;
        filter_data.teacher_count = mTempFilterData.teacher_count;
        filter_data.teaching_mode = mTempFilterData.teaching_mode;
        filter_data.rank = mTempFilterData.rank;
        filter_data.grade = mTempFilterData.grade;
        filter_data.subject = mTempFilterData.subject;

        // The map is created on the first save and cleared on later ones, so labels under keys 4
        // to 6 from an earlier save vanish once the type is 2.
        if (filter_data.seletedMap == null) {
            filter_data.seletedMap = new HashMap<>();
        } else {
            filter_data.seletedMap.clear();
        }

        // Keys 1 to 3 hold the section, grade and subject labels; keys 4 to 6 hold the cert,
        // method and size labels and are written only for types 0 and 1.
        filter_data.seletedMap.put(1, rank.getText().toString());
        filter_data.seletedMap.put(2, grade.getText().toString());
        filter_data.seletedMap.put(3, subject.getText().toString());

        if (filter_data.filter_type != 2) {
            filter_data.seletedMap.put(4, cert.getText().toString());
            filter_data.seletedMap.put(5, method.getText().toString());
            filter_data.seletedMap.put(6, size.getText().toString());
        }
    }

    /**
     * 搜索前临时保存筛选条件
     */
    private void setfilterData() {
        // types carries only the deepest chosen level, as a decimal string. With rank 3, grade 12
        // and subject 0 it becomes "12"; with all three at 0 it stays empty.
        String mtype = "";
        if (mTempFilterData.subject != 0) {
            mtype += mTempFilterData.subject;
        } else if (mTempFilterData.grade != 0) {
            mtype += mTempFilterData.grade;
        } else if (mTempFilterData.rank != 0) {
            mtype += mTempFilterData.rank;
        }
        mTempFilterData.types = mtype;
        // Search text is trimmed before it is sent or saved.
        mTempFilterData.context = searchText.getText().toString().trim();
    }

    private void getIntentdata() {
        Intent intent = getIntent();
        // getParcelableExtra returns null when no "center" extra was put.
        centerPoint = intent.getParcelableExtra("center");
        showList = intent.getBooleanExtra("showlist", false);
    }

    private void initData() {
        mData = new NbEduListData();
        // With showlist the list stays empty until search is tapped; otherwise a load starts at
        // once with the restored filters.
        if (!showList) {
            showLoad();
            requestDataWithFilter();
        }
    }

    private void setExtraEnumData() {
        // Each list is created once, then cleared, so a later enum response replaces its contents
        // instead of appending to them.
        if (enum_cert == null) {
            enum_cert = new ArrayList<>();
        } else {
            enum_cert.clear();
        }
        if (enum_age == null) {
            enum_age = new ArrayList<>();
        } else {
            enum_age.clear();
        }
        if (enum_sex == null) {
            enum_sex = new ArrayList<>();
        } else {
            enum_sex.clear();
        }
        if (enum_mode == null) {
            enum_mode = new ArrayList<>();
        } else {
            enum_mode.clear();
        }
        if (enum_size == null) {
            enum_size = new ArrayList<>();
        } else {
            enum_size.clear();
        }
        if (enum_per == null) {
            enum_per = new ArrayList<>();
        } else {
            enum_per.clear();
        }
        // Items are sorted by type: 1 into enum_cert, 2 enum_age, 3 enum_sex, 4 enum_mode, 5
        // enum_size and 6 enum_per; items of any other type are skipped.
        if (I_List != null) {
            for (int i = 0, size = I_List.size(); i < size; i++) {
                switch (I_List.get(i).type) {
                    case 1:
                        enum_cert.add(I_List.get(i).name);
                        break;
                    case 2:
                        enum_age.add(I_List.get(i).name);
                        break;
                    case 3:
                        enum_sex.add(I_List.get(i).name);
                        break;
                    case 4:
                        enum_mode.add(I_List.get(i).name);
                        break;
                    case 5:
                        enum_size.add(I_List.get(i).name);
                        break;
                    case 6:
                        enum_per.add(I_List.get(i).name);
                        break;
                }
            }
        }
    }

    private void setFilterSelection() {
        // Each label takes its saved text when its key exists, otherwise its default caption; with
        // no map at all, all three get the defaults.
        if (filter_data != null && filter_data.seletedMap != null) {
            if (filter_data.seletedMap.containsKey(1)) {
                rank.setText(filter_data.seletedMap.get(1));
            } else {
                rank.setText(R.string.str_learning_section);
            }
            if (filter_data.seletedMap.containsKey(2)) {
                grade.setText(filter_data.seletedMap.get(2));
            } else {
                grade.setText(R.string.str_grade);
            }
            if (filter_data.seletedMap.containsKey(3)) {
                subject.setText(filter_data.seletedMap.get(3));
            } else {
                subject.setText(R.string.str_subject);
            }
        } else {
            rank.setText(R.string.str_learning_section);
            grade.setText(R.string.str_grade);
            subject.setText(R.string.str_subject);
        }
    }

    private void setExtraFilterSelection(boolean isInit) {
        // true is used when a type tab is tapped. The extra values go back to year 0, gender 2,
        // teacher_count 0, teaching_mode 2 and validation_info 0, and the labels take category
        // names as placeholders.
        if (isInit) {
            mTempFilterData.year = 0;
            mTempFilterData.gender = 2;
            mTempFilterData.teacher_count = 0;
            mTempFilterData.teaching_mode = 2;
            mTempFilterData.validation_info = 0;
            // If categories have not loaded, the values still reset but the three labels keep
            // their old text.
            if(C_List!=null){
                // Type 1 labels take category types 1, 4 and 5; type 0 takes 6, 2 and 3. These
                // pairings match the popups that the cert, method and size panels open in the
                // click handler.
                if(mTempFilterData.filter_type==1){
                    for (NbEdufilterSelectionData.Category category:C_List){
                        if(category.type==1){
                            cert.setText(category.name);
                        }
                        if(category.type==4){
                            method.setText(category.name);
                        }
                        if(category.type==5){
                            size.setText(category.name);
                        }
                    }
                }else if(mTempFilterData.filter_type==0){
                    for (NbEdufilterSelectionData.Category category:C_List){
                        if(category.type==6){
                            cert.setText(category.name);
                        }
                        if(category.type==2){
                            method.setText(category.name);
                        }
                        if(category.type==3){
                            size.setText(category.name);
                        }
                    }
                }
            }
        } else {
            // false restores labels only, from keys 4 to 6; the matching values were already
            // copied in initFilter.
            if (filter_data.filter_type != 2 && filter_data.seletedMap != null) {
                cert.setText(filter_data.seletedMap.get(4));
                method.setText(filter_data.seletedMap.get(5));
                size.setText(filter_data.seletedMap.get(6));
            }
        }
    }

    private void initView() {
        mListView = (ListView) findViewById(R.id.nbedu_list);
        noList = (LinearLayout) findViewById(R.id.nbedu_list_no_res);
        // Starts hidden; only a search result makes it visible.
        noList.setVisibility(View.GONE);
        mAdapter = new NbEduListAdapter(this);
        mListView.setAdapter(mAdapter);
        filterPanel = (LinearLayout) findViewById(R.id.nbedu_list_filter_more);
        // Hidden here so initFilter can decide from the saved type whether it opens.
        filterPanel.setVisibility(View.GONE);
        control = (LinearLayout) findViewById(R.id.nbedu_list_filter_panel);
        filter_control = (TextView) findViewById(R.id.nbedu_list_filter_control_text);
        searchText = (EditText) findViewById(R.id.nbedu_list_filter_search_content);

        // All clickable views share mUnDoubleClickListener, and the handler in
        // getUnDoubleClickListener dispatches on these view ids.
        findViewById(R.id.nbedu_list_filter_control).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.nbedu_list_filter_search).setOnClickListener(mUnDoubleClickListener);
        // The search panel starts open only with showlist, matching initData, which skips the
        // first load in that case.
        if (showList) {
            control.setVisibility(View.VISIBLE);
            filter_control.setText(R.string.click_close_search);
        } else {
            control.setVisibility(View.GONE);
            filter_control.setText(R.string.click_open_search);
        }
        filter_all = (TextView) findViewById(R.id.nbedu_list_filter_all);
        line_all = findViewById(R.id.nbedu_list_filter_all_line);
        filter_teacher = (TextView) findViewById(R.id.nbedu_list_filter_teacher);
        line_teacher = findViewById(R.id.nbedu_list_filter_teacher_line);
        filter_gov = (TextView) findViewById(R.id.nbedu_list_filter_gov);
        line_gov = findViewById(R.id.nbedu_list_filter_gov_line);
        filter_gov.setOnClickListener(mUnDoubleClickListener);
        filter_all.setOnClickListener(mUnDoubleClickListener);
        filter_teacher.setOnClickListener(mUnDoubleClickListener);

        rank = (TextView) findViewById(R.id.nbedu_list_filter_rank);
        grade = (TextView) findViewById(R.id.nbedu_list_filter_grade);
        subject = (TextView) findViewById(R.id.nbedu_list_filter_subject);
        cert = (TextView) findViewById(R.id.nbedu_list_filter_cert);
        method = (TextView) findViewById(R.id.nbedu_list_filter_method);
        size = (TextView) findViewById(R.id.nbedu_list_filter_size);

        rank_panel = (RelativeLayout) findViewById(R.id.nbedu_list_filter_rank_panel);
        grade_panel = (RelativeLayout) findViewById(R.id.nbedu_list_filter_grade_panel);
        subject_panel = (RelativeLayout) findViewById(R.id.nbedu_list_filter_subject_panel);
        cert_panel = (RelativeLayout) findViewById(R.id.nbedu_list_filter_cert_panel);
        method_panel = (RelativeLayout) findViewById(R.id.nbedu_list_filter_method_panel);
        size_panel = (RelativeLayout) findViewById(R.id.nbedu_list_filter_size_panel);

        rank_panel.setOnClickListener(mUnDoubleClickListener);
        subject_panel.setOnClickListener(mUnDoubleClickListener);
        grade_panel.setOnClickListener(mUnDoubleClickListener);
        cert_panel.setOnClickListener(mUnDoubleClickListener);
        method_panel.setOnClickListener(mUnDoubleClickListener);
        size_panel.setOnClickListener(mUnDoubleClickListener);

        dis_500m_text = (TextView) findViewById(R.id.nbedu_list_filter_dis_500m_text);
        dis_1km_text = (TextView) findViewById(R.id.nbedu_list_filter_dis_1km_text);
        dis_2km_text = (TextView) findViewById(R.id.nbedu_list_filter_dis_2km_text);
        dis_5km_text = (TextView) findViewById(R.id.nbedu_list_filter_dis_5km_text);
        dis_10km_text = (TextView) findViewById(R.id.nbedu_list_filter_dis_10km_text);
        findViewById(R.id.nbedu_list_filter_dis_500m).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.nbedu_list_filter_dis_1km).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.nbedu_list_filter_dis_2km).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.nbedu_list_filter_dis_5km).setOnClickListener(mUnDoubleClickListener);
        findViewById(R.id.nbedu_list_filter_dis_10km).setOnClickListener(mUnDoubleClickListener);

        // Default highlight on the teacher tab (type 0); initFilter replaces it with the saved
        // type.
        setColor(0);

        // One popup instance is reused by every selector.
        selectPop = new SelectPopNbEdufilter(this);
        selectPop.setAnimeStyle(R.style.mypopwindow_anim_style);
    }

    private void setColor(int filter_type) {
        // Greys all three tabs and hides their underlines, then highlights one: 0 teacher, 1 gov,
        // 2 all. Any other value leaves none highlighted.
        filter_all.setTextColor(getResources().getColor(R.color.gray));
        line_all.setVisibility(View.GONE);
        filter_teacher.setTextColor(getResources().getColor(R.color.gray));
        line_teacher.setVisibility(View.GONE);
        filter_gov.setTextColor(getResources().getColor(R.color.gray));
        line_gov.setVisibility(View.GONE);

        switch (filter_type) {
            case 0:
                filter_teacher.setTextColor(getResources().getColor(R.color.orange_light_normal));
                line_teacher.setVisibility(View.VISIBLE);
                break;
            case 1:
                filter_gov.setTextColor(getResources().getColor(R.color.orange_light_normal));
                line_gov.setVisibility(View.VISIBLE);
                break;
            case 2:
                filter_all.setTextColor(getResources().getColor(R.color.orange_light_normal));
                line_all.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void setDisTextColor(int positon) {
        // Positions 0 to 4 stand for 500 m, 1 km, 2 km, 5 km and 10 km. Every label is first
        // greyed with the locationgree icon, then the chosen one turns orange with the
        // locationyellow icon.
        dis_500m_text.setTextColor(getResources().getColor(R.color.app_text_color_hint));
        dis_1km_text.setTextColor(getResources().getColor(R.color.app_text_color_hint));
        dis_2km_text.setTextColor(getResources().getColor(R.color.app_text_color_hint));
        dis_5km_text.setTextColor(getResources().getColor(R.color.app_text_color_hint));
        dis_10km_text.setTextColor(getResources().getColor(R.color.app_text_color_hint));

        dis_500m_text.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.locationgree), null, null, null);
        dis_1km_text.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.locationgree), null, null, null);
        dis_2km_text.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.locationgree), null, null, null);
        dis_5km_text.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.locationgree), null, null, null);
        dis_10km_text.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.locationgree), null, null, null);

        switch (positon) {
            case 0:
                dis_500m_text.setTextColor(getResources().getColor(R.color.orange_light_normal));
                dis_500m_text.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.locationyellow), null, null, null);
                break;
            case 1:
                dis_1km_text.setTextColor(getResources().getColor(R.color.orange_light_normal));
                dis_1km_text.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.locationyellow), null, null, null);
                break;
            case 2:
                dis_2km_text.setTextColor(getResources().getColor(R.color.orange_light_normal));
                dis_2km_text.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.locationyellow), null, null, null);
                break;
            case 3:
                dis_5km_text.setTextColor(getResources().getColor(R.color.orange_light_normal));
                dis_5km_text.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.locationyellow), null, null, null);
                break;
            case 4:
                dis_10km_text.setTextColor(getResources().getColor(R.color.orange_light_normal));
                dis_10km_text.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.locationyellow), null, null, null);
                break;
        }
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        // A new listener is returned on each call. Its branches change only mTempFilterData and
        // the views, never filter_data.
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.nbedu_list_filter_cert_panel:
                        // Opens popup 6 for type 0 and popup 3 for type 1; with type 2 nothing
                        // opens.
                        if (mTempFilterData.filter_type == 0) {
                            showSelectionPop(6);
                        } else if (mTempFilterData.filter_type == 1) {
                            showSelectionPop(3);
                        }
                        break;
                    case R.id.nbedu_list_filter_control:
                        if (control.getVisibility() == View.VISIBLE) {
                            control.setVisibility(View.GONE);
                            filter_control.setText(R.string.click_open_search);
                        } else {
                            control.setVisibility(View.VISIBLE);
                            filter_control.setText(R.string.click_close_search);
                        }
                        break;
                    case R.id.nbedu_list_filter_dis_10km:
                        // Distance taps store the radius in meters in the working copy; it takes
                        // effect on the next search.
                        mTempFilterData.radius = 10000;
                        setDisTextColor(4);
                        break;
                    case R.id.nbedu_list_filter_dis_1km:
                        mTempFilterData.radius = 1000;
                        setDisTextColor(1);
                        break;
                    case R.id.nbedu_list_filter_dis_2km:
                        mTempFilterData.radius = 2000;
                        setDisTextColor(2);
                        break;
                    case R.id.nbedu_list_filter_dis_500m:
                        mTempFilterData.radius = 500;
                        setDisTextColor(0);
                        break;
                    case R.id.nbedu_list_filter_dis_5km:
                        mTempFilterData.radius = 5000;
                        setDisTextColor(3);
                        break;
                    case R.id.nbedu_list_filter_gov:
                        // With categories loaded, the extra panel opens at once. Otherwise enums
                        // are requested, and the success callback opens the panel if the type is
                        // not 2 by then. Either way the type becomes 1 and the extra values and
                        // labels reset for it.
                        if (C_List != null) {
                            filterPanel.setVisibility(View.VISIBLE);
                        } else {
                            requestFilterEnum();
                        }
                        mTempFilterData.filter_type = 1;
                        setExtraFilterSelection(true);
                        setColor(1);
                        break;
                    case R.id.nbedu_list_filter_grade_panel:
                        // Grade choices depend on the chosen section, so the popup opens only once
                        // enums are loaded and a section is picked; otherwise a tip is shown.
                        if (T_List == null) {
                            requestFilterEnum();
                        } else {
                            if (mTempFilterData.rank != 0) {
                                showSelectionPop(1);
                            } else {
                                showMessage(R.string.tips_please_select_learn_section);
                            }
                        }
                        break;
                    case R.id.nbedu_list_filter_method_panel:
                        if (mTempFilterData.filter_type == 0) {
                            // Type 0 opens the enum_age popup and type 1 the enum_mode popup; both
                            // write to the method label.
                            showSelectionPop(7);
                        } else if (mTempFilterData.filter_type == 1) {
                            showSelectionPop(4);
                        }
                        break;
                    case R.id.nbedu_list_filter_rank_panel:
                        // The section popup needs only the loaded enums, since sections have no
                        // parent.
                        if (T_List == null) {
                            requestFilterEnum();
                        } else {
                            showSelectionPop(0);
                        }
                        break;
                    case R.id.nbedu_list_filter_search:
                        //关闭软键盘
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                        }
                        // The search uses the working copy but does not save it; only onClickRight
                        // writes filter_data.
                        setfilterData();
                        requestDataWithFilter();
                        break;
                    case R.id.nbedu_list_filter_size_panel:
                        if (mTempFilterData.filter_type == 0) {
                            // Type 0 opens the enum_sex popup and type 1 the enum_size popup; both
                            // write to the size label.
                            showSelectionPop(8);
                        } else if (mTempFilterData.filter_type == 1) {
                            showSelectionPop(5);
                        }
                        break;
                    case R.id.nbedu_list_filter_subject_panel:
                        if (T_List == null) {
                            requestFilterEnum();
                        } else {
                            // Subjects hang under a grade, so a grade must be chosen first.
                            if (mTempFilterData.grade != 0) {
                                showSelectionPop(2);
                            } else {
                                showMessage(R.string.tips_please_select_grade);
                            }
                        }
                        break;
                    case R.id.nbedu_list_filter_teacher:
                        if (C_List != null) {
                            filterPanel.setVisibility(View.VISIBLE);
                        } else {
                            requestFilterEnum();
                        }
                        mTempFilterData.filter_type = 0;
                        setExtraFilterSelection(true);
                        setColor(0);
                        break;
                    case R.id.nbedu_list_filter_all:
                        // The all tab hides the panel but does not reset the extra values; they
                        // are still sent with searches and saved.
                        filterPanel.setVisibility(View.GONE);
                        mTempFilterData.filter_type = 2;
                        setColor(2);
                        break;
                }
            }
        };
    }

    /**
     * 显示筛选下拉
     *
     * @param i 对应的筛选项
     */
    private void showSelectionPop(int i) {
        // i picks the selector. 0 to 2 are section, grade and subject; 3 to 5 are the type 1
        // extras from enum_cert, enum_mode and enum_size; 6 to 8 are the type 0 extras from
        // enum_per, enum_age and enum_sex. Each case passes the current label text and, on
        // confirm, updates the label and one working value.
        String title = "";
        switch (i) {
            case 0:
                selectPop.selectorPopOption(getString(R.string.str_learning_section), enum_rank, rank.getText().toString(), new SelectPopNbEdufilter.OnSelectionComfirmListener() {
                    @Override
                    public void onComfirm(int id, String content) {
                        //界面
                        rank.setText(content);
                        // Picking a section clears grade and subject. rank becomes the id of the
                        // T_List entry whose name equals the choice, with the last match winning,
                        // or stays 0 if none matches.
                        mTempFilterData.rank = 0;
                        mTempFilterData.grade = 0;
                        mTempFilterData.subject = 0;
                        for (NbEdufilterSelectionData.TypeEnum typeEnum : T_List) {
                            if (typeEnum.name.equals(content)) {
                                mTempFilterData.rank = typeEnum.id;
                            }
                        }
                        // The grade and subject labels return to their captions, and the lists are
                        // rebuilt so the grade list now holds the children of the new section.
                        grade.setText(R.string.str_grade);
                        subject.setText(R.string.str_subject);
                        setEnum_grade();
                        setEnum_subject();
                    }
                });
                break;
            case 1:
                selectPop.selectorPopOption(getString(R.string.str_grade), enum_grade, grade.getText().toString(), new SelectPopNbEdufilter.OnSelectionComfirmListener() {
                    @Override
                    public void onComfirm(int id, String content) {
                        //界面
                        grade.setText(content);
                        mTempFilterData.grade = 0;
                        mTempFilterData.subject = 0;
                        for (NbEdufilterSelectionData.TypeEnum typeEnum : T_List) {
                            // Only children of the chosen section count, so a grade name that
                            // appears under two sections resolves to the right id.
                            if (typeEnum.par_id == mTempFilterData.rank &&
                                    typeEnum.name.equals(content)) {
                                mTempFilterData.grade = typeEnum.id;
                            }
                        }
                        // Changing the grade clears the subject choice and rebuilds the subject
                        // list for the new grade.
                        subject.setText(R.string.str_subject);
                        setEnum_subject();
                    }
                });
                break;
            case 2:
                selectPop.selectorPopOption(getString(R.string.str_subject), enum_subject, subject.getText().toString(), new SelectPopNbEdufilter.OnSelectionComfirmListener() {
                    @Override
                    public void onComfirm(int id, String content) {
                        //界面
                        subject.setText(content);
                        mTempFilterData.subject = 0;
                        // Same lookup one level down: the name must match a child of the chosen
                        // grade.
                        for (NbEdufilterSelectionData.TypeEnum typeEnum : T_List) {
                            if (typeEnum.par_id == mTempFilterData.grade &&
                                    typeEnum.name.equals(content)) {
                                mTempFilterData.subject = typeEnum.id;
                            }
                        }
                    }
                });
                break;
            case 3:
                // The title is the name of the last category of type 1; with no categories loaded,
                // no popup opens.
                if (C_List != null) {
                    for (NbEdufilterSelectionData.Category category : C_List) {
                        if (category.type == 1) {
                            title = category.name;
                        }
                    }
                    selectPop.selectorPopOption(title, enum_cert, cert.getText().toString(), new SelectPopNbEdufilter.OnSelectionComfirmListener() {
                        @Override
                        public void onComfirm(int id, String content) {
                            //界面
                            cert.setText(content);
                            //赋值给临时筛选数据
                            for (NbEdufilterSelectionData.Item item : I_List) {
                                // Any I_List item with the same name matches, whatever its type,
                                // and the last match wins. With no match, validation_info keeps
                                // its previous value.
                                if (item.name.equals(content)) {
                                    mTempFilterData.validation_info = item.enum_value;
                                }
                            }
                        }
                    });
                }
                break;
            case 4:
                if (C_List != null) {
                    for (NbEdufilterSelectionData.Category category : C_List) {
                        if (category.type == 4) {
                            title = category.name;
                        }
                    }

                    selectPop.selectorPopOption(title, enum_mode, method.getText().toString(), new SelectPopNbEdufilter.OnSelectionComfirmListener() {
                        @Override
                        public void onComfirm(int id, String content) {
                            //界面
                            method.setText(content);
                            //赋值给临时筛选数据
                            for (NbEdufilterSelectionData.Item item : I_List) {
                                if (item.name.equals(content)) {
                                    // teaching_mode takes the matching item's enum_value, found by
                                    // the same name lookup.
                                    mTempFilterData.teaching_mode = item.enum_value;
                                }
                            }
                        }
                    });
                }
                break;
            case 5:
                if (C_List != null) {
                    for (NbEdufilterSelectionData.Category category : C_List) {
                        if (category.type == 5) {
                            title = category.name;
                        }
                    }

                    selectPop.selectorPopOption(title, enum_size, size.getText().toString(), new SelectPopNbEdufilter.OnSelectionComfirmListener() {
                        @Override
                        public void onComfirm(int id, String content) {
                            //界面
                            size.setText(content);
                            //赋值给临时筛选数据
                            for (NbEdufilterSelectionData.Item item : I_List) {
                                if (item.name.equals(content)) {
                                    // teacher_count is set by the same name lookup over I_List.
                                    mTempFilterData.teacher_count = item.enum_value;
                                }
                            }
                        }
                    });
                }
                break;
            case 6:
                if (C_List != null) {
                    for (NbEdufilterSelectionData.Category category : C_List) {
                        if (category.type == 6) {
                            title = category.name;
                        }
                    }

                    // Type 0 counterpart of case 3: it shares the cert label and validation_info
                    // but lists enum_per under category 6's title.
                    selectPop.selectorPopOption(title, enum_per, cert.getText().toString(), new SelectPopNbEdufilter.OnSelectionComfirmListener() {
                        @Override
                        public void onComfirm(int id, String content) {
                            //界面
                            cert.setText(content);
                            //赋值给临时筛选数据
                            for (NbEdufilterSelectionData.Item item : I_List) {
                                if (item.name.equals(content)) {
                                    mTempFilterData.validation_info = item.enum_value;
                                }
                            }
                        }
                    });
                }
                break;
            case 7:
                if (C_List != null) {
                    for (NbEdufilterSelectionData.Category category : C_List) {
                        if (category.type == 2) {
                            title = category.name;
                        }
                    }

                    selectPop.selectorPopOption(title, enum_age, method.getText().toString(), new SelectPopNbEdufilter.OnSelectionComfirmListener() {
                        @Override
                        public void onComfirm(int id, String content) {
                            //界面
                            method.setText(content);
                            //赋值给临时筛选数据
                            for (NbEdufilterSelectionData.Item item : I_List) {
                                if (item.name.equals(content)) {
                                    // Type 0 uses the method label for the enum_age list, storing
                                    // the picked value in year.
                                    mTempFilterData.year = item.enum_value;
                                }
                            }
                        }
                    });
                }
                break;
            case 8:
                if (C_List != null) {
                    for (NbEdufilterSelectionData.Category category : C_List) {
                        if (category.type == 3) {
                            title = category.name;
                        }
                    }

                    selectPop.selectorPopOption(title, enum_sex, size.getText().toString(), new SelectPopNbEdufilter.OnSelectionComfirmListener() {
                        @Override
                        public void onComfirm(int id, String content) {
                            //界面
                            size.setText(content);
                            //赋值给临时筛选数据
                            for (NbEdufilterSelectionData.Item item : I_List) {
                                if (item.name.equals(content)) {
                                    // Type 0 uses the size label for the enum_sex list, storing
                                    // the picked value in gender.
                                    mTempFilterData.gender = item.enum_value;
                                }
                            }
                        }
                    });
                }
                break;
        }
    }

    /**
     * 获取筛选项
     */
    private void requestFilterEnum() {
        // Created lazily and reused across resumes and panel taps.
        if (filterSelection == null)
            filterSelection = new NbEdufilterSelectionData();
        filterSelection.requestGetfilterSelectionData(this, new NbEdufilterSelectionData.OnfilterDataResultListener() {
            @Override
            public void onResult(boolean successful, String description) {
                if (successful) {
                    // On success the three lists replace any earlier ones and all option lists are
                    // rebuilt. Because setEnum_grade and setEnum_subject read the working rank and
                    // grade, the grade and subject popups list the children of the current
                    // selection.
                    T_List = filterSelection.getT_List();
                    C_List = filterSelection.getC_List();
                    I_List = filterSelection.getI_List();
                    setEnumData();
                    setExtraEnumData();
                    // Reads filter_type when the response arrives, so a tap on the all tab before
                    // then keeps the panel hidden.
                    if (mTempFilterData.filter_type != 2) {
                        filterPanel.setVisibility(View.VISIBLE);
                    }
                } else {
                    // On failure the earlier lists stay as they were.
                    showMessage(description);
                }
            }
        });
    }

    /**
     * 设置筛选项
     */
    private void setEnumData() {
        if (enum_rank == null) {
            enum_rank = new ArrayList<>();
        } else {
            enum_rank.clear();
        }
        //学段筛选项
        if (T_List != null) {
            for (NbEdufilterSelectionData.TypeEnum typeEnum : T_List) {
                // Only type 1 entries are sections; they have no parent filter.
                if (typeEnum.type == 1) {
                    enum_rank.add(typeEnum.name);
                }
            }
        }
        setEnum_grade();
        setEnum_subject();
    }

    private void setEnum_grade() {
        if (enum_grade == null) {
            enum_grade = new ArrayList<>();
        } else {
            enum_grade.clear();
        }
        if (T_List != null) {
            for (NbEdufilterSelectionData.TypeEnum typeEnum : T_List) {
                // Grades under the chosen section: with rank 3, every type 2 entry whose par_id is
                // 3 is listed.
                if (typeEnum.type == 2 && typeEnum.par_id == mTempFilterData.rank) {
                    enum_grade.add(typeEnum.name);
                }
            }
        }

    }

    private void setEnum_subject() {
        if (enum_subject == null) {
            enum_subject = new ArrayList<>();
        } else {
            enum_subject.clear();
        }
        if (T_List != null) {
            for (NbEdufilterSelectionData.TypeEnum typeEnum : T_List) {
                // Subjects under the chosen grade, matched by par_id the same way.
                if (typeEnum.type == 3 && typeEnum.par_id == mTempFilterData.grade) {
                    enum_subject.add(typeEnum.name);
                }
            }
        }
    }

    private void requestDataWithFilter() {
        // Radius, type, types, text and the extra values come from the working copy, while
        // page_size and last_id come from the shared filter_data.
        showLoad();
        mData.getEduList(NbEdufilterActivity.this, centerPoint,
                mTempFilterData.radius, filter_data.page_size, filter_data.last_id,
                mTempFilterData.filter_type,
                mTempFilterData.types, mTempFilterData.context,
                mTempFilterData.validation_info, mTempFilterData.year,
                mTempFilterData.gender, mTempFilterData.teaching_mode,
                mTempFilterData.teacher_count,
                new NbEduListData.onEduListResultListener() {
                    @Override
                    public void onResult(List<NbEduListData.EduInfo> eduInfos, String description) {
                        dismissLoad();
                        // A non-null list collapses the search panel and toggles the empty view; a
                        // null list shows description and leaves the adapter as it was.
                        if (eduInfos != null) {
                            control.setVisibility(View.GONE);
                            filter_control.setText(R.string.click_open_search);
                            if (eduInfos.size() == 0) {
                                noList.setVisibility(View.VISIBLE);
                            } else {
                                noList.setVisibility(View.GONE);
                            }
                            // The center point goes with the list to the adapter alongside the
                            // entries.
                            mAdapter.setList(eduInfos, centerPoint);
                        } else {
                            showMessage(description);
                        }
                    }
                });

    }

    /**
     * 筛选条件
     */
    private class TempFilterData {
        /**
         * Meters; the distance buttons set 500, 1000, 2000, 5000 or 10000.
         */
        int radius;
        int teacher_count;//学校人数
        int teaching_mode;//教学方式
        int year;//年龄
        /**
         * Reset to 2 when a type tab is tapped.
         */
        int gender;//性别
        int validation_info;//认证情况
        int subject;
        int grade;
        int rank;
        int filter_type;//0:教师，1：政府，2：全部
        /**
         * Decimal id of the deepest chosen level, set by setfilterData; empty when none is chosen.
         */
        String types;
        /**
         * Search box text, trimmed; it is not an Android Context.
         */
        String context;
    }

}
