package garneRio.EduYunClient.plugin.plugin_live.entity;

import java.io.Serializable;

/**
 * A local video file found by the media store: its folder, file, length (ms), when it was added
 * and whether it is picked in the video chooser (selectFlag 1). Two rows with the same path are
 * the same video.
 */
public class VideoBean implements Serializable {
    private String bucketId;
    private String name;
    private String path;
    private String fileName;
    private long duration;
    private long dateAdded;
    private int selectFlag;

    public void setBucketId(String bucketId) {
        this.bucketId = bucketId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public int getSelectFlag() {
        return selectFlag;
    }

    public void setSelectFlag(int selectFlag) {
        this.selectFlag = selectFlag;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof VideoBean)) return false;
        String other = ((VideoBean) o).path;
        return path == null ? other == null : path.equals(other);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
