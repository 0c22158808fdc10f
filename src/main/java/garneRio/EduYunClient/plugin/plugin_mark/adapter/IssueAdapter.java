/*
 * Adapts a list of issue kinds to an AdapterView, one inflated text row per kind showing its name;
 * the list is held as given and is never changed here.
 */
package garneRio.EduYunClient.plugin.plugin_mark.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_mark.data.GetIssueResponse;

/**
 * The problem-paper kinds for IssueSpinner, one name per row. Its filter always keeps every kind.
 */
public class IssueAdapter extends BaseAdapter implements Filterable {
    private final List<GetIssueResponse.IssueType> mList;
    private final Context context;

    public IssueAdapter(List<GetIssueResponse.IssueType> list, Context context) {
        mList = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are shown.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public GetIssueResponse.IssueType getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow list order rather than IssueType.id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given; a new row is inflated without a parent.
        if (convertView == null)
            convertView = View.inflate(context, R.layout.item_spinner, null);
        ((TextView) convertView.findViewById(R.id.text_item)).setText(mList.get(position).name);
        return convertView;
    }

    @Override
    public Filter getFilter() {
        // performFiltering ignores the constraint and returns the whole list with its count, and
        // publishResults only refreshes the rows, so typed text never narrows the choices.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                results.values = mList;
                results.count = getCount();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                notifyDataSetChanged();
            }
        };
    }
}
