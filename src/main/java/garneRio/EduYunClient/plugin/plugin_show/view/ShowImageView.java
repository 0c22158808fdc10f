/*
 * Image grid view that shows the thumbnails of one show item and can be pinned to a three-column
 * width. setImageSize stores the target width and onMeasure applies it. setShowData collects the
 * thumbnail addresses from the item's pictures and passes them to the inherited loader. It calls
 * the path-based setter when the item has a show_key and the URL-based one otherwise.
 */
package garneRio.EduYunClient.plugin.plugin_show.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.support.bean.show.ShowData;
import garneRio.EduYunClient.support.bean.show.ShowDataReference;
import garneRio.EduYunClient.support.bean.show.ShowPic;
import garneRio.EduYunClient.view.image.ImageView9;

public class ShowImageView extends ImageView9{
    public ShowImageView(Context context) {
        super(context);
    }

    public ShowImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShowImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ShowImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private int mFixedWidth;

    /** Sizes the grid to three cells of cellSize pixels with space pixels between them. */
    public void setImageSize(int cellSize, int space) {
        // Example: cellSize 100, space 10 and no padding give 3*100 + 2*10 = 320; a new layout is
        // requested only when this differs from the stored width.
        int width = cellSize * 3 + space * 2 + getPaddingLeft() + getPaddingRight();
        if (width != mFixedWidth) {
            mFixedWidth = width;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Zero means no fixed width was set, so measuring falls through unchanged.
        if (mFixedWidth > 0) {
            int available = MeasureSpec.getSize(widthMeasureSpec);
            // Under UNSPECIFIED the fixed width is used as is; otherwise the parent caps it, e.g.
            // 320 fixed inside 300 available yields 300.
            int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? mFixedWidth : Math.min(mFixedWidth, available);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    ShowDataReference showData;
    public void setShowData(ShowDataReference show){
        if (show == null)
            return;
        // Items are compared by show_id only, so a new object with the same id does not reload the
        // images.
        if (showData == null || showData.show_id != show.show_id) {
            showData = show;
            ShowData data = showData.getShowData();
            List<String> list = new ArrayList<>();
            if (data != null) {
                List<ShowPic> pics = ShowPic.getList(data.pics);
                if (pics != null) {
                    for (ShowPic p : pics) {
                        list.add(p.img_thumbnail);
                    }
                }
            }
            if (!TextUtils.isEmpty(showData.show_key))
                setImagePath(list);
            else
                setImageUrl(list);
        }
    }

    public ShowDataReference getShowDataR(){
        return showData;
    }
}
