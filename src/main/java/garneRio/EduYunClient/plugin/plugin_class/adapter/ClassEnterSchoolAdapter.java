/*
 * Lists school search results in rows built in code, a name line over an address line, and reuses
 * rows through a holder stored in the view's tag. The list is held by reference, so the activity's
 * changes show after notifyDataSetChanged. A tap copies the row's school and the id from
 * setClassID into an intent-data object and passes it to the activity's goClickPanel.
 */
package garneRio.EduYunClient.plugin.plugin_class.adapter;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.plugin.plugin_class.entity.ClassEnterSchoolListInfo;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassEnterSchoolActivity;
import garneRio.EduYunClient.support.db.dbdata.classdata.IntentData.ActivityClassSchoolEnterSearchResultIntentData;

/**
 * The schools found when a class asks to enter a school: name and address per row; tapping a
 * row opens the school's page for the class being moved (classID 0 lets the user pick classes
 * there).
 */
public class ClassEnterSchoolAdapter extends BaseAdapter {
    private final ClassEnterSchoolActivity mActivity;
    private final List<ClassEnterSchoolListInfo> mList;
    /**
     * Stays 0 until setClassID is called. Rows read it when tapped, not when bound, so a later set
     * also applies to rows already on screen.
     */
    private int mClassID;

    public ClassEnterSchoolAdapter(ClassEnterSchoolActivity activity, List<ClassEnterSchoolListInfo> list) {
        mActivity = activity;
        mList = list;
    }

    public void setClassID(int classID) {
        mClassID = classID;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getItem is only reached for positions below a real size.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public ClassEnterSchoolListInfo getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private static class Holder {
        TextView name;
        TextView address;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            LinearLayout layout = new LinearLayout(mActivity);
            layout.setOrientation(LinearLayout.VERTICAL);
            // Converts 12dp to pixels using the display density; for example, density 2.0 gives 24
            // px of padding on each side.
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, mActivity.getResources().getDisplayMetrics());
            layout.setPadding(pad, pad, pad, pad);
            holder = new Holder();
            holder.name = new TextView(mActivity);
            holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            holder.name.setTextColor(Color.rgb(0x33, 0x33, 0x33));
            holder.address = new TextView(mActivity);
            holder.address.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            holder.address.setTextColor(Color.rgb(0x99, 0x99, 0x99));
            layout.addView(holder.name);
            layout.addView(holder.address);
            layout.setTag(holder);
            convertView = layout;
        } else {
            holder = (Holder) convertView.getTag();
        }
        final ClassEnterSchoolListInfo info = getItem(position);
        holder.name.setText(info.schoolName);
        holder.address.setText(info.schoolAddress);
        // The listener is set again on each bind because a recycled row moves to another position.
        // It holds that bind's info, not the row's old one.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityClassSchoolEnterSearchResultIntentData data = new ActivityClassSchoolEnterSearchResultIntentData();
                data.classID = mClassID;
                data.schoolID = info.schoolId;
                data.schoolName = info.schoolName;
                data.schoolAddr = info.schoolAddress;
                // Copies the contacts into a new list, and a null list becomes an empty one, so
                // the next page always gets a list of its own.
                data.schoolOwnerBeans = info.contacts == null ? new ArrayList<String>() : new ArrayList<>(info.contacts);
                mActivity.goClickPanel(data);
            }
        });
        return convertView;
    }
}
