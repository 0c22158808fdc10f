package garneRio.EduYunClient.support.bean;

import java.io.Serializable;
import java.util.UUID;

/**
 * A picture chosen for publishing: its local path or web address, an id that stays the same while
 * the picture is edited (rotations are kept by it), and whether it is already published (a web
 * address) rather than a local file.
 */
public class ImageBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public String mPath;
    public UUID mUUID = UUID.randomUUID();
    public boolean isPublished = false;

    public ImageBean(String path) {
        this.mPath = path;
    }
}
