package garneRio.EduYunClient.plugin.plugin_education_shanxi.db;

/**
 * One keyword of the education search history.
 */
public class RecordBean {
    public String name;
}
