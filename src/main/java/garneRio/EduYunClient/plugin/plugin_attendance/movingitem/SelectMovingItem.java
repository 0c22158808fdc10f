/*
 * Binds one row of an attendance selection list. The constructor looks up the row's optional views
 * and wires clicks; setData stores the bound item and, for primary rows, shows its name; the
 * update and set methods change the checkbox image, the arrow rotation and visibility. Clicks are
 * passed, with the stored item, to the listener set through setOnClickItemListener, so both
 * setData and the listener must be set before clicks have any effect. getKeyId reads the same
 * stored item, and CanClick reads an item it is given.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.movingitem;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.plugin.plugin_attendance.Moving.movingdata.AttMoveGetEnum;

public class SelectMovingItem extends RecyclerView.ViewHolder implements View.OnClickListener {
    public ImageView select,arrow;
    public TextView text;
    public View divider,dividerB,dividerR,teacher_view,paddingview;
    private onClickItemListener itemListener;
    public Object object;
    public int type;
    public static final int TYPE_PRIMARY = 1;
    /**
     * Set to 1 or -1 by updateSelected; 0 means updateSelected has not yet run on this holder.
     */
    public int choose_id = 0;
    public SelectMovingItem(int type, View itemView) {
        super(itemView);

        // When the layout has a select_main view, only that view takes row clicks; otherwise the
        // whole item view does.
        View selectMain = itemView.findViewById(R.id.select_main);
        if(selectMain==null){
            itemView.setOnClickListener(this);
        }else{
            selectMain.setOnClickListener(this);
        }
        this.type = type;
        select = itemView.findViewById(R.id.select_image);
        // Only primary rows make the checkbox itself clickable.
        if(this.type== TYPE_PRIMARY) {
            select.setOnClickListener(this);
        }
        text = itemView.findViewById(R.id.select_text);
        arrow = itemView.findViewById(R.id.select_arrow);
        divider = itemView.findViewById(R.id.select_divider);
        dividerB = itemView.findViewById(R.id.select_divider_b);
        dividerR = itemView.findViewById(R.id.select_divider_r);
        paddingview = itemView.findViewById(R.id.select_padding);
        teacher_view = itemView.findViewById(R.id.teacher_view);
    }

    @Override
    public void onClick(View v) {
        if (itemListener != null){
            // Primary rows pass on only clicks whose view id is select_image or select_main; other
            // row types pass on every click.
            if(type==TYPE_PRIMARY) {
                if (v.getId() == R.id.select_image) {
                    itemListener.onClickItem(SelectMovingItem.this, object);
                }
                if (v.getId() == R.id.select_main) {
                    itemListener.onClickItem(SelectMovingItem.this, object);
                }
            }else {
                itemListener.onClickItem(SelectMovingItem.this, object);
            }
        }
    }


    public interface onClickItemListener{
        void onClickItem(SelectMovingItem holder, Object selectEnum);
    }

    public void setOnClickItemListener(onClickItemListener listener) {
        this.itemListener = listener;
    }

    public void setData(Object object) {
        this.object = object;
        // A null item is stored, but the text keeps whatever it showed before.
        if(object==null){
            return;
        }
        // Non-primary rows only store the item; their text is not set here.
        if (type == TYPE_PRIMARY) {
            if (object instanceof AttMoveGetEnum) {
                AttMoveGetEnum att = (AttMoveGetEnum) object;
                // Names longer than four characters are cut: a six-character name shows its first
                // four characters followed by "...".
                if (att.name.length() > 4) {
                    text.setText(att.name.substring(0, 4) + "...");
                } else {
                    text.setText(att.name);
                }
            } else if (object instanceof SDEnum) {
                text.setText(((SDEnum) object).name);
            }
        }
    }

    public void updateSelected(boolean isSelected) {
        if(isSelected){
            select.setImageResource(R.drawable.checkbox_rect_60_on);
            choose_id = 1;
        }else{
            select.setImageResource(R.drawable.checkbox_rect_60_off);
            choose_id = -1;
        }
    }

    public void updateArrow(boolean isExpanded){
        // The null checks here and below allow layouts without an arrow; expanded turns the arrow
        // 90 degrees, and collapsed turns it back to 0.
        if(arrow!=null) {
            if (isExpanded) {
                arrow.setRotation(90);
            } else {
                arrow.setRotation(0);
            }
        }
    }

    public void setArrow(boolean visible){
        if(arrow!=null){
            arrow.setVisibility(visible?View.VISIBLE:View.GONE);
        }
    }

    public void setDivider(boolean visible){
        if(divider!=null){
            divider.setVisibility(visible?View.VISIBLE:View.GONE);
        }
    }

    /**
     * Returns the stored item's id, cast to int for SDEnum, or 0 when nothing is stored or the
     * item is of another type.
     */
    public int getKeyId() {
        int id = 0;
        if (object != null) {
            if (object instanceof SDEnum){
                SDEnum sd = (SDEnum) object;
                return (int) sd.id;
            }else if (object instanceof AttMoveGetEnum){
                AttMoveGetEnum att = (AttMoveGetEnum) object;
                return att.id;
            }
        }
        return id;
    }

    public void CanClick(AttMoveGetEnum att) {
        // A can_chose of 0 disables the checkbox and greys the text; any other value enables the
        // checkbox and uses black text.
        if(att.can_chose==0){
            select.setEnabled(false);
            text.setTextColor(Color.rgb(240,240,244));
        }else{
            select.setEnabled(true);
            text.setTextColor(Color.BLACK);
        }
    }
}
