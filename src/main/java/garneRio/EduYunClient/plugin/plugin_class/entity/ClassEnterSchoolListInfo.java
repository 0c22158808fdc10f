package garneRio.EduYunClient.plugin.plugin_class.entity;

import java.util.List;

/**
 * A school found by the 20/26 search: its id, name, address and its contacts, each already
 * written as "name　tel".
 */
public class ClassEnterSchoolListInfo {
    public int schoolId;
    public String schoolName;
    public String schoolAddress;
    public List<String> contacts;
}
