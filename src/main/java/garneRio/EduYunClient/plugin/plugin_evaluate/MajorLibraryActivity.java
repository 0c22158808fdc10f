/*
 * Shows a paged list of majors that can be filtered by a major category and by an education level.
 * onCreate binds the views, installs an adapter over the empty list, then fetches the filter
 * options. When those options arrive, they seed requestData with the level and major ids the
 * server returns and trigger the first list fetch. requestData is the shared query state: the two
 * tab popups and the pull-to-refresh listener each change its ids and its last_order_id cursor
 * before calling getMajorLibData. Tab icons and colours are restored from the isCheacked and
 * isCheack flags when a popup closes.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.plugin.plugin_evaluate.adapter.MajorLibraryAdapter;
import garneRio.EduYunClient.plugin.plugin_evaluate.adapter.MajorTypeFloatPopWindow;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.MajorLibFilterResult;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.MajorLibRequestData;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.MajorLibResult;
import garneRio.EduYunClient.plugin.plugin_evaluate.interfaces.CallbackData;
import garneRio.EduYunClient.plugin.plugin_evaluate.interfaces.CallbackLevel;
import garneRio.EduYunClient.plugin.plugin_evaluate.view.FloatDoublePopupWindow;
import garneRio.EduYunClient.plugin.plugin_live.db.teacher.OnResultListener;
import garneRio.EduYunClient.support.impl.HostImpl;
import garneRio.EduYunClient.support.layout.UnDoubleClickListenerEx;
import garneRio.EduYunClient.support.util.ScreenlUtil;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ListUtil;

public class MajorLibraryActivity extends BaseTitleActivity {
    /**
     * mainTab1TV is the major filter tab (marjor_rb) and mainTab2TV is the level filter tab
     * (type_rb).
     */
    private RadioButton mainTab1TV,mainTab2TV;
    /**
     * Becomes true once a major has been picked and is never reset; updateLeft uses it to choose
     * between the orange down-arrow style and the black default style.
     */
    private boolean isCheacked = false;
    /**
     * These hold the major_p_id and major_s_id of the last major pick. selectId2 is handed back to
     * the major popup, and a level change sets it back to 0.
     */
    private long selectId1, selectId2;
    //记录左边选中菜单的索引值
    private int selectLeft;
    /**
     * This is the query sent to both endpoints. last_order_id is the paging cursor, and 0 asks for
     * the first page.
     */
    private MajorLibRequestData requestData = new MajorLibRequestData();
    private FloatDoublePopupWindow popupWindow;
    private MajorTypeFloatPopWindow typePopWindow;
    private RelativeLayout rl_all;
    /**
     * Backing list that the adapter is built over. Load-more appends to it and a refresh clears it
     * first.
     */
    private List<MajorLibResult.MajorLib> list_MajorLib = new ArrayList<>();
    private List<MajorLibFilterResult.MajorEnum> list_major = new ArrayList<>();
    private List<SDEnum> list_level = new ArrayList<>();
    /**
     * Holds the label of the last chosen level and is passed to the level popup. It is null until
     * a level is picked.
     */
    private String defaultstr;

    private RecyclerView rv_morjor;
    private XRefreshView xf_major;
    private MajorLibraryAdapter MLAadapter;
    private TextView major_nodata;
    /**
     * Right-tab counterpart of isCheacked, read by updateRight.
     */
    private boolean isCheack = false;


    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_major_repository);
        setDefaultBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_major_library);
        findView();
        updateMajorList();
        getMajorLibFilterData(true);
    }

    private void findView() {
        mainTab1TV = (RadioButton) findViewById(R.id.marjor_rb);
        mainTab2TV = (RadioButton) findViewById(R.id.type_rb);
        rl_all = (RelativeLayout) findViewById(R.id.rl_all);
        rv_morjor = (RecyclerView) findViewById(R.id.rv_morjor);
        xf_major = (XRefreshView) findViewById(R.id.xf_major);
        major_nodata = (TextView) findViewById(R.id.major_nodata);

        xf_major.setPullLoadEnable(true);
        xf_major.setPullRefreshEnable(true);
        xf_major.setCustomHeaderView(HostImpl.getHostInterface(this).getRefreshViewHeader());
        xf_major.setCustomFooterView(HostImpl.getHostInterface(this).getRefreshViewFooter());
        xf_major.setNestedScrollView(rv_morjor);
        xf_major.setXRefreshViewListener(new XRefreshView.XRefreshViewListener() {
            @Override
            public void onRefresh() {
                // Resetting the cursor asks for the first page, and passing false makes
                // getMajorLibData clear the old items.
                requestData.last_order_id = 0;
                getMajorLibData(false);
            }

            @Override
            public void onLoadMore() {
                // Passing true keeps the existing items; last_order_id already holds the order_id
                // of the last loaded item.
                getMajorLibData(true);
            }

            @Override
            public void onHeaderMove(double headerMovePercent, int offsetY) {
            }
        });
    }

    //顶上数据
    private void getMajorLibFilterData(final boolean majorRe) {
        // majorRe is forwarded unchanged to getMajorLibData: onCreate passes true and a level
        // change passes false.
        showLoad();
        MajorLibFilterResult.getMajorLibResult(this, requestData, new OnResultListener<MajorLibFilterResult>() {
            @Override
            public void onResult(MajorLibFilterResult result, String message) {
                dismissLoad();
                if (result != null) {
                    if (result.major != null) {
                        if (list_major.size() != 0)
                            list_major.clear();
                        list_major.addAll(result.major);
                    }
                    if (result.level != null) {
                        if (list_level.size() != 0)
                            list_level.clear();
                        list_level.addAll(result.level);
                    }
                    // The server's ids overwrite requestData, so major ids zeroed by a level
                    // change may be replaced here before the list is fetched.
                    requestData.level_id = result.level_id;
                    requestData.major_p_id = result.major_p_id;
                    requestData.major_s_id = result.major_s_id;
                    mainTab1TV.setText(R.string.str_major);
                    mainTab2TV.setText(result.level_name);
                    mainTab1TV.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.assessment_chose), null);
                    mainTab1TV.setTextColor(getResources().getColor(R.color.common_text_black_color));
                    // The tabs get click listeners only after filter data arrives, so they do
                    // nothing until the first successful response.
                    mainTab1TV.setOnClickListener(mUnDoubleClickListener);
                    mainTab2TV.setOnClickListener(mUnDoubleClickListener);
                    getMajorLibData(majorRe);
                } else {
                    showMessage(message);
                }
            }
        });
    }

    //下面数据
    private void getMajorLibData(final boolean majorRe) {
        // Both refresh indicators are stopped before the next request is sent.
        xf_major.stopLoadMore();
        xf_major.stopRefresh();
        showLoad();
        MajorLibResult.getMajorLibResult(this, requestData, new OnResultListener<MajorLibResult>() {
            @Override
            public void onResult(MajorLibResult result, String message) {
                dismissLoad();
                if (result != null) {
                    // A page with fewer than 10 items tells XRefreshView there is no more data.
                    // For example, 7 items calls loadCompleted(true), while exactly 10 calls
                    // loadCompleted(false).
                    int tempSize = result.list == null ? 0 : result.list.size();
                    xf_major.loadCompleted(tempSize < 10);
                    // On a refresh or filter change the old items are dropped before the new page
                    // is appended.
                    if (!majorRe && !ListUtil.isEmpty(list_MajorLib))
                        list_MajorLib.clear();
                    // The empty view is shown only when the new page is empty and nothing was
                    // loaded before.
                    if (tempSize == 0 && list_MajorLib.size() == 0) {
                        xf_major.setVisibility(View.GONE);
                        major_nodata.setVisibility(View.VISIBLE);
                    } else {
                        xf_major.setVisibility(View.VISIBLE);
                        major_nodata.setVisibility(View.GONE);
                        int oldSize = list_MajorLib.size();
                        if (result.list != null)
                            list_MajorLib.addAll(result.list);
                        // If items were already listed, only the appended range is announced. For
                        // example, 10 old items and 10 new items gives notifyItemRangeInserted(10,
                        // 10). When the list starts empty, updateMajorList below rebuilds the
                        // adapter instead.
                        if (oldSize > 0) {
                            int startPosition = oldSize;
                            MLAadapter.notifyItemRangeInserted(startPosition, tempSize);
                        }
                        // A cursor still at 0 means this was a first page. This check must run
                        // before the cursor is advanced on the next lines, so that a new adapter
                        // picks up the current major ids.
                        if (requestData.last_order_id == 0)
                            updateMajorList();
                        // The cursor moves to the order_id of the last item, and the next
                        // load-more continues from there.
                        if (!list_MajorLib.isEmpty())
                            requestData.last_order_id = list_MajorLib.get(list_MajorLib.size() - 1).order_id;
                    }
                } else {
                    showMessage(message);
                }
            }
        });
    }

    /**
     * Each call creates a new layout manager and a new adapter. The adapter is given list_MajorLib
     * and the major ids as they stand at that moment.
     */
    private void updateMajorList() {
        LinearLayoutManager linearlayoutManager = new LinearLayoutManager(this);
        rv_morjor.setLayoutManager(linearlayoutManager);
        MLAadapter = new MajorLibraryAdapter(this, list_MajorLib,requestData.major_p_id,requestData.major_s_id);
        rv_morjor.setAdapter(MLAadapter);
    }

    @Override
    public UnDoubleClickListenerEx getUnDoubleClickListener() {
        // Routes clicks from the two filter tabs by view id; any other id is ignored.
        return new UnDoubleClickListenerEx() {
            @Override
            public void onUnDoubleClick(View v) {
                switch (v.getId()) {
                    case R.id.marjor_rb:
                        tab1OnClick();
                        break;
                    case R.id.type_rb:
                        tab2OnClick();
                        break;
                }
            }
        };
    }

    /**
     * Every click builds a new level popup below the title bar and switches the tab to its
     * highlighted up-arrow style.
     */
    private void tab2OnClick() {
        mainTab2TV.setChecked(true);
        mainTab2TV.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.choice_top), null);
        mainTab2TV.setTextColor(getResources().getColor(R.color.orange_button_normal));
        // defaultstr lets the popup show the level chosen last.
        typePopWindow = new MajorTypeFloatPopWindow(this, list_level, defaultstr, getString(R.string.select_education_level));
        typePopWindow.showDownPopupWindow(getTitleBar());
        typePopWindow.setAnimationStyle(-1);
        typePopWindow.setCallBackLevel(new CallbackLevel() {
            @Override
            public void callbackLevel(String str, int level_id) {
                mainTab2TV.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.choice_down), null);
                mainTab2TV.setTextColor(getResources().getColor(R.color.orange_button_normal));
                mainTab2TV.setText(str);
                defaultstr = str;
                isCheack = true;
                // Picking the level already in use changes only the label. A different level
                // clears the major ids, the cursor and the popup selection state, then fetches the
                // filter options and a replacement list.
                if (level_id != requestData.level_id) {
                    requestData.level_id = level_id;
                    requestData.major_p_id = 0;
                    requestData.major_s_id = 0;
                    requestData.last_order_id = 0;
                    selectLeft = 0;
                    selectId2 = 0;
                    getMajorLibFilterData(false);
                }
            }
        });
        // When the popup closes, for example after a dismissal without a pick, updateRight
        // restores the tab style.
        typePopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                updateRight();
            }
        });
    }

    /**
     * Every click builds a new major popup that spans the screen width and the height of rl_all,
     * shown below the title bar.
     */
    private void tab1OnClick() {
        mainTab1TV.setChecked(true);
        mainTab1TV.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.choice_top), null);
        mainTab1TV.setTextColor(getResources().getColor(R.color.orange_button_normal));
        // selectLeft and selectId2 hand the previous major choice back to the popup.
        popupWindow = new FloatDoublePopupWindow(this, list_major, selectLeft, selectId2, getString(R.string.str_choice_profession));
        //设置他的宽高
        popupWindow.setWidth(ScreenlUtil.getScreenWidth(this));
        popupWindow.setHeight(rl_all.getHeight());
        popupWindow.showDownPopupWindow(getTitleBar());
        popupWindow.setAnimationStyle(-1);
        popupWindow.setCallBackStr(new CallbackData() {
            @Override
            public void callBack(String str, int selectId_1, int selectId_2, long major_p_id, long major_s_id) {
                mainTab1TV.setText(str);
                mainTab1TV.setChecked(false);
                selectLeft = selectId_1;
                selectId1 = major_p_id;
                selectId2 = major_s_id;
                isCheacked = true;
                requestData.major_p_id = (int) selectId1;
                requestData.major_s_id = (int) selectId2;
                requestData.last_order_id = 0;
                // updateLeft runs here and again from the dismiss listener; both calls give the
                // chosen style because isCheacked is already true.
                updateLeft();
                getMajorLibData(false);
                popupWindow.dismiss();
            }

            @Override
            public void callBack(String str, int selectId_1, long major_p_id) {
                mainTab1TV.setText(str);
                mainTab1TV.setChecked(false);
                selectLeft = selectId_1;
                selectId1 = major_p_id;
                selectId2 = 0;
                isCheacked = true;
                requestData.major_p_id = (int) selectId1;
                requestData.major_s_id = 0;
                requestData.last_order_id = 0;
                updateLeft();
                getMajorLibData(false);
                popupWindow.dismiss();
            }

        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                updateLeft();
            }
        });
    }

    /**
     * Left-tab style is orange with a down arrow once any major has been picked; otherwise it is
     * black with the default arrow.
     */
    private void updateLeft() {
        if (!isCheacked) {
            mainTab1TV.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.assessment_chose), null);
            mainTab1TV.setTextColor(getResources().getColor(R.color.common_text_black_color));
        } else {
            mainTab1TV.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.choice_down), null);
            mainTab1TV.setTextColor(getResources().getColor(R.color.orange_button_normal));
        }
    }

    /**
     * Right-tab style is orange with a down arrow once any level has been picked; otherwise it is
     * black with the default arrow.
     */
    private void updateRight() {
        if (!isCheack) {
            mainTab2TV.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.assessment_chose), null);
            mainTab2TV.setTextColor(getResources().getColor(R.color.common_text_black_color));
        } else {
            mainTab2TV.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.choice_down), null);
            mainTab2TV.setTextColor(getResources().getColor(R.color.orange_button_normal));
        }
    }

}
