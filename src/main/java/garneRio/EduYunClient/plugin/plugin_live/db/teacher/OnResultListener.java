package garneRio.EduYunClient.plugin.plugin_live.db.teacher;

/**
 * Result of a request: the parsed object (null on failure) and a message (the failure reason,
 * or the server's message).
 */
public interface OnResultListener<T> {
    void onResult(T t, String msg);
}
