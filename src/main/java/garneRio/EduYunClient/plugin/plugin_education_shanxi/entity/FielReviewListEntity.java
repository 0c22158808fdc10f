package garneRio.EduYunClient.plugin.plugin_education_shanxi.entity;

import java.io.Serializable;

/**
 * The contest being looked at and the list request made on it: contest type (1 film review,
 * 2 micro script), contest id and name, round (competed_type), paging and search words. isIssue
 * and id tell the entry form whether it makes a new entry (id -1) or shows entry id.
 */
public class FielReviewListEntity implements Serializable {
    public int type;
    public int megagame_id;
    public String megagame_name;
    public boolean isIssue;
    public int id;
    public int competed_type;
    public int last_order_id;
    public int page_size = 20;
    public String search_condition;
}
