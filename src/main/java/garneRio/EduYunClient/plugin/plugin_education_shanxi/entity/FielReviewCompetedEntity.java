package garneRio.EduYunClient.plugin.plugin_education_shanxi.entity;

/**
 * A contest entry as the entry form sends it. id is the entry's id, -1 for a new one;
 * article_img is the uploaded cover's name.
 */
public class FielReviewCompetedEntity {
    public int id;
    public int type;
    public int megagame_id;
    public String author_name;
    public String grade_class;
    public String tutor;
    public String school_name;
    public String article_title;
    public String article_subtitle;
    public String article_details;
    public String article_img;
    public long competed_type;
    public int city;
    public int county;
}
