package garneRio.EduYunClient.webView.mall.Entity;

import java.io.Serializable;

/**
 * A class offered when buying in the mall for classes: its id and name, and whether it is
 * chosen.
 */
public class MallClassEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    public int classID;
    public String className;
    public boolean bChosed;
}
