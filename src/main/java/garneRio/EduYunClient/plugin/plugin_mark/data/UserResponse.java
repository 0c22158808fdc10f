/*
 * Response whose result wraps an array of user records, each with an id, login key, name, image,
 * phone and school id.
 */
package garneRio.EduYunClient.plugin.plugin_mark.data;

public class UserResponse extends BaseResponse {
    public UserData result;

    public class UserData {
        public UserInfo[] data;
    }

    public class UserInfo {
        public long uid;
        public String login_key;
        public String real_name;
        public String img;
        public String tel;
        public String school_id;
        public int did_change;
    }
}
