package garneRio.EduYunClient.plugin.plugin_homeschool.adapter.remind;

/**
 * Told which row's remind button was tapped, and where it sits; also says whether rows show the
 * child's name.
 */
public interface RemindSampleListener<T> {
    void onClickRemind(T item, int position);

    boolean isShowChildName();
}
