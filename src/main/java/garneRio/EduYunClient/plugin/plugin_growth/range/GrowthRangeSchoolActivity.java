/*
 * Lets the user pick schools from one of two school sets in GrowthDBImpl and returns the picked
 * ids to the caller. The "range_id" extra chooses the set: 1 takes the keys of schoolRArray, 2
 * those of schoolPArray, and any other value closes the screen at once. The incoming "schoolids"
 * extra seeds selectedIds, which the rows, the select-all header and the result share. The
 * selection is returned with RESULT_OK when the user leaves by the title button or the back key.
 */
package garneRio.EduYunClient.plugin.plugin_growth.range;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_growth.db.GrowthDBImpl;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.util.MyTextUtils;
import garneRio.EduYunClient.view.GroupAvatar;

public class GrowthRangeSchoolActivity extends BaseTitleActivity {
    public static final String RANGE_SCHOOL_IDS_KEY="schoolids";
    private SchoolAdapter mAdapter;
    /**
     * School ids shown as rows, in the key order of the chosen GrowthDBImpl set; the adapter reads
     * its rows straight from this list.
     */
    private final List<Integer> schoolids=new ArrayList<>();
    /**
     * Checked school ids; this may also hold incoming ids that are not in schoolids, and those are
     * returned unchanged unless the header clears them.
     */
    private final Set<Integer> selectedIds=new HashSet<>();
    private int range_id;
    private ImageView allIcon;
    private TextView allText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_growth_range_listview);
        Intent intent=getIntent();
        // A missing extra reads as 0, which falls to the default branch and closes the screen.
        range_id=intent.getIntExtra("range_id",0);
        switch (range_id){
            case 1:{
                if (GrowthDBImpl.schoolRArray!=null&&GrowthDBImpl.schoolRArray.size()>0){
                    for (int i=0;i<GrowthDBImpl.schoolRArray.size();i++){
                        schoolids.add(GrowthDBImpl.schoolRArray.keyAt(i));
                    }
                }
                break;
            }
            case 2:{
                if (GrowthDBImpl.schoolPArray!=null&&GrowthDBImpl.schoolPArray.size()>0){
                    for (int i=0;i<GrowthDBImpl.schoolPArray.size();i++){
                        schoolids.add(GrowthDBImpl.schoolPArray.keyAt(i));
                    }
                }
                break;
            }
            default:{
                showMessage("invalid range");
                finish();
                // Returning here skips initView, so no list setup runs for an invalid range.
                return;
            }
        }
        List<Integer> extra = intent.getIntegerArrayListExtra(RANGE_SCHOOL_IDS_KEY);
        if (extra!=null&&extra.size()>0){
            selectedIds.addAll(extra);
        }
        initView();
    }

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_school);
        setDefaultBack();
    }

    @Override
    public void onClickLeft() {
        Intent result=new Intent();
        // An empty selection leaves the extra out, so the caller sees no list rather than an empty
        // one.
        if (selectedIds.size()>0){
            result.putIntegerArrayListExtra(RANGE_SCHOOL_IDS_KEY,new ArrayList<>(selectedIds));
        }
        setResult(RESULT_OK,result);
        finish();
    }

    @Override
    public void onBackPressed() {
        onClickLeft();
    }

    private void initView() {
        ListView listView = (ListView) findViewById(R.id.growth_range_listview);
        LayoutInflater inflater = LayoutInflater.from(this);
        View allView = inflater.inflate(R.layout.view_growth_range_listview_head, listView, false);
        allIcon = (ImageView)allView. findViewById(R.id.selected_icon);
        allText = (android.widget.TextView) allView.findViewById(R.id.selected_text);
        allView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When every listed school is already selected, the tap clears the whole set,
                // extra ids included; otherwise it selects exactly the listed schools. With
                // schoolids [3, 5], a selection of {3, 5, 9} becomes empty, while {3, 9} becomes
                // {3, 5}.
                if (schoolids.size() > 0) {
                    boolean isAll=isAll();
                    selectedIds.clear();
                    if (!isAll) selectedIds.addAll(schoolids);
                    mAdapter.notifyDataSetChanged();
                    updateAllIcon(!isAll);
                }
            }
        });
        View footView=inflater.inflate(R.layout.view_growth_range_listview_foot,listView,false);
        listView.addHeaderView(allView);
        listView.addFooterView(footView);
        listView.setAdapter(mAdapter = new SchoolAdapter());
        // The header's starting state reflects the incoming selection.
        updateAllIcon(isAll());
    }

    private boolean isAll(){
        // An empty list never counts as all selected. Every listed school must be selected.
        return schoolids.size() != 0 && selectedIds.containsAll(schoolids);
    }

    private void updateAllIcon(boolean selected){
        MyTextUtils.updateSelectAllState(selected,allText,allIcon);
    }

    private class SchoolAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return schoolids.size();
        }

        @Override
        public Object getItem(int position) {
            // No item object is needed, since getView reads each id straight from schoolids.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            VHolder vHolder;
            if (convertView==null){
                vHolder=new VHolder();
                convertView = LayoutInflater.from(GrowthRangeSchoolActivity.this).inflate(R.layout.view_growth_range_listview_item, parent, false);
                vHolder.name= (TextView) convertView.findViewById(R.id.name_text);
                vHolder.icon= (ImageView) convertView.findViewById(R.id.selected_icon);
                // School rows carry only a name: the extra text line is hidden and every avatar
                // gets the same fixed image.
                convertView.findViewById(R.id.extend_text).setVisibility(View.GONE);
                ((GroupAvatar)convertView.findViewById(R.id.view_image)).setImageResource(R.drawable.schoolrounded_old);
                convertView.setTag(vHolder);
                // Attached once per inflated row; the holder in the tag carries the school_id
                // bound by the latest getView, so recycled rows toggle the right school.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VHolder vHolder= (VHolder) v.getTag();
                        if (vHolder!=null){
                            if (selectedIds.contains(vHolder.school_id)){
                                selectedIds.remove(vHolder.school_id);
                            }else {
                                selectedIds.add(vHolder.school_id);
                            }
                            notifyDataSetChanged();
                            // Unlike the header, a row tap never drops ids outside schoolids, and
                            // the header state is recomputed with the containment check.
                            updateAllIcon(isAll());
                        }
                    }
                });
            }else {
                vHolder= (VHolder) convertView.getTag();
            }
            int school_id=schoolids.get(position);
            vHolder.school_id= school_id;
            vHolder.name.setText(GrowthDBImpl.getSchoolName(school_id));
            // Checked state is shown by swapping the icon image rather than through the view's
            // selected state.
            if (selectedIds.contains(school_id)){
                vHolder.icon.setImageResource(R.drawable.checkbox_rect_60_on);
            }else {
                vHolder.icon.setImageResource(R.drawable.checkbox_rect_60_off);
            }
            return convertView;
        }

        class VHolder{
            TextView name;
            ImageView icon;
            int school_id;
        }
    }
}
