package garneRio.EduYunClient.support.db.dbdata.group.base;

import java.io.Serializable;

/**
 * One picture of a class's or group's head, as the server lists them ({"img": url}).
 */
public class Imgs implements Serializable {
    private static final long serialVersionUID = 1L;

    public String img;
}
