package garneRio.EduYunClient;

/**
 * Keys of the outside services (WeChat sign-in and pay). They stay placeholders: the services they
 * serve are stand-ins here.
 */
public class AppKeyConfig {
    public static final String WECHAT_ID = "YOUR_WECHAT_APP_ID";
    public static final String WECHAT_SECRET = "YOUR_WECHAT_APP_SECRET";
    public static final String MCH_ID = "YOUR_WECHAT_MCH_ID";
    public static final String API_KEY = "YOUR_WECHAT_API_KEY";
}
