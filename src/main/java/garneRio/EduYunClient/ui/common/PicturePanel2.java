/*
 * Builds a full-screen dialog in code on the first show: a ViewPager fed by an adapter over
 * mItems, with a translucent top bar holding a position label and a delete button. show copies the
 * given items into mItems, so later changes to the caller's list do not reach the pager, then
 * moves to the clamped start index. Deleting removes the current item from mItems, tells the
 * listener and rebuilds the pages, and the panel closes when the list empties. The class listens
 * to its own pager to keep the label in step with the page.
 */
package garneRio.EduYunClient.ui.common;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import garneRio.EduYunClient.support.util.FileCacheForImage;
import garneRio.EduYunClient.view.photoview.PhotoView;

/**
 * A full-screen browser of pictures (each item's toString() is its web address or local path):
 * pages through them from a given one, zoomable, with a "current/total" label and a delete button
 * that tells the listener which item to drop.
 */
public class PicturePanel2<T> implements ViewPager.OnPageChangeListener {

    public interface onPicturePanel2Listener<T> {
        void onPicturePanel2Delete(T object, int imagepos);
    }

    private final Activity mActivity;
    private final onPicturePanel2Listener<T> mListener;
    private final List<T> mItems = new ArrayList<>();
    private Dialog mDialog;
    private ViewPager mPager;
    private TextView mIndexText;
    private final PagerAdapter mAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every page be rebuilt on notifyDataSetChanged. A delete needs
            // this so the pages shift to the remaining items instead of keeping stale views.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A new zoomable view for each page; tapping it closes the whole panel.
            PhotoView photoView = new PhotoView(mActivity);
            photoView.enable();
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            T item = mItems.get(position);
            if (item != null) {
                // The item's toString() is the image source; a null item leaves a blank page.
                FileCacheForImage.DisplayImage(item.toString(), photoView, null);
            }
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page object is the view itself, matching isViewFromObject, so removing it undoes
            // instantiateItem.
            container.removeView((View) object);
        }
    };

    public PicturePanel2(Activity activity, onPicturePanel2Listener<T> listener) {
        mActivity = activity;
        mListener = listener;
    }

    private void create() {
        // Created once and reused by later show calls; dismiss hides it without discarding it.
        mDialog = new Dialog(mActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        FrameLayout root = new FrameLayout(mActivity);
        root.setBackgroundColor(Color.BLACK);
        mPager = new ViewPager(mActivity);
        mPager.setAdapter(mAdapter);
        mPager.addOnPageChangeListener(this);
        root.addView(mPager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LinearLayout bar = new LinearLayout(mActivity);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setBackgroundColor(0x88000000);
        int p = (int) (12 * mActivity.getResources().getDisplayMetrics().density);
        bar.setPadding(p, p, p, p);
        mIndexText = new TextView(mActivity);
        mIndexText.setTextColor(Color.WHITE);
        bar.addView(mIndexText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView delete = new TextView(mActivity);
        delete.setText("删除");
        delete.setTextColor(Color.WHITE);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteCurrent();
            }
        });
        bar.addView(delete);
        // Added after the pager so the bar draws on top of the pictures.
        root.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        mDialog.setContentView(root);
        Window window = mDialog.getWindow();
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
    }

    /** Shows the pictures, starting at index. */
    public void show(List<T> items, int index) {
        // create must run before anything touches mPager or mIndexText.
        if (mDialog == null) {
            create();
        }
        mItems.clear();
        if (items != null) {
            mItems.addAll(items);
        }
        // The adapter is notified before setCurrentItem so the pager knows the new count when it
        // moves.
        mAdapter.notifyDataSetChanged();
        if (mItems.isEmpty()) {
            return;
        }
        // Clamps the start page into range, e.g. index 7 with 3 items gives 2, and -1 gives 0.
        int current = Math.max(0, Math.min(index, mItems.size() - 1));
        mPager.setCurrentItem(current, false);
        updateIndex(current);
        // The dialog is not shown over an activity that is finishing.
        if (!mDialog.isShowing() && !mActivity.isFinishing()) {
            mDialog.show();
        }
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    private void deleteCurrent() {
        int position = mPager.getCurrentItem();
        if (position < 0 || position >= mItems.size()) {
            return;
        }
        // position is the index before removal, and the listener receives it, so the caller can
        // drop the same index from its own list.
        T item = mItems.remove(position);
        if (mListener != null) {
            mListener.onPicturePanel2Delete(item, position);
        }
        mAdapter.notifyDataSetChanged();
        if (mItems.isEmpty()) {
            dismiss();
        } else {
            // The pager clamps its page after the refresh, so the label reads its current item,
            // e.g. deleting the 3rd of 3 leaves 2/2.
            updateIndex(mPager.getCurrentItem());
        }
    }

    private void updateIndex(int position) {
        // Shows a one-based position over the count, e.g. page 0 of 5 reads 1/5.
        mIndexText.setText(String.format(Locale.getDefault(), "%d/%d", position + 1, mItems.size()));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the label in step when the user swipes.
        updateIndex(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
