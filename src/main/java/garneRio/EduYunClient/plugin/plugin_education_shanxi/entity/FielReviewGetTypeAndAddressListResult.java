/*
 * Fetches the option lists for a contest's entry form over TcpClient: the entry types as SDEnum
 * items and a two-level list of cities and their counties. The reply is parsed top-down, the outer
 * constructor building each city and each city building its counties, and the listener gets the
 * whole tree only when res is positive.
 */
package garneRio.EduYunClient.plugin.plugin_education_shanxi.entity;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.bean.SDEnum;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_Movies;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.bean.UserDateBean;
import garneRio.EduYunClient.plugin.plugin_live.db.teacher.OnResultListener;

/**
 * The choices of the entry form (FIEL_REVIEW_GET_TYPE_AND_ADDRESS_LIST): the entry types and the
 * cities with their counties.
 */
public class FielReviewGetTypeAndAddressListResult {
    public long res;
    public String reason;
    /**
     * final and filled only by the constructor; when the reply lacks the array, the list stays
     * empty rather than null.
     */
    public final List<SDEnum> competed_type = new ArrayList<>();
    public final List<city> city_list = new ArrayList<>();

    private FielReviewGetTypeAndAddressListResult(JSONObject json) {
        res = json.optLong("res");
        reason = json.optString("reason");
        // optJSONArray returns null for a missing or non-array key, hence the checks before each
        // loop.
        JSONArray array = json.optJSONArray("competed_type");
        if (array != null) {
            for (int i = 0, n = array.length(); i < n; i++) {
                competed_type.add(new SDEnum(array.optJSONObject(i)));
            }
        }
        array = json.optJSONArray("city_list");
        if (array != null) {
            for (int i = 0, n = array.length(); i < n; i++) {
                // Each array element becomes a city, whose constructor reads its own county_list
                // in turn.
                city_list.add(new city(array.optJSONObject(i)));
            }
        }
    }

    /**
     * A positive res gives (result, null); otherwise (null, the reason or the content).
     */
    public static void getFielReviewGetTypeAndAddressList(Context context, int megagame_id, final OnResultListener<FielReviewGetTypeAndAddressListResult> listener) {
        JSONObject json = new JSONObject();
        // Identity fields first, then the contest id; megagame_id replaces any key of that name
        // already put.
        UserDateBean.updateAlldate(json, BaseData.getInstance(context).getIdentity());
        try {
            json.put("megagame_id", megagame_id);
            new TcpClient(context, 30, Sub_Movies.FIEL_REVIEW_GET_TYPE_AND_ADDRESS_LIST, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            FielReviewGetTypeAndAddressListResult r = new FielReviewGetTypeAndAddressListResult(new JSONObject(result.getContent()));
                            // Unlike the entry requests, a zero or negative res drops the result
                            // and passes only the reason.
                            if (r.res > 0)
                                listener.onResult(r, null);
                            else
                                listener.onResult(null, r.reason);
                        } catch (JSONException e) {
                            listener.onResult(null, result.getContent());
                        }
                    } else {
                        listener.onResult(null, result.getContent());
                    }
                }
            }).start();
        } catch (JSONException e) {
            // No request is sent when building the JSON fails, and the listener is not called.
            e.printStackTrace();
        }
    }

    /**
     * A city and its counties.
     */
    public static class city {
        public int city_id;
        public String city_name;
        public final List<county> county_list = new ArrayList<>();

        /**
         * Package-private, so only the reply parser makes cities; county_list keeps the server's
         * order.
         */
        city(JSONObject json) {
            city_id = json.optInt("city_id");
            city_name = json.optString("city_name");
            JSONArray array = json.optJSONArray("county_list");
            if (array != null) {
                for (int i = 0, n = array.length(); i < n; i++) {
                    county_list.add(new county(array.optJSONObject(i)));
                }
            }
        }
    }

    public static class county {
        public int county_id;
        public String county_name;

        /**
         * Missing keys give county_id 0 and an empty county_name.
         */
        county(JSONObject json) {
            county_id = json.optInt("county_id");
            county_name = json.optString("county_name");
        }
    }
}
