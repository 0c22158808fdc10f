/*
 * Renders one list row per nearby tutor or institution, filling a recycled row view from an
 * EduInfo record. setList supplies the records and the centre point; getView reads both each time
 * it binds a row. The centre point is both the start point for map navigation and a query
 * parameter of the detail page URL. The context passed to the constructor must be an Activity: the
 * click handlers cast it to Activity, and to NbEdufilterActivity when navigation fails.
 */
package garneRio.EduYunClient.plugin.plugin_securitymap.neighborEdu;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.support.layout.UnDoubleClickListener;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.webView.IntentData.ActivityWebIntentData;
import garneRio.EduYunClient.webView.WebViewActivity;

public class NbEduListAdapter extends BaseAdapter {
    /**
     * Null until setList is first called; getCount then reports zero, so no row is requested.
     */
    private List<NbEduListData.EduInfo> mList;
    private Context context;
    /**
     * Location the list was searched around; click handlers read it when the click happens, so a
     * later setList call changes where an existing row navigates from.
     */
    private LatLng centerPoint;

    public NbEduListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the list rather than appending to it, then asks the attached list view to rebind
     * every visible row.
     */
    public void setList(List<NbEduListData.EduInfo> list, LatLng centerPoint) {
        mList = list;
        this.centerPoint = centerPoint;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (mList == null)
            return 0;
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Only called for positions below getCount, so mList is non-null here.
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable across a setList call that reorders
        // items.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // A null convertView means no recycled row is available: inflate one, look up its child
        // views once and keep them in the tag so later rebinds skip findViewById.
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_nbedu_list, parent, false);
            vh.age = (TextView) convertView.findViewById(R.id.item_nbedu_age);
            vh.bg = (LinearLayout) convertView.findViewById(R.id.item_nbedu_panel);
            vh.distence = (TextView) convertView.findViewById(R.id.item_nbedu_distance);
            vh.subject = (TextView) convertView.findViewById(R.id.item_nbedu_Subject);
            vh.name = (TextView) convertView.findViewById(R.id.item_nbedu_name);
            vh.price = (TextView) convertView.findViewById(R.id.item_nbedu_price);
            vh.navi = (TextView) convertView.findViewById(R.id.item_nbedu_navi);
            vh.head = (ImageView) convertView.findViewById(R.id.item_nbedu_head);
            // Three fixed medal slots; the switch below maps the five medal types onto them.
            vh.medals = new ImageView[3];
            vh.medals[0] = (ImageView) convertView.findViewById(R.id.item_nbedu_medal_1);
            vh.medals[1] = (ImageView) convertView.findViewById(R.id.item_nbedu_medal_2);
            vh.medals[2] = (ImageView) convertView.findViewById(R.id.item_nbedu_medal_3);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        final NbEduListData.EduInfo entity = (NbEduListData.EduInfo) getItem(position);
        vh.name.setText(entity.name);
        // Type 0 shows teaching years and a gender icon next to the name; any other type shows the
        // teacher count and clears that icon, so a recycled row never keeps the previous entity's
        // icon.
        if (entity.type == 0) {
            //个人
            vh.bg.setBackgroundResource(R.drawable.peison);
            vh.age.setText(context.getString(R.string.teaching_age, entity.year));
            if (entity.sex == 0) {
                vh.name.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.boy), null);
            } else {
                vh.name.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.girl), null);
            }
        } else {
            //机构
            vh.age.setText(entity.teacher_count);
            vh.bg.setBackgroundResource(R.drawable.goverment);
            vh.name.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        //medal
        for (int i = 0; i < entity.medals.size(); i++) {
            int type = entity.medals.get(i).type;
            boolean is_gray = entity.medals.get(i).is_gray == 1;
            // Types 0, 1, 2 go to slots 0, 1, 2; types 3 and 4 reuse slots 1 and 2; any other type
            // is ignored.
            switch (type) {
                case 0:
                    if (is_gray) {
                        vh.medals[0].setImageResource(R.drawable.good_gray);
                    } else {
                        vh.medals[0].setImageResource(R.drawable.good);
                    }
                    break;
                case 1:
                    if (is_gray) {
                        vh.medals[1].setImageResource(R.drawable.activehands_gray);
                    } else {
                        vh.medals[1].setImageResource(R.drawable.activehands);
                    }
                    break;
                case 2:
                    if (is_gray) {
                        vh.medals[2].setImageResource(R.drawable.zan_gray);
                    } else {
                        vh.medals[2].setImageResource(R.drawable.zan);
                    }
                    break;
                case 3:
                    if (is_gray) {
                        vh.medals[1].setImageResource(R.drawable.studyhard_gray);
                    } else {
                        vh.medals[1].setImageResource(R.drawable.studyhard);
                    }
                    break;
                case 4:
                    if (is_gray) {
                        vh.medals[2].setImageResource(R.drawable.zhishiyuanbo_gray);
                    } else {
                        vh.medals[2].setImageResource(R.drawable.zhishiyuanbo);
                    }
                    break;
                default:
                    break;
            }
        }
        vh.subject.setText(entity.education_radius);
        vh.price.setText(entity.cost_info);
        // Distance is bucketed into an upper-bound label, checked from the smallest bound upward.
        // For example, 1200 fails < 500 and < 1000 and passes < 2000, so the row reads "<2km" with
        // the address.
        if (entity.distence < 500) {
            vh.distence.setText(context.getString(R.string.distance_some_address, "<500m", entity.education_address));
        } else if (entity.distence < 1000) {
            vh.distence.setText(context.getString(R.string.distance_some_address, "<1km", entity.education_address));
        } else if (entity.distence < 2000) {
            vh.distence.setText(context.getString(R.string.distance_some_address, "<2km", entity.education_address));
        } else if (entity.distence < 3000) {
            vh.distence.setText(context.getString(R.string.distance_some_address, "<3km", entity.education_address));
        } else if (entity.distence < 5000) {
            vh.distence.setText(context.getString(R.string.distance_some_address, "<5km", entity.education_address));
        } else {
            // Distances of 5000 and above use a separate string that takes only the address.
            vh.distence.setText(context.getString(R.string.distance_five_address, entity.education_address));
        }
        //item的点击事件
        convertView.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                ActivityWebIntentData data = new ActivityWebIntentData();
                // The local detail page gets the logged-in uid, the entity id and the search
                // centre as query parameters; type is always 0 whatever the entity type.
                data.url = "file:///android_asset/training/trainingcenterdetail.html?uid=" + BaseData.getInstance(context).uid
                        + "&training_center_id=" + entity.id + "&longitude=" + centerPoint.longitude + "&latitude=" + centerPoint.latitude + "&type=0";
                if (entity.type == 0) {
                    data.title = context.getString(R.string.str_personal_detail);
                } else {
                    data.title = context.getString(R.string.str_mechanism_detail);
                }
                WebViewActivity.webActivity((Activity) context, data);
            }
        });
        //navi
        vh.navi.setOnClickListener(new UnDoubleClickListener() {
            @Override
            public void onUnDoubleClick(View v) {
                try {
                    LatLng endPoint = new LatLng(entity.lat, entity.lng);
                    NaviParaOption naviParaOption = new NaviParaOption();
                    naviParaOption.startPoint(centerPoint);
                    naviParaOption.startName(context.getString(R.string.str_my_position));
                    naviParaOption.endPoint(endPoint);
                    naviParaOption.endName(context.getString(R.string.str_to_position));
                    BaiduMapNavigation.openBaiduMapNavi(naviParaOption, context);
                } catch (Exception e) {
                    e.printStackTrace();
                    ((NbEdufilterActivity) context).showMessage(R.string.tips_bai_du_map_not_support);
                }
            }
        });
        // The ImageView tag holds the URL last requested for it. With no thumbnail, the tag is
        // cleared so that a later row with an image will download again, and a type-based
        // placeholder is shown.
        if (TextUtils.isEmpty(entity.thumbnail_img)) {
            vh.head.setTag(null);
            if (entity.type == 0) {
                vh.head.setImageResource(R.drawable.default_head);
            } else {
                vh.head.setImageResource(R.drawable.institutions);
            }
        } else {
            String tag = (String) vh.head.getTag();
            // Skips the download when the recycled view already requested this same URL, so
            // scrolling does not refetch it; the placeholder drawable is used for both listener
            // arguments.
            if (TextUtils.isEmpty(tag) || !tag.equals(entity.thumbnail_img)) {
                vh.head.setTag(entity.thumbnail_img);
                if (entity.type == 0) {
                    FileCacheForImage.DownloadImage(entity.thumbnail_img, vh.head, new FileCacheForImage.SimpleDownCaCheListener(context.getResources().getDrawable(R.drawable.default_head), context.getResources().getDrawable(R.drawable.default_head)));
                } else {
                    FileCacheForImage.DownloadImage(entity.thumbnail_img, vh.head, new FileCacheForImage.SimpleDownCaCheListener(context.getResources().getDrawable(R.drawable.institutions), context.getResources().getDrawable(R.drawable.institutions)));
                }

            }
        }

        return convertView;
    }

    /**
     * Child views of one row, stored in the row's tag so each inflated row looks them up once.
     */
    class ViewHolder {
        TextView age;
        LinearLayout bg;
        TextView distence;
        TextView subject;
        TextView name;
        TextView price;
        TextView navi;
        ImageView head;
        //medal
        ImageView[] medals;
    }
}
