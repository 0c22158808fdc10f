package garneRio.EduYunClient.plugin.plugin_growth.data;

/**
 * Identity bits of a growth range: who (teachers, parents, students) may see or is shown posts.
 */
public class GrowthRangeEnum {
    public static final int IDENTITY_TEACHER = 1;
    public static final int IDENTITY_PARENT = 2;
    public static final int IDENTITY_STUDENT = 4;

    private GrowthRangeEnum() {
    }

    /** Every identity bit set. */
    public static int IdentityAll() {
        return IDENTITY_TEACHER | IDENTITY_PARENT | IDENTITY_STUDENT;
    }
}
