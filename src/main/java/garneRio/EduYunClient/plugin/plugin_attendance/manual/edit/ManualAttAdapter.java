/*
 * Shows a filtered view of the activity's student list and binds each row to a ManualAttHolder.
 * The full list and the status map belong to the activity. The adapter keeps its own
 * manualShowBeens, which getItemCount and onBindViewHolder read and which search and
 * updateRecycler refresh through RecyclerUtil.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.manual.edit;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.util.RecyclerUtil;

public class ManualAttAdapter extends RecyclerView.Adapter<ManualAttHolder> {
    private Context context;
    private final LongSparseArray<Integer> attResult;
    /**
     * manualAttBeens is the activity's own list; manualShowBeens belongs to the adapter and holds
     * the rows currently shown.
     */
    private final List<ManualStudent> manualAttBeens, manualShowBeens = new ArrayList<>();
    /**
     * Default avatar, loaded once and used for rows without an image and as the fallback for
     * downloads.
     */
    private Drawable mHead;

    ManualAttAdapter(Context context, List<ManualStudent> beens, LongSparseArray<Integer> array) {
        this.context = context;
        manualAttBeens = beens;
        attResult = array;
        Resources resources = context.getResources();
        mHead = resources.getDrawable(R.drawable.default_head);
    }

    /**
     * Current filter; null when the full list is shown.
     */
    private String mSearchKey = null;

    /**
     * An empty key restores the full list, but only if a filter was active. A new non-empty key
     * keeps students whose name contains it (case-sensitive) and skips unnamed ones. Repeating the
     * same key does nothing.
     */
    public void search(String key) {
        if (TextUtils.isEmpty(key)) {
            if (!TextUtils.isEmpty(mSearchKey)) {
                mSearchKey = null;
                RecyclerUtil.updateRecycler(this, manualShowBeens, manualAttBeens);
            }
        } else if (!key.equals(mSearchKey)) {
            mSearchKey = key;
            List<ManualStudent> search = new ArrayList<>();
            for (ManualStudent child : manualAttBeens) {
                if (!TextUtils.isEmpty(child.name) && child.name.contains(key)) {
                    search.add(child);
                }
            }
            RecyclerUtil.updateRecycler(this, manualShowBeens, search);
        }
    }

    public void updateRecycler() {
        // Clearing the filter here means the next search with the same key is not skipped.
        mSearchKey = null;
        RecyclerUtil.updateRecycler(this, manualShowBeens, manualAttBeens);
    }

    @Override
    public ManualAttHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each holder receives the shared status map so its radio buttons write straight into it.
        return new ManualAttHolder(context, attResult);
    }

    @Override
    public void onBindViewHolder(ManualAttHolder holder, int position) {
        ManualStudent student = manualShowBeens.get(position);
        String uri = student.img;
        if (TextUtils.isEmpty(uri)) {
            holder.mHead.setTag(null);
            holder.mHead.setImageDrawable(mHead);
        } else {
            // The tag holds the uri already requested for this ImageView, so rebinding a recycled
            // holder to the same image skips a new download. An empty uri clears the tag, so any
            // later uri starts a download.
            if (!uri.equals(holder.mHead.getTag())) {
                holder.mHead.setTag(uri);
                FileCacheForImage.DownloadImage(uri, holder.mHead, new FileCacheForImage.SimpleDownCaCheListener(mHead));
            }
        }
        holder.setDate(student);
    }

    @Override
    public int getItemCount() {
        return manualShowBeens.size();
    }
}
