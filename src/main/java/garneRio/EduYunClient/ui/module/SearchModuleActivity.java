/*
 * Screen that filters a module list passed in the intent by name and shows the matches in a
 * RecyclerView. A search runs only when the keyboard search action fires with non-blank text.
 * getSearchList then scans allList for names that contain the key and replaces entityList. The
 * adapter reads entityList directly and is refreshed, and the no-info view shows when nothing
 * matches. Emptying the text, by typing or with the clear button, empties entityList and hides the
 * no-info view. Tapping a row passes its bean to ModuleBean.handlerClickModule.
 */
package garneRio.EduYunClient.ui.module;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.inf.MTextWatcher;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;
import garneRio.EduYunClient.ui.module.bean.ModuleBean;

/**
 * 应用搜索
 */

public class SearchModuleActivity extends BaseActivity {
    private SearchModuleAdapter moduleAdapter;
    private EditText search_content;
    /**
     * Holds the last submitted non-blank search key.
     */
    private String key_code = "";
    /**
     * Replaced in onCreate by the serialized list stored under "IntentData".
     */
    private ArrayList<ModuleBean> allList = new ArrayList<>();
    /**
     * The adapter reads this field on each call, so reassigning it after a search is enough once
     * notifyDataSetChanged runs.
     */
    private List<ModuleBean> entityList = new ArrayList<>();
    private ModuleIconUtils iconUtils;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        allList = (ArrayList<ModuleBean>) intent.getSerializableExtra("IntentData");
        setContentView(R.layout.activity_search_module);
        Window window = getWindow();
        if (window != null) {
            // Status-bar fitting and light styling are applied only when a window exists.
            setViewFitStatusBar(window,findViewById(R.id.layout_search));
            setLightStatusBar(true);
        }
        initView();
    }
    /**
     * Uses a case-sensitive String.contains match and keeps allList order. Beans with a null or
     * empty name are skipped. For example, key "ab" matches "cab" but not "Ab". The caller never
     * passes a blank key.
     */
    private List<ModuleBean> getSearchList(String code) {

        List<ModuleBean> list = new ArrayList<>();
        String module_name;
        for (ModuleBean entity : allList) {
            module_name = entity.module_name;

            if (!TextUtils.isEmpty(module_name) && module_name.contains(code)) {

                list.add(entity);
            }
        }

        return list;
    }
    //初始化
    private void initView() {
        // The shared instance means icons loaded here stay cached for other screens that use
        // getInstance.
        iconUtils = ModuleIconUtils.getInstance(this);
        search_content = (EditText) findViewById(R.id.search_content);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.search_recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new MDefaultItemAnimator());  // 设置刷新动画
        moduleAdapter = new SearchModuleAdapter();
        recyclerView.setAdapter(moduleAdapter);
        //搜索
        search_content.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed; it returns true even for blank input, and
                // other actions return false so default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String key = v.getText().toString().trim();
                    if (!TextUtils.isEmpty(key)) {
                        key_code = key;
                        Utility.RetractKeyBoard(SearchModuleActivity.this);

                        // The old list is cleared, then replaced with the fresh list that
                        // getSearchList builds.
                        if (entityList.size() != 0) {
                            entityList.clear();
                        }
                        entityList = getSearchList(key_code);

                        if (entityList.size() != 0) {
                            moduleAdapter.notifyDataSetChanged();
                            findViewById(R.id.no_info).setVisibility(View.GONE);
                        } else {
                            moduleAdapter.notifyDataSetChanged();
                            findViewById(R.id.no_info).setVisibility(View.VISIBLE);
                        }
                    }
                    return true;
                }
                return false;
            }
        });
        search_content.addTextChangedListener(new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Typing alone never searches. Empty text moves the cursor to 0, hides the clear
                // button and clears results; non-empty text moves the cursor to the end and shows
                // the button.
                if (TextUtils.isEmpty(s)) {
                    search_content.setSelection(0);
                    findViewById(R.id.iv_search_empty).setVisibility(View.GONE);
                    clearData();
                } else {
                    search_content.setSelection(s.length());
                    findViewById(R.id.iv_search_empty).setVisibility(View.VISIBLE);
                }
            }
        });
        // Both clicks are handled in onUnDoubleClick.
        findViewById(R.id.iv_search_empty).setOnClickListener(this);
        findViewById(R.id.exit).setOnClickListener(this);

    }

    @Override
    public void onUnDoubleClick(View v) {
        switch (v.getId()) {
            case R.id.exit:
                finish();
                break;
            case R.id.iv_search_empty:
                // setText("") also fires afterTextChanged, which calls clearData as well.
                search_content.setText("");
                clearData();
                break;

        }

    }

    //清除数据
    private void clearData() {
        findViewById(R.id.no_info).setVisibility(View.GONE);
        // Only clears a non-empty list; the adapter is refreshed either way so the rows disappear.
        if (entityList.size() != 0) {
            entityList.clear();
        }
        moduleAdapter.notifyDataSetChanged();
    }

    /**
     * Keeps the bound bean in entity, so the click listener, set once in the constructor, acts on
     * the row's current bean after the holder is reused.
     */
    class SearchModuleHolder extends RecyclerView.ViewHolder {
        TextView tv_school_name;
        ImageView iv_school_icon;
        ModuleBean entity;

        SearchModuleHolder(View itemView) {
            super(itemView);
            iv_school_icon = (ImageView) itemView.findViewById(R.id.iv_school_icon);
            tv_school_name = (TextView) itemView.findViewById(R.id.tv_school_name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ModuleBean.handlerClickModule(SearchModuleActivity.this,entity);
                }
            });
        }

        private void setContent(ModuleBean entity) {
            this.entity = entity;
            tv_school_name.setText(this.entity.module_name);
            iv_school_icon.setVisibility(View.VISIBLE);
            // The cached common icon for the module id is passed as the default image.
            ModuleUtils.setModuleImage(iv_school_icon,this.entity,iconUtils.getModuleDrawable(this.entity.module_id));
        }
    }

    class SearchModuleAdapter extends RecyclerView.Adapter<SearchModuleHolder> {

        @Override
        public int getItemCount() {
            // Returns 0 when entityList is null.
            return entityList == null ? 0 : entityList.size();
        }

        @Override
        public void onBindViewHolder(SearchModuleHolder holder, int position) {
            holder.setContent(entityList.get(position));
        }

        @Override
        public SearchModuleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with the parent but not attached, so layout params come from the
            // RecyclerView and it adds the view itself.
            View view = LayoutInflater.from(SearchModuleActivity.this).inflate(R.layout.activity_select_fractionalline_list_item, parent, false);
            return new SearchModuleHolder(view);
        }
    }
}
