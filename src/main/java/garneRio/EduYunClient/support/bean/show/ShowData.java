package garneRio.EduYunClient.support.bean.show;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.support.bean.show.publish.ShowPublishData;
import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;

/**
 * A show: who published it, its text, pictures (pics, see ShowPic), labels and counts. The server
 * sends it with the field names as keys, pics and the labels as arrays.
 */
@db_table(name = "ShowData")
public class ShowData {
    @db_column(name = "show_id")
    @db_primarykey
    public long show_id;
    /** The key of the publish it came from, for a show of this phone. */
    @db_column(name = "key")
    public String key;
    @db_column(name = "uid")
    public long uid;
    @db_column(name = "nick_name")
    public String nick_name;
    @db_column(name = "img_thumbnail")
    public String img_thumbnail;
    @db_column(name = "show_title")
    public String show_title;
    @db_column(name = "addr")
    public String addr;
    /** 0 pictures, 1 a video. */
    @db_column(name = "pic_type")
    public int pic_type;
    @db_column(name = "pics")
    public String pics;
    /** ms. */
    @db_column(name = "upload_time")
    public long upload_time;
    @db_column(name = "amazing_times")
    public int amazing_times;
    /** 1 when the user praised it. */
    @db_column(name = "is_amazed")
    public int is_amazed;
    /** 1 when the user follows its publisher. */
    @db_column(name = "is_attention")
    public int is_attention;
    @db_column(name = "watch_times")
    public int watch_times;
    @db_column(name = "share_count")
    public int share_count;
    @db_column(name = "gift_count")
    public int gift_count;
    @db_column(name = "is_del")
    public int is_del;
    /** See TypeID.getTypeIDs. */
    @db_column(name = "type_ids")
    public String type_ids;
    /** See PhaseID.getPhaseIDs. */
    @db_column(name = "phase_ids")
    public String phase_ids;

    public ShowData() {
    }

    /** A show of the server's answer; show_id 0 means the show is gone. */
    public ShowData(JSONObject json) throws JSONException {
        show_id = json.optLong("show_id");
        key = json.isNull("key") ? null : json.optString("key", null);
        uid = json.optLong("uid");
        nick_name = json.isNull("nick_name") ? null : json.optString("nick_name");
        img_thumbnail = json.isNull("img_thumbnail") ? null : json.optString("img_thumbnail");
        show_title = json.isNull("show_title") ? null : json.optString("show_title");
        addr = json.isNull("addr") ? null : json.optString("addr");
        pic_type = json.optInt("pic_type");
        upload_time = json.optLong("upload_time");
        amazing_times = json.optInt("amazing_times");
        is_amazed = json.optInt("is_amazed");
        is_attention = json.optInt("is_attention");
        watch_times = json.optInt("watch_times");
        share_count = json.optInt("share_count");
        gift_count = json.optInt("gift_count");
        is_del = json.optInt("is_del");
        pics = arrayText(json, "pics");
        type_ids = arrayText(json, "type_ids");
        phase_ids = arrayText(json, "phase_ids");
    }

    private static String arrayText(JSONObject json, String name) {
        JSONArray array = json.optJSONArray(name);
        if (array != null)
            return array.toString();
        return json.isNull(name) ? null : json.optString(name, null);
    }

    /** The show of a publish of this phone, as it shows before the server has it. */
    public ShowData(ShowPublishData data, BaseData baseData) {
        key = data.key;
        show_id = data.show_id;
        uid = baseData.uid;
        nick_name = baseData.nick_name;
        img_thumbnail = baseData.img_thumbnail;
        show_title = data.show_title;
        addr = data.addr;
        pic_type = data.pic_type;
        pics = data.pics;
        upload_time = data.create_time;
        type_ids = data.type_ids;
        phase_ids = data.phase_ids;
    }

    public List<TypeID> getTypeIDs() {
        return TypeID.parse(type_ids);
    }

    public List<PhaseID> getPhaseIDs() {
        return PhaseID.parse(phase_ids);
    }
}
