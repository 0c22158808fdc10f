/*
 * Shows a post's thumbnail pictures in a nine-image grid and keeps the bound post so callers can
 * read it back. It hands them to the shared showPictures routine, which reads pictures from disk
 * or loads them from the network.
 */
package garneRio.EduYunClient.plugin.plugin_growth.view;

import android.content.Context;
import android.util.AttributeSet;

import garneRio.EduYunClient.support.bean.growth.GrowthData;
import garneRio.EduYunClient.view.image.ImageView9;

/** The pictures of one post in a person's growth timeline; it keeps the post it shows. */
public class GrowthSomeoneImageView extends ImageView9 {
    private GrowthData mGrowthData;

    public GrowthSomeoneImageView(Context context) {
        super(context);
    }

    public GrowthSomeoneImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GrowthSomeoneImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setGrowthData(GrowthData data) {
        // Compared by identity, so rebinding the same object does not reload pictures, while an
        // equal copy does; null is ignored and the old post stays.
        if (data == null || data == mGrowthData) {
            return;
        }
        mGrowthData = data;
        GrowthImageView.showPictures(this, data.pic_thumbnail_s);
    }

    public GrowthData getGrowthData() {
        return mGrowthData;
    }
}
