/*
 * Serializable holder for a page index and the mes_send_id and mes_get_id pair.
 */
package garneRio.EduYunClient.plugin.plugin_homeschool.homework.data;

import java.io.Serializable;

public class HomeworkDetailIntentData implements Serializable{
    public int page;
    public int mes_send_id;
    public int mes_get_id;
}
