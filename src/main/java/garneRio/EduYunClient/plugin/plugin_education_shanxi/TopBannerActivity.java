/*
 * Shows a vertical list of images whose URLs arrive as a string list in the "IntentData" extra.
 * Each row's ImageView is tagged with the URL it should show. FileCacheForImage loads the image,
 * and MyImageCacheListener applies a result only while the tag still matches, so recycled rows
 * ignore stale loads. Rows start as a background-color placeholder at a 10:1 ratio and switch to
 * the bitmap's own width:height ratio once it arrives.
 */
package garneRio.EduYunClient.plugin.plugin_education_shanxi;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.ui.common.MDefaultItemAnimator;

public class TopBannerActivity extends BaseTitleActivity {
    private List<String> imageurls = new ArrayList<>();
    private int appColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A null or empty list finishes the activity, and the return skips setContentView, so no
        // empty list is shown.
        ArrayList<String> images = getIntent().getStringArrayListExtra("IntentData");
        if (images == null || images.isEmpty()) {
            finish();
            return;
        }
        imageurls.addAll(images);
        RecyclerView recyclerView = new RecyclerView(this);
        setContentView(recyclerView);
        appColor = getResources().getColor(R.color.app_body_background);
        ImageAdapter adapter = new ImageAdapter();
        recyclerView.setItemAnimator(new MDefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // The loading indicator is dismissed when the first matching image arrives, fails, or
        // its URL is empty.
        showLoad();
    }

    private class ImageHolder extends RecyclerView.ViewHolder {
        private ConstraintSet constraintSet;
        private ConstraintLayout layout;
        private ImageView imageView;

        ImageHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.shanxi_top_banner_layout);
            imageView = itemView.findViewById(R.id.shanxi_top_banner_image);
        }

        /**
         * Both size methods rebuild the row's constraints from the current layout and change only
         * the image's dimension ratio. For example, a 1200x400 bitmap yields "1200:400", so the
         * height follows the width at 3:1.
         */
        private void resetImageSize() {
            constraintSet = new ConstraintSet();
            constraintSet.clone(layout);
            constraintSet.setDimensionRatio(imageView.getId(), "10:1");
            constraintSet.applyTo(layout);
        }

        private void setImageSize(int width, int height) {
            constraintSet = new ConstraintSet();
            constraintSet.clone(layout);
            constraintSet.setDimensionRatio(imageView.getId(), String.format(Locale.getDefault(), "%d:%d", width, height));
            constraintSet.applyTo(layout);
        }
    }

    private class ImageAdapter extends RecyclerView.Adapter<ImageHolder> {

        @Override
        public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.view_shanxi_top_banner_item, parent, false);
            return new ImageHolder(view);
        }

        @Override
        public void onBindViewHolder(ImageHolder holder, int position) {
            String url = imageurls.get(position);
            // An empty URL gets the placeholder and a cleared tag, so a late callback for the
            // row's previous URL no longer matches.
            if (TextUtils.isEmpty(url)) {
                holder.resetImageSize();
                holder.imageView.setTag(null);
                holder.imageView.setImageDrawable(new ColorDrawable(appColor));
                dismissLoad();
                return;
            }
            if (url.equals(holder.imageView.getTag()))
                return;//同一个文件，不进行加载
            // The tag is set before the download starts, and the listener compares against it to
            // decide whether a result still belongs to this row.
            holder.imageView.setTag(url);
            FileCacheForImage.DownloadImage(url, holder.imageView, new MyImageCacheListener(holder));
        }

        @Override
        public int getItemCount() {
            return imageurls.size();
        }
    }

    @Override
    public void initTitle() {
        setDefaultBack();
    }

    /**
     * Holds the row it was created for, but that row may be rebound to another URL before a
     * callback fires. Each callback therefore checks the URL against the view's current tag.
     */
    public class MyImageCacheListener implements FileCacheForImage.ImageCacheListener {
        private ImageHolder holder;

        private MyImageCacheListener(ImageHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onStarted(View view, String imageUrl) {
            if (imageUrl.equals(view.getTag())) {
                holder.resetImageSize();
                holder.imageView.setImageDrawable(new ColorDrawable(appColor));
            }
        }

        @Override
        public void onFailed(View view, String imageUrl) {
            if (imageUrl.equals(view.getTag())) {
                // Clearing the tag on failure lets the next bind of the same URL pass the equality
                // check in onBindViewHolder and try the download again.
                view.setTag(null);
                dismissLoad();
                holder.resetImageSize();
                holder.imageView.setImageDrawable(new ColorDrawable(appColor));
            }
        }

        @Override
        public void onCompleted(View view, Bitmap bitmap, String imageUrl, String from) {
            if (imageUrl.equals(view.getTag())) {
                // Each matching completion calls dismissLoad. The bitmap's pixel size sets the
                // row's ratio before the image is shown.
                dismissLoad();
                holder.setImageSize(bitmap.getWidth(), bitmap.getHeight());
                holder.imageView.setImageBitmap(bitmap);
            }
        }
    }
}
