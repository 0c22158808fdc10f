/*
 * Shows each string of the given list in a padded TextView created in code, one per row; no layout
 * file or click handling is involved.
 */
package garneRio.EduYunClient.plugin.plugin_timetable.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * A plain list of names for the term, building and classroom columns of the classroom picker.
 */
public class ChoseClassRoomAdapter extends RecyclerView.Adapter<ChoseClassRoomAdapter.NameHolder> {
    private final Context mContext;
    private final List<String> mNames;

    public ChoseClassRoomAdapter(Context context, List<String> names) {
        mContext = context;
        // The list is kept by reference, so the caller's later changes appear once the adapter is
        // notified.
        mNames = names;
    }

    @Override
    public NameHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView textView = new TextView(mContext);
        // 12dp converted to pixels, for example 36px at density 3, on all four sides.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, mContext.getResources().getDisplayMetrics());
        textView.setPadding(padding, padding, padding, padding);
        return new NameHolder(textView);
    }

    @Override
    public void onBindViewHolder(NameHolder holder, int position) {
        ((TextView) holder.itemView).setText(mNames.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows instead of failing.
        return mNames == null ? 0 : mNames.size();
    }

    static class NameHolder extends RecyclerView.ViewHolder {
        NameHolder(View itemView) {
            super(itemView);
        }
    }
}
