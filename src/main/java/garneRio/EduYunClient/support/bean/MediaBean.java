package garneRio.EduYunClient.support.bean;

/**
 * 可以为 视频或图片
 */

public class MediaBean extends ImageBean {
    public static final int MEDIA_IMAGE = 1;
    public static final int MEDIA_VIDEO = 2;
    /**
     * The single-argument constructor keeps this image default; the two-argument one stores
     * media_type without checking it against these constants.
     */
    public int media_type = MEDIA_IMAGE;

    /**
     * 图片
     *
     * @param image
     */

    public MediaBean(String image) {
        super(image);
    }

    /**
     * @param mediaUrl
     * @param media_type 图片 or 视频
     */
    public MediaBean(String mediaUrl, int media_type) {
        super(mediaUrl);
        this.media_type = media_type;
    }

}
