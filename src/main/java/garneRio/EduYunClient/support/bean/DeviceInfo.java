/*
 * Looks up a product by IMEI: a JSON request carrying the IMEI and the current user's uid is sent
 * over TCP as a scan-terminal command, the reply's scan_terminal_result object is parsed into a
 * DeviceInfo, and the outcome is delivered to a listener posted on the main thread. getDeviceInfo
 * and getDeviceInfo_ send the same request and differ in callback shape and in how they report an
 * empty IMEI or a parse error. DeviceInfo and its nested ProductDesc entries can also travel
 * through a Parcel.
 */
package garneRio.EduYunClient.support.bean;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.commond.Sub_Config;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.support.impl.HostImpl;

/**
 * 通过imei获取产品信息(设备)
 */

public class DeviceInfo implements Parcelable {
    public String imei;
    public String product_name;
    public String product_id;
    public String product_num;
    public String product_factory;
    public int isbind;
    public int product_type_id;//产品的类别ID
    public String product_img;
    public List<ProductDesc> product_desc;


    /**
     * String fields are set only when the key is present and not JSON null, and stay null
     * otherwise; isbind and product_type_id fall back to 0 through optInt.
     */
    private DeviceInfo(String imei, JSONObject jsonObject) {
        this.imei = imei;
        if (!jsonObject.isNull("product_name"))
            this.product_name = jsonObject.optString("product_name");
        if (!jsonObject.isNull("product_id"))
            this.product_id = jsonObject.optString("product_id");
        if (!jsonObject.isNull("product_num"))
            this.product_num = jsonObject.optString("product_num");
        if (!jsonObject.isNull("product_factory"))
            this.product_factory = jsonObject.optString("product_factory");
        this.isbind = jsonObject.optInt("isbind");
        this.product_type_id = jsonObject.optInt("product_type_id");
        if (!jsonObject.isNull("product_img"))
            this.product_img = jsonObject.optString("product_img");
        // product_desc stays null when the array is missing or empty. It is created only for a
        // non-empty array, and entries whose key or value is empty are skipped, so an array of two
        // entries with one blank value yields a list of one.
        JSONArray array = jsonObject.optJSONArray("product_desc");
        if (array != null) {
            int length = array.length();
            if (length > 0) {
                product_desc = new ArrayList<>();
                for (int i = 0; i < length; i++) {
                    ProductDesc desc = new ProductDesc(array.optJSONObject(i));
                    if (!TextUtils.isEmpty(desc.key) && !TextUtils.isEmpty(desc.value)) {
                        this.product_desc.add(desc);
                    }
                }
            }
        }
    }


    /**
     * One key/value line of a product description; either field stays null when it is missing from
     * the JSON.
     */
    public static class ProductDesc implements Parcelable {
        public String key;
        public String value;

        private ProductDesc(JSONObject jsonObject) {
            if (!jsonObject.isNull("key"))
                this.key = jsonObject.optString("key");
            if (!jsonObject.isNull("value"))
                this.value = jsonObject.optString("value");
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.key);
            dest.writeString(this.value);
        }

        ProductDesc(Parcel in) {
            this.key = in.readString();
            this.value = in.readString();
        }

        public static final Creator<ProductDesc> CREATOR = new Creator<ProductDesc>() {
            @Override
            public ProductDesc createFromParcel(Parcel source) {
                return new ProductDesc(source);
            }

            @Override
            public ProductDesc[] newArray(int size) {
                return new ProductDesc[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.imei);
        dest.writeString(this.product_name);
        dest.writeString(this.product_id);
        dest.writeString(this.product_num);
        dest.writeString(this.product_factory);
        dest.writeInt(this.isbind);
        dest.writeInt(this.product_type_id);
        dest.writeString(this.product_img);
        dest.writeTypedList(this.product_desc);
    }

    private DeviceInfo(Parcel source) {
        this.imei = source.readString();
        this.product_name = source.readString();
        this.product_id = source.readString();
        this.product_num = source.readString();
        this.product_factory = source.readString();
        this.isbind = source.readInt();
        this.product_type_id = source.readInt();
        this.product_img = source.readString();
        // product_desc has no field initializer and is always null at this point, so the list read
        // into is always a new empty one.
        if (product_desc == null)
            this.product_desc = new ArrayList<>();
        source.readTypedList(this.product_desc, ProductDesc.CREATOR);
    }

    public static final Creator<DeviceInfo> CREATOR = new Creator<DeviceInfo>() {
        @Override
        public DeviceInfo createFromParcel(Parcel source) {
            return new DeviceInfo(source);
        }

        @Override
        public DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }
    };


    public interface onDeviceInfoListener {
        void result(DeviceInfo deviceInfo, String failedMessage);
    }

    /**
     * Posting to a Handler on the main Looper means the listener runs on the UI thread whichever
     * thread the TCP reply arrives on, and always after this method has returned.
     */
    private static void getResult(final DeviceInfo deviceInfo, final String failedMessage, final onDeviceInfoListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.result(deviceInfo, failedMessage);
            }
        });
    }

    /**
     * 获取设备信息
     */
    public static void getDeviceInfo(final Context context, final String imei, final onDeviceInfoListener listener) {
        // With no listener there is nobody to report to, so no request is sent.
        if (listener == null)
            return;
        // An empty or null IMEI is reported through the listener with the literal message "imei
        // null" instead of sending a request.
        if (TextUtils.isEmpty(imei)) {
            getResult(null, "imei null", listener);
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("imei", imei);
            jsonObject.put("uid", BaseData.getInstance(context).uid);
            // The IMEI is also passed as the fourth argument; on success the DeviceInfo's imei is
            // taken from the reply's extend value rather than from the local variable.
            HostImpl.getHostInterface(context).startTcp(7, Sub_Config.SCAN_TERMINAL, jsonObject.toString(), imei,
                    new onTcpListener() {
                        @Override
                        public void onResult(Context context, TcpResult result) {
                            if (result.isSuccessed()) {
                                try {
                                    JSONObject object = new JSONObject(result.getContent());
                                    int res = object.optInt("res");
                                    // Only res equal to 1 counts as a found device; any other
                                    // value, including a missing res read as 0, yields the
                                    // localized not-recognized message.
                                    if (res == 1) {
                                        JSONObject jsonObject = object.getJSONObject("scan_terminal_result");
                                        DeviceInfo deviceInfo = new DeviceInfo(result.getExtend().toString(), jsonObject);
                                        getResult(deviceInfo, null, listener);
                                    } else {
                                        getResult(null, context.getString(R.string.tips_not_distinguish_device), listener);
                                    }
                                } catch (Exception e) {
                                    // A malformed reply body or a missing scan_terminal_result
                                    // object lands here.
                                    e.printStackTrace();
                                    getResult(null, "decode json error", listener);
                                }
                            } else {
                                // On a transport failure the result content itself is passed on as
                                // the failure message.
                                getResult(null, result.getContent(), listener);
                            }
                        }
                    });
        } catch (Exception e1) {
            // Failures while building the request or starting the TCP call end up here; reply
            // errors are handled inside the listener.
            e1.printStackTrace();
            getResult(null, context.getString(R.string.json_execute_exception_i), listener);
        }
    }

    /**
     * Callback for getDeviceInfo_, which adds a success flag alongside the device and the message.
     */
    public interface onDeviceInfoListener_ {
        void onDeviceInfo(boolean success, DeviceInfo deviceInfo, String failedMessage);
    }


    private static void onDeviceResult(final boolean success, final DeviceInfo deviceInfo, final String failedMessage, final onDeviceInfoListener_ listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onDeviceInfo(success, deviceInfo, failedMessage);
            }
        });
    }

    /**
     * 获取设备信息
     */
    public static void getDeviceInfo_(final Context context, final String imei, final onDeviceInfoListener_ listener) {
        if (listener == null)
            return;
        // Unlike getDeviceInfo, an empty IMEI returns silently and the listener is never called.
        if (TextUtils.isEmpty(imei)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("imei", imei);
            jsonObject.put("uid", BaseData.getInstance(context).uid);
            HostImpl.getHostInterface(context).startTcp(7, Sub_Config.SCAN_TERMINAL, jsonObject.toString(), imei,
                    new onTcpListener() {
                        @Override
                        public void onResult(Context context, TcpResult result) {
                            if (result.isSuccessed()) {
                                try {
                                    JSONObject object = new JSONObject(result.getContent());
                                    int res = object.optInt("res");
                                    if (res == 1) {
                                        JSONObject jsonObject = object.getJSONObject("scan_terminal_result");
                                        DeviceInfo deviceInfo = new DeviceInfo(result.getExtend().toString(), jsonObject);
                                        onDeviceResult(true,deviceInfo, null, listener);
                                    } else {
                                        // success is still true here: the flag means the request
                                        // and the reply parsing completed, so a caller must check
                                        // deviceInfo for null to tell whether a device was
                                        // recognized.
                                        onDeviceResult(true,null, context.getString(R.string.tips_not_distinguish_device), listener);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // Parse errors report the localized JSON exception message,
                                    // not the literal text that getDeviceInfo uses.
                                    onDeviceResult(false,null, context.getString(R.string.json_execute_exception_i), listener);
                                }
                            } else {
                                onDeviceResult(false,null, result.getContent(), listener);
                            }
                        }
                    });
        } catch (Exception e1) {
            e1.printStackTrace();
            onDeviceResult(false,null, context.getString(R.string.json_execute_exception_i), listener);
        }
    }


}
