/*
 * Requests the gift catalogue and the user's balance, and builds a GiftEntity holding the
 * remaining score, the charge page address and one Gift per entry of list. The request body is the
 * empty JSON object, and the result reaches the listener from the TcpClient callback.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.entity;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_SchoolLive;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.inf.OnNetRequestListener;

public class GiftEntity {
    public int remain_socre;//获取K币
    public String charge_web;//充值页地址
    public List<Gift> giftList;

    public static void getGift(Context context, OnNetRequestListener<GiftEntity> listener) {
        JSONObject jsonObject = new JSONObject();
        TcpClient client = new TcpClient(context, 27, Sub_SchoolLive.GIFT_LIST, jsonObject.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                // When the request fails, the listener is not called at all; only a good reply or
                // a JSON error reaches it.
                if (result.isSuccessed()) {
                    try {
                        JSONObject jsonObject = new JSONObject(result.getContent());
                        // A missing list gives null here and ends up as an empty giftList, not
                        // null.
                        JSONArray dataarray = jsonObject.optJSONArray("list");
                        GiftEntity entity = new GiftEntity();
                        entity.remain_socre = jsonObject.optInt("remain_socre");
                        entity.charge_web = jsonObject.optString("charge_web");
                        List<Gift> list = new ArrayList<>();
                        if (dataarray != null) {
                            for (int i = 0; i < dataarray.length(); i++) {
                                JSONObject object = dataarray.optJSONObject(i);
                                // Gift is an inner class, so each one is created through its
                                // entity.
                                Gift gift = entity.new Gift();
                                gift.gift_id = object.optInt("gift_id");
                                gift.pic = object.optString("pic");
                                gift.name = object.optString("name");
                                gift.cost = object.optString("cost");
                                gift.cost_number = object.optInt("cost_number");
                                list.add(gift);
                            }
                        }
                        entity.giftList = list;
                        // Success passes a null message.
                        if (listener != null)
                            listener.onRequest(entity, null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (listener != null)
                            listener.onRequest(null, result.getContent());
                    }
                }
            }
        });
        client.start();
    }

    public class Gift {
        public int gift_id;
        public String pic;//小图标Icon
        public String name;//名字
        public String cost;//图标底色
        public int cost_number;//价格
    }
}
