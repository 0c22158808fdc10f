package garneRio.EduYunClient.support.bean.show;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Names a show in a list: by show_id once the server has it, else by the key of its publish. The
 * show itself is looked up in ShowDBImpl's caches, so every list shares one copy.
 */
public class ShowDataReference implements Parcelable {
    public long show_id;
    public String show_key;

    public ShowDataReference(long show_id) {
        this.show_id = show_id;
    }

    public ShowDataReference(String show_key) {
        this.show_key = show_key;
    }

    /** The show, null when it is in neither cache. */
    public ShowData getShowData() {
        ShowData data = null;
        if (show_id != 0 && ShowDBImpl.showArray != null)
            data = ShowDBImpl.showArray.get(show_id, null);
        if (data == null && show_key != null && ShowDBImpl.showMap != null)
            data = ShowDBImpl.showMap.get(show_key);
        return data;
    }

    protected ShowDataReference(Parcel in) {
        show_id = in.readLong();
        show_key = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(show_id);
        dest.writeString(show_key);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ShowDataReference> CREATOR = new Creator<ShowDataReference>() {
        @Override
        public ShowDataReference createFromParcel(Parcel in) {
            return new ShowDataReference(in);
        }

        @Override
        public ShowDataReference[] newArray(int size) {
            return new ShowDataReference[size];
        }
    };
}
