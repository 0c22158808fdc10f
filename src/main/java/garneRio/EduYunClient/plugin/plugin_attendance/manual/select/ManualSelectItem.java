/*
 * Binds one picker row to its data object and sends taps back to the screen through
 * onClickItemListener. The screen sets the listener and calls setData, then uses getKeyId to
 * identify what was tapped. setArrow, updateArrow and setDivider only touch views the layout
 * actually contains, so the same holder works with layouts that lack an arrow or a divider.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.manual.select;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.AttendanceManualBean;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.AttendanceManualStructChildBean;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.AttendanceManualStructParentBean;

/**
 * Row of the manual attendance pickers: an attendance type, a grade or dorm building (type 1,
 * which opens and closes) or a class or room (type 2). A tap reports the bound data.
 */
public class ManualSelectItem extends RecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * Set once in the constructor; the one-argument constructor uses 1.
     */
    public final int type;
    public Object object;
    private final TextView text;
    private final ImageView arrow;
    private final View divider;
    private onClickItemListener itemListener;

    public ManualSelectItem(View itemView) {
        this(1, itemView);
    }

    public ManualSelectItem(int type, View itemView) {
        super(itemView);
        this.type = type;
        text = (TextView) itemView.findViewById(R.id.select_text);
        arrow = (ImageView) itemView.findViewById(R.id.select_arrow);
        divider = itemView.findViewById(R.id.select_divider);
        // The whole row is the touch target; there is no separate click area.
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Without a listener a tap is ignored. The listener receives both this holder and the
        // bound object.
        if (itemListener != null)
            itemListener.onClickItem(this, object);
    }

    public void setOnClickItemListener(onClickItemListener listener) {
        itemListener = listener;
    }

    /**
     * The object is stored even when it matches none of the three bean types. In that case the
     * text keeps whatever was bound before, and getKeyId returns 0.
     */
    public void setData(Object data) {
        object = data;
        if (data instanceof AttendanceManualBean) {
            text.setText(((AttendanceManualBean) data).name);
        } else if (data instanceof AttendanceManualStructParentBean) {
            text.setText(((AttendanceManualStructParentBean) data).name);
        } else if (data instanceof AttendanceManualStructChildBean) {
            text.setText(((AttendanceManualStructChildBean) data).name);
        }
    }

    /**
     * Id of the bound data: type id, grade/building id or class/room id; 0 for anything else.
     */
    public int getKeyId() {
        if (object instanceof AttendanceManualBean) {
            return ((AttendanceManualBean) object).id;
        } else if (object instanceof AttendanceManualStructParentBean) {
            return ((AttendanceManualStructParentBean) object).p_id;
        } else if (object instanceof AttendanceManualStructChildBean) {
            return ((AttendanceManualStructChildBean) object).s_id;
        }
        return 0;
    }

    /**
     * Turns the arrow down when the row is open.
     */
    public void updateArrow(boolean open) {
        // Sets an absolute rotation, 90 degrees when open and 0 when closed, so repeated calls do
        // not add up.
        if (arrow != null)
            arrow.setRotation(open ? 90 : 0);
    }

    public void setArrow(boolean visible) {
        if (arrow != null)
            arrow.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setDivider(boolean visible) {
        if (divider != null)
            divider.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public interface onClickItemListener {
        void onClickItem(ManualSelectItem item, Object data);
    }
}
