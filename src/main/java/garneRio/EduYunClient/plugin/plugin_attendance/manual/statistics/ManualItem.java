/*
 * Keeps the row's ManualItemData and sends clicks on the row and on its optional check view
 * through one onClick. The adapter sets the listener and calls setData on bind; until both are
 * set, taps are dropped. The position passed back is the layout position at the moment of the tap.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.manual.statistics;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import garneRio.EduYunClient.R;

/**
 * Row holder of the manual statistics list (grade, class and student rows). A tap on the row
 * reports onClickItem; on class rows the check view reports onClickItemCheck when the listener is
 * an onClickItemExListener.
 */
public class ManualItem extends RecyclerView.ViewHolder implements View.OnClickListener {
    public ManualItemData mData;
    public TextView name;
    public TextView number;
    public ImageView image;
    private final ImageView arrow;
    private final View check;
    private onClickItemListener mListener;

    public ManualItem(View itemView) {
        super(itemView);
        name = (TextView) itemView.findViewById(R.id.statistics_item_name);
        number = (TextView) itemView.findViewById(R.id.statistics_item_number);
        image = (ImageView) itemView.findViewById(R.id.statistics_item_image);
        arrow = (ImageView) itemView.findViewById(R.id.statistics_item_arrow);
        check = itemView.findViewById(R.id.statistics_item_check);
        itemView.setOnClickListener(this);
        // Only layouts that contain a check view get it as a second click target.
        if (check != null)
            check.setOnClickListener(this);
    }

    public void setData(ManualItemData data) {
        mData = data;
    }

    public void setOnClickItemListener(onClickItemListener listener) {
        mListener = listener;
    }

    /**
     * Turns the arrow down when the row is open.
     */
    public void updateArrow(boolean open) {
        if (arrow != null)
            arrow.setRotation(open ? 90 : 0);
    }

    @Override
    public void onClick(View v) {
        if (mListener == null || mData == null)
            return;
        // getLayoutPosition gives the position as currently shown, so it matches what the user
        // tapped even while adapter updates are still pending.
        int position = getLayoutPosition();
        // With a plain onClickItemListener, a tap on the check view falls through to onClickItem,
        // exactly as if the row itself had been tapped.
        if (v == check && mListener instanceof onClickItemExListener) {
            ((onClickItemExListener) mListener).onClickItemCheck(mData, position);
        } else {
            mListener.onClickItem(mData, position);
        }
    }

    public interface onClickItemListener {
        void onClickItem(ManualItemData data, int position);
    }

    public interface onClickItemExListener extends onClickItemListener {
        void onClickItemCheck(ManualItemData data, int position);
    }
}
