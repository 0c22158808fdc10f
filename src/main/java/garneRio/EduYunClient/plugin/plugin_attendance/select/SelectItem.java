/*
 * Holds one row of a selection list in one of three kinds, told apart by type: a select-all
 * header, a primary row and a secondary grid cell. The constructor binds views by id and routes
 * taps to onClick, which passes them to an onClickItemListener. A primary row reports checkbox
 * taps as onClickItem and other taps as onClickOpen. setData keeps the bound bean in object and
 * shows its name, and getKeyId and getParentId later read ids from the same object.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.select;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.AttendanceBean;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.dormBean;
import garneRio.EduYunClient.plugin.plugin_attendance.bean.roomBean;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_class;
import garneRio.EduYunClient.support.db.dbdata.schooldata.t_grade;
import garneRio.EduYunClient.util.MyTextUtils;

public class SelectItem extends RecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * These values also serve as adapter view types.
     */
    public static final int TYPE_ALL = 0;
    public static final int TYPE_PRIMARY = 1;
    public static final int TYPE_SECONDARY = 2;
    /**
     * The bound bean, null until setData; tap callbacks and the id getters read it.
     */
    public Object object;
    public int type;
    public ImageView select;
    public TextView text;
    public ImageView arrow;
    public View divider;
    public View dividerB;
    public View dividerR;
    public View paddingview;
    private onClickItemListener itemListener;

    public SelectItem(int type, View itemView) {
        super(itemView);
        // Taps go to select_main when the layout has it, otherwise to the whole row.
        View main_layout = itemView.findViewById(R.id.select_main);
        if (main_layout == null) {
            itemView.setOnClickListener(this);
        } else {
            main_layout.setOnClickListener(this);
        }
        this.type = type;
        select = (ImageView) itemView.findViewById(R.id.select_image);
        // Only primary rows listen on the checkbox itself, so onClick can tell checking apart from
        // expanding.
        if (this.type == TYPE_PRIMARY) {
            select.setOnClickListener(this);
        }
        text = (TextView) itemView.findViewById(R.id.select_text);
        arrow = (ImageView) itemView.findViewById(R.id.select_arrow);
        divider = itemView.findViewById(R.id.select_divider);
        dividerB = itemView.findViewById(R.id.select_divider_b);
        dividerR = itemView.findViewById(R.id.select_divider_r);
        paddingview = itemView.findViewById(R.id.select_padding);
    }

    @Override
    public void onClick(View v) {
        // Taps are dropped while no listener is set.
        if (itemListener != null) {
            if (type == TYPE_PRIMARY) {
                // On a primary row, the checkbox toggles selection and any other tap opens or
                // closes the row.
                if (v.getId() == R.id.select_image) {
                    itemListener.onClickItem(this, object);
                } else {
                    itemListener.onClickOpen(this, object);
                }
            } else {
                itemListener.onClickItem(this, object);
            }
        }
    }

    public void setOnClickItemListener(onClickItemListener listener) {
        this.itemListener = listener;
    }

    /**
     * Stores data even when it matches no case below; in that case the text from the previous bind
     * stays.
     */
    public void setData(Object data) {
        object = data;
        if (object != null) {
            switch (type) {
                case TYPE_PRIMARY:
                    if (object instanceof t_grade) {
                        t_grade grade = (t_grade) object;
                        text.setText(grade.grade_name);
                    } else if (object instanceof AttendanceBean) {
                        AttendanceBean bean = (AttendanceBean) object;
                        text.setText(bean.name);
                    } else if (object instanceof dormBean) {
                        dormBean dorm = (dormBean) object;
                        text.setText(dorm.dorm_name);
                    }
                    break;
                case TYPE_SECONDARY:
                    if (object instanceof t_class) {
                        t_class bean = (t_class) object;
                        // An id of 0 marks a blank grid cell, whose text, checkbox and dividers
                        // are hidden.
                        boolean visible = bean.class_id != 0;
                        showData(visible);
                        if (visible)
                            text.setText(bean.class_name);
                    } else if (object instanceof roomBean) {
                        roomBean bean = (roomBean) object;
                        boolean visible = bean.room_id != 0;
                        showData(visible);
                        if (visible)
                            text.setText(bean.room_name);
                    }
                    break;
            }
        }
    }

    public void updateSelected(boolean selected) {
        // Swaps the checkbox image; the header row also updates its text through MyTextUtils.
        if (selected) {
            select.setImageResource(R.drawable.checkbox_rect_60_on);
        } else {
            select.setImageResource(R.drawable.checkbox_rect_60_off);
        }
        if (type == TYPE_ALL)
            MyTextUtils.updateSelectAllState(selected, text);
    }

    /**
     * arrow是否展开状态，true展开，false没展开
     */
    public void updateArrow(boolean arrowOpen) {
        // Rotates the arrow by 90 degrees when expanded; rows without an arrow ignore the call.
        if (arrow != null) {
            if (arrowOpen) {
                arrow.setRotation(90);
            } else {
                arrow.setRotation(0);
            }
        }
    }

    public void setArrow(boolean visible) {
        if (arrow != null) {
            arrow.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setDivider(boolean visible) {
        if (divider != null) {
            divider.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setPaddingDivider(boolean visible) {
        if (paddingview != null) {
            paddingview.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows or hides a cell's content; text and select are used without a null check, so secondary
     * layouts need both views.
     */
    private void showData(boolean show) {
        if (divider != null) {
            divider.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        if (dividerR != null) {
            dividerR.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        if (dividerB != null) {
            dividerB.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        text.setVisibility(show ? View.VISIBLE : View.GONE);
        select.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Own id of the bound bean, or 0 when nothing is bound or its type is not listed.
     */
    public int getKeyId() {
        if (object != null) {
            if (object instanceof t_grade) {
                return ((t_grade) object).grade_id;
            } else if (object instanceof t_class) {
                return ((t_class) object).class_id;
            } else if (object instanceof AttendanceBean) {
                return ((AttendanceBean) object).id;
            } else if (object instanceof dormBean) {
                return ((dormBean) object).dorm_id;
            } else if (object instanceof roomBean) {
                return ((roomBean) object).room_id;
            }
        }
        return 0;
    }

    /**
     * Id of the group a cell belongs to: the grade for a class, the dorm for a room; 0 for
     * anything else, dorms included.
     */
    public int getParentId() {
        if (object != null) {
            if (object instanceof t_class) {
                return ((t_class) object).grade_id;
            } else if (object instanceof roomBean) {
                return ((roomBean) object).dorm_id;
            }
        }
        return 0;
    }

    /**
     * Callbacks for taps; onClickOpen is only raised by primary rows.
     */
    public interface onClickItemListener {
        void onClickItem(SelectItem viewHolder, Object object);

        void onClickOpen(SelectItem viewHolder, Object object);
    }

    /**
     * Base for listeners of rows that never open: onClickOpen does nothing.
     */
    public static abstract class SimpleClickItemListener implements onClickItemListener {

        @Override
        public void onClickOpen(SelectItem viewHolder, Object object) {

        }
    }
}
