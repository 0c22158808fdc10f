/*
 * Lets the user pick one of their classes, from a list passed in the launch extra, to browse that
 * class's albums. onCreate reads IntentData_album_selectClassActivity, and initData then either
 * binds SelectClassAdapter to the list or shows the empty-state layout. Tapping a row opens
 * Album_activity_albumBrowse for that class with album type 1, passing the reproduce fields from
 * the extra through unchanged. Two buttons lead to creating a class or to searching for one to
 * join.
 */
package garneRio.EduYunClient.plugin.plugin_album;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassCreateActivity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassUserEnterSearchActivity;
import garneRio.EduYunClient.support.db.dbdata.album.IntentData.IntentData_album_albumBrowseActivity;
import garneRio.EduYunClient.support.db.dbdata.album.IntentData.IntentData_album_selectClassActivity;
import garneRio.EduYunClient.support.db.dbdata.album.SelectClassInfo;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.support.util.Utility;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class Album_activity_selectClass extends BaseTitleActivity {
    /**
     * intent数据
     */
    private List<SelectClassInfo> classInfosList = new ArrayList<>();
    /**
     * Set once in getIntentData. Its classInfosList replaces the empty list the field above starts
     * with, and its reproduce fields are copied into each browse request.
     */
    private IntentData_album_selectClassActivity intentData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView because initData needs classInfosList already filled.
        getIntentData();
        setContentView(R.layout.activity_select_class);
        initUI();
        initData();
    }

    public void getIntentData() {
        intentData = (IntentData_album_selectClassActivity) getIntent().getSerializableExtra("IntentData");
        classInfosList = intentData.classInfosList;
    }

    /**
     * ui
     */
    private void initUI() {
        findViewById(R.id.add_class).setOnClickListener(this);
        findViewById(R.id.create_class).setOnClickListener(this);
        // The reprinted-class row in this layout is not shown on this screen.
        findViewById(R.id.reprintedClass).setVisibility(View.GONE);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        ListView listView = findViewById(R.id.selectclass_lv);
        View noList = findViewById(R.id.layout_NoClassList);
        // The list and the empty-state view are toggled as a pair, so exactly one of them is
        // shown.
        if (classInfosList.size() != 0) {
            listView.setVisibility(View.VISIBLE);
            noList.setVisibility(View.GONE);
            listView.setAdapter(new SelectClassAdapter());
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View itemView,int position, long id) {
                    IntentData_album_albumBrowseActivity albm = new IntentData_album_albumBrowseActivity();
                    albm.albumType = 1;
                    albm.identity =classInfosList.get(position).user_identity;
                    albm.classId = classInfosList.get(position).class_id;
                    // The title becomes name(remark) when both are non-empty, the name alone when
                    // only the name is set, and otherwise the remark. For example, name "Grade 3"
                    // with remark "Art" gives "Grade 3(Art)".
                    albm.className = (!StringFormatUtil.isStringEmpty(classInfosList.get(position).class_remark) && !StringFormatUtil.isStringEmpty(classInfosList.get(position).name))?classInfosList.get(position).name+
                            "(" +classInfosList.get(position).class_remark + ")":(!StringFormatUtil.isStringEmpty(classInfosList.get(position).name))?""+classInfosList.get(position).name:""+classInfosList.get(position).class_remark;
                    albm.isReproduce = intentData.isReproduce;
                    albm.resourseAlbumId = intentData.resourceAlbumId;
                    albm.reproduceIds = intentData.reproduceIds;
                    Intent intent = new Intent(Album_activity_selectClass.this, Album_activity_albumBrowse.class);
                    intent.putExtra("IntentData", albm);
                    startActivity(intent);
                }
            });
        } else {
            listView.setVisibility(View.GONE);
            noList.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onUnDoubleClick(View v) {
        // Handles the two views registered with this activity in initUI.
        switch (v.getId()) {
            case R.id.create_class:
                Utility.PAGE_TYPE = false;
                Intent intent = new Intent(Album_activity_selectClass.this, ClassCreateActivity.class);
                startActivity(intent);
                break;
            case R.id.add_class:
                Intent search = new Intent(this, ClassUserEnterSearchActivity.class);
                search.putExtra("pageIdentity", 1);
                startActivity(search);
                break;
        }
    }

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_select_class);
        setDefaultBack();
    }

    class SelectClassAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // A null list counts as zero rows.
            return classInfosList == null ? 0 : classInfosList.size();
        }

        @Override
        public Object getItem(int position) {
            return classInfosList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SelectClassAdapter.sHolder holder;
            // Row views are recycled, and the holder stored as the view tag saves repeated
            // findViewById lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(Album_activity_selectClass.this).inflate(R.layout.activity_select_class_list, parent, false);
                holder = new SelectClassAdapter.sHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (SelectClassAdapter.sHolder) convertView.getTag();
            }
            // Divider rule: the first row shows the head line, later rows show the base line, and
            // the last row also shows the foot line, so a single-row list shows head and foot. All
            // three are set on every call because recycled views keep their old visibility.
            if (position == 0) {
                holder.list_head_line.setVisibility(View.VISIBLE);
                holder.list_base_line.setVisibility(View.GONE);
                holder.list_foot_line.setVisibility(View.GONE);
            } else {
                holder.list_head_line.setVisibility(View.GONE);
                holder.list_base_line.setVisibility(View.VISIBLE);
                holder.list_foot_line.setVisibility(View.GONE);
            }
            if (position == getCount() - 1) {
                holder.list_foot_line.setVisibility(View.VISIBLE);
            }
            SelectClassInfo info = classInfosList.get(position);
            // An empty or literal "null" name shows the remark alone. Otherwise an empty or "null"
            // remark shows the name alone, and anything else shows name(remark). name,
            // class_remark and school_name must be non-null because equals is called on them.
            if (info.name.equals("") || info.name.equals("null")) {//班级备注
                holder.class_name.setText(info.class_remark);
            } else if (info.class_remark.equals("") || info.class_remark.equals("null")) {//班级名
                holder.class_name.setText(info.name);
            } else {
                holder.class_name.setText(info.name + "(" + info.class_remark + ")");
            }

            // The second line is "NO:" plus the class id, followed by five spaces and the school
            // name when one is set.
            if (info.school_name.equals("") || info.school_name.equals("null")) {
                holder.class_content.setText("NO:" + info.class_id);
            } else {
                holder.class_content.setText("NO:" + info.class_id + "     " + info.school_name);
            }
            holder.class_update.setText(info.last_upload_message);
            return convertView;
        }

        /**
         * Caches the three text views and three divider views of one row layout.
         */
        private class sHolder {
            TextView class_name;
            TextView class_content;
            TextView class_update;
            View list_head_line;
            View list_base_line;
            View list_foot_line;

            sHolder(View convertView) {
                list_head_line = convertView.findViewById(R.id.list_head_line);
                list_base_line = convertView.findViewById(R.id.list_base_line);
                list_foot_line = convertView.findViewById(R.id.list_foot_line);
                class_name = (TextView) convertView.findViewById(R.id.class_name);
                class_content = (TextView) convertView.findViewById(R.id.class_content);
                class_update = (TextView) convertView.findViewById(R.id.class_update);
            }

        }
    }
}
