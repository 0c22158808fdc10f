/*
 * Builds each picture cell in code, with no layout file: one ImageView per URL, loaded through
 * FileCacheForImage with img_default shown until the picture arrives. The holder wraps only that
 * ImageView, so onBindViewHolder casts itemView back to it. The adapter keeps the caller's URL
 * list itself, so the caller that changes the list must notify the adapter.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.homework.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.util.FileCacheForImage;

/**
 * The picture thumbnails of a homework row, square cells side by side; any tap is handed to the
 * listener, which treats it as a tap on the row.
 */
public class HomeworkListPicAdapter extends RecyclerView.Adapter<HomeworkListPicAdapter.PicHolder> {
    private final Context mContext;
    private final List<String> mUrls;
    /**
     * Optional; while it is unset, taps on pictures do nothing.
     */
    private OnItemClickListener mListener;

    public interface OnItemClickListener {
        void click();
    }

    public HomeworkListPicAdapter(Context context, List<String> urls) {
        mContext = context;
        mUrls = urls;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public PicHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(mContext);
        // 72dp converted to pixels for this screen, e.g. 144 px at density 2.0, used as the cell
        // height. The width follows whatever span the layout manager gives the cell.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 72, mContext.getResources().getDisplayMetrics());
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, mContext.getResources().getDisplayMetrics());
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size);
        params.setMargins(margin, margin, margin, margin);
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new PicHolder(imageView);
    }

    @Override
    public void onBindViewHolder(PicHolder holder, int position) {
        FileCacheForImage.setImageUrl((ImageView) holder.itemView, mUrls.get(position), mContext.getResources().getDrawable(R.drawable.img_default));
        // A new listener is set on every bind, replacing the one left from the view's previous
        // position. The callback carries no position because any picture stands for the whole row.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                    mListener.click();
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero cells rather than an exception.
        return mUrls == null ? 0 : mUrls.size();
    }

    static class PicHolder extends RecyclerView.ViewHolder {
        PicHolder(View itemView) {
            super(itemView);
        }
    }
}
