package garneRio.EduYunClient.webView.WebSet;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The score reminder switches that web pages set, per module (1 remind, 0 don't); kept in the
 * file WebAlert.dat.
 */
public class WebAlertSetEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    public final HashMap<Integer, Integer> webAlert = new HashMap<>();
}
