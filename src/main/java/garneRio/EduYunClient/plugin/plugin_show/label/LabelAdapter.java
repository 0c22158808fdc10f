/*
 * Feeds label texts to a RecyclerView. notifyChanged flattens the type names and the stage names
 * into one string list and refreshes. Each row is a TextView built in code, with a rounded border
 * and text in the colour given at construction. Rows hold only text, so binding just sets the
 * string at the position.
 */
package garneRio.EduYunClient.plugin.plugin_show.label;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.support.bean.show.PhaseID;
import garneRio.EduYunClient.support.bean.show.TypeID;

/** A show's types and school stages as small outlined labels in one colour. */
public class LabelAdapter extends RecyclerView.Adapter<LabelAdapter.LabelHolder> {
    private final Context mContext;
    private final int mColor;
    /**
     * The adapter's own list of names, rebuilt by each notifyChanged, so the callers' lists are
     * not held.
     */
    private final List<String> mLabels = new ArrayList<>();

    public LabelAdapter(Context context, int color) {
        mContext = context;
        mColor = color;
    }

    /** Shows the types first, then the stages; null lists count as empty. */
    public void notifyChanged(List<TypeID> types, List<PhaseID> phases) {
        // Cleared first, so labels from an earlier show do not stay.
        mLabels.clear();
        if (types != null) {
            for (TypeID type : types) {
                mLabels.add(type.type_name);
            }
        }
        if (phases != null) {
            for (PhaseID phase : phases) {
                mLabels.add(phase.phase_name);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public LabelHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView textView = new TextView(mContext);
        // Sizes are dp times density: at density 3 the padding is 18 by 6 px and the corner radius
        // 12 px.
        float density = mContext.getResources().getDisplayMetrics().density;
        int h = (int) (6 * density);
        int v = (int) (2 * density);
        textView.setPadding(h, v, h, v);
        textView.setTextSize(12);
        textView.setTextColor(mColor);
        GradientDrawable border = new GradientDrawable();
        border.setCornerRadius(4 * density);
        // The stroke is at least 1 px, so at density 0.75, where the cast gives 0, the outline
        // still shows.
        border.setStroke(Math.max(1, (int) density), mColor);
        textView.setBackground(border);
        // Wrap content, so a layout manager can place several labels in one row.
        textView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new LabelHolder(textView);
    }

    @Override
    public void onBindViewHolder(LabelHolder holder, int position) {
        holder.text.setText(mLabels.get(position));
    }

    @Override
    public int getItemCount() {
        return mLabels.size();
    }

    static class LabelHolder extends RecyclerView.ViewHolder {
        final TextView text;

        LabelHolder(TextView view) {
            super(view);
            text = view;
        }
    }
}
