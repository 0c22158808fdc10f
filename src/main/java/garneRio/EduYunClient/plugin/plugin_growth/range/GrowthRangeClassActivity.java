/*
 * Lets the user pick classes from the class ids held in GrowthDBImpl.classArray and hands the
 * picked ids back to the caller. Ids chosen earlier arrive in the "classids" extra and seed
 * selectedIds. The list rows, the select-all header and the returned result all share that set.
 * onCreate builds the views before loading data, because updateList calls into the adapter that
 * initView creates. Class records are looked up in DBCacheImpl and sorted off the main thread when
 * there are two or more, then shown. Leaving by the title button or the back key returns the
 * current selection with RESULT_OK.
 */
package garneRio.EduYunClient.plugin.plugin_growth.range;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_growth.db.GrowthDBImpl;
import garneRio.EduYunClient.plugin.plugin_growth.util.FilterDataUtil;
import garneRio.EduYunClient.support.db.dbdata.DBCacheImpl;
import garneRio.EduYunClient.support.db.dbdata.group.base.BaseClass;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.ClassNameSortUtils;
import garneRio.EduYunClient.util.MyTextUtils;
import garneRio.EduYunClient.view.GroupAvatar;

public class GrowthRangeClassActivity extends BaseTitleActivity {
    /**
     * Extra key used both to read the incoming selection and to write the returned one; its value
     * is a list of Integer class ids.
     */
    public static final String RANGE_CLASS_IDS_KEY = "classids";
    private ClassAdapter mAdapter;
    /**
     * Ids of the checked classes; rows and the header read and toggle this set, and it may also
     * hold incoming ids that have no row.
     */
    private final Set<Integer> selectedIds = new HashSet<>();
    /**
     * Rows shown by ClassAdapter; updateList replaces the whole list, and it is only called on the
     * main thread.
     */
    private final List<BaseClass> classList = new ArrayList<>();
    private ImageView allIcon;
    private TextView allText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_growth_range_listview);
        List<Integer> extra = getIntent().getIntegerArrayListExtra(RANGE_CLASS_IDS_KEY);
        if (extra != null && extra.size() > 0)
            selectedIds.addAll(extra);
        initView();
        initData();
    }

    private void initData() {
        // Keys of classArray whose record DBCacheImpl cannot return are skipped, so this list may
        // be shorter than classArray.
        final List<BaseClass> list = new ArrayList<>();
        if (GrowthDBImpl.classArray != null) {
            int classesSize;
            if ((classesSize = GrowthDBImpl.classArray.size()) > 0) {
                for (int i = 0; i < classesSize; i++) {
                    BaseClass baseClass = DBCacheImpl.getBaseClass(GrowthDBImpl.classArray.keyAt(i));
                    if (baseClass != null)
                        list.add(baseClass);
                }
            }
        }
        // With zero or one class there is nothing to order, so the list is shown directly on the
        // main thread; this is why mAdapter must already exist when initData runs.
        if (list.size() < 2)
            updateList(list);
        else {
            //至少2个时，启动线程排序
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final ClassNameSortUtils sortUtils = ClassNameSortUtils.getInstance(GrowthRangeClassActivity.this);
                    Collections.sort(list, new Comparator<BaseClass>() {//排序
                        @Override
                        public int compare(BaseClass bc, BaseClass bc1) {
                            // A class with an empty name is ordered by its class_remark instead;
                            // when the two labels compare equal, class_id decides, so two equally
                            // labelled classes with ids 7 and 4 sort as 4 then 7.
                            String s0 = TextUtils.isEmpty(bc.name) ? bc.class_remark : bc.name;
                            String s1 = TextUtils.isEmpty(bc1.name) ? bc1.class_remark : bc1.name;
                            int result = sortUtils.compareGradeClassName(s0, s1);
                            if (result == 0)
                                return bc.class_id - bc1.class_id;
                            return result;
                        }
                    });
                    // The sorted list goes back through the main looper because updateList touches
                    // the adapter and views, which must happen on the UI thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            updateList(list);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Copies the given list into classList instead of keeping it, refreshes the rows and sets the
     * select-all header from the shared selection.
     */
    public void updateList(List<BaseClass> list) {
        classList.clear();
        classList.addAll(list);
        mAdapter.notifyDataSetChanged();
        updateAllIcon(FilterDataUtil.allClassesSelected(selectedIds));
    }

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_class);
        setDefaultBack();
    }

    /**
     * Always reports RESULT_OK; when nothing is selected the extra is left out, so the caller gets
     * no list rather than an empty one.
     */
    @Override
    public void onClickLeft() {
        Intent result = new Intent();
        if (selectedIds.size() > 0)
            result.putIntegerArrayListExtra(RANGE_CLASS_IDS_KEY, new ArrayList<>(selectedIds));
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same path, so the selection is returned however the screen is
        // left.
        onClickLeft();
    }

    private void initView() {
        ListView listView = (ListView) findViewById(R.id.growth_range_listview);
        LayoutInflater inflater = LayoutInflater.from(this);
        View allView = inflater.inflate(R.layout.view_growth_range_listview_head, listView, false);
        allIcon = (ImageView) allView.findViewById(R.id.selected_icon);
        allText = (TextView) allView.findViewById(R.id.selected_text);
        allView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header does nothing if classArray is null or empty.
                if (GrowthDBImpl.classArray != null) {
                    int allSize = GrowthDBImpl.classArray.size();
                    if (allSize > 0) {
                        //判断是否全选了
                        boolean isAll = false;
                        // All selected is judged by the number of selected ids equalling the
                        // number of classes. When they match, the tap clears everything; otherwise
                        // the set is cleared and refilled by FilterDataUtil.selectedAllClass. With
                        // 3 classes and 3 selected a tap empties the set; with 2 selected it
                        // selects all.
                        if (allSize == selectedIds.size()) {
                            isAll = true;
                        }
                        //清空后，再全选
                        selectedIds.clear();
                        if (!isAll) {
                            FilterDataUtil.selectedAllClass(selectedIds);
                        }
                        mAdapter.notifyDataSetChanged();
                        updateAllIcon(!isAll);
                    }
                }
            }
        });
        View footView = inflater.inflate(R.layout.view_growth_range_listview_foot, listView, false);
        listView.addHeaderView(allView);
        listView.addFooterView(footView);
        listView.setAdapter(mAdapter = new ClassAdapter());
        // Sets the header's first state from the incoming selection, before any class data has
        // loaded.
        updateAllIcon(FilterDataUtil.allClassesSelected(selectedIds));
    }

    private void updateAllIcon(boolean selected){
        MyTextUtils.updateSelectAllState(selected,allText,allIcon);
    }

    private class ClassAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return classList.size();
        }

        @Override
        public BaseClass getItem(int position) {
            return classList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            VHolder vHolder;
            if (convertView == null) {
                vHolder = new VHolder();
                convertView = LayoutInflater.from(GrowthRangeClassActivity.this).inflate(R.layout.view_growth_range_listview_item, parent, false);
                vHolder.name = (TextView) convertView.findViewById(R.id.name_text);
                vHolder.news = (TextView) convertView.findViewById(R.id.extend_text);
                vHolder.news.setHint(R.string.now_no_public_announcement);
                vHolder.icon = (ImageView) convertView.findViewById(R.id.selected_icon);
                vHolder.avatar= (GroupAvatar) convertView.findViewById(R.id.view_image);
                vHolder.avatar.setGroupDefaultDrawable(getResources().getDrawable(R.drawable.classiconrounded),new ColorDrawable(0xffdddedf));
                vHolder.avatar.setUserDefaultDrawable(getResources().getDrawable(R.drawable.default_head));
                convertView.setTag(vHolder);
                // The listener is attached once per inflated row and reads the holder from the
                // view's tag. A recycled row therefore toggles whichever class getView last bound
                // to it.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VHolder vHolder = (VHolder) v.getTag();
                        if (vHolder != null) {
                            if (selectedIds.contains(vHolder.classD.class_id))
                                selectedIds.remove(vHolder.classD.class_id);
                            else
                                selectedIds.add(vHolder.classD.class_id);
                            notifyDataSetChanged();
                            updateAllIcon(FilterDataUtil.allClassesSelected(selectedIds));
                        }
                    }
                });
            } else
                vHolder = (VHolder) convertView.getTag();
            BaseClass data = getItem(position);
            // Rebinding classD on every call keeps the row's click target in step with its current
            // position.
            vHolder.classD=data;
            vHolder.name.setText(DBCacheImpl.getClassName(data.class_id));
            vHolder.news.setText(data.news);
            vHolder.avatar.setGroupUrls(data.getImgs());
            // The check mark follows selectedIds through the icon's selected state.
            vHolder.icon.setSelected(selectedIds.contains(data.class_id));
            return convertView;
        }

        class VHolder {
            BaseClass classD;
            TextView name;
            TextView news;
            ImageView icon;
            GroupAvatar avatar;
        }
    }
}
