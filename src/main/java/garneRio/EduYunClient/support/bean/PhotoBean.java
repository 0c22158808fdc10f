package garneRio.EduYunClient.support.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picture of the phone's gallery in the picture picker: its file path, whether it is picked
 * (1) or not (0), and its place in the gallery list when it is previewed.
 */
public class PhotoBean implements Parcelable {
    private String path;
    private int isSelect;
    private int previewPosition;

    public PhotoBean(String path) {
        this.path = path;
    }

    protected PhotoBean(Parcel in) {
        path = in.readString();
        isSelect = in.readInt();
        previewPosition = in.readInt();
    }

    public String getPath() {
        return path;
    }

    public int getIsSelect() {
        return isSelect;
    }

    public void setIsSelect(int isSelect) {
        this.isSelect = isSelect;
    }

    public int getPreviewPosition() {
        return previewPosition;
    }

    public void setPreviewPosition(int previewPosition) {
        this.previewPosition = previewPosition;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeInt(isSelect);
        dest.writeInt(previewPosition);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PhotoBean> CREATOR = new Creator<PhotoBean>() {
        @Override
        public PhotoBean createFromParcel(Parcel in) {
            return new PhotoBean(in);
        }

        @Override
        public PhotoBean[] newArray(int size) {
            return new PhotoBean[size];
        }
    };
}
