package garneRio.EduYunClient.plugin.plugin_mark.data;

/**
 * What every answer of the marking server carries: error_code 0 for success (10001 means the
 * marking login has expired) and the reason text.
 */
public class BaseResponse {
    public int error_code;
    public String reason;
}
