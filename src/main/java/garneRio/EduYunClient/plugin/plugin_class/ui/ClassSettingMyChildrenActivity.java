/*
 * Lists the children passed in the intent, one row each with nickname, real name and thumbnail.
 * Tapping a row opens ChildOprateActivity for that child. The intent supplies the list as a
 * serializable extra, and the activity hands the same reference to LoveAdapter. The item click
 * handler indexes the activity's list by position, so the adapter's list and the activity's list
 * must stay the same object.
 */
package garneRio.EduYunClient.plugin.plugin_class.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_device.child.ChildOprateActivity;
import garneRio.EduYunClient.support.bean.ChildBean;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.view.CircleImageView;

public class ClassSettingMyChildrenActivity extends BaseTitleActivity {
    private List<ChildBean> loveList;
    /**
     * Set to 1 just before each launch and passed on as the mark extra.
     */
    private int mark = 0;
    /**
     * Loaded once in init and shared by every row as the placeholder image.
     */
    private Drawable drawable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_setting_my_children);
        getIntentData();
        init();
    }

    protected void getIntentData() {
        try {
            // The cast is unchecked; if reading the extra throws, the error is only printed and
            // loveList stays null, which the adapter shows as an empty list.
            this.loveList = (List<ChildBean>) getIntent().getSerializableExtra("loveList");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 初始化状态
    private void init() {
        drawable = getResources().getDrawable(R.drawable.default_head);
        ListView loveListView = (ListView) findViewById(R.id.class_setting_my_children_list);
        LoveAdapter loveAdapter = new LoveAdapter();
        loveAdapter.setloveList(loveList);
        loveListView.setAdapter(loveAdapter);
        loveListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position indexes the same list the adapter draws from, so it matches
                // the row shown.
                mark = 1;
                Intent intent = new Intent(ClassSettingMyChildrenActivity.this, ChildOprateActivity.class);
                intent.putExtra("mark", mark);
                // Each item arrives in a serialized list but is handed on as a Parcelable extra
                // under the key love.
                intent.putExtra("love", (Parcelable) loveList.get(position));
                startActivity(intent);
            }

        });
    }

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.str_my_children);
        setDefaultBack();
    }


    public class LoveAdapter extends BaseAdapter {
        private List<ChildBean> loveList;

        void setloveList(List<ChildBean> loveList) {
            this.loveList = loveList;
        }

        /**
         * A null list gives zero rows, so a missing extra shows an empty list without errors.
         */
        public int getCount() {
            if (loveList == null)
                return 0;
            else
                return loveList.size();
        }

        public ChildBean getItem(int position) {
            return loveList.get(position);
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewholder;
            // A new row is inflated against the parent without attaching it, and its views are
            // cached in a ViewHolder tag; recycled rows reuse that holder instead of looking up
            // views again.
            if (convertView == null) {
                viewholder = new ViewHolder();

                convertView = LayoutInflater.from(ClassSettingMyChildrenActivity.this).inflate(R.layout.view_love_list, parent, false);
                viewholder.loveName = (TextView) convertView.findViewById(R.id.love_name);
                viewholder.loveImg = (CircleImageView) convertView.findViewById(R.id.love_img);
                viewholder.loveRealname = (TextView) convertView.findViewById(R.id.love_realname);
                viewholder.divider = convertView.findViewById(R.id.item_divider);
                convertView.setTag(viewholder);


            } else {
                viewholder = (ViewHolder) convertView.getTag();

            }

            // Only the last row hides its divider, e.g. with three children position 2 hides it.
            // Both branches set visibility, because a recycled row may carry the other state.
            if (position == (getCount() - 1)) {
                viewholder.divider.setVisibility(View.GONE);
            } else {
                viewholder.divider.setVisibility(View.VISIBLE);
            }

            ChildBean lovebean = loveList.get(position);
            // Names are inserted into formatted string resources, so the label text comes from
            // resources rather than code.
            viewholder.loveName.setText(getString(R.string.str_nick_name_c,lovebean.nick_name));
            viewholder.loveRealname.setText(getString(R.string.str_real_name_c,lovebean.real_name));
            // The thumbnail URL is loaded into the round image, with the shared default head
            // drawable passed as the placeholder.
            FileCacheForImage.setImageUrl(viewholder.loveImg,lovebean.img_thumbnail, drawable);
            return convertView;
        }

        private class ViewHolder {
            TextView loveName;
            TextView loveRealname;
            CircleImageView loveImg;
             View divider;
        }

    }

}
