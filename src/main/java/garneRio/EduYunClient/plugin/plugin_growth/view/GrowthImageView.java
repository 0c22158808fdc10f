package garneRio.EduYunClient.plugin.plugin_growth.view;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.support.bean.growth.GrowthData;
import garneRio.EduYunClient.view.image.ImageView9;

/**
 * The picture grid of a growth post: the post's thumbnails, up to nine. A draft's pictures are
 * local files and are read from disk; a sent post's are downloaded.
 */
public class GrowthImageView extends ImageView9 {
    private GrowthData mGrowthData;
    private int mFixedWidth;

    public GrowthImageView(Context context) {
        super(context);
    }

    public GrowthImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GrowthImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Sizes the grid to three cells of cellSize pixels with space pixels between them. */
    public void setImageSize(int cellSize, int space) {
        int width = cellSize * 3 + space * 2 + getPaddingLeft() + getPaddingRight();
        if (width != mFixedWidth) {
            mFixedWidth = width;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mFixedWidth > 0) {
            int available = MeasureSpec.getSize(widthMeasureSpec);
            int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? mFixedWidth : Math.min(mFixedWidth, available);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /** Shows the post's pictures; the same post bound again keeps what is shown. */
    public void setGrowthData(GrowthData data) {
        if (data == null || data == mGrowthData) {
            return;
        }
        mGrowthData = data;
        showPictures(this, data.pic_thumbnail_s);
    }

    public GrowthData getGrowthData() {
        return mGrowthData;
    }

    /** A list of absolute paths is read from disk, anything else downloaded. */
    static void showPictures(ImageView9 view, List<String> pics) {
        List<String> list = pics == null ? new ArrayList<String>() : new ArrayList<>(pics);
        if (!list.isEmpty() && list.get(0) != null && list.get(0).startsWith("/")) {
            view.setImagePath(list);
        } else {
            view.setImageUrl(list);
        }
    }
}
