/*
 * Lists strings in single-text rows and filters them by case-insensitive prefix. The first
 * filtering run copies the current items as the full set. Each later run matches against that copy
 * and publishes its result as the list the adapter shows, so an empty query brings the full set
 * back.
 */
package garneRio.EduYunClient.plugin.plugin_mark.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;

public class SpinnerAdapter extends BaseAdapter implements Filterable {

    /**
     * Items currently shown; each published filter result replaces this list as a whole.
     */
    private List<String> mList = new ArrayList<String>();
    private ArrayFilter mFilter;
    /**
     * Snapshot of the items, taken on the first filtering run and never refreshed afterwards.
     */
    private ArrayList<String> mUnfilteredData;
    private Context context;

    public SpinnerAdapter(String[] stringArray, Context context) {
        for (int i = 0; i < stringArray.length; i++) {
            mList.add(stringArray[i]);
        }
        this.context = context;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Reuses recycled rows: the TextView is looked up once and kept in the row's tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_spinner, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.text_item);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tv_name.setText(mList.get(position));
        return convertView;
    }

    @Override
    public Filter getFilter() {

        if (mFilter == null) {
            mFilter = new ArrayFilter();
        }
        return mFilter;
    }

    /**
     * performFiltering runs on the Filter's worker thread, while publishResults runs on the main
     * thread.
     */
    private class ArrayFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence words) {
            FilterResults results = new FilterResults();

            if (mUnfilteredData == null) {
                mUnfilteredData = new ArrayList<String>(mList);
            }

            // An empty or null query returns the snapshot itself as the result.
            if (words == null || words.length() == 0) {
                final ArrayList<String> list = mUnfilteredData;
                results.values = list;
                results.count = list.size();
            } else {
                // Both sides are lower-cased and only the start is compared. For example, the
                // query "Ma" keeps "math" and "Marks" but drops "grammar".
                String filterString = words.toString().toLowerCase();

                final ArrayList<String> unfilteredValues = mUnfilteredData;
                int count = unfilteredValues.size();

                final ArrayList<String> newValues = new ArrayList<String>(count);

                for (int i = 0; i < count; i++) {
                    String value = unfilteredValues.get(i);
                    if (value != null) {
                        if (value != null) {
                            if (value.toLowerCase().startsWith(filterString)) {
                                newValues.add(value);
                            }
                        }
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            mList = (List<String>) results.values;
            // A non-empty result refreshes the list, while an empty one marks the data as invalid.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

    static class ViewHolder {

        public TextView tv_name;
    }
}
