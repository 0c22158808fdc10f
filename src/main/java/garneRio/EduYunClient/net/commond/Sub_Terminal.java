/*
 * Sub-command codes sent to an S168 terminal: reading its settings, setting SOS and center
 * numbers, vibration, recording, reboot, shutdown and a remote call.
 */
package garneRio.EduYunClient.net.commond;

public class Sub_Terminal {
    public static final int S168_SETTING_INFO=1; //获取S168终端上的基本内（SOS、中心号码、闹铃数量、终端信息等）
    public static final int S168_SET_SOS=2;      //设置SOS手机号码
    public static final int S168_SET_CENTER=3;//设置中心号码
    public static final int S168_VIBERATE = 4;//振动提醒
    public static final int S168_RECORD = 6;//终端录音
    public static final int S168_REBOOT = 7;//重启
    public static final int S168_SHUTDOWN = 8;//关机
    public static final int S168_FIND_ME = 9;//远程打电话
}
