package garneRio.EduYunClient.support.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picture or a video of a chat shown in the viewer: the picture's address or file, or the
 * video's address, its local file and preview; self is 1 for one this account sent.
 */
public class ImageVideoData implements Parcelable {
    private String image;
    private String video;
    private String path;
    private String preview;
    private int self;

    public ImageVideoData() {
    }

    protected ImageVideoData(Parcel in) {
        image = in.readString();
        video = in.readString();
        path = in.readString();
        preview = in.readString();
        self = in.readInt();
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    /** Whether this account sent it (self is 1). */
    public boolean getSelf() {
        return self == 1;
    }

    public void setSelf(int self) {
        this.self = self;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(image);
        dest.writeString(video);
        dest.writeString(path);
        dest.writeString(preview);
        dest.writeInt(self);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ImageVideoData> CREATOR = new Creator<ImageVideoData>() {
        @Override
        public ImageVideoData createFromParcel(Parcel in) {
            return new ImageVideoData(in);
        }

        @Override
        public ImageVideoData[] newArray(int size) {
            return new ImageVideoData[size];
        }
    };
}
