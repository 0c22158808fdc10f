package garneRio.EduYunClient.webView.IntentData;

import java.io.Serializable;

/**
 * One action on the right of a web screen's title bar. rightTitle is its text, or by titleType
 * the name of a drawable or an image address; rightOperType 1 opens rightUrl as a web page titled
 * nextTitle, 2 runs rightUrl as JavaScript in the page; disable greys it out.
 */
public class RightOper implements Serializable {
    private static final long serialVersionUID = 1L;

    public int rightOperType;
    public String rightTitle;
    public String nextTitle;
    public String rightUrl;
    public int titleType;
    public boolean disable;
}
