/*
 * Holds a device's call alert mode as one int and fetches it over TCP. getModel sends the imei,
 * reads pattern from the reply, and passes either a new ModelData_watch_C or an error text to
 * result. result posts that to ModelListener on the main thread. The Parcelable methods write and
 * read the single int so the value can travel in an Intent.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.impl.HostImpl;

public class ModelData_watch_C implements Parcelable {
    public int model = MODEL_NONE;//通话模式(0-无提醒 1-响铃 2-振动 3-响铃+振动)

    /**
     * Values that model is meant to take; the reply's pattern is copied without checking that it
     * is one of them.
     */
    public static final int MODEL_NONE = 0;
    public static final int MODEL_BELL = 1;
    public static final int MODEL_VIBRA = 2;
    public static final int MODEL_TWO = 3;

    public ModelData_watch_C() {
    }

    public ModelData_watch_C(int model) {
        this.model = model;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only model is written, and createFromParcel reads it back in the same order.
        dest.writeInt(model);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ModelData_watch_C> CREATOR = new Creator<ModelData_watch_C>() {

        @Override
        public ModelData_watch_C createFromParcel(Parcel source) {
            ModelData_watch_C data = new ModelData_watch_C();
            data.model = source.readInt();
            return data;
        }

        @Override
        public ModelData_watch_C[] newArray(int size) {
            return new ModelData_watch_C[size];
        }
    };

    /**
     * 获取通话模式
     */
    public static void getModel(Context context, String imei, final ModelListener listener) {
        // With no listener there is nobody to report to, so no request is made; result relies on
        // this and does not check for null again.
        if (listener == null) {
            return;
        }
        try {
            JSONObject mt_alarm = new JSONObject();
            mt_alarm.put("imei", imei);
            HostImpl.getHostInterface(context).startTcp(7, 68, mt_alarm.toString(), new onTcpListener() {
                @Override
                public void onResult(Context context, TcpResult tcpResult) {
                    if (tcpResult.isSuccessed()) {
                        // A body that does not parse leaves json null, and that is reported as a
                        // parsing error instead of being thrown.
                        JSONObject json = null;
                        try {
                            json = new JSONObject(tcpResult.getContent());
                        } catch (Exception e) {
                        }
                        if (json == null) {
                            result(null, context.getString(R.string.data_parsing_exception_i), listener);
                        } else {
                            // A reply without pattern falls back to MODEL_NONE.
                            int model = json.optInt("pattern", ModelData_watch_C.MODEL_NONE);
                            result(new ModelData_watch_C(model), null, listener);
                        }
                    } else {
                        result(null, tcpResult.getContent(), listener);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // A failure while building or sending the request still reaches the listener, with a
            // different message from the parsing one.
            result(null, context.getString(R.string.json_execute_exception_i), listener);
        }
    }

    private static void result(final ModelData_watch_C data, final String result, final ModelListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.result(data, result);
            }
        });
    }

    public interface ModelListener {
        void result(ModelData_watch_C data, String result);
    }
}
