package garneRio.EduYunClient.plugin.plugin_class.entity;

/**
 * One of my classes that is not in a school yet (20/34), and whether it is chosen to apply.
 */
public class ClassNoEnterSchoolEntity {
    public int classID;
    public String className;
    public boolean bChosed;
}
