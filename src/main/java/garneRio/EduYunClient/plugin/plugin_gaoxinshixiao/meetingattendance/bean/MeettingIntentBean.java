package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.meetingattendance.bean;

import java.io.Serializable;

/**
 * A new meeting as the add screen collects it. is_choose 1 means attendees are picked from the
 * contacts, whose uids are then joined with commas in uid; can_choose says whether attendance is
 * signed in.
 */
public class MeettingIntentBean implements Serializable {
    public String name;
    public String place;
    public String start_time;
    public String end_time;
    public int is_choose;
    public int can_choose;
    public String uid;
}
