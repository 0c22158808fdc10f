package garneRio.EduYunClient.plugin.plugin_live.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

import garneRio.EduYunClient.R;

/**
 * One cell of a lesson-time grid: the time span, a corner mark, and three looks: free
 * (selectable), occupied (bought or sold out, greyed, with an optional mark) and clashing (red
 * text). A tap asks the click listener first; when it does not take the tap, a free cell toggles
 * its selection and tells the select listener.
 */
public class CourseTimeHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public interface onClickCourseListener {
        /**
         * @param occupied whether the cell is occupied
         * @return true when the tap is handled and the cell must not toggle itself
         */
        boolean onClickCourse(CourseTimeHolder holder, boolean occupied);
    }

    public interface onSelectChangeListener {
        void onSelectChange(CourseTimeHolder holder, boolean select);
    }

    private final TextView timeText;
    private final ImageView markImage;
    private final int colorNormal, colorSelected, colorOccupied, colorClash;
    private boolean selected, occupied, clash;
    private Object object;
    private onClickCourseListener clickListener;
    private onSelectChangeListener selectListener;

    public CourseTimeHolder(ViewGroup parent) {
        super(createView(parent.getContext()));
        FrameLayout root = (FrameLayout) itemView;
        timeText = (TextView) root.getChildAt(0);
        markImage = (ImageView) root.getChildAt(1);
        Context context = parent.getContext();
        colorNormal = context.getResources().getColor(R.color.common_text_black_color);
        colorSelected = context.getResources().getColor(R.color.app_common_color);
        colorOccupied = 0xFFBBBBBB;
        colorClash = Color.RED;
        itemView.setOnClickListener(this);
        updateLook();
    }

    private static View createView(Context context) {
        FrameLayout root = new FrameLayout(context);
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, context.getResources().getDisplayMetrics());
        root.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        root.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ImageView mark = new ImageView(context);
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, context.getResources().getDisplayMetrics());
        root.addView(mark, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END));
        return root;
    }

    public void setOnClickCourseListener(onClickCourseListener listener) {
        clickListener = listener;
    }

    public void setOnSelectChangeListener(onSelectChangeListener listener) {
        selectListener = listener;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }

    public void setTimeText(CharSequence text) {
        timeText.setText(text);
    }

    /**
     * Shows the span as two lines, such as "09:00\n09:45".
     */
    public void setTime(int beginHour, int beginMin, int endHour, int endMin) {
        timeText.setText(String.format(Locale.getDefault(), "%02d:%02d\n%02d:%02d", beginHour, beginMin, endHour, endMin));
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
        updateLook();
    }

    /**
     * Marks the cell occupied with the given corner image, or free again with 0.
     */
    public void setOccupied(int imageRes) {
        occupied = imageRes != 0;
        markImage.setImageResource(imageRes);
        markImage.setVisibility(imageRes != 0 ? View.VISIBLE : View.GONE);
        updateLook();
    }

    /**
     * Marks the cell occupied without a corner image (sold out).
     */
    public void setOccupied() {
        occupied = true;
        markImage.setVisibility(View.GONE);
        updateLook();
    }

    public void clashState() {
        clash = true;
        updateLook();
    }

    public void normalState() {
        clash = false;
        updateLook();
    }

    private void updateLook() {
        int color;
        if (occupied) {
            color = colorOccupied;
        } else if (clash) {
            color = colorClash;
        } else if (selected) {
            color = colorSelected;
        } else {
            color = colorNormal;
        }
        timeText.setTextColor(color);
        itemView.setBackgroundColor(selected && !occupied ? 0xFFFFF3E0 : Color.WHITE);
        if (!occupied) {
            markImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null && clickListener.onClickCourse(this, occupied)) {
            return;
        }
        if (occupied) {
            return;
        }
        setSelected(!selected);
        if (selectListener != null) {
            selectListener.onSelectChange(this, selected);
        }
    }
}
