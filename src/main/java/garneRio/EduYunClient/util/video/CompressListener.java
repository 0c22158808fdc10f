package garneRio.EduYunClient.util.video;

/**
 * Told how a video compression went: success (with a message), failure (with the reason), or
 * progress.
 */
public interface CompressListener {
    void onExecSuccess(String message);

    void onExecFail(String reason);

    void onExecProgress(String message);
}
