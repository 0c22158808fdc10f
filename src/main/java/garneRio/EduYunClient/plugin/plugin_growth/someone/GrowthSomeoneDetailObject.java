package garneRio.EduYunClient.plugin.plugin_growth.someone;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.support.bean.growth.GrowthData;

/** One page of the picture viewer: picture index of a growth post (a video post has one). */
public class GrowthSomeoneDetailObject {
    public final GrowthData growthData;
    /** 0-based position of the picture in its post. */
    public final int index;
    /** The picture's (or video's) address. */
    public final String pic_url;
    /** The post's id. */
    public final int id;

    public GrowthSomeoneDetailObject(GrowthData growthData, int index, String pic_url) {
        this.growthData = growthData;
        this.index = index;
        this.pic_url = pic_url;
        this.id = growthData.id;
    }

    /** One object per picture of the post, in order; null for a null post. */
    public static List<GrowthSomeoneDetailObject> getObjects(GrowthData growthData) {
        if (growthData == null) {
            return null;
        }
        List<String> pics = growthData.getPicsList();
        List<GrowthSomeoneDetailObject> list = new ArrayList<>(pics.size());
        for (int i = 0; i < pics.size(); i++) {
            list.add(new GrowthSomeoneDetailObject(growthData, i, pics.get(i)));
        }
        return list;
    }

    /** The thumbnail of this picture, or its address when the post has no thumbnail for it. */
    public String getThumbnail() {
        List<String> thumbs = growthData.pic_thumbnail_s;
        if (thumbs != null && index < thumbs.size()) {
            return thumbs.get(index);
        }
        return pic_url;
    }
}
