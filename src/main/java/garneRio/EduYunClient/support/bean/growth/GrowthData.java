/*
 * Models one growth record: a post with text, pictures or video, comments, likes and @-mentions.
 * It can be filled from server JSON, turned back into JSON for local caching, or passed through a
 * Parcel. The JSON constructor splits the comma-separated pic_url, pic_thumbnail and about_me_ids
 * strings into lists and a set, and builds CommentData and AmazingData items from commentList and
 * amazingList. toJSON joins them back into the same shapes. copy and the copy constructor make new
 * lists and a new set, but the comment and like objects inside them are shared. writeToParcel and
 * the Parcel constructor must keep the same field order. The helper methods derive the video URL,
 * day and month text, and picture list from the stored fields.
 */
package garneRio.EduYunClient.support.bean.growth;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.support.util.StringFormatUtil;
import garneRio.EduYunClient.util.MyDateUtils;

public class GrowthData implements Parcelable {
    public int id;
    /**
     * Epoch milliseconds; stays 0 when the JSON time is missing or unparsable, and getDay and
     * getMonthString then return their fallbacks.
     */
    public long create_time;
    public int giftCount;
    public String real_name;
    public String nick_name;
    public String context;
    public int commentCount;
    public int amazeCount;
    public boolean is_amaze;//是否赞过了
    public String img_thumbnail;
    public String img;
    /**
     * Null after JSON parsing when pic_url is absent or empty. For a video record, getVideoUrl
     * treats the first entry as the video address.
     */
    public List<String> pic_url_s;
    /**
     * Parsed separately from pic_url_s, so nothing here keeps the two lists the same length.
     */
    public List<String> pic_thumbnail_s;
    public long uid_send;
    public String remark;
    /**
     * Read with optLong, so lng and lat hold whole numbers only.
     */
    public long lng;
    public long lat;
    public String addr;
    public String personal_signature;
    /**
     * Null after JSON parsing when there are no comments, but an empty non-null list after
     * unparceling.
     */
    public List<CommentData> commentDatas;
    public List<AmazingData> amazingDatas;//赞列表
    /**
     * After JSON parsing, null when the key is missing and an empty set when the key holds an
     * empty string. After unparceling, null whenever no ids were written.
     */
    public Set<Long> about_me_ids;//@ 的id
    public int gift_status=0;
    public int grow_up_type=Type.GROWTH_TYPE_NORMAL;//0成长记录，1视频
    public int web_share_id; //web分享的id,等于0不是web分享。
    public String web_share_title;
    public String web_share_body;
    public String web_share_pic_url;
    public String old_version_context;//分享的上一版原文
    public int is_all = 0;//是否是全部的成长记录（包括图片、语音、视频）
    public String topic_ids;//分享带话题，带多个话题id用逗号隔开

    public GrowthData() {
    }

    /**
     * jsonObject must not be null; unlike CommentData there is no guard, so a null argument throws
     * NullPointerException on the first optInt.
     */
    public GrowthData(JSONObject jsonObject) {
        this.id = jsonObject.optInt("id");
        if (!jsonObject.isNull("create_time")) {
            Date date = StringFormatUtil.getDate(jsonObject.optString("create_time"));
            // A null parse result leaves create_time at 0.
            if (date != null) {
                this.create_time = date.getTime();
            }
        }
        this.giftCount = jsonObject.optInt("giftCount");
        if (!jsonObject.isNull("real_name")) {
            this.real_name = jsonObject.optString("real_name");
        }
        if (!jsonObject.isNull("nick_name")) {
            this.nick_name = jsonObject.optString("nick_name");
        }
        if (!jsonObject.isNull("context")) {
            this.context = jsonObject.optString("context");
        }
        this.commentCount = jsonObject.optInt("commentCount");
        this.amazeCount = jsonObject.optInt("amazeCount");
        // The server sends this as an integer, and any non-zero value counts as liked.
        this.is_amaze = jsonObject.optInt("is_amaze") != 0;
        if (!jsonObject.isNull("img_thumbnail")) {
            this.img_thumbnail = jsonObject.optString("img_thumbnail");
        }
        if (!jsonObject.isNull("img")) {
            this.img = jsonObject.optString("img");
        }
        if (!jsonObject.isNull("pic_url")) {
            String urlS = jsonObject.optString("pic_url");
            if (!TextUtils.isEmpty(urlS)) {
                // For example, "a.jpg,b.jpg" gives ["a.jpg", "b.jpg"]. String.split drops trailing
                // empty strings, so "a.jpg," gives a single entry.
                String[] picUrl = urlS.split(",");
                pic_url_s = new ArrayList<>();
                Collections.addAll(pic_url_s, picUrl);
            }
        }
        if (!jsonObject.isNull("pic_thumbnail")) {
            String thumbnailS = jsonObject.optString("pic_thumbnail");
            if (!TextUtils.isEmpty(thumbnailS)) {
                String[] picThumbnail = thumbnailS.split(",");
                pic_thumbnail_s = new ArrayList<>();
                Collections.addAll(pic_thumbnail_s, picThumbnail);
            }
        }
        this.uid_send = jsonObject.optLong("uid_send");
        if (!jsonObject.isNull("remark")) {
            this.remark = jsonObject.optString("remark");
        }
        this.lng = jsonObject.optLong("lng");
        this.lat = jsonObject.optLong("lat");
        if (!jsonObject.isNull("addr")) {
            this.addr = jsonObject.optString("addr");
        }
        if (!jsonObject.isNull("personal_signature")) {
            this.personal_signature = jsonObject.optString("personal_signature");
        }
        JSONArray jsonArray = jsonObject.optJSONArray("commentList");
        // An empty or missing array leaves commentDatas null rather than an empty list.
        if (jsonArray != null && jsonArray.length() > 0) {
            this.commentDatas = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                // A non-object element makes optJSONObject return null, which CommentData turns
                // into a comment with default fields.
                CommentData commentData = new CommentData(jsonArray.optJSONObject(i));
                this.commentDatas.add(commentData);
            }
        }
        jsonArray = jsonObject.optJSONArray("amazingList");
        if (jsonArray != null && jsonArray.length() > 0) {
            this.amazingDatas = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                AmazingData amazingData = new AmazingData(jsonArray.optJSONObject(i));
                this.amazingDatas.add(amazingData);
            }
        }
        // The set is created whenever the key is non-null, even for an empty string. Empty parts
        // are skipped and duplicates collapse, so "12,,34,12" gives {12, 34}. A non-numeric part
        // makes Long.parseLong throw NumberFormatException out of this constructor.
        if (!jsonObject.isNull("about_me_ids")) {
            about_me_ids = new HashSet<Long>();
            String idsString = jsonObject.optString("about_me_ids");
            if (!TextUtils.isEmpty(idsString)) {
                String[] idParts = idsString.split(",");
                for (String part : idParts) {
                    if (!TextUtils.isEmpty(part)) {
                        long uid = Long.parseLong(part);
                        about_me_ids.add(uid);
                    }
                }
            }
        }
        this.gift_status = jsonObject.optInt("gift_status");//gift_status 0 可以收 1已收
        // Falls back to GROWTH_TYPE_NORMAL (0) when the key is absent.
        this.grow_up_type = jsonObject.optInt("grow_up_type", Type.GROWTH_TYPE_NORMAL);//1视频，4带图分享
        web_share_id = jsonObject.optInt("web_share_id");
        if(!jsonObject.isNull("web_share_title")){
            web_share_title = jsonObject.optString("web_share_title");
        }
        if(!jsonObject.isNull("web_share_body")){
            web_share_body = jsonObject.optString("web_share_body");
        }
        if(!jsonObject.isNull("web_share_pic_url")){
            web_share_pic_url = jsonObject.optString("web_share_pic_url");
        }
        if(!jsonObject.isNull("old_version_context")){
            old_version_context = jsonObject.optString("old_version_context");
        }
        is_all = jsonObject.optInt("is_all",0);
        if(!jsonObject.isNull("topic_ids")){
            topic_ids = jsonObject.optString("topic_ids");
        }
    }

    /**
     * Builds a copy through copy(); a null argument leaves every field at its default.
     */
    public GrowthData(GrowthData oldData) {
        this.copy(oldData);
    }

    /**
     * Must read fields in the same order and with the same types that writeToParcel writes them.
     */
    private GrowthData(Parcel source) {
        this.id = source.readInt();
        this.create_time = source.readLong();
        this.giftCount = source.readInt();
        this.real_name = source.readString();
        this.nick_name = source.readString();
        this.context = source.readString();
        this.commentCount = source.readInt();
        this.amazeCount = source.readInt();
        // Mirrors writeToParcel, which stores the boolean as byte 1 or 0.
        this.is_amaze = source.readByte() != 0;
        this.img_thumbnail = source.readString();
        this.img=source.readString();
        // These lists are always created here, so after unparceling they are non-null even when
        // the sender's were null.
        this.pic_url_s=new ArrayList<>();
        source.readStringList(pic_url_s);
        this.pic_thumbnail_s=new ArrayList<>();
        source.readStringList(pic_thumbnail_s);
        this.uid_send = source.readLong();
        this.remark = source.readString();
        this.lng = source.readLong();
        this.lat = source.readLong();
        this.addr = source.readString();
        this.personal_signature = source.readString();
            this.commentDatas = new ArrayList<>();
        source.readTypedList(commentDatas, CommentData.CREATOR);
            this.amazingDatas = new ArrayList<>();
        source.readTypedList(amazingDatas, AmazingData.CREATOR);
        // This count prefix comes from writeToParcel; a count of 0 leaves about_me_ids null, then
        // exactly that many longs follow.
        int length = source.readInt();
        if (length > 0) {
           about_me_ids = new HashSet<Long>();
            for (int i = 0; i < length; i++) {
                Long uid = source.readLong();
                about_me_ids.add(uid);
            }
        }
        gift_status = source.readInt();
        grow_up_type = source.readInt();
        web_share_id = source.readInt();
        web_share_title = source.readString();
        web_share_body = source.readString();
        web_share_pic_url = source.readString();
        old_version_context = source.readString();
        is_all = source.readInt();
        topic_ids = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeLong(create_time);
        parcel.writeInt(giftCount);
        parcel.writeString(real_name);
        parcel.writeString(nick_name);
        parcel.writeString(context);
        parcel.writeInt(commentCount);
        parcel.writeInt(amazeCount);
        parcel.writeByte((byte) (is_amaze ? 1 : 0));
        parcel.writeString(img_thumbnail);
        parcel.writeString(img);
        parcel.writeStringList(pic_url_s);
        parcel.writeStringList(pic_thumbnail_s);
        parcel.writeLong(uid_send);
        parcel.writeString(remark);
        parcel.writeLong(lng);
        parcel.writeLong(lat);
        parcel.writeString(addr);
        parcel.writeString(personal_signature);
        parcel.writeTypedList(commentDatas);
        parcel.writeTypedList(amazingDatas);
        // A null set and an empty set both write count 0, so the receiver always sees null.
        if (about_me_ids == null || about_me_ids.size() == 0) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(about_me_ids.size());//int的标志
            for (Long uid : about_me_ids) {//@ 的id
                parcel.writeLong(uid);
            }
        }
        parcel.writeInt(gift_status);
        parcel.writeInt(grow_up_type);
        parcel.writeInt(web_share_id);
        parcel.writeString(web_share_title);
        parcel.writeString(web_share_body);
        parcel.writeString(web_share_pic_url);
        parcel.writeString(old_version_context);
        parcel.writeInt(is_all);
        parcel.writeString(topic_ids);
    }

    /**
     * Overwrites every field with oldData's values. A null oldData leaves this object unchanged.
     * Lists and the set are copied into new containers, so adding to or removing from one object's
     * list does not affect the other. The CommentData and AmazingData elements themselves are
     * shared, though. An empty source list or set becomes null here, not empty.
     */
    public void copy(GrowthData oldData) {
        if (oldData == null) {
            return;
        }
        this.id = oldData.id;
        this.create_time = oldData.create_time;
        this.giftCount = oldData.giftCount;
        this.real_name = oldData.real_name;
        this.nick_name = oldData.nick_name;
        this.context = oldData.context;
        this.commentCount = oldData.commentCount;
        this.amazeCount = oldData.amazeCount;
        this.is_amaze = oldData.is_amaze;
        this.img_thumbnail = oldData.img_thumbnail;
        this.img=oldData.img;
        if (oldData.pic_url_s != null && !oldData.pic_url_s.isEmpty()) {
            this.pic_url_s = new ArrayList<>(oldData.pic_url_s);
        } else {
            this.pic_url_s = null;
        }
        if (oldData.pic_thumbnail_s != null && !oldData.pic_thumbnail_s.isEmpty()) {
            this.pic_thumbnail_s = new ArrayList<>(oldData.pic_thumbnail_s);
        } else {
            this.pic_thumbnail_s = null;
        }
        this.uid_send = oldData.uid_send;
        this.remark = oldData.remark;
        this.lng = oldData.lng;
        this.lat = oldData.lat;
        this.addr = oldData.addr;
        this.personal_signature = oldData.personal_signature;
        if (oldData.commentDatas != null && !oldData.commentDatas.isEmpty()) {
            this.commentDatas = new ArrayList<>(oldData.commentDatas);
        } else {
            this.commentDatas = null;
        }
        if (oldData.amazingDatas != null && !oldData.amazingDatas.isEmpty()) {
            this.amazingDatas = new ArrayList<>(oldData.amazingDatas);
        } else {
            this.amazingDatas = null;
        }
        if (oldData.about_me_ids == null || oldData.about_me_ids.size() == 0) {
            about_me_ids = null;
        } else {
            about_me_ids = new HashSet<Long>(oldData.about_me_ids);
        }
        gift_status = oldData.gift_status;
        grow_up_type = oldData.grow_up_type;
        web_share_id = oldData.web_share_id;
        web_share_title = oldData.web_share_title;
        web_share_body = oldData.web_share_body;
        web_share_pic_url = oldData.web_share_pic_url;
        old_version_context = oldData.old_version_context;
        is_all = oldData.is_all;
        topic_ids = oldData.topic_ids;
    }



    /**
     * 转换成json，用于缓冲本地
     */
    public JSONObject toJSON() {
        // Uses the same keys the JSON constructor reads, so a cached object can be rebuilt from
        // it. Any exception, including one thrown by a nested toJSON, is swallowed and the method
        // returns null.
        try {
            JSONObject json = new JSONObject();
            json.put("id", id);
            // A zero time is left out, so it is not formatted as the epoch start.
            if (create_time != 0) {
                json.put("create_time", MyDateUtils.formatDateTime(new Date(this.create_time)));
            }
            json.put("giftCount", giftCount);
            if (!TextUtils.isEmpty(real_name)) {
                json.put("real_name", real_name);
            }
            if (!TextUtils.isEmpty(nick_name)) {
                json.put("nick_name", nick_name);
            }
            if (!TextUtils.isEmpty(context)) {
                json.put("context", context);
            }
            json.put("commentCount", commentCount);
            json.put("amazeCount", amazeCount);
            json.put("is_amaze", is_amaze ? 1 : 0);
            if (!TextUtils.isEmpty(img_thumbnail)) {
                json.put("img_thumbnail", img_thumbnail);
            }
            if (!TextUtils.isEmpty(img)) {
                json.put("img", img);
            }
            // The non-empty check guarantees at least one trailing comma for substring to remove.
            // For example, ["a", "b"] builds "a,b," and is trimmed to "a,b".
            if (pic_url_s != null && !pic_url_s.isEmpty()) {
                String urlS = "";
                for (String url : pic_url_s) {
                    urlS += url;
                    urlS += ",";
                }
                urlS = urlS.substring(0, urlS.length() - 1);
                json.put("pic_url", urlS);
            }
            if (pic_thumbnail_s != null && !pic_thumbnail_s.isEmpty()) {
                String thumbnailS = "";
                for (String s : pic_thumbnail_s) {
                    thumbnailS += s;
                    thumbnailS += ",";
                }
                thumbnailS = thumbnailS.substring(0, thumbnailS.length() - 1);
                json.put("pic_thumbnail", thumbnailS);
            }
            json.put("uid_send", uid_send);
            if (!TextUtils.isEmpty(remark)) {
                json.put("remark", remark);
            }
            json.put("lng", this.lng);
            json.put("lat", this.lat);
            if (!TextUtils.isEmpty(this.addr)) {
                json.put("addr", addr);
            }
            if (!TextUtils.isEmpty(personal_signature)) {
                json.put("personal_signature", personal_signature);
            }
            if (commentDatas != null && !commentDatas.isEmpty()) {
                JSONArray jsonArray = new JSONArray();
                for (CommentData commentData : commentDatas) {
                    jsonArray.put(commentData.toJSON());
                }
                json.put("commentList", jsonArray);
            }
            if (amazingDatas != null && !amazingDatas.isEmpty()) {
                JSONArray jsonArray = new JSONArray();
                for (AmazingData amazingData : amazingDatas) {
                    jsonArray.put(amazingData.toJSON());
                }
                json.put("amazingList", jsonArray);
            }
            // The trailing comma is kept, e.g. {12, 34} gives "12,34," in set iteration order. The
            // JSON constructor tolerates this because split drops the trailing empty part.
            if (about_me_ids != null && about_me_ids.size() > 0) {
                StringBuilder idsBuilder = new StringBuilder();
                for (Long uid : about_me_ids) {
                    idsBuilder.append(uid.longValue());
                    idsBuilder.append(',');
                }
                json.put("about_me_ids", idsBuilder.toString());
            }
            json.put("gift_status", gift_status);
            json.put("grow_up_type", grow_up_type);
            json.put("web_share_id", web_share_id);
            if(!TextUtils.isEmpty(web_share_title)){
                json.put("web_share_title", web_share_title);
            }
            if(!TextUtils.isEmpty(web_share_body)){
                json.put("web_share_body", web_share_body);
            }
            if(!TextUtils.isEmpty(web_share_pic_url)){
                json.put("web_share_pic_url", web_share_pic_url);
            }
            if(!TextUtils.isEmpty(old_version_context)){
                json.put("old_version_context", old_version_context);
            }
            json.put("is_all", is_all);
            if(!TextUtils.isEmpty(topic_ids)){
                json.put("topic_ids", topic_ids);
            }
            return json;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     *
     * @return 返回视频的url
     */
    public String getVideoUrl(){
        // Only a record whose grow_up_type is 1 (GROWTH_TYPE_VIDEO) and whose id is positive
        // returns a URL, taken from the first picture entry. Every other case returns null.
        if (grow_up_type==1&&id>0){
            if (pic_url_s!=null&&pic_url_s.size()>0){
                return pic_url_s.get(0);
            }
        }
        return null;
    }

    /**
     * Returns the day of the month in the default time zone, zero-padded to two digits: the 5th
     * gives "05". A time of 0 or less gives "01".
     */
    public String getDay(){
        if (this.create_time>0){
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(this.create_time);
            return String.format(Locale.getDefault(),"%02d",calendar.get(Calendar.DAY_OF_MONTH));
        }
        return "01";
    }

    /**
     * str_month_array must have an entry for each month. Calendar.MONTH is zero-based, so January
     * uses index 0, which is also the fallback when create_time is not positive.
     */
    public String getMonthString(Context context){
        String[] array = context.getResources().getStringArray(R.array.str_month_array);
        if (this.create_time>0){
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(this.create_time);
           return array[calendar.get(Calendar.MONTH)];
        }
        return array[0];
    }

    public boolean hasPic(){
        return pic_url_s!=null&&pic_url_s.size()>0;
    }

    //获取图片路径。（图片、视频）
    public List<String> getPicsList(){
        // Returns the field itself when it is set, so a caller's changes affect this record.
        // Otherwise it returns a new empty list that is not stored.
        return pic_url_s!=null?pic_url_s:new ArrayList<String>();
    }

    /**
     * Values for grow_up_type, which GrowthShareData also uses for share_type.
     */
    public static class Type{
        public static final int GROWTH_TYPE_NORMAL=0;
        public static final int GROWTH_TYPE_VIDEO=1;
        public static final int GROWTH_TYPE_WEB_SHARE=2;
        public static final int GROWTH_TYPE_ARTICLE_SHARE=3;
        public static final int GROWTH_TYPE_SHOW_SHARE = 4;//带图分享
    }

    public static final Parcelable.Creator<GrowthData> CREATOR = new Parcelable.Creator<GrowthData>() {

        public GrowthData createFromParcel(Parcel source) {
            return new GrowthData(source);//在这里实现反序列化
        }

        public GrowthData[] newArray(int size) {
            return new GrowthData[size];
        }
    };
}
