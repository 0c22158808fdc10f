package garneRio.EduYunClient.plugin.plugin_securitymap.neighborEdu;

import java.util.Map;

/**
 * The nearby-tutor search conditions, shared by the map (NbEduMapActivity sets the defaults and
 * searches with them) and the filter screen (which saves the user's choice into them).
 */
public class NbEdufilterData {
    private static NbEdufilterData instance;

    public static synchronized NbEdufilterData getInstance() {
        if (instance == null)
            instance = new NbEdufilterData();
        return instance;
    }

    /** Search radius in metres. */
    public int radius;
    public int page_size;
    public int last_id;
    /** 0 teachers, 1 organisations (government), 2 all. */
    public int filter_type;
    /** Id of the most specific rank/grade/subject picked, "" for none. */
    public String types;
    /** The search text. */
    public String context;
    public int validation_info;
    public int year;
    public int gender;
    public int teaching_mode;
    public int teacher_count;
    public int rank;
    public int grade;
    public int subject;
    /** The labels shown for each condition: keys 1-3 rank, grade, subject; 4-6 cert, method, size. */
    public Map<Integer, String> seletedMap;

    private NbEdufilterData() {
    }
}
