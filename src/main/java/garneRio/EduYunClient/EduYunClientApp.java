package garneRio.EduYunClient;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.danikula.videocache.HttpProxyCacheServer;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import garneRio.EduYunClient.Advertisement.AdvertisementEntity;
import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.net.InternetService;
import garneRio.EduYunClient.net.OSSImpl;
import garneRio.EduYunClient.plugin.plugin_mark.utils.AnalyticsWebInterface;
import garneRio.EduYunClient.plugin.plugin_mark.utils.MarkNetWorkUtils;
import garneRio.EduYunClient.receiver.PhoneCallStateObserver;
import garneRio.EduYunClient.support.util.ResourcesUtil;
import garneRio.EduYunClient.support.util.oss.OSSUtil;
import garneRio.EduYunClient.util.BaiduMapLocalUtils;
import garneRio.EduYunClient.util.HostInterfaceImpl;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * The Application: app-wide state (account data, caches, activities), settings and flavour.
 * Settings come from assets/app.properties (keys server.ip, server.port, flavor); a Java system
 * property of the same name overrides the file.
 */
public class EduYunClientApp extends Application {
    public static final String FLAVOR_MAIN = "main";
    public static final String FLAVOR_GLOBALTECH = "globaltech";
    public static final String FLAVOR_TEST = "test";
    public static final String FLAVOR_TV = "tv";
    public static final String FLAVOR_GAOXINSHIXIAO = "gaoxinshixiao";
    private static final String SETTINGS_FILE = "app.properties";
    private static final String SP_NAME = "EduYunClientApp";

    private static EduYunClientApp sInstance;
    private static Properties sSettings;

    public static IWXAPI wxapi;

    public BaseData baseData;
    public AdvertisementEntity entity;
    public OSSUtil ossImpl;
    public ResourcesUtil resourcesUtil;
    public HttpProxyCacheServer mHttpServer;
    public final List<Activity> mAppActivities = new ArrayList<>();

    private final Map<Class<?>, Object> mAppCache = new HashMap<>();
    private final List<Object> mPaperList = new ArrayList<>();
    private HostInterfaceImpl mHostInterface;
    private BaiduMapLocalUtils mBaiduMapLocalUtils;
    private AnalyticsWebInterface mWebInterface;
    private InternetService mInternetService;
    private Handler mHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        mHandler = new Handler(Looper.getMainLooper());
        loadSettings(this);
        baseData = new BaseData(this, getPackageName());
        entity = new AdvertisementEntity();
        ossImpl = new OSSImpl(this);
        resourcesUtil = new ResourcesUtil(this);
        mHttpServer = new HttpProxyCacheServer(this);
        wxapi = WXAPIFactory.createWXAPI(this, AppKeyConfig.WECHAT_ID);
        wxapi.registerApp(AppKeyConfig.WECHAT_ID);
        PhoneCallStateObserver.getInstance().init(this);
    }

    public static EduYunClientApp getInstance(Context context) {
        if (context != null && context.getApplicationContext() instanceof EduYunClientApp)
            return (EduYunClientApp) context.getApplicationContext();
        return sInstance;
    }

    // ---------------------------------------------------------------- settings and flavour

    private static synchronized Properties loadSettings(Context context) {
        if (sSettings == null || (context != null && sSettings.isEmpty())) {
            Properties properties = new Properties();
            if (context != null) {
                try (InputStream in = context.getAssets().open(SETTINGS_FILE)) {
                    properties.load(in);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            sSettings = properties;
        }
        return sSettings;
    }

    /**
     * A setting from the system property of the same name, else from assets/app.properties, else
     * defValue.
     */
    public static String getSetting(String key, String defValue) {
        String value = System.getProperty(key);
        if (TextUtils.isEmpty(value))
            value = loadSettings(sInstance).getProperty(key);
        return TextUtils.isEmpty(value) ? defValue : value.trim();
    }

    private static String getFlavor() {
        return getSetting("flavor", FLAVOR_MAIN);
    }

    public static boolean isGlobaltech() {
        return FLAVOR_GLOBALTECH.equalsIgnoreCase(getFlavor());
    }

    public static boolean isTest() {
        return FLAVOR_TEST.equalsIgnoreCase(getFlavor());
    }

    public static boolean isTV() {
        return FLAVOR_TV.equalsIgnoreCase(getFlavor());
    }

    public static boolean isGaoxinshixiao() {
        return FLAVOR_GAOXINSHIXIAO.equalsIgnoreCase(getFlavor());
    }

    /**
     * The flavour's number as the server knows it: 0 main, 1 globaltech, 2 test, 3 tv, 4
     * gaoxinshixiao.
     */
    public static int getFlavoresId() {
        if (isGlobaltech())
            return 1;
        if (isTest())
            return 2;
        if (isTV())
            return 3;
        if (isGaoxinshixiao())
            return 4;
        return 0;
    }

    /** Adds the flavour field to a request packet. */
    public static void putJsonFlavors(JSONObject json) {
        if (json == null)
            return;
        try {
            json.put("version_dtl", getFlavoresId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Adds the flavour parameter to a url. */
    public static String addFlavorsParam(String url) {
        if (TextUtils.isEmpty(url))
            return url;
        return url + (url.contains("?") ? "&" : "?") + "version_dtl=" + getFlavoresId();
    }

    public boolean isDebug() {
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    // ---------------------------------------------------------------- messages

    public void showMessage(final String message) {
        if (TextUtils.isEmpty(message))
            return;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(EduYunClientApp.this, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public void showMessage(int resId) {
        showMessage(getString(resId));
    }

    // ---------------------------------------------------------------- preferences

    public SharedPreferences getAppSP() {
        return getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public boolean getLoginStatus() {
        return getAppSP().getBoolean("isLogin", false);
    }

    public void setLoginStatus(boolean login) {
        getAppSP().edit().putBoolean("isLogin", login).apply();
    }

    public boolean getPushVoiceSetting() {
        return getAppSP().getBoolean("pushSound", true);
    }

    public void savePushVoiceSetting(boolean on) {
        getAppSP().edit().putBoolean("pushSound", on).apply();
    }

    public boolean getPushVibrationSetting() {
        return getAppSP().getBoolean("pushVibration", true);
    }

    public void savePushVibrationSetting(boolean on) {
        getAppSP().edit().putBoolean("pushVibration", on).apply();
    }

    /** True when the user chose not to be reminded of this version again. */
    public boolean isVersionRemind(int version) {
        return getAppSP().getInt("ignore_version", -1) == version;
    }

    public void saveVersionRemind(int version) {
        getAppSP().edit().putInt("ignore_version", version).apply();
    }

    // ---------------------------------------------------------------- version

    private PackageInfo getPackageInfo() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public int getAppVersionCode() {
        PackageInfo info = getPackageInfo();
        return info == null ? 0 : info.versionCode;
    }

    public String getAppVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public String getNotificationChannelId() {
        String id = getPackageName() + ".push";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null && manager.getNotificationChannel(id) == null) {
                manager.createNotificationChannel(new NotificationChannel(id,
                        getString(R.string.my_app_name_str), NotificationManager.IMPORTANCE_DEFAULT));
            }
        }
        return id;
    }

    // ---------------------------------------------------------------- app cache

    /** The cached object of this class, or null. */
    public Object getAppCache(Class<?> clazz) {
        synchronized (mAppCache) {
            return mAppCache.get(clazz);
        }
    }

    /** Keeps one object per class for the life of the app. */
    public void setAppCache(Object object) {
        setAppCache(object, false);
    }

    /** remove true drops the cached object of this one's class. */
    public void setAppCache(Object object, boolean remove) {
        if (object == null)
            return;
        synchronized (mAppCache) {
            if (remove)
                mAppCache.remove(object.getClass());
            else
                mAppCache.put(object.getClass(), object);
        }
    }

    public HostInterfaceImpl getHostInterface() {
        if (mHostInterface == null)
            mHostInterface = new HostInterfaceImpl(this);
        return mHostInterface;
    }

    public BaiduMapLocalUtils getBaiduMapLocalUtils() {
        if (mBaiduMapLocalUtils == null)
            mBaiduMapLocalUtils = new BaiduMapLocalUtils(this);
        return mBaiduMapLocalUtils;
    }

    public AnalyticsWebInterface getWebInterface() {
        if (mWebInterface == null)
            mWebInterface = new AnalyticsWebInterface();
        return mWebInterface;
    }

    /** The paper list of the marking module, shared between its screens. */
    public List<Object> getPaperList() {
        return mPaperList;
    }

    /** The marking server's calls; its JSON answers are read with Gson. */
    public InternetService getInternetService() {
        if (mInternetService == null) {
            final Gson gson = new Gson();
            mInternetService = new Retrofit.Builder()
                    .baseUrl(MarkNetWorkUtils.SERVER_BASE)
                    // answers on the main thread, as Retrofit gives them on Android
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .addConverterFactory(new Converter.Factory() {
                        @Override
                        public Converter<ResponseBody, ?> responseBodyConverter(final Type type, Annotation[] annotations, Retrofit retrofit) {
                            return new Converter<ResponseBody, Object>() {
                                @Override
                                public Object convert(ResponseBody value) throws IOException {
                                    try {
                                        return gson.fromJson(value.charStream(), type);
                                    } finally {
                                        value.close();
                                    }
                                }
                            };
                        }
                    })
                    .build()
                    .create(InternetService.class);
        }
        return mInternetService;
    }

    // ---------------------------------------------------------------- md5

    /** Lower-case hex MD5 of the UTF-8 bytes. */
    public static String GetMD5(String content) {
        if (content == null)
            return null;
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(content.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The password form sent to the server: the MD5 of the text. */
    public static String MD5Encrypt(String content) {
        return GetMD5(content);
    }
}
