/*
 * Fetches a page of nearby tutors and institutions from the server and turns the reply into
 * EduInfo records. getEduList builds a JSON request from the search centre, paging and filter
 * values, then sends it as TCP command 15/10. The reply callback parses a JSON array, medals
 * included, and hands the result to onEduListResultListener: either a list with a null error or a
 * null list with an error text. NbEduListAdapter consumes these records.
 */
package garneRio.EduYunClient.plugin.plugin_securitymap.neighborEdu;

import android.app.Activity;
import android.content.Context;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.impl.HostImpl;

public class NbEduListData {

    /**
     * One search result. Scalar fields come from optX calls, so absent keys become 0 or an empty
     * string rather than failing; medals is never null after parsing.
     */
    class EduInfo {
        public int id;
        public double lat;
        public double lng;
        public String tel;
        public String name;
        public int type;
        public int year;
        public String education_address;
        public String education_radius;
        public String cost_info;
        /**
         * The adapter treats this as metres when choosing its labels, from "<500m" up to five
         * kilometres.
         */
        public int distence;
        public int sex;
        public long uid;
        public String img;
        public List<Medal> medals;
        public String teacher_count;
        public String thumbnail_img;
    }

    /**
     * type picks the badge and its slot in the adapter.
     */
    public class Medal {
        public int type;
        public int is_gray;//0:彩色，1：灰色
    }

    public List<EduInfo> eduList;

    /**
     * Each call carries either a list or an error message, never both; an empty list means a
     * successful reply with no results.
     */
    interface onEduListResultListener {
        void onResult(List<EduInfo> list, String error);
    }

    /**
     * Paging uses last_id together with page_size, so the caller passes the id of the last item
     * already loaded.
     */
    public void getEduList(Context context, LatLng latLng, int radius, int page_size, int last_id, int filter_type, String types, String context_text, int validation_info, int year, int sex, int teaching_mode, int teacher_count, onEduListResultListener listener) {
        try {
            JSONObject object = new JSONObject();
            object.put("self_lat", latLng.latitude);
            object.put("self_lng", latLng.longitude);
            object.put("radius", radius);
            object.put("page_size", page_size);
            object.put("last_id", last_id);
            object.put("filter_type", filter_type);
            object.put("types", types);
            object.put("context", context_text);
            // With filter type 2 the teacher-specific filters are left out of the request
            // entirely, not sent as zero.
            if (filter_type != 2) {
                object.put("validation_info", validation_info);
                object.put("year", year);
                object.put("gender", sex);
                object.put("teaching_mode", teaching_mode);
                object.put("teacher_count", teacher_count);
            }
            // The context must be an Activity because of this cast; the reply arrives later
            // through the onTcpListener callback.
            HostImpl.getHostInterface(context).startTcp((Activity) context,
                    15, 10, object.toString(), new onTcpListener() {
                        @Override
                        public void onResult(Context context, TcpResult tcpResult) {
                            // A null result, or one for a different command pair, returns without
                            // calling the listener, so the caller gets no callback at all.
                            if (tcpResult == null)
                                return;
                            if (tcpResult.getMaincommond() == 15 && tcpResult.getSubcommond() == 10) {
                                if (tcpResult.isSuccessed()) {
                                    try {
                                        // On success the content must be a JSON array of result
                                        // objects; an object or malformed text goes to the
                                        // parsing-error path.
                                        JSONArray array = new JSONArray(tcpResult.getContent());
                                        List<EduInfo> eduInfoList = new ArrayList<>();
                                        EduInfo info;
                                        JSONObject object1;
                                        for (int i = 0, length = array.length(); i < length; i++) {
                                            info = new EduInfo();
                                            object1 = array.getJSONObject(i);
                                            info.id = object1.optInt("id");
                                            info.lat = object1.optDouble("lat");
                                            info.lng = object1.optDouble("lng");
                                            info.tel = object1.optString("tel");
                                            info.name = object1.optString("name");
                                            info.type = object1.optInt("type");
                                            info.year = object1.optInt("year");
                                            info.education_address = object1.optString("education_address");
                                            info.education_radius = object1.optString("education_radius");
                                            info.cost_info = object1.optString("cost_info");
                                            info.distence = object1.optInt("distence");
                                            info.sex = object1.optInt("sex");
                                            info.uid = object1.optLong("uid");
                                            info.img = object1.optString("img");
                                            info.thumbnail_img=object1.optString("thumbnail_img");
                                            info.teacher_count = object1.optString("teacher_count");
                                            info.medals = new ArrayList<>();
                                            // Unlike the optX reads, getJSONArray throws when
                                            // medals is missing, which fails the whole page, not
                                            // just this entry.
                                            JSONArray array1 = object1.getJSONArray("medals");
                                            JSONObject object2;
                                            Medal medal;
                                            for (int j = 0, count = array1.length(); j < count; j++) {
                                                medal = new Medal();
                                                object2 = array1.getJSONObject(j);
                                                medal.is_gray = object2.optInt("is_gray");
                                                medal.type = object2.optInt("type");
                                                info.medals.add(medal);
                                            }
                                            eduInfoList.add(info);
                                        }
                                        // The listener is called only once the whole page has
                                        // parsed; a failure on any entry discards the entries
                                        // already parsed.
                                        if (listener != null) {
                                            listener.onResult(eduInfoList, null);
                                        }
                                    } catch (Exception e) {
                                        // Any parsing failure is reported as one localised
                                        // message, so the listener cannot tell which field failed.
                                        e.printStackTrace();
                                        if (listener != null) {
                                            listener.onResult(null, context.getString(R.string.data_parsing_exception_i));
                                        }
                                    }
                                } else {
                                    if (listener != null) {
                                        // On server failure the reply content is passed on
                                        // unchanged as the error text.
                                        listener.onResult(null, tcpResult.getContent());
                                    }
                                }
                            }
                        }
                    });
        } catch (JSONException e) {
            // Raised while building the request, so nothing was sent; the listener still gets an
            // error, synchronously, within this call.
            e.printStackTrace();
            if (listener != null) {
                listener.onResult(null, context.getString(R.string.json_execute_exception_i));
            }
        }
    }
}
