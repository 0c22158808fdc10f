/*
 * Requests one page of a module's list and turns the reply into a page object with its header data
 * and parsed items. Both getMoviesList overloads end in the same request. That request echoes
 * last_id back to the listener, and the chosen page_size serves as the fallback when the reply
 * carries none. Items are parsed into the nested Movies class, whose date text goes through
 * parseDate, a helper that MoviesInfoResult also uses.
 */
package garneRio.EduYunClient.plugin.plugin_education_shanxi.entity;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpClient;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_Movies;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.applyforsth.bean.UserDateBean;

/**
 * One page of the movie or safety education list (GET_MOVIES_LIST), with the list's banner
 * (img, opened as the pictures in pdf_img_url) and the ranking page's address.
 */
public class MoviesEntity {
    public String img;
    /**
     * Stays null when the reply has no pdf_img_url array, so readers must check it before use.
     */
    public ArrayList<String> pdf_img_url;
    public String rank_url;
    /**
     * The server's page size, or the requested one when the reply omits it. For example, a request
     * for 20 whose reply has no page_size gives 20.
     */
    public int page_size;
    /**
     * Never null; it is empty when the reply has no list array.
     */
    public final List<Movies> movies_list = new ArrayList<>();

    public interface OnMoviesListListener {
        /**
         * load_state is the request's last id, 0 for a first page. A failed request or a reply
         * with res not positive gives a null entity and the reason or content.
         */
        void onMoviesList(MoviesEntity entity, int load_state, String des);
    }

    private MoviesEntity(JSONObject json, int requestPageSize) {
        img = json.optString("img");
        rank_url = json.optString("rank_url");
        page_size = json.optInt("page_size", requestPageSize);
        JSONArray array = json.optJSONArray("pdf_img_url");
        if (array != null) {
            pdf_img_url = new ArrayList<>();
            for (int i = 0, n = array.length(); i < n; i++) {
                pdf_img_url.add(array.optString(i));
            }
        }
        array = json.optJSONArray("list");
        if (array != null) {
            for (int i = 0, n = array.length(); i < n; i++) {
                movies_list.add(new Movies(array.optJSONObject(i)));
            }
        }
    }

    /**
     * A page of the list of type movies_type in module func_id after last_id.
     */
    public static void getMoviesList(Context context, int func_id, int movies_type, int last_id, int is_search, int page_size, OnMoviesListListener listener) {
        // Delegates with an empty key, so is_search and the other arguments alone shape the
        // request.
        getMoviesList(context, func_id, movies_type, "", last_id, is_search, page_size, listener);
    }

    /**
     * The same, limited to the items whose texts hold key (is_search 1); page_size 0 leaves the
     * page size to the server.
     */
    public static void getMoviesList(Context context, int func_id, int movies_type, String key, final int last_id, int is_search, final int page_size, final OnMoviesListListener listener) {
        JSONObject json = new JSONObject();
        UserDateBean.updateAlldate(json, BaseData.getInstance(context).getIdentity());
        try {
            json.put("func_id", func_id);
            json.put("movie_type", movies_type);
            // A null key is sent as an empty string, so the body always has a key field.
            json.put("key", key == null ? "" : key);
            json.put("is_search", is_search);
            json.put("last_id", last_id);
            json.put("page_size", page_size);
            new TcpClient(context, 30, Sub_Movies.GET_MOVIES_LIST, json.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult result) {
                    if (result.isSuccessed()) {
                        try {
                            JSONObject obj = new JSONObject(result.getContent());
                            // On success the reply's reason is passed along with the page, so a
                            // non-null des does not by itself mean failure.
                            if (obj.optLong("res") > 0)
                                listener.onMoviesList(new MoviesEntity(obj, page_size), last_id, obj.optString("reason"));
                            else
                                listener.onMoviesList(null, last_id, obj.optString("reason"));
                        } catch (JSONException e) {
                            // A body that is not JSON is forwarded as raw text with a null entity.
                            listener.onMoviesList(null, last_id, result.getContent());
                        }
                    } else {
                        listener.onMoviesList(null, last_id, result.getContent());
                    }
                }
            }).start();
        } catch (JSONException e) {
            // If building the request throws, nothing is sent and the listener is never called.
            e.printStackTrace();
        }
    }

    /**
     * Reads the server's date text ("yyyy-MM-dd HH:mm:ss", or only the day); null when there is
     * none.
     */
    static Date parseDate(String text) {
        // Null or empty text returns null without trying any pattern. This is how a missing date
        // key, which optString turns into an empty string, becomes a null Date.
        if (text == null || text.isEmpty())
            return null;
        // Patterns go from longest to shortest, and the first that parses wins. Text with seconds
        // matches the first pattern. Text with only hours and minutes fails the first and matches
        // the second. A bare day falls through to the third.
        for (String pattern : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
            try {
                // A new formatter is made on each call because SimpleDateFormat is not
                // thread-safe. Parsing uses the device's default locale.
                return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text);
            } catch (ParseException ignored) {
            }
        }
        // Text that matches none of the patterns also gives null rather than an exception.
        return null;
    }

    /**
     * One video (content_type 1) or article (2). rank_no 1 to 10 shows a rank badge.
     */
    public static class Movies implements Serializable {
        public int show_id;
        public int order_id;
        public int func_id;
        public int movie_type;
        public int content_type;
        public int show_no;
        public String show_title;
        public String publish_dept;
        public String director;
        public String img;
        public String img_thumbnail;
        public int watch_times;
        public int vote_count;
        public int rank_no;
        public Date date;

        Movies(JSONObject json) {
            show_id = json.optInt("show_id");
            order_id = json.optInt("order_id");
            func_id = json.optInt("func_id");
            movie_type = json.optInt("movie_type");
            // A missing content_type counts as 1, a video, rather than the 0 that optInt would
            // give.
            content_type = json.optInt("content_type", 1);
            show_no = json.optInt("show_no");
            show_title = json.optString("show_title");
            publish_dept = json.optString("publish_dept");
            director = json.optString("director");
            img = json.optString("img");
            img_thumbnail = json.optString("img_thumbnail");
            watch_times = json.optInt("watch_times");
            vote_count = json.optInt("vote_count");
            rank_no = json.optInt("rank_no");
            date = parseDate(json.optString("date"));
        }
    }
}
