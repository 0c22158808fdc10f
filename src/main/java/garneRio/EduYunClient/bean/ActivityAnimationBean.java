package garneRio.EduYunClient.bean;

import java.io.Serializable;

/**
 * The transition animations of a screen: used when it opens and when it closes (0 for none).
 */
public class ActivityAnimationBean implements Serializable {
    public int mOpenEnterAnim;
    public int mOpenExitAnim;
    public int mCloseEnterAnim;
    public int mCloseExitAnim;
}
