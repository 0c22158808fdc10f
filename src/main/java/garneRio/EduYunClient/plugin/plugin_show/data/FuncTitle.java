package garneRio.EduYunClient.plugin.plugin_show.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.impl.HostImpl;

/**
 * A channel (function) of the show screen: one tab of shows. The list comes from the server
 * (24/1) and the last one received is kept, so the tabs show at once on the next visit.
 */
public class FuncTitle {
    private static final String PREFS = "show_func_titles";

    public int func_id;
    public String func_name;

    public FuncTitle(int func_id, String func_name) {
        this.func_id = func_id;
        this.func_name = func_name;
    }

    public interface onFuncTitlesListener {
        /** The channels kept from last time (possibly empty). */
        void onFuncList(List<FuncTitle> titles);

        /** The channels from the server, or null when the request failed. */
        void onFuncResult(List<FuncTitle> titles);
    }

    /** Hands the kept channels to the listener, then asks the server for the current ones. */
    public static void getFuncTitles(final Context context, final onFuncTitlesListener listener) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        final String key = "titles_" + BaseData.getInstance(context).uid;
        listener.onFuncList(parse(prefs.getString(key, null)));
        JSONObject send = new JSONObject();
        try {
            send.put("uid", BaseData.getInstance(context).uid);
        } catch (Exception e) {
            // uid stays out of the request.
        }
        HostImpl.getHostInterface(context).startTcp(24, 1, send.toString(), new onTcpListener() {
            @Override
            public void onResult(Context c, final TcpResult result) {
                // The reply comes on the network thread, and the listener rebuilds the screen's tabs.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onReply(result);
                    }
                });
            }

            private void onReply(TcpResult result) {
                if (!result.isSuccessed()) {
                    listener.onFuncResult(null);
                    return;
                }
                String content = result.getContent();
                List<FuncTitle> titles = parse(content);
                if (titles == null) {
                    listener.onFuncResult(null);
                    return;
                }
                prefs.edit().putString(key, content).apply();
                listener.onFuncResult(titles);
            }
        });
    }

    /** The "list" of {func_id, func_name} in a reply; null when it can't be read. */
    private static List<FuncTitle> parse(String content) {
        if (TextUtils.isEmpty(content)) {
            return content == null ? new ArrayList<FuncTitle>() : null;
        }
        try {
            JSONArray array = new JSONObject(content).optJSONArray("list");
            List<FuncTitle> list = new ArrayList<>();
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    if (item != null) {
                        list.add(new FuncTitle(item.optInt("func_id"), item.optString("func_name")));
                    }
                }
            }
            return list;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FuncTitle)) return false;
        FuncTitle other = (FuncTitle) o;
        return func_id == other.func_id && TextUtils.equals(func_name, other.func_name);
    }

    @Override
    public int hashCode() {
        return func_id * 31 + (func_name == null ? 0 : func_name.hashCode());
    }
}
