/*
 * Shows each MallClassEntity as one CheckBox row built in code, with no layout file. A tick writes
 * bChosed straight into the entity from the list given to setInfoList and then calls
 * MallSelectClasslActivity.checkAllSelected, so the activity learns the choices by reading those
 * same entities and brings its select-all box up to date.
 */
package garneRio.EduYunClient.webView.mall.Adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.AbsListView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.webView.mall.Entity.MallClassEntity;
import garneRio.EduYunClient.webView.mall.MallSelectClasslActivity;

/**
 * The rows of the mall's class choice: each class with a check box; ticking one updates the
 * class and the screen's "select all" box.
 */
public class MallSelectClassAdapter extends BaseAdapter {

    private final MallSelectClasslActivity mActivity;
    /**
     * Held by reference, not copied, so ticks change the caller's own entities.
     */
    private List<MallClassEntity> mInfoList = new ArrayList<>();

    public MallSelectClassAdapter(MallSelectClasslActivity activity) {
        mActivity = activity;
    }

    public void setInfoList(List<MallClassEntity> infoList) {
        // null becomes an empty list, so getCount returns 0 instead of failing.
        mInfoList = infoList == null ? new ArrayList<MallClassEntity>() : infoList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mInfoList.size();
    }

    @Override
    public MallClassEntity getItem(int position) {
        return mInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckBox checkBox;
        // Only a recycled CheckBox is reused; any other view makes a new row.
        if (convertView instanceof CheckBox) {
            checkBox = (CheckBox) convertView;
        } else {
            checkBox = new CheckBox(mActivity);
            // 12 dp in pixels: at density 2.0, p is 24.
            int p = (int) (12 * mActivity.getResources().getDisplayMetrics().density);
            checkBox.setPadding(p, p, p, p);
            checkBox.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        final MallClassEntity entity = getItem(position);
        // A recycled box still carries the listener of its previous row; clearing it first stops
        // setChecked from writing this row's state into that old entity and calling
        // checkAllSelected for it.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setText(entity.className);
        checkBox.setChecked(entity.bChosed);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                entity.bChosed = isChecked;
                mActivity.checkAllSelected();
            }
        });
        return checkBox;
    }
}
