package garneRio.EduYunClient.support.dialog;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import garneRio.EduYunClient.support.bean.ImageBean;

/**
 * A full screen popup paging through pictures chosen for publishing. pictureLists and pathRotate
 * are the caller's own list and map, so a deletion or rotation made here is seen by the caller,
 * which the onDataChangeListener then tells.
 */
public abstract class PicturePanel extends PopupWindow implements ViewPager.OnPageChangeListener, View.OnClickListener {
    protected final Activity mActivity;
    protected final List<ImageBean> pictureLists;
    /**
     * Rotation in degrees of each picture, by its UUID.
     */
    protected final Map<UUID, Integer> pathRotate;
    protected onDataChangeListener listener;

    public PicturePanel(Activity context, List<ImageBean> pictureLists, Map<UUID, Integer> pathRotate) {
        super(context);
        this.mActivity = context;
        this.pictureLists = pictureLists;
        this.pathRotate = pathRotate;
    }

    public void setOnDataChangeListener(onDataChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Opens the panel over parent at the picture of the given index.
     */
    public void show(View parent, int index) {
        if (!isShowing() && !mActivity.isFinishing()) {
            showAtLocation(parent, Gravity.CENTER, 0, 0);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public interface onDataChangeListener {
        /** A picture was deleted or rotated. */
        void onChange();
    }
}
