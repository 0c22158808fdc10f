package garneRio.EduYunClient.support.bean.growth;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A growth record being published from this phone: named by client_sign (also the record's id
 * until the server gives it one), with its local pictures or video and the request body to send.
 * state: 2 uploading, 3 upload failed, 4 sending, 5 sending failed, 6 published, 7 cancelled.
 */
public class GrowthData_p {
    public int client_sign;
    public int state;
    public long uid;
    public GrowthData growthData;
    public List<PicEntity> pics;
    /** The publish request body without the uploaded addresses (see getSendJson). */
    public JSONObject sendObject;

    public GrowthData_p() {
    }

    /** Reads the form toJSON writes. */
    public GrowthData_p(JSONObject json) throws JSONException {
        client_sign = json.optInt("client_sign");
        state = json.optInt("state");
        uid = json.optLong("uid");
        JSONObject data = json.optJSONObject("growthData");
        growthData = data == null ? new GrowthData() : new GrowthData(data);
        if (data != null && data.has("id"))
            growthData.id = data.optInt("id");
        JSONArray array = json.optJSONArray("pics");
        if (array != null) {
            pics = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.optJSONObject(i);
                if (o == null)
                    continue;
                PicEntity p = new PicEntity();
                p.localpath = o.isNull("localpath") ? null : o.optString("localpath");
                p.uploadUrl = o.isNull("uploadUrl") ? null : o.optString("uploadUrl");
                p.compressType = o.optInt("compressType");
                p.rotate = o.optInt("rotate");
                pics.add(p);
            }
        }
        JSONObject send = json.optJSONObject("sendObject");
        if (send != null)
            sendObject = send;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("client_sign", client_sign);
            json.put("state", state);
            json.put("uid", uid);
            if (growthData != null) {
                JSONObject data = growthData.toJSON();
                if (data != null) {
                    data.put("id", growthData.id);
                    json.put("growthData", data);
                }
            }
            if (pics != null) {
                JSONArray array = new JSONArray();
                for (PicEntity p : pics) {
                    JSONObject o = new JSONObject();
                    o.put("localpath", p.localpath);
                    o.put("uploadUrl", p.uploadUrl);
                    o.put("compressType", p.compressType);
                    o.put("rotate", p.rotate);
                    array.put(o);
                }
                json.put("pics", array);
            }
            if (sendObject != null)
                json.put("sendObject", sendObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * The publish request body: sendObject with grow_up_type and the uploaded addresses of the
     * pictures or the video ("pic_url", comma-separated).
     */
    public JSONObject getSendJson() {
        JSONObject json;
        try {
            json = sendObject == null ? new JSONObject() : new JSONObject(sendObject.toString());
            if (growthData != null)
                json.put("grow_up_type", growthData.grow_up_type);
            StringBuilder urls = new StringBuilder();
            if (pics != null) {
                for (PicEntity p : pics) {
                    if (!TextUtils.isEmpty(p.uploadUrl))
                        urls.append(urls.length() == 0 ? "" : ",").append(p.uploadUrl);
                }
            }
            json.put("pic_url", urls.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            json = new JSONObject();
        }
        return json;
    }

    private static final Random RANDOM = new Random();

    /**
     * A new client sign: a negative number, so it never equals an id the server gives.
     */
    public static int makeClientSign() {
        return -(1 + RANDOM.nextInt(Integer.MAX_VALUE - 1));
    }

    /** A picture (or the video) of the record. */
    public static class PicEntity {
        public String localpath;
        /** Its address once uploaded. */
        public String uploadUrl;
        public int compressType;
        /** Degrees. */
        public int rotate;
    }
}
