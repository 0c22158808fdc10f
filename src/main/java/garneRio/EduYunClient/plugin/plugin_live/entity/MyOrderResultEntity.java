/*
 * Holds one order row as public fields filled by the caller. Identity rests only on order_number,
 * so lists, sets and maps treat two rows with the same number as one order, even when other fields
 * differ.
 */
package garneRio.EduYunClient.plugin.plugin_live.entity;

import java.io.Serializable;

/**
 * One row of my orders (25,11). order_status 0 is unpaid. Two rows with the same order number are
 * the same order, so a page received twice is listed once.
 */
public class MyOrderResultEntity implements Serializable {
    public int id;
    public long uid;
    public String endtime;
    public double dis_total;
    public String grade_name;
    public String card_number;
    public String begintime;
    public String img;
    public String order_remark;
    public int is_delete;
    public int operate_status;
    public double unit_price;
    public String bank_id;
    public int order_total_score;
    public String order_time;
    public String teacher_name;
    public String img_thumbnail;
    public long teacher_uid;
    public String transaction_result;
    public double order_total;
    public String order_number;
    public String course_name;
    public String pay_time;
    public int order_status;
    public int discount_score;
    public int lessoncount;
    public int order_pay_type_id;
    public int teacher_id;
    public int order_type;
    public int is_score_course;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MyOrderResultEntity)) return false;
        String other = ((MyOrderResultEntity) o).order_number;
        // Two rows that both lack an order number count as equal, while a null number never equals
        // a set one.
        return order_number == null ? other == null : order_number.equals(other);
    }

    @Override
    public int hashCode() {
        // Kept consistent with equals: equal order numbers give equal hashes, and a missing number
        // hashes to 0.
        return order_number == null ? 0 : order_number.hashCode();
    }
}
