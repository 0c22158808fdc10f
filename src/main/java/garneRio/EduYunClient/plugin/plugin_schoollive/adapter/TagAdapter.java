/*
 * Shows each TopicBean as a "#name#" label and hands the tapped topic to the OnTagCheckListener.
 * The click handler calls the listener directly, so setOnTagCheckListener has to run before the
 * first tap.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.topic.TopicBean;
import garneRio.EduYunClient.util.ListUtil;

public class TagAdapter extends RecyclerView.Adapter<TagAdapter.TagViewHolder> {

    private List<TopicBean> topicList;
    private Context context;
    private OnTagCheckListener onTagCheckListener;

    public interface OnTagCheckListener {
        void returnTag(TopicBean topicBean);
    }

    public void setOnTagCheckListener(OnTagCheckListener onTagCheckListener) {
        this.onTagCheckListener = onTagCheckListener;
    }

    public TagAdapter(Context context, List<TopicBean> topicList) {
        this.topicList = topicList;
        this.context = context;
    }

    @Override
    public TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TagViewHolder(LayoutInflater.from(context).inflate(R.layout.item_events_tag, parent, false));
    }

    @Override
    public void onBindViewHolder(TagViewHolder holder, int position) {
        String topicName = topicList.get(position).getTopicName();
        // A topic named "math" shows as "#math#", the same form LiveAdpater colors inside titles.
        holder.textView.setText(String.format("#%s#", topicName));
    }

    @Override
    public int getItemCount() {
        // The count is zero whenever ListUtil.isEmpty reports the list empty.
        return ListUtil.isEmpty(topicList) ? 0 : topicList.size();
    }



    class TagViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;

        TagViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.tag_name);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is taken at click time through getAdapterPosition, so the
                    // reported topic matches the row's current place, not the place it had when
                    // bound.
                    onTagCheckListener.returnTag(topicList.get(getAdapterPosition()));
                }
            });
        }
    }
}
