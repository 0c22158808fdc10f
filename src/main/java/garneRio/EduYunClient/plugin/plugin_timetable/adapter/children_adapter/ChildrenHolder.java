/*
 * Binds one child cell of a selectable row of children and keeps the single selection in the
 * shared adapter's mSelectChild field. A tap writes the new selection there, asks the adapter to
 * rebind every item with the select payload, then tells the adapter's listener; updateSelect reads
 * the same field to draw the frame.
 */
package garneRio.EduYunClient.plugin.plugin_timetable.adapter.children_adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import garneRio.EduYunClient.R;

/**
 * One child of the children row: head image and name. The selected child gets an orange frame
 * and orange name; tapping another child moves the selection there and tells the listener.
 */
public class ChildrenHolder<T extends ChildrenRadiobuttonChild> extends RecyclerView.ViewHolder {
    private final ChildrenRadiobuttonAdapter<T> mAdapter;
    public ImageView head;
    public TextView name;
    public T mChildItem;

    public ChildrenHolder(ChildrenRadiobuttonAdapter<T> adapter, View itemView) {
        super(itemView);
        mAdapter = adapter;
        head = (ImageView) itemView.findViewById(R.id.children_radiobutton_head);
        name = (TextView) itemView.findViewById(R.id.children_radiobutton_name);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens for an unbound cell or a tap on the child already selected, so
                // the listener only hears of real changes.
                if (mChildItem == null || mChildItem.equals(mAdapter.mSelectChild))
                    return;
                mAdapter.mSelectChild = mChildItem;
                // The whole range is notified because the previously selected cell, wherever it
                // sits, must lose its frame too.
                mAdapter.notifyItemRangeChanged(0, mAdapter.getItemCount(), ChildrenRadiobuttonAdapter.ADAPTER_UPDATE_SELECT);
                if (mAdapter.mChildListener != null)
                    mAdapter.mChildListener.onChildrenRadiobutton(mChildItem);
            }
        });
    }

    public void updateSelect() {
        boolean selected = mChildItem != null && mChildItem.equals(mAdapter.mSelectChild);
        // Padding of the border width lets the orange background show as a frame round the image;
        // with mBorderW 4 the ring is 4 px wide, and 0 removes it.
        int border = selected ? mAdapter.mBorderW : 0;
        head.setPadding(border, border, border, border);
        head.setBackgroundColor(selected ? Color.parseColor("#FF8000") : Color.TRANSPARENT);
        name.setTextColor(selected ? Color.parseColor("#FF8000") : Color.parseColor("#333333"));
    }
}
