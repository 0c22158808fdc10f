package garneRio.EduYunClient.plugin.plugin_homeschool.homework.entity;

import java.io.Serializable;

/**
 * A teacher's remark on a submitted homework while it is being written: the text so far.
 */
public class HomeworkMarkCommitEntity implements Serializable {
    public String content;
}
