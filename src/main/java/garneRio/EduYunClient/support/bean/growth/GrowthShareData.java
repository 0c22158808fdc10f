/*
 * Carries the content of a share, built from an AppShareInformation, so it can travel between
 * components through a Parcel under the INTENT_DATA_GROWTH_SHARE key. share_type reuses
 * GrowthData.Type: a web share becomes GROWTH_TYPE_WEB_SHARE (2), and anything else becomes
 * GROWTH_TYPE_ARTICLE_SHARE (3). writeToParcel and the Parcel constructor must handle the five
 * fields in the same order.
 */
package garneRio.EduYunClient.support.bean.growth;

import android.os.Parcel;
import android.os.Parcelable;

import garneRio.EduYunClient.bean.AppShareInformation;

public class GrowthShareData implements Parcelable{
    /**
     * Intent extra key under which this object is passed between components.
     */
    public static final String INTENT_DATA_GROWTH_SHARE="intent_data_growth_share";
    public int share_type;//3成长记录分享 2web分享
    public int id;
    public String title;
    public String body;
    public String pic_url;

    /**
     * share must not be null; its webShare flag alone decides share_type.
     */
    public GrowthShareData(AppShareInformation share){
        this.share_type=share.webShare?GrowthData.Type.GROWTH_TYPE_WEB_SHARE:GrowthData.Type.GROWTH_TYPE_ARTICLE_SHARE;
        this.title=share.title;
        this.id=share.id;
        this.pic_url=share.imageurl;
        this.body=share.body;
    }

    /**
     * Reads in the same order writeToParcel writes: type, id, title, body, picture URL.
     */
    private GrowthShareData(Parcel source) {
        this.share_type=source.readInt();
        this.id = source.readInt();
        this.title=source.readString();
        this.body=source.readString();
        this.pic_url=source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(share_type);
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(body);
        dest.writeString(pic_url);
    }

    public static final Parcelable.Creator<GrowthShareData> CREATOR = new Parcelable.Creator<GrowthShareData>() {

        public GrowthShareData createFromParcel(Parcel source) {
            return new GrowthShareData(source);//在这里实现反序列化
        }

        public GrowthShareData[] newArray(int size) {
            return new GrowthShareData[size];
        }
    };
}
