package garneRio.EduYunClient.plugin.plugin_notice;

import garneRio.EduYunClient.plugin.plugin_homeschool.school_activity.entity.StatisticsSingleNameBean;

/**
 * Told which reader's remind button was tapped.
 */
public interface onClickRemindListener {
    void onClickRemind(StatisticsSingleNameBean bean);
}
