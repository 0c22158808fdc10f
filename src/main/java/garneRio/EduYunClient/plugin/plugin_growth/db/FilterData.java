package garneRio.EduYunClient.plugin.plugin_growth.db;

import garneRio.EduYunClient.plugin.plugin_growth.data.GrowthRangeEnum;
import garneRio.EduYunClient.support.db.base.db_column;
import garneRio.EduYunClient.support.db.base.db_primarykey;
import garneRio.EduYunClient.support.db.base.db_table;

/**
 * A saved growth range. range_id 1 is the feed filter (whose posts are listed), 2 the visibility
 * of what the user publishes. range: 1 everyone, 2 a part (flag_identity bits, flag_family and the
 * chosen classes and schools), 3 only the user.
 */
@db_table(name = "GrowthFilterData")
public class FilterData {
    @db_primarykey
    @db_column(name = "range_id")
    public int range_id;
    @db_column(name = "range_type")
    public int range = 1;
    @db_column(name = "flag_identity")
    public int flag_identity = GrowthRangeEnum.IdentityAll();
    @db_column(name = "flag_family")
    public int flag_family = 1;

    public FilterData() {
    }

    public FilterData(int range_id) {
        this.range_id = range_id;
    }

    public FilterData(FilterData other) {
        this.range_id = other.range_id;
        copyData(other);
    }

    /** Takes the other's settings; range_id stays. */
    public void copyData(FilterData other) {
        if (other == null) {
            return;
        }
        range = other.range;
        flag_identity = other.flag_identity;
        flag_family = other.flag_family;
    }
}
