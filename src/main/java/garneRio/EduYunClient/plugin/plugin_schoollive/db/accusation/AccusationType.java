/*
 * Describes one accusation type, both as a row of the AccusationType table keyed by type_id and as
 * an object parsed from server JSON. getAccusationTypes first reads the cached rows on LIVE_SEXEC
 * and falls back to a TCP request when none exist. A successful response is parsed on the same
 * executor, replaces the table and is delivered on the main thread. A loading indicator tagged
 * with ACCUSATION_LOAD_TASK gates delivery: results and errors reach the listener only while that
 * task still owns the indicator, which is then dismissed.
 */
package garneRio.EduYunClient.plugin.plugin_schoollive.db.accusation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_SchoolLive;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_schoollive.db.SchoolLiveDBThread;
import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;
import garneRio.EduYunClient.support.dialog.Loading;
import garneRio.EduYunClient.support.impl.HostImpl;

/**
 * 举报类型
 */
@db_table(name = AccusationType.TABLE_NAME)
public class AccusationType {
    /**
     * Task id shown on the loading indicator and compared in isLoadingAccusation to tell whether
     * the indicator still belongs to this request.
     */
    private static final int ACCUSATION_LOAD_TASK = 180153840;
    static final String TABLE_NAME = "AccusationType";

    @db_primarykey
    @db_column(name = "type_id")
    public int type_id;//举报类型id

    @db_column(name = "name")
    public String name;//举报类型显示名称

    public AccusationType() {}

    /**
     * A missing type_id becomes 0 through optInt; name stays null when absent or JSON null.
     */
    public AccusationType(JSONObject object) {
        type_id = object.optInt("type_id");
        if (!object.isNull("name")) {
            name = object.optString("name");
        }
    }

    public interface onAccusationTypeListener{
        void onAccusationType(List<AccusationType> list, String errInfo);
    }

    public static void getAccusationTypes(Context context, final onAccusationTypeListener listener, final Loading.LoadUtil loadUtil){
        // With no listener nothing happens at all: no indicator, no cache read, no request.
        if(listener == null)return;
        if(loadUtil != null){
            loadUtil.showLoad(ACCUSATION_LOAD_TASK);
        }
        SchoolLiveDBThread.LIVE_SEXEC.execute(new Runnable() {
            @Override
            public void run() {
                // The cache read runs on the shared executor, off the main thread.
                final List<AccusationType> list = new AccusationTypeDB(context).find();
                if(list == null || list.size() <= 0){
                    // An empty or null cache result falls through to the network request; the
                    // indicator stays up until the response is delivered.
                    requestAccusationTypes(context,listener,loadUtil);
                }else{
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if(isLoadingAccusation(loadUtil)){
                                listener.onAccusationType(list,null);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Refreshes the cached table only: no listener and no indicator, so failures are dropped
     * because failResult skips a null listener.
     */
    public static void requestAccusationTypes(Context context){
        requestAccusationTypes(context,null,null);
    }

    private static void requestAccusationTypes(final Context context, final onAccusationTypeListener listener, final Loading.LoadUtil loadUtil){
        JSONObject object = new JSONObject();
        // The request body is an empty JSON object, "{}".
        HostImpl.getHostInterface(context).startTcp(27,Sub_SchoolLive.ACCUSATION_TYPE, object.toString(), new onTcpListener() {
            @Override
            public void onResult(Context context, TcpResult result) {
                if (result.isSuccessed()) {
                    final String content = result.getContent();
                    // Parsing and the database write are moved onto the executor.
                    SchoolLiveDBThread.LIVE_SEXEC.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject object = new JSONObject(content);
                                final JSONArray array = object.optJSONArray("list");
                                // A response without "list" gives length 0 and is handled as no
                                // data.
                                final int length = array == null ? 0 : array.length();
                                final List<AccusationType> list = new ArrayList<>();
                                for(int i=0;i<length;i++){
                                    list.add(new AccusationType(array.getJSONObject(i)));
                                }
                                // The table is replaced only when at least one type arrived, so an
                                // empty response leaves the cached types intact.
                                if(list.size()>0){
                                    new AccusationTypeDB(context).truncateAndInsert(list);
                                    if(listener != null){
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if(isLoadingAccusation(loadUtil)){
                                                    listener.onAccusationType(list,null);
                                                }
                                            }
                                        });
                                    }
                                }else{
                                    failResult(listener, loadUtil,context.getString(R.string.tips_no_data_back));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                failResult(listener, loadUtil,context.getString(R.string.json_execute_exception_i));
                            }
                        }
                    });
                } else {
                    // On a failed request the result content is passed on as the error text.
                    failResult(listener, loadUtil,result.getContent());
                }
            }
        });
    }

    /**
     * Posts a null list with the message to the main thread; with no listener nothing is posted.
     */
    private static void failResult(final onAccusationTypeListener listener, final Loading.LoadUtil loadUtil, final String errStr){
        if(listener != null){
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if(isLoadingAccusation(loadUtil)){
                        listener.onAccusationType(null, errStr);
                    }
                }
            });
        }
    }

    /**
     * Null loadUtil always allows delivery. If the indicator still shows ACCUSATION_LOAD_TASK it
     * is dismissed and delivery goes ahead; if it shows another task id, the result is dropped and
     * that other task's indicator is left alone.
     */
    private static boolean isLoadingAccusation(Loading.LoadUtil loadUtil){
        if(loadUtil == null)return true;
        if(loadUtil.getloadingTaskId() == ACCUSATION_LOAD_TASK){
            loadUtil.dismissLoad();
            return true;
        }
        return false;
    }
}
