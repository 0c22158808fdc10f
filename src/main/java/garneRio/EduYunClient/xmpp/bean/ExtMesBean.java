package garneRio.EduYunClient.xmpp.bean;

import org.json.JSONObject;

/**
 * A live room's own message, carried as JSON in the message extension:
 * {ext_mes_type, modify_mes_type, content}; content is text or a JSON object of the kind.
 */
public class ExtMesBean {
    public int ext_mes_type;
    public int modify_mes_type;
    public String content;

    public ExtMesBean(String json) {
        try {
            JSONObject object = new JSONObject(json);
            ext_mes_type = object.optInt("ext_mes_type");
            modify_mes_type = object.optInt("modify_mes_type");
            Object value = object.opt("content");
            content = value == null || value == JSONObject.NULL ? null : value.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
