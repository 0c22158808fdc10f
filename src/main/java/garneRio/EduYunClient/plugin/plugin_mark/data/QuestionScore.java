package garneRio.EduYunClient.plugin.plugin_mark.data;

/**
 * The score given to one small question, as typed ("" while empty).
 */
public class QuestionScore {
    public String score;
}
