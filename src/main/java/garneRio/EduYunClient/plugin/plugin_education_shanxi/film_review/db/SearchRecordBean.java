package garneRio.EduYunClient.plugin.plugin_education_shanxi.film_review.db;

/**
 * One keyword of the film review search history.
 */
public class SearchRecordBean {
    public String name;
}
