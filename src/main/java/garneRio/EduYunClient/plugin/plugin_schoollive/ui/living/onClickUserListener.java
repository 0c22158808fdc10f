package garneRio.EduYunClient.plugin.plugin_schoollive.ui.living;

/** Told when a user's avatar or name is tapped in a live room. */
public interface onClickUserListener {
    void onClickUser(long uid);
}
