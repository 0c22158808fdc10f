package garneRio.EduYunClient.bean;

/**
 * One picture of a list shown in a picture panel: its path (a local file or a url).
 */
public class SamplePathBean {
    public String path;

    public SamplePathBean(String path) {
        this.path = path;
    }

    @Override
    public String toString() {
        return path;
    }
}
