package garneRio.EduYunClient.support.bean.show.publish;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.support.bean.show.PhaseID;
import garneRio.EduYunClient.support.bean.show.TypeID;
import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;

/**
 * A show being published, kept until the server has it: named by a random key, with its local
 * pictures (list, see ShowPicP), its shown pictures (pics, see ShowPic) and its labels. is_del marks
 * one deleted before the server answered.
 */
@db_table(name = "ShowPublishData")
public class ShowPublishData {
    @db_column(name = "key")
    @db_primarykey
    public String key;
    @db_column(name = "show_id")
    public long show_id;
    @db_column(name = "is_del")
    public int is_del;
    @db_column(name = "list")
    public String list;
    @db_column(name = "pics")
    public String pics;
    /** 0 pictures, 1 a video. */
    @db_column(name = "pic_type")
    public int pic_type;
    @db_column(name = "show_title")
    public String show_title;
    @db_column(name = "addr")
    public String addr;
    /** ms. */
    @db_column(name = "create_time")
    public long create_time;
    /** See TypeID.getTypeIDs. */
    @db_column(name = "type_ids")
    public String type_ids;
    /** See PhaseID.getPhaseIDs. */
    @db_column(name = "phase_ids")
    public String phase_ids;

    /**
     * What 24/2 sends: {uid, key, show_title, addr, pic_type, type_ids, phase_ids, pics:[{pic_index,
     * img}]} with the uploaded addresses.
     */
    public String toJSONStr(Context context) throws Exception {
        JSONObject json = new JSONObject();
        json.put("uid", BaseData.getInstance(context).uid);
        json.put("key", key);
        json.put("show_title", show_title);
        json.put("addr", addr);
        json.put("pic_type", pic_type);
        json.put("type_ids", TypeID.toIds(type_ids));
        json.put("phase_ids", PhaseID.toIds(phase_ids));
        JSONArray array = new JSONArray();
        List<ShowPicP> ps = ShowPicP.getList(list);
        if (ps != null) {
            for (int i = 0; i < ps.size(); i++) {
                JSONObject pic = new JSONObject();
                pic.put("pic_index", i);
                pic.put("img", ps.get(i).img_url);
                array.put(pic);
            }
        }
        json.put("pics", array);
        return json.toString();
    }
}
