package garneRio.EduYunClient.plugin.plugin_mark.data;

/**
 * The form of the marking server's login: account, school, password (empty for an app user) and
 * the app version.
 */
public class LoginRequest {
    public String user_account;
    public String school_id;
    public String pwd = "";
    public int app_version;
}
