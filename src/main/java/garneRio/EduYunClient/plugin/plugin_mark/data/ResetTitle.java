package garneRio.EduYunClient.plugin.plugin_mark.data;

/**
 * One entry of the paper analysis menu that the report page hands over: its title, whether it is
 * disabled, and the page to open (urlType 0 loads url).
 */
public class ResetTitle {
    public String title;
    public boolean disabled;
    public int titleType;
    public String url;
    public int urlType;
}
