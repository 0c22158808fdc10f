package garneRio.EduYunClient.plugin.plugin_timetable.adapter.children_adapter;

/**
 * Told which child the children row now has selected.
 */
public interface onChildrenRadiobuttonListener<T> {
    void onChildrenRadiobutton(T bean);
}
