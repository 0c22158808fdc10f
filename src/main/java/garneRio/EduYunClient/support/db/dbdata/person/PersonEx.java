package garneRio.EduYunClient.support.db.dbdata.person;

import java.io.Serializable;
import java.util.List;

/**
 * The parts of a person's profile shown on the profile screen and not kept in the database; the
 * JSON keys are the field names.
 */
public class PersonEx implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 1 man, 0 woman, others unknown. */
    public int gender;
    /** The person's own signature line. */
    public String remark;
    /** Addresses of the latest album pictures. */
    public List<String> albumlist;
    /** Closeness in percent. */
    public int closeness_amount;
    public List<Gift> gifts;

    /** A gift the person received. */
    public static class Gift implements Serializable {
        private static final long serialVersionUID = 1L;

        public String product_name;
        public String product_img;
        public String score;
        /** The page of the gift, under the app's assets. */
        public String request;
    }
}
