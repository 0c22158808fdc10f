/*
 * Lets the user choose a city and returns it to the caller. The city list is loaded from
 * CityDataDBImpl on its DB_THREAD. Cities are grouped by upper-case pinyin initial, the initials
 * are sorted, and each group is ordered with Chinese collation. The groups are published to
 * charList and mapcitys on the UI thread and shown as a permanently expanded list under letter
 * headers. Text in the search box runs getSearchList after 500 ms and swaps the main panel for a
 * flat result list. Tapping a city in either list puts it in the "city" extra, sets RESULT_OK and
 * finishes.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.fence;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_device.device.fence.city.CityData;
import garneRio.EduYunClient.plugin.plugin_device.device.fence.city.CityDataDBImpl;
import garneRio.EduYunClient.support.inf.MTextWatcher;
import garneRio.EduYunClient.support.layout.DividerItemDecoration;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.PinyinUtils;
import garneRio.EduYunClient.view.NoScrollExpandableListView;
import garneRio.EduYunClient.view.NoScrollGridView;

public class ChangeCityActivity extends BaseTitleActivity {

    EditText searchEdit;
    RecyclerView searchRecyclerView;
    NoScrollExpandableListView cityExpandableListView;
    LinearLayout hotLayout;
    NoScrollGridView hotView;
    ScrollView mainLayout;
    TextView currentCityView;

    SearchAdapter searchAdapter;
    CityAdapter cityAdapter;
    HotCityAdapter hotCityAdapter;

    /**
     * Taken from the "city" string extra; the label is shown only when it is non-empty.
     */
    String currentCity;//当前城市
    /**
     * The last non-empty trimmed search key; a delayed search runs only if the box still holds
     * exactly this text.
     */
    String searchStr;
    List<CityData> hotCityDatas;
    /**
     * Sorted initials; a group position in cityAdapter is an index into this list.
     */
    List<Character> charList;//首字母列表
    /**
     * Keyed by the same Characters as charList; stays null until loading completes, or for good if
     * the query returned null.
     */
    Map<Character,List<CityData>> mapcitys;//根据首字母分类保存的城市列表
    /**
     * Result of the most recent delayed search; SearchAdapter and SearchHolder index into it by
     * position.
     */
    List<CityData> searchCityDatas;//搜索的城市列表

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_city);
        currentCity = getIntent().getStringExtra("city");
        init();
        // The loading indicator stays up until the UI-thread runnable below calls dismissLoad.
        showLoad();
        CityDataDBImpl.DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                // The database query runs on DB_THREAD so the UI thread is not blocked.
                final List<CityData> list = new CityDataDBImpl(ChangeCityActivity.this).getCity();
                final List<Character> charsResult;
                final Map<Character,List<CityData>> citiesResult;
                if(list!=null) {
                    //处理城市
                    Set<Character> sortSet = new HashSet<>();//用于排序
                    Map<Character, List<CityData>> cityMap = new HashMap<>();// 将城市根据首字母分类保存
                    for(CityData city:list){
                        Character key = PinyinUtils.getFirstUppChar(city.name);
                        // A city whose name yields no initial is left out of the list and out of
                        // search.
                        if(key==null)
                            continue;
                        if(!sortSet.contains(key))
                            sortSet.add(key);
                        List<CityData> cityList;
                        if(cityMap.containsKey(key)){
                            cityList = cityMap.get(key);
                        }
                        else
                        {
                            cityList = null;
                        }
                        // Fetches the existing group list or starts a new one. Putting it back is
                        // harmless when the group already exists.
                        if(cityList==null)
                            cityList = new ArrayList<>();
                        cityList.add(city);
                        cityMap.put(key,cityList);
                    }
                    charsResult = new ArrayList<>(sortSet);
                    // Character natural order sorts the headers alphabetically, e.g. 'B' before
                    // 'S'.
                    Collections.sort(charsResult);//按首字母排序
                    citiesResult = cityMap;
                    //每个首字母下的城市排序
                    final Collator collator = Collator.getInstance(Locale.CHINA);
                    for (List<CityData> citylist:cityMap.values()) {
                        if(citylist!=null) {
                            Collections.sort(citylist, new Comparator<CityData>() {
                                @Override
                                public int compare(CityData lhs, CityData rhs) {
                                    return collator.compare(lhs.name, rhs.name);
                                }
                            });

                        }
                    }
                }
                else
                {
                    // A null query result leaves both fields null, so the adapter reports zero
                    // groups and search returns nothing.
                    charsResult = null;
                    citiesResult = null;
                }
                // The results are published only on the UI thread, where the adapters and search
                // read them.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoad();
                        charList = charsResult;
                        mapcitys = citiesResult;
                        cityAdapter.notifyDataSetChanged();
                        // Every group is expanded once. Because group clicks are consumed below,
                        // they stay expanded.
                        for(int i = 0; i < cityAdapter.getGroupCount(); i++)
                            cityExpandableListView.expandGroup(i);
                    }
                });
            }
        });
    }

    private void init(){
        //顶部搜索
        searchEdit = (EditText) findViewById(R.id.fence_search_edit);
        searchEdit.addTextChangedListener(new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {// 搜索城市
                String key = s.toString().trim();
                // An empty box brings back the main panel and hides and clears the search list. It
                // returns before updating searchStr.
                if (TextUtils.isEmpty(key)) {
                    if (mainLayout.getVisibility() != View.VISIBLE)
                        mainLayout.setVisibility(View.VISIBLE);
                    if(searchRecyclerView.getVisibility()!=View.GONE) {
                        if (searchCityDatas != null && !searchCityDatas.isEmpty()) {
                            searchCityDatas.clear();
                            searchAdapter.update(null);
                        }
                        searchRecyclerView.setVisibility(View.GONE);
                    }
                    return;
                }
                searchStr = key;
                // Each change posts a search 500 ms later. When it runs it reads the box again and
                // stops if the trimmed text differs from searchStr, e.g. when the box was emptied
                // in the meantime.
                searchEdit.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String searchKey = searchEdit.getText().toString().trim();
                        if (!searchKey.equals(searchStr))
                            return;
                        searchCityDatas = getSearchList(searchKey);
                        // With no matches the main panel is shown again rather than an empty
                        // result list.
                        if (searchCityDatas.isEmpty()) {
                            if (mainLayout.getVisibility() != View.VISIBLE)
                                mainLayout.setVisibility(View.VISIBLE);
                            if (searchRecyclerView.getVisibility() != View.GONE) {
                                searchAdapter.update(null);
                                searchRecyclerView.setVisibility(View.GONE);
                            }
                        } else {
                            if (mainLayout.getVisibility() != View.GONE)
                                mainLayout.setVisibility(View.GONE);
                            if (searchRecyclerView.getVisibility() != View.VISIBLE) {
                                searchRecyclerView.setVisibility(View.VISIBLE);
                            }
                            // The key is kept so each row can colour its matching prefix.
                            searchAdapter.update(searchKey);
                        }
                    }
                }, 500);
            }
        });
        //初始化搜索列表
        searchRecyclerView = (RecyclerView) findViewById(R.id.search_recyclerview);
        searchRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        searchRecyclerView.setLayoutManager(layoutManager);
        searchAdapter = new SearchAdapter();
        searchRecyclerView.setAdapter(searchAdapter);
        searchRecyclerView.setItemAnimator(new DefaultItemAnimator());
        searchRecyclerView.addItemDecoration(new DividerItemDecoration(
                new ColorDrawable(getResources().getColor(R.color.app_line_color)), 1));
        // Lets up to 15 spare rows of view type 0, the only type used, wait for reuse.
        searchRecyclerView.getRecycledViewPool().setMaxRecycledViews(0, 15);
        currentCityView = (TextView) findViewById(R.id.fence_current_city);
        if(TextUtils.isEmpty(currentCity))
            currentCityView.setVisibility(View.GONE);
        else {
            currentCityView.setVisibility(View.VISIBLE);
            currentCityView.setText(getString(R.string.current_city_c,currentCity));
        }
        hotLayout = (LinearLayout) findViewById(R.id.hot_city_layout);
        hotView = (NoScrollGridView) findViewById(R.id.hot_city_view);
        hotCityAdapter = new HotCityAdapter();
        hotView.setAdapter(hotCityAdapter);
        // Hot-city visibility is decided once here from the adapter's count at creation.
        if(hotCityAdapter.getCount()==0)
            hotLayout.setVisibility(View.GONE);
        else
            hotLayout.setVisibility(View.VISIBLE);
        mainLayout = (ScrollView) findViewById(R.id.show_panel);
        cityExpandableListView = (NoScrollExpandableListView) findViewById(R.id.city_listview);
        cityAdapter = new CityAdapter();
        cityExpandableListView.setAdapter(cityAdapter);
        // Returning true consumes header clicks, so the groups expanded after loading cannot
        // collapse.
        cityExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
    }

    /**
     * Returns a new list, never null, and an empty one before data is loaded. If the key yields a
     * pinyin initial, the result holds the cities in that group whose names start with the key,
     * e.g. "北" gives B-group names beginning with "北". If no initial is found, only a single
     * letter A–Z of either case is accepted, and it returns that whole group, e.g. "s" gives every
     * 'S' city.
     */
    private List<CityData> getSearchList(String key) {
        List<CityData> datas = new ArrayList<>();
        if (TextUtils.isEmpty(key) || mapcitys == null) {
            return datas;
        }
        Character initial = PinyinUtils.getFirstUppChar(key);//取拼音首字母
        if(initial==null){//无法取得首字母
            if(key.length()!=1)//不是单个字符
                return datas;
            char c = key.toUpperCase(Locale.getDefault()).charAt(0);
            if(c<'A'||c>'Z'){//不是字母
                return datas;
            }
            // The char is boxed to Character, matching the keys built during loading.
            if (!mapcitys.containsKey(c))//没有数据
                return datas;
            List<CityData> cityList = mapcitys.get(c);
            if(cityList==null||cityList.isEmpty())
                return datas;
            datas.addAll(cityList);
        }
        else {
            if (!mapcitys.containsKey(initial))
                return datas;
            List<CityData> cityList = mapcitys.get(initial);
            if(cityList==null||cityList.isEmpty())
                return datas;
            int len = key.length();
            for(CityData cityData : cityList){
                if(TextUtils.isEmpty(cityData.name))
                    continue;
                // A name shorter than the key cannot start with it, and substring would throw on
                // it.
                if(cityData.name.length()<len)
                    continue;
                if(key.equals(cityData.name.substring(0,len))){
                    datas.add(cityData);
                }
            }
        }
        return datas;
    }

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_change_city);
        setDefaultBack();
    }

    final class SearchAdapter extends RecyclerView.Adapter<SearchHolder> {
        /**
         * The highlight colour is resolved once, when the adapter is created.
         */
        int selectColor = getResources().getColor(R.color.app_common_color);
        String key;

        @Override
        public int getItemCount() {
            return searchCityDatas==null?0:searchCityDatas.size();
        }

        @Override
        public SearchHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SearchHolder(LayoutInflater.from(ChangeCityActivity.this)
                    .inflate(R.layout.item_city_search,parent,false));
        }

        @Override
        public void onBindViewHolder(SearchHolder holder, int position) {
            // A null key, set when the list is hidden, shows names with no highlight.
            if(TextUtils.isEmpty(key)) {
                holder.name.setText(searchCityDatas.get(position).name);
            }
            else {
                SpannableStringBuilder builder = new SpannableStringBuilder(searchCityDatas.get(position).name);
                // Colours the first key.length() characters, which in prefix mode is exactly the
                // matched part.
                builder.setSpan(new ForegroundColorSpan(selectColor), 0, key.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.name.setText(builder);
            }
        }

        void update(String key){
            this.key = key;
            notifyDataSetChanged();
        }
    }

    final class SearchHolder extends RecyclerView.ViewHolder{
        public TextView name;
        SearchHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.city_name);
            name.setOnClickListener(new UnDoubleClickListener() {
                @Override
                public void onUnDoubleClick(View v) {
                    Intent intent = new Intent();
                    // getLayoutPosition indexes the current searchCityDatas, so the tapped row
                    // maps to the city shown.
                    intent.putExtra("city",searchCityDatas.get(getLayoutPosition()));
                    setResult(RESULT_OK,intent);
                    finish();
                }
            });
        }
    }

    final class CityAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            // Zero groups until the background load has published charList.
            return charList==null ? 0 : charList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            if(mapcitys==null)
                return 0;
            // Uses charList here, relying on charList and mapcitys being published together.
            if(mapcitys.get(charList.get(groupPosition))==null)
                return 0;
            return mapcitys.get(charList.get(groupPosition)).size();
        }

        @Override
        public Character getGroup(int groupPosition) {
            return charList.get(groupPosition);
        }

        @Override
        public CityData getChild(int groupPosition, int childPosition) {
            return mapcitys.get(getGroup(groupPosition)).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are constant and hasStableIds is false, so the list never relies on item ids.
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            TextView name;
            if(convertView==null){
                convertView = LayoutInflater.from(ChangeCityActivity.this)
                        .inflate(R.layout.item_city_group,parent,false);
                name = (TextView) convertView.findViewById(R.id.item_name);
                // The tag holds the TextView so a recycled header can skip findViewById.
                convertView.setTag(name);
            }
            else {
                name = (TextView) convertView.getTag();
            }
            name.setText(String.valueOf(getGroup(groupPosition)));
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            CityHolder holder;
            if(convertView==null){
                holder = new CityHolder();
                convertView = LayoutInflater.from(ChangeCityActivity.this)
                        .inflate(R.layout.item_city,parent,false);
                holder.name = (TextView) convertView.findViewById(R.id.city_name);
                holder.divider = convertView.findViewById(R.id.item_divider);
                holder.bottom = convertView.findViewById(R.id.item_bottom);
                convertView.setTag(holder);
            }
            else {
                holder = (CityHolder)convertView.getTag();
            }
            // The last city of a group shows the bottom spacer instead of the divider line.
            if(isLastChild){
                holder.divider.setVisibility(View.GONE);
                holder.bottom.setVisibility(View.VISIBLE);
            }
            else {
                holder.divider.setVisibility(View.VISIBLE);
                holder.bottom.setVisibility(View.GONE);
            }
            holder.name.setText(getChild(groupPosition,childPosition).name);
            // A new listener is attached on every bind so a recycled row carries its current
            // positions.
            holder.name.setOnClickListener(new cityClickListener(groupPosition,childPosition));
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Rows are not selectable; taps are handled by the listener on the name TextView.
            return false;
        }

        final class CityHolder {
            TextView name;
            View divider;
            View bottom;
        }
    }

    /**
     * Holds a group and child position and resolves the city through cityAdapter only at click
     * time.
     */
    final class cityClickListener extends UnDoubleClickListener {
        int group;
        int child;
        cityClickListener(int group,int child){
            this.group = group;
            this.child = child;
        }
        @Override
        public void onUnDoubleClick(View v) {
            Intent intent = new Intent();
            intent.putExtra("city",cityAdapter.getChild(group,child));
            setResult(RESULT_OK,intent);
            finish();
        }
    }

    final class HotCityAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return hotCityDatas == null ? 0 : hotCityDatas.size();
        }

        @Override
        public CityData getItem(int position) {
            return hotCityDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView name;
            if(convertView==null){
                convertView = LayoutInflater.from(ChangeCityActivity.this)
                        .inflate(R.layout.item_hot_city,parent,false);
            }
            // The hot-city item layout's root view is itself the TextView, so the cast needs no
            // lookup.
            name = (TextView)convertView;
            name.setText(getItem(position).name);
            return convertView;
        }
    }
}
