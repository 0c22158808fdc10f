/*
 * Shows the classes in rows built in code, a check box before the name, reused through a holder in
 * the tag. Whether a class is chosen lives in each entity's bChosed, not in the box. Binding
 * copies bChosed to the box, and a row tap flips it, redraws, then calls the activity's
 * checkAllSelected, which works from the same list objects.
 */
package garneRio.EduYunClient.plugin.plugin_class.adapter;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.plugin.plugin_class.entity.ClassNoEnterSchoolEntity;
import garneRio.EduYunClient.plugin.plugin_class.ui.ClassEnterSchoolSelectClassActivity;

/**
 * My classes without a school, each with a check box; tapping a row flips its choice and lets the
 * screen update its select-all box.
 */
public class ClassEnterSchoolSelectClassAdapter extends BaseAdapter {
    private final ClassEnterSchoolSelectClassActivity mActivity;
    private List<ClassNoEnterSchoolEntity> mList;

    public ClassEnterSchoolSelectClassAdapter(ClassEnterSchoolSelectClassActivity activity) {
        mActivity = activity;
    }

    /**
     * Replaces the list by reference and redraws; a null list shows no rows.
     */
    public void setInfoList(List<ClassNoEnterSchoolEntity> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public ClassNoEnterSchoolEntity getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private static class Holder {
        CheckBox check;
        TextView name;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            LinearLayout layout = new LinearLayout(mActivity);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, mActivity.getResources().getDisplayMetrics());
            layout.setPadding(pad, pad, pad, pad);
            holder = new Holder();
            holder.check = new CheckBox(mActivity);
            // The box takes no clicks or focus, so taps reach the row's listener and bChosed stays
            // the only place the choice is kept.
            holder.check.setClickable(false);
            holder.check.setFocusable(false);
            holder.name = new TextView(mActivity);
            holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            holder.name.setTextColor(Color.rgb(0x33, 0x33, 0x33));
            layout.addView(holder.check);
            layout.addView(holder.name);
            layout.setTag(holder);
            convertView = layout;
        } else {
            holder = (Holder) convertView.getTag();
        }
        final ClassNoEnterSchoolEntity entity = getItem(position);
        holder.name.setText(entity.className);
        // Set on every bind because a recycled row may still show another class's check.
        holder.check.setChecked(entity.bChosed);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the choice, redraws so the box shows it, and only then has the activity
                // recheck its select-all box from the updated flags.
                entity.bChosed = !entity.bChosed;
                notifyDataSetChanged();
                mActivity.checkAllSelected();
            }
        });
        return convertView;
    }
}
