/*
 * Lists film reviews or micro-scripts for one competition, picked from a list the server returns.
 * onCreate reads the page type from the intent, and initView requests the competition list over
 * TCP. The first competition's type list then fills a ViewPager of fragments with tabs. Tapping
 * the selector reloads the list and opens a bottom dialog, whose items switch the chosen
 * competition and rebuild the pager adapter. The shared `data` entity carries the type and chosen
 * competition to each fragment and to the search, entry and publish screens, and fragment
 * callbacks slide the top bar out or back in.
 */
package garneRio.EduYunClient.plugin.plugin_education_shanxi.film_review;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidkun.xtablayout.XTabLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.entity.FielReviewListEntity;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.entity.FielReviewMyCompetedListResult;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.film_review.fragment.FilmReviewListFragment;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.utils.TopLLAnimUtils;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ListUtil;
import garneRio.EduYunClient.view.CircleImageView;

/**
 * Implements the fragment listener so each list page can ask this screen to hide or show the
 * shared top bar.
 */
public class FilmReviewListActivity extends BaseTitleActivity implements FilmReviewListFragment.OnFragmentInteractionListener {//电影评论和微电影列表
    /**
     * Compared against data.type, which comes from the "IntentData" extra; the first constant also
     * serves as the default.
     */
    public static final int FILM_REVIEW = 1;
    public static final int MICRO_SCRIPT = 2;
    private LinearLayout ll_top;
    private TextView tv_select;
    private ViewPager film_pager;
    private CircleImageView iv_join;
    private XTabLayout film_tab;
    private TextView no_info;
    private FilmFragmentPagerAdapter mAdapter;
    /**
     * Copied from the selected competition's show_competed_statues and used only to decide whether
     * the join button is visible.
     */
    private int com_status;//当前赛事状态
    private Dialog dialog;
    /**
     * Holds pixels read from common_dp_40 in initView; TopshowHide passes it to the animator when
     * showing the bar.
     */
    private int height;//tab高度，动画移出屏幕距离top的距离
    /**
     * Static, so it is shared by all instances; initView resets it to true for each new screen.
     */
    public static boolean isVisi = true;//标识是top布局是否显示
    /**
     * Filled from the server response; chosed_com indexes into it and the dialog adapter binds one
     * row per entry.
     */
    private List<megagame> com_list = new ArrayList<>();//赛事 -项目列表
    /**
     * Single entity handed to every fragment and started screen; the selected megagame_id and
     * megagame_name are written into it before each pager rebuild.
     */
    private FielReviewListEntity data = new FielReviewListEntity();
    private List<SDEnum> type_list = new ArrayList<>();//赛事类型列表
    /**
     * Index into com_list; the first load resets it to 0, and picking a row sets it to that row's
     * position.
     */
    private int chosed_com = 0;//选中的赛事
    /**
     * Set to false whenever the tab strip is hidden and to true whenever it is shown.
     */
    public static boolean isScVisi = true;//标识是否加载tablayout

    @Override
    public void initTitle() {
        setDefaultBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must run before initView looks up views, and getIntentData must run
        // before initView because initView sends the list request with data.type.
        setContentView(R.layout.activity_file_review_list);
        getIntentData();
        initView();
    }

    @Override
    protected void onDestroy() {
        // Cancels any running top bar animation before the activity goes away.
        if (ll_top.getAnimation() != null) {
            ll_top.getAnimation().cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onFragmentInteraction(boolean direction) {
        TopshowHide(direction);
    }

    private void getIntentData() {
        Intent intent = getIntent();
        // A missing extra gives FILM_REVIEW; any value other than the two constants leaves the
        // middle title unset.
        data.type = intent.getIntExtra("IntentData", FILM_REVIEW);//默认影评
        if (data.type == FILM_REVIEW) {
            setTitleMiddle(R.string.str_film_review);
        } else if (data.type == MICRO_SCRIPT) {
            setTitleMiddle(R.string.str_micro_script);
        }
    }

    private void initView() {
        ll_top = (LinearLayout) findViewById(R.id.ll_top);
        View ll_select = findViewById(R.id.ll_select);
        tv_select = (TextView) findViewById(R.id.tv_select);
        View ll_search = findViewById(R.id.ll_search);
        film_pager = (ViewPager) findViewById(R.id.film_mainPager);
        film_tab = (XTabLayout) findViewById(R.id.film_tab);
        iv_join = (CircleImageView) findViewById(R.id.iv_join);
        no_info = (TextView) findViewById(R.id.no_info);
        height = (int) getResources().getDimension(R.dimen.common_dp_40);
        // Reset here because the static flag may still hold the value left by an earlier instance.
        isVisi = true;
        // One dialog is created per screen and reused by every call to showBottomDialog.
        dialog = new Dialog(this, R.style.DialogTheme);
        //************************参赛***************************
        iv_join.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//判断是否参赛，
                // Asks for the user's entries in the current competition and type. An empty list
                // opens the publish screen as a new entry (isIssue true, id -1); otherwise the
                // entry list screen opens.
                showLoad();
                FielReviewMyCompetedListResult.getFielReviewMyCompetedListResult(FilmReviewListActivity.this, data.megagame_id, data.type, 0, new FielReviewMyCompetedListResult.OnListListener() {
                    @Override
                    public void onResult(FielReviewMyCompetedListResult result, int errorCode, String reason) {
                        dismissLoad();
                        // A null result means the query failed, so only the reason is shown.
                        if (result == null) {
                            showMessage(reason);
                            return;
                        }
                        if (ListUtil.isEmpty(result.MyCompetedList)) {//没有参赛记录，跳转发布页
                            data.isIssue = true;
                            data.id = -1;
                            Intent intent = new Intent(FilmReviewListActivity.this, FielReviewCompetedActivity.class);
                            intent.putExtra("IntentData", data);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(FilmReviewListActivity.this, EntryListActivity.class);
                            intent.putExtra("IntentData", data);
                            startActivity(intent);
                        }
                    }
                });
            }
        });
        //************************赛事选择bottom***************************
        ll_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // true reloads the list and then opens the selection dialog instead of rebuilding
                // the pager.
                getSelectResult(true);
            }
        });
        //************************搜索***************************
        ll_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FilmReviewListActivity.this, SearchFielReviewListActivity.class);
                intent.putExtra("IntentData", data);
                startActivity(intent);
            }
        });

        // The first load passes false, which selects the first competition and builds the pager
        // without showing the dialog.
        getSelectResult(false);


    }

    //************************top的移出移进***************************
    public void TopshowHide(boolean direction) {
        if (direction) {//true 隐藏
            TopLLAnimUtils.invisibleAnimator(ll_top);
        } else {//false 显示
            TopLLAnimUtils.visibleAnimator(ll_top, height);
        }
    }

    //************************显示赛事选择对话框***************************
    private void showBottomDialog() {
        // The content is inflated again on each call, so the list always reflects the current
        // com_list.
        View dialogView = View.inflate(this, R.layout.dialog_custom_layout, null);
        dialog.setContentView(dialogView);
        RecyclerView ll_con = (RecyclerView) dialog.findViewById(R.id.rv_list);
        competitionAdapter adapter = new competitionAdapter();
        ll_con.setLayoutManager(new LinearLayoutManager(this));
        ll_con.setAdapter(adapter);
        Window window = dialog.getWindow();
        // Anchors the dialog to the bottom at full width, with height following its content.
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.anim_slide_begin_bottom);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
        // Cancel only dismisses the dialog; the selection stays unchanged.
        View tv_cancel = dialog.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
    //************************赛事选择适配器***************************

    private class competitionAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(FilmReviewListActivity.this).inflate(R.layout.item_competition, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            final megagame item = com_list.get(position);
            holder.tv_name.setText(item.megagame_name);
            holder.ll_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Picking the competition that is already selected only closes the dialog,
                    // with no rebuild.
                    if (position == chosed_com) {
                        return;
                    }
                    chosed_com = position;
                    type_list.clear();
                    type_list.addAll(com_list.get(position).competedtypelist);
                    // With fewer than two types, the tabs are hidden and the pager's top margin
                    // drops to 0. Otherwise the tabs show and the pager moves down by common_dp_40
                    // so the tabs do not cover it. Example: one type gives no tabs and a margin of
                    // 0; three types give visible tabs and a 40dp margin.
                    if (type_list.size() < 2) {
                        film_tab.setVisibility(View.GONE);
                        isScVisi = false;
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(film_pager.getLayoutParams());
                        layoutParams.setMargins(0, 0, 0, 0);
                        film_pager.setLayoutParams(layoutParams);
                    } else {
                        film_tab.setVisibility(View.VISIBLE);
                        isScVisi = true;
                        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(film_pager.getLayoutParams());
                        layoutParams2.setMargins(0, (int) getResources().getDimension(R.dimen.common_dp_40), 0, 0);
                        film_pager.setLayoutParams(layoutParams2);
                    }
                    // data must hold the new competition before the adapter is set, because
                    // getItem passes data to each new fragment.
                    data.megagame_id = com_list.get(position).megagame_id;
                    data.megagame_name = com_list.get(position).megagame_name;
                    // A fresh adapter is built so the pages match the new type_list instead of
                    // reusing fragments from the previous competition.
                    mAdapter = new FilmFragmentPagerAdapter(getSupportFragmentManager());
                    film_pager.setAdapter(mAdapter);
                    film_tab.setupWithViewPager(film_pager);
                    if (type_list.size() > 0) {
                        // A limit equal to the number of types keeps every page loaded; it is
                        // skipped when the list is empty.
                        film_pager.setOffscreenPageLimit(type_list.size());
                    }
                    tv_select.setText(item.megagame_name);
                    data.megagame_id = item.megagame_id;
                    com_status = item.show_competed_statues;
                    // Only 0 hides the button; any other value shows it.
                    if (com_status == 0) {//0没参赛活动，1有参赛活动
                        iv_join.setVisibility(View.GONE);
                    } else {
                        iv_join.setVisibility(View.VISIBLE);
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            // Returns 0 when the list is null, so an empty dialog shows no rows.
            return com_list == null ? 0 : com_list.size();
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_name;
        private LinearLayout ll_all;

        ViewHolder(View itemView) {
            super(itemView);
            tv_name = (TextView) itemView.findViewById(R.id.tv_title);
            ll_all = (LinearLayout) itemView.findViewById(R.id.ll_all);
        }

    }

    //************************赛事列表获取***************************
    private void getSelectResult(final boolean direction) {
        // The loading indicator shown here is dismissed at the start of the TCP callback.
        showLoad();
        getFielReviewMegagameListResult(data.type, direction);
    }

    private void getFielReviewMegagameListResult(final int pageType, final boolean direction) {
        try {
            JSONObject json = new JSONObject();
            // The request body is a JSON object holding only the page type.
            json.put("type", pageType);
            mHostInterface.startTcp(this, 30, 16, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult tcpResult) {
                    dismissLoad();
                    // On a failed request, the response content is shown as the message and the
                    // screen stays unchanged.
                    if (!tcpResult.isSuccessed()) {
                        showMessage(tcpResult.getContent());
                        return;
                    }
                    try {
                        JSONObject object = new JSONObject(tcpResult.getContent());
                        List<megagame> tmp = new ArrayList<>();
                        // A missing megagameList array leaves tmp empty, which leads to the
                        // no-info branch below.
                        JSONArray jsonArray = object.optJSONArray("megagameList");
                        if (jsonArray != null) {
                            int count = jsonArray.length();
                            for (int i = 0; i < count; i++) {
                                JSONObject jsonObject = jsonArray.optJSONObject(i);
                                megagame item = new megagame(jsonObject);
                                tmp.add(item);
                            }
                        }
                        if (tmp.size() > 0) {
                            ll_top.setVisibility(View.VISIBLE);
                            film_pager.setVisibility(View.VISIBLE);
                            no_info.setVisibility(View.GONE);
                            // A reload replaces the list; the first load appends, because com_list
                            // starts out empty.
                            if (direction) {
                                com_list.clear();
                            }
                            com_list.addAll(tmp);
                            // mAdapter is null only before the first pager build, so only then are
                            // the first competition's status and name shown. A reload keeps the
                            // current selection's label.
                            if (mAdapter == null) {
                                com_status = com_list.get(0).show_competed_statues;
                                tv_select.setText(com_list.get(0).megagame_name);
                            }
                            // Here values other than 0 and 1 leave the button's visibility
                            // unchanged.
                            if (com_status == 0) {//0没参赛活动，1有参赛活动
                                iv_join.setVisibility(View.GONE);
                            } else if (com_status == 1) {
                                iv_join.setVisibility(View.VISIBLE);
                            }
                            // Reads the type list of the currently chosen index; exactly one type
                            // hides the tabs, and zero or several keep them visible.
                            if (com_list.get(chosed_com).competedtypelist.size() == 1) {
                                film_tab.setVisibility(View.GONE);
                                isScVisi = false;
                                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(film_pager.getLayoutParams());
                                layoutParams.setMargins(0, 0, 0, 0);
                                film_pager.setLayoutParams(layoutParams);
                            } else {
                                film_tab.setVisibility(View.VISIBLE);
                                isScVisi = true;
                                RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(film_pager.getLayoutParams());
                                layoutParams2.setMargins(0, (int) getResources().getDimension(R.dimen.common_dp_40), 0, 0);
                                film_pager.setLayoutParams(layoutParams2);
                            }
                            // A reload only opens the dialog, and the pager changes when a row is
                            // picked. The first load selects index 0 and builds the pager at once.
                            if (direction) {
                                showBottomDialog();
                            } else {
                                chosed_com = 0;
                                type_list.clear();
                                type_list.addAll(com_list.get(0).competedtypelist);
                                data.megagame_id = com_list.get(0).megagame_id;
                                data.megagame_name = com_list.get(0).megagame_name;
                                mAdapter = new FilmFragmentPagerAdapter(getSupportFragmentManager());
                                film_pager.setAdapter(mAdapter);
                                film_tab.setupWithViewPager(film_pager);
                                if (type_list.size() > 0) {
                                    film_pager.setOffscreenPageLimit(type_list.size());
                                }
                            }
                        } else {
                            // With no competitions, the no-info text and the server's reason are
                            // shown and the join button is hidden. The top bar and pager keep
                            // their current visibility.
                            no_info.setVisibility(View.VISIBLE);
                            iv_join.setVisibility(View.GONE);
                            showMessage(object.optString("reason"));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives one page per entry in type_list, titled with the type's name; pages are created from
     * the state of data and type_list at the time the pager asks for them.
     */
    private class FilmFragmentPagerAdapter extends FragmentStatePagerAdapter {

        FilmFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Passes the shared entity and the type id narrowed to int, so data and type_list must
            // be set before setAdapter.
            return FilmReviewListFragment.newInstance(data, (int) type_list.get(position).id);
        }

        @Override
        public int getCount() {
            return type_list.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return type_list.get(position).name;
        }
    }

    /**
     * Holds one competition parsed from a JSON object; missing fields fall back to 0 or an empty
     * string through the opt getters.
     */
    public static class megagame {
        public int megagame_id;//赛事/大赛id
        public String megagame_name;//赛事/大赛标题
        public int show_competed_statues;//"-0，没有参赛活动;1，有参赛活动;默认为0"
        public List<SDEnum> competedtypelist = new ArrayList<>();//赛事类型列表

        megagame(JSONObject json) {
            megagame_id = json.optInt("megagame_id");
            megagame_name = json.optString("megagame_name");
            show_competed_statues = json.optInt("show_competed_statues");
            // A missing competedtypelist leaves the list empty; each element becomes one SDEnum,
            // in server order.
            JSONArray jsonArray = json.optJSONArray("competedtypelist");
            if (jsonArray != null) {
                int count = jsonArray.length();
                for (int i = 0; i < count; i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    SDEnum item = new SDEnum(jsonObject);
                    competedtypelist.add(item);
                }
            }
        }
    }
}
