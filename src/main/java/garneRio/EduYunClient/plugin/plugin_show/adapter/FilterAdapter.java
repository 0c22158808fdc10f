/*
 * Backs a set of filter chips over a list the caller owns. getView inflates a row or reuses one,
 * labels it through getName and colours it from the subclass's isChecked. A tap calls the
 * subclass's onClickItem and then notifyDataSetChanged, so each visible chip is redrawn with
 * whatever ticked state onClickItem changed. The adapter keeps no ticked state of its own.
 */
package garneRio.EduYunClient.plugin.plugin_show.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.bean.show.PhaseID;
import garneRio.EduYunClient.support.bean.show.TypeID;

/**
 * Chips of show types or school stages to tick: the subclass says which are ticked and what a
 * tap does; a tapped chip is redrawn.
 */
public abstract class FilterAdapter<T> extends BaseAdapter {
    /**
     * Opaque ARGB colours for ticked and unticked chips; getView picks text and background from
     * isChecked.
     */
    private static final int CHECKED_TEXT = Color.WHITE;
    private static final int CHECKED_BG = 0xFFFF8A00;
    private static final int NORMAL_TEXT = 0xFF333333;
    private static final int NORMAL_BG = 0xFFEEEEEE;

    private final Context mContext;
    /**
     * Held by reference, so the owner's later changes to the list show after notifyDataSetChanged.
     */
    private final List<T> mList;

    public FilterAdapter(Context context, List<T> list) {
        mContext = context;
        mList = list;
    }

    public abstract boolean isChecked(T item);

    public abstract void onClickItem(T item);

    /** The chip's text: a type's or stage's name. */
    protected String getName(T item) {
        if (item instanceof TypeID) return ((TypeID) item).type_name;
        if (item instanceof PhaseID) return ((PhaseID) item).phase_name;
        // Any other type falls back to its toString, and a null item gives "null".
        return String.valueOf(item);
    }

    @Override
    public int getCount() {
        // A null list reads as no chips rather than failing.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public T getItem(int position) {
        // No bounds check; this is only reached for positions below getCount, which is 0 for a
        // null list.
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only when there is no recycled view; a recycled one keeps its old text and
            // colours until the lines below overwrite them.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_type_item, parent, false);
        }
        final T item = getItem(position);
        TextView textView = convertView.findViewById(R.id.item_name);
        textView.setText(getName(item));
        boolean checked = isChecked(item);
        textView.setTextColor(checked ? CHECKED_TEXT : NORMAL_TEXT);
        textView.setBackgroundColor(checked ? CHECKED_BG : NORMAL_BG);
        // A new listener on each bind captures this position's item, so a recycled view never
        // fires for the item it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickItem(item);
                // Redraws every chip, so any tick that onClickItem changed, including unticking
                // another chip, shows at once.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }
}
