/*
 * Parses the server's per-invitee result array for member invitations and sorts the results.
 * decodeArray fills the full list, also keeps the entries that were sent or need to be shown
 * later, and reports whether anything succeeded; hasSelf then checks for an attempt to invite
 * oneself.
 */
package garneRio.EduYunClient.plugin.plugin_class.entity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//用于邀请成员
public class InviteFail {
    public long failed_key;
    public long res;//0成功，-2手机号格式不正确,或为空，3：邀请好友或外班家长失败，4：该人为自己

    public InviteFail(JSONObject object) {
        failed_key = object.optLong("failed_key");
        res = object.optLong("res");
    }

    /**
     * Every entry goes into list, and entries with res 0, -2 or 3 also go into selfList; the
     * method returns true only if some entry has res 0. On malformed JSON the entries parsed
     * before the error stay in both lists.
     */
    public static boolean decodeArray(String content, List<InviteFail> list, List<InviteFail> selfList) {
        boolean canInvite = false;
        try {
            JSONArray array = new JSONArray(content);
            for (int i = 0; i < array.length(); i++) {
                InviteFail invite = new InviteFail(array.getJSONObject(i));
                list.add(invite);
                if (invite.res == 0) {
                    selfList.add(invite);
                    canInvite = true;
                } else if (invite.res == -2 || invite.res == 3) {//手机号不正确和邀请的人非好友情况先保存，后面再显示给用户
                    selfList.add(invite);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return canInvite;
    }

    /**
     * Returns true on the first entry with res 4; an empty list gives false.
     */
    public static boolean hasSelf(List<InviteFail> list) {
        for (InviteFail invite : list) {
            //邀请的人为自己
            if (invite.res == 4) {
                return true;
            }
        }
        return false;
    }
}
