package garneRio.EduYunClient.ui.module;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * While a module tile is dragged, shows a slightly enlarged picture of it over the whole window
 * (the tile itself is hidden and clipped by its list), following the tile as it moves.
 */
public class DragImageUtils {

    private static final float SCALE = 1.1f;
    private final Activity mActivity;
    private ImageView mDragImage;
    private final int[] mLocation = new int[2];
    private final int[] mRootLocation = new int[2];

    public DragImageUtils(Activity activity) {
        mActivity = activity;
    }

    private FrameLayout root() {
        View decor = mActivity.getWindow().getDecorView();
        return decor instanceof FrameLayout ? (FrameLayout) decor : null;
    }

    /** Takes a picture of itemView and shows it over it. */
    public void newDragImage(View itemView) {
        removeDragImage();
        FrameLayout root = root();
        if (root == null || itemView.getWidth() <= 0 || itemView.getHeight() <= 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(itemView.getWidth(), itemView.getHeight(), Bitmap.Config.ARGB_8888);
        itemView.draw(new Canvas(bitmap));
        mDragImage = new ImageView(mActivity);
        mDragImage.setImageBitmap(bitmap);
        mDragImage.setScaleX(SCALE);
        mDragImage.setScaleY(SCALE);
        root.addView(mDragImage, new FrameLayout.LayoutParams(itemView.getWidth(), itemView.getHeight()));
        onDragItem(itemView);
    }

    /** Moves the picture to where itemView is drawn now. */
    public void onDragItem(View itemView) {
        FrameLayout root = root();
        if (mDragImage == null || root == null) {
            return;
        }
        itemView.getLocationInWindow(mLocation);
        root.getLocationInWindow(mRootLocation);
        mDragImage.setX(mLocation[0] - mRootLocation[0]);
        mDragImage.setY(mLocation[1] - mRootLocation[1]);
    }

    public void removeDragImage() {
        if (mDragImage != null) {
            ViewGroup parent = (ViewGroup) mDragImage.getParent();
            if (parent != null) {
                parent.removeView(mDragImage);
            }
            mDragImage = null;
        }
    }
}
