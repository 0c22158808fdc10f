/*
 * Shows two server-backed lists for school OA: a four-column grid of OA types (TCP request 4/52)
 * and a paged, pull-to-refresh list of forms (TCP request 4/50), both built from the signed-in
 * identity. onCreate builds the views, shows a loading indicator and fires both requests. onStart
 * and pull-to-refresh ask for the types again, and a flag makes repeat calls return while one type
 * request is pending. Form pages are keyed by the order_id of the last loaded form: 0 fetches a
 * first page that replaces the list, and any other value appends. Tapping a type opens
 * SchoolOAApplyListActivity, and tapping a form opens SchoolOARequestActivity, each with the bound
 * item as an extra.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.account.IdentityBean;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAFormList;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OATypeList;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.util.RecyclerUtil;

public class SchoolOAHomeActivity extends BaseTitleActivity {
    private Drawable dMine;
    private IdentityBean mIdentity;
    private RecyclerView mModuleRecycler;
    private ModuleAdapter mModuleAdapter;
    /**
     * Backing list for ModuleAdapter; it is replaced as a whole through
     * RecyclerUtil.updateRecycler each time a type response succeeds.
     */
    private final List<OATypeList> oaTypeLists = new ArrayList<>();
    /**
     * True from the moment a type request is sent until its callback runs, whatever the result, so
     * updateModules sends at most one request at a time.
     */
    private boolean mModuleUpdate = false;

    private XRefreshView mRefresh;
    private FormAdapter mFormAdapter;
    /**
     * View handed to RecyclerUtil.updateRecycler together with each first page of forms.
     */
    private View mFormLion;
    /**
     * Backing list for FormAdapter, kept in server order; its last element's order_id is the
     * cursor for the next page.
     */
    private final List<OAFormList> oaFormLists = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_oa_home);
        // Must be set before the requests below, because both build their JSON from these identity
        // fields.
        mIdentity = BaseData.getInstance(this).getIdentity();
        initView();
        showLoad();
        // onStart runs right after onCreate and calls updateModules again; the mModuleUpdate flag
        // turns that second call into a no-op while this request is pending.
        updateModules();
        getFormList(0);
    }

    @Override
    public void onStart() {
        super.onStart();
        updateModules();
    }

    private void initView() {
        dMine = getResources().getDrawable(R.drawable.gaoxinshixiao_wofaqide);
        //模块列表
        RecyclerView moduleRecycler = mModuleRecycler = findViewById(R.id.school_oa_module_reycler);
        moduleRecycler.setItemAnimator(new MDefaultItemAnimator());
        // Four columns; vertical scrolling is disabled on the grid's own layout manager.
        moduleRecycler.setLayoutManager(new GridLayoutManager(SchoolOAHomeActivity.this, 4) {
            //禁止竖向滚动
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        moduleRecycler.setHasFixedSize(true);
        moduleRecycler.setAdapter(mModuleAdapter = new ModuleAdapter());
        //模块列表
        //表单列表
        XRefreshView refresh = mRefresh = findViewById(R.id.school_oa_form_refresh);
        refresh.setPullRefreshEnable(true);//是否可以下拉刷新
        refresh.setPullLoadEnable(true);//是否可以上拉加载
        // Footer, header and pinned time come from the host so this list refreshes like the others
        // in the app.
        refresh.setCustomFooterView(mHostInterface.getRefreshViewFooter());
        refresh.setPinnedTime(mHostInterface.getRefreshPinnedTime());
        refresh.setCustomHeaderView(mHostInterface.getRefreshViewHeader());
        refresh.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh reloads both lists; passing 0 makes getFormList replace the form list
                // rather than append.
                updateModules();
                getFormList(0);
            }

            @Override
            public void onLoadMore() {
                // Cursor for the next page: the order_id of the last loaded form, e.g. 30 loaded
                // with the last at order_id 812 sends 812; an empty list sends 0, which reloads
                // from the start.
                int last_order_id = 0;
                int size = oaFormLists.size();
                if (size > 0) {
                    last_order_id = oaFormLists.get(size - 1).order_id;
                }
                getFormList(last_order_id);
            }
        });
        RecyclerView recyclerView = findViewById(R.id.school_oa_form_reycler);
        // Tells XRefreshView which child scrolls, so it can tell when the list is at its top or
        // bottom.
        refresh.setNestedScrollView(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(SchoolOAHomeActivity.this));
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new MDefaultItemAnimator());
        recyclerView.setAdapter(mFormAdapter = new FormAdapter());
        mFormLion = findViewById(R.id.school_oa_form_lion);
        //表单列表
    }

    @Override
    public void initTitle() {
        setDefaultBack();
        setTitleMiddle(R.string.app_module_school_oa);
    }

    /**
     * Asks the server for the OA types and, on success, swaps them into the grid and hides the
     * grid when there are none.
     */
    private void updateModules() {
        if (mModuleUpdate) {
            return;
        }
        mModuleUpdate = true;
        try {
            JSONObject json = new JSONObject();
            json.put("uid", mIdentity.uid);
            json.put("school_id", mIdentity.school_id);
            json.put("user_type", mIdentity.user_type);
            json.put("class_id", mIdentity.class_id);
            mHostInterface.startTcp(SchoolOAHomeActivity.this, 4, 52, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    // Cleared before the success check so a failed request does not block later
                    // calls.
                    mModuleUpdate = false;
                    // On failure the loading indicator is left to the form list callback, which
                    // dismisses it in every case.
                    if (!result.isSuccessed()) {
                        return;
                    }
                    dismissLoad();
                    String json = result.getContent();
                    try {
                        JSONObject jObject = new JSONObject(json);
                        int res = jObject.optInt("res");
                        // A res of 0 or less leaves the grid unchanged; a missing "list" yields an
                        // empty list, which empties and hides the grid.
                        if (res > 0) {
                            JSONArray array = jObject.optJSONArray("list");
                            List<OATypeList> list = new ArrayList<>();
                            if (array != null) {
                                int n = array.length();
                                for (int i = 0; i < n; i++) {
                                    list.add(new OATypeList(array.getJSONObject(i)));
                                }
                            }
                            RecyclerUtil.updateRecycler(mModuleAdapter, oaTypeLists, list);
                            // The visibility is set only when it differs from the current one.
                            int vis = mModuleAdapter.getItemCount() > 0 ? View.VISIBLE : View.GONE;
                            if (mModuleRecycler.getVisibility() != vis) {
                                mModuleRecycler.setVisibility(vis);
                            }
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
     * Loads one page of up to 30 forms after last_order_id; 0 means the first page.
     */
    private void getFormList(final int last_order_id) {
        try {
            JSONObject json = new JSONObject();
            json.put("uid", mIdentity.uid);
            json.put("school_id", mIdentity.school_id);
            json.put("user_type", mIdentity.user_type);
            json.put("class_id", mIdentity.class_id);
            json.put("last_order_id", last_order_id);
            // The page size here must match the 30 checked below to decide whether more pages
            // exist.
            json.put("page_size", 30);
            mHostInterface.startTcp(SchoolOAHomeActivity.this, 4, 50, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    dismissLoad();
                    // Only first-page requests (initial load and pull-to-refresh) stop the refresh
                    // header; load-more requests end through loadCompleted or stopLoadMore.
                    if (last_order_id == 0) {
                        mRefresh.stopRefresh();
                    }
                    String json = result.getContent();
                    if (result.isSuccessed()) {
                        try {
                            JSONObject jObject = new JSONObject(json);
                            int res = jObject.optInt("res");
                            if (res > 0) {
                                JSONArray array = jObject.optJSONArray("list");
                                List<OAFormList> list = new ArrayList<>();
                                if (array != null) {
                                    int n = array.length();
                                    for (int i = 0; i < n; i++) {
                                        list.add(new OAFormList(array.getJSONObject(i)));
                                    }
                                }
                                int size = list.size();
                                // A short page marks the end: 30 items means more may follow, 12
                                // means this was the last page.
                                mRefresh.loadCompleted(size < 30);
                                if (last_order_id == 0) {
                                    // A first page replaces every row, so stale forms from earlier
                                    // pages are dropped.
                                    RecyclerUtil.updateRecycler(mFormAdapter, oaFormLists, list, mFormLion);
                                } else if (size > 0) {
                                    // Appends after the old count, e.g. 30 existing plus 12 new
                                    // notifies inserts at positions 30 to 41.
                                    int n = mFormAdapter.getItemCount();
                                    oaFormLists.addAll(list);
                                    mFormAdapter.notifyItemRangeInserted(n, size);
                                }
                            } else {
                                // A rejected request ends any load-more in progress and shows the
                                // server's reason.
                                mRefresh.stopLoadMore();
                                showMessage(jObject.optString("reason"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        mRefresh.stopLoadMore();
                        // On a failed transport the result content is shown as the message.
                        showMessage(json);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private class ModuleHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView name;
        private OATypeList mOA;

        private ModuleHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.module_item_icon);
            name = itemView.findViewById(R.id.module_item_name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mOA stays null until the holder is first bound, so a tap before binding does
                    // nothing.
                    if (mOA != null) {
                        Intent intent = new Intent(SchoolOAHomeActivity.this, SchoolOAApplyListActivity.class);
                        intent.putExtra("type", mOA);
                        startActivity(intent);
                    }
                }
            });
        }
    }

    private class ModuleAdapter extends RecyclerView.Adapter<ModuleHolder> {

        @NonNull
        @Override
        public ModuleHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ModuleHolder(LayoutInflater.from(SchoolOAHomeActivity.this).inflate(R.layout.view_school_oa_home_module_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ModuleHolder holder, int position) {
            OATypeList oa = oaTypeLists.get(position);
            // Kept on the holder so the click handler in ModuleHolder knows which type to open.
            holder.mOA = oa;
            String icon = oa.icon;
            holder.name.setText(oa.type_name);
            // Loads the type's icon from its URL into the item, with dMine passed as the drawable
            // argument.
            FileCacheForImage.setImageUrl(holder.icon, icon, dMine);
        }

        @Override
        public int getItemCount() {
            return oaTypeLists.size();
        }
    }

    private class FormHolder extends RecyclerView.ViewHolder {
        private TextView name;
        private OAFormList mFrom;

        private FormHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.form_item_name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mFrom is set on bind; until then a tap is ignored.
                    if (mFrom != null) {
                        Intent intent = new Intent(SchoolOAHomeActivity.this, SchoolOARequestActivity.class);
                        intent.putExtra("IntentData", mFrom);
                        startActivity(intent);
                    }
                }
            });
        }
    }

    private class FormAdapter extends RecyclerView.Adapter<FormHolder> {

        @NonNull
        @Override
        public FormHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new FormHolder(LayoutInflater.from(SchoolOAHomeActivity.this).inflate(R.layout.view_school_oa_home_form_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull FormHolder holder, int position) {
            OAFormList oa = oaFormLists.get(position);
            holder.mFrom = oa;
            holder.name.setText(oa.form_name);
        }

        @Override
        public int getItemCount() {
            return oaFormLists.size();
        }
    }
}
