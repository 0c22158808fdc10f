/*
 * Binds each keyword into the platform's one-line text row, reusing recycled rows. A null list
 * counts as zero rows, so no row or item is ever requested from it.
 */
package garneRio.EduYunClient.plugin.plugin_live.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The search history: one row per keyword. The list is held by reference, so the caller changes
 * it and then notifies the adapter.
 */
public class HistoryAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<String> mHistorys;

    public HistoryAdapter(Context context, List<String> historys) {
        mContext = context;
        mHistorys = historys;
    }

    @Override
    public int getCount() {
        return mHistorys == null ? 0 : mHistorys.size();
    }

    @Override
    public Object getItem(int position) {
        return mHistorys.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids shift when keywords are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Only the first use of a row inflates the layout. Later binds just overwrite text1
            // with the keyword at that position.
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(mHistorys.get(position));
        return convertView;
    }
}
