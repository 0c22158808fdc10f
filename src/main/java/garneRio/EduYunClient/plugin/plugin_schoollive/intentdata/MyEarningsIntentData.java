package garneRio.EduYunClient.plugin.plugin_schoollive.intentdata;

import java.io.Serializable;

/** What the earnings screen shows: the user's points and the mall page to spend them in. */
public class MyEarningsIntentData implements Serializable {
    private static final long serialVersionUID = 1L;

    public int my_gain;
    /** Path of the mall page under the app's assets. */
    public String mall_web;
}
