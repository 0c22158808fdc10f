package garneRio.EduYunClient.plugin.plugin_timetable.adapter.children_adapter;

/**
 * Item shown by ChildrenRadiobuttonAdapter. getChildUid is matched against the logged-in child's
 * uid to choose the default selection.
 */
public interface ChildrenRadiobuttonChild {
    long getChildUid();

    /**
     * 得到图片路径
     *
     * @return 图片路径
     */
    String getChildImg();

    /**
     * 得到名字
     *
     * @return 名字
     */
    String getChildName();

}
