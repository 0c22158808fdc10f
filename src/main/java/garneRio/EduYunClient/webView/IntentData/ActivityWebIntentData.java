/*
 * Serializable settings for a web page screen: title and URL, share text, a close flag, landscape
 * display, right-side operations and flags for hiding the title bar and left button.
 */
package garneRio.EduYunClient.webView.IntentData;

import java.io.Serializable;
import java.util.ArrayList;

public class ActivityWebIntentData implements Serializable {
    public String title; //标题
    public String url; //url
    public String share_content;
    public String share_title;
    public String share_url;
    public boolean needShut = false;
    public boolean isHorizontal = false; //是否需要横屏显示
    public final ArrayList<RightOper> rights = new ArrayList<>();
    public boolean hide_title = false;
    public boolean hide_left = false;
}
