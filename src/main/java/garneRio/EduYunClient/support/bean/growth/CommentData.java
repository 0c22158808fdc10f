/*
 * Holds one comment on a growth record: it is built from a server JSON object, can be written back
 * to JSON, and can be passed between Android components through a Parcel. The JSON constructor
 * leaves a text field null when its key is missing or JSON null. It turns the comment_time text
 * into epoch milliseconds through StringFormatUtil.getDate. toJSON reverses this with
 * MyDateUtils.formatDateTime and leaves out empty strings and a zero time. writeToParcel and the
 * private Parcel constructor must handle all thirteen fields in the same order and with the same
 * types.
 */
package garneRio.EduYunClient.support.bean.growth;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.util.MyDateUtils;

/**
 * 评论
 */

public class CommentData implements Parcelable{
    public int id;
    public String comment;//发表者的评论
    public long comment_uid;//发表者的uid
    public String nick_name;//发表者的称呼
    public String real_name;//发表者的称呼
    /**
     * Epoch milliseconds; 0 means the JSON time was missing or could not be parsed, and toJSON
     * then leaves the key out.
     */
    public long comment_time;
    public String img;
    public String img_thumbnail;
    public String nick_name2;//别名
    public String real_name2;//真实名字
    /**
     * The JSON constructor overwrites this with optLong, which gives 0 when "uid2" is absent, so
     * the initializer only matters for the empty constructor.
     */
    public long uid2=0;
    public String remark;
    public String remark2;

    /**
     * Leaves every field at its default, with null strings and 0 numbers, for callers that fill
     * the fields by hand.
     */
    public CommentData(){

    }

    public CommentData(JSONObject jsonObject){
        // A null object yields a comment whose fields all keep their defaults; GrowthData relies
        // on this when a commentList element is not an object.
        if (jsonObject==null){
            return;
        }
        // The isNull guard keeps a missing or JSON-null key from being stored as optString's
        // fallback text, so the field stays null instead.
        if (!jsonObject.isNull("comment")){
            this.comment=jsonObject.optString("comment");
        }
        // optLong gives 0 when the key is missing or not numeric, so a 0 uid cannot be told apart
        // from an absent one.
        this.comment_uid=jsonObject.optLong("comment_uid");
        if (!jsonObject.isNull("nick_name")){
            this.nick_name=jsonObject.optString("nick_name");
        }
        if (!jsonObject.isNull("real_name")){
            this.real_name=jsonObject.optString("real_name");
        }
        Date date= StringFormatUtil.getDate(jsonObject.optString("comment_time"));
        // When getDate returns null, the time falls back to 0 rather than failing the whole
        // comment.
        this.comment_time=date!=null?date.getTime():0;
        this.id=jsonObject.optInt("id");
        if (!jsonObject.isNull("img")){
            this.img=jsonObject.optString("img");
        }
        if (!jsonObject.isNull("img_thumbnail")){
            this.img_thumbnail=jsonObject.optString("img_thumbnail");
        }
        if (!jsonObject.isNull("nick_name2")){
            this.nick_name2=jsonObject.optString("nick_name2");
        }
        if (!jsonObject.isNull("real_name2")){
            this.real_name2=jsonObject.optString("real_name2");
        }
        this.uid2=jsonObject.optLong("uid2");
        if (!jsonObject.isNull("remark")){
            this.remark=jsonObject.optString("remark");
        }
        if (!jsonObject.isNull("remark2")){
            this.remark2=jsonObject.optString("remark2");
        }
    }

    /**
     * Writes the keys the JSON constructor reads, so the output can be parsed back. An empty
     * string is dropped, so "" comes back as null. comment_uid, id and uid2 are always written,
     * even when 0.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        if (!TextUtils.isEmpty(this.comment)){
            jsonObject.put("comment",this.comment);
        }
        jsonObject.put("comment_uid",this.comment_uid);
        if (!TextUtils.isEmpty(this.nick_name)){
            jsonObject.put("nick_name",this.nick_name);
        }
        if (!TextUtils.isEmpty(this.real_name)){
            jsonObject.put("real_name",this.real_name);
        }
        if (this.comment_time!=0){
            // Converts the stored milliseconds back to text so the JSON constructor can parse them
            // again with getDate.
            jsonObject.put("comment_time", MyDateUtils.formatDateTime(new Date(this.comment_time)));
        }
        jsonObject.put("id",id);
        if (!TextUtils.isEmpty(this.img)){
            jsonObject.put("img",this.img);
        }
        if (!TextUtils.isEmpty(this.img_thumbnail)){
            jsonObject.put("img_thumbnail",this.img_thumbnail);
        }
        if (!TextUtils.isEmpty(this.nick_name2)){
            jsonObject.put("nick_name2",this.nick_name2);
        }
        if (!TextUtils.isEmpty(this.real_name2)){
            jsonObject.put("real_name2",this.real_name2);
        }
        jsonObject.put("uid2",this.uid2);
        if (!TextUtils.isEmpty(this.remark)){
            jsonObject.put("remark",this.remark);
        }
        if (!TextUtils.isEmpty(this.remark2)){
            jsonObject.put("remark2",this.remark2);
        }
        return jsonObject;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Moving or adding a read on one
     * side only would shift every later field into the wrong member.
     */
    private CommentData(Parcel source) {
        this.id=source.readInt();
        this.comment=source.readString();
        this.comment_uid=source.readLong();
        this.nick_name=source.readString();
        this.real_name=source.readString();
        this.comment_time=source.readLong();
        this.img=source.readString();
        this.img_thumbnail=source.readString();
        this.nick_name2=source.readString();
        this.real_name2=source.readString();
        this.uid2=source.readLong();
        this.remark=source.readString();
        this.remark2=source.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(comment);
        dest.writeLong(comment_uid);
        dest.writeString(nick_name);
        dest.writeString(real_name);
        dest.writeLong(comment_time);
        dest.writeString(img);
        dest.writeString(img_thumbnail);
        dest.writeString(nick_name2);
        dest.writeString(real_name2);
        dest.writeLong(uid2);
        dest.writeString(remark);
        dest.writeString(remark2);
    }

    /**
     * Required by Parcelable; GrowthData's parcel constructor passes it to readTypedList to
     * rebuild its comment list.
     */
    public static final Parcelable.Creator<CommentData> CREATOR = new Parcelable.Creator<CommentData>() {

        public CommentData createFromParcel(Parcel source) {
            return new CommentData(source);//在这里实现反序列化
        }

        public CommentData[] newArray(int size) {
            return new CommentData[size];
        }
    };
}
