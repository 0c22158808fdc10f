/*
 * Sets up four statistics tabs (unusual, missing card, normal, all) plus a screen button on the
 * title. It maps tab index to result type as follows: 0→1, 1→4, 2→0, and 3 or any other index →
 * -1.
 */
package garneRio.EduYunClient.plugin.plugin_attendance.temperature;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_attendance.AttendanceStatisticsBaseActivity;

public abstract class TemperatureStatisticsBaseActivity extends AttendanceStatisticsBaseActivity {

    @Override
    public void initView() {
        setTitleRight(R.string.str_screen);
        setTabTextRes(R.string.str_unusual, R.string.att_str_miss_card, R.string.att_str_normal, R.string.str_all);
    }

    @Override
    public int getTabNum() {
        return 4;
    }

    public int getResultType(int tabNum) {
        switch (tabNum) {
            case 0://异常
                return 1;
            case 1://缺卡
                return 4;
            case 2:
                //正常
                return 0;
            case 3://全部
                break;
        }
        return -1;
    }
}
