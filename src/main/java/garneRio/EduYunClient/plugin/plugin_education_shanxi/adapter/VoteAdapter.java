/*
 * Adapts the vote data of VideoVoteActivity to an ExpandableListView. Each group is a vote
 * category titled from vote_name, and each child is one candidate showing its target, vote count,
 * rank and a vote button. The list is the activity's own instance, so the adapter reflects
 * whatever the activity loads or increments. Tapping an active button calls activity.goVote. When
 * the network is up, the button also turns grey at once and shows the count plus one, without
 * waiting for the reply.
 */
package garneRio.EduYunClient.plugin.plugin_education_shanxi.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.VideoVoteActivity;
import garneRio.EduYunClient.plugin.plugin_education_shanxi.entity.MoviesVoteEnumResult;
import garneRio.EduYunClient.support.util.Utility;

public class VoteAdapter extends BaseExpandableListAdapter {
    private List<MoviesVoteEnumResult.MoviesVoteEnum> list;
    private VideoVoteActivity activity;

    public VoteAdapter(VideoVoteActivity videoVoteActivity, List<MoviesVoteEnumResult.MoviesVoteEnum> list) {
        this.list = list;
        this.activity = videoVoteActivity;
    }

    @Override
    public int getGroupCount() {
        // Reads the list shared with VideoVoteActivity, so its size changes when the activity
        // refills it.
        return list.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The number of children is the size of that group's vote_dtl_list.
        return list.get(groupPosition).vote_dtl_list.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return list.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return list.get(groupPosition).vote_dtl_list.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, for groups here and for children within their group.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder viewHolder;
        // Views are reused through convertView, with the holder stored in the view's tag to avoid
        // repeated findViewById calls.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.layout_vote_group, parent, false);
            viewHolder = new GroupViewHolder();
            viewHolder.title = (TextView) convertView.findViewById(R.id.vote_title);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GroupViewHolder) convertView.getTag();
        }
        // The group title is the vote_tile string formatted with the category's vote_name.
        viewHolder.title.setText(parent.getContext().getResources().getString(R.string.vote_tile, list.get(groupPosition).vote_name));
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final ChildViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.layout_vote_data, parent, false);
            viewHolder = new ChildViewHolder();
            viewHolder.vote_count = convertView.findViewById(R.id.vote_count);
            viewHolder.vote_button = convertView.findViewById(R.id.vote_button);
            viewHolder.vote_num = convertView.findViewById(R.id.vote_number);
            viewHolder.vote_no = convertView.findViewById(R.id.vote_no);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ChildViewHolder) convertView.getTag();
        }
        // Re-reads the candidate on every bind, so a recycled view shows the current count and
        // vote state.
        final MoviesVoteEnumResult.MoviesVoteDtl dtl = list.get(groupPosition).vote_dtl_list.get(childPosition);
        viewHolder.vote_count.setText(dtl.vote_to_value);
        viewHolder.vote_num.setText(activity.getString(R.string.ballot_num, dtl.vote_count));
        viewHolder.vote_no.setText(activity.getString(R.string.ranking_c, dtl.vote_no));
        // An is_vote of 0 gives an active "vote" button. Any other value gives a grey "voted"
        // button with no click handler.
        if (dtl.is_vote == 0) {
            Drawable drawable1 = activity.getResources().getDrawable(R.drawable.shape_vote_background);
            viewHolder.vote_button.setBackground(drawable1);
            viewHolder.vote_button.setText(R.string.str_vote);
            viewHolder.vote_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.goVote(groupPosition, childPosition);
                    // The request is sent first, and the button changes only if the network is
                    // available. The displayed count is vote_count + 1 from the model, which
                    // matches what the activity stores after a successful reply.
                    if (Utility.isNetworkAvailable(activity)) {
                        viewHolder.vote_button.setBackground(activity.getResources().getDrawable(R.drawable.shape_vote_gray));
                        viewHolder.vote_button.setText(R.string.str_have_voted);
                        viewHolder.vote_num.setText(activity.getString(R.string.ballot_num, list.get(groupPosition).vote_dtl_list.get(childPosition).vote_count + 1));
                    }
                }
            });
        } else {
            Drawable drawable = activity.getResources().getDrawable(R.drawable.shape_vote_gray);
            viewHolder.vote_button.setBackground(drawable);
            viewHolder.vote_button.setText(R.string.str_have_voted);
            // Clearing the listener is required because views are recycled; otherwise a reused row
            // could still vote for its previous candidate.
            viewHolder.vote_button.setOnClickListener(null);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    static class ChildViewHolder {
        TextView vote_count;//投票对象
        TextView vote_button;
        TextView vote_num;//得票数
        TextView vote_no;//排名
    }

    static class GroupViewHolder {
        TextView title;//投票标题
    }
}
