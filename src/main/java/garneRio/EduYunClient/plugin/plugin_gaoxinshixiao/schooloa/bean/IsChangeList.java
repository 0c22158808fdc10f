package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean;

/**
 * A row's id and checked state, kept to see later whether the selection changed.
 */
public class IsChangeList {
    public long id;
    public boolean isChecked;
}
